/*
 * Shows a tip prompt as a dialog by placing an MPTipPromptView, centred, inside a transparent
 * frame layout. Each outcome the view reports (tip chosen, no tip, closed) first dismisses the
 * dialog and then forwards to the caller's TipPromptListener. The top bar's save action is routed
 * to the view's clickToPay, and its close action dismisses the dialog directly.
 */
package com.torsabex.quanticpos.dialogs.tipprompt

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout

import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.MPPaymentRequestObject

class MPTipPromptDialog (private val payRequest: MPPaymentRequestObject, private val ctx: Activity, private val listener: TipPromptListener): MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener{
    private lateinit var mpTipPromptView : MPTipPromptView
    lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // The wrapper dismisses before forwarding, so the caller's listener runs with the dialog
        // already gone; this dialog is also passed in as the top bar listener.
        mpTipPromptView = MPTipPromptView(payRequest, ctx, object : TipPromptListener{
            override fun onTipSelected(tipAmount: Double, tipSurcharge: Double) {
                dismiss()
                listener.onTipSelected(tipAmount, tipSurcharge)
            }

            override fun onNoTip() {
                dismiss()
                listener.onNoTip()
            }

            override fun onCloseDialog() {
                dismiss()
                listener.onCloseDialog()
            }

        }, this)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(mpTipPromptView)
        // Sizing runs after addView, so the prompt is already a child of mainLayout when its
        // layout params are replaced.
        setFrameOfView()
    }

    private fun setFrameOfView() {
        // Width is the MPUtility dialog ratio times the layout's measured width. Height uses a
        // fixed 0.75, so a measured height of 1200 px gives 900 px.
        var width = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        // The prompt takes three quarters of the available height
        var height = (mainLayout.measuredHeight * 0.75f).toInt()
        mpTipPromptView.layoutParams =
            MPUtility.getFrameLayoutParam(0, 0, width, height)

        // The cast assumes getFrameLayoutParam returns FrameLayout.LayoutParams, or it throws
        // ClassCastException; setting gravity on this same object centres the prompt.
        val layoutParamsForContentView =
            mpTipPromptView.layoutParams as FrameLayout.LayoutParams
        layoutParamsForContentView.gravity = Gravity.CENTER
        // This is called only after the new params are set, so the view works from its final size.
        mpTipPromptView.setFrameOfActivityView()
    }

    override fun onSaveClicked() {
        // Save is not handled here; it is passed to the prompt's pay action.
        mpTipPromptView.clickToPay()
    }

    /**
     * Closing from the top bar skips the view and reports onCloseDialog to the caller itself.
     */
    override fun onCloseDialog() {
        dismiss()
        listener.onCloseDialog()
    }

}
