/*
 * Builds one horizontal row of a print-transaction list, showing a check name, a pay type with its
 * icon glyph, the amount, the tip and the total, plus a reprint button that hands the row's item
 * to the listener. Construction adds the children and styles them. setFrameOfActivityView must run
 * after this view's layoutParams hold a pixel width and height, since it splits that width into
 * fixed column shares. setDisplayData fills the texts and stores the item that a button tap later
 * reports.
 */
package com.torsabex.quanticpos.dialogs.printtransaction

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.MPPrintTransactionDM
import com.torsabex.quanticpos.utils.MPTheme

/**
 * listener is called with the bound item when the reprint button is tapped; before setDisplayData
 * has run, a tap does nothing.
 */
class MPPrintTransactionItemView(private val ctx: Context, val listener: (MPPrintTransactionDM)->Unit) : MPBaseView(ctx) {
    /**
     * One border width is shared by every bordered cell, so adjacent cells draw matching lines.
     */
    private val border = MPUtility.kDefaultBorderWidth()

    private val lblCheck = MaterialTextView(ctx)
    private val lblPayType = MaterialTextView(ctx)
    private val lblAmount = MaterialTextView(ctx)
    private val lblTip = MaterialTextView(ctx)
    private val lblTotalAmount = MaterialTextView(ctx)
    private val btnPrint = MaterialTextView(ctx)
    /**
     * A text view that draws a glyph from the icon font rather than an image; ivPayTypeIcon works
     * the same way.
     */
    private val ivPrintIcon = MaterialTextView(ctx)
    private val ivPayTypeIcon = MaterialTextView(ctx)

    /**
     * Container cells whose children are positioned relative to the container, not to the row.
     */
    private val vwAction = MPBaseView(ctx)
    private val vwPayType = MPBaseView(ctx)

    /**
     * Stays null until setDisplayData runs; the click handler reads it at tap time, so a rebound
     * view reports its latest item.
     */
    private var currentItem: MPPrintTransactionDM? = null

    init {
        addView(lblCheck)
        addView(lblAmount)
        addView(lblTip)
        addView(lblTotalAmount)


        // The icon and label sit inside vwPayType, so the x offsets computed for them in
        // setFrameOfActivityView start at that cell's left edge.
        vwPayType.addView(lblPayType)
        vwPayType.addView(ivPayTypeIcon)
        addView(vwPayType)

        vwAction.addView(btnPrint)
        vwAction.addView(ivPrintIcon)
        addView(vwAction)
        designActivityView()
    }

    fun designActivityView() {
        val padding = MPUtility.kDefaultMediumPadding()
        val innerPadding = MPUtility.kDefaultInternalSmallPadding()



        lblCheck.apply {
            typeface = MPTheme.regularFont
            setCustomTextSize(R.dimen._7ssp)
            text = localizedString(R.string.check)
            setTextColor(MPTheme.darkColor)
            setPadding(0, padding, 0, padding)
            addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, borderWidth = border, borderLeft = border, borderRight = border)
        }

        //ACTION VIEW

        ivPrintIcon.apply {
            typeface = MPTheme.fontIcon
            setCustomTextSize(R.dimen._9ssp)
            text =  localizedString(R.string.icon_printer)
            setTextColor(MPTheme.whiteColor)
            // Elevation raises the printer glyph above btnPrint, which it overlaps inside
            // vwAction.
            elevation = customSizeDimens(R.dimen._20sdp)
        }

        ivPayTypeIcon.apply {
            typeface = MPTheme.fontIcon
            setCustomTextSize(R.dimen._9ssp)
            setTextColor(MPTheme.darkColor)
        }

        lblPayType.apply {
            typeface = MPTheme.regularFont
            setCustomTextSize(R.dimen._7ssp)
            setTextColor(MPTheme.darkColor)
            setPadding(innerPadding, 0, innerPadding, 0)
        }
        vwPayType.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor,  borderWidth = border, borderLeft = border, borderRight = border)


        lblAmount.apply {
            typeface = MPTheme.regularFont
            setCustomTextSize(R.dimen._7ssp)
            setTextColor(MPTheme.darkColor)
            setPadding(innerPadding, 0, innerPadding, 0)
            addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, borderWidth = border, borderLeft = border, borderRight = border)
        }

        lblTip.apply {
            typeface = MPTheme.regularFont
            setCustomTextSize(R.dimen._7ssp)
            setTextColor(MPTheme.darkColor)
            setPadding(innerPadding, 0, innerPadding, 0)
            addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, borderWidth = border, borderLeft = border, borderRight = border)
        }

        lblTotalAmount.apply {
            typeface = MPTheme.regularFont
            setCustomTextSize(R.dimen._7ssp)
            setTextColor(MPTheme.darkColor)
            setPadding(innerPadding, 0, innerPadding, 0)
            addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, borderWidth = border, borderLeft = border, borderRight = border)
        }


        btnPrint.apply {
            typeface = MPTheme.regularFont
            setCustomTextSize(R.dimen._7ssp)
            text = localizedString(R.string.reprint)
            setTextColor(MPTheme.whiteColor)
            backgroundTintList = ColorStateList.valueOf(MPTheme.primaryColor)
            isAllCaps = false
            setPadding(0, padding, 0, padding)
            addCornerRadius(MPTheme.primaryColor, customSizeDimens(R.dimen._1sdp))
        }

        // Only a right border is passed here, while the other cells pass both left and right.
        vwAction.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, borderWidth = border, borderRight = border)

        lblTotalAmount.gravity = Gravity.CENTER
        lblPayType.gravity = Gravity.CENTER
        lblAmount.gravity = Gravity.CENTER
        lblTip.gravity = Gravity.CENTER
        btnPrint.gravity = Gravity.CENTER
        lblCheck.gravity = Gravity.CENTER

        btnPrint.setOnClickListener {
            currentItem?.let{
                listener.invoke(it)
            }
        }
        setBackgroundColor(MPTheme.whiteColor)
    }

    fun setFrameOfActivityView() {
        // Reads layoutParams directly, so the caller must already have set them with concrete
        // pixel sizes before calling this.
        val vWidth = layoutParams.width
        val vHeight = layoutParams.height

        // Four columns take 15% each and two take 20%, summing to the full width. For a width of
        // 1000 that gives check 0–150, pay type 150–350, amount 350–500, tip 500–650, total
        // 650–800 and action 800–1000.
        val checkLblWidth = (vWidth * 0.15).toInt()
        val lblAmountWidth = (vWidth * 0.15).toInt()
        val lblTipWidth = (vWidth * 0.15).toInt()
        val lblTotalWidth = (vWidth * 0.15).toInt()

        val payTypeWidth = (vWidth * 0.2).toInt()
        val printVWidth = (vWidth * 0.2).toInt()

        // measure(0,0) passes unspecified specs, so each view reports its natural size; the icons,
        // labels and button use that size for their own width or height.
        lblCheck.measure(0,0)
        lblCheck.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, checkLblWidth, vHeight)

        vwPayType.measure(0,0)
        vwPayType.layoutParams = MPUtility.getConstraintLayoutParam(checkLblWidth,0 , payTypeWidth, vHeight)

        ivPayTypeIcon.measure(0,0)
        val payTypeIconX  = MPUtility.kDefaultExtraSmallMediumPadding()
        ivPayTypeIcon.layoutParams = MPUtility.getConstraintLayoutParam(payTypeIconX, MPUtility.centerOrigin(vHeight, ivPayTypeIcon.measuredHeight),  ivPayTypeIcon.measuredWidth, ivPayTypeIcon.measuredHeight)

        lblPayType.measure(0,0)
        // The label's x equals the icon's measured width; the icon's own x offset is not added.
        val lblPayTypeX = ivPayTypeIcon.measuredWidth
        lblPayType.layoutParams = MPUtility.getConstraintLayoutParam(lblPayTypeX, MPUtility.centerOrigin(vHeight, lblPayType.measuredHeight),  lblPayType.measuredWidth, lblPayType.measuredHeight)

        lblAmount.measure(0,0)
        lblAmount.layoutParams = MPUtility.getConstraintLayoutParam(checkLblWidth + payTypeWidth, 0,  lblAmountWidth, vHeight)



        lblTip.measure(0,0)
        lblTip.layoutParams = MPUtility.getConstraintLayoutParam(checkLblWidth + payTypeWidth + lblAmountWidth, 0,  lblTipWidth, vHeight)

        lblTotalAmount.measure(0,0)
        lblTotalAmount.layoutParams = MPUtility.getConstraintLayoutParam(checkLblWidth + payTypeWidth + lblAmountWidth + lblTipWidth, 0,  lblTotalWidth, vHeight)

        vwAction.measure(0,0)
        vwAction.layoutParams = MPUtility.getConstraintLayoutParam(checkLblWidth + payTypeWidth + lblAmountWidth + lblTipWidth + lblTotalWidth,0 , printVWidth, vHeight)

        // The button takes 80% of the action column, for example 160 of 200, and centerOrigin
        // places it horizontally within the column and vertically within the row.
        val btnPrintWidth = (printVWidth * 0.8).toInt()
        btnPrint.measure(0,0)
        val btnPrintX = MPUtility.centerOrigin(printVWidth, btnPrintWidth)
        btnPrint.layoutParams = MPUtility.getConstraintLayoutParam(btnPrintX, MPUtility.centerOrigin(vHeight, btnPrint.measuredHeight),  btnPrintWidth, btnPrint.measuredHeight)
        ivPrintIcon.measure(0,0)
        // The printer glyph sits a small padding inside the button's left edge and is vertically
        // centered on the button, so it overlays the button text area.
        val ivPrintX = btnPrintX + MPUtility.kDefaultExtraSmallMediumPadding()
        ivPrintIcon.layoutParams = MPUtility.getConstraintLayoutParam(ivPrintX, MPUtility.centerOriginByViewV(btnPrint, ivPrintIcon),  ivPrintIcon.measuredWidth, ivPrintIcon.measuredHeight)

    }


    fun setDisplayData(item: MPPrintTransactionDM){
        lblCheck.text = item.checkName
        lblPayType.text = item.payType
        // Refunds are shown as negative amounts
        if(item.transType == MPTransactionType.REFUND){
            // The negation is written back into the item itself, so the listener later receives
            // the negated amount, and the total below uses it too.
            item.amount = -item.amount
        }
        lblAmount.text = getAmountWithCurrency(item.amount)
        lblTip.text = getAmountWithCurrency(item.tipAmount)
        // The total is the signed amount plus the tip, rounded; a refund of 10.00 with a 1.50 tip
        // shows -10.00 and a total of -8.50.
        lblTotalAmount.text = getAmountWithCurrency(roundTo2Decimal(item.amount + item.tipAmount))
        ivPayTypeIcon.text = item.payTypeIcon
        // Stored last, so the click handler only sees an item whose labels are already filled.
        currentItem = item
    }

    fun getRequiredHeight(): Int{
        // The measured height already includes the vertical padding set on lblCheck in
        // designActivityView; two _6sdp paddings are then added on top so every row gets the same
        // height.
        lblCheck.measure(0,0)
        val padding = customSizeDimens(R.dimen._6sdp)
        return (lblCheck.measuredHeight + padding * 2).toInt()
    }
}
