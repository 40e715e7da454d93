/*
 * Shows a dialog that hosts an MPDejavooManualDialogView for the given URL and reports the outcome
 * through one of two callbacks. When the view delivers its result, the dialog posts to the main
 * thread, dismisses itself and then passes the data to handler. Closing from the top bar instead
 * dismisses the dialog and calls cancelCallback.
 */
package com.torsabex.quanticpos.dialogs.dejavoomanual

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout

import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.MPPaymentRequestObject

class MPDejavooManualDialog(
    private val ctx: Context,
    private val webUrl:String,
    private val payRequest:MPPaymentRequestObject,
    private val handler:(MPDejavooManualDialogView.MPDejavooManualWebViewDM) -> Unit,
    private val cancelCallback:()->Unit):
    MPBaseDialog(ctx),
    MPCommonDialogTopBar.MPCommonTopBarDialogListener {
    private lateinit var mContentView:MPDejavooManualDialogView
    lateinit var mainLayout:FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context:Context = getContext()

        val dialog = this

        this.mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)

        // Posting to the main looper runs the dismissal and handler on the UI thread, whatever
        // thread the view calls back on.
        mContentView = MPDejavooManualDialogView(ctx, this, this.webUrl) { data ->

            Handler(Looper.getMainLooper())
                .post(Runnable {
                    // Dismissal comes before handler, so the caller acts on data only after the
                    // dialog has been asked to close.
                    dialog.dismiss()
                    dialog.handler(data)
                })
        }

        this.mainLayout.setFitsSystemWindows(true)
        setContentView(this.mainLayout)
        this.mainLayout.addView(this.mContentView)

        // Sizing runs after addView, and the payment request is handed to the view only once its
        // frame is set.
        setFrameOfView()
        this.mContentView.setRequestLogObject(payRequest, webUrl)

    }

    private fun setFrameOfView(){
        // The content size is the container's measured size scaled by the default dialog ratios.
        // For example, a measured width of 1000 and a ratio of 0.8 give 800.
        val kW = (this.mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val kH =  (this.mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()

        this.mContentView.setLayoutParams(MPUtility.getFrameLayoutParam(0, 0, kW, kH))
        val params:ViewGroup.LayoutParams? = this.mContentView.getLayoutParams()
        (params as FrameLayout.LayoutParams).gravity = Gravity.CENTER

        mContentView.setFrameOfActivityView()
    }

    /**
     * This is the close path. It reports through cancelCallback rather than handler.
     */
    override fun onCloseDialog() {
        this.dismiss()
        this.cancelCallback()
    }
}
