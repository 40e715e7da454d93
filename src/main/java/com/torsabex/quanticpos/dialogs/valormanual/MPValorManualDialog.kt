/*
 * Hosts the manual valor web view in a dialog sized by ratios of the common background frame. The
 * view's result is posted to the main looper, where the dialog dismisses itself and then passes
 * the result to handler. Closing from the top bar dismisses the dialog and calls cancelCallback
 * instead. onCreate lays the view out before handing it the payment request and URL.
 */
package com.torsabex.quanticpos.dialogs.valormanual

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout

import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.MPPaymentRequestObject

class MPValorManualDialog(
    private val ctx: Context,
    private val webUrl: String,
    private val payRequest: MPPaymentRequestObject,
    private val handler: (MPValorManualDialogView.MPValorManualWebViewDM) -> Unit,
    private val cancelCallback: () -> Unit
) : MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var mContentView: MPValorManualDialogView
    lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // Posting runs the dismiss and the handler on the main thread, after the current
        // main-thread work has finished.
        mContentView = MPValorManualDialogView(ctx, this, webUrl) {
            Handler(Looper.getMainLooper()).post {
                this.dismiss()
                handler(it)
            }
        }

        mainLayout.fitsSystemWindows = true
        setContentView(mainLayout)
        mainLayout.addView(mContentView)
        setFrameOfView()
        mContentView.setRequestLogObject(payRequest, webUrl)
    }

    /**
     * Define frame to all child view
     */
    private fun setFrameOfView() {
        // The size is the measured frame scaled by the shared dialog ratios. For example, a width
        // of 1000 with a ratio of 0.8 gives 800.
        val width = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()

        mContentView.setLayoutParams(MPUtility.getFrameLayoutParam(0, 0, width, height))
        val lp = mContentView.getLayoutParams() as FrameLayout.LayoutParams
        // Centers the sized content inside the frame.
        lp.gravity = Gravity.CENTER
        mContentView.setFrameOfActivityView()
    }

    /**
     * The dialog dismisses first and then reports cancellation; handler is never called on this
     * path.
     */
    override fun onCloseDialog() {
        dismiss()
        cancelCallback()
    }
}
