/*
 * Shows a dialog that hosts MPTipTransactionListDialogView inside a FrameLayout from MPCommonUI
 * and passes it transList and model. onCreate builds the frame and creates the content view with a
 * callback that dismisses the dialog, then forwards the chosen MPTransactionObject to listener. It
 * sizes the content and only then hands over the data. The dialog itself is the top bar listener,
 * so closing from the bar dismisses the dialog without calling listener.
 */
package com.torsabex.quanticpos.dialogs.tiptransaction

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import java.util.ArrayList

class MPTipTransactionListDialog(
    private val transList: ArrayList<CBTransaction>,
    private val model: MPTransactionObject,
    private val ctx: Context,
    private val listener: (MPTransactionObject) -> Unit
) : MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {
    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPTipTransactionListDialogView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPTipTransactionListDialogView(
            ctx,
            { trans ->
                dismiss()
                listener(trans)
            },
            this
        )

        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
        contentView.setTransactionList(transList, model)
    }


    private fun setFrameOfView() {
        // Content width is 80 percent of the frame's measured width, e.g. 1000 gives 800; height
        // applies kDefaultHeightRatioForDialog to the measured height.
        val width = (mainLayout.measuredWidth * 0.8f).toInt()
        val height =
            (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
        contentView.layoutParams.apply {
            this as FrameLayout.LayoutParams
            this.gravity = Gravity.CENTER
        }
        // Child frames are set before createDisplayArray, and both run before onCreate calls
        // setTransactionList.
        contentView.setFrameForViews()
        contentView.createDisplayArray()
    }

    override fun onCloseDialog() {
        dismiss()
    }
}
