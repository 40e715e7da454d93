/*
 * Shows a gift card balance dialog. onCreate builds a transparent frame, places an
 * MPGiftCardDialogView built from the given print object inside it, then sizes and centers that
 * view. The view reports events to an inner listener: on close it dismisses the dialog, and on
 * print it dismisses and then prints the receipt from the same print object.
 */
package com.torsabex.quanticpos.dialogs.giftcard.balance

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.dialogs.giftcard.GiftCardListener
import com.torsabex.quanticpos.dialogs.giftcard.MPGiftCardPrintObject
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPGiftCardManager

class MPGiftCardBalanceDialog (
    private val mpGiftCardPrintObject: MPGiftCardPrintObject,
    private val ctx: Context,
    val listener: GiftCardListener
) :
    MPBaseDialog(ctx), GiftCardListener, MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPGiftCardDialogView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)

        // Only onPrint and onCloseDialog are overridden here, so any other event from the view
        // falls through to the interface's empty defaults.
        contentView = MPGiftCardDialogView(mpGiftCardPrintObject,this, ctx,object : GiftCardListener{
            override fun onPrint() {
                dismiss()
                MPGiftCardManager.printGiftCardReceipt(ctx, mpGiftCardPrintObject)
            }

            override fun onCloseDialog() {
                dismiss()
            }
        })
        setContentView(mainLayout)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        mainLayout.addView(contentView)

        setFrameOfView()
    }
    // Content takes 65% of the width and 70% of the height, centered in the frame
    private fun setFrameOfView() {
        var left = 0
        var right = 0

        // For a measured frame of 1000 by 800 px, w is 650 and h is 560, both truncated by toInt.
        val w = (mainLayout.measuredWidth.toFloat() * 0.65f).toInt()
        right = w
        val h = (mainLayout.measuredHeight.toFloat() * 0.7f).toInt()

        contentView.layoutParams = MPUtility.getFrameLayoutParam(left, 0, right, h)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        (contentView.layoutParams as FrameLayout.LayoutParams).topMargin = MPUtility.kDefaultExtraSmallPadding()
        contentView.setFrameOfActivityView()
    }

    /**
     * Handles close events sent to the dialog in its own role as listener, closing it the same way
     * the inner listener does.
     */
    override fun onCloseDialog() {
        dismiss()
    }

}
