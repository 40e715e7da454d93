/*
 * Shows MPMagensaManualDialogView, which is given webUrl, as a dialog and reports the outcome
 * through one of two callbacks. onCreate builds the shared background frame and adds the content
 * view. It then sizes that view from the frame, and only then hands the view the payment request
 * and URL. A result from the view dismisses the dialog and then calls handler. Closing from the
 * top bar instead dismisses and calls cancelCallback.
 */
package com.torsabex.quanticpos.dialogs.magensamanual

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

class MPMagensaManualDialog (
    private val ctx: Context,
    private val webUrl:String,
    private val payRequest: MPPaymentRequestObject,
    private val handler:(MPMagensaManualDialogView.MPMagensaManualWebViewDM)->Unit,
    private val cancelCallback:()->Unit
): MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {


    private lateinit var mContentView: MPMagensaManualDialogView
    lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        mContentView = MPMagensaManualDialogView(ctx,this,webUrl,handler = {
            // Result arrives off the UI thread; dismiss and forward it on the main looper
            Handler(Looper.getMainLooper()).post {
                this.dismiss()
                this.handler(it)
            }
        })
        mainLayout.fitsSystemWindows = true
        setContentView(mainLayout)
        mainLayout.addView(mContentView)
        setFrameOfView()
        mContentView.setRequestLogObject(payRequest,webUrl)
    }

    private fun setFrameOfView()
    {
        // Width and height are the frame's measured size scaled by the shared dialog ratios. The
        // content view is then centred in the frame by gravity.
        val w = (mainLayout.measuredWidth*MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val h = (mainLayout.measuredHeight*MPUtility.kDefaultHeightRatioForDialog()).toInt()
        mContentView.layoutParams = MPUtility.getFrameLayoutParam(0,0,w,h)
        val layoutParams = mContentView.layoutParams  as FrameLayout.LayoutParams
        layoutParams.gravity = Gravity.CENTER
        mContentView.setFrameOfActivityView()
    }

    override fun onCloseDialog() {
        this.dismiss()
        // The cancel path only calls cancelCallback and never handler, so callers get exactly one
        // of the two callbacks per close.
        this.cancelCallback()
    }

}
