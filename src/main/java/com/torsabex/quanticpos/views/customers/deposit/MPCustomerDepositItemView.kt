/*
 * Renders one customer deposit as a horizontal row with five columns: the event title with its
 * date, the amount with an optional balance, the pay type with an icon, the creator's name, and a
 * status word. Construction builds the view tree and styles it. setDataForView fills the labels
 * from a CBCustomerDeposit and keeps that object for the debounced click, which hands it to the
 * callback. setFrameOfActivityView places every child in absolute pixels from the row's own
 * layoutParams, so those must be set first. It should also run after setDataForView, because where
 * the amount sits depends on whether the balance text is empty.
 */
package com.torsabex.quanticpos.views.customers.deposit

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCheckMarkView
import com.torsabex.quanticpos.helpers.MPCustomerDepositRedeemStatus
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBCustomerDeposit
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference

class MPCustomerDepositItemView (private val ctx:Context, private val callback:(CBCustomerDeposit) -> Unit) : MPBaseView(ctx){

    //Global Declaration
    private var currentObject : CBCustomerDeposit? = null

    /**
     * Used as a marker rather than an input: designActivityView forces the box checked and
     * disables it.
     */
    private val lblEventDetailTitle = MPCheckMarkView(ctx)
    private val lblEventDetailDate = MaterialTextView(ctx)
    /**
     * Holds the title and the date, so those two are positioned relative to this column, not to
     * the row.
     */
    private val vwEventDetailView = MPBaseView(ctx)

    private val lblBookedBy = MaterialTextView(ctx)

    /**
     * Holds the amount and the balance stacked around the row's vertical center; the pay type
     * container holds the icon and the pay type text side by side.
     */
    private val vwAmountView = MPBaseView(ctx)
    private val vwPayTypeView = MPBaseView(ctx)
    private val lblPayType = MaterialTextView(ctx)
    private val lblIconPayType = MaterialTextView(ctx)
    private val lblAmount = MaterialTextView(ctx)
    private val lblSubAmount = MaterialTextView(ctx)
    private val lblStatus = MaterialTextView(ctx)


    //Local Declaration
    private val callbackRef = WeakReference(callback)

    //Constructor
    init {
        // The children must be added before designActivityView styles them and before any frame
        // pass positions them.
        initializeAllView()
    }

    //InitializeView
    private fun initializeAllView() {

        vwEventDetailView.addView(lblEventDetailTitle)
        vwEventDetailView.addView(lblEventDetailDate)

        vwAmountView.addView(lblAmount)
        vwAmountView.addView(lblSubAmount)

        vwPayTypeView.addView(lblPayType)
        vwPayTypeView.addView(lblIconPayType)


        addView(vwAmountView)
        addView(vwEventDetailView)

        addView(vwPayTypeView)
        addView(lblBookedBy)
        addView(lblStatus)

        designActivityView()
    }


    //Design View
    fun designActivityView() {
        val kDefaultInternalSmallPadding = MPUtility.kDefaultInternalSmallPadding()

        lblEventDetailTitle.setCheckmarkTextColor(MPTheme.darkGrayColor)
        lblEventDetailTitle.setCheckBoxColor(MPTheme.primaryColor)
        lblEventDetailTitle.setChecked(true)
        lblEventDetailTitle.setCheckBoxTextSize(R.dimen._6ssp)
        lblEventDetailTitle.setCheckmarkTextColor(MPTheme.primaryColor)
        lblEventDetailTitle.setCheckmarkTextTypeFace(MPTheme.mediumFont)
        lblEventDetailTitle.setCheckBoxEnabled(false)

        lblEventDetailDate.setTypeface(MPTheme.mediumFont)
        lblEventDetailDate.setCustomTextSize(R.dimen._6ssp)
        lblEventDetailDate.setTextColor(MPTheme.darkColor)
        lblEventDetailDate.setText("")

        lblAmount.setTypeface(MPTheme.mediumFont)
        lblAmount.setCustomTextSize(R.dimen._6ssp)
        lblAmount.setTextColor(MPTheme.darkColor)

        lblSubAmount.setTypeface(MPTheme.mediumFont)
        lblSubAmount.setCustomTextSize(R.dimen._5ssp)
        lblSubAmount.setTextColor(MPTheme.greenColor)


        lblBookedBy.setTypeface(MPTheme.mediumFont)
        lblBookedBy.setMaxLines(2)
        lblBookedBy.setEllipsize(TextUtils.TruncateAt.END)
        lblBookedBy.setCustomTextSize(R.dimen._6ssp)
        lblBookedBy.setText(localizedString(R.string.employee))
        lblBookedBy.setTextColor(MPTheme.darkColor)
        lblBookedBy.setPadding(kDefaultInternalSmallPadding,0,kDefaultInternalSmallPadding,0)

        lblStatus.setTypeface(MPTheme.mediumFont)
        lblStatus.setMaxLines(2)
        lblStatus.setText(localizedString(R.string.redeemed))
        lblStatus.setEllipsize(TextUtils.TruncateAt.END)
        lblStatus.setCustomTextSize(R.dimen._6ssp)
        lblStatus.setTextColor(MPTheme.darkColor)
        lblStatus.setText(localizedString(R.string.redeemed_reward))

        lblPayType.setTypeface(MPTheme.mediumFont)
        lblPayType.setTextColor(MPTheme.darkColor)
        lblPayType.setMaxLines(1)
        lblPayType.setEllipsize(TextUtils.TruncateAt.END)
        lblPayType.setCustomTextSize(R.dimen._6ssp)
        lblPayType.setText(localizedString(R.string.pay_type))
        lblPayType.gravity = Gravity.CENTER

        lblIconPayType.setTypeface(MPTheme.fontIcon)
        lblIconPayType.setTextColor(MPTheme.darkColor)
        lblIconPayType.setCustomTextSize(R.dimen._7ssp)
        lblIconPayType.setText(localizedString(R.string.pay_type))
        lblIconPayType.gravity = Gravity.CENTER

        //Click Actions
        setClickWithDebounce {
            // Taps that come before any data is bound are ignored, and so are taps after the
            // callback has been released from the weak reference.
            if (currentObject != null) {
                if (callbackRef.get() != null) {
                    callbackRef.get()?.invoke(currentObject!!)
                }
            }
        }

    }


    //Frame
    fun setFrameOfActivityView() {
        // These must be concrete pixel sizes; a MATCH_PARENT or WRAP_CONTENT value here is
        // negative and would give negative column widths.
        val vwHeight = this.layoutParams.height
        val vwWidth = this.layoutParams.width

        val kDefaultMediumPadding = MPUtility.kDefaultMediumPadding()

        // The five fractions add up to 1.0 of the width left after the leading padding. For a
        // 1000px row with 20px padding this gives 343, 147, 176, 215 and 98px, and truncation can
        // lose up to 1px per column.
        val eventDetailWidth = ((vwWidth - kDefaultMediumPadding.toDouble()) * 0.35).toInt()
        val eventAmountWidth = ((vwWidth - kDefaultMediumPadding.toDouble()) * 0.15).toInt()
        val eventPayTypeWidth = ((vwWidth - kDefaultMediumPadding.toDouble()) * 0.18).toInt()
        val eventBookedByWidth = ((vwWidth - kDefaultMediumPadding.toDouble()) * 0.22).toInt()
        val eventStatusWidth = ((vwWidth - kDefaultMediumPadding.toDouble()) * 0.10).toInt()

        // Each column starts where the previous one ended, so the order of the lastX additions
        // below fixes the order of the columns.
        var lastX = kDefaultMediumPadding
        var titleY = 0

        lblEventDetailTitle.measure(0,0)
        lblEventDetailDate.measure(0,0)

        // Only the title is centered vertically. The date hangs below it, so the title and date
        // together sit lower than center.
        titleY = MPUtility.centerOrigin(vwHeight,lblEventDetailTitle.requiredHeight)
        vwEventDetailView.layoutParams =  MPUtility.getConstraintLayoutParam(x = lastX, y = 0, width = eventDetailWidth, height = vwHeight)
        val titleHeight = lblEventDetailTitle.requiredHeight
        lblEventDetailTitle.layoutParams =  MPUtility.getConstraintLayoutParam(x = 0, y = titleY, width = eventDetailWidth, height = titleHeight)
        lblEventDetailTitle.setFrameOfView()

        // The date sits below the title, aligned with the text after the check box
        val lblEventDetailDateOriginX = lblEventDetailTitle.checkBox.measuredWidth +  (MPUtility.kDefaultExtraSmallMediumPadding())
        val lblEventDetailDateOriginY  = titleY + titleHeight

        // Its width shrinks by the same offset as its x, so the date still ends at the column's
        // right edge.
        lblEventDetailDate.layoutParams =  MPUtility.getConstraintLayoutParam(x = lblEventDetailDateOriginX, y = lblEventDetailDateOriginY, width = ((eventDetailWidth)-lblEventDetailDateOriginX), height = lblEventDetailDate.measuredHeight)

        lastX += eventDetailWidth

        vwAmountView.measure(0,0)
        vwAmountView.layoutParams =  MPUtility.getConstraintLayoutParam(x = lastX, y = 0, width = eventAmountWidth, height = vwHeight)
        lastX += (eventAmountWidth)

        var lblAmountOriginY = 0
        lblAmount.measure(0,0)
        // When a balance is shown, the amount moves up by half its own height and the balance
        // moves down by half its own, stacking the two around the center. For a 20px amount label
        // that is 10px above its centered position.
        if(lblSubAmount.text.isNullOrEmpty() == false){
            lblAmountOriginY  = MPUtility.centerOrigin(vwHeight, lblAmount.measuredHeight) - (lblAmount.measuredHeight/2)
        }
        else{
            lblAmountOriginY  = MPUtility.centerOrigin(vwHeight, lblAmount.measuredHeight)
        }
        lblAmount.layoutParams =  MPUtility.getConstraintLayoutParam(x = 0, y = lblAmountOriginY, width = lblAmount.measuredWidth, height = lblAmount.measuredHeight)

        lblSubAmount.measure(0,0)

        // This is placed even when the balance text is empty, in which case it simply shows
        // nothing.
        lblSubAmount.layoutParams =  MPUtility.getConstraintLayoutParam(x = 0, y = MPUtility.centerOrigin(vwHeight, lblSubAmount.measuredHeight) + (lblSubAmount.measuredHeight/2), width = lblSubAmount.measuredWidth, height = lblSubAmount.measuredHeight)

        vwPayTypeView.measure(0,0)
        vwPayTypeView.layoutParams =  MPUtility.getConstraintLayoutParam(x = lastX, y = 0, width = eventPayTypeWidth, height = vwHeight)

        lastX += eventPayTypeWidth


        lblIconPayType.measure(0,0)
        lblIconPayType.layoutParams =  MPUtility.getConstraintLayoutParam(x = 0, y = MPUtility.centerOrigin(vwHeight, lblIconPayType.measuredHeight), width = lblIconPayType.measuredWidth, height = lblPayType.measuredHeight)

        lblPayType.measure(0,0)
        // The pay type text starts right after the icon's measured width plus a small gap.
        lblPayType.layoutParams =  MPUtility.getConstraintLayoutParam(x =  lblIconPayType.measuredWidth + (MPUtility.kDefaultExtraSmallPadding()), y = MPUtility.centerOrigin(vwHeight, lblPayType.measuredHeight), width = lblPayType.measuredWidth, height = lblPayType.measuredHeight)


        lblBookedBy.measure(0,0)
        // The booked-by and status labels are direct children of the row, so they take lastX
        // itself as x, unlike the labels inside the containers.
        lblBookedBy.layoutParams =  MPUtility.getConstraintLayoutParam(x = lastX, y = MPUtility.centerOrigin(vwHeight, lblBookedBy.measuredHeight), width = eventBookedByWidth, height = lblBookedBy.measuredHeight)

        lastX += eventBookedByWidth


        lblStatus.measure(0,0)
        lblStatus.layoutParams =  MPUtility.getConstraintLayoutParam(x = lastX, y = MPUtility.centerOrigin(vwHeight, lblStatus.measuredHeight), width = eventStatusWidth, height = lblStatus.measuredHeight)

    }


    fun setDataForView(item:CBCustomerDeposit) {
        //Set Global Value
        currentObject = item

        //vwEventDetailView
        val paraText = ")"

        val  lblStart = "("
        // The name and the bracketed type are joined: "Gala" and "Wedding" give "Gala(Wedding)". A
        // type alone gives "(Wedding)", and "N/A" appears only when both are empty.
        val  eventTypeName = if(item.eventTypeName.length > 0)  lblStart+item.eventTypeName+paraText  else ""
        val eventName =   if  (item.eventName.isEmpty() == false)  {item.eventName }  else ""
        var lblCheckText = if  (eventTypeName.isEmpty() && eventName.isEmpty())  {"N/A"  }else eventName + eventTypeName
        lblEventDetailTitle.setCheckmarkText(lblCheckText)

        // A missing or zero date leaves the label blank. Otherwise the value is read as seconds
        // and formatted.
        if(isNilOrZero(item.eventDate)){
            lblEventDetailDate.setText("")
        }
        else{
            lblEventDetailDate.setText(MPUtility.getDateTimeByFormat(seconds = item.eventDate?:0.0,"MMM dd yyyy hh:mm a", null))
        }

        // The shown amount is net of refunds: 100 with 30 refunded shows 70. A fully refunded
        // deposit shows its original 100 instead of 0.
        var eventAmount = (item.amount?:0.0) - (item.refundedAmount?:0.0)
        if (item.redeemStatus == MPCustomerDepositRedeemStatus.REFUNDED.rawValue) {
            eventAmount = (item.amount?:0.0)
        }
        // This also decides whether the balance text is empty, which setFrameOfActivityView uses
        // to place the amount.
        getAmountWithBalance(amount = eventAmount,balance= item.balanceAmount?:0.0)

        //Pay Type View
        lblIconPayType.setText(localizedString(R.string.icon_credit_card))
        lblPayType.setText(item.paidBy?:"")

        //Booked By
        lblBookedBy.setText(item.createdByName)

        // A paid deposit with any refund is shown as partially refunded. Any redeemStatus outside
        // these three leaves the label's previous text, which on a fresh view is the text set in
        // designActivityView.
        if (item.redeemStatus == MPCustomerDepositRedeemStatus.PAID.rawValue){
            if ((item.refundedAmount?:0.0) > 0.0) {
                lblStatus.setText(localizedString(R.string.partially_refunded))
            }else{
                lblStatus.setText(localizedString(R.string.paid))
            }
        } else if (item.redeemStatus == MPCustomerDepositRedeemStatus.REDEEMED.rawValue){
            lblStatus.setText(localizedString(R.string.redeemed))
        } else if (item.redeemStatus == MPCustomerDepositRedeemStatus.REFUNDED.rawValue) {
            lblStatus.setText(localizedString(R.string.refunded))
        }

        // The border and background are applied again on every bind.
        addBorderWithBg(
            borderColor = MPTheme.borderGrayColor,
            backgroundColor = MPTheme.whiteColor,
            borderWidth = MPUtility.kDefaultBorderWidth()
        )
    }


    //Set Amount WithBalance
    private fun getAmountWithBalance(amount:Double,balance:Double) {
        // The balance is cleared first and then shown only when it is below the amount. With an
        // amount of 70 and a balance of 20 it shows 20 in green; with a balance of 70 it stays
        // empty.
        lblAmount.setText(getAmountWithCurrency(amount))
        lblSubAmount.setText("")
        if(balance < amount) {
            lblSubAmount.setText(getAmountWithCurrency(balance))
        }
    }
    //Gets
    fun getRequiredHeight() : Int {
        // Measuring with 0 means no size limit, so each label reports its natural size. The date
        // label is not included, so a row sized from this leaves only the padding for the date
        // below the title.
        lblBookedBy.measure(0,0)

        lblEventDetailTitle.measure(0,0)

        // The result is the taller of the booked-by label and the title, plus three small
        // paddings. For example, 30px and 40px with an 8px padding give 64px.
        return (lblBookedBy.measuredHeight.coerceAtLeast(lblEventDetailTitle.requiredHeight)+(MPUtility.kDefaultInternalSmallPadding()*3))
    }
}
