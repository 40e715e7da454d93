/*
 * Builds a customer-facing rewards dialog over a dimmed backdrop: a greeting, a rounded box with
 * the earned points, an optional points entry field and a Redeem button, plus a reward notice and
 * a Don't Redeem bar for eligible customers. designView creates and nests the child views once,
 * from the constructor. setDatForScreen then copies points, discount amount and customer name from
 * MPCustomerManager and MPAddOrderManager into the texts. Tapping the entry field opens an
 * MPCDSAmountEnterView pad on top, and its value returns through onAmountEnter. setDatForScreen,
 * onAmountEnter and the pad's show and hide methods each end with setLayoutParams, because
 * positions are worked out from measured content sizes.
 */
package com.torsabex.quanticpos.cds

import android.content.Context
import android.text.InputType
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.darkenColor
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.lighterColor
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setAllEnabled
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPCustomerManager
import com.torsabex.quanticpos.model.datamodels.MPCustomerDM
import com.torsabex.quanticpos.utils.MPTheme

/**
 * isEligible is nullable, but every check compares it with true, so null acts like false and
 * leaves out the reward notice, the Don't Redeem bar and their rows.
 */
class MPCDSRedeemPointsView(
    private val ctx: Context,
    private val listener: MPCDSRegisterLoginView.MPLoginRegisterListener,
    private val isEligible: Boolean? = false
) :
    MPBaseView(ctx), AmountListener {
    private val backgroundImage = AppCompatImageView(ctx)
    private val mDialogLay = MPBaseView(ctx)
    /**
     * Padded, rounded box holding the earned-points label and the icon-and-points row; those
     * children are placed in its padded content area.
     */
    private val mPointsLay = MPBaseView(ctx)
    private val tvYouHaveEarnedText = AppCompatTextView(ctx)
    private val tvPointsIcon = AppCompatTextView(ctx)
    private val tvPoints = AppCompatTextView(ctx)
    private val tvEarnedRewardsText = AppCompatTextView(ctx)
    private val tvHeading = AppCompatTextView(ctx)
    private val tvContinueBtn = AppCompatTextView(ctx)
    /**
     * Always created, but added to the dialog and laid out only when
     * MPCommonFunctions.showManualRewardPointsToRedeem is 0.
     */
    private val tvEnterPointsBtn = MPIconTextField(ctx)

    /**
     * Holds the Don't Redeem label; added and laid out only for eligible customers.
     */
    private val mBottomBarLay = MPBaseView(ctx)
    private val tvSkip = AppCompatTextView(ctx)
    private val vSeperator = View(ctx)
    /**
     * Null whenever the entry pad is closed; showAmountEnterView creates it and
     * hideAmountEnterView drops it.
     */
    private var amountEnterView: MPCDSAmountEnterView? = null

    init {
        designView()
    }

    /**
     * Needs layoutParams to already carry concrete width and height, which are read as the screen
     * size. The dialog is 60% of that width, and its height figure is 80% of the dialog width: a
     * 1000 px view gives a 600 px dialog and 480. yPos then stacks the rows top to bottom inside
     * mDialogLay, adding each row's height plus a medium padding.
     */
    fun setLayoutParams() {
        val screenWidth = layoutParams.width
        val screenHeight = layoutParams.height
        val widthOfDialog = (layoutParams.width * 0.6).toInt()
        val heightOfDialog = (widthOfDialog * 0.8).toInt()

        backgroundImage.layoutParams =
            MPUtility.getConstraintLayoutParam(0, 0, screenWidth, screenWidth)

        var yPos = MPUtility.kDefaultMediumPadding()
        // measure(0, 0) passes an unspecified size spec, so measuredWidth and measuredHeight give
        // each view's natural content size before it is positioned.
        tvHeading.measure(0, 0)
        tvHeading.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultMediumPadding(),
            yPos
        )
        yPos += (tvHeading.measuredHeight + MPUtility.kDefaultMediumPadding())

        tvYouHaveEarnedText.measure(0, 0)
        // The span is heightOfDialog minus two paddings, because mPointsLay is given
        // heightOfDialog as its width below and has a medium padding on each side.
        tvYouHaveEarnedText.layoutParams =
            MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(
                    heightOfDialog - MPUtility.kDefaultMediumPadding() * 2,
                    tvYouHaveEarnedText.measuredWidth
                ), 0
            )

        tvPointsIcon.measure(0, 0)
        tvPoints.measure(0, 0)
        // The icon and the number are positioned as one group. For example, an icon of 40, a
        // number of 120 and a padding of 20 give a group of 180, and the number starts 60 after
        // the group's origin.
        val widthOfPoints =
            tvPointsIcon.measuredWidth + tvPoints.measuredWidth + MPUtility.kDefaultMediumPadding()
        tvPointsIcon.layoutParams =
            MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(
                    heightOfDialog - MPUtility.kDefaultMediumPadding() * 2,
                    widthOfPoints
                ),
                tvYouHaveEarnedText.measuredHeight + MPUtility.kDefaultMediumPadding()
            )

        tvPoints.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.centerOrigin(
                heightOfDialog - MPUtility.kDefaultMediumPadding() * 2,
                widthOfPoints
            )
                    + tvPointsIcon.measuredWidth + MPUtility.kDefaultMediumPadding(),
            tvYouHaveEarnedText.measuredHeight + MPUtility.kDefaultMediumPadding()
        )

        // The box's width is heightOfDialog, so it is narrower than the dialog and offset inside
        // it through centerOrigin(widthOfDialog, heightOfDialog).
        mPointsLay.measure(0, 0)
        mPointsLay.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.centerOrigin(widthOfDialog, heightOfDialog), yPos, heightOfDialog
        )

        yPos += (mPointsLay.measuredHeight + MPUtility.kDefaultMediumPadding())

        if (isEligible == true) {
            tvEarnedRewardsText.measure(0, 0)
            tvEarnedRewardsText.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(widthOfDialog, tvEarnedRewardsText.measuredWidth),
                yPos
            )

            yPos += (tvEarnedRewardsText.measuredHeight + MPUtility.kDefaultMediumPadding())
        }

        // With manual entry (flag 0), the entry field and Redeem share one row at 30% of the
        // dialog width each, e.g. 180 of 600. Otherwise Redeem stands alone at 50%, e.g. 300.
        val btnWidth =
            (widthOfDialog * if (MPCommonFunctions.showManualRewardPointsToRedeem == 0) 0.3 else 0.5).toInt()
        if (MPCommonFunctions.showManualRewardPointsToRedeem == 0) {
            tvEnterPointsBtn.measure(0, 0)
            tvEnterPointsBtn.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultMediumPadding(), yPos, btnWidth,
                MPUtility.kDefaultEdittextHeight()
            )
            tvEnterPointsBtn.setFrameOfView()
        }

        tvContinueBtn.measure(0, 0)
        // With manual entry, Redeem's right margin mirrors the field's left padding: 600 - (20 +
        // 180) = 400, so it spans 400 to 580. Otherwise its x comes from centerOrigin.
        tvContinueBtn.layoutParams = MPUtility.getConstraintLayoutParam(
            if (MPCommonFunctions.showManualRewardPointsToRedeem == 0) widthOfDialog - (MPUtility.kDefaultMediumPadding() + btnWidth) else MPUtility.centerOrigin(
                widthOfDialog,
                btnWidth
            ), yPos, btnWidth, MPUtility.kDefaultEdittextHeight()
        )

        yPos += (MPUtility.kDefaultEdittextHeight() + MPUtility.kDefaultMediumPadding())

        // The height is the _1sdp dimension truncated to an int and then halved, so a dimension
        // under 2 px gives a zero-height line.
        vSeperator.measure(0, 0)
        vSeperator.layoutParams = MPUtility.getConstraintLayoutParam(
            0, yPos, widthOfDialog, customSizeDimens(R.dimen._1sdp).toInt() / 2
        )

        yPos += (customSizeDimens(R.dimen._1sdp).toInt() / 2)

        if (isEligible == true) {
            mBottomBarLay.measure(0, 0)
            // The bar sits directly under the separator. tvSkip's coordinates are relative to the
            // bar and are derived from the bar's height.
            mBottomBarLay.layoutParams = MPUtility.getConstraintLayoutParam(
                0, yPos, widthOfDialog, MPUtility.kDefaultEdittextHeight()
            )

            tvSkip.measure(0, 0)
            tvSkip.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(widthOfDialog, tvSkip.measuredWidth),
                MPUtility.centerOrigin(
                    MPUtility.kDefaultEdittextHeight(),
                    tvSkip.measuredHeight
                )
            )
        }

        mDialogLay.measure(0, 0)
        mDialogLay.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.centerOrigin(screenWidth, widthOfDialog),
            MPUtility.centerOrigin(widthOfDialog, mDialogLay.measuredHeight)
        )

        // set amount dialog view layout params
        amountEnterView?.let {
            // Only while the pad is visible, it is sized from the whole screen using the shared
            // dialog ratios rather than from this dialog. The inner widthOfDialog and
            // heightOfDialog shadow the outer ones inside this block only.
            if (it.visibility == VISIBLE) {
                val widthOfDialog =
                    (screenWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
                val heightOfDialog =
                    (screenHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
                it.layoutParams = MPUtility.getConstraintLayoutParam(
                    MPUtility.centerOrigin(
                        screenWidth,
                        widthOfDialog
                    ),
                    MPUtility.centerOrigin(screenHeight, heightOfDialog),
                    widthOfDialog, heightOfDialog
                )

                it.setFrameOfActivityView()
            }
        }
    }


    /**
     * By default, later children draw over earlier ones. So the backdrop is added first and
     * mDialogLay last, and the entry pad is added after both when it opens.
     */
    private fun designView() {

        backgroundImage.setBackgroundColor(MPTheme.blackColor2)
        backgroundImage.alpha = 0.5F
        // Tapping the dimmed area around the dialog asks the listener to close it.
        backgroundImage.setOnClickListener {
            listener.onCloseDialog()
        }
        addView(backgroundImage)

        addCornerRadius(mDialogLay, MPTheme.whiteColor, MPUtility.dialogCornerRadius1)

        tvHeading.typeface = MPTheme.semiBoldFont
        tvHeading.setCustomTextSize(R.dimen._12ssp)
        tvHeading.setTextColor(MPTheme.POSBlue)
        tvHeading.text = "Hello, Sam Placeholder"
        // This default greeting stays unless setDatForScreen finds a name on the order or the
        // customer.
        mDialogLay.addView(tvHeading)

        tvYouHaveEarnedText.typeface = MPTheme.semiBoldFont
        tvYouHaveEarnedText.setCustomTextSize(R.dimen._9ssp)
        tvYouHaveEarnedText.setTextColor(darkenColor(MPTheme.CDSHighlightColor, 0.5F))
        tvYouHaveEarnedText.text = "You have earned"

        mPointsLay.setPadding(
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
        )
        addCornerRadius(
            mPointsLay,
            lighterColor(MPTheme.CDSHighlightColor, 0.8F),
            MPUtility.dialogCornerRadius1
        )
        mPointsLay.addView(tvYouHaveEarnedText)

        tvPointsIcon.typeface = MPTheme.fontIcon
        tvPointsIcon.setCustomTextSize(R.dimen._17ssp)
        tvPointsIcon.setTextColor(darkenColor(MPTheme.CDSHighlightColor, 0.5F))
        tvPointsIcon.text = localizedString(R.string.icon_rewards)
        mPointsLay.addView(tvPointsIcon)

        tvPoints.typeface = MPTheme.mediumFont
        tvPoints.setCustomTextSize(R.dimen._20ssp)
        tvPoints.setTextColor(darkenColor(MPTheme.CDSHighlightColor, 0.5F))
        tvPoints.text = "0 pts"
        mPointsLay.addView(tvPoints)

        mDialogLay.addView(mPointsLay)

        // The notice is only attached for eligible customers; setDatForScreen may still set its
        // text, but the text is not shown otherwise.
        if (isEligible == true) {
            tvEarnedRewardsText.typeface = MPTheme.boldFont
            tvEarnedRewardsText.setCustomTextSize(R.dimen._9ssp)
            tvEarnedRewardsText.setTextColor(MPTheme.POSBlue)
            tvEarnedRewardsText.text = "You've earned a reward!!"
            tvEarnedRewardsText.gravity = Gravity.CENTER
            mDialogLay.addView(tvEarnedRewardsText)
        }

        if (MPCommonFunctions.showManualRewardPointsToRedeem == 0) {
            tvEnterPointsBtn.editText.inputType = InputType.TYPE_CLASS_NUMBER
            tvEnterPointsBtn.editText.setHint("Enter Points")
            tvEnterPointsBtn.editText.setHintTextColor(MPTheme.grayColor)
            addCornerRadius(
                tvEnterPointsBtn.editText,
                lighterColor(MPTheme.lightGrayColor, 0.8F),
                MPUtility.dialogCornerRadius2
            )
            // The field is clickable but not focusable, so a tap never raises the soft keyboard
            // and instead fires the click listener that opens the amount pad.
            tvEnterPointsBtn.editText.isClickable = true
            tvEnterPointsBtn.editText.isFocusable = false
            tvEnterPointsBtn.editText.gravity = Gravity.CENTER
            tvEnterPointsBtn.editText.isFocusableInTouchMode = false
            tvEnterPointsBtn.editText.setOnClickListener {
                showAmountEnterView()
            }
            mDialogLay.addView(tvEnterPointsBtn)
        }

        tvContinueBtn.typeface = MPTheme.mediumFont
        tvContinueBtn.setCustomTextSize(R.dimen._9ssp)
        tvContinueBtn.setTextColor(MPTheme.whiteColor)
        tvContinueBtn.gravity = Gravity.CENTER
        tvContinueBtn.text = "Redeem"
        addCornerRadius(
            tvContinueBtn,
            MPTheme.CDSHighlightColor,
            MPUtility.dialogCornerRadius2
        )
        mDialogLay.addView(tvContinueBtn)

        if (isEligible == true) {
            tvSkip.typeface = MPTheme.semiBoldFont
            tvSkip.setCustomTextSize(R.dimen._6ssp)
            tvSkip.setTextColor(MPTheme.POSBlue)
            tvSkip.text = "Don't Redeem"

            mBottomBarLay.addView(tvSkip)

            vSeperator.setBackgroundColor(MPTheme.lightGrayColor)
            mDialogLay.addView(mBottomBarLay)
        }

        mDialogLay.addView(vSeperator)

        addView(mDialogLay)
    }

    /**
     * Builds the pad only when no instance exists, on first open or after hideAmountEnterView
     * cleared it. Its close button maps to hideAmountEnterView and its save button to the pad's
     * onEnterClicked; listeners = this makes this view its AmountListener.
     */
    private fun showAmountEnterView() {
        if (amountEnterView == null) {
            amountEnterView = MPCDSAmountEnterView(
                localizedString(R.string.enter_amount),
                MPAmountPadType.NUMBERDECIMAL,
                ctx = ctx,
                listeners = this,
                topBarListener = object : MPCDSCommonTopBar.MPCommonTopBarDialogListener {
                    override fun onCloseDialog() {
                        hideAmountEnterView()
                    }

                    override fun onSaveClicked() {
                        amountEnterView?.onEnterClicked()
                    }
                })

            addView(amountEnterView)
        }

        amountEnterView?.let {
            show(it)
        }

        // Disables this view's controls while the pad is open; hideAmountEnterView turns them back
        // on.
        setAllEnabled(this, false)

        // Runs after show, so the visibility check in setLayoutParams gives the pad its
        // screen-centred frame.
        setLayoutParams()
    }

    /**
     * Reverses showAmountEnterView: it re-enables the controls, hides and detaches the pad, then
     * nulls the reference so the next tap builds a fresh pad. The closing layout pass skips the
     * pad block because the reference is null.
     */
    private fun hideAmountEnterView() {
        setAllEnabled(this, true)
        amountEnterView?.let {
            hide(it)
        }
        removeView(amountEnterView)

        amountEnterView = null
        setLayoutParams()
    }

    /**
     * Ends with a layout pass because the new texts change the measured widths that the centred
     * positions depend on.
     */
    fun setDatForScreen() {
        // Destructures into points, discount amount and customer; customer may be null, as the
        // heading logic below allows.
        val (points, amount, customer) = MPCustomerManager.getAmountMadeForCustomer()


        val earnedPoints = points
        val redeemedAmount = amount
        // getPointAttributedString overwrites this text right away with the localized points label
        // added. Both truncate, so 12.9 points shows as 12.
        tvPoints.text = earnedPoints.toInt().toString()

        tvYouHaveEarnedText.text = getEarnPointTitle()
        getPointAttributedString(earnedPoints)

        val currentOrder = MPAddOrderManager.getCurrentOrder()
        val currentCheckID = MPAddOrderManager.currentCheckID
        MPAddOrderManager.getCustomerIDFromOrderCheck(currentOrder, currentCheckID ?: "")

        // A non-empty customer name on the current order wins over the customer record. If neither
        // is there, the heading keeps its default.
        if (MPAddOrderManager.getCurrentOrder()?.customerName?.isNotEmpty() == true) {
            val guestText = localizedString(R.string.hello)
            tvHeading.text =
                "$guestText, ${MPAddOrderManager.getCurrentOrder()?.customerName?.let { formatName(it) }}"
        } else if (customer != null) {
            val name =
                MPCommonFunctions.getCombinedNameFromFirstLastName(
                    customer.firstName,
                    customer.lastName
                )
            tvHeading.text = "${localizedString(R.string.hello)}, ${name}"
        }

        // When the amount is zero or negative, the reward notice keeps its default text.
        if (amount > 0) {
            tvEarnedRewardsText.text = getPointDescriptionAttributedString(redeemedAmount)
        }

        setLayoutParams()
    }

    private fun getEarnPointTitle(): String {
        return localizedString(R.string.you_have_earned)
    }

    /**
     * Returns nothing; it writes the icon and the truncated points, followed by the localized
     * points label, straight into the views.
     */
    private fun getPointAttributedString(points: Double) {
        tvPointsIcon.text = localizedString(R.string.icon_rewards)
        val pointText = localizedString(R.string.points)
        tvPoints.text = "${points.toInt()} $pointText"
    }

    /**
     * Joins the localized reward line and the discount sentence with nothing between them. The
     * first part is enlarged by 10%, and both parts are coloured darkColor. For a 22-character
     * reward line, the spans cover 0 to 22 and 22 to the end. EXCLUSIVE_EXCLUSIVE stops the spans
     * from growing over text inserted at their edges.
     */
    private fun getPointDescriptionAttributedString(
        redeemedAmount: Double
    ): SpannableStringBuilder {
        val rewardText = localizedString(R.string.you_have_earned_a_reward)
        val amountText = "You are eligible for ${getAmountWithCurrency(redeemedAmount)} discount."

        val fullText = SpannableString("$rewardText$amountText")

        fullText.setSpan(
            RelativeSizeSpan(1.1f),
            0,
            rewardText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        fullText.setSpan(
            ForegroundColorSpan(MPTheme.darkColor),
            0,
            rewardText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        fullText.setSpan(
            ForegroundColorSpan(MPTheme.darkColor),
            rewardText.length,
            fullText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return SpannableStringBuilder(fullText)
    }


    /**
     * This nested type is separate from MPCDSRegisterLoginView.MPLoginRegisterListener, which is
     * the type the constructor's listener uses.
     */
    interface MPLoginRegisterListener {
        fun onBackgroundClick(isRegisterClick: Boolean? = false)
        fun onSubmitClick(customer: MPCustomerDM?)
    }

    /**
     * Receives the pad's value. The field shows Double.toString, so 25 appears as 25.0, and a
     * layout pass follows. The pad is not closed here.
     */
    override fun onAmountEnter(amount: Double) {
        tvEnterPointsBtn.setText(amount.toString())
        setLayoutParams()
    }

}
