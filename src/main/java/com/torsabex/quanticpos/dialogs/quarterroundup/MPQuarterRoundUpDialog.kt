/*
 * Shows MPQuarterRoundUpDialogView centred in a transparent frame, sized from the frame's measured
 * size. It hands the view's Boolean choice to the caller. onCreate builds the frame, attaches the
 * content view, sizes it and only then refreshes its data.
 */
package com.torsabex.quanticpos.dialogs.quarterroundup

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility

class MPQuarterRoundUpDialog (
    private val tenderedAmount:Double?,
    private val ctx: Context,
    private val listener: (Boolean) -> Unit) : MPBaseDialog(ctx),
    MPCommonDialogTopBar.MPCommonTopBarDialogListener {
    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPQuarterRoundUpDialogView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // The dialog is dismissed before the caller's listener receives the Boolean.
        contentView = MPQuarterRoundUpDialogView(ctx, this.tenderedAmount) {
            dismiss()
            listener(it)
        }
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        // Sizing needs contentView already added to mainLayout, because its layoutParams are
        // replaced and then cast to FrameLayout.LayoutParams.
        setFrameOfView()
        contentView.refreshDataForScreen()
    }

    private fun setFrameOfView() {

        val frameWidth = (mainLayout.measuredWidth * MPUtility.kDefaultMediumWidthRatioForDialog()).toInt()
        // Height is half the measured height; for example, 800 px measured gives a 400 px frame.
        val frameHeight = (mainLayout.measuredHeight * 0.5f).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, frameWidth, frameHeight)

        (contentView.layoutParams as? FrameLayout.LayoutParams)?.apply {
            gravity = Gravity.CENTER
        }
        contentView.setFrameOfActivityView()
    }

    /**
     * Closing from the top bar only dismisses, so the listener is not called in that case.
     */
    override fun onCloseDialog() {
        dismiss()
    }
}
