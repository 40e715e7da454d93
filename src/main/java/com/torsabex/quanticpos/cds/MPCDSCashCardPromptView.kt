/*
 * Shows a customer-facing payment prompt with a titled top bar, a Cash button and a Card button,
 * each with an icon drawn on it, and an optional Other Options button. Construction creates and
 * styles every child. updateData sets the button visibility and the cash and card labels for the
 * current check, then calls setFrameOfActivityView. That method places every child with absolute
 * constraint params worked out from this view's own layoutParams size, so that size must be set
 * before either method runs. Each button sends its MPPaymentAction to the same listener the top
 * bar receives.
 */
package com.torsabex.quanticpos.cds

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaymentAction
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPPaymentHelper
import com.torsabex.quanticpos.utils.MPTheme
import kotlin.math.roundToInt

class MPCDSCashCardPromptView(
    private val ctx: Context,
    private val listeners: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx) {
    //region Variable
    private val showOtherOptionOnCashCardPrompt: Boolean =
        MPConfigurationManager.getConfigurationIntValueForKey(
            "showOtherOptionOnCashCardPrompt", 0
        ) == 1
    //endregion

    //region View Variable
    private lateinit var btnCash: MaterialButton
    /**
     * All lateinit views are assigned from init through initializeAllView, before any public
     * method can be called on the instance.
     */
    private lateinit var btnCard: MaterialButton
    private lateinit var btnOtherOptions: MaterialButton
    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var ivCash: MaterialTextView
    private lateinit var ivCard: MaterialTextView
    //endregion

    //region init function
    init {
        initializeAllView()
    }
    //endregion

    //region initializeAllView
    private fun initializeAllView() {
        // Children are added before designActivityView runs, because that method reads every
        // lateinit field. The icons are added after the buttons so they sit later in drawing
        // order.
        btnCash = MaterialButton(ctx)
        addView(btnCash)
        btnCard = MaterialButton(ctx)
        addView(btnCard)
        btnOtherOptions = MaterialButton(ctx)
        addView(btnOtherOptions)

        vwTopBar = MPCommonDialogTopBar(ctx, listeners)
        addView(vwTopBar)

        ivCash = MaterialTextView(ctx)
        addView(ivCash)
        ivCard = MaterialTextView(ctx)
        addView(ivCard)

        designActivityView()
    }
    //endregion

    //region designActivityView
    private fun designActivityView() {
        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(localizedString(R.string.pricing_options))

        // design for Cash button
        btnCash.setTextColor(MPTheme.cashButtonTextColor)
        btnCash.typeface = MPTheme.semiBoldFont
        btnCash.setCustomTextSize(R.dimen._14ssp)
        btnCash.isAllCaps = false
        // The zero amount is only placeholder text. updateData replaces it on both buttons.
        btnCash.text = localizedString(R.string.cash_amt) + " " + getAmountWithCurrency(0.0)
        btnCash.backgroundTintList =
            ColorStateList.valueOf(MPTheme.cashButtonBGColor)
        btnCash.cornerRadius = customSizeDimens(R.dimen._2sdp).toInt()
        // With zero top and bottom insets the background fills the whole measured height, so the
        // height used in setFrameOfActivityView matches the visible button.
        btnCash.insetBottom = 0
        btnCash.insetTop = 0
        btnCash.setPadding(
            0, MPUtility.kDefaultInternalPadding(),
            0, MPUtility.kDefaultInternalPadding()
        )

        // design for Card button
        btnCard.setTextColor(MPTheme.whiteColor)
        btnCard.typeface = MPTheme.semiBoldFont
        btnCard.setCustomTextSize(R.dimen._14ssp)
        btnCard.isAllCaps = false
        btnCard.text = ctx.getString(R.string.card) + " " +
                getAmountWithCurrency(0.0)
        btnCard.backgroundTintList =
            ColorStateList.valueOf(MPTheme.primaryColor)
        btnCard.cornerRadius = customSizeDimens(R.dimen._2sdp).toInt()
        btnCard.insetBottom = 0
        btnCard.insetTop = 0
        btnCard.setPadding(
            0, MPUtility.kDefaultInternalPadding(),
            0, MPUtility.kDefaultInternalPadding()
        )

        // design for Other option button
        btnOtherOptions.setTextColor(MPTheme.highlightColor)
        btnOtherOptions.typeface = MPTheme.semiBoldFont
        btnOtherOptions.setCustomTextSize(R.dimen._14ssp)
        btnOtherOptions.isAllCaps = false
        btnOtherOptions.text = localizedString(R.string.other_options)
        btnOtherOptions.backgroundTintList =
            ColorStateList.valueOf(MPTheme.whiteColor)
        btnOtherOptions.cornerRadius = customSizeDimens(R.dimen._6sdp).toInt()
        btnOtherOptions.insetBottom = 0
        btnOtherOptions.insetTop = 0
        btnOtherOptions.strokeColor =
            ColorStateList.valueOf(MPTheme.highlightColor)
        btnOtherOptions.strokeWidth = customSizeDimens(R.dimen._1sdp).toInt()
        btnOtherOptions.setPadding(
            MPUtility.kDefaultInternalMediumPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalMediumPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )
        // Starts hidden. updateData makes it visible when asked, and setFrameOfActivityView
        // lays it out only while it is visible.
        hide(btnOtherOptions)

        //design for Cash icon
        ivCash.setTextColor(MPTheme.whiteColor)
        ivCash.typeface = MPTheme.fontIcon
        ivCash.setCustomTextSize(R.dimen._28ssp)
        ivCash.isAllCaps = false
        ivCash.text = MPCommonFunctions.currencyPayIcon
        ivCash.gravity = Gravity.CENTER
        // The elevation keeps the icon drawn above the button, which has its own elevation, even
        // though the two overlap.
        ivCash.elevation = 20f

        //design for Card icon
        ivCard.setTextColor(MPTheme.whiteColor)
        ivCard.typeface = MPTheme.fontIcon
        ivCard.setCustomTextSize(R.dimen._28ssp)
        ivCard.isAllCaps = false
        ivCard.text = localizedString(R.string.icon_credit_card)
        ivCard.gravity = Gravity.CENTER
        ivCard.elevation = 20f

        // Debounced so that a quick double tap does not send the same payment choice to the
        // listener twice.
        btnCash.setClickWithDebounce {
            listeners.onSelectOption(MPPaymentAction.CASH)
        }
        btnCard.setClickWithDebounce {
            listeners.onSelectOption(MPPaymentAction.CREDIT)
        }
        btnOtherOptions.setClickWithDebounce {
            listeners.onSelectOption(MPPaymentAction.OTHER)
        }
    }
    //endregion

    // region setFrameOfActivityView
    fun setFrameOfActivityView() {
        // These are read as concrete pixel sizes. MATCH_PARENT or WRAP_CONTENT here would feed
        // their negative constants into every position below.
        val intParentWidth = layoutParams.width
        val intParentHeight = layoutParams.height

        vwTopBar.requiredHeight
        vwTopBar.layoutParams =
            MPUtility.getConstraintLayoutParam(0, 0, intParentWidth, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()

        MPUtility.kDefaultInternalMediumPadding()

        var intYPos: Int
        var intHeight: Int
        // The cash and card buttons share half the parent width. For example, a parent 801 wide
        // gives 400.5, which rounds to 401.
        val intWidth = (intParentWidth * 0.5).roundToInt()
        val intXPos = MPUtility.centerOrigin(intParentWidth, intWidth)

        // measure(0,0) passes UNSPECIFIED for both dimensions, so measuredHeight is the button's
        // natural height for its current text. A two-line label from updateData makes it taller.
        btnCash.measure(0,0)
        intHeight = btnCash.measuredHeight

        // The cash button's bottom edge sits half a medium padding above the vertical centre, and
        // the card button starts half a padding below it. For example, with height 600, a button
        // 100 tall and padding 20: cash y = 300 − 100 − 10 = 190, ending at 290, and card y = 310.
        // Integer division means an odd padding such as 15 leaves a 14 px gap.
        intYPos =
            (intParentHeight / 2) - btnCash.measuredHeight - (MPUtility.kDefaultInternalMediumPadding() / 2)
        btnCash.layoutParams =
            MPUtility.getConstraintLayoutParam(intXPos, intYPos, intWidth, intHeight)

        // The icon is inset one medium padding from the button's left edge. Its y comes from
        // centerOriginByViewV with btnCash, after btnCash's layoutParams have been assigned above.
        ivCash.measure(0,0)
        ivCash.layoutParams =
            MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalMediumPadding() + intXPos,
                MPUtility.centerOriginByViewV(btnCash, ivCash), ivCash.measuredWidth, ivCash.measuredHeight
            )

        btnCard.measure(0,0)
        intHeight = btnCard.measuredHeight
        // This mirrors the cash position below the centre line. The value also stays in intYPos
        // for the Other Options button.
        intYPos = (intParentHeight / 2) + (MPUtility.kDefaultInternalMediumPadding() / 2)

        btnCard.layoutParams =
            MPUtility.getConstraintLayoutParam(intXPos, intYPos, intWidth, intHeight)

        ivCard.measure(0,0)
        ivCard.layoutParams =
            MPUtility.getConstraintLayoutParam(
                intXPos + MPUtility.kDefaultInternalMediumPadding(),
                MPUtility.centerOriginByViewV(btnCard, ivCard), ivCard.measuredWidth, ivCard.measuredHeight
            )

        // The button is given a frame only while it is visible. It sits one medium padding below
        // the card button and is centred horizontally using its own measured width.
        if (btnOtherOptions.visibility == View.VISIBLE) {
            // region set frame of OtherOption button
            btnOtherOptions.measure(0,0)
            btnOtherOptions.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(intParentWidth, btnOtherOptions.measuredWidth),
                intYPos + btnCard.measuredHeight + MPUtility.kDefaultInternalMediumPadding(),
                btnOtherOptions.measuredWidth, btnOtherOptions.measuredHeight
            )
            //endregion
        }
    }
    //endregion

    fun updateData(showOtherOptionBtn: Boolean) {
        // Shown when the parameter and the configuration both ask for it, as on the POS's
        // cash/card dialog; hidden otherwise.
        if (showOtherOptionBtn && showOtherOptionOnCashCardPrompt) {
            btnOtherOptions.visibility = View.VISIBLE
        } else if (btnOtherOptions.visibility == View.VISIBLE) {
            // Visibility is changed only when the button is currently shown, so a button that is
            // already hidden is left alone.
            hide(btnOtherOptions)
        }
        // The triple holds the cash price first, the card price second, and a flag third that
        // decides whether the amounts are shown on the labels.
        val cashCardPair = MPPaymentHelper.getCashCardPriceForButtons(MPAddOrderManager.currentCheckBalance)
        val cashAmt = cashCardPair.first
        val cardAmt = cashCardPair.second
        if(cashCardPair.third){
            // The newline puts the amount on a second line, which increases the measured button
            // height used by the layout.
            btnCard.text = "${localizedString(R.string.card_amt)}\n${getAmountWithCurrency(cardAmt)}"
            btnCash.text = "${localizedString(R.string.cash_amt)}\n${getAmountWithCurrency(cashAmt)}"
        }else{
            // Without the flag, each label shows only its text and no amount.
            btnCard.text = localizedString(R.string.card_amt)
            btnCash.text = localizedString(R.string.cash_amt)
        }

        // The layout is recomputed here because the text height and the button visibility may both
        // have changed. This call therefore also needs this view's layoutParams to be set first.
        setFrameOfActivityView()
    }
}
