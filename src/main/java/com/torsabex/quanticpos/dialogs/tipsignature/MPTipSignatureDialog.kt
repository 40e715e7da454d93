/*
 * Shows the tip-and-signature view full screen for one transaction. Once the view is framed, it is
 * given the order, payment, transaction and check ID and then refreshed. When it applies a result,
 * the dialog dismisses and passes the order and payment to the caller's lambda, and closing from
 * the top bar passes null for both.
 */
package com.torsabex.quanticpos.dialogs.tipsignature

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout

import com.torsabex.quanticpos.base.MPBaseFullDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.model.cbmodels.CBTransaction

class MPTipSignatureDialog (private val modelObj: MPTransactionObject,
private val ctx: Context, private val order: CBOrder?,
                            private val payment: CBPayment?,
                            private val currentTrans: CBTransaction?, private val checkID: String,
private val listener: (order: CBOrder?, payment: CBPayment?) -> Unit) : MPBaseFullDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {
    private lateinit var contentView: MPTipSignatureDialogView
    lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // The applied callback dismisses before calling listener, so the caller sees the dialog
        // already closed.
        contentView = MPTipSignatureDialogView(modelObj, ctx, didAppliedCallBack = {
            order, payment ->
            dismiss()
            listener(order, payment)
        }, this)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
        // The objects are set after sizing and before refreshDataForSignature, so the refresh runs
        // on the data just supplied.
        contentView.setCurrentObject(order, payment, currentTrans, checkID)
        contentView.refreshDataForSignature()
    }

    private fun setFrameOfView() {
        // Unlike the tip prompt, the content takes the full measured size of mainLayout, with no
        // ratio applied.
        var width = mainLayout.measuredWidth
        var height = mainLayout.measuredHeight
        contentView.layoutParams =
            MPUtility.getFrameLayoutParam(0, 0, width, height)

        val layoutParamsForContentView =
            contentView.layoutParams as FrameLayout.LayoutParams
        layoutParamsForContentView.gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }

    override fun onSaveClicked() {
        contentView.clickToPay()
    }

    override fun onCloseDialog() {
        dismiss()
        // The same lambda handles applied results, so the caller must treat null order and payment
        // as a close.
        listener(null, null)
    }
}
