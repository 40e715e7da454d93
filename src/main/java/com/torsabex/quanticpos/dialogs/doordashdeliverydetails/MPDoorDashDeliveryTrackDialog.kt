/*
 * Shows delivery tracking for a URL in a centred dialog over a transparent full-window frame, and
 * acts as the content view's top-bar listener. onCreate builds the layout, and setFrameOfView
 * sizes the content by the shared width and height ratios. Only after that is the URL handed to
 * the content view for loading. Saving and closing both just dismiss the dialog.
 */
package com.torsabex.quanticpos.dialogs.doordashdeliverydetails

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.phoneHeight
import com.torsabex.quanticpos.helpers.phoneWidth

class MPDoorDashDeliveryTrackDialog(
    private val ctx: Context,
    private val url: String
) : MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {
    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPDoordashDeliveryTrackDialogView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setLayout(phoneWidth, phoneHeight)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPDoordashDeliveryTrackDialogView(ctx, this)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
        contentView.refreshWebData(url)
    }

    private fun setFrameOfView() {
        // Both sides scale the frame's measured size by the shared dialog ratios, unlike the fixed
        // 75% width of the details dialog.
        val width = (mainLayout.measuredWidth.toFloat() *
                MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val height = (mainLayout.measuredHeight.toFloat() *
                MPUtility.kDefaultHeightRatioForDialog()).toInt()

        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
        (contentView.layoutParams as FrameLayout.LayoutParams).topMargin =
            MPUtility.kDefaultExtraSmallPadding()
    }

    /**
     * Save and close behave the same: nothing is kept, and the dialog is simply dismissed.
     */
    override fun onSaveClicked() {
        dismiss()
    }

    override fun onCloseDialog() {
        dismiss()
    }

}
