/*
 * Presents a refund dialog. onCreate builds the shared framed background and adds an
 * MPRefundTransactionDialogView centered inside it, sized to 85% of the frame's measured width and
 * a utility-set ratio of its height. It then asks that view to lay itself out and fill its data.
 * When the view reports a transaction, the dialog dismisses itself and passes that transaction to
 * the caller's listener.
 */
package com.torsabex.quanticpos.dialogs.refund

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation

class MPRefundDialog(
    private val ctx: Context,
    private val empRoleAssoc: CBEmpRoleAssociation?,
    private val listener: (trx: MPTransactionObject) -> Unit
) : MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var contentView: MPRefundTransactionDialogView
    private lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)

        // Dismisses first, then hands the transaction to the caller's listener; passing this as
        // the top-bar listener routes the close control to onCloseDialog.
        contentView = MPRefundTransactionDialogView(ctx, empRoleAssoc, { trx ->
            dismiss()
            listener(trx)
        }, this)

        setContentView(mainLayout)
        mainLayout.addView(contentView)

        setFrameOfView()
    }

    private fun setFrameOfView() {
        var width = mainLayout.measuredWidth
        var height = mainLayout.measuredHeight

        // For example, a 1000 px frame gives an 850 px wide content view.
        width = (width * 0.85f).toInt()
        height = (height * MPUtility.kDefaultHeightRatioForDialog()).toInt()

        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER

        contentView.setFrameOfActivityView()
        contentView.setDataForUI()
    }

    override fun onCloseDialog() {
        dismiss()
    }
}
