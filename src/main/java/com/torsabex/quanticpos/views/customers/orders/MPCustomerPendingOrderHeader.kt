/*
 * Builds the header row of a customer pending-orders table: six centered, bordered column-title
 * labels. Construction adds all six labels as children and styles them with a shared font, text
 * size, padding and gray border. After the caller has set this view's layoutParams to an exact
 * pixel width, it must call setFrameOfActivityView to place the labels side by side in one row.
 * requiredHeight and getRequiredHeight report the row height by measuring one label.
 */
package com.torsabex.quanticpos.views.customers.orders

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

class MPCustomerPendingOrderHeader(private val ctx: Context) : MPBaseView(ctx) {

    private val lblOrderNum = MaterialTextView(ctx)
    private val lblRefNum = MaterialTextView(ctx)
    private val lblStatus = MaterialTextView(ctx)
    private val lblBalDue = MaterialTextView(ctx)
    private val lblAmount = MaterialTextView(ctx)
    private val lblDateTime = MaterialTextView(ctx)
    var isOpenOrder = false
    /**
     * Computed once and reused for every label border, so all dividers have the same thickness.
     */
    private val border = MPUtility.kDefaultBorderWidth()

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        addView(lblOrderNum)
        addView(lblRefNum)
        addView(lblStatus)
        addView(lblBalDue)
        addView(lblAmount)
        addView(lblDateTime)
        designActivityView()
    }

    private fun designActivityView() {
        val padding = MPUtility.kDefaultMediumPadding()

        // Ref
        lblRefNum.typeface = MPTheme.mediumFont
        lblRefNum.setTextColor(MPTheme.darkColor)
        lblRefNum.setCustomTextSize(R.dimen._7ssp)
        lblRefNum.text = localizedString(R.string.ref) + " #"
        lblRefNum.gravity = Gravity.CENTER
        lblRefNum.setPadding(0, padding, 0, padding)
        // Each title gets top, right and bottom edges but no left edge, so one column's right
        // border is the divider before the next column.
        lblRefNum.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, top = border, right = border, bottom = border)

        // Order
        lblOrderNum.typeface = MPTheme.mediumFont
        lblOrderNum.setTextColor(MPTheme.darkColor)
        lblOrderNum.setCustomTextSize(R.dimen._7ssp)
        lblOrderNum.text = localizedString(R.string.order) + " #"
        lblOrderNum.gravity = Gravity.CENTER
        lblOrderNum.setPadding(0, padding, 0, padding)
        lblOrderNum.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, top = border, right = border, bottom = border)

        // DateTime
        lblDateTime.typeface = MPTheme.mediumFont
        lblDateTime.setTextColor(MPTheme.darkColor)
        lblDateTime.setCustomTextSize(R.dimen._7ssp)
        lblDateTime.text = localizedString(R.string.date)
        lblDateTime.gravity = Gravity.CENTER
        lblDateTime.setPadding(0, padding, 0, padding)
        lblDateTime.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, top = border, right = border, bottom = border)

        // Amount
        lblAmount.typeface = MPTheme.mediumFont
        lblAmount.setTextColor(MPTheme.darkColor)
        lblAmount.setCustomTextSize(R.dimen._7ssp)
        lblAmount.text = localizedString(R.string.amount)
        lblAmount.gravity = Gravity.CENTER
        lblAmount.setPadding(0, padding, 0, padding)
        lblAmount.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, top = border, right = border, bottom = border)

        // Bal Due
        lblBalDue.typeface = MPTheme.mediumFont
        lblBalDue.setTextColor(MPTheme.darkColor)
        lblBalDue.setCustomTextSize(R.dimen._7ssp)
        lblBalDue.text = localizedString(R.string.balance_due)
        lblBalDue.gravity = Gravity.CENTER
        lblBalDue.setPadding(0, padding, 0, padding)
        lblBalDue.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, top = border, right = border, bottom = border)

        // Status
        lblStatus.typeface = MPTheme.mediumFont
        lblStatus.setTextColor(MPTheme.darkColor)
        lblStatus.setCustomTextSize(R.dimen._7ssp)
        lblStatus.text = localizedString(R.string.status)
        lblStatus.gravity = Gravity.CENTER
        lblStatus.setPadding(0, padding, 0, padding)
        // Status has no right edge because it is the last column placed in the row.
        lblStatus.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, top = border, bottom = border)
    }

    fun setFrameOfActivityView() {
        // Five columns take 16% each and Status takes 20%, which adds up to the full width. For a
        // width of 1000, the columns start at x = 0, 160, 320, 480 and 640, each 160 wide, and
        // Status starts at 800 and is 200 wide. layoutParams must not be null and must hold a
        // pixel width, not a negative match/wrap constant.
        var columnWidth = (layoutParams.width * 0.16).toInt()
        val columnWidthForStatus = (layoutParams.width * 0.20).toInt() /* For Status */
        var x = 0

        // Ref
        lblRefNum.measure(0, 0)
        lblRefNum.layoutParams = MPUtility.getConstraintLayoutParam(x, 0, columnWidth, lblRefNum.measuredHeight)

        // Order
        x += columnWidth
        lblOrderNum.measure(0, 0)
        lblOrderNum.layoutParams = MPUtility.getConstraintLayoutParam(x, 0, columnWidth, lblOrderNum.measuredHeight)

        // Amount
        x += columnWidth
        lblAmount.measure(0, 0)
        lblAmount.layoutParams = MPUtility.getConstraintLayoutParam(x, 0, columnWidth, lblAmount.measuredHeight)

        // DateTime
        x += columnWidth
        lblDateTime.measure(0, 0)
        lblDateTime.layoutParams = MPUtility.getConstraintLayoutParam(x, 0, columnWidth, lblDateTime.measuredHeight)

        // Balance Due
        x += columnWidth
        lblBalDue.measure(0, 0)
        lblBalDue.layoutParams = MPUtility.getConstraintLayoutParam(x, 0, columnWidth, lblBalDue.measuredHeight)

        // Status
        x += columnWidth
        // Only the last column switches to the wider Status width; x has already moved past the
        // five 16% columns.
        columnWidth = columnWidthForStatus
        lblStatus.measure(0, 0)
        lblStatus.layoutParams = MPUtility.getConstraintLayoutParam(x, 0, columnWidth, lblStatus.measuredHeight)
    }

    /**
     * The JvmName avoids a clash on the JVM between this property's generated getter and the
     * explicit getRequiredHeight method.
     */
    val requiredHeight: Int @JvmName("requiredHeightValue") get() = getRequiredHeight()


    fun getRequiredHeight(): Int {
        // The date label stands in for the whole row; the other labels share its font, text size
        // and vertical padding.
        this.lblDateTime.measure(0, 0)
        return this.lblDateTime.measuredHeight
    }
}
