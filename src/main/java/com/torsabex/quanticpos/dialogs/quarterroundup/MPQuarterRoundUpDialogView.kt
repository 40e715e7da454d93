/*
 * Shows a card dialog with a check's total, that total passed through quarterRoundUp, and
 * optionally a rounded tendered amount, then reports the user's choice through a Boolean callback.
 * Construction creates the five text views, adds them to an MPBaseView container, styles them and
 * wires the two buttons. refreshDataForScreen fills the labels from MPAddOrderManager's current
 * order and check, then calls setFrameOfActivityView to place every child by hand. Placement reads
 * the card's own layoutParams width and height, so the caller must assign those before either
 * method runs.
 */
package com.torsabex.quanticpos.dialogs.quarterroundup

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.getGreaterThanZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.quarterRoundUp
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.utils.MPTheme

/**
 * The listener receives false from the cancel button and true from the continue button; the view
 * never dismisses itself, so the caller must close it.
 */
class MPQuarterRoundUpDialogView(
    private val ctx: Context,
    private val tenderedAmount: Double?,
    private val listener: (Boolean) -> Unit
): CardView(ctx){

    private val contentView = MPBaseView(ctx)

    private lateinit var lblOriginalAmount: AppCompatTextView
    private lateinit var lblNewBalance: AppCompatTextView
    private lateinit var lblTenderedAmount: AppCompatTextView
    private lateinit var btnCancel: AppCompatTextView
    private lateinit var btnContinue: AppCompatTextView

    init {
        // init runs after the property initializers, so contentView already exists when
        // initializeAllView adds the children to it.
        initializeAllView()
    }

    private fun initializeAllView() {
        lblOriginalAmount = AppCompatTextView(ctx)
        contentView.addView(lblOriginalAmount)

        lblNewBalance = AppCompatTextView(ctx)
        contentView.addView(lblNewBalance)

        btnCancel = AppCompatTextView(ctx)
        contentView.addView(btnCancel)

        lblTenderedAmount = AppCompatTextView(ctx)
        contentView.addView(lblTenderedAmount)

        btnContinue = AppCompatTextView(ctx)
        contentView.addView(btnContinue)

        // contentView is attached to the card only after all five children are in it, and it is
        // the card's only direct child.
        addView(contentView)

        radius = MPUtility.dialogCornerRadius
        preventCornerOverlap = false
        useCompatPadding = true
        setCardBackgroundColor(MPTheme.whiteColor)
        contentView.setBackgroundColor(MPTheme.whiteColor)
        designActivityView()
    }

    private fun designActivityView() {
        lblOriginalAmount.setCustomTextSize(R.dimen._10ssp)
        lblOriginalAmount.setTextColor(MPTheme.darkColor)
        lblOriginalAmount.typeface = MPTheme.mediumFont
        lblOriginalAmount.text = ""

        lblNewBalance.setCustomTextSize(R.dimen._12ssp)
        lblNewBalance.setTextColor(MPTheme.darkColor)
        lblNewBalance.typeface = MPTheme.boldFont
        // The two amount labels start empty; setFrameOfActivityView skips empty labels, so they
        // take no space until refreshDataForScreen fills them.
        lblNewBalance.text = ""

        lblTenderedAmount.setCustomTextSize(R.dimen._10ssp)
        lblTenderedAmount.setTextColor(MPTheme.darkColor)
        lblTenderedAmount.typeface = MPTheme.mediumFont
        lblTenderedAmount.text = ""

        btnCancel.setCustomTextSize(R.dimen._9ssp)
        btnCancel.setTextColor(MPTheme.darkColor)
        btnCancel.typeface = MPTheme.regularFont
        btnCancel.setBackgroundColor(MPTheme.lightGrayColor)
        btnCancel.isAllCaps = false
        btnCancel.gravity = Gravity.CENTER
        btnCancel.text = this.ctx.getString(R.string.cancel)
        btnCancel.setPadding(
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding()
        )

        btnContinue.setCustomTextSize(R.dimen._9ssp)
        btnContinue.setTextColor(MPTheme.whiteColor)
        btnContinue.setBackgroundColor(MPTheme.primaryColor)
        btnContinue.typeface = MPTheme.regularFont
        btnContinue.isAllCaps = false
        btnContinue.gravity = Gravity.CENTER
        btnContinue.text = localizedString(R.string.ok)
        btnContinue.setPadding(
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding()
        )

        // With debouncing, rapid repeated taps should not call the listener several times in a
        // row.
        btnCancel.setClickWithDebounce {
            listener(false)
        }
        btnContinue.setClickWithDebounce {
            listener(true)
        }
    }

    fun setFrameOfActivityView() {
        // Both sizes come from the layout params the caller set on this card, not from a measure
        // pass, so every position below is relative to that fixed frame.
        var widthOfScreen = layoutParams.width
        var heightOfScreen = layoutParams.height

        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, widthOfScreen, heightOfScreen)

        // verticalPosition is a running top cursor. For example, with a side padding of 16, a
        // 40-pixel original-amount label and a medium padding of 8, the next label starts at y =
        // 16 + 40 + 8 = 64.
        var verticalPosition = MPUtility.kDefaultSidePadding()

        // measure(0, 0) passes UNSPECIFIED specs, so each label takes its natural text size, and
        // centerOrigin uses that width to center it horizontally.
        lblOriginalAmount.measure(0, 0)
        lblOriginalAmount.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.centerOrigin(widthOfScreen, lblOriginalAmount.measuredWidth),
            verticalPosition,
            lblOriginalAmount.measuredWidth,
            lblOriginalAmount.measuredHeight
        )
        verticalPosition += lblOriginalAmount.measuredHeight + MPUtility.kDefaultMediumPadding()

        // When there is no tendered amount, the label is skipped and the cursor does not advance,
        // so the new balance moves up without a gap.
        if (!lblTenderedAmount.text.isNullOrEmpty()) {
            lblTenderedAmount.measure(0, 0)
            lblTenderedAmount.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(widthOfScreen, lblTenderedAmount.measuredWidth),
                verticalPosition,
                lblTenderedAmount.measuredWidth,
                lblTenderedAmount.measuredHeight
            )
            verticalPosition += lblTenderedAmount.measuredHeight + MPUtility.kDefaultMediumPadding()
        }

        if (!lblNewBalance.text.isNullOrEmpty()) {
            lblNewBalance.measure(0, 0)
            lblNewBalance.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(widthOfScreen, lblNewBalance.measuredWidth),
                verticalPosition,
                lblNewBalance.measuredWidth,
                lblNewBalance.measuredHeight
            )
            verticalPosition += lblNewBalance.measuredHeight + MPUtility.kDefaultMediumPadding()
        }

        // Cancel and continue buttons share the bottom edge, each half the width
        btnCancel.measure(0, 0)
        btnCancel.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            heightOfScreen - btnCancel.measuredHeight,
            widthOfScreen / 2,
            btnCancel.measuredHeight
        )
        btnContinue.measure(0, 0)
        // The buttons ignore the label cursor and are pinned to the bottom. For a width of 600,
        // cancel spans x 0 to 300 and continue spans x 300 to 600; with a width of 601, integer
        // division gives each 300 pixels, leaving one pixel at the right.
        btnContinue.layoutParams = MPUtility.getConstraintLayoutParam(
            widthOfScreen / 2,
            heightOfScreen - btnContinue.measuredHeight,
            widthOfScreen / 2,
            btnContinue.measuredHeight
        )
    }

    fun refreshDataForScreen() {
        // Clearing first means that if there is no current order or no matching check, no amounts
        // from an earlier call remain on screen.
        lblOriginalAmount.text = ""
        lblNewBalance.text = ""
        lblTenderedAmount.text = ""
        // A null currentCheckID is passed on as an empty string; whether that matches a check is
        // up to getCheckFromOrder.
        MPAddOrderManager.currentOrder?.let { thisOrder ->
            MPAddOrderManager.getCheckFromOrder(thisOrder, MPAddOrderManager.currentCheckID ?: "")?.let {thisCheck ->
                lblOriginalAmount.text = "${localizedString(R.string.original_amount)}: ${
                    getAmountWithCurrency(thisCheck.total)}"
                lblNewBalance.text = "${localizedString(R.string.new_balance_due)}: ${
                    getAmountWithCurrency(thisCheck.total.quarterRoundUp())}"
            }
            // The tendered label is filled only when an order exists and getGreaterThanZero
            // passes. It shows the tendered amount after quarterRoundUp, not the raw value.
            if (tenderedAmount.getGreaterThanZero()) {
                lblTenderedAmount.text = "${localizedString(R.string.tendered_amount)}: ${
                    tenderedAmount?.let { getAmountWithCurrency(it.quarterRoundUp()) }
                }"
            }
        }
        // Layout is redone on every refresh because each label's width and inclusion depend on the
        // text just set.
        setFrameOfActivityView()
    }

}
