/*
 * Builds the header row of a transaction table from six centered, bordered labels with localized
 * captions: check, pay type, amount, tip, total amount and action. The constructor adds the labels
 * and styles them. Later, the owner gives this view layoutParams with a pixel width and calls
 * setFrameOfActivityView. That method splits the width by fixed fractions and places the labels
 * left to right. requiredHeight gives the height a caller can use for the row.
 */
package com.torsabex.quanticpos.dialogs.printtransaction

import android.content.Context
import android.view.Gravity
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme

class MPPrintTransHeader(ctx: Context) : MPBaseView(ctx) {

    private val lblTotalAmount = MaterialTextView(ctx)
    private val lblAction = MaterialTextView(ctx)
    private val lblCheck = MaterialTextView(ctx)
    private val lblTip = MaterialTextView(ctx)
    private val lblAmount = MaterialTextView(ctx)
    private val lblPayType = MaterialTextView(ctx)
    /**
     * One border thickness shared by every label, so all dividers and outer edges match.
     */
    private val border = MPUtility.kDefaultBorderWidth()

    var isOpenOrder = false

    init {
        initializeAllView()
    }

    /**
     * Labels are added as children before styling, and positions are assigned only later in
     * setFrameOfActivityView.
     */
    private fun initializeAllView() {
        addView(lblTotalAmount)
        addView(lblAction)
        addView(lblCheck)
        addView(lblTip)
        addView(lblAmount)
        addView(lblPayType)
        designActivityView()
    }

    /**
     * All labels share the same font, size, color and vertical padding, so one label's measured
     * height stands for the whole row. Each label except the last draws its right edge, so
     * neighbors share one divider line instead of doubling it.
     */
    private fun designActivityView() {
        val padding = MPUtility.kDefaultMediumPadding()

        lblCheck.apply {
            typeface = MPTheme.getMediumFont()
            setTextColor(MPTheme.getDarkColor())
            setCustomTextSize(R.dimen._7ssp)
            setText(localizedString(R.string.check))
            gravity = Gravity.CENTER
            setPadding(0, padding, 0, padding)
            addBorderWithBg(
                MPTheme.getBorderGrayColor(),
                MPTheme.getWhiteColor(),
                top = border,
                right = border,
                bottom = border,
            )
        }

        lblPayType.apply {
            typeface = MPTheme.getMediumFont()
            setTextColor(MPTheme.getDarkColor())
            setCustomTextSize(R.dimen._7ssp)
            setText(localizedString(R.string.pay_type))
            gravity = Gravity.CENTER
            setPadding(0, padding, 0, padding)
            addBorderWithBg(
                MPTheme.getBorderGrayColor(),
                MPTheme.getWhiteColor(),
                top = border,
                right = border,
                bottom = border,
            )
        }

        lblAmount.apply {
            typeface = MPTheme.getMediumFont()
            setTextColor(MPTheme.getDarkColor())
            setCustomTextSize(R.dimen._7ssp)
            setText(localizedString(R.string.amount))
            gravity = Gravity.CENTER
            setPadding(0, padding, 0, padding)
            addBorderWithBg(
                MPTheme.getBorderGrayColor(),
                MPTheme.getWhiteColor(),
                top = border,
                right = border,
                bottom = border,
            )
        }

        lblTotalAmount.apply {
            typeface = MPTheme.getMediumFont()
            setTextColor(MPTheme.getDarkColor())
            setCustomTextSize(R.dimen._7ssp)
            setText(localizedString(R.string.total_amount))
            gravity = Gravity.CENTER
            setPadding(0, padding, 0, padding)
            addBorderWithBg(
                MPTheme.getBorderGrayColor(),
                MPTheme.getWhiteColor(),
                top = border,
                right = border,
                bottom = border,
            )
        }

        lblTip.apply {
            typeface = MPTheme.getMediumFont()
            setTextColor(MPTheme.getDarkColor())
            setCustomTextSize(R.dimen._7ssp)
            setText(localizedString(R.string.tip))
            gravity = Gravity.CENTER
            setPadding(0, padding, 0, padding)
            addBorderWithBg(
                MPTheme.getBorderGrayColor(),
                MPTheme.getWhiteColor(),
                top = border,
                right = border,
                bottom = border,
            )
        }

        // As the rightmost column, action has only top and bottom borders and no right divider.
        lblAction.apply {
            typeface = MPTheme.getMediumFont()
            setTextColor(MPTheme.getDarkColor())
            setCustomTextSize(R.dimen._7ssp)
            setText(localizedString(R.string.action))
            gravity = Gravity.CENTER
            setPadding(0, padding, 0, padding)
            addBorderWithBg(
                MPTheme.getBorderGrayColor(),
                MPTheme.getWhiteColor(),
                top = border,
                bottom = border,
            )
        }
    }

    /**
     * Precondition: layoutParams must already be set with a concrete pixel width. Fractions per
     * column in order are 0.15, 0.2, 0.15, 0.15, 0.15 and 0.2, which sum to the full width. For
     * width 1000, the widths are 150, 200, 150, 150, 150 and 200, with left offsets 0, 150, 350,
     * 500, 650 and 800. toInt truncates, so width 1001 still gives 1000 in total and leaves one
     * pixel at the right edge.
     */
    fun setFrameOfActivityView() {
        val width = layoutParams.width.toDouble()
        val payTypeAmountWidth = (.15 * width).toInt()
        val actionWidth = (.2 * width).toInt()
        var left = 0

        //CHECK
        lblCheck.measure(0, 0)
        // measure(0, 0) is an unspecified MeasureSpec, so measuredHeight is the label's natural
        // height from text plus padding. The width comes from the computed column instead.
        lblCheck.layoutParams = MPUtility.getConstraintLayoutParam(left, 0, payTypeAmountWidth, lblCheck.measuredHeight)

        //PAY TYPE
        left += payTypeAmountWidth
        lblPayType.measure(0, 0)
        // Pay type takes the wider 20% share and amount takes 15%, so the order of the left
        // increments must follow the same widths.
        lblPayType.layoutParams = MPUtility.getConstraintLayoutParam(left, 0, actionWidth, lblPayType.measuredHeight)

        //AMOUNT
        left += actionWidth
        lblAmount.measure(0, 0)
        lblAmount.layoutParams = MPUtility.getConstraintLayoutParam(left, 0, payTypeAmountWidth, lblAmount.measuredHeight)

        //TIP
        left += payTypeAmountWidth
        lblTip.measure(0, 0)
        lblTip.layoutParams = MPUtility.getConstraintLayoutParam(left, 0, payTypeAmountWidth, lblTip.measuredHeight)

        //TOTAL AMOUNT
        left += payTypeAmountWidth
        lblTotalAmount.measure(0, 0)
        lblTotalAmount.layoutParams = MPUtility.getConstraintLayoutParam(left, 0, payTypeAmountWidth, lblTotalAmount.measuredHeight)

        //ACTION
        left += payTypeAmountWidth
        lblAction.measure(0, 0)
        lblAction.layoutParams = MPUtility.getConstraintLayoutParam(left, 0, actionWidth, lblAction.measuredHeight)

    }

    /**
     * Measures the check label on each read and returns its natural height. This is valid for the
     * row because every label uses the same text size and padding, and it needs no prior call to
     * setFrameOfActivityView.
     */
    val requiredHeight: Int
        get() {
            lblCheck.measure(0, 0)
            return lblCheck.measuredHeight
        }
}
