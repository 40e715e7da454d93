/*
 * Draws the bordered, white column-title row shown above a customer's deposit list, using five
 * bold localized labels. Construction adds and styles the labels. After the owner assigns explicit
 * layoutParams, setFrameOfActivityView lays the labels out left to right at fixed fractions of the
 * width, and requiredHeight tells the owner how tall to make the row.
 */
package com.torsabex.quanticpos.views.customers.deposit

import android.content.Context
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme

class MPCustomerDepositHeader(private val ctx: Context) : MPBaseView(ctx) {
    private val lblEventDetailTitle = MaterialTextView(ctx)
    private val lblBookedBy = MaterialTextView(ctx)
    private val lblPayType = MaterialTextView(ctx)
    private val lblAmount = MaterialTextView(ctx)
    private val lblStatus = MaterialTextView(ctx)

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        // Add order does not decide placement, because setFrameOfActivityView gives each label an
        // absolute position.
        addView(lblEventDetailTitle)
        addView(lblAmount)
        addView(lblPayType)
        addView(lblBookedBy)
        addView(lblStatus)
        designActivityView()
    }

    /**
     * Sets the font, colour, text size and localized title of each label and then the bordered
     * white background; it assigns no positions, which are left to setFrameOfActivityView.
     */
    fun designActivityView() {
        val kDefaultInternalSmallPadding = MPUtility.kDefaultInternalSmallPadding()
        lblEventDetailTitle.typeface = MPTheme.boldFont
        lblEventDetailTitle.setTextColor(MPTheme.darkColor)
        lblEventDetailTitle.setCustomTextSize(R.dimen._6ssp)
        lblEventDetailTitle.text = localizedString(R.string.event_detail)
        lblAmount.typeface = MPTheme.boldFont
        lblAmount.setCustomTextSize(R.dimen._6ssp)
        lblAmount.text = localizedString(R.string.amount)
        lblAmount.setTextColor(MPTheme.darkColor)
        lblStatus.typeface = MPTheme.boldFont
        lblStatus.setCustomTextSize(R.dimen._6ssp)
        lblStatus.text = localizedString(R.string.status)
        lblStatus.setTextColor(MPTheme.darkColor)
        lblPayType.typeface = MPTheme.boldFont
        lblPayType.setTextColor(MPTheme.darkColor)
        lblPayType.setCustomTextSize(R.dimen._6ssp)
        lblPayType.text = localizedString(R.string.pay_type)
        lblBookedBy.typeface = MPTheme.boldFont
        lblBookedBy.setCustomTextSize(R.dimen._6ssp)
        lblBookedBy.setTextColor(MPTheme.darkColor)
        lblBookedBy.text = localizedString(R.string.booked_by)
        // Only the booked-by label gets side padding, which narrows its text area inside its
        // column.
        lblBookedBy.setPadding(kDefaultInternalSmallPadding, 0, kDefaultInternalSmallPadding, 0)
        addBorderWithBg(borderColor = MPTheme.borderGrayColor, bgColor = MPTheme.whiteColor, borderWidth = MPUtility.kDefaultBorderWidth())
    }

    fun setFrameOfActivityView() {
        val fullWidth = this.layoutParams.width
        val fullHeight = this.layoutParams.height
        // Only one medium padding is subtracted, and the labels start after it, so fractions
        // summing to 1.0 end the last column at the right edge. Example: a fullWidth of 620 with
        // padding 20 leaves 600, giving widths 210, 90, 108, 132 and 60 that start at x 20, 230,
        // 320, 428 and 560 and finish at 620.
        val widthAfterPadding = (fullWidth - MPUtility.kDefaultMediumPadding()).toDouble()

        // Columns share the remaining width as 35% / 15% / 18% / 22% / 10%, each label vertically centered
        var currentX = MPUtility.kDefaultMediumPadding()
        val lblWidth = (0.35 * widthAfterPadding).toInt()

        lblEventDetailTitle.measure(0, 0)
        // Each label keeps its unconstrained measured height, and only its width comes from the
        // column fraction.
        lblEventDetailTitle.layoutParams = MPUtility.getConstraintLayoutParam(currentX, MPUtility.centerOrigin(fullHeight, lblEventDetailTitle.measuredHeight), lblWidth, lblEventDetailTitle.measuredHeight)
        currentX += lblWidth
        val secondLblWidth = (0.15 * widthAfterPadding).toInt()
        lblAmount.measure(0, 0)
        lblAmount.layoutParams = MPUtility.getConstraintLayoutParam(currentX, MPUtility.centerOrigin(fullHeight, lblAmount.measuredHeight), secondLblWidth, lblAmount.measuredHeight)
        currentX += secondLblWidth
        val thirdLblWidth = (0.18 * widthAfterPadding).toInt()
        lblPayType.measure(0, 0)
        lblPayType.layoutParams = MPUtility.getConstraintLayoutParam(currentX, MPUtility.centerOrigin(fullHeight, lblPayType.measuredHeight), thirdLblWidth, lblPayType.measuredHeight)
        currentX += thirdLblWidth
        val fourthLblWidth = (0.22 * widthAfterPadding).toInt()
        lblBookedBy.measure(0, 0)
        lblBookedBy.layoutParams = MPUtility.getConstraintLayoutParam(currentX, MPUtility.centerOrigin(fullHeight, lblBookedBy.measuredHeight), fourthLblWidth, lblBookedBy.measuredHeight)
        currentX += fourthLblWidth
        val fiveLblWidth = (0.1 * widthAfterPadding).toInt()
        lblStatus.measure(0, 0)
        lblStatus.layoutParams = MPUtility.getConstraintLayoutParam(currentX, MPUtility.centerOrigin(fullHeight, lblStatus.measuredHeight), fiveLblWidth, lblStatus.measuredHeight)
    }

    /**
     * The JVM name keeps this property's getter from sharing the signature of the
     * getRequiredHeight function below.
     */
    val requiredHeight: Int @JvmName("requiredHeightValue") get() = getRequiredHeight()

    /**
     * The row height is the natural height of the booked-by label plus _6sdp above and below it.
     * For example, a label 30 high with _6sdp at 12 gives 54. This label stands in for all five,
     * since each uses the same bold font and text size.
     */
    fun getRequiredHeight(): Int {
        lblBookedBy.measure(0, 0)
        return lblBookedBy.measuredHeight + (customSizeDimens(R.dimen._6sdp) * 2).toInt()
    }
}
