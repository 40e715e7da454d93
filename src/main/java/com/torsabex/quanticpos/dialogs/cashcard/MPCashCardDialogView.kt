/*
 * Builds a payment choice screen with a header bar, two large buttons for cash and card that each
 * have an icon glyph laid over their left side, and an outlined other-options button that can be
 * hidden. All views are created and styled once during construction. setFrameOfActivityView then
 * places each child with absolute constraint params, working from this view's own layoutParams
 * size. updateData takes the current check balance through MPPaymentHelper, rewrites the button
 * labels and lays the screen out again. Each button reports its choice through
 * listeners.onSelectOption.
 */
package com.torsabex.quanticpos.dialogs.cashcard

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import androidx.core.view.isVisible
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

/**
 * Both parameters have the same listener type. listeners receives the payment choice, and
 * topBarDialogListener is handed only to the header bar.
 */
class MPCashCardDialogView(
    private val ctx: Context,
    private val listeners: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    private val topBarDialogListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx) {

    private lateinit var vwTopBar: MPCommonDialogTopBar

    private lateinit var btnOtherOptions: MaterialButton
    private lateinit var btnCash: MaterialButton
    private lateinit var btnCard: MaterialButton
    /**
     * Text views that show icon glyphs in MPTheme.fontIcon, placed over the left part of the
     * matching button.
     */
    private lateinit var ivCash: MaterialTextView
    private lateinit var ivCard: MaterialTextView

    /**
     * The config value is read once, when the view is built. Only a value of 1 shows the button; a
     * missing key falls back to 0 and hides it.
     */
    private val showOtherOptionOnCashCardPrompt: Boolean =
        MPConfigurationManager.getConfigurationIntValueForKey("showOtherOptionOnCashCardPrompt", 0) == 1


    init {
        initializeAllView()
    }

    private fun initializeAllView() {

        btnCash = MaterialButton(ctx)
        addView(btnCash)

        btnCard = MaterialButton(ctx)
        addView(btnCard)

        btnOtherOptions = MaterialButton(ctx)
        addView(btnOtherOptions)


        vwTopBar = MPCommonDialogTopBar(ctx, topBarDialogListener)
        addView(vwTopBar)

        // The icons are added after the buttons so that they sit above them in child order; their
        // elevation is set later in designActivityView.
        ivCash = MaterialTextView(ctx)
        addView(ivCash)

        ivCard = MaterialTextView(ctx)
        addView(ivCard)

        designActivityView()
    }


    private fun designActivityView() {
        setBackgroundColor(MPTheme.whiteColor)

        vwTopBar.setTitleForHeader(localizedString(R.string.pricing_options))

        btnCash.setTextColor(MPTheme.cashButtonTextColor)
        btnCash.setTypeface(MPTheme.semiBoldFont)
        btnCash.setCustomTextSize(R.dimen._25ssp)
        btnCash.isAllCaps = false
        // This is a label with a zero amount, shown until updateData sets the real amounts.
        btnCash.text = ctx.getString(R.string.cash_amt) + " " + 0.0.getAmountWithCurrency()
        btnCash.backgroundTintList = ColorStateList.valueOf(MPTheme.cashButtonBGColor)
        btnCash.cornerRadius = customSizeDimens(R.dimen._6sdp).toInt()
        btnCash.insetBottom = 0
        btnCash.insetTop = 0
        // The large top and bottom padding sets the tall measured height that
        // setFrameOfActivityView uses to size the button.
        btnCash.setPadding(
            0,
            customSizeDimens(R.dimen._50sdp).toInt(),
            0,
            customSizeDimens(R.dimen._50sdp).toInt()
        )

        btnCard.setTextColor(MPTheme.cardButtonTextColor)
        btnCard.setTypeface(MPTheme.semiBoldFont)
        btnCard.setCustomTextSize(R.dimen._25ssp)
        btnCard.isAllCaps = false
        btnCard.text =
            localizedString(R.string.card) + " " + 0.0.getAmountWithCurrency()
        btnCard.backgroundTintList = ColorStateList.valueOf(MPTheme.cardButtonColor)
        btnCard.cornerRadius = customSizeDimens(R.dimen._6sdp).toInt()
        btnCard.insetBottom = 0
        btnCard.insetTop = 0
        btnCard.setPadding(
            0,
            customSizeDimens(R.dimen._50sdp).toInt(),
            0,
            customSizeDimens(R.dimen._50sdp).toInt()
        )

        btnOtherOptions.setTextColor(MPTheme.highlightColor)
        btnOtherOptions.setTypeface(MPTheme.semiBoldFont)
        btnOtherOptions.setCustomTextSize(R.dimen._14ssp)
        btnOtherOptions.isAllCaps = false
        btnOtherOptions.text = localizedString(R.string.other_options)
        btnOtherOptions.backgroundTintList = ColorStateList.valueOf(MPTheme.whiteColor)
        btnOtherOptions.cornerRadius = customSizeDimens(R.dimen._6sdp).toInt()
        btnOtherOptions.insetBottom = 0
        btnOtherOptions.insetTop = 0
        btnOtherOptions.strokeColor = ColorStateList.valueOf(MPTheme.highlightColor)
        btnOtherOptions.strokeWidth = customSizeDimens(R.dimen._1sdp).toInt()

        btnOtherOptions.setPadding(
            MPUtility.kDefaultInternalMediumPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalMediumPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
        )

        // The button is hidden here so that the isVisible check in setFrameOfActivityView skips
        // laying it out.
        if (!showOtherOptionOnCashCardPrompt) btnOtherOptions.hide()

        ivCash.setTextColor(MPTheme.whiteColor)
        ivCash.setTypeface(MPTheme.fontIcon)
        ivCash.setCustomTextSize(R.dimen._28ssp)
        ivCash.isAllCaps = false
        ivCash.text = MPCommonFunctions.currencyPayIcon
        ivCash.gravity = Gravity.CENTER
        // A high elevation keeps the glyph drawn above the button it overlaps, since
        // MaterialButton has an elevation of its own.
        ivCash.elevation = 20f

        ivCard.setTextColor(MPTheme.cardButtonTextColor)
        ivCard.setTypeface(MPTheme.fontIcon)
        ivCard.setCustomTextSize(R.dimen._28ssp)
        ivCard.isAllCaps = false
        ivCard.text = localizedString(R.string.icon_credit_card)
        ivCard.gravity = Gravity.CENTER
        ivCard.elevation = 20f

        // Clicks go through setClickWithDebounce, so taps in quick succession should not report
        // the same choice twice.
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

    /**
     * The size is read from this view's own layoutParams, so the caller must set exact pixel width
     * and height before calling; the flag values for match or wrap would make the coordinates
     * meaningless.
     */
    fun setFrameOfActivityView() {

        val superWidth = this.layoutParams.width
        val superHeight = this.layoutParams.height


        val headerHeight = vwTopBar.requiredHeight

        vwTopBar.layoutParams =
            MPUtility.getConstraintLayoutParam(0, 0, superWidth, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()

        val internalPadding = MPUtility.kDefaultInternalMediumPadding()

        // The two main buttons take 85% of the width. For example, a width of 1000 gives 850, and
        // MPUtility.centerOrigin supplies the matching left x.
        val appropriatelyScaledWidth =
            (superWidth * 0.85).roundToInt()

        val btnWidthX = MPUtility.centerOrigin(superWidth, appropriatelyScaledWidth)
        val btnHeightCenter = (superHeight / 2)

        // Cash button sits just above the vertical center, card button just below it
        btnCash.measure(0, 0)
        // Worked example: a height of 1200 gives a center of 600. With a medium padding of 20 and
        // a measured height of 300, the cash button's y is 600 - 300 - 10 = 290, so it ends at
        // 590. The card button starts at 610, leaving a gap equal to the padding. With odd
        // padding, integer halving makes the gap one pixel less.
        val btnCashY =
            btnHeightCenter - btnCash.measuredHeight - MPUtility.kDefaultInternalMediumPadding() / 2
        btnCash.layoutParams = MPUtility.getConstraintLayoutParam(
            btnWidthX,
            btnCashY,
            appropriatelyScaledWidth,
            btnCash.measuredHeight
        )

        ivCash.measure(0, 0)
        // The icon is inset from the button's left edge by the medium padding. Its y comes from
        // MPUtility.centerOriginByViewV applied to the button and the icon.
        ivCash.layoutParams = MPUtility.getConstraintLayoutParam(
            btnWidthX + MPUtility.kDefaultInternalMediumPadding(),
            MPUtility.centerOriginByViewV(btnCash, ivCash),
            ivCash.measuredWidth,
            ivCash.measuredHeight
        )

        btnCard.measure(0, 0)
        val btnCardY = btnHeightCenter + MPUtility.kDefaultInternalMediumPadding() / 2
        btnCard.layoutParams = MPUtility.getConstraintLayoutParam(
            btnWidthX,
            btnCardY,
            appropriatelyScaledWidth,
            btnCard.measuredHeight
        )

        ivCard.measure(0, 0)
        ivCard.layoutParams = MPUtility.getConstraintLayoutParam(
            btnWidthX + MPUtility.kDefaultInternalMediumPadding(),
            MPUtility.centerOriginByViewV(btnCard, ivCard),
            ivCard.measuredWidth,
            ivCard.measuredHeight
        )


        // isVisible is false once either designActivityView or updateData has hidden the button,
        // and its old params are then left as they were.
        if (btnOtherOptions.isVisible) {

            btnOtherOptions.measure(0, 0)
            // The button is centered across the full width and placed one medium padding below the
            // bottom of the card button.
            btnOtherOptions.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(superWidth, btnOtherOptions.measuredWidth),
                btnCardY + (btnCard.measuredHeight) + MPUtility.kDefaultInternalMediumPadding(),
                btnOtherOptions.measuredWidth,
                btnOtherOptions.measuredHeight
            )

        }

    }

    /**
     * updateData can only hide the other-options button. Nothing here shows it again, so a later
     * true value has no effect once it is hidden.
     */
    fun updateData(showOtherOptionBtn: Boolean) {
        if (btnOtherOptions.isVisible && !showOtherOptionBtn) btnOtherOptions.hide()


        // The result is a Triple holding the cash amount, the card amount, and whether to show
        // those amounts on the buttons.
        val cashCardPrice =
            MPPaymentHelper.getCashCardPriceForButtons(MPAddOrderManager.getCurrentCheckBalance())

        val cash = cashCardPrice.first;
        val card = cashCardPrice.second;
        val isShowExtraCharge = cashCardPrice.third;

        // When the amounts are shown, each label gets them on a second line. Otherwise the labels
        // show only the localized words, which replaces the zero-amount text set at construction.
        if (isShowExtraCharge) {
            btnCard.text =
                localizedString(R.string.card_amt) + "\n" + card.getAmountWithCurrency()

            btnCash.text =
                localizedString(R.string.cash_amt) + "\n" + cash.getAmountWithCurrency()

        } else {
            btnCard.text = localizedString(R.string.card_amt)
            btnCash.text = localizedString(R.string.cash_amt)
        }

        // The layout is redone because the new labels can change the measured button heights, and
        // these drive every y position. The same layoutParams precondition as
        // setFrameOfActivityView applies here.
        setFrameOfActivityView()
    }
}
