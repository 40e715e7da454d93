/*
 * Shows a dialog with the cash change amount, placing MPCashChangeDialogView inside a transparent
 * frame layout. onCreate builds the frame, sizes and centers the view, then hands it changeAmount.
 * The view reports user actions through CommonListeners: confirming runs the callback and then
 * closes, while going back only closes.
 */
package com.torsabex.quanticpos.dialogs.cashchange

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility

class MPCashChangeDialog(private val changeAmount : Double,
                         private val ctx: Context,
                         private val callback : () -> Unit) : MPBaseDialog(ctx), CommonListeners {
    private lateinit var contentView : MPCashChangeDialogView

    private lateinit var mainLayout : FrameLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)

        // Passing this as the listener routes the view's onPositive and onBackClicked calls to
        // this dialog.
        contentView = MPCashChangeDialogView(ctx, this)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()

        contentView.updateUI(changeAmount)
    }

    private fun setFrameOfView() {
        val width: Int = (mainLayout.measuredWidth * MPUtility.kDefaultMediumWidthRatioForDialog()).toInt()
        val height: Int = (mainLayout.measuredHeight * MPUtility.kDefaultMediumHeightRatioForDialog()).toInt()
        contentView
            .layoutParams = MPUtility.getFrameLayoutParam(0, MPUtility.kDefaultExtraSmallPadding(), width, height)
        (contentView.layoutParams as? FrameLayout.LayoutParams)?.gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }

    override fun onPositive() {
        // The callback runs before dismiss, so the caller's action happens while the dialog is
        // still showing.
        callback.invoke()
        dismiss()
    }

    /**
     * Back closes the dialog without invoking the callback.
     */
    override fun onBackClicked() {
        dismiss()
    }

}
