/*
 * Shows a payment web view inside a dialog whose background frame fills the window, and reports
 * how the dialog ends. The content view's result callback first dismisses the dialog and then
 * passes the result object to handler. The top bar's close action dismisses the dialog and then
 * calls cancelCallback. In onCreate, the content view is built, added to the frame and sized
 * before it receives the payment request and URL for logging.
 */
package com.torsabex.quanticpos.dialogs.tsys

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.MPPaymentRequestObject

class MPTsysPaymentDialog(private val ctx:Context,
private val webUrl:String,
private val payRequest:MPPaymentRequestObject,
private val handler:(MPTsysPaymentDialogView.MPTsysManualCreditWebViewObjectDM) -> Unit,
private val cancelCallback: () -> Unit): MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var contentView: MPTsysPaymentDialogView
    lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // Passing this as the listener routes the top bar's close tap to onCloseDialog. The result
        // lambda dismisses first, so handler runs after the dialog has started closing.
        contentView =  MPTsysPaymentDialogView(ctx,this,webUrl,{ obj -> this.dismiss();
            handler(obj) })
        mainLayout.fitsSystemWindows = true
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
        contentView.setRequestLogObject(payRequest,webUrl)
    }

    private fun setFrameOfView() {
        // The content view takes the default dialog ratios of the frame's measured size and is
        // centered by gravity. It then lays out its own children through setFrameOfActivityView.
        val objW = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val objH = (mainLayout.measuredHeight *  MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, objW, objH)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }

    /**
     * Cancelling also dismisses first, and only then notifies the caller.
     */
    override fun onCloseDialog() {
        dismiss()
        cancelCallback()
    }
}
