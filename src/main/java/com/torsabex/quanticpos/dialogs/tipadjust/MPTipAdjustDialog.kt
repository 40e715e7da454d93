/*
 * Shows a tip adjustment dialog for an order payment by hosting an MPTipAdjustView inside a common
 * framed background. The view's tip choice or no-tip choice becomes an MPPaymentRequestObject,
 * which is handed to MPPaymentManager.onLeftTipOptionClicked. When the manager reports the tip
 * applied, the dialog dismisses itself, hides the loader and forwards the transaction to the
 * caller's listener. The top bar's save action asks the view to apply its tip, and close actions
 * from the top bar or the view dismiss the dialog.
 */
package com.torsabex.quanticpos.dialogs.tipadjust

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPOrderPayment
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.datamodels.MPTipDM

class MPTipAdjustDialog(private val ctx: Context,private val orderPay: MPOrderPayment,
                           private val tipDM: MPTipDM, internal val listener: TipPromptListener, private val isEditTip: Boolean): MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener{

    /**
     * Built in onCreate before setFrameOfView, which sizes the tip view from this layout's
     * measured size.
     */
    lateinit var mainLayout: FrameLayout
    private lateinit var mpTipPromptView: MPTipAdjustView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // If tipDM has no transaction or no tender type, "credit" is used; the converted code is
        // shared by both callbacks below.
        val tenderType = this.tipDM.trans?.tenderType ?:"credit"
        val tenderTypeCode = MPPaxHelperManager.getTenderTypeFromString(tenderType)

        // The dialog itself is passed as the last argument, so it also receives the view's top bar
        // events (save and close).
        mpTipPromptView = MPTipAdjustView(orderPay, tipDM, isEditTip, ctx, object : TipPromptListener{
            override fun onTipSelected(tipAmount: Double, tipSurcharge: Double) {
                val request = MPPaymentRequestObject()
                request.ctx = MPUtility.getTopActivity()
                request.preTipAmount = tipAmount
                request.tipSurCharge = tipSurcharge
                request.order = orderPay.order
                // Only the first payment is sent; with no payment list, payment is null and
                // checkID takes the empty fallback.
                request.payment = orderPay.payment?.firstOrNull()
                request.tenderType = tenderTypeCode
                request.noTip = false
                request.orderID = orderPay.order.orderID
                request.checkID = orderPay.payment?.firstOrNull()?.checkID ?: ""
                request.trans = tipDM.trans
                MPPaymentManager.onLeftTipOptionClicked(request, tipDM, object : TipPromptListener{
                    override fun onTipApplied(obj: MPTransactionObject) {
                        // On success the dialog closes and the loader is hidden before the outer
                        // listener sees the transaction.
                        dismiss()
                        QMessage.hideLoader()
                        listener.onTipApplied(obj)
                    }
                })
            }
            // Builds the same request as onTipSelected, but with zero tip and surcharge and noTip
            // set to true.
            override fun onNoTip() {
                val request = MPPaymentRequestObject()
                request.ctx = MPUtility.getTopActivity()
                request.preTipAmount = 0.0
                request.tipSurCharge = 0.0
                request.order = orderPay.order
                request.payment = orderPay.payment?.firstOrNull()
                request.tenderType = tenderTypeCode
                request.noTip = true
                request.trans = tipDM.trans
                request.orderID = orderPay.order.orderID
                request.checkID = orderPay.payment?.firstOrNull()?.checkID ?: ""
                MPPaymentManager.onLeftTipOptionClicked(request,tipDM, object : TipPromptListener{
                    override fun onTipApplied(obj: MPTransactionObject) {
                        dismiss()
                        QMessage.hideLoader()
                        listener.onTipApplied(obj)

                    }
                })
            }
            override fun onCloseDialog() {
                dismiss()
            }
        }, this)
        // The frame must be the content view before the tip view is added and sized against it.
        setContentView(mainLayout)
        mainLayout.addView(mpTipPromptView)
        setFrameOfView()
    }


    override fun onSaveClicked() {
        mpTipPromptView.clickToApplyTip()
    }

    private fun setFrameOfView() {
        // Each side is the measured size times a default ratio; for example, a measured width of
        // 1000 with a ratio of 0.5 gives 500.
        val width = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()

        mpTipPromptView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
        // The gravity is set on the params object just assigned, so the sized view sits centred in
        // the frame.
        val layoutParams = mpTipPromptView.layoutParams as FrameLayout.LayoutParams
        layoutParams.gravity = Gravity.CENTER
        mpTipPromptView.setFrameOfActivityView()
    }

    override fun onCloseDialog() {
        dismiss()
    }
}
