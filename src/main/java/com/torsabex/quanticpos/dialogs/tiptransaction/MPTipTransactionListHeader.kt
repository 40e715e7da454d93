/*
 * Builds the fixed header row of the tip transaction list. It holds five centered, bordered
 * labels: check, credit, last 4, tip, and an untitled action column. The constructor adds and
 * styles the labels. The labels get positions only when the owner calls setFrameOfActivityView,
 * after giving this view a layoutParams width. getRequiredHeight lets the owner size the row from
 * a label's natural height.
 */
package com.torsabex.quanticpos.dialogs.tiptransaction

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

class MPTipTransactionListHeader(ctx: Context) : MPBaseView(ctx) {

    private val lblCredit = MaterialTextView(ctx)
    private val lblCheck = MaterialTextView(ctx)
    private val lblTip = MaterialTextView(ctx)
    private val lblLast4 = MaterialTextView(ctx)
    private val lblAction = MaterialTextView(ctx)

    /**
     * Border thickness passed to addBorderWithBg for every label.
     */
    private val border = MPUtility.kDefaultBorderWidth()

    var isOpenOrder = false

    init {
        initializeAllView()
    }

    /**
     * Labels are added as credit, check, tip, last 4, action. Their order on screen comes only
     * from the x offsets in setFrameOfActivityView.
     */
    private fun initializeAllView() {
        addView(lblCredit)
        addView(lblCheck)
        addView(lblTip)
        addView(lblLast4)
        addView(lblAction)
        designActivityView()
    }

    private fun designActivityView() {
        val padding = MPUtility.kDefaultMediumPadding()

        lblCheck.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._7ssp)
            text = localizedString(R.string.check)
            gravity = Gravity.CENTER
            setPadding(0, padding, 0, padding)
            addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, border, border, border)
        }

        lblCredit.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._7ssp)
            text = localizedString(R.string.credit)
            gravity = Gravity.CENTER
            setPadding(0, padding, 0, padding)
            addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, border, border, border)
        }

        lblLast4.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._7ssp)
            text = localizedString(R.string.last_4)
            gravity = Gravity.CENTER
            setPadding(0, padding, 0, padding)
            addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, border, border, border)
        }

        lblTip.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._7ssp)
            text = localizedString(R.string.tip)
            gravity = Gravity.CENTER
            setPadding(0, padding, 0, padding)
            addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, border, border, border)
        }

        // The action column gets no text, so it stays blank. Its addBorderWithBg call passes 0 in
        // the fourth position, where the other labels pass border.
        lblAction.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._7ssp)
            gravity = Gravity.CENTER
            setPadding(0, padding, 0, padding)
            addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, border, 0, border)
        }
    }

    /**
     * Splits the header's width into two 14% columns and three 24% columns, which add up to the
     * full width. Each label's x is the sum of the widths before it.
     */
    fun setFrameOfActivityView() {
        // Reads the pixel width from layoutParams, so an explicit width must already be set there
        // before this runs.
        val width = layoutParams.width.toDouble()
        val smallWidth = (0.14 * width).toInt()
        // Example: a width of 1000 gives widths 140, 140, 240, 240, 240 at x 0, 140, 280, 520,
        // 760. Truncation by toInt can leave a pixel or two unused at the right edge.
        val largeWidth = (width * 0.24).toInt()

        var xPoint = 0
        // measure(0, 0) uses an unspecified spec, so measuredHeight is the label's natural height
        // from its text size and padding.
        lblCheck.measure(0, 0)
        lblCheck.layoutParams = MPUtility.getConstraintLayoutParam(xPoint, 0, smallWidth, lblCheck.measuredHeight)
        xPoint += smallWidth

        lblCredit.measure(0, 0)
        lblCredit.layoutParams = MPUtility.getConstraintLayoutParam(xPoint, 0, smallWidth, lblCredit.measuredHeight)
        xPoint += smallWidth

        lblLast4.measure(0, 0)
        lblLast4.layoutParams = MPUtility.getConstraintLayoutParam(xPoint, 0, largeWidth, lblLast4.measuredHeight)
        xPoint += largeWidth

        lblTip.measure(0, 0)
        lblTip.layoutParams = MPUtility.getConstraintLayoutParam(xPoint, 0, largeWidth, lblTip.measuredHeight)
        xPoint += largeWidth

        lblAction.measure(0, 0)
        lblAction.layoutParams = MPUtility.getConstraintLayoutParam(xPoint, 0, largeWidth, lblAction.measuredHeight)
    }

    /**
     * Uses the check label as the height reference. All titled labels share the same font, text
     * size and vertical padding.
     */
    fun getRequiredHeight(): Int {
        lblCheck.measure(0, 0)
        return lblCheck.measuredHeight
    }
}
