/*
 * Hosts the gift card option view as a dialog inside a common background frame, sizing it as a
 * centred fraction of that frame. Option choices and close requests from the view's buttons
 * dismiss the dialog and are then passed on to the caller's listener. A close from the top bar
 * only dismisses, because the dialog itself is the top bar's listener.
 */
package com.torsabex.quanticpos.dialogs.giftcard.options

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.dialogs.giftcard.GiftCardListener
import com.torsabex.quanticpos.helpers.MPGiftCardOption
import com.torsabex.quanticpos.helpers.MPUtility

class MPGiftCardOptionDialog(
    private val ctx: Context,
    private val listener: GiftCardListener)
    : MPBaseDialog(ctx), GiftCardListener, MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var contentView: MPGiftCardOptionDialogView
    lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)

        // The anonymous listener dismisses before forwarding, so the caller is notified after the
        // dialog has closed.
        contentView = MPGiftCardOptionDialogView(ctx, this, object : GiftCardListener{
            override fun onCloseDialog() {
                dismiss()
                listener.onCloseDialog()
            }

            override fun onGiftCardOption(type: MPGiftCardOption) {
                dismiss()
                listener.onGiftCardOption(type)
            }
        })
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        // This call must follow addView. setFrameOfView assigns contentView's layout params, and
        // the view's own layout pass then reads them for its width and height.
        setFrameOfView()
    }

    private fun setFrameOfView() {
        val frameWidth = (mainLayout.measuredWidth * MPUtility.kDefaultSmallWidthRatioForDialog()).toInt()
        val frameHeight = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()

        contentView.layoutParams =  MPUtility.getFrameLayoutParam(0, 0,
            frameWidth, frameHeight)
        val layoutContentParam = contentView.layoutParams as FrameLayout.LayoutParams
        layoutContentParam.gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }

    override fun onCloseDialog() {
        dismiss()
    }
}
