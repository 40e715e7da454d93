/*
 * Shows an MPQuestManualDialogView as a modal dialog inside a common background frame, passing it
 * the web URL and payment request. The view ends either with a result, which goes to handler, or
 * with a top-bar close through onCloseDialog, which goes to cancelCallback; both paths dismiss the
 * dialog before calling back. onCreate builds the frame, sizes and centers the view, and then
 * gives it the request log data.
 */
package com.torsabex.quanticpos.dialogs.questmanual

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.MPPaymentRequestObject

class MPQuestManualDialog(
    private val ctx: Context,
    private val webUrl: String,
    private val payRequest: MPPaymentRequestObject,
    private val handler: (data: MPQuestManualDialogView.MPQuestManualObjectDM) -> Unit,
    private val cancelCallback: () -> Unit
) : MPBaseDialog(ctx),
    MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    lateinit var mainLayout: FrameLayout

    private lateinit var mContentView: MPQuestManualDialogView


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)

        // Wrapping handler here makes the dialog dismiss itself before the caller receives the
        // data.
        mContentView = MPQuestManualDialogView(
            ctx,
            this,
            webUrl,
            handler = { data ->
                this.dismiss()
                handler(data)
            }
        )

        mainLayout.fitsSystemWindows = true
        setContentView(mainLayout)
        mainLayout.addView(mContentView)
        setFrameOfView()
        mContentView.setRequestLogObject(payRequest, webUrl)

    }

    private fun setFrameOfView() {

        val dialogWidth = mainLayout.measuredWidth
        val dialogHeight = mainLayout.measuredHeight

        // Both sizes scale the frame's measured size by the shared dialog ratios; for example, a
        // ratio of 0.8 on a 1000 px measured width gives 800.
        val width = (dialogWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val height = (dialogHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        val x = 0
        val y = 0

        mContentView.layoutParams = MPUtility.getFrameLayoutParam(x, y, width, height)

        (mContentView.layoutParams as FrameLayout.LayoutParams).gravity  = Gravity.CENTER
        mContentView.setFrameOfActivityView()
    }

    override fun onCloseDialog() {
        this.dismiss()
        this.cancelCallback()
    }
}
