/*
 * Renders one row of the safe deposit table, or the header row when setData gets no item. The init
 * block builds the six column views. setData then fills in text, fonts, colours and borders, and
 * can be called again to rebind the same view. setLayoutParams reads this view's own layout params
 * and places the columns left to right at fixed fractions of the row width, so the parent must set
 * those params first. getRequiredHeight measures the wrapped date text so the parent can size the
 * row before laying it out.
 */
package com.torsabex.quanticpos.views.cashmanagement.safedeposit

import android.content.Context
import android.view.Gravity
import android.widget.TextView

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.lighterColor
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.cashmanagement.safedeposit.MPSafeDepositFragmentView.MPSafeDepositCellDM

class MPSafeDepositItemView(private val ctx: Context, private val listener: SafeDepositListener) :
    MPBaseView(ctx) {
    /**
     * Holds the model from the latest setData call; null means the view is showing the header row.
     */
    private var item: MPSafeDepositCellDM? = null

    //region ui vars
    private lateinit var lblDrawerName: TextView
    private lateinit var lblStatus: TextView
    private lateinit var lblDate: TextView
    private lateinit var lblClosedDate: TextView
    private lateinit var lblAmount: TextView
    private lateinit var lblClosedBy: TextView
    /**
     * Wraps lblStatus in its own container so the status column can have a full-cell border while
     * the label inside it is centred.
     */
    private val vwStatus: MPBaseView = MPBaseView(ctx)
    //endregion

    init {
        // Runs once while the view is built, so every lateinit label exists before setData or
        // setLayoutParams touches it.
        designViews()
    }

    //region design views
    fun designViews() {
        lblDrawerName = TextView(ctx)
        lblDate = TextView(ctx)
        lblClosedDate = TextView(ctx)
        lblAmount = TextView(ctx)
        lblStatus = TextView(ctx)
        // lblStatus is a child of vwStatus, not of this view, so its layout params below are
        // relative to the status column.
        vwStatus.addView(lblStatus)
        lblClosedBy = TextView(ctx)
        addView(lblDrawerName)
        addView(lblDate)
        addView(lblClosedDate)
        addView(lblAmount)
        addView(vwStatus)
        addView(lblClosedBy)
        setBackgroundColor(MPTheme.whiteColor)
    }


    /**
     * A null item draws the header: localized column titles in the medium font, with a larger date
     * text size than the data rows use.
     */
    fun setData(item: MPSafeDepositCellDM? = null) {
        this.item = item
        val font = if (item != null) MPTheme.regularFont else MPTheme.mediumFont
        val date: CharSequence?
        val closedDate: CharSequence?
        var dateTextSize = R.dimen._5ssp
        if (item != null) {
            date = MPUtility.getDateAttributedStringFromDate(item.createdAt)
            // A nil or zero closedAt means the deposit has no close time, so the column shows
            // "N/A" instead of a date.
            closedDate = if (isNilOrZero(item.closedAt)) {
                "N/A"
            } else MPUtility.getDateAttributedStringFromDate(item.closedAt)

        } else {
            date = localizedString(R.string.start_date)
            closedDate = localizedString(R.string.closed_date)
            dateTextSize = R.dimen._7ssp
        }
        lblDate.setCustomTextSize(dateTextSize)
        lblDate.typeface = font
        lblDate.setTextColor(MPTheme.darkColor)
        lblDate.gravity = Gravity.CENTER
        lblDate.text = date

        lblClosedDate.setCustomTextSize(dateTextSize)
        lblClosedDate.typeface = font
        lblClosedDate.setTextColor(MPTheme.darkColor)
        lblClosedDate.gravity = Gravity.CENTER
        lblClosedDate.text = closedDate

        val drawerName = item?.drawerName ?: localizedString(R.string.drawer_name)
        lblDrawerName.text = formatName(drawerName)
        lblDrawerName.setCustomTextSize(R.dimen._7ssp)
        lblDrawerName.typeface = font
        lblDrawerName.setTextColor(MPTheme.darkColor)
        lblDrawerName.gravity = Gravity.CENTER

        val amount = item?.let { getAmountWithCurrency(it.amount) } ?: localizedString(R.string.amount)
        lblAmount.text = amount
        lblAmount.setCustomTextSize(R.dimen._7ssp)
        lblAmount.typeface = font
        lblAmount.setTextColor(MPTheme.darkColor)
        lblAmount.gravity = Gravity.CENTER

        // Any status other than "open", including a null one, is shown as "Closed".
        val status = if (item == null) {
            localizedString(R.string.status)
        } else if (item.status == "open") {
            "Open"
        } else {
            "Closed"
        }
        lblStatus.text = status
        lblStatus.setCustomTextSize(R.dimen._7ssp)
        lblStatus.typeface = font
        // This green is only a starting value, because each branch below sets its own text colour.
        lblStatus.setTextColor(lighterColor(MPTheme.greenColor, 0.5f))
        lblStatus.gravity = Gravity.CENTER
        // The padding makes the coloured pill larger than the text; setLayoutParams measures the
        // label with this padding included.
        lblStatus.setPadding(
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding()
        )
        // For the header this is false, since item?.status is null there, so the header falls
        // through to the plain branch.
        if (item?.status == "open") {
            lblStatus.setTextColor(MPTheme.redColor)
            lblStatus.addBorderWithBg(
                lighterColor(MPTheme.redColor, 0.7f),
                lighterColor(MPTheme.redColor, 0.7f),
                0,
                0,
                0,
                0,
                customSizeDimens(R.dimen._20sdp)
            )
        } else if (item != null) {
            lblStatus.addBorderWithBg(
                lighterColor(MPTheme.getParsedColor("58bb2e"), 0.7f),
                lighterColor(MPTheme.getParsedColor("58bb2e"), 0.7f),
                0,
                0,
                0,
                0,
                customSizeDimens(R.dimen._20sdp)
            )
            lblStatus.setTextColor(MPTheme.getParsedColor("58bb2e"))
        } else {
            // Clears any pill drawn by an earlier bind, so a view that was reused for the header
            // does not keep a data row's colours.
            lblStatus.background = null
            lblStatus.setBackgroundColor(MPTheme.whiteColor)
            lblStatus.setTextColor(MPTheme.darkColor)
        }

        val closedBy = item?.closeBy ?: localizedString(R.string.closed_by)
        lblClosedBy.text = closedBy
        lblClosedBy.setCustomTextSize(R.dimen._7ssp)
        lblClosedBy.typeface = font
        lblClosedBy.setTextColor(MPTheme.darkColor)
        lblClosedBy.gravity = Gravity.CENTER

        // Both branches pass the same border arguments, so header cells and data cells get
        // matching edges.
        if (item == null) {
            lblDate.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, 0, MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth())
            lblClosedDate.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, 0, MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth())
            lblDrawerName.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, 0, MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth())
            lblAmount.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, 0, MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth())
            vwStatus.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, 0, MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth())
        } else {
            lblDate.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, 0, MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth())
            lblClosedDate.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, 0, MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth())
            lblDrawerName.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, 0, MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth())
            lblAmount.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, 0, MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth())
            vwStatus.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, 0, MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth())
        }
        // The closed-by column passes 0 as the fifth argument, where the other columns pass the
        // border width.
        lblClosedBy.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, 0, 0, MPUtility.kDefaultBorderWidth())
    }

    //endregion


    fun setLayoutParams() {
        // Sizes come from this view's layout params, so the parent must give them pixel values
        // before calling; wrap or match constants would make every column width nonsensical.
        val fullWidth = layoutParams.width
        val fullHeight = layoutParams.height
        // The fractions add up to the full row: 0.11 + 0.11 + 0.26 + 0.15 + 0.15 + 0.22 = 1.0.
        // With fullWidth 1000, the columns start at x = 0, 110, 220, 480, 630 and 780.
        val dateWidth = (fullWidth * 0.11).toInt()
        val amountWidth = (fullWidth * 0.26).toInt()
        val statusWidth = (fullWidth * 0.15).toInt()
        val closedByWidth = (fullWidth * 0.22).toInt()

        lblDate.measure(0, 0)
        var currX = 0
        lblDate.layoutParams =
            MPUtility.getConstraintLayoutParam(currX, 0, dateWidth, fullHeight)
        currX += dateWidth

        lblClosedDate.measure(0, 0)
        lblClosedDate.layoutParams =
            MPUtility.getConstraintLayoutParam(currX, 0, dateWidth, fullHeight)
        currX += dateWidth

        lblDrawerName.measure(0, 0)
        lblDrawerName.layoutParams =
            MPUtility.getConstraintLayoutParam(currX, 0, amountWidth, fullHeight)
        currX += amountWidth

        lblAmount.measure(0, 0)
        // The amount column uses statusWidth, so it gets 150 of 1000 pixels, while the drawer name
        // column gets 260.
        lblAmount.layoutParams =
            MPUtility.getConstraintLayoutParam(currX, 0, statusWidth, fullHeight)
        currX += statusWidth

        vwStatus.layoutParams =
            MPUtility.getConstraintLayoutParam(currX, 0, statusWidth, fullHeight)
        currX += statusWidth

        // An unspecified measure gives the padded text's natural size, which is needed to centre
        // the pill inside the status column.
        lblStatus.measure(0, 0)
        // The origin is computed against statusWidth and fullHeight, not currX, because lblStatus
        // lives inside vwStatus.
        lblStatus.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.centerOrigin(
                statusWidth,
                lblStatus.measuredWidth
            ),
            MPUtility.centerOrigin(
                fullHeight,
                lblStatus.measuredHeight
            ),
            lblStatus.measuredWidth, lblStatus.measuredHeight
        )
        // currX has now moved past both 150-pixel columns, so with fullWidth 1000 the closed-by
        // column runs from 780 to 1000.
        lblClosedBy.measure(0, 0)
        lblClosedBy.layoutParams =
            MPUtility.getConstraintLayoutParam(currX, 0, closedByWidth, fullHeight)

    }

    /**
     * Only the date label is measured, since at 11% of the width it is the narrowest column and
     * the one most likely to wrap. Call this after setData so the text being measured is current.
     */
    fun getRequiredHeight(fullWidth: Int): Int {
        val dateWidth = (fullWidth * 0.11).toInt()
        lblDate.measure(0, 0)
        // AT_MOST lets the date text wrap within its column width. For example, with fullWidth
        // 1000 the limit is 110 pixels, and the returned height is the wrapped text height plus
        // small padding above and below.
        lblDate.measure(
            MeasureSpec.makeMeasureSpec(dateWidth, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        return lblDate.measuredHeight + MPUtility.kDefaultInternalSmallPadding() * 2
    }


}
