/*
 * Builds the header row of an order list: ten identically styled text labels sit side by side,
 * each column's width a fixed fraction of the header's own width. The set of columns depends on
 * isOpenOrder and on whether tips are enabled. refreshUI hides or shows the pay type, amount and
 * tip labels and then calls setFrameOfActivityView, which turns the visible columns into explicit
 * x offsets and sizes. The layout reads layoutParams.width, so the header must already have layout
 * params with a pixel width before refreshUI, setFrameOfActivityView or refreshHeaderLabel run.
 */
package com.torsabex.quanticpos.views.orders

import android.content.Context
import android.view.Gravity
import android.view.View
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPOrderType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.utils.MPTheme

/**
 * The labels are created once, with the view's context; later calls only change their text,
 * visibility and layout params.
 */
class MPManageOrderListHeader(private val ctx: Context) : MPBaseView(ctx) {
    private val lblOrderNum = MaterialTextView(ctx)
    private val lblRefNum = MaterialTextView(ctx)
    private val lblDateTime = MaterialTextView(ctx)
    private val lblCustomerName = MaterialTextView(ctx)
    private val lblEmployeeName = MaterialTextView(ctx)
    private val lblPayType = MaterialTextView(ctx)
    private val lblAmount = MaterialTextView(ctx)
    private val lblTip = MaterialTextView(ctx)
    private val lblTotal = MaterialTextView(ctx)
    private val lblTableTab = MaterialTextView(ctx)
    /**
     * Evaluated once at construction: true when enableTipSection is 1 or the tip popup is enabled.
     * A later change to either setting does not affect an existing header.
     */
    private val enableTip = MPCommonFunctions.enableTipSection == 1 || MPCommonFunctions.isTipPopEnabled()

    /**
     * One border width is shared by every label, so all column dividers have the same thickness.
     */
    private val border = MPUtility.kDefaultBorderWidth()

    /**
     * Set this before calling refreshUI. Assigning it alone does not re-layout the header.
     */
    var isOpenOrder = false

    init {
        initializeAllView()
    }

    /**
     * Child order only sets drawing order. Horizontal positions come from the offsets computed in
     * setFrameOfActivityView.
     */
    private fun initializeAllView() {
        addView(lblOrderNum)
        addView(lblRefNum)
        addView(lblDateTime)
        addView(lblCustomerName)
        addView(lblEmployeeName)
        addView(lblPayType)
        addView(lblAmount)
        addView(lblTip)
        addView(lblTotal)
        addView(lblTableTab)
        designActivityView()
    }

    private fun designActivityView() {

        val mediumPadding = customSizeDimens(R.dimen._4sdp)
        // Vertical padding is the extra-small-medium padding plus the _4sdp dimension, truncated
        // to Int.
        val padding = MPUtility.kDefaultExtraSmallMediumPadding() + mediumPadding.toInt()

        lblOrderNum.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.getDarkColor())
            setCustomTextSize(R.dimen._6ssp)
            text = localizedString(R.string.order) + " #"
            gravity = Gravity.CENTER
            // The vertical padding sets this label's measured height, and getRequiredHeight
            // reports that height.
            setPadding(0, padding, 0, padding)
            // Each label draws its own right and bottom border, so neighbouring columns are split
            // by a single divider line.
            addBorderWithBg(
                MPTheme.getBorderGrayColor(),
                MPTheme.getWhiteColor(), borderwidth = border,
                rightBorderWidth = border, bottomBorderWidth = border
            )
        }

        lblRefNum.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.getDarkColor())
            setCustomTextSize(R.dimen._6ssp)
            text = localizedString(R.string.ref) + " #"
            gravity = Gravity.CENTER
            setPadding(0, padding, 0, padding)
            addBorderWithBg(
                MPTheme.getBorderGrayColor(),
                MPTheme.getWhiteColor(), borderwidth = border,
                rightBorderWidth = border, bottomBorderWidth = border
            )
        }

        lblDateTime.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.getDarkColor())
            setCustomTextSize(R.dimen._6ssp)
            text = localizedString(R.string.date_time)
            gravity = Gravity.CENTER
            // Unlike the other labels, this one has no padding. setFrameOfActivityView gives it
            // lblRefNum's measured height so the row stays even.
            setPadding(0, 0, 0, 0)
            addBorderWithBg(
                MPTheme.getBorderGrayColor(),
                MPTheme.getWhiteColor(), borderwidth = border,
                rightBorderWidth = border, bottomBorderWidth = border
            )
        }

        lblCustomerName.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.getDarkColor())
            setCustomTextSize(R.dimen._6ssp)
            text = localizedString(R.string.customer_name)
            gravity = Gravity.CENTER
            setPadding(0, padding, 0, padding)
            addBorderWithBg(
                MPTheme.getBorderGrayColor(),
                MPTheme.getWhiteColor(), borderwidth = border,
                rightBorderWidth = border, bottomBorderWidth = border
            )
        }

        lblEmployeeName.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.getDarkColor())
            setCustomTextSize(R.dimen._6ssp)
            text = localizedString(R.string.employee)
            gravity = Gravity.CENTER
            setPadding(0, padding, 0, padding)
            addBorderWithBg(
                MPTheme.getBorderGrayColor(),
                MPTheme.getWhiteColor(), borderwidth = border,
                rightBorderWidth = border, bottomBorderWidth = border
            )
        }

        lblPayType.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.getDarkColor())
            setCustomTextSize(R.dimen._6ssp)
            text = localizedString(R.string.pay_type)
            gravity = Gravity.CENTER
            setPadding(0, padding, 0, padding)
            addBorderWithBg(
                MPTheme.getBorderGrayColor(),
                MPTheme.getWhiteColor(), borderwidth = border,
                rightBorderWidth = border, bottomBorderWidth = border
            )
        }

        lblAmount.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.getDarkColor())
            setCustomTextSize(R.dimen._6ssp)
            text = localizedString(R.string.amount)
            gravity = Gravity.CENTER
            setPadding(0, padding, 0, padding)
            addBorderWithBg(
                MPTheme.getBorderGrayColor(),
                MPTheme.getWhiteColor(), borderwidth = border,
                rightBorderWidth = border, bottomBorderWidth = border
            )
        }

        lblTip.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.getDarkColor())
            setCustomTextSize(R.dimen._6ssp)
            text = localizedString(R.string.tip)
            gravity = Gravity.CENTER
            setPadding(0, padding, 0, padding)
            addBorderWithBg(
                MPTheme.getBorderGrayColor(),
                MPTheme.getWhiteColor(), borderwidth = border,
                rightBorderWidth = border, bottomBorderWidth = border
            )
        }

        lblTableTab.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.getDarkColor())
            setCustomTextSize(R.dimen._6ssp)
            text = localizedString(R.string.label)
            gravity = Gravity.CENTER
            setPadding(0, padding, 0, padding)
            addBorderWithBg(
                MPTheme.getBorderGrayColor(),
                MPTheme.getWhiteColor(), borderwidth = border,
                rightBorderWidth = border, bottomBorderWidth = border
            )
        }

        lblTotal.apply {
            typeface = MPTheme.mediumFont
            setTextColor(MPTheme.getDarkColor())
            setCustomTextSize(R.dimen._6ssp)
            text = localizedString(R.string.total)
            gravity = Gravity.CENTER
            setPadding(0, padding, 0, padding)
            // Last column: the right border width is left at its default
            addBorderWithBg(
                MPTheme.getBorderGrayColor(),
                MPTheme.getWhiteColor(), borderwidth = border,
                bottomBorderWidth = border
            )
        }
    }

    /**
     * Works out each column's width for the current mode, then places the labels left to right,
     * each at the sum of the widths before it.
     */
    fun setFrameOfActivityView() {
        val wWidth = layoutParams.width

        // Amount and tip start at 0, so modes that don't set them give those columns no width.
        val oNum: Int
        val ref: Int
        val date: Int
        var table = 0
        val cus: Int
        val emp: Int
        var payType: Int
        var amount = 0
        var tip = 0
        val total: Int

        // Open orders: 10+10+10+15+15+25+15 percent. For width 1000: order 100, ref 100, date 100,
        // customer 150, employee 150, table 250 at x=600, total 150 at x=850.
        if (isOpenOrder) {
            oNum = (wWidth * 0.10).toInt()
            ref = (wWidth * 0.10).toInt()
            date = (wWidth * 0.10).toInt()
            table = (wWidth * 0.25).toInt()
            cus = (wWidth * 0.15).toInt()
            emp = cus
            payType = 0
            total = emp
        } else if (!enableTip) {
            oNum = (wWidth * 0.10).toInt()
            ref = (wWidth * 0.10).toInt()
            date = (wWidth * 0.15).toInt()
            table = (wWidth * 0.13).toInt()
            cus = date
            emp = date
            payType = ref
            total = (wWidth * 0.12).toInt()
        } else {
            oNum = (wWidth * 0.07).toInt()
            ref = (wWidth * 0.07).toInt()
            date = (wWidth * 0.11).toInt()
            tip = (wWidth * 0.07).toInt()
            cus = (wWidth * 0.13).toInt()
            emp = (wWidth * 0.13).toInt()
            payType = (wWidth * 0.10).toInt()
            table = (wWidth * 0.12).toInt()
            amount = (wWidth * 0.10).toInt()
            total = amount
        }
        lblOrderNum.apply {
            // measure(0, 0) measures without constraints, so measuredHeight is the natural
            // text-plus-padding height, and that becomes the label's height.
            measure(0, 0)
            layoutParams = MPUtility.getConstraintLayoutParam(
                0,
                0,
                oNum,
                measuredHeight
            )
        }

        lblRefNum.apply {
            measure(0, 0)
            layoutParams = MPUtility.getConstraintLayoutParam(
                oNum,
                0,
                ref,
                measuredHeight
            )
        }

        lblDateTime.apply {
            measure(0, 0)
            // Takes the ref label's height instead of its own, because this label has zero
            // padding.
            layoutParams = MPUtility.getConstraintLayoutParam(
                oNum + ref,
                0,
                date,
                lblRefNum.measuredHeight
            )
        }

        lblCustomerName.apply {
            measure(0, 0)
            layoutParams = MPUtility.getConstraintLayoutParam(
                oNum + ref + date,
                0,
                cus,
                measuredHeight
            )
        }

        lblEmployeeName.apply {
            measure(0, 0)
            layoutParams = MPUtility.getConstraintLayoutParam(
                oNum + ref + date + cus,
                0,
                emp,
                measuredHeight
            )
        }

        // posx is the running x offset. Hidden columns are skipped and do not advance it.
        var posx = oNum + ref + date + cus + emp

        // This relies on the visibility set by refreshUI. A hidden pay type takes no space, and
        // the table column shifts left.
        if (lblPayType.visibility == View.VISIBLE) {
            lblPayType.apply {
                measure(0, 0)
                layoutParams = MPUtility.getConstraintLayoutParam(
                    posx ,
                    0,
                    payType,
                    measuredHeight
                )
            }
            posx +=  payType
        }

        lblTableTab.apply {
            measure(0, 0)
            layoutParams = MPUtility.getConstraintLayoutParam(
                posx ,
                0,
                table,
                measuredHeight
            )
        }
        posx +=  table

        // Amount and tip are placed in that order, so tip always sits to the right of amount when
        // both are shown.
        if (lblAmount.visibility == View.VISIBLE) {
            lblAmount.apply {
                measure(0, 0)
                layoutParams = MPUtility.getConstraintLayoutParam(
                    posx ,
                    0,
                    amount,
                    measuredHeight
                )
            }
            posx += amount
        }

        if (lblTip.visibility == View.VISIBLE) {
            lblTip.apply {
                measure(0, 0)
                layoutParams = MPUtility.getConstraintLayoutParam(
                    posx ,
                    0,
                    tip,
                    measuredHeight
                )
            }
            posx += tip
        }



        // Total is always placed, last, at whatever offset the visible columns before it have
        // reached.
        lblTotal.apply {
            measure(0, 0)
            layoutParams = MPUtility.getConstraintLayoutParam(
                posx ,
                0,
                total,
                measuredHeight
            )
        }
    }

    /**
     * Visibility must be set before layout, because setFrameOfActivityView decides which columns
     * take space from each label's visibility.
     */
    fun refreshUI(){
        // Open orders hide pay type, amount and tip. Their widths are 0 in that mode anyway.
        if (isOpenOrder) {
            hide(lblPayType)
            hide(lblAmount)
            hide(lblTip)
        }else {

            //-------Check for Tip Section -----------
            if (!enableTip) {
                hide(lblTip)
                hide(lblAmount)
                show(lblPayType)
            } else {
                show(lblTip)
                show(lblAmount)
                show(lblPayType)
            }
        }
        setFrameOfActivityView()
    }

    fun refreshHeaderLabel(currentOrderType: MPOrderType) {
        // The old caption is kept so the header is re-laid out only when the caption actually
        // changes.
        val currentDateTime = lblDateTime.text
        // The "closed on" caption appears only for closed orders, and only when the configuration
        // flag is on. Every other case restores the date/time caption.
        if (currentOrderType == MPOrderType.CLOSEDORDERS && MPConfigurationManager.showOrderClosedDate) {
            lblDateTime.text = localizedString(R.string.closed_on)
        }else{
            lblDateTime.text = localizedString(R.string.date_time)
        }
        if (currentDateTime != lblDateTime.text)
            setFrameOfActivityView()
    }

    /**
     * Measures the order number label without constraints and returns its natural height.
     * setFrameOfActivityView also uses that measured height for the label's own height.
     */
    fun getRequiredHeight(): Int {
        lblOrderNum.measure(0,0)
        return lblOrderNum.measuredHeight
    }


}
