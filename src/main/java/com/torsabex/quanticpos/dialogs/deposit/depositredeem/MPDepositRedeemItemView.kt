/*
 * Builds one tappable row for a customer deposit: an event title with a fixed checked mark and the
 * event date under it, the amount with an optional balance line, a payment-type icon and label,
 * and the creator's name. The constructor assembles and styles the child views. setDataForView
 * fills the texts and background from a CBCustomerDeposit and remembers it. setFrameOfActivityView
 * places each child by hand from the row's own layoutParams, so setDataForView should run first:
 * whether the balance line has text decides where the amount sits. Taps hand the remembered
 * deposit to the callback.
 */
package com.torsabex.quanticpos.dialogs.deposit.depositredeem

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCheckMarkView
import com.torsabex.quanticpos.helpers.MPCustomerDepositRedeemStatus
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.lighterColor
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.model.cbmodels.CBCustomerDeposit
import com.torsabex.quanticpos.utils.MPTheme

class MPDepositRedeemItemView(private val ctx: Context, private val callback: (CBCustomerDeposit) -> Unit) :
    MPBaseView(ctx) {

    /**
     * Deposit last passed to setDataForView; it stays null until then, so a tap before any data is
     * bound does nothing.
     */
    private var currentObject: CBCustomerDeposit? = null
    private val lblEventDetailTitle = MPCheckMarkView(context)
    private val lblEventDetailDate = MaterialTextView(context)
    private val vwEventDetailView: MPBaseView = MPBaseView(context)


    private val lblBookedBy = MaterialTextView(context)


    /**
     * Holds the amount and balance labels, both at x 0 inside it; the view itself is placed in the
     * column after the event details.
     */
    private val vwAmountView = MPBaseView(context)
    private val vwPayTypeView = MPBaseView(context)

    private val lblPayType = MaterialTextView(context)
    private val lblIconPayType = MaterialTextView(context)
    private val lblAmount = MaterialTextView(context)
    private val lblSubAmount = MaterialTextView(context)


    init {

        initializeAllView()
    }

    private fun initializeAllView() {
        vwEventDetailView.addView(lblEventDetailDate)
        vwEventDetailView.addView(lblEventDetailTitle)
        vwAmountView.addView(lblAmount)
        vwAmountView.addView(lblSubAmount)
        vwPayTypeView.addView(lblPayType)
        vwPayTypeView.addView(lblIconPayType)

        // Children are only attached here; each one gets its position and size later in
        // setFrameOfActivityView.
        addView(vwAmountView)
        addView(vwEventDetailView)
        addView(vwPayTypeView)
        addView(lblBookedBy)
        designActivityView()
    }

    fun designActivityView() {
        val kDefaultInternalSmallPadding = MPUtility.kDefaultInternalSmallPadding()

        lblEventDetailTitle.checkmarkTextColor = MPTheme.darkGrayColor
        lblEventDetailTitle.checkBoxColor = MPTheme.primaryColor
        // The checkbox is shown checked and disabled, so it is only a marker and never toggles.
        lblEventDetailTitle.checked = true
        lblEventDetailTitle.setCheckBoxTextSize(R.dimen._6ssp)
        // This overrides the dark-gray color set above, so the title text ends up in the primary
        // color.
        lblEventDetailTitle.checkmarkTextColor = MPTheme.primaryColor
        lblEventDetailTitle.setCheckmarkTextTypeFace(MPTheme.mediumFont)
        lblEventDetailTitle.setCheckBoxEnabled(false)


        lblEventDetailDate.typeface = MPTheme.mediumFont
        lblEventDetailDate.setTextColor(MPTheme.darkColor)
        lblEventDetailDate.setCustomTextSize(R.dimen._6ssp)
        lblEventDetailDate.text = ""

        lblAmount.typeface = MPTheme.mediumFont
        lblAmount.setCustomTextSize(R.dimen._6ssp)
        lblAmount.setTextColor(MPTheme.darkColor)

        lblSubAmount.typeface = MPTheme.mediumFont

        lblSubAmount.setCustomTextSize(R.dimen._5ssp)
        lblSubAmount.setTextColor(MPTheme.greenColor)

        lblBookedBy.typeface = MPTheme.mediumFont
        lblBookedBy.maxLines = 2
        lblBookedBy.ellipsize = TextUtils.TruncateAt.END

        lblBookedBy.setCustomTextSize(R.dimen._6ssp)
        // Placeholder text until setDataForView puts the creator's name here.
        lblBookedBy.text = localizedString(R.string.employee)
        lblBookedBy.setTextColor(MPTheme.darkColor)
        lblBookedBy.setPadding(
            kDefaultInternalSmallPadding,
            0,
            kDefaultInternalSmallPadding,
            0
        )

        lblPayType.typeface = MPTheme.mediumFont
        lblPayType.setTextColor(MPTheme.darkColor)
        lblPayType.maxLines = 1
        lblPayType.ellipsize = TextUtils.TruncateAt.END
        lblPayType.setCustomTextSize(R.dimen._6ssp)
        lblPayType.text = localizedString(R.string.pay_type)
        lblPayType.gravity = Gravity.CENTER


        // Uses the icon font, so the text is drawn as a glyph; setDataForView replaces this
        // placeholder with the credit-card icon string.
        lblIconPayType.typeface = MPTheme.fontIcon
        lblIconPayType.setTextColor(MPTheme.darkColor)
        lblIconPayType.setCustomTextSize(R.dimen._7ssp)
        lblIconPayType.text = localizedString(R.string.pay_type)
        lblIconPayType.gravity = Gravity.CENTER


        // The whole row is the click target, and the lambda reads currentObject at tap time, so it
        // reports the deposit bound most recently.
        setClickWithDebounce(this) {
            currentObject?.let {
                callback(it)
            }
        }
    }

    /**
     * Expects layoutParams to already hold the row's pixel width and height. After a
     * medium-padding left inset, the rest is split 40/15/20/25 percent into the event, amount,
     * pay-type and booked-by columns: width 1000 with padding 20 leaves 980, which gives columns
     * of 392, 147, 196 and 245 starting at x 20, 412, 559 and 755.
     */
    fun setFrameOfActivityView() {

        val width = layoutParams.width
        val height = layoutParams.height


        val totalWidth = width - MPUtility.kDefaultMediumPadding();


        val widthEachDetailView = (0.4 *  totalWidth).toInt()
        val widthAmountView = (0.15 * totalWidth).toInt()
        val widthPayTypeView = (0.2 * totalWidth).toInt()
        val widthBooked = (0.25 * totalWidth).toInt()

        var internalWidth = 0;
        var internalOriginY = 0;


        internalWidth = widthEachDetailView;
        var origin = MPUtility.kDefaultMediumPadding();

        // Measuring with 0, 0 (unspecified specs) gives each label its natural size, which the
        // positions below are built from.
        lblEventDetailTitle.measure(0, 0)

        internalOriginY =
            MPUtility.centerOrigin(height, lblEventDetailTitle.getRequiredHeight())
        lblEventDetailTitle.layoutParams = MPUtility.getConstraintLayoutParam(
            origin,
            internalOriginY,
            internalWidth,
            lblEventDetailTitle.getRequiredHeight()
        )
        lblEventDetailTitle.setFrameOfView()



        lblEventDetailDate.measure(0, 0)


        // The date starts past the checkbox width plus a small gap, so it lines up under the title
        // text rather than the box, and sits directly below the title.
        lblEventDetailDate.layoutParams = MPUtility.getConstraintLayoutParam(
            origin + lblEventDetailTitle.checkBox.measuredWidth + MPUtility.kDefaultExtraSmallMediumPadding(),
            internalOriginY + lblEventDetailTitle.getRequiredHeight(),
            internalWidth,
            lblEventDetailDate.measuredHeight
        )


        internalWidth = widthAmountView;
        origin = MPUtility.kDefaultMediumPadding() + widthEachDetailView;


        vwAmountView.measure(0, 0)

        vwAmountView.layoutParams = MPUtility.getConstraintLayoutParam(
            origin,
            0,
            internalWidth,
            height
        )

        // origin now points at the pay-type column; the two amount labels below use coordinates
        // inside vwAmountView instead.
        origin += internalWidth;


        lblAmount.measure(0, 0)

        var marginX = 0;
        val marginY =0



        // Shift the amount up when a balance line is shown below it
        if(!lblSubAmount.text.isNullOrEmpty()){
            internalOriginY = MPUtility.centerOrigin(height,lblAmount.measuredHeight) - lblAmount.measuredHeight/2
        }
        else{
            // With no balance text, the amount sits at the plain centerOrigin offset.
            internalOriginY = MPUtility.centerOrigin(height,lblAmount.measuredHeight)
        }



        lblAmount.layoutParams = MPUtility.getConstraintLayoutParam(
            marginX,
            internalOriginY + marginY,
            lblAmount.measuredWidth,
            lblAmount.measuredHeight
        )

        lblSubAmount.measure(0, 0)

        // The balance line is pushed down by half its height, mirroring the amount's upward shift,
        // so the two stack around the same point.
        internalOriginY = MPUtility.centerOrigin(height, lblSubAmount.measuredHeight) + lblSubAmount.measuredHeight/2

        lblSubAmount.layoutParams = MPUtility.getConstraintLayoutParam(
            marginX,
            internalOriginY ,
            lblSubAmount.measuredWidth,
            lblSubAmount.measuredHeight
        )

        internalWidth = widthPayTypeView;

        vwPayTypeView.measure(0, 0)
        vwPayTypeView.layoutParams = MPUtility.getConstraintLayoutParam(
            origin,
            0,
            internalWidth,
            height
        )

        lblIconPayType.measure(0, 0)
        // The icon sits at the left edge of the pay-type column, and the label starts after the
        // icon's measured width plus an extra-small gap.
        lblIconPayType.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            MPUtility.centerOrigin(height, lblIconPayType.measuredHeight),
            lblIconPayType.measuredWidth,
            lblIconPayType.measuredHeight
        )

        lblPayType.measure(0, 0)
        lblPayType.layoutParams = MPUtility.getConstraintLayoutParam(
            lblIconPayType.measuredWidth + MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.centerOrigin(height, lblPayType.measuredHeight),
            lblPayType.measuredWidth,
            lblPayType.measuredHeight
        )


        origin += internalWidth
        internalWidth = widthBooked


        lblBookedBy.measure(0, 0)
        // The booked-by label fills the last 25 percent column and wraps to at most two lines,
        // ending with an ellipsis.
        lblBookedBy.layoutParams = MPUtility.getConstraintLayoutParam(
            origin,
            MPUtility.centerOrigin(height, lblBookedBy.measuredHeight),
            internalWidth,
            lblBookedBy.measuredHeight
        )

    }


    /**
     * Binds one deposit to the row and keeps it for the tap callback.
     */
    fun setDataForView(item: CBCustomerDeposit) {
        currentObject = item;
        val sharedUtility = MPUtility

        // eventTypeName is used without a null check. A non-empty type is wrapped in parentheses
        // and appended: event "Gala" with type "Wedding" gives "Gala(Wedding)", the type alone
        // gives "(Wedding)", and both empty gives "N/A".
        var eventType = item.eventTypeName
        eventType = if (eventType.isNotEmpty()) "($eventType)" else ""

        var event = item.eventName
        event = if (event.isNullOrEmpty()) "" else event

        if (eventType.isEmpty() && event.isEmpty()) {
            event = "N/A"
        } else {
            event = "$event$eventType"
        }
        lblEventDetailTitle.setCheckmarkText(event)

        // A null or zero event date leaves the date line blank. Otherwise the date is formatted as
        // month, day, year and 12-hour time with AM/PM.
        if (isNilOrZero(item.eventDate)) {
            lblEventDetailDate.text = ""
        } else {
            lblEventDetailDate.text = sharedUtility.getDateTimeByFormat(
                item.eventDate?.toDouble()
                    ?: 0.0, "MMM dd yyyy hh:mm a", null
            )
        }
        // The shown amount is what remains after refunds, with nulls counting as 0: amount 100
        // with 30 refunded shows 70. A deposit in REFUNDED status shows its full amount instead,
        // 100 here.
        var amount: Double =
            (item.amount ?: 0.0) - (item.refundedAmount ?: 0.0)

        if (item.redeemStatus ==MPCustomerDepositRedeemStatus.REFUNDED.rawValue)
        {
            amount =    item.amount ?: 0.0
        }
        getAmountWithBalance(
            amount,
            (item.balanceAmount ?: 0.0)
        )



        // The icon is the credit-card glyph for every deposit; only the label text comes from
        // paidBy.
        lblIconPayType.text = localizedString(R.string.icon_credit_card)
        lblPayType.text = item.paidBy ?: ""
        lblBookedBy.text = item.createdByName






        // Only REFUNDED rows get a tinted background, red lightened by 0.5. Every other status
        // gets white, and all rows get the same gray border.
        if (item.redeemStatus == MPCustomerDepositRedeemStatus.REDEEMED.rawValue) {
            addBorderWithBg(
                MPTheme.borderGrayColor,
                MPTheme.whiteColor,
                borderWidth = MPUtility.kDefaultBorderWidth()
            )

        } else if (item.redeemStatus == MPCustomerDepositRedeemStatus.REFUNDED.rawValue) {
            addBorderWithBg(
                MPTheme.borderGrayColor,
                lighterColor(MPTheme.redColor, 0.5f),
                borderWidth = MPUtility.kDefaultBorderWidth()
            )
        } else {
            addBorderWithBg(
                MPTheme.borderGrayColor,
                MPTheme.whiteColor,
                borderWidth = MPUtility.kDefaultBorderWidth()
            )
        }
    }


    /**
     * Clearing first keeps a previous deposit's balance from lingering when the view is bound
     * again. The balance shows only when it is lower than the amount: amount 70 with balance 50
     * shows both, while a balance of 70 or more leaves the line empty, which also changes where
     * setFrameOfActivityView puts the amount.
     */
    private fun getAmountWithBalance(amount: Double, balance: Double) {

        lblAmount.text = getAmountWithCurrency(amount)
        lblSubAmount.text = ""

        if (balance < amount) {
            lblSubAmount.text = getAmountWithCurrency(balance)
        }


    }

    /**
     * The taller of the booked-by label (up to two lines) and the title, plus three small internal
     * paddings. Both labels are measured again on every read.
     */
    val requiredHeight: Int
        get() {
            lblBookedBy.measure(0, 0)
            lblEventDetailTitle.measure(0, 0)
            return lblBookedBy.measuredHeight.coerceAtLeast(lblEventDetailTitle.getRequiredHeight()) + MPUtility.kDefaultInternalSmallPadding() * 3
        }


}
