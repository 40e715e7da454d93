/*
 * Shows a dialog that wraps MPPaidYetManualDialogView for one payment request and web URL, and
 * reports back through one of two callbacks. onCreate builds a common background frame, adds the
 * view, sizes it and then gives it the request. A result from the view dismisses the dialog and
 * goes to handler, while a top-bar close dismisses it and calls cancelCallback.
 */
package com.torsabex.quanticpos.dialogs.paidyetmanual

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.MPPaymentRequestObject

class MPPaidYetManualDialog(
        private val ctx: Context,
        private val webUrl: String,
        private val payRequest: MPPaymentRequestObject,
        private val handler: (MPPaidYetManualDialogView.MPQuestManualObjectDM) -> Unit,
        private val cancelCallback: () -> Unit
) : MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var mContentView: MPPaidYetManualDialogView
    lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // The view's callback dismisses the dialog before calling handler, so handler runs after
        // the dialog is closed.
        mContentView = MPPaidYetManualDialogView(ctx, this, webUrl) { dm ->
            dismiss()
            handler(dm)
        }

        mainLayout.fitsSystemWindows = true
        setContentView(mainLayout)
        mainLayout.addView(mContentView)
        setFrameOfView()

        // The request reaches the view only after it has been attached and sized.
        mContentView.setRequestLogObject(payRequest, webUrl)
    }

    private fun setFrameOfView() {
        // The size is the frame's measured size scaled by a ratio; for example, a width of 1000
        // and a ratio of 0.8 gives 800.
        val width = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()

        mContentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
        (mContentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        mContentView.setFrameOfActivityView()
    }

    /**
     * Closing from the top bar calls cancelCallback instead of handler.
     */
    override fun onCloseDialog() {
        dismiss()
        cancelCallback()
    }
}
