/*
 * Shows the refund-amount content view as a dialog on a transparent common frame background.
 * onCreate builds that frame, sets it as the dialog content, adds the view and then sizes it. When
 * the view reports completion, the dialog is dismissed before the caller's callback runs. Closing
 * from the top bar only dismisses.
 */
package com.torsabex.quanticpos.dialogs.refund.refundamount

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.dialogs.giftcard.GiftCardListener
import com.torsabex.quanticpos.helpers.MPUtility

class MPRefundAmountDialog(
    private val ctx: Context,
    private val callback: () -> Unit
) : MPBaseDialog(ctx),
    GiftCardListener, MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var contentView: MPRefundAmountDialogView
    lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        // The wrapped callback dismisses first and then notifies the caller. Passing this as
        // topBarCallback sends the top bar's close to onCloseDialog.
        contentView = MPRefundAmountDialogView(ctx, callback = {
            dismiss()
            callback()
        }, topBarCallback = this)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)

        setContentView(mainLayout)

        mainLayout.addView(contentView)
        // Sizing runs after the view is attached because setFrameOfView replaces the view's
        // layoutParams.
        setFrameOfView()
    }

    private fun setFrameOfView() {
        // Width and height are fractions of mainLayout's measured size, truncated by toInt. For
        // example, a measured width of 1000 at a ratio of 0.6 would give 600.
        val tWidth = (mainLayout.measuredWidth * MPUtility.kDefaultMediumWidthRatioForDialog()).toInt()
        val tHeight = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, tWidth, tHeight)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        (contentView.layoutParams as FrameLayout.LayoutParams).topMargin =
            MPUtility.kDefaultExtraSmallPadding()

        // This is called last so the content lays out its children against the width, height and
        // margin just assigned.
        contentView.setFrameForLayout()
    }

    override fun onCloseDialog() {
        dismiss()
    }
}
