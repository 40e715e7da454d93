/*
 * Shows a centered check-in confirmation over a transparent full-screen frame and maps the content
 * view's two actions to the caller's callbacks. onCreate builds the frame, attaches
 * MPReservationCheckInDialogView and sizes it. Each action dismisses the dialog before it invokes
 * its callback.
 */
package com.torsabex.quanticpos.dialogs.table.reservationcheckin

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility

class MPReservationCheckInDialog(private val ctx: Context, private val checkInCallBack: () -> Unit,
                                 private val cancelCallBack: () -> Unit) : MPBaseDialog(ctx),
    MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var mainLayout: FrameLayout /* Fills width and height and acts as
    container view of the dialog frame view */
    private lateinit var contentView: MPReservationCheckInDialogView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // Both actions dismiss the dialog before calling back. The last argument registers this
        // dialog as the top bar listener that receives onCloseDialog.
        contentView = MPReservationCheckInDialogView(ctx, { // Check In pressed
            this.dismiss()
            checkInCallBack()
        }, {
            this.dismiss()
            cancelCallBack()
        }, this)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        this.setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
    }

    private fun setFrameOfView() {
        // The content size is a fraction of the frame's measured size. For example, a 1000 px wide
        // frame with a width ratio of 0.5 gives a 500 px wide dialog; toInt truncates any
        // fraction.
        val dialogWidth = (mainLayout.measuredWidth * MPUtility.kDefaultMediumWidthRatioForDialog()).toInt()
        val dialogHeight = (mainLayout.measuredHeight * MPUtility.kDefaultSmallHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0,0, dialogWidth, dialogHeight)
        (contentView.layoutParams as ViewGroup.LayoutParams).let {
            (it as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        }
        // Called after contentView's size and centered gravity are assigned, so it works from
        // those final params.
        contentView.setFrameOfActivityView()
    }

    /**
     * Closing from the top bar only dismisses the dialog; the reservation is neither checked in
     * nor cancelled.
     */
    override fun onCloseDialog() {
        dismiss()
    }
}
