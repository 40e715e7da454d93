/*
 * Shows a tip-entry screen for one payment transaction of an order. It lists the amount without
 * tax, the tip and the resulting total, and offers a tappable tip field and a no-tip button. The
 * constructor builds the child views, derives the base amounts from `tipDM.trans`, then styles and
 * wires them. `setFrameOfActivityView` places every child at absolute coordinates and must run
 * once the view has layout params. Tip values arrive through the listener callbacks or preset-tip
 * selection and all go through `updateAmountsWithUi`. That method computes any surcharge,
 * refreshes the labels and lays out again; `clickToApplyTip` then hands the tip and surcharge to
 * `listeners`.
 */
package com.torsabex.quanticpos.dialogs.tipadjust

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPTipType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPOrderPayment
import com.torsabex.quanticpos.model.datamodels.MPPredefinedTipDM
import com.torsabex.quanticpos.model.datamodels.MPTipDM
import com.torsabex.quanticpos.utils.MPTheme

/**
 * Implements `AmountListener` and `TipPromptListener` itself so it can pass `this` to the
 * amount-entry dialog and receive the typed value back. `isEditTip` switches the labels and the
 * starting tip and total to show an existing tip transaction.
 */
class MPTipAdjustView(
    private val orderPay: MPOrderPayment,
    private val tipDM: MPTipDM,
    private val isEditTip: Boolean,
    private val ctx: Context,
    private val listeners: TipPromptListener,
    private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx), AmountListener, TipPromptListener {

    private lateinit var tvCreditTip: AppCompatTextView
    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var ivLogo: AppCompatTextView
    private lateinit var tvTotalValue: AppCompatTextView
    private lateinit var tvTipValue: AppCompatTextView

    private lateinit var tvTipTxt: AppCompatTextView
    private lateinit var tvAmtPaidTxt: AppCompatTextView
    private lateinit var tvAmtPaidValue: AppCompatTextView
    private lateinit var tvTotalTxt: AppCompatTextView
    private lateinit var btnNoTip: MaterialTextView
    /**
     * Tip entered by the user, without surcharge; `clickToApplyTip` only accepts it when it is
     * above zero.
     */
    private var tipAmount: Double = 0.0
    /**
     * Surcharge on the current tip, reset to zero whenever the tip is not positive.
     */
    private var tipSurcharge: Double = 0.0
    /**
     * Paid amount minus tax; it is displayed and is the base for percentage tips.
     */
    private var amountWithoutTax: Double = 0.0
    /**
     * Paid amount plus its surcharge; every displayed total is this plus the tip with its
     * surcharge.
     */
    private var paidAmountWithSurcharge: Double = 0.0
    private lateinit var midView: MPBaseView
    private lateinit var scrollView: ScrollView
    /**
     * Running vertical offset used while `setFrameOfActivityView` stacks the rows inside
     * `midView`.
     */
    private var currentY: Int = 0

    private var aryTipBtns: ArrayList<MaterialTextView> = ArrayList()
    private var dataArray: ArrayList<MPPredefinedTipDM> = ArrayList()

    private val border: Int = MPUtility.kDefaultBorderWidth()

    /**
     * Recomputed on each read from the first payment's transaction list; if the order has no
     * payment, a null list is passed to `MPPaymentManager`.
     */
    val paidAmount: Double
        get() {
            val prevTransactions = MPPaymentManager.getActualPaidAmountWithoutTipFromTransactionList(
                orderPay.payment?.firstOrNull()?.transactionList
            )
            return prevTransactions
        }

    /**
     * Order matters. The views must exist before `initTipAmounts` writes `tvAmtPaidValue`, and
     * `designActivityView` reads `paidAmountWithSurcharge`, so the amounts must be computed first.
     */
    init {
        initializeAllView()
        initTipAmounts()
        designActivityView()
    }

    // region initialize
    private fun initializeAllView() {
        setBackgroundColor(Color.TRANSPARENT)
        midView = MPBaseView(ctx)
        scrollView = ScrollView(ctx)
        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)
        addView(vwTopBar)
        tvTotalValue = AppCompatTextView(ctx)
        midView.addView(tvTotalValue)
        tvCreditTip = AppCompatTextView(ctx)
        midView.addView(tvCreditTip)
        tvTotalTxt = AppCompatTextView(ctx)
        midView.addView(tvTotalTxt)
        tvAmtPaidTxt = AppCompatTextView(ctx)
        midView.addView(tvAmtPaidTxt)
        tvAmtPaidValue = AppCompatTextView(ctx)
        midView.addView(tvAmtPaidValue)
        tvTipValue = AppCompatTextView(ctx)
        midView.addView(tvTipValue)
        tvTipTxt = AppCompatTextView(ctx)
        midView.addView(tvTipTxt)
        btnNoTip = MaterialTextView(ctx)
        addView(btnNoTip)
        ivLogo = AppCompatTextView(ctx)
        addView(ivLogo)
        // `midView` is the scroll view's only child and is added before the scroll view itself is
        // attached.
        scrollView.addView(midView)
        addView(scrollView)
    }
    // endregion initialize

    // region designViews
    private fun designActivityView() {
        vwTopBar.setTitleForHeader(
            localizedString(R.string.tip),
            localizedString(R.string.apply)
        )

        midView.setBackgroundColor(MPTheme.whiteColor)
        midView.elevation = 3f
        midView.setPadding(
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )

        tvAmtPaidTxt.setCustomTextSize(R.dimen._7ssp)
        tvAmtPaidTxt.text=resources.getString(R.string.amount)
        tvAmtPaidTxt.typeface = MPTheme.regularFont
        tvAmtPaidTxt.setTextColor(MPTheme.darkGrayColor)

        tvAmtPaidValue.setCustomTextSize(R.dimen._9ssp)
        tvAmtPaidValue.typeface = MPTheme.mediumFont
        tvAmtPaidValue.setTextColor(MPTheme.darkColor)

        tvTotalValue.setCustomTextSize(R.dimen._9ssp)
        tvTotalValue.text =getAmountWithCurrency(0.0)
        tvTotalValue.typeface = MPTheme.mediumFont
        tvTotalValue.setTextColor(MPTheme.darkColor)

        tvTotalTxt.setCustomTextSize(R.dimen._7ssp)
        tvTotalTxt.text=resources.getString(R.string.total_amount)
        tvTotalTxt.typeface = MPTheme.regularFont
        tvTotalTxt.setTextColor(MPTheme.darkGrayColor)

        tvTipTxt.setCustomTextSize(R.dimen._7ssp)
        // Editing an existing tip labels the middle column as the original tip instead of a plain
        // tip.
        if (!isEditTip) {
            tvTipTxt.text=resources.getString(R.string.tip)
        } else {
            tvTipTxt.text = resources.getString(R.string.org_tip)
        }
        tvTipTxt.visibility
        tvTipTxt.gravity = Gravity.CENTER
        tvTipTxt.typeface = MPTheme.regularFont
        tvTipTxt.setTextColor(MPTheme.darkGrayColor)

        tvTipValue.setCustomTextSize(R.dimen._9ssp)
        // For a new tip the total starts as paid plus surcharge with a zero tip. When editing, the
        // earlier tip transaction is found by the current transaction's ID, using an empty ID if
        // there is none. Its paid amount and surcharge are summed: a 5.00 tip with 0.15 surcharge
        // on a 55.62 base shows tip 5.15 and total 60.77.
        if (!isEditTip) {
            tvTipValue.text = getAmountWithCurrency(0.0)
            tvTotalValue.text = getAmountWithCurrency(this.paidAmountWithSurcharge)
        } else {
            var tipTrans =
                MPPaymentManager.getTipAddTransactions(
                    orderPay.payment?.firstOrNull()?.transactionList,
                    tipDM.trans?.transactionID ?: ""
                )
            var tipAmt = (tipTrans?.paidAmount ?: 0.0) + (tipTrans?.surChargeFee ?: 0.0)
            tvTipValue.text=getAmountWithCurrency(tipAmt)
            tvTotalValue.text = getAmountWithCurrency(this.paidAmountWithSurcharge + tipAmt)
        }
        tvTipValue.gravity = Gravity.CENTER
        tvTipValue.typeface = MPTheme.mediumFont
        tvTipValue.setTextColor(MPTheme.darkColor)

        tvCreditTip.setCustomTextSize(R.dimen._10ssp)
        // The field keeps no text until an amount is entered, so the hint is what shows first. It
        // reads cash or credit by payment type for new tips, and "new tip" when editing.
        if (!isEditTip) {
            if (tipDM.trans?.paymentType == MPOrderPayType.CASH.rawValue) {
                tvCreditTip.setHint(localizedString(R.string.cash_tip))
            } else {
                tvCreditTip.setHint(localizedString(R.string.credit_tip))
            }
        } else {
            tvCreditTip.setHint(localizedString(R.string.new_tip))
        }
        tvCreditTip.typeface = MPTheme.regularFont
        tvCreditTip.setTextColor(MPTheme.darkColor)
        tvCreditTip.setPadding(
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )
        tvCreditTip.addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            this.border,
            this.border,
            this.border,
            this.border,
            customSizeDimens(R.dimen._2sdp)
        )

        btnNoTip.setCustomTextSize(R.dimen._8ssp)
        btnNoTip.text = localizedString(R.string.no_tip)
        btnNoTip.gravity=Gravity.CENTER
        btnNoTip.typeface = MPTheme.regularFont
        btnNoTip.setTextColor(MPTheme.whiteColor)
        btnNoTip.setPadding(
            MPUtility.kDefaultInternalMediumPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalMediumPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )
        // Zero border widths with primary colour for both border and fill give a solid button.
        btnNoTip.addBorderWithBg(
            MPTheme.primaryColor,
            MPTheme.primaryColor,
            0,
            0,
            0,
            0,
            customSizeDimens(R.dimen._2sdp)
        )

        // The logo is a glyph drawn with the icon font rather than an image.
        ivLogo.setCustomTextSize(R.dimen._12ssp)
        ivLogo.text = resources.getString(R.string.icon_no_stop)
        ivLogo.typeface = MPTheme.fontIcon
        ivLogo.setTextColor(MPTheme.whiteColor)
        ivLogo.elevation = 10F

        // The entered value comes back through `onAmountEnter`, because this view is passed as the
        // dialog's listener.
        tvCreditTip.setOnClickListener() {
            MPDialogManager.showAmountEnterDialog(
                localizedString(R.string.tip),
                this,
                MPAmountPadType.NUMBERDECIMAL
            )
        }

        // Debounced so that quick repeated taps do not send several no-tip callbacks.
        btnNoTip.setClickWithDebounce {
            listeners.onNoTip()
        }
    }
    // endregion designViews


    fun setFrameOfActivityView() {
        // Reads the assigned `layoutParams` width and height, so this needs concrete sizes set
        // first. The height is used only to pin the no-tip button to the bottom.
        val w = layoutParams.width
        val h = layoutParams.height
        vwTopBar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        btnNoTip.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        ivLogo.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // The scroll area starts just below the top bar and spans the full width.
        var ctlp = MPUtility.getConstraintLayoutParam(
            0,
            vwTopBar.getRequiredHeight(),
            w
        )
        scrollView.setLayoutParams(ctlp)

        var flp=MPUtility.getFrameLayoutParam(0,0,w)
        midView.setLayoutParams(flp)

        ctlp = MPUtility.getConstraintLayoutParam(
            0,
            0,
            w,
            vwTopBar.getRequiredHeight()
        )
        vwTopBar.setLayoutParams(ctlp)
        vwTopBar.setFrameOfView()

        // Unspecified measure specs give each label its natural text size, which the coordinates
        // below are computed from.
        tvTotalTxt.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        tvTotalValue.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        tvTipValue.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        tvTipTxt.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        tvAmtPaidValue.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        tvAmtPaidTxt.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // First row: the amount value on the left, the tip value centred and the total
        // right-aligned. The right-aligned x is w minus its width minus three small paddings, e.g.
        // 600 - 120 - 30 = 450.
        currentY = MPUtility.kDefaultInternalSmallPadding()
        ctlp = MPUtility.getConstraintLayoutParam(
            w - tvTotalValue.measuredWidth - MPUtility.kDefaultInternalSmallPadding() * 3,
            currentY,
            tvTotalValue.measuredWidth,
            tvTotalValue.measuredHeight
        )
        tvTotalValue.setLayoutParams(ctlp)

        ctlp = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultInternalSmallPadding(),
            currentY,
            tvAmtPaidValue.measuredWidth,
            tvAmtPaidValue.measuredHeight
        )
        tvAmtPaidValue.setLayoutParams(ctlp)

        val tipX = MPUtility.centerOrigin(w, tvTipValue.measuredWidth)
        ctlp = MPUtility.getConstraintLayoutParam(
            tipX,
            currentY,
            tvTipValue.measuredWidth,
            tvTipValue.measuredHeight
        )
        tvTipValue.setLayoutParams(ctlp)

        // The caption row sits under the values, with a gap of one third of the small padding
        // (integer division).
        currentY +=
            tvTotalValue.measuredHeight + MPUtility.kDefaultInternalSmallPadding() / 3
        ctlp = MPUtility.getConstraintLayoutParam(
            w - tvTotalTxt.measuredWidth - MPUtility.kDefaultInternalSmallPadding() * 3,
            currentY,
            tvTotalTxt.measuredWidth,
            tvTotalTxt.measuredHeight
        )
        tvTotalTxt.setLayoutParams(ctlp)



        ctlp = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultInternalSmallPadding(),
            currentY,
            tvAmtPaidTxt.measuredWidth,
            tvAmtPaidTxt.measuredHeight
        )
        tvAmtPaidTxt.setLayoutParams(ctlp)

        val tipTx = MPUtility.centerOrigin(w, tvTipTxt.measuredWidth)
        ctlp = MPUtility.getConstraintLayoutParam(
            tipTx,
            currentY,
            tvTipTxt.measuredWidth,
            tvTipTxt.measuredHeight
        )
        tvTipTxt.setLayoutParams(ctlp)

        currentY += tvAmtPaidTxt.measuredHeight + MPUtility.kDefaultInternalMediumPadding()
        tvCreditTip.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // The tip field is inset by two medium paddings on the left. Its width is w minus four
        // medium paddings and one small padding, e.g. with w 600, medium 16 and small 10 it starts
        // at 32 and is 526 wide.
        ctlp = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultInternalMediumPadding() * 2,
            currentY,
            w - MPUtility.kDefaultInternalMediumPadding() * 4 - MPUtility.kDefaultInternalSmallPadding(),
            tvCreditTip.measuredHeight
        )
        tvCreditTip.setLayoutParams(ctlp)

        currentY += tvCreditTip.measuredHeight + MPUtility.kDefaultInternalMediumPadding()


        btnNoTip.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // The no-tip button is 30% of the width, e.g. 180 for w 600, and sits one small padding
        // above the view's bottom edge.
        val noTipW = (w * 0.3).toInt()
        val leftNoTip = MPUtility.centerOrigin(w, noTipW)
        ctlp = MPUtility.getConstraintLayoutParam(
            leftNoTip, h - btnNoTip.measuredHeight - MPUtility.kDefaultInternalSmallPadding()
            , noTipW, btnNoTip.measuredHeight
        )
        btnNoTip.setLayoutParams(ctlp)

        // The logo overlaps the button's left side, one small padding in, with its vertical origin
        // taken from `centerOriginByViewV` of the button and the logo.
        ctlp = MPUtility.getConstraintLayoutParam(
            leftNoTip + MPUtility.kDefaultInternalSmallPadding()
            , MPUtility.centerOriginByViewV(btnNoTip, ivLogo), ivLogo.measuredWidth,
            ivLogo.measuredHeight
        )
        ivLogo.setLayoutParams(ctlp)
    }

    // region tip amounts
    private fun initTipAmounts() {
        val paidAmount = tipDM.trans?.paidAmount ?: 0.0
        val surcharge = tipDM.trans?.surChargeFee ?: 0.0
        paidAmountWithSurcharge = paidAmount + surcharge
        amountWithoutTax = (tipDM.trans?.paidAmount ?: 0.0) - (tipDM.trans?.taxAmount ?: 0.0)
        tvAmtPaidValue.text = getAmountWithCurrency(amountWithoutTax)
    }
    // endregion


    // region TipButtonUi update
    private fun updateAmountsWithUi(tip: Double) {
        tvCreditTip.setText(getAmountWithCurrency(tip))
        tipAmount = tip

        // This local shadows the field and is copied to `this.tipSurcharge` only in the
        // positive-tip branch.
        var tipSurcharge = 0.0
        if (tipAmount > 0) {
            // A surcharge applies only while `disableNonCashAdjustmentOnTip` is not 1 and either
            // the payment is a credit card, or the tender is debit and the credit gateway enables
            // debit surcharge. Every other case keeps 0.
            if (MPCommonFunctions.disableNonCashAdjustmentOnTip != 1 && tipDM.trans?.paymentType == MPOrderPayType.CREDIT_CARD.rawValue) {
                tipSurcharge =
                    MPCommonFunctions.getSurchargeTipAmount(
                        this.tipAmount,
                        false,
                        tipDM.trans?.gatewayID,
                        null
                    )
            } else if (MPCommonFunctions.disableNonCashAdjustmentOnTip != 1 && tipDM.trans?.tenderType == "debit" &&
                MPPaymentGatewayManager.getCreditPaymentGateway()?.enableSurchargeOnDebitCard == 1
            ) {
                tipSurcharge =
                    MPCommonFunctions.getSurchargeTipAmount(
                        this.tipAmount,
                        false,
                        tipDM.trans?.gatewayID,
                        null
                    )
            }
            this.tipSurcharge = tipSurcharge
            // For example, a tip of 10 with a surcharge of 0.30 on a 55.62 base shows tip 10.30
            // and total 65.92.
            val tipWithSurcharge = this.tipAmount + tipSurcharge
            tvTipValue.setText(getAmountWithCurrency(tipWithSurcharge))
            tvTotalValue.setText(getAmountWithCurrency(paidAmountWithSurcharge + tipWithSurcharge))
        } else {
            this.tipSurcharge = 0.0
            tvTotalValue.setText(getAmountWithCurrency(paidAmountWithSurcharge))
            tvTipValue.text = getAmountWithCurrency(0.0)
        }

        // When editing, the caption switches to "new tip" as soon as any value has been processed.
        if (isEditTip) {
            tvTipTxt.text = localizedString(R.string.new_tip)
        }
        // The label widths change with the new text, and positions come from measured widths, so
        // the layout is rebuilt.
        setFrameOfActivityView()
    }
    // endregion


    override fun onPreTipSelect(cbPredefinedTips: MPPredefinedTipDM) {
        if (cbPredefinedTips.isCustom != null && cbPredefinedTips.isCustom == 1) {
            updateAmountsWithUi(0.0)
            // This clears the formatted zero that `updateAmountsWithUi` just wrote, so the hint
            // shows again. `tipAmount` stays 0 until the dialog returns a value.
            tvCreditTip.setText("")
            MPDialogManager.showAmountEnterDialog(
                localizedString(R.string.enter_amount),
                this,
                MPAmountPadType.NUMBERDECIMAL
            )
        } else if (cbPredefinedTips.tipType.toUpper() == "AMT") {
            updateAmountsWithUi(cbPredefinedTips.value ?: 0.0)
        } else if (cbPredefinedTips.tipType.toUpper() == "PCT") {
            updateAmountsWithUi(
                roundTo2Decimal(amountWithoutTax * (cbPredefinedTips.value ?: 0.0) / 100)
            )
        } else if (cbPredefinedTips.tipApplyType == MPTipType.NoTip) {
            listeners.onNoTip()
        }

    }

    /**
     * Needs both visible text and a tip above zero; otherwise a toast asks for an amount. The tip
     * and surcharge are passed separately.
     */
    fun clickToApplyTip() {
        if (!tvCreditTip.text.isNullOrEmpty() && this.tipAmount > 0) {
            listeners.onTipSelected(this.tipAmount, this.tipSurcharge)
        } else {
            QMessage.showToast(localizedString(R.string.please_enter_tip_amount))
        }
    }

    // region AmountListener
    override fun onAmountEnter(amount: Double) {
        updateAmountsWithUi(amount)
    }

    /**
     * Closing the dialog without a value leaves the current tip and labels as they are.
     */
    override fun onCloseDialog() {
    }

    /**
     * Values from the tip prompt path are handled exactly like typed amounts.
     */
    override fun onTipAmountEnter(tipAmount: Double) {
        updateAmountsWithUi(tipAmount)
    }
    // endregion
}
