/*
 * Renders one payment transaction as a row in a refund dialog: six bordered columns (date and
 * time, card digits, pay-type icon, tip, amount with surcharge, refundable amount) above a
 * right-aligned row of refund buttons. Data enters through setDataForCellWith, which stores the
 * model, hides and greys buttons, fills the texts, and then calls setFrameOfActivityView to place
 * every child at absolute positions. That framing step reads this view's own layoutParams width
 * and height, so the host must assign concrete pixel sizes first; getRequiredHeight supplies a
 * fitting height. Button taps are debounced and forwarded to the delegate together with the stored
 * model and a refund type.
 */
package com.torsabex.quanticpos.dialogs.refund

import android.content.Context
import android.content.res.ColorStateList
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.View
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPRefundTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBCustomerDeposit
import com.torsabex.quanticpos.model.cbmodels.CBPredefinedReason
import com.torsabex.quanticpos.model.cbmodels.CBUserDefinedPayment
import com.torsabex.quanticpos.utils.MPTheme

/**
 * A row view that holds no layout logic of its own beyond absolute placement; all sizes come from
 * the layoutParams the host sets.
 */
class MPRefundTransactionCell(private val ctx: Context, private val delegate: MPRefundTransactionCellDelegate): MPBaseView(ctx) {

    /**
     * Plain data holder for one row. Only some fields drive the display; the rest travel unchanged
     * to the delegate on a click. The Int flags are checked against the value 1.
     */
    class MPRefundTransactionCellDM {
        var isForAuthRefund: Boolean = false
        var transactionID = ""
        var orderID = ""
        var orderNum = ""
        var refNum = ""
        var transactionName = ""
        var amount: Double = 0.00
        var tipAmount: Double = 0.00
        var totalAmount: Double = 0.00
        var refundedAmount: Double = 0.00
        var dateTime: Double = 0.00
        var payType: MPOrderPayType = MPOrderPayType.NONE
        var userDefinePayID: String = ""
        var ccDigit: String = ""
        var gateWay: MPPaymentGateway = MPPaymentGateway.NONE
        var tipTransactionID: String = ""
        /**
         * Null, zero or negative means no surcharge line under the amount.
         */
        var transSurcharge: Double? = null
        /**
         * The value 1 relabels and greys the tip button as already refunded.
         */
        var isTipRefunded: Int = 0
        var depositID: String = ""
        var reason: CBPredefinedReason? = null
        var userDefined: CBUserDefinedPayment? = null
        var customerDeposit: CBCustomerDeposit? = null
        var batchClosed = 0
        var cashDiscountApplied: Boolean = false
        var splitCount: Int = 0
        var isClosed: Int = 0
        var isForDeposit: Int = 0
        var isTipApplied: Int = 0
        /**
         * Added to totalAmount for display only; the fully-refunded check below compares against
         * totalAmount without it.
         */
        var roundOfDiff: Double? = null
        var tipSurcharge: Double? = null
        var surchargeLabel: String? = null
        /**
         * Null is shown as a zero amount.
         */
        var refundableAmnt: Double? = null
    }

    /**
     * Receives every button tap, so the host decides what each refund type actually does.
     */
    interface MPRefundTransactionCellDelegate {
        fun clickToRefundTransactionCell(model: MPRefundTransactionCellDM?, clickType: MPRefundTransactionType)
    }

    /**
     * Set by setDataForCellWith; it stays null until then, and a tap before that sends null to the
     * delegate.
     */
    var currentObject: MPRefundTransactionCellDM? = null
    private val tvDateTimeValue = MaterialTextView(ctx)
    private val tvAmountValue = MaterialTextView(ctx)
    private val tvTipValue = MaterialTextView(ctx)
    private val tvRefundableValue = MaterialTextView(ctx)
    private val tvCardNumValue = MaterialTextView(ctx)
    private val lblSplitCount = MaterialTextView(ctx)
    /**
     * A text view rather than an image: it shows glyphs from the icon font set in
     * designActivityView.
     */
    private val ivPayTypeIcon = MaterialTextView(ctx)

    private val btnFullRefund = MaterialButton(ctx)
    private val btnPartialRefund = MaterialButton(ctx)
    private val btnTipRefund = MaterialButton(ctx)

    private val border = MPUtility.kDefaultBorderWidth()

    /**
     * Children are added and styled once here; positions are assigned later, when data arrives.
     */
    init {
        addView(tvAmountValue)
        addView(tvTipValue)
        addView(tvRefundableValue)
        addView(tvDateTimeValue)
        addView(ivPayTypeIcon)
        addView(tvCardNumValue)
        addView(lblSplitCount)
        addView(btnFullRefund)
        addView(btnTipRefund)
        addView(btnPartialRefund)
        designActivityView()
    }

    fun designActivityView() {
        val padding = customSizeDimens(R.dimen._8sdp).toInt()
        val smallPadding = MPUtility.kDefaultInternalSmallPadding()

        tvDateTimeValue.apply {
            typeface = MPTheme.regularFont
            setCustomTextSize(R.dimen._6ssp)
            gravity = Gravity.CENTER
            setTextColor(MPTheme.darkColor)
            // Gives the cell two lines of real content right away, so getRequiredHeight can
            // measure a sensible height before any model is set.
            text = getDateTimeTxt(System.currentTimeMillis().toDouble())
            setLines(2)
            setPadding(smallPadding, padding, smallPadding, padding)
            addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, border, border, border)
        }

        tvCardNumValue.apply {
            typeface = MPTheme.regularFont
            setCustomTextSize(R.dimen._7ssp)
            gravity = Gravity.CENTER
            setTextColor(MPTheme.darkColor)
            setPadding(smallPadding, 0, smallPadding, 0)
            addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, border, border, border)
        }

        ivPayTypeIcon.apply {
            typeface = MPTheme.fontIcon
            setCustomTextSize(R.dimen._15ssp)
            gravity = Gravity.CENTER
            setTextColor(MPTheme.darkColor)
            setPadding(smallPadding, 0, smallPadding, 0)
            addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, border, border, border)
        }

        tvTipValue.apply {
            typeface = MPTheme.mediumFont
            setCustomTextSize(R.dimen._7ssp)
            gravity = Gravity.CENTER
            setTextColor(MPTheme.darkColor)
            setPadding(smallPadding, 0, smallPadding, 0)
            addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, border, border, border)
        }

        tvAmountValue.apply {
            typeface = MPTheme.mediumFont
            setCustomTextSize(R.dimen._7ssp)
            gravity = Gravity.CENTER_VERTICAL
            setTextColor(MPTheme.darkColor)
            setPadding(smallPadding, 0, smallPadding, 0)
            addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, border, border, border)
        }

        lblSplitCount.apply {
            typeface = MPTheme.regularFont
            setCustomTextSize(R.dimen._7ssp)
            gravity = Gravity.CENTER
            setTextColor(MPTheme.darkColor)
            setPadding(smallPadding, 0, smallPadding, 0)
            addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, border, border, border)
        }

        tvRefundableValue.apply {
            typeface = MPTheme.regularFont
            setCustomTextSize(R.dimen._7ssp)
            gravity = Gravity.CENTER
            setTextColor(MPTheme.darkColor)
            setPadding(smallPadding, 0, smallPadding, 0)
            // Unlike the other columns, this one passes 0 in place of one of the border widths.
            addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, 0, border, 0, border)
        }

        btnFullRefund.apply {
            typeface = MPTheme.regularFont
            setCustomTextSize(R.dimen._7ssp)
            text = localizedString(R.string.full_refund)
            gravity = Gravity.CENTER
            setTextColor(MPTheme.darkColor)
            backgroundTintList = ColorStateList.valueOf(MPTheme.whiteColor)
            strokeWidth = border
            strokeColor = ColorStateList.valueOf(MPTheme.darkGrayColor)
            isAllCaps = false
            // Removing the MaterialButton vertical insets makes measuredHeight match the visible
            // button, which the framing math depends on.
            insetBottom = 0
            insetTop = 0
            setPadding(MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding())
            // Debounced so a quick double tap does not send the same refund request to the
            // delegate twice.
            setClickWithDebounce { clickToFullRefund() }
        }

        btnPartialRefund.apply {
            typeface = MPTheme.regularFont
            setCustomTextSize(R.dimen._7ssp)
            text = localizedString(R.string.partial_refund)
            gravity = Gravity.CENTER
            setTextColor(MPTheme.darkColor)
            backgroundTintList = ColorStateList.valueOf(MPTheme.whiteColor)
            strokeWidth = border
            strokeColor = ColorStateList.valueOf(MPTheme.darkGrayColor)
            isAllCaps = false
            insetBottom = 0
            insetTop = 0
            setPadding(MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding())
            setClickWithDebounce { clickToPartialRefund() }
        }

        btnTipRefund.apply {
            typeface = MPTheme.regularFont
            setCustomTextSize(R.dimen._7ssp)
            backgroundTintList = ColorStateList.valueOf(MPTheme.whiteColor)
            insetBottom = 0
            insetTop = 0
            text = localizedString(R.string.tip_refund)
            gravity = Gravity.CENTER
            setTextColor(MPTheme.darkColor)
            strokeWidth = border
            strokeColor = ColorStateList.valueOf(MPTheme.darkGrayColor)
            isAllCaps = false
            setPadding(MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding())
            setClickWithDebounce { clickToTipRefund() }
        }

        setBackgroundColor(MPTheme.offWhiteColor)
    }

    /**
     * Lays out children with absolute constraint params. Five columns take 17% each and the icon
     * column 15%, which adds up to the full width: with a width of 1000 px the columns start at 0,
     * 170, 340, 490, 660 and 830.
     */
    fun setFrameOfActivityView() {
        val selfWidth = layoutParams.width
        val selfHeight = layoutParams.height

        val col1Width = (selfWidth * 0.17).toInt()
        val col23Width = (selfWidth * 0.15).toInt()
        // Uses the full-refund button height from an earlier measure, for example the one in
        // getRequiredHeight; before any measure it is 0. Example: height 120, padding 6, button 30
        // gives a column height of 78.
        val middleHeight = selfHeight - MPUtility.kDefaultExtraSmallMediumPadding() * 2 - btnFullRefund.measuredHeight

        // Each column's size is given explicitly below; this unconstrained measure only refreshes
        // its measured values.
        tvDateTimeValue.measure(0, 0)
        tvDateTimeValue.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, col1Width, middleHeight)

        tvCardNumValue.measure(0, 0)
        tvCardNumValue.layoutParams = MPUtility.getConstraintLayoutParam(col1Width, 0, col1Width, middleHeight)

        ivPayTypeIcon.measure(0, 0)
        ivPayTypeIcon.layoutParams = MPUtility.getConstraintLayoutParam(col1Width + col1Width, 0, col23Width, middleHeight)

        tvTipValue.measure(0, 0)
        tvTipValue.layoutParams = MPUtility.getConstraintLayoutParam(col1Width + col1Width + col23Width, 0, col1Width, middleHeight)

        tvAmountValue.measure(0, 0)
        tvAmountValue.layoutParams = MPUtility.getConstraintLayoutParam(col1Width + col1Width + col23Width + col1Width, 0, col1Width, middleHeight)

        tvRefundableValue.measure(0, 0)
        tvRefundableValue.layoutParams = MPUtility.getConstraintLayoutParam(col1Width + col1Width + col23Width + col1Width + col1Width, 0, col1Width, middleHeight)

        val refundWrapWidth = selfWidth - MPUtility.kDefaultInternalSmallPadding()
        // The button row starts one padding below the columns; in the example above that is y =
        // 84.
        val yPosRefund = middleHeight + MPUtility.kDefaultExtraSmallMediumPadding()

        // A hidden button counts as width 0, so it cannot widen the shared button width.
        val pWidth = if (btnPartialRefund.visibility == View.VISIBLE) { btnPartialRefund.measure(0, 0); btnPartialRefund.measuredWidth } else 0
        val fWidth = if (btnFullRefund.visibility == View.VISIBLE) { btnFullRefund.measure(0, 0); btnFullRefund.measuredWidth } else 0
        val tWidth = if (btnTipRefund.visibility == View.VISIBLE) { btnTipRefund.measure(0, 0); btnTipRefund.measuredWidth } else 0

        // Every visible button gets the widest measured width, so the row has equal-width buttons.
        val maxWidth = maxOf(pWidth, fWidth, tWidth)
        // Buttons are packed from the right edge leftward. Example: width 1000 and small padding 4
        // give a right edge of 996; with maxWidth 120, full refund starts at x = 876.
        val xPosRefund = refundWrapWidth - maxWidth

        btnFullRefund.layoutParams = MPUtility.getConstraintLayoutParam(xPosRefund, yPosRefund, maxWidth, btnFullRefund.measuredHeight)

        // Tracks the left edge of the last placed button. The tip button sits left of partial
        // refund when that button is shown (752 - 124 = 628 in the example), and otherwise
        // directly left of full refund (x = 752).
        var newXGap = xPosRefund
        if (btnPartialRefund.visibility == View.VISIBLE) {
            newXGap = xPosRefund - maxWidth - MPUtility.kDefaultInternalSmallPadding()
            btnPartialRefund.layoutParams = MPUtility.getConstraintLayoutParam(newXGap, yPosRefund, maxWidth, btnPartialRefund.measuredHeight)
        }

        if (btnTipRefund.visibility == View.VISIBLE) {
            btnTipRefund.measure(0, 0)
            val tiprw = newXGap - maxWidth - MPUtility.kDefaultInternalSmallPadding()
            btnTipRefund.layoutParams = MPUtility.getConstraintLayoutParam(tiprw, yPosRefund, maxWidth , btnTipRefund.measuredHeight)
        }
    }

    /**
     * Two-line date column plus one button plus the two paddings. Feeding this back as the row
     * height makes middleHeight in the framing step equal the date column's measured height.
     */
    fun getRequiredHeight(): Int {
        tvDateTimeValue.measure(0, 0)
        btnFullRefund.measure(0, 0)
        return tvDateTimeValue.measuredHeight + btnFullRefund.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding() * 2
    }

    /**
     * Steps run in a fixed order: visibility first, then texts, then enabled styling, and framing
     * last, because the layout reads final visibility and button sizes.
     */
    fun setDataForCellWith(item: MPRefundTransactionCellDM) {
        currentObject = item

        if(currentObject?.isForDeposit == 1) {
            btnPartialRefund.hide()
        }

        if(currentObject?.isTipApplied != 1) {
            btnTipRefund.hide()
        }

        tvDateTimeValue.text = getDateTimeTxt(currentObject?.dateTime ?: 0.0)

        // Example: total 10.00 with roundOfDiff -0.02 is shown as 9.98 after rounding to two
        // decimals.
        val totalAmount = (currentObject?.totalAmount ?: 0.0) + (currentObject?.roundOfDiff ?: 0.0)
        var formattedAmount = getAmountWithCurrency(totalAmount.roundTo2Decimal())

        // A positive surcharge becomes a second line of the form "label: amount". A non-empty
        // custom surchargeLabel replaces the localized default.
        val surcharge = if ((currentObject?.transSurcharge ?: 0.0) > 0.0) {
            var surchargeLabel = localizedString(R.string.surcharge)
            if (currentObject?.surchargeLabel.isNullOrEmpty() != true) {
                surchargeLabel = currentObject?.surchargeLabel!!
            }
            surchargeLabel + ": " + currentObject?.transSurcharge?.let { getAmountWithCurrency(it) }
        } else {
            null
        }

        tvAmountValue.text = getAmountAndSucharge(formattedAmount, surcharge)
        // Card digits by default; cash, user-defined and the reward or gift types overwrite this
        // with "N/A" below.
        tvCardNumValue.text = currentObject?.ccDigit

        // The count appears only when it is positive.
        if ((currentObject?.splitCount ?: 0) > 0) {
            lblSplitCount.show()
            lblSplitCount.text = (currentObject?.splitCount ?: 0).toString()
        } else {
            lblSplitCount.hide()
        }

        val payType = currentObject?.payType ?:  MPOrderPayType.NONE
        val gateway = currentObject?.gateWay ?: MPPaymentGateway.NONE

        // Cash is tested before the gateway, so a cash payment on a user-defined gateway still
        // shows the currency icon. Types matching no branch hide the icon column's glyph.
        if (payType == MPOrderPayType.CASH) {
            ivPayTypeIcon.text = MPCommonFunctions.currencyIcon
            ivPayTypeIcon.setTextColor(MPTheme.cashGreenColor)
            tvCardNumValue.text = "N/A"

        } else if (gateway == MPPaymentGateway.USERDEFINED) {
            // A fixed code point drawn in the icon font set on this view.
            ivPayTypeIcon.text = "\uea7d"
            ivPayTypeIcon.setTextColor(MPTheme.cashGreenColor)
            tvCardNumValue.text = "N/A"

        } else if (payType in listOf(MPOrderPayType.CREDIT_CARD, MPOrderPayType.DEBIT_CARD)) {
            ivPayTypeIcon.text = localizedString(R.string.icon_credit_card)
            ivPayTypeIcon.setTextColor(MPTheme.primaryColor)

        } else if (payType in listOf(MPOrderPayType.EBT, MPOrderPayType.DEPOSIT)) {
            ivPayTypeIcon.text = localizedString(R.string.icon_credit_card)
            ivPayTypeIcon.setTextColor(MPTheme.primaryColor)
        } else if (payType in listOf(MPOrderPayType.REWARD, MPOrderPayType.CONNECT_PAY, MPOrderPayType.METIS_GIFT, MPOrderPayType.GIFT)) {
            ivPayTypeIcon.text = localizedString(R.string.icon_credit_card)
            ivPayTypeIcon.setTextColor(MPTheme.primaryColor)
            tvCardNumValue.text = "N/A"
        } else {
            ivPayTypeIcon.hide()
        }

        // Only changes the tip button's look and label; whether it is enabled is set by the
        // gateway checks further down.
        if (currentObject?.isTipRefunded == 1) {
            btnTipRefund.strokeColor = ColorStateList.valueOf(MPTheme.colorGray)
            btnTipRefund.setTextColor(MPTheme.darkGrayColor)
            btnTipRefund.backgroundTintList = ColorStateList.valueOf(MPTheme.colorGray)
            btnTipRefund.text = localizedString(R.string.tip_refunded)
        } else {
            btnTipRefund.strokeColor = ColorStateList.valueOf(MPTheme.darkColor)
            btnTipRefund.setTextColor(MPTheme.darkColor)
            btnTipRefund.backgroundTintList = ColorStateList.valueOf(MPTheme.whiteColor)
            btnTipRefund.text = localizedString(R.string.tip_refund)
        }

        // A row counts as fully refunded when refundedAmount >= totalAmount. Example: 10.00
        // refunded against 10.00 disables the button. With both values at zero, 0 >= 0 also
        // disables it.
        if ((currentObject?.refundedAmount ?: 0.0) >= (currentObject?.totalAmount ?: 0.0)) {
            btnFullRefund.backgroundTintList = ColorStateList.valueOf(MPTheme.colorGray)
            btnFullRefund.strokeColor = ColorStateList.valueOf(MPTheme.colorGray)
            btnFullRefund.setTextColor(MPTheme.darkGrayColor)
            btnFullRefund.isEnabled = false
        } else {
            btnFullRefund.isEnabled = true
            btnFullRefund.strokeColor = ColorStateList.valueOf(MPTheme.darkColor)
            btnFullRefund.setTextColor(MPTheme.darkColor)
            btnFullRefund.backgroundTintList = ColorStateList.valueOf(MPTheme.whiteColor)
        }

        // Runs after the tip styling, so these gateways' greyed and disabled look overrides it.
        // TSYS disables both tip and partial refund; MAGENSA disables only tip refund.
        if (gateway == MPPaymentGateway.TSYS) {
            btnTipRefund.backgroundTintList = ColorStateList.valueOf(MPTheme.colorGray)
            btnTipRefund.isEnabled = false
            btnTipRefund.strokeColor = ColorStateList.valueOf(MPTheme.colorGray)
            btnTipRefund.setTextColor(MPTheme.darkGrayColor)
            btnPartialRefund.strokeColor = ColorStateList.valueOf(MPTheme.colorGray)
            btnPartialRefund.setTextColor(MPTheme.darkGrayColor)
            btnPartialRefund.isEnabled = false
            btnPartialRefund.backgroundTintList = ColorStateList.valueOf(MPTheme.colorGray)
        } else if (gateway == MPPaymentGateway.MAGENSA) {
            btnTipRefund.backgroundTintList = ColorStateList.valueOf(MPTheme.colorGray)
            btnTipRefund.isEnabled = false
            btnTipRefund.strokeColor = ColorStateList.valueOf(MPTheme.colorGray)
            btnTipRefund.setTextColor(MPTheme.darkGrayColor)
        }

        // A fully refunded row also greys and disables partial refund, whatever the gateway.
        if ((currentObject?.refundedAmount ?: 0.0) >= (currentObject?.totalAmount ?: 0.0)) {
            btnPartialRefund.isEnabled = false
            btnPartialRefund.strokeColor = ColorStateList.valueOf(MPTheme.colorGray)
            btnPartialRefund.backgroundTintList = ColorStateList.valueOf(MPTheme.colorGray)
            btnPartialRefund.setTextColor(MPTheme.darkGrayColor)
        }

        // For auth refunds the full-refund button carries a different localized label; the click
        // still reports FULL_REFUND.
        if (currentObject?.isForAuthRefund == true) {
            btnFullRefund.text = localizedString(R.string.tab_refunded)
        } else {
            btnFullRefund.text = localizedString(R.string.full_refund)
        }

        // The tip column shows the formatted tip, plus a surcharge line when tipSurcharge is
        // positive; this uses the same label rule as the amount column.
        if ((currentObject?.tipAmount ?: 0.0) > 0.0) {
            val tipAmount = currentObject?.let { getAmountWithCurrency(it.tipAmount) }
            val tipSurcharge = if ((currentObject?.tipSurcharge ?: 0.0) > 0.0) {
                var surchargeLabel = localizedString(R.string.surcharge)
                if (currentObject?.surchargeLabel.isNullOrEmpty() != true) {
                    surchargeLabel = currentObject?.surchargeLabel!!
                }
                surchargeLabel + ": " + currentObject?.tipSurcharge?.let { getAmountWithCurrency(it) }
            } else {
                null
            }
            tvTipValue.text = getAmountAndSucharge(tipAmount ?: "", tipSurcharge)

        } else {
            // With no tip, the column shows "N/A" and no surcharge line.
            tvTipValue.text = getAmountAndSucharge("N/A", null)
        }

        val refundableAmnt = currentObject?.refundableAmnt ?: 0.0
        tvRefundableValue.text = getAmountWithCurrency(refundableAmnt)
        // Framing runs last, so button widths and positions reflect the visibility and labels set
        // above.
        setFrameOfActivityView()
    }

    /**
     * Builds a bold amount line at the 7ssp size. When a surcharge string is present and
     * non-empty, a light 6ssp second line follows it.
     */
    private fun getAmountAndSucharge(amount: String, suchage: String?): SpannableStringBuilder {
        val spannableString = SpannableStringBuilder()

        val spannableText = SpannableString(amount)
        spannableText.setSpan(ForegroundColorSpan(MPTheme.darkColor), 0, spannableText.length, SPAN_EXCLUSIVE_EXCLUSIVE)
        var font = MPTheme.boldFont
        if (font != null) {
            spannableText.setSpan(MPUtility.getTypefaceSpan(font), 0, spannableText.length, SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        spannableText.setSpan(AbsoluteSizeSpan(setCustomTextSize(R.dimen._7ssp).toInt()), 0, spannableText.length, SPAN_EXCLUSIVE_EXCLUSIVE)

        spannableString.append(spannableText)

        if(!suchage.isNullOrEmpty()) {
            // The leading newline puts the surcharge on its own line inside the centered column
            // text.
            val suchargeText = SpannableString("\n" + suchage)
            suchargeText.setSpan(ForegroundColorSpan(MPTheme.darkColor), 0, suchargeText.length, SPAN_EXCLUSIVE_EXCLUSIVE)
            font = MPTheme.lightFont
            if (font != null) {
                suchargeText.setSpan(MPUtility.getTypefaceSpan(font), 0, suchargeText.length, SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            suchargeText.setSpan(AbsoluteSizeSpan(setCustomTextSize(R.dimen._6ssp).toInt()), 0, suchargeText.length, SPAN_EXCLUSIVE_EXCLUSIVE)

            spannableString.append(suchargeText)
        }

        return spannableString
    }

    /**
     * Formats the timestamp in the current location's timezone: the date in light gray, then the
     * time on a second line in the primary color at 1.2x size.
     */
    private fun getDateTimeTxt(timestamp: Double): SpannableStringBuilder {
        val datePart = MPUtility.getDateOnly(timestamp, MPLocationManager.locationObject?.timezone)
        val timePart = "\n" + MPUtility.getHourMinuteTime(timestamp, MPLocationManager.locationObject?.timezone)

        val str = datePart + timePart

        val spannableString = SpannableString(str)
        spannableString.setSpan(
            ForegroundColorSpan(MPTheme.cartLightGrayColor2),
            0,
            datePart.length,
            SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(MPTheme.primaryColor),
            datePart.length,
            str.length,
            SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // A relative size of 1.0 leaves the date at the view's base text size, while the time is
        // enlarged.
        spannableString.setSpan(RelativeSizeSpan(1.0f), 0, datePart.length, SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(RelativeSizeSpan(1.2f), datePart.length, str.length, SPAN_EXCLUSIVE_EXCLUSIVE)

        return SpannableStringBuilder(spannableString)
    }

    /**
     * Each tap handler passes the current model and its own refund type; a null model is passed
     * through as is.
     */
    private fun clickToTipRefund() {
        delegate.clickToRefundTransactionCell(currentObject, MPRefundTransactionType.TIP_REFUND)
    }

    private fun clickToPartialRefund() {
        delegate.clickToRefundTransactionCell(currentObject, MPRefundTransactionType.PARTIAL_REFUND)
    }

    private fun clickToFullRefund() {
        delegate.clickToRefundTransactionCell(currentObject, MPRefundTransactionType.FULL_REFUND)
    }
}
