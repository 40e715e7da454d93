/*
 * Builds a fixed header row with four bordered caption cells (order, ref, date time and total) and
 * an empty bordered fifth cell. The constructor adds and styles the children once. Layout waits
 * for setFrameOfActivityView, which needs this view's layoutParams to hold a pixel width, because
 * it splits that width into five equal columns. getRequiredHeight measures the order caption so a
 * caller can size the row. MPSAPreviousOrderItemView uses the same 20 percent split, so the header
 * columns line up with its item columns.
 */
package com.torsabex.quanticpos.dialogs.takeout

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

class MPSALatestOrderHeader(private val ctx: Context) : MPBaseView(ctx) {

    private val lblOrderNum = MaterialTextView(ctx)
    private val lblRefNum = MaterialTextView(ctx)
    private val lblDateTime = MaterialTextView(ctx)
    private val lblTotal = MaterialTextView(ctx)
    /**
     * Empty bordered cell above the reorder column; it has no children, so it has no natural
     * height of its own.
     */
    private val btnReorderView = MPBaseView(ctx)
    private val border = MPUtility.kDefaultBorderWidth()

    init {
        initializeAllView()
    }

    /**
     * Children are added in column order, then styled, so each cell gets its caption and border
     * once at construction.
     */
    private fun initializeAllView() {
        addView(lblOrderNum)
        addView(lblRefNum)
        addView(lblDateTime)
        addView(lblTotal)
        addView(btnReorderView)

        designActivityView()
    }

    private fun designActivityView() {
        val paddingMedium = MPUtility.kDefaultMediumPadding()

        // Order Number
        lblOrderNum.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._7ssp)
            text = "${localizedString(R.string.order)} #"
            gravity = Gravity.CENTER
            // Only vertical padding is set, and it becomes part of the measured height each cell
            // uses in setFrameOfActivityView.
            setPadding(0, paddingMedium, 0, paddingMedium)
            addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, border, border, border)
        }

        // Reference Number
        lblRefNum.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._7ssp)
            text = "${localizedString(R.string.ref)} #"
            gravity = Gravity.CENTER
            setPadding(0, paddingMedium, 0, paddingMedium)
            addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, border, border, border)
        }

        // Date Time
        lblDateTime.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._7ssp)
            text = localizedString(R.string.date_time)
            gravity = Gravity.CENTER
            setPadding(0, paddingMedium, 0, paddingMedium)
            addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, border, border, border)
        }

        // Total
        lblTotal.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.darkColor)
            setCustomTextSize(R.dimen._7ssp)
            text = localizedString(R.string.total)
            gravity = Gravity.CENTER
            setPadding(0, paddingMedium, 0, paddingMedium)
            addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, border, border, border)
        }

        // 5th view
        btnReorderView.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, border, border, border)
    }

    /**
     * Each column is one fifth of layoutParams.width, placed left to right by adding to prevX.
     * With a width of 1000, the cells start at 0, 200, 400, 600 and 800, and each is 200 wide.
     */
    fun setFrameOfActivityView() {
        val widthPercentage = 0.2
        val width = (layoutParams.width * widthPercentage).toInt()
        var prevX = 0

        lblOrderNum.apply {
            // measure(0, 0) passes an unspecified spec in both directions, so measuredHeight is
            // the label's natural height plus padding, while the column width replaces the
            // measured width.
            measure(0, 0)
            layoutParams = MPUtility.getConstraintLayoutParam(prevX, 0, width, measuredHeight)
            prevX += width
        }

        lblRefNum.apply {
            measure(0, 0)
            layoutParams = MPUtility.getConstraintLayoutParam(prevX, 0, width, measuredHeight)
            prevX += width
        }

        lblDateTime.apply {
            measure(0, 0)
            layoutParams = MPUtility.getConstraintLayoutParam(prevX, 0, width, measuredHeight)
            prevX += width
        }

        lblTotal.apply {
            measure(0, 0)
            layoutParams = MPUtility.getConstraintLayoutParam(prevX, 0, width, measuredHeight)
            prevX += width
        }

        btnReorderView.apply {
            measure(0, 0)
            // The empty cell borrows the order label's measured height so it matches its
            // neighbours instead of collapsing.
            layoutParams = MPUtility.getConstraintLayoutParam(prevX, 0, width, lblOrderNum.measuredHeight)
        }


    }

    /**
     * Does not read layoutParams, so it can be called before this view's width is known.
     */
    fun getRequiredHeight(): Int {
        lblOrderNum.measure(0, 0)
        return lblOrderNum.measuredHeight
    }
}
