/*
 * Builds the pay screen panel. A top row shows the amount tendered, the balance due and the change
 * due, and below it an amount pad fills the left 60% while preset amount buttons and either
 * cash/card buttons or a single Pay button fill the right 40%. Pad keys and presets build a digit
 * string read as cents; dividing it by 100 gives the tendered amount, which is written to
 * MPPaymentManager.enteredAmount and read back before the labels update. Every amount change calls
 * setFrameOfActivityView, which positions every child with absolute constraint params computed
 * from this view's own layoutParams. initValues resets the per-check state, and refreshData
 * reloads the balance and lays the view out again.
 */
package com.torsabex.quanticpos.views.pay

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.roundToNickel
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.sizeInDP
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentHelper
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.datamodels.MPPredefinedTipDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.catalogue.CatalogueListener
import com.torsabex.quanticpos.views.sale.MPAmountPadView
import java.lang.ref.WeakReference

/**
 * Receives key presses from the embedded MPAmountPadView as its MPAmountViewListener. Click
 * actions go to the catalogue listener or the pay callback through weak references only.
 */
class MPPayScreenNumPadView(
    private val ctx: Context,
    private val listeners: CatalogueListener,
    private val payCallback: MPPayViewListener,
) : MPBaseView(ctx), MPAmountPadView.MPAmountViewListener {
    // MARK: - Properties
    private lateinit var contentView: MPBaseView


    private lateinit var tvAmtTenderedValue: AppCompatTextView
    private lateinit var tvAmtTenderedTxt: AppCompatTextView
    private lateinit var amountView: MPAmountPadView
    private lateinit var tvBalValue: AppCompatTextView
    private lateinit var tvBalTxt: AppCompatTextView
    private lateinit var tvChangeAmtValue: AppCompatTextView
    private lateinit var tvChangeAmtTxt: AppCompatTextView
    /**
     * These three containers are created when the fields initialise, while the lateinit views are
     * created in initializeAllView. Both sets exist before designActivityView runs.
     */
    private val btnCredit: MPBaseView = MPBaseView(ctx)
    private val btnCash: MPBaseView = MPBaseView(ctx)
    private val btnPay: MaterialButton = MaterialButton(ctx)
    private lateinit var tvCash: MaterialTextView
    private lateinit var tvCard: MaterialTextView
    private lateinit var ivCash: MaterialTextView
    private lateinit var ivCredit: MaterialTextView
    private lateinit var separator1: View


    // MARK: - Properties

    private var requestedAmount: Double = 0.0

    /**
     * Amount in currency units, derived from enteredAmountStr divided by 100; for example "1250"
     * gives 12.5.
     */
    private var tenderedAmount: Double = 0.0

    /**
     * Set to 1 while a split is active and 0 otherwise; getSplittedPaymentAmount divides only
     * while this differs from splitPaymentDividend.
     */
    var splitPaymentCount: Int = 0

    /**
     * Number of ways the balance is split; 0 means no split is active.
     */
    var splitPaymentDividend: Int = 0

    /**
     * Check balance captured by the first split calculation; 0.0 means nothing has been captured
     * yet, so the next calculation captures the balance again.
     */
    private var splitAmount: Double = 0.0

    /**
     * Tendered minus requested when tendered is larger, otherwise 0; it is stored without nickel
     * rounding.
     */
    private var changeAmount: Double = 0.0

    /**
     * Set to the current check total by refreshTenderedAmount and reset by initValues.
     */
    private var totalAmount: Double = 0.0
    /**
     * Digits typed so far, read as cents; onAmountEntered holds it to at most 12 characters.
     */
    private val enteredAmountStr: StringBuilder = StringBuilder()
    /**
     * Read once when the view is built, so a later configuration change does not reach this
     * instance.
     */
    private val enableNickelRounding: Boolean = MPConfigurationManager.enableNickelRounding
    /**
     * Listeners are held weakly; once a referent is gone, its click handler's safe call does
     * nothing.
     */
    private val listenerRef = WeakReference(listeners)
    private val payCallbackRef = WeakReference(payCallback)
    /** The preset buttons on screen, removed before each layout pass adds them anew. */
    private val preAmountButtons = ArrayList<View>()


    /**
     * Builds the view tree once per instance; later refreshes only restyle and reposition these
     * views.
     */
    init {
        initializeAllView()
    }

    // MARK: - Initialization Methods
    private fun initializeAllView() {
        // The order of addView calls is the child drawing order, so later children draw over
        // earlier ones.
        contentView = MPBaseView(ctx)
        tvAmtTenderedValue = AppCompatTextView(ctx)
        contentView.addView(tvAmtTenderedValue)
        amountView = MPAmountPadView(ctx, this)
        contentView.addView(amountView)
        tvAmtTenderedTxt = AppCompatTextView(ctx)
        contentView.addView(tvAmtTenderedTxt)
        separator1 = View(ctx)
        contentView.addView(separator1)
        tvBalValue = AppCompatTextView(ctx)
        contentView.addView(tvBalValue)
        tvBalTxt = AppCompatTextView(ctx)
        contentView.addView(tvBalTxt)
        tvChangeAmtValue = AppCompatTextView(ctx)
        contentView.addView(tvChangeAmtValue)
        tvChangeAmtTxt = AppCompatTextView(ctx)
        contentView.addView(tvChangeAmtTxt)
        tvCash = MaterialTextView(ctx)
        // Icons and labels are children of btnCash and btnCredit, so their layout coordinates are
        // relative to their button.
        btnCash.addView(tvCash)
        tvCard = MaterialTextView(ctx)
        btnCredit.addView(tvCard)
        ivCash = MaterialTextView(ctx)
        btnCash.addView(ivCash)
        ivCredit = MaterialTextView(ctx)
        btnCredit.addView(ivCredit)
        contentView.addView(btnCredit)
        contentView.addView(btnCash)
        contentView.addView(btnPay)

        // contentView starts as this view's only child; preset buttons are later added beside it,
        // directly to this view.
        addView(contentView)


        setBackgroundColor(MPTheme.payScreenBG)

        // designActivityView runs again from initValues, so it must stay repeatable: it only sets
        // properties and replaces click handlers, and it adds no views.
        designActivityView()



    }

    /**
     * Applies text, fonts, colours and click handlers, and chooses between pay-only mode and the
     * cash/card buttons.
     */
    private fun designActivityView() {
        // tendered amount value
        tvAmtTenderedValue.setCustomTextSize(R.dimen._13ssp)
        tvAmtTenderedValue.text = getAmountWithCurrency(0.0)
        tvAmtTenderedValue.typeface = MPTheme.regularFont
        tvAmtTenderedValue.setTextColor(MPTheme.darkColor)
        tvAmtTenderedValue.gravity = Gravity.CENTER

        // tendered amount heading
        tvAmtTenderedTxt.setCustomTextSize(R.dimen._6ssp)
        tvAmtTenderedTxt.text = localizedString(R.string.amount_tendered)
        tvAmtTenderedTxt.typeface = MPTheme.regularFont
        tvAmtTenderedTxt.gravity = Gravity.CENTER
        tvAmtTenderedTxt.setTextColor(MPTheme.darkGrayColor)

        // balance due
        tvBalValue.setCustomTextSize(R.dimen._13ssp)
        // On the first call from init requestedAmount is still 0.0; updateCreditAmount below
        // overwrites this label with the current check balance.
        tvBalValue.text = getAmountWithCurrency(requestedAmount)
        tvBalValue.gravity = Gravity.CENTER
        tvBalValue.typeface = MPTheme.regularFont
        tvBalValue.setTextColor(MPTheme.redColor)


        // balance due heading
        tvBalTxt.setCustomTextSize(R.dimen._6ssp)
        tvBalTxt.text = localizedString(R.string.balance_due)
        tvBalTxt.gravity = Gravity.CENTER
        tvBalTxt.typeface = MPTheme.regularFont
        tvBalTxt.setTextColor(MPTheme.darkGrayColor)

        // change due
        tvChangeAmtValue.setCustomTextSize(R.dimen._13ssp)
        tvChangeAmtValue.text = getAmountWithCurrency(0.0)
        tvChangeAmtValue.gravity = Gravity.CENTER
        tvChangeAmtValue.typeface = MPTheme.regularFont
        tvChangeAmtValue.setTextColor(MPTheme.darkColor)

        // change due heading
        tvChangeAmtTxt.setCustomTextSize(R.dimen._6ssp)
        tvChangeAmtTxt.text = localizedString(R.string.change_due)
        tvChangeAmtTxt.visibility
        tvChangeAmtTxt.gravity = Gravity.CENTER
        tvChangeAmtTxt.typeface = MPTheme.regularFont
        tvChangeAmtTxt.setTextColor(MPTheme.darkGrayColor)

        //adding attributes in button - iv cash

        ivCash.setCustomTextSize(R.dimen._13ssp)
        ivCash.text = MPCommonFunctions.currencyPayIcon
        ivCash.typeface = MPTheme.fontIcon
        ivCash.setTextColor(MPTheme.cashButtonTextColor)
        ivCash.setElevation(customSizeDimens(R.dimen._10sdp))

        //adding attributes in button - iv Credit
        ivCredit.setCustomTextSize(R.dimen._13ssp)
        ivCredit.text = localizedString(R.string.icon_credit_card)
        ivCredit.typeface = MPTheme.fontIcon
        ivCredit.setTextColor(MPTheme.cardButtonTextColor)
        ivCredit.setElevation(customSizeDimens(R.dimen._10sdp))
        //adding attributes in button - tvcash
        tvCash.setCustomTextSize(R.dimen._9ssp)
        // The returned triple is used as follows: first fills the cash label, second fills the
        // card label, and third decides whether those amounts are shown at all.
        val cashPrice = MPPaymentHelper.getCashCardPriceForButtons(
            MPAddOrderManager.currentCheckBalance
        )
        if (cashPrice.third) {
            tvCash.text =
                localizedString(R.string.cash_amt) + "\n" + getAmountWithCurrency(cashPrice.first)
            tvCard.text =
                localizedString(R.string.card_amt) + "\n" + getAmountWithCurrency(cashPrice.second)
        } else {
            tvCard.text = localizedString(R.string.card_amt)
            tvCash.text = localizedString(R.string.cash_amt)
        }
        tvCash.setAllCaps(false)
        tvCash.typeface = MPTheme.regularFont
        tvCash.setTextColor(MPTheme.cashButtonTextColor)

        //adding attributes in button - tvCard
        tvCard.setCustomTextSize(R.dimen._9ssp)
        tvCard.setAllCaps(false)
        tvCard.typeface = MPTheme.regularFont
        tvCard.setTextColor(MPTheme.cardButtonTextColor)
        // Writes the same button labels again and also sets the balance-due label from the current
        // check balance.
        updateCreditAmount()


        btnCash.addBorderWithBg(
            MPTheme.cashButtonBGColor, MPTheme.cashButtonBGColor, 0, 0,
            0, 0, customSizeDimens(R.dimen._2sdp)
        )
        btnCredit.addBorderWithBg(
            MPTheme.cardButtonColor, MPTheme.cardButtonColor, 0, 0,
            0, 0, customSizeDimens(R.dimen._2sdp)
        )

        // Pay Button

        btnPay.text = toUpper(localizedString(R.string.pay_now))
        btnPay.setTextColor(MPTheme.whiteColor)
        btnPay.setCustomTextSize(R.dimen._9ssp)
        btnPay.typeface = MPTheme.semiBoldFont
        btnPay.gravity = Gravity.CENTER
        btnPay.insetTop = 0
        btnPay.insetBottom = 0
        btnPay.backgroundTintList = ColorStateList.valueOf(MPTheme.cashGreenColor)
        btnPay.setElevation(customSizeDimens(R.dimen._2sdp))
        btnPay.cornerRadius = customSizeDimens(R.dimen._2sdp).toInt()

        // Pay-only mode shows the single Pay button and hides both payment buttons. Otherwise
        // credit is shown and cash depends on configuration.
        if ((MPUtility.isRunningOnESeries() || MPCommonFunctions.isCDSInternallyAttachedToPOS()) &&
            MPCommonFunctions.isPayOnlyEnabled()
        ) {
            btnPay.show()
            btnCash.hide()
            btnCredit.hide()

        } else {
            btnPay.hide()
            // A nonzero "disableCashPayment" value, such as 1, gives GONE; a missing key defaults
            // to 0 and gives VISIBLE.
            btnCash.setVisibility(
                if (MPConfigurationManager.getConfigurationIntValueForKey(
                        "disableCashPayment", 0
                    ) != 0
                ) GONE else VISIBLE
            )
            btnCredit.show()
        }

        // Pay goes to the pay callback. Cash and credit start a transaction with their pay type
        // and the flag shown.
        btnPay.setClickWithDebounce {
            payCallbackRef.get()?.onPayOnlyClicked()
        }
        btnCash.setClickWithDebounce {
            listenerRef.get()?.onStartTransaction(MPOrderPayType.CASH, false)
        }

        btnCredit.setClickWithDebounce {
            listenerRef.get()?.onStartTransaction(MPOrderPayType.CREDIT_CARD, true)
        }


    }

    /**
     * Reads width and height from this view's layoutParams, so those must already hold concrete
     * sizes. Lays out a three-column top row (left, centred, right) of value and caption, then the
     * pad, presets and buttons below it. yAxis accumulates the vertical offset down the panel.
     */
    fun setFrameOfActivityView() {
        val pWidth = layoutParams.width
        val pHeight = layoutParams.height

        tvAmtTenderedTxt.measure(
            MeasureSpec.UNSPECIFIED,
            MeasureSpec.UNSPECIFIED
        )
        tvAmtTenderedValue.measure(
            MeasureSpec.UNSPECIFIED,
            MeasureSpec.UNSPECIFIED
        )
        tvChangeAmtValue.measure(
            MeasureSpec.UNSPECIFIED,
            MeasureSpec.UNSPECIFIED
        )
        tvChangeAmtTxt.measure(
            MeasureSpec.UNSPECIFIED,
            MeasureSpec.UNSPECIFIED
        )

        tvBalTxt.measure(
            MeasureSpec.UNSPECIFIED,
            MeasureSpec.UNSPECIFIED
        )
        tvBalValue.measure(
            MeasureSpec.UNSPECIFIED,
            MeasureSpec.UNSPECIFIED
        )

        // contentView covers the whole panel from the origin, so coordinates of its children match
        // this view's own coordinates.
        contentView.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                0,
                0,
                pWidth,
                pHeight
            )
        )

        var yAxis = MPUtility.kDefaultInternalSmallPadding()

        tvAmtTenderedValue.measure(
            MeasureSpec.UNSPECIFIED,
            MeasureSpec.UNSPECIFIED
        )
        tvAmtTenderedValue.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultInternalSmallPadding(),
            yAxis,
            tvAmtTenderedValue.measuredWidth,
            tvAmtTenderedValue.measuredHeight
        )
        tvBalValue.measure(
            MeasureSpec.UNSPECIFIED,
            MeasureSpec.UNSPECIFIED
        )
        tvBalValue.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.centerOrigin(pWidth, tvBalValue.measuredWidth),
            yAxis,
            tvBalValue.measuredWidth,
            tvBalValue.measuredHeight
        )

        //draw change amount value
        tvChangeAmtValue.measure(
            MeasureSpec.UNSPECIFIED,
            MeasureSpec.UNSPECIFIED
        )
        tvChangeAmtValue.layoutParams = MPUtility.getConstraintLayoutParam(
            pWidth - tvChangeAmtValue.measuredWidth -
                    MPUtility.kDefaultInternalSmallPadding(),
            yAxis,
            tvChangeAmtValue.measuredWidth,
            tvChangeAmtValue.measuredHeight
        )
        // The row advances by the balance value's height only; all three values use the same text
        // size.
        yAxis += tvBalValue.measuredHeight

        //draw amount tendered text
        tvAmtTenderedTxt.measure(
            MeasureSpec.UNSPECIFIED,
            MeasureSpec.UNSPECIFIED
        )
        tvAmtTenderedTxt.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultInternalSmallPadding(),
            yAxis,
            tvAmtTenderedTxt.measuredWidth,
            tvAmtTenderedTxt.measuredHeight
        )

        //draw balance due text
        tvBalTxt.measure(
            MeasureSpec.UNSPECIFIED,
            MeasureSpec.UNSPECIFIED
        )
        tvBalTxt.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.centerOrigin(pWidth, tvBalTxt.measuredWidth),
            yAxis,
            tvBalTxt.measuredWidth,
            tvBalTxt.measuredHeight
        )

        //draw change amount tendered text
        tvChangeAmtTxt.measure(
            MeasureSpec.UNSPECIFIED,
            MeasureSpec.UNSPECIFIED
        )
        tvChangeAmtTxt.layoutParams = MPUtility.getConstraintLayoutParam(
            pWidth - tvChangeAmtTxt.measuredWidth -
                    MPUtility.kDefaultInternalSmallPadding(),
            yAxis,
            tvChangeAmtTxt.measuredWidth,
            tvChangeAmtTxt.measuredHeight
        )
        // The captions advance the offset again, plus a gap before the pad area.
        yAxis += tvBalTxt.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding()

        // Everything below the header goes to the amount pad and the right column.
        val amtViewHeight = pHeight - yAxis
        // Both side paddings are removed twice. For example, with pWidth 1000 and both paddings
        // 10, totalWidth is 960, giving 576 for the pad and 384 for the right column.
        val totalWidth =
            pWidth - (MPUtility.kDefaultInternalSmallPadding() + MPUtility.kDefaultExtraSmallMediumPadding()) * 2
        // toInt truncates, so the two parts can sum to one pixel less than totalWidth.
        val firstHalf = (totalWidth * 0.6).toInt()
        val secondHalf = (totalWidth * 0.4).toInt()
        amountView.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultExtraSmallMediumPadding(),
                yAxis,
                firstHalf,
                amtViewHeight
            )
        )
        // The pad lays out its own keys from the params set just above, so setting the params must
        // come first.
        amountView.setFrameOfView()
        amountView.requestFocus()
        // The right column gives 45% of its height to the presets and splits 55% into two equal
        // button heights; a rightSideHeight of 400 gives 180 for presets and 110 per button.
        val rightSideHeight =
            amtViewHeight - MPUtility.kDefaultInternalSmallPadding() - MPUtility.kDefaultExtraSmallPadding()
        val rightSideFirstHalf = (rightSideHeight * 0.45).toInt()
        val rightSideSecondHalf = (rightSideHeight * 0.55).toInt() / 2

// update vars
        val amtHeight = rightSideFirstHalf
        val cashButtonHeight = rightSideSecondHalf

        val amtParentY = yAxis + MPUtility.kDefaultExtraSmallPadding()
        // The right column starts after the left padding, the pad width and a gap.
        val amtParentX = MPUtility.kDefaultExtraSmallMediumPadding() * 2 + firstHalf +
                MPUtility.kDefaultInternalSmallPadding()
        // Preset buttons are removed and rebuilt on every layout pass.
        createPreTenderedAmountButtons(amtParentY, amtParentX, secondHalf, amtHeight)

        val cashYPosition = amtParentY + amtHeight
        // Branches are tried in order: when cash is visible, cash and credit stack; otherwise a
        // visible Pay button is laid out alone; otherwise a visible credit button is. If none is
        // visible, no button is placed.
        if (btnCash.visibility == VISIBLE) {

            btnCash.measure(
                MeasureSpec.UNSPECIFIED,
                MeasureSpec.UNSPECIFIED
            )
            btnCash.layoutParams = MPUtility.getConstraintLayoutParam(
                amtParentX,
                cashYPosition,
                secondHalf,
                cashButtonHeight
            )


            ivCash.measure(
                MeasureSpec.UNSPECIFIED,
                MeasureSpec.UNSPECIFIED
            )
            // The icon sits at a fixed left inset and is centred vertically within the button
            // height.
            ivCash.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultSmallMediumPadding(),
                MPUtility.centerOrigin(cashButtonHeight, ivCash.measuredHeight),
                ivCash.measuredWidth,
                ivCash.measuredHeight
            )


            tvCash.measure(
                MeasureSpec.UNSPECIFIED,
                MeasureSpec.UNSPECIFIED
            )
            tvCash.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(
                    secondHalf,
                    tvCash.measuredWidth
                ),
                MPUtility.centerOrigin(
                    cashButtonHeight,
                    tvCash.measuredHeight
                ),
                tvCash.measuredWidth,
                tvCash.measuredHeight
            )

            // Credit sits one button height plus half a small padding below cash.
            val creditButtonYPosition =
                cashYPosition + (MPUtility.kDefaultInternalSmallPadding() / 2) +
                        (cashButtonHeight)

            btnCredit.measure(
                MeasureSpec.UNSPECIFIED,
                MeasureSpec.UNSPECIFIED
            )
            btnCredit.layoutParams = MPUtility.getConstraintLayoutParam(
                amtParentX,
                creditButtonYPosition,
                secondHalf,
                cashButtonHeight
            )
            ivCredit.measure(
                MeasureSpec.UNSPECIFIED,
                MeasureSpec.UNSPECIFIED
            )
            ivCredit.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultSmallMediumPadding(),
                MPUtility.centerOrigin(
                    cashButtonHeight,
                    ivCredit.measuredHeight
                ),
                ivCredit.measuredWidth,
                ivCredit.measuredHeight
            )


            tvCard.measure(
                MeasureSpec.UNSPECIFIED,
                MeasureSpec.UNSPECIFIED
            )
            tvCard.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(secondHalf, tvCard.measuredWidth),
                MPUtility.centerOrigin(cashButtonHeight, tvCard.measuredHeight),
                tvCard.measuredWidth,
                tvCard.measuredHeight
            )
        } else if (btnPay.visibility == VISIBLE) {
            // The single Pay button is one button height plus three paddings tall. It is placed by
            // centerOrigin within the band two button heights tall.
            val totalHeight =
                cashButtonHeight + MPUtility.kDefaultInternalSmallPadding() * 3
            btnPay.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            btnPay.layoutParams = MPUtility.getConstraintLayoutParam(
                amtParentX,
                cashYPosition + MPUtility.centerOrigin(
                    cashButtonHeight * 2,
                    totalHeight
                ),
                secondHalf,
                totalHeight
            )
        }
        else if (btnCredit.visibility == VISIBLE) {
            // With cash hidden, credit takes the same taller, centred slot as the Pay button, and
            // its icon and label centre against totalHeight.
            val totalHeight =
                (MPUtility.kDefaultInternalSmallPadding() * 3) + cashButtonHeight
            btnCredit.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            btnCredit.layoutParams = MPUtility.getConstraintLayoutParam(
                amtParentX,
                cashYPosition + MPUtility.centerOrigin(
                    cashButtonHeight * 2,
                    totalHeight
                ),
                secondHalf,
                totalHeight
            )
            ivCredit.measure(
                MeasureSpec.UNSPECIFIED,
                MeasureSpec.UNSPECIFIED
            )
            ivCredit.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultSmallMediumPadding(),
                MPUtility.centerOrigin(
                    totalHeight,
                    ivCredit.measuredHeight
                ),
                ivCredit.measuredWidth,
                ivCredit.measuredHeight
            )


            tvCard.measure(
                MeasureSpec.UNSPECIFIED,
                MeasureSpec.UNSPECIFIED
            )
            tvCard.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(secondHalf, tvCard.measuredWidth),
                MPUtility.centerOrigin(totalHeight, tvCard.measuredHeight),
                tvCard.measuredWidth,
                tvCard.measuredHeight
            )

        }


    }

    /**
     * Leaves pay-only mode by showing both payment buttons. Cash is shown here without consulting
     * "disableCashPayment".
     */
    fun convertPayBtnToCash() {
        btnPay.hide()
        btnCash.show()
        btnCredit.show()
        setFrameOfActivityView()
    }

    /**
     * Lays the configured presets out in a two-column grid starting at the given corner, with cell
     * sizes taken from the given area.
     */
    private fun createPreTenderedAmountButtons(
        currentParentY: Int,
        currentParentX: Int,
        fullWidth: Int,
        fullHeight: Int
    ) {
        var currentParentY = currentParentY
        val preAmtStrings = MPCommonFunctions().payScreenPreTenderedAmounts
        var preAmtColor = MPTheme.amtPadColor

        if (MPUtility.isJustkbPOSFlavor()) preAmtColor = MPTheme.darkColor
        // Without this removal, each layout pass would stack another set of buttons, because this
        // runs on every amount change.
        preAmountButtons.forEach { removeView(it) }
        preAmountButtons.clear()
        if (preAmtStrings.isNotEmpty()) {
            // Each cell is half the width and half the height, minus gaps, so two rows fill the
            // given area.
            val width = (fullWidth - MPUtility.kDefaultExtraSmallMediumPadding()) / 2
            val height =
                (fullHeight - MPUtility.kDefaultExtraSmallMediumPadding() - MPUtility.kDefaultInternalSmallPadding() / 2) / 2

            for (i in preAmtStrings.indices) {
                val currentPreAmt: MPPredefinedTipDM = preAmtStrings[i]
                val preAmountButton = MaterialTextView(ctx)
                // Buttons are children of this view rather than contentView; contentView sits at
                // the origin, so the coordinates agree.
                addView(preAmountButton)
                preAmountButtons.add(preAmountButton)
                preAmountButton.text = currentPreAmt.tipLabel
                preAmountButton.setAllCaps(true)
                preAmountButton.setCustomTextSize(R.dimen._10ssp)
                preAmountButton.setTextColor(preAmtColor)
                preAmountButton.typeface = MPTheme.regularFont
                preAmountButton.gravity = Gravity.CENTER
                preAmountButton.addCornerRadius(MPTheme.payViewGrayColor, sizeInDP(ctx, 6f))
                // Each handler captures its own preset from this iteration.
                preAmountButton.setClickWithDebounce {
                    onPreAmountClicked(currentPreAmt)
                }

                // two buttons per row: even positions go to the right column,
                // every odd position after the first starts a new row
                var buttonXPosition = currentParentX
                // Tracing indices: i=0 gives index 1 (left column, first row), i=1 gives index 2
                // (right column), and i=2 gives index 3, which moves down one row to the left
                // column.
                val index = i + 1
                if (index % 2 == 0) {
                    buttonXPosition += width + MPUtility.kDefaultExtraSmallMediumPadding()
                }
                if (index != 1 && index % 2 != 0) {
                    currentParentY += MPUtility.kDefaultExtraSmallMediumPadding() + height
                }

                preAmountButton.measure(
                    MeasureSpec.UNSPECIFIED,
                    MeasureSpec.UNSPECIFIED
                )
                preAmountButton.layoutParams = MPUtility.getConstraintLayoutParam(
                    buttonXPosition,
                    currentParentY,
                    width,
                    height
                )


            }
        }
    }

    /**
     * Maps pad positions to actions. 4 splits in two, 8 in three and 12 asks for a count. 5–7
     * enter digits 4–6, 9–11 enter 7–9, and any other unlisted position enters itself as a digit.
     * 13 enters "0", 14 enters "00", 15 clears and 16 deletes one digit.
     */
    override fun onAmountSelect(position: Int) {
        when (position) {
            4 -> { // split the balance into two
                resetSplitValues()
                divideAmount(2)
            }

            5, 6, 7 -> {
                resetSplitValues()
                onAmountEntered((position - 1).toString())
            }

            8 -> {
                resetSplitValues()
                divideAmount(3)
            }

            9, 10, 11 -> {
                resetSplitValues()
                onAmountEntered((position - 2).toString())
            }

            12 -> {
                MPDialogManager.showAmountEnterDialog(
                    localizedString(R.string.enter_split_count),
                    object : AmountListener {
                        // Counts of zero or below are ignored, and the split state is left as it
                        // was.
                        override fun onAmountEnter(amount: Int) {
                            if (amount > 0) {
                                resetSplitValues()
                                divideAmount(amount)
                            }
                        }
                    }, MPAmountPadType.NUMBER
                )
            }

            13 -> {

                // Skips the zero only when the whole string is exactly "0"; for an empty string
                // one zero is appended.
                if ((enteredAmountStr.toString() != "0")) {
                    resetSplitValues()
                    onAmountEntered("0")
                }
            }

            14 -> {
                // Adds two zeros through two separate calls, each checked against the 12-character
                // cap, unless the string is exactly "00".
                if ((enteredAmountStr.toString() != "00")) {
                    resetSplitValues()
                    onAmountEntered("0")
                    onAmountEntered("0")
                }
            }

            15 -> {
                resetSplitValues()
                clearTenderAmount()
            }

            16 -> {
                resetSplitValues()
                removePinByOne()
            }

            else -> {
                resetSplitValues()
                onAmountEntered(position.toString())
            }
        }
    }

    /**
     * Turns a split count into a tendered amount. With a check balance of 25.00 and divideBy 2,
     * the share is 12.5, which is entered as "1250". With divideBy 1 the count equals the
     * dividend, so the full balance is entered.
     */
    private fun divideAmount(divideBy: Int) {
        if (MPPaymentManager.isOrderAlreadyPaid()) {
            QMessage.showToast(
                localizedString(R.string.closed_order_can_not_be_modified)
            )
            return
        }
        splitPaymentDividend = divideBy
        splitPaymentCount = 1
        val splittedAmount = getSplittedPaymentAmount()
        val twoDigitDecimalValue = splittedAmount.roundTo2Decimal()
        MPPaymentManager.enteredAmount = twoDigitDecimalValue
        // Clearing first makes the split share replace whatever was typed before.
        enteredAmountStr.clear()
        // Converting to a cents string makes onAmountEntered's division by 100 give back the
        // rounded share.
        onAmountEntered((twoDigitDecimalValue * 100).toInt().toString())
        updateAmounts()
        splitPaymentCount = 1
    }

    private fun clearTenderAmount() {
        enteredAmountStr.clear()
        tenderedAmount = 0.0
        updateAmounts()
    }

    /**
     * Deletes the last digit; for example "1250" becomes "125", or 1.25. An emptied string gives
     * 0.0.
     */
    private fun removePinByOne() {
        if (enteredAmountStr.isNotEmpty()) {
            enteredAmountStr.setLength(enteredAmountStr.length - 1)
            tenderedAmount =
                if (enteredAmountStr.isNotEmpty()) enteredAmountStr.toString().toDouble() / 100 else 0.0
            tvAmtTenderedValue.text = getAmountWithCurrency(tenderedAmount)
            updateAmounts()
        }
    }

    /**
     * Appends digits unless the order is already paid, then pushes the new amount to the shared
     * payment manager and refreshes the labels.
     */
    private fun onAmountEntered(amount: String) {
        if (MPPaymentManager.isOrderAlreadyPaid()) {
            QMessage.showToast(
                localizedString(R.string.closed_order_can_not_be_modified)
            )
            return
        }
        // At 12 characters new input is dropped and the length stays at 12.
        if (enteredAmountStr.length < 12) {
            enteredAmountStr.append(amount)
        } else {
            enteredAmountStr.setLength(12)
        }
        // Leading zeros do not matter here; "0005" parses to 5 and gives 0.05.
        tenderedAmount = enteredAmountStr.toString().toDouble() / 100
        MPPaymentManager.enteredAmount = tenderedAmount
        // This reads MPPaymentManager.enteredAmount back into tenderedAmount, so the write on the
        // line above must happen first.
        updateTenderedAmountOnTopBar()
        updateAmounts()
    }

    /**
     * Most pad keys call this first, so typing after a split ends the split.
     */
    private fun resetSplitValues() {
        splitPaymentDividend = 0
        splitAmount = 0.0
        splitPaymentCount = 0
    }

    /**
     * For example, with 20.00 requested and 23.47 tendered, changeAmount is 3.47. Nickel rounding
     * affects only the displayed text.
     */
    private fun updateAmounts() {
        changeAmount = if (tenderedAmount > requestedAmount) tenderedAmount - requestedAmount else 0.0
        if (enableNickelRounding)
            tvChangeAmtValue.text = getAmountWithCurrency(changeAmount.roundToNickel())
        else
            tvChangeAmtValue.text = getAmountWithCurrency(changeAmount)

        tvAmtTenderedValue.text = getAmountWithCurrency(tenderedAmount)
        setFrameOfActivityView()
    }

    /**
     * Stores both amounts, mirrors the tendered amount to the payment manager and relays out the
     * panel.
     */
    private fun updateTenderedAmount(tenderedAmount: Double, changeAmount: Double) {
        tvAmtTenderedValue.text = getAmountWithCurrency(tenderedAmount)
        if (enableNickelRounding)
            tvChangeAmtValue.text = getAmountWithCurrency(changeAmount.roundToNickel())
        else
            tvChangeAmtValue.text = getAmountWithCurrency(changeAmount)
        this.tenderedAmount = tenderedAmount
        this.changeAmount = changeAmount
        MPPaymentManager.enteredAmount = tenderedAmount
        setFrameOfActivityView()
    }

    /**
     * Returns early without changes if there is no current order or check. It fills the payment
     * object's identifiers, recomputes an active split share capped at the check balance, syncs
     * the labels, then rebuilds the digit string so further typing continues from the shown
     * amount; 7.5 becomes "750".
     */
    fun refreshTenderedAmount() {
        val currentOrder: CBOrder = MPAddOrderManager.currentOrder ?: return
        val currentCheck: CBCheck = MPAddOrderManager.getCheckFromOrder(
            currentOrder,
            MPAddOrderManager.getCurrentCheckID() ?: ""
        ) ?: return
        // Called before paymentObject is read below.
        MPPaymentManager.getPaymentForOrder()
        if (MPPaymentManager.paymentObject != null) {
            MPPaymentManager.paymentObject?.orderID = currentOrder.orderID
            MPPaymentManager.paymentObject?.orderNumber = currentOrder.orderNumber
            MPPaymentManager.paymentObject?.refNumber = currentOrder.refNumber
            totalAmount = currentCheck.total
        } else {
            totalAmount = currentCheck.total
        }
        val checkBalanceAmount = currentCheck.balanceAmount ?: 0.0
        if (splitPaymentDividend > 0) {
            MPPaymentManager.enteredAmount = getSplittedPaymentAmount()
            // For example, a split of 30 three ways gives 10, but with only 8 left on the check
            // the entered amount becomes 8.
            if (checkBalanceAmount < (MPPaymentManager.enteredAmount ?: 0.0)) {
                MPPaymentManager.enteredAmount = checkBalanceAmount
            }
        }
        updateTenderedAmountOnTopBar()
        if (tenderedAmount > 0) {
            enteredAmountStr.clear()
            enteredAmountStr.append((tenderedAmount.roundTo2Decimal() * 100).toInt())
        } else {
            enteredAmountStr.clear()
        }
    }

    /**
     * The first call captures the current balance into splitAmount, and later calls divide that
     * captured value even if the balance changes. With 30 captured, a dividend of 3 and a count of
     * 1, it returns 10. When count equals dividend, including 0 and 0, it returns the current
     * balance.
     */
    private fun getSplittedPaymentAmount(): Double {
        var checkBalanceAmount = MPAddOrderManager.currentCheckBalance
        if (splitAmount == 0.0) {
            splitAmount = checkBalanceAmount
        }
        if (splitPaymentCount != splitPaymentDividend) {
            checkBalanceAmount = if (splitAmount > 0.0) splitAmount / splitPaymentDividend
            else 0.0
        }
        return checkBalanceAmount
    }

    /**
     * Loads the tendered amount from the payment manager and zeroes the bar tab adjustment. It
     * passes the stored changeAmount on unchanged; change is recomputed only in updateAmounts.
     */
    fun updateTenderedAmountOnTopBar() {
        val order = MPAddOrderManager.currentOrder
        val currentCheck = order?.let {
            MPAddOrderManager.getCheckFromOrder(
                it,
                MPAddOrderManager.getCurrentCheckID() ?: ""
            )
        }
        var balanceAmount = order?.let {
            currentCheck?.balanceAmount
        } ?: 0.0
        tenderedAmount = MPPaymentManager.enteredAmount ?: 0.0
        MPPaymentManager.barTabAdjustingAmount = 0.0

        MPAddOrderManager.currentOrder
        var gateway: CBPaymentGateway? = null
        // If the gateway lookup throws, gateway stays null and the surcharge block below is
        // skipped.
        try {
            gateway =
                MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        } catch (e: Exception) {
        }
        val creditSurcharge =
            MPPaymentGatewayManager.getSurchargeObjectForLocation(gateway, "")

        if (MPCommonFunctions.enableConsumerChoice && balanceAmount > 0 &&
            MPCommonFunctions.enableCreditSurcharge == 1 && gateway != null
        ) {
            // the surcharge type is only inspected here; nothing is adjusted
            if ((creditSurcharge?.value ?: 0.0) > 0) {
                if (creditSurcharge?.valueType?.let { toUpper(it) } == "AMT") {
                } else if (creditSurcharge?.valueType?.let { toUpper(it) } == "PCT") {
                }
            }
        }
        updateTenderedAmount(tenderedAmount, changeAmount)
    }

    /**
     * Preset taps end any split. AMT enters the value directly; 20.0 becomes "2000". PCT takes a
     * percentage of the check balance; 10 of 45.60 gives 4.56, entered as "456". Any other type
     * does nothing.
     */
    private fun onPreAmountClicked(item: MPPredefinedTipDM) {
        splitAmount = 0.0
        splitPaymentCount = 0
        splitPaymentDividend = 0
        if (item.tipType == "AMT") {
            enteredAmountStr.clear()
            onAmountEntered(((item.value ?: 0.0) * 100).toInt().toString())
            // Overwrites the manager's amount with the raw preset value after onAmountEntered has
            // stored its parsed value.
            MPPaymentManager.enteredAmount = item.value
        } else if (item.tipType == "PCT") {
            val currentAmount =
                MPAddOrderManager.currentCheckBalance * (item.value ?: 0.0) / 100.0
            val tenderAmountWithDecimal = currentAmount.roundTo2Decimal()
            enteredAmountStr.clear()
            onAmountEntered((tenderAmountWithDecimal * 100).toInt().toString())
        }
    }

    /**
     * Updates the requested amount first so the change calculation and labels use the current
     * balance, then syncs the tendered amount, labels and layout.
     */
    fun refreshData() {
        requestedAmount = MPAddOrderManager.currentCheckBalance
        refreshPayScreenTenderedAmount()
        updateCreditAmount()
        setFrameOfActivityView()
    }

    fun getTenderedAmount(): Double {
        return tenderedAmount
    }

    fun getChangeAmount(): Double {
        return changeAmount
    }

    fun refreshPayScreenTenderedAmount() {
        refreshTenderedAmount()
    }

    /**
     * Resets per-check state for a new payment. requestedAmount is set before designActivityView
     * so the balance label shows it. This does not lay the view out or reset
     * MPPaymentManager.enteredAmount.
     */
    fun initValues() {
        requestedAmount = MPAddOrderManager.currentCheckBalance
        designActivityView()
        enteredAmountStr.clear()
        tenderedAmount = 0.0
        changeAmount = 0.0
        totalAmount = 0.0
        splitAmount = 0.0
        splitPaymentCount = 0
        splitPaymentDividend = 0
    }


    /**
     * Refreshes the balance label and the cash/card button labels from the current check balance,
     * using the same triple rule as designActivityView.
     */
    private fun updateCreditAmount() {
        tvBalValue.text = getAmountWithCurrency(MPAddOrderManager.currentCheckBalance)
        val cashPrice = MPPaymentHelper.getCashCardPriceForButtons(
            MPAddOrderManager.currentCheckBalance
        )
        if (cashPrice.third) {
            tvCash.text =
                localizedString(R.string.cash_amt) + "\n" + getAmountWithCurrency(cashPrice.first)
            tvCard.text =
                localizedString(R.string.card_amt) + "\n" + getAmountWithCurrency(cashPrice.second)
        } else {
            tvCard.text = localizedString(R.string.card_amt)
            tvCash.text = localizedString(R.string.cash_amt)
        }
    }

    // MARK: - Getter Methods
    fun getPayScreenSplitedCount(): Int {
        return splitPaymentCount
    }

    /**
     * Returns the split dividend; 0 means no split is active.
     */
    fun getPayScreenSplitDevidentCount(): Int {
        return splitPaymentDividend
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

    }

    /**
     * Notified when the Pay button is tapped in pay-only mode.
     */
    interface MPPayViewListener {
        fun onPayOnlyClicked()
    }
}
