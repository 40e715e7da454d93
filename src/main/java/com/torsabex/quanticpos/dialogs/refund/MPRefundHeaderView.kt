/*
 * Draws one header row of six bordered column titles for a refund list: date/time, card number,
 * pay type, tip, amount and refundable. The labels are created, added and styled once in the
 * constructor. A parent must first give this view layoutParams with a width and then call
 * setFrameOfActivityView, which splits that width into columns placed left to right by explicit
 * offsets. getRequiredHeight lets the parent size the row from one label's natural height.
 */
package com.torsabex.quanticpos.dialogs.refund

import android.content.Context
import android.view.Gravity
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme

class MPRefundHeaderView(private val ctx: Context) : MPBaseView(ctx) {

    private val lblCardNum: MaterialTextView = MaterialTextView(ctx)
    private val lblDateTime: MaterialTextView = MaterialTextView(ctx)
    private val lblPayType: MaterialTextView = MaterialTextView(ctx)
    private val lblAmount: MaterialTextView = MaterialTextView(ctx)
    private val lblTip: MaterialTextView = MaterialTextView(ctx)
    private val lblRefundableAmt: MaterialTextView = MaterialTextView(ctx)
    var isOpenOrder = false

    private val border = MPUtility.kDefaultBorderWidth()

    init {
        initializeAllView()
    }

    /**
     * Adds each label once and then styles it; the order of addView calls does not set the
     * on-screen order, which comes from the x offsets in setFrameOfActivityView.
     */
    private fun initializeAllView() {

        this.addView(lblCardNum)
        this.addView(lblDateTime)
        this.addView(lblPayType)
        this.addView(lblAmount)
        this.addView(lblTip)
        this.addView(lblRefundableAmt)

        designActivityView()
    }

    private fun designActivityView() {
        // Every label gets the same vertical padding, so all of them measure to the same height.
        val padding = MPUtility.kDefaultMediumPadding()

        lblCardNum.apply {
            this.typeface = MPTheme.mediumFont
            this.setTextColor(MPTheme.darkColor)
            this.setCustomTextSize(R.dimen._7ssp)
            this.text = localizedString(R.string.card_num)
            this.gravity = Gravity.CENTER

            this.setPadding(0, padding, 0, padding)

            addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, border, border, border)
        }

        lblDateTime.apply {
            this.typeface = MPTheme.mediumFont
            this.setTextColor(MPTheme.darkColor)
            this.setCustomTextSize(R.dimen._7ssp)
            this.text = localizedString(R.string.date_time)
            this.gravity = Gravity.CENTER

            this.setPadding(0, padding, 0, padding)

            addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, border, border, border)
        }

        lblPayType.apply {
            this.typeface = MPTheme.mediumFont
            this.setTextColor(MPTheme.darkColor)
            this.setCustomTextSize(R.dimen._7ssp)
            this.text = localizedString(R.string.pay_type)
            this.gravity = Gravity.CENTER

            this.setPadding(0, padding, 0, padding)

            addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, border, border, border)
        }

        lblAmount.apply {
            this.typeface = MPTheme.mediumFont
            this.setTextColor(MPTheme.darkColor)
            this.setCustomTextSize(R.dimen._7ssp)
            this.text = localizedString(R.string.amount)
            this.gravity = Gravity.CENTER

            this.setPadding(0, padding, 0, padding)

            addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, border, border, border)
        }

        lblTip.apply {
            this.typeface = MPTheme.mediumFont
            this.setTextColor(MPTheme.darkColor)
            this.setCustomTextSize(R.dimen._7ssp)
            this.text = localizedString(R.string.tip)
            this.gravity = Gravity.CENTER

            this.setPadding(0, padding, 0, padding)

            addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, border, border, border)
        }

        lblRefundableAmt.apply {
            this.typeface = MPTheme.mediumFont
            this.setTextColor(MPTheme.darkColor)
            this.setCustomTextSize(R.dimen._7ssp)
            this.text = localizedString(R.string.refundable)
            this.gravity = Gravity.CENTER

            this.setPadding(0, padding, 0, padding)

            // Unlike the other five labels, this one passes 0 for the fourth border width, the
            // argument the others set to border.
            addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, border, 0, border)
        }
    }

    /**
     * Reads layoutParams.width, so the parent must set layoutParams before calling. Five columns
     * get 17% and pay type gets 15%, which sums to 100%. With a width of 1000, date/time sits at x
     * 0, card number at 170, pay type at 340 (150 wide), tip at 490, amount at 660 and refundable
     * at 830, ending at 1000. Each width is truncated by toInt: with 999, the columns are 169 and
     * 149 wide and end at 994, leaving 5 px at the right.
     */
    fun setFrameOfActivityView() {
        var startX = 0
        val width = (layoutParams.width * 0.17).toInt()
        val widthPayType = (layoutParams.width * 0.15).toInt()

        // measure(0, 0) passes an UNSPECIFIED spec, so each label reports its natural height from
        // text size and padding.
        this.lblDateTime.measure(0, 0)
        this.lblDateTime.layoutParams = MPUtility.getConstraintLayoutParam(
            startX, 0, width, this.lblDateTime.measuredHeight
        )
        // startX accumulates, so each label begins exactly where the previous one ends.
        startX += width

        this.lblCardNum.measure(0, 0)
        this.lblCardNum.layoutParams = MPUtility.getConstraintLayoutParam(
            startX, 0, width, this.lblCardNum.measuredHeight
        )
        startX += width

        this.lblPayType.measure(0, 0)
        this.lblPayType.layoutParams = MPUtility.getConstraintLayoutParam(
            startX, 0, widthPayType, this.lblPayType.measuredHeight
        )
        startX += widthPayType

        this.lblTip.measure(0, 0)
        this.lblTip.layoutParams = MPUtility.getConstraintLayoutParam(
            startX, 0, width, this.lblTip.measuredHeight
        )
        startX += width

        this.lblAmount.measure(0, 0)
        this.lblAmount.layoutParams = MPUtility.getConstraintLayoutParam(
            startX, 0, width, this.lblAmount.measuredHeight
        )
        startX += width

        this.lblRefundableAmt.measure(0, 0)
        this.lblRefundableAmt.layoutParams = MPUtility.getConstraintLayoutParam(
            startX, 0, width, this.lblRefundableAmt.measuredHeight
        )
    }

    /**
     * Measures only the card-number label; it stands for the whole row because all six labels
     * share font, text size and padding.
     */
    fun getRequiredHeight(): Int {
        this.lblCardNum.measure(0, 0)
        return lblCardNum.measuredHeight
    }
}
