/*
 * Builds the body of a refund dialog: a top bar, a red button that closes the order, a green
 * button that keeps it open, and a description line. Each button tap only calls its constructor
 * lambda, and this view never dismisses itself. Construction creates, adds and styles the
 * children. Their positions are set separately by setFrameOfActivityView. That method stacks the
 * top bar, close button, open button and description from the top down, with the medium padding
 * between them.
 */
package com.torsabex.quanticpos.dialogs.refund.closeoption

import android.content.Context
import android.content.res.ColorStateList
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme

class MPRefundCloseOptionDialogView(
    private val ctx: Context,
    private val listenerOpenOrder: () -> Unit,
    private val listenerCloseOrder: () -> Unit,
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx) {

    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var btnCloseOrder: MaterialButton
    private lateinit var btnOpenOrder: MaterialButton
    private lateinit var tvDesc: MaterialTextView

    init {
        // Runs at construction, so every lateinit child exists before setFrameOfActivityView can
        // touch it.
        initializeAllView()
    }

    private fun initializeAllView() {

        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        addView(vwTopBar)
        btnCloseOrder = MaterialButton(ctx)
        btnOpenOrder = MaterialButton(ctx)
        tvDesc = MaterialTextView(ctx)
        // The order of addView sets drawing order, so the description is added before the buttons
        // even though it is placed below them.
        addView(tvDesc)
        addView(btnCloseOrder)
        addView(btnOpenOrder)
        this.setBackgroundColor(MPTheme.whiteColor)
        designActivityView()
        btnCloseOrder.setOnClickListener { listenerCloseOrder() }
        btnOpenOrder.setOnClickListener { listenerOpenOrder() }
        this.isFocusable = true
        this.isFocusableInTouchMode = true
    }

    private fun designActivityView() {
        vwTopBar.setTitleForHeader(ctx.getString(R.string.refund_order))


        tvDesc.text = localizedString(R.string.use_this_option_to_pay_another_payment)
        tvDesc.typeface = MPTheme.mediumFont
        tvDesc.setTextColor(MPTheme.darkGrayColor)
        tvDesc.setCustomTextSize(R.dimen._7ssp)
        tvDesc.setPadding(MPUtility.kDefaultMediumPadding(), 0, MPUtility.kDefaultMediumPadding(), 0)

        btnCloseOrder.setCustomTextSize(R.dimen._8ssp)
        btnCloseOrder.setTextColor(MPTheme.whiteColor)
        btnCloseOrder.typeface = MPTheme.mediumFont
        btnCloseOrder.text = resources.getString(R.string.close_this_order)
        // Keeps the localized label as written instead of letting the Material button uppercase
        // it.
        btnCloseOrder.isAllCaps = false
        // Zeroing both insets makes the tinted background fill the full measured height, so the
        // vertical spacing comes only from the padding used in layout.
        btnCloseOrder.insetBottom = 0
        btnCloseOrder.insetTop = 0
        btnCloseOrder.backgroundTintList = ColorStateList.valueOf(MPTheme.redColor)
        btnCloseOrder.setPadding(
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding()
        )

        btnOpenOrder.setCustomTextSize(R.dimen._8ssp)
        btnOpenOrder.setTextColor(MPTheme.whiteColor)
        btnOpenOrder.typeface = MPTheme.mediumFont
        btnOpenOrder.text = resources.getString(R.string.keep_order_open)
        btnOpenOrder.isAllCaps = false
        btnOpenOrder.insetBottom = 0
        btnOpenOrder.insetTop = 0
        btnOpenOrder.backgroundTintList = ColorStateList.valueOf(MPTheme.colorGreen)
        btnOpenOrder.setPadding(
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding()
        )

    }

    fun setFrameOfActivityView() {
        // Reads the width already assigned to this view, so layoutParams must be set to a pixel
        // width before this is called.
        var width = this.layoutParams.width

        // A measure spec of 0 is UNSPECIFIED, so each child reports its natural size. The button
        // heights below come from this.
        vwTopBar.measure(0, 0)
        vwTopBar.layoutParams =
            MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()

        // Running y offset: with a top bar of 100 and padding of 16, the close button starts at
        // 116.
        var height = vwTopBar.requiredHeight + MPUtility.kDefaultMediumPadding()
        btnCloseOrder.measure(0, 0)
        btnCloseOrder.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultMediumPadding(),
            height,
            width - (MPUtility.kDefaultMediumPadding() * 2),
            btnCloseOrder.measuredHeight
        )

        // Continuing the example, a 48 px close button puts the open button at 116 + 48 + 16 =
        // 180.
        height += btnCloseOrder.measuredHeight + MPUtility.kDefaultMediumPadding()
        btnOpenOrder.measure(0, 0)
        btnOpenOrder.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultMediumPadding(),
            height,
            width - (MPUtility.kDefaultMediumPadding() * 2),
            btnOpenOrder.measuredHeight
        )

        height += btnOpenOrder.measuredHeight + MPUtility.kDefaultMediumPadding()
        tvDesc.measure(0, 0)
        tvDesc.invalidate()
        // Height is left to the helper's default
        tvDesc.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            height,
            width
        )
    }
}
