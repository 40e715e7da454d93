/*
 * Shows a dialog for redeeming a customer's reward points against the current order, and applies
 * the resulting discount when the user confirms. setDataForView reads the current order, the
 * check's customer and the reward program from the manager singletons. It fills the balance, the
 * message, the discount preview and the optional limit warning, then calls setFrameOfActivityView
 * to position every child with absolute constraint params. setFrameOfActivityView stacks rows from
 * the top, anchors the two bottom buttons to the view's height, and reads this view's own
 * layoutParams, so those must be assigned before either method runs. btnRedeemPoints.isSelected
 * acts as a "cannot redeem" flag that the click handler checks first.
 */
package com.torsabex.quanticpos.dialogs.reward

import android.content.Context
import android.content.res.ColorStateList
import android.text.InputType
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPOrderHelper2
import com.torsabex.quanticpos.helpers.MPPaymentHelper2
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPCustomerManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.cbmodels.CBTransactionReward
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.customers.CustomerListener

/**
 * Builds its whole child tree in code and reports redeem, cancel and save-for-later through the
 * given CustomerListener; the top bar's own events go to topBarListener.
 */
class MPRewardDialogView(
    private val ctx: Context,
    private val listener: CustomerListener,
    topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx) {
    private var vwTopBar: MPCommonDialogTopBar
    private var tvMessage: AppCompatTextView
    private var tvPoints: AppCompatTextView
    /**
     * Read-only number field: taps open a numeric pad, whose result is written back here and read
     * as the points to redeem.
     */
    private val txtEnterPoints = MPIconTextField(ctx)
    private var tvPointsBalanceTitle: AppCompatTextView

    /**
     * Rounded container for the discount label, the discount amount and the redeem button; its
     * children are positioned relative to it, not to the dialog.
     */
    private var discView: MPBaseView
    private var tvRewardsDiscountTxt: AppCompatTextView
    private var tvDiscountValue: AppCompatTextView
    private var btnRedeemPoints: MaterialButton

    private var btnCancel: AppCompatTextView
    private var lblWarning = MaterialTextView(ctx)

    private var btnSaveForLater: AppCompatTextView


    /**
     * Every child is attached before designActivityView runs, because that method styles and wires
     * each of them. txtEnterPoints is added last, so it draws above views added earlier when they
     * overlap.
     */
    init {
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        addView(vwTopBar)

        tvMessage = AppCompatTextView(ctx)
        addView(tvMessage)

        tvPoints = AppCompatTextView(ctx)
        addView(tvPoints)

        tvPointsBalanceTitle = AppCompatTextView(ctx)
        addView(tvPointsBalanceTitle)

        discView = MPBaseView(ctx)
        tvRewardsDiscountTxt = AppCompatTextView(ctx)
        discView.addView(tvRewardsDiscountTxt)
        tvDiscountValue = AppCompatTextView(ctx)
        discView.addView(tvDiscountValue)
        btnRedeemPoints = MaterialButton(ctx)
        discView.addView(btnRedeemPoints)
        addView(discView)

        btnCancel = AppCompatTextView(ctx)
        addView(btnCancel)

        lblWarning = MaterialTextView(ctx)
        addView(lblWarning)

        btnSaveForLater = AppCompatTextView(ctx)
        addView(btnSaveForLater)
        addView(txtEnterPoints)

        setBackgroundColor(MPTheme.whiteColor)
        designActivityView()
    }

    private fun designActivityView() {
        vwTopBar.setTitleForHeader(localizedString(R.string.rewards_points))

        tvMessage.setCustomTextSize(R.dimen._10ssp)
        tvMessage.setTextColor(MPTheme.darkColor)
        tvMessage.typeface = MPTheme.regularFont
        tvMessage.gravity = Gravity.CENTER
        tvMessage.text =
            "You have enough points for a discount.\nWould you like to redeem them now?"
        tvMessage.setPadding(
            MPUtility.kDefaultInternalMediumPadding(),
            0,
            MPUtility.kDefaultInternalMediumPadding(),
            0
        )
        // The field accepts digits but is never focusable, so the soft keyboard never opens. Input
        // comes only through the amount dialog opened by the debounced click below.
        txtEnterPoints.editText.inputType = InputType.TYPE_CLASS_NUMBER
        txtEnterPoints.setPlaceholderText(localizedString(R.string.enter_points).toUpper())
        txtEnterPoints.editText.isClickable = true
        txtEnterPoints.editText.isFocusable = false
        txtEnterPoints.editText.gravity = Gravity.START
        txtEnterPoints.editText.isFocusableInTouchMode = false
        // The field appears only when the setting equals exactly 1; setDataForView re-applies the
        // same rule on every refresh.
        txtEnterPoints.visibility =
            if (MPCommonFunctions.showManualRewardPointsToRedeem == 1) VISIBLE else GONE

        txtEnterPoints.setPadding(
            0,
            MPUtility.kDefaultExtraSmallMediumPadding(),
            0,
            MPUtility.kDefaultExtraSmallMediumPadding()
        )

        txtEnterPoints.editText.setClickWithDebounce {
            clickToEnterManualPoints()
        }

        tvPoints.setCustomTextSize(R.dimen._13ssp)
        tvPoints.setTextColor(MPTheme.primaryColor)
        tvPoints.typeface = MPTheme.regularFont
        // Placeholder only; setDataForView overwrites it with the customer's whole-number balance.
        tvPoints.text = "0 pts"

        lblWarning.setCustomTextSize(R.dimen._6ssp)
        lblWarning.setTextColor(MPTheme.darkColor)
        lblWarning.typeface = MPTheme.mediumFont
        lblWarning.gravity = Gravity.CENTER
        // Stays empty and shown until setDataForView hides it or fills it with the per-redemption
        // limit.
        lblWarning.text = ""

        lblWarning.setPadding(
            0,
            MPUtility.kDefaultExtraSmallPadding(),
            0,
            MPUtility.kDefaultExtraSmallPadding()
        )

        tvPointsBalanceTitle.setCustomTextSize(R.dimen._8ssp)
        tvPointsBalanceTitle.setTextColor(MPTheme.darkColor)
        tvPointsBalanceTitle.typeface = MPTheme.regularFont
        tvPointsBalanceTitle.text = localizedString(R.string.points_balance)

        tvRewardsDiscountTxt.setCustomTextSize(R.dimen._8ssp)
        tvRewardsDiscountTxt.setTextColor(MPTheme.darkColor)
        tvRewardsDiscountTxt.typeface = MPTheme.regularFont
        tvRewardsDiscountTxt.text = localizedString(R.string.rewards_discount) + " (-0 pts)"

        tvDiscountValue.setCustomTextSize(R.dimen._9ssp)
        tvDiscountValue.setTextColor(MPTheme.darkColor)
        tvDiscountValue.typeface = MPTheme.regularFont
        tvDiscountValue.text = getAmountWithCurrency(0.0)

        btnRedeemPoints.setCustomTextSize(R.dimen._8ssp)
        btnRedeemPoints.setTextColor(MPTheme.whiteColor)
        btnRedeemPoints.typeface = MPTheme.semiBoldFont
        btnRedeemPoints.backgroundTintList = ColorStateList.valueOf(MPTheme.primaryColor)
        btnRedeemPoints.isAllCaps = false
        btnRedeemPoints.insetTop = 0
        btnRedeemPoints.insetBottom = 0
        btnRedeemPoints.text = ctx.getString(R.string.redeem_points)
        btnRedeemPoints.setPadding(
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )

        btnCancel.setCustomTextSize(R.dimen._10ssp)
        btnCancel.setTextColor(MPTheme.darkColor)
        btnCancel.typeface = MPTheme.regularFont
        btnCancel.isAllCaps = false
        btnCancel.gravity = Gravity.CENTER
        btnCancel.text = ctx.getString(R.string.cancel)
        btnCancel.setPadding(
            0,
            MPUtility.kDefaultMediumPadding(),
            0,
            MPUtility.kDefaultMediumPadding()
        )
        btnCancel.addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            0,
            MPUtility.kDefaultBorderWidth(),
            MPUtility.kDefaultBorderWidth(),
            MPUtility.kDefaultBorderWidth()
        )

        btnSaveForLater.addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.whiteColor,
            0,
            MPUtility.kDefaultBorderWidth(),
            0,
            MPUtility.kDefaultBorderWidth()
        )

        btnSaveForLater.setCustomTextSize(R.dimen._10ssp)
        btnSaveForLater.setTextColor(MPTheme.redColor)
        btnSaveForLater.typeface = MPTheme.regularFont
        btnSaveForLater.isAllCaps = false
        btnSaveForLater.gravity = Gravity.CENTER
        btnSaveForLater.text = ctx.getString(R.string.save_for_later)
        btnSaveForLater.setPadding(
            0,
            MPUtility.kDefaultMediumPadding(),
            0,
            MPUtility.kDefaultMediumPadding()
        )

        discView.setBackgroundColor(MPTheme.colorLightBGBlue)
        discView.addCornerRadius(MPTheme.colorLightBGBlue, customSizeDimens(R.dimen._2sdp))
        discView.setPadding(0, 0, 0, MPUtility.kDefaultInternalSmallPadding())

        // Redeem flow: blocked-state toast, required-data check, already-applied check, computing
        // the reward, applying the discount, then notifying the listener.
        btnRedeemPoints.setOnClickListener {
            // setDataForView sets isSelected when there is no order or the customer cannot be
            // used. The button still receives clicks, so this flag is what turns them into a
            // toast.
            if (btnRedeemPoints.isSelected) {
                QMessage.showToast(localizedString(R.string.points_cannot_be_redeemed))
                return@setOnClickListener
            }
            // Returns with no feedback when the reward program, customer or order is missing.
            if (MPCustomerManager.mRewardProgram == null ||
                MPAddOrderManager.currentCustomer == null
                || MPAddOrderManager.currentOrder == null
            ) {
                return@setOnClickListener
            }
            val currentOrder = MPAddOrderManager.currentOrder!!
            // Returns if the current check already carries a reward-points discount, so a second
            // redemption never stacks on it. An empty ID is passed when no check is selected.
            val appliedReward =
                MPOrderHelper2.getAppliedRewardPointDiscount(
                    currentOrder,
                    MPAddOrderManager.currentCheckID ?: ""
                )
            if (appliedReward != null) {
                return@setOnClickListener
            }

            val redeemPoints: Double? = txtEnterPoints.text.toString().toDoubleOrNull()
            val customer = MPAddOrderManager.currentCustomer!!
            val rewardProgram = MPCustomerManager.mRewardProgram!!

            val rewardData = MPCustomerManager.doCodeToRedeemPointsForCurrentOrder(
                customer, rewardProgram, redeemPoints
            )

            // The pair's second value says whether redemption is allowed, and the first value
            // holds the reward to apply.
            val isValid = rewardData.second
            if (isValid && rewardData.first != null) {
                // The discount goes onto the order before the listener hears of it, so the
                // listener sees the updated order.
                validateEnteredDiscount(rewardData.first!!)
                listener.onRedeemRewardClicked(rewardData.first!!, MPCustomerManager.mRewardProgram!!)
            } else if (redeemPoints != null && redeemPoints > 0) {
                if ((MPCustomerManager.mRewardProgram!!.accrualTarget
                        ?: 0.0) > 0  && (MPCustomerManager.mRewardProgram!!.accrualTarget
                        ?: 0.0) > redeemPoints
                ) {
                    val accrualTarget =
                        MPCustomerManager.mRewardProgram!!.accrualTarget
                            ?: 0.0
                    MPDialogManager.showSmallMessageDialog(
                        message = "You can not redeem less than ${
                            accrualTarget.toInt()
                        } points."
                    )
                }
            }
        }

        // Both bottom buttons call the same listener method.
        btnCancel.setOnClickListener { listener.onRewardCancel() }

        btnSaveForLater.setOnClickListener { listener.onRewardCancel() }
    }

    /**
     * Lays out children top to bottom by accumulating topPos in pixels. The width and height come
     * from this view's layoutParams, which must already be set.
     */
    fun setFrameOfActivityView() {
        val width = layoutParams.width
        var height = layoutParams.height

        vwTopBar.layoutParams =
            MPUtility.getConstraintLayoutParam(
                0,
                0,
                width,
                vwTopBar.requiredHeight
            ) as LayoutParams?
        vwTopBar.setFrameOfView()

        tvMessage.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        var topPos = 0 + vwTopBar.requiredHeight + MPUtility.kDefaultInternalMediumPadding()
        tvMessage.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        tvMessage.layoutParams =
            MPUtility.getConstraintLayoutParam(
                0,
                topPos,
                width
            ) as LayoutParams?
        tvMessage.measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        topPos += (tvMessage.measuredHeight + MPUtility.kDefaultMediumPadding())

        tvPoints.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        // centerOrigin, given the dialog width and the label's width, sets the x that centres the
        // balance label horizontally.
        tvPoints.layoutParams =
            MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(
                    width,
                    tvPoints.measuredWidth
                ),
                topPos,
                tvPoints.measuredWidth,
                tvPoints.measuredHeight
            ) as LayoutParams?
        topPos += (tvPoints.measuredHeight + MPUtility.kDefaultExtraSmallPadding())

        tvPointsBalanceTitle.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        tvPointsBalanceTitle.layoutParams =
            MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(
                    width,
                    tvPointsBalanceTitle.measuredWidth
                ),
                topPos,
                tvPointsBalanceTitle.measuredWidth,
                tvPointsBalanceTitle.measuredHeight
            ) as LayoutParams?

        if (txtEnterPoints.visibility == VISIBLE) {
            txtEnterPoints.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            txtEnterPoints.layoutParams =
                MPUtility.getConstraintLayoutParam(
                    MPUtility.kDefaultInternalMediumPadding(),
                    topPos,
                    (width * 0.16).toInt(),
                    txtEnterPoints.measuredHeight
                ) as LayoutParams?
            txtEnterPoints.setFrameOfView()
        }

        topPos += (tvPointsBalanceTitle.measuredHeight + MPUtility.kDefaultSidePadding())

        // The discount box is inset by the medium padding on both sides. For example, a width of
        // 600 with a padding of 20 gives a box 560 wide starting at x 20.
        val discViewWidth = width - (MPUtility.kDefaultInternalMediumPadding() * 2)
        discView.layoutParams =
            MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalMediumPadding(),
                topPos,
                discViewWidth
            ) as LayoutParams?
        var discViewTopPos = 0 + MPUtility.kDefaultMediumPadding()

        tvRewardsDiscountTxt.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        tvRewardsDiscountTxt.layoutParams =
            MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalSmallPadding(),
                discViewTopPos,
                tvRewardsDiscountTxt.measuredWidth,
                tvRewardsDiscountTxt.measuredHeight
            ) as LayoutParams?
        discViewTopPos += (tvRewardsDiscountTxt.measuredHeight + MPUtility.kDefaultExtraSmallPadding())

        tvDiscountValue.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        tvDiscountValue.layoutParams =
            MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalSmallPadding(),
                discViewTopPos,
                tvDiscountValue.measuredWidth,
                tvDiscountValue.measuredHeight
            ) as LayoutParams?
        topPos += tvDiscountValue.measuredHeight + MPUtility.kDefaultInternalMediumPadding()

        // This x right-aligns the button inside discView with a small inset. With a width of 600,
        // a button of 150, small padding 8 and medium padding 20: 600-150-8-40 = 402, so the right
        // edge is 552, which is the box width of 560 minus 8.
        btnRedeemPoints.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        btnRedeemPoints.layoutParams =
            MPUtility.getConstraintLayoutParam(
                (width - btnRedeemPoints.measuredWidth - MPUtility.kDefaultInternalSmallPadding() - (MPUtility.kDefaultInternalMediumPadding() * 2)),
                MPUtility.kDefaultInternalSmallPadding(),
                btnRedeemPoints.measuredWidth,
                btnRedeemPoints.measuredHeight
            ) as LayoutParams?

        btnCancel.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)

        // A visible warning sits at the bottom, and the height used for the buttons is cut to just
        // above it. For example, a height of 400, a label of 30 and padding of 4 give a label at y
        // 366 and buttons ending at 362.
        if (lblWarning.visibility == VISIBLE) {
            lblWarning.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            topPos = height - (lblWarning.measuredHeight + MPUtility.kDefaultExtraSmallPadding())

            lblWarning.layoutParams =
                MPUtility.getConstraintLayoutParam(
                    MPUtility.kDefaultInternalMediumPadding(),
                    topPos,
                    lblWarning.measuredWidth,
                    lblWarning.measuredHeight
                ) as LayoutParams?

            height =
                topPos - MPUtility.kDefaultExtraSmallPadding()
        }

        // Cancel takes the left half and save-for-later the right half. Both tops come from
        // btnCancel's measured height, so the two buttons line up.
        btnCancel.layoutParams =
            MPUtility.getConstraintLayoutParam(
                0,
                (height - btnCancel.measuredHeight),
                (width / 2),
                btnCancel.measuredHeight
            ) as LayoutParams?

        btnSaveForLater.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        btnSaveForLater.layoutParams =
            MPUtility.getConstraintLayoutParam(
                (width / 2),
                (height - btnCancel.measuredHeight),
                (width / 2),
                btnSaveForLater.measuredHeight
            ) as LayoutParams?
    }

    /**
     * Opens a number pad for points. The chosen value either replaces the field's text or is
     * rejected against the program's maxLimit, and each path then refreshes the whole view.
     */
    private fun clickToEnterManualPoints() {
        MPDialogManager.showAmountEnterDialog(
            localizedString(R.string.points),
            object : AmountListener {
                override fun onAmountEnter(amount: Int) {
                    // The limit applies only when maxLimit is set and positive. For example, with
                    // a limit of 500, entering 600 clears the field, and setDataForView then
                    // refills it with the full balance because the text is empty.
                    if ((MPCustomerManager.mRewardProgram?.maxLimit) != null) {
                        val redeemLimit = MPCustomerManager.mRewardProgram?.maxLimit ?: 0
                        if (redeemLimit > 0 && amount > redeemLimit) {
                            txtEnterPoints.setText("")
                            setDataForView()
                            MPDialogManager.showSmallMessageDialog(
                                message = "Maximum $redeemLimit points can be redeemed at a time."
                            )
                            return
                        }
                    }

                    txtEnterPoints.setText("$amount")
                    setDataForView()
                }
            },
            MPAmountPadType.NUMBER
        )
    }

    /**
     * Resets every value to its default state and then fills it from the current order. Because it
     * ends by calling setFrameOfActivityView, the view's layoutParams must be set before this is
     * called.
     */
    fun setDataForView() {
        btnRedeemPoints.isSelected = false
        lblWarning.hide()
        tvRewardsDiscountTxt.text = localizedString(R.string.rewards_discount) + " (-0 pts)"
        tvDiscountValue.text = getAmountWithCurrency(0.0)
        if (MPCommonFunctions.showManualRewardPointsToRedeem == 1) {
            txtEnterPoints.show()
        } else {
            txtEnterPoints.hide()

        }
        // With no order there is nothing to redeem against, so the button is flagged as blocked
        // and the layout still runs.
        if (MPAddOrderManager.currentOrder == null) {
            tvMessage.text = localizedString(R.string.you_do_not_have_enough_points)
            btnRedeemPoints.isSelected = true
            setFrameOfActivityView()
            return
        }

        val currentOrder = MPAddOrderManager.currentOrder!!
        tvPoints.text = "0 pts"
        // Gets the customer ID from the order's current check. A null or empty ID skips the
        // database lookup and leaves customer null.
        val customer = MPAddOrderManager.getCustomerIDFromOrderCheck(
            currentOrder,
            MPAddOrderManager.currentCheckID ?: ""
        ).first?.takeIf { it.isNotEmpty() }?.let { CouchbaseDBHelper.getCustomerIfSaved(it) }
        var isCustomerOK = false
        if (customer != null && MPCustomerManager.mRewardProgram != null) {
            isCustomerOK = true
            val rewardProgram = MPCustomerManager.mRewardProgram!!
            // Points are validated and updated before rewardList is read, so the balance shown
            // reflects that update.
            MPCustomerManager.validateCustomerPointsAndUpdate(customer)

            val rewardList = customer.rewardList
            if (rewardList.isNullOrEmpty()) {
                isCustomerOK = false
            } else {
                // The second value of the pair is the point total, a Double.
                val points = MPPaymentHelper2.validateCustomerRewardList(rewardList).second

                // The value is truncated for display, so 120.7 points shows as "120 pts".
                val pointsInt = points.toInt()
                tvPoints.text = "$pointsInt pts"
                // Prefills the field only when it is empty, so a value entered manually survives
                // later refreshes.
                if (txtEnterPoints.text.isEmpty()) {
                    txtEnterPoints.setText("$pointsInt")
                }
                // A positive maxLimit makes the warning visible, and setFrameOfActivityView then
                // reserves space for it above the buttons.
                if ((rewardProgram.maxLimit
                        ?: 0) > 0
                ) {
                    val redeemLimit = rewardProgram.maxLimit!!
                    lblWarning.show()
                    lblWarning.text = getPointsWarning(redeemLimit)
                }


                // A balance below the accrual target, or a zero balance, changes only the message
                // here. The redeem flag keeps the value reset at the top of this method.
                if (points < (rewardProgram.accrualTarget ?: 0.0)) {
                    tvMessage.text = localizedString(R.string.you_do_not_have_enough_points)
                } else if (points == 0.0) {
                    tvMessage.text = localizedString(R.string.you_do_not_have_enough_points)
                } else {
                    // The preview uses the same calculation as the redeem click, with the field's
                    // current text as the requested points.
                    val redeemPoints = txtEnterPoints.text.fromAnyToDouble()
                    tvMessage.text =
                        localizedString(R.string.you_have_enough_points_for_discount_would_like_to_redeem)
                    val rewardData = MPCustomerManager.doCodeToRedeemPointsForCurrentOrder(
                        customer, rewardProgram, redeemPoints
                    )
                    // Starts from a negative zero amount and is replaced only when the calculation
                    // returns a valid reward.
                    tvDiscountValue.text = "-${getAmountWithCurrency(0.0)}"
                    if(rewardData.first != null &&
                        rewardData.second){
                        tvRewardsDiscountTxt.text =
                            localizedString(R.string.rewards_discount) + "(-${
                                rewardData.first!!.redeemPoints?.toInt()
                            } pts)"
                        tvDiscountValue.text = "-${rewardData.first!!.discountAmount?.let { getAmountWithCurrency(it) }}"
                    }

                }
            }
        }

        // No customer, no reward program, or an empty reward list all lead here, and each one
        // blocks redemption.
        if (!isCustomerOK) {
            tvMessage.text = localizedString(R.string.you_do_not_have_enough_points)
            btnRedeemPoints.isSelected = true
        }

        setFrameOfActivityView()
    }

    /**
     * Turns the reward into a discount object, adds it to every cart item, and passes the current
     * order back through setCurrentOrder. Nothing is done there when no order is set.
     */
    private fun validateEnteredDiscount(reward: CBTransactionReward) {
        val discountData = MPCustomerManager.createRewardDiscountObject(reward)

        MPAddOrderManager.addDiscountToAllCartItems(discountData)

        val currentOrder = MPAddOrderManager.currentOrder
        if (currentOrder != null) {
            MPAddOrderManager.setCurrentOrder(currentOrder, false, false)
        }
    }

    /**
     * Builds the warning label's text from the program's per-redemption limit.
     */
    private fun getPointsWarning(redeemLimit: Int): String {
        return "Customer can redeem only $redeemLimit points at a time"
    }
}
