/*
 * Hosts the reorder view in a centred dialog and keeps the order manager's check mode in step with
 * the dialog. onCreate builds the background frame, adds the content view, sizes it, turns check
 * mode on, and then hands the view the order to show. A save from the top bar is passed to the
 * content view. Closing turns check mode off, empties the checked map and dismisses.
 */
package com.torsabex.quanticpos.dialogs.customer.reorder

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.dialogs.customer.addcustomeraddress.AddressListener
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.views.customers.CustomerListener

class MPReorderDialog(
    private val currentOrder: CBOrder,
    private val ctx: Context,
    private val listeners: ((MPReorderDialogView.MPReorderViewDM) -> Unit)
) : MPBaseDialog(ctx), CustomerListener, AddressListener, MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var contentView: MPReorderDialogView
    private lateinit var mainLayout: FrameLayout


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout =
            MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // The view's result callback dismisses the dialog first, and only after that passes the
        // result on to listeners.
        contentView = MPReorderDialogView(ctx, {
            dismiss()
            listeners(it)
        }, this)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
        MPAddOrderManager.setCheckEnable(true)
        contentView.currentObject = currentOrder

    }

    private fun setFrameOfView() {
        // The content takes 64% of the frame's measured width (a 1000 px frame gives 640) and a
        // shared ratio of its height, and is centred in the frame.
        val width = (mainLayout.measuredWidth * 0.64f).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }


    override fun onSaveClicked() {
        // clickDelegate Dialog
        contentView.clickDelegateTopViewSave()
    }


    /**
     * Registering a dismiss listener also turns check mode off and clears the checked map. This is
     * the same reset onCloseDialog does before it dismisses.
     */
    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        super.setOnDismissListener(listener)
        MPAddOrderManager.setCheckEnable(false)
        MPAddOrderManager.getDictChecked().clear()
    }

    override fun onCloseDialog() {
        MPAddOrderManager.setCheckEnable(false)
        MPAddOrderManager.getDictChecked().clear()
        dismiss()
    }


}
