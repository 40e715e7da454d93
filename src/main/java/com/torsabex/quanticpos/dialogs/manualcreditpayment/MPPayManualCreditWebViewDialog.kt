/*
 * Shows a web page for a manual credit payment in a centred dialog and reports the outcome through
 * handler. The hosted MPPayManualCreditWebView signals completion with a data model, which the
 * dialog passes on after dismissing itself. Closing from the top bar passes null instead.
 */
package com.torsabex.quanticpos.dialogs.manualcreditpayment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility

@SuppressLint("ViewConstructor")
class MPPayManualCreditWebViewDialog(private val ctx: Context, private val webUrl:String, private val handler: ((MPPayManualCreditWebView.MPPayManualCreditWebViewDM?) -> Unit)) : MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    lateinit var mainLayout:FrameLayout
    private lateinit var mContentView: MPPayManualCreditWebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // The dialog is dismissed before handler runs, so the callback sees it already closed.
        mContentView = MPPayManualCreditWebView(ctx,this,webUrl) { dataModel ->
            this.dismiss()
            this.handler(dataModel)
        }
        setContentView(mainLayout)
        mainLayout.addView(mContentView)
        setFrameOfView()
    }

    private fun setFrameOfView() {
        // The content size is mainLayout's measured size scaled by the default dialog ratios, then
        // truncated to Int.
        val mainWidth = mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()
        val mainHeight = mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()
        mContentView.layoutParams = MPUtility.getFrameLayoutParam(0 , 0 ,mainWidth.toInt(), mainHeight.toInt())
        (mContentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        mContentView.setFrameOfActivityView()
    }

    override fun onCloseDialog() {
        dismiss()
        // Null tells handler that no payment data model was produced.
        this.handler(null)
    }

}
