/*
 * Shows a tip prompt on the customer display and reports the chosen tip, with its surcharge, to a
 * TipPromptListener. The init block runs in a fixed order. It builds the views, derives the base
 * total from the payment, order and gateway managers, styles the views, loads predefined tips for
 * the location (or cached defaults) and builds one button per tip. Layout uses absolute positions
 * and is done only in setFrameOfActivityView, which reads this view's own layoutParams, so the
 * owner must set those first and then call it. A tap goes through onPreTipSelect to
 * updateAmountsWithUi, which stores tipAmount and tipSurcharge; clickToPay then reports either
 * onTipSelected or onNoTip. Custom tips open an MPCDSAmountEnterView overlay whose results come
 * back through the AmountListener callbacks, and the autoCloseTipPromptAfterSelection setting
 * makes any selection pay at once.
 */
package com.torsabex.quanticpos.cds

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPTipType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.addSimpleBorderWithoutRippleEffect
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.darkenColor
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.invisible
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPCacheManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.datamodels.MPPredefinedTipDM
import com.torsabex.quanticpos.utils.MPTheme
import java.util.ArrayList

/**
 * Acts as a TipPromptListener itself, receiving its own button taps through onPreTipSelect. It
 * forwards final results to the separate listeners object passed in. It is also the AmountListener
 * for the amount overlay and the listener for its own top bar.
 */
class MPCDSTipPromptView(
    private val payReqObj: MPPaymentRequestObject,
    private val ctx: Context,
    private val listeners: TipPromptListener
) : MPBaseView(ctx), TipPromptListener, AmountListener, MPCDSCommonTopBar.MPCommonTopBarDialogListener {

    /**
     * Thin divider drawn along the top edge of the No tip button; its height is
     * kDefaultBorderWidth.
     */
    private val vwCurrentBorderBottom = MPBaseView(ctx)
    /**
     * Holds one container per dataArray entry, in the same order. Child 0 is the label, whose tag
     * holds its Int index into dataArray, and child 1 is the value text; layout and restyling both
     * depend on that child order.
     */
    private val aryTipBtns: ArrayList<MPBaseView> = ArrayList()
    /**
     * Index of the highlighted tip button; -1 means none, so createPreDefinedTips draws every
     * button outlined.
     */
    private var currentPos = -1
    private lateinit var vwTopBar: MPCDSCommonTopBar
    private lateinit var btnWithoutTip: MaterialTextView
    private lateinit var scrollView: NestedScrollView
    private lateinit var contentView: MPBaseView
    private var dataArray: ArrayList<MPPredefinedTipDM> = arrayListOf()
    /**
     * Last tip applied by updateAmountsWithUi; clickToPay reports it, and a zero here becomes
     * onNoTip or a toast.
     */
    private var tipAmount: Double = 0.0
    /**
     * Surcharge on tipAmount, reset to 0.0 whenever the tip is not positive.
     */
    private var tipSurcharge: Double = 0.0
    private lateinit var tvEnteredValue: AppCompatTextView
    private lateinit var tvEnteredTxt: AppCompatTextView
    private lateinit var tvAdjustedValue: AppCompatTextView
    private lateinit var tvAdjustedTxt: AppCompatTextView
    private lateinit var tvOrderTotal: AppCompatTextView
    private lateinit var tvOrderTotalTxt: AppCompatTextView
    /**
     * Base for percentage tips; it stays 0.0 when there is no current check, so every PCT tip then
     * comes to 0.
     */
    private var amountWithoutTax = 0.0
    /**
     * Total before tip, including the surcharge on the order; updateAmountsWithUi adds the tip to
     * this.
     */
    private var orderTotal = 0.0
    private lateinit var ivNoTipLogo: AppCompatTextView
    /**
     * Running vertical cursor used while setFrameOfActivityView stacks views.
     */
    private var currentY = 0
    /**
     * Read once at construction; true only when the configured value is exactly 1.
     */
    private val autoCloseTipPromptAfterSelection =
        MPConfigurationManager.getConfigurationIntValueForKey(
            "autoCloseTipPromptAfterSelection",
            0
        ) == 1
    /**
     * Created lazily by showAmountEnterView and set back to null by hideAmountEnterView, so each
     * opening starts a new overlay.
     */
    private var amountEnterView: MPCDSAmountEnterView? = null

    /**
     * initAmountsForUi must run before designActivityView, which prints orderTotal, and
     * getPredefinedTips before createPreDefinedTips, which iterates dataArray. No layout happens
     * here.
     */
    init {
        initializeAllView()
        initAmountsForUi()
        designActivityView()
        getPredefinedTips()
        createPreDefinedTips()
    }


    /**
     * Copies isCustom, tipLabel, tipType and value of each stored record into a new
     * MPPredefinedTipDM. A null or empty result falls back to the cached default tips.
     */
    private fun getPredefinedTips() {
        val predefinedTipsLocations =
            CouchbaseDBHelper.getPredefinedTipsForLocation(MPLocationManager.locationID)
        dataArray = arrayListOf()
        predefinedTipsLocations?.forEach {
            dataArray.add(
                MPPredefinedTipDM().apply {
                    isCustom = it.isCustom
                    tipLabel = it.tipLabel
                    tipType = it.tipType
                    value = it.value
                }
            )
        }
        if (dataArray.isEmpty()) {
            dataArray = MPCacheManager.getDefaultPreDefinedTips()
        }
    }

    /**
     * Only creates the views and attaches them; sizes and positions come later from
     * setFrameOfActivityView. The amount and tip rows live inside contentView, which scrolls,
     * while the top bar, No tip button, divider and icon are direct children and stay fixed.
     */
    private fun initializeAllView() {
        contentView = MPBaseView(ctx)
        scrollView = NestedScrollView(ctx)

        vwTopBar = MPCDSCommonTopBar(ctx, this)
        addView(vwTopBar)

        tvOrderTotal = AppCompatTextView(ctx)
        contentView.addView(tvOrderTotal)

        tvOrderTotalTxt = AppCompatTextView(ctx)
        contentView.addView(tvOrderTotalTxt)

        tvEnteredTxt = AppCompatTextView(ctx)
        contentView.addView(tvEnteredTxt)
        tvEnteredValue = AppCompatTextView(ctx)
        contentView.addView(tvEnteredValue)

        tvAdjustedValue = AppCompatTextView(ctx)
        contentView.addView(tvAdjustedValue)

        tvAdjustedTxt = AppCompatTextView(ctx)
        contentView.addView(tvAdjustedTxt)

        btnWithoutTip = MaterialTextView(ctx)
        addView(btnWithoutTip)

        addView(vwCurrentBorderBottom)

        ivNoTipLogo = AppCompatTextView(ctx)
        addView(ivNoTipLogo)

        scrollView.addView(contentView)
        // Added after the fixed children, so it draws above them where frames overlap; the amount
        // overlay, added later, draws above everything.
        addView(scrollView)
        setBackgroundColor(MPTheme.whiteColor)
    }

    /**
     * Works out the base amount and the surcharge that gives orderTotal; amountWithoutTax is set
     * only when a current check exists.
     */
    private fun initAmountsForUi() {
        val orderAmountWithoutTax = MPPaymentManager.getPayScreenTopViewAmount()
        var selectedGatewayTipAmount = 0.0
        var selectedGatewayAmount = orderAmountWithoutTax
        // The negated comparison sends zero, negative and NaN amounts to the check balance.
        if (!(orderAmountWithoutTax > 0.0)) {
            selectedGatewayAmount = MPAddOrderManager.getCurrentCheckBalance()
        }
        // Only for that credit gateway with dual pricing and a positive screen amount, the
        // surcharge multiplier is divided out. For example, with a multiplier of 1.03, 103.00
        // becomes 100.00.
        if (MPPaymentGatewayManager.getCreditPaymentGateway()?.name == MPPaymentGateway.DEJAVOO.rawValue
            && orderAmountWithoutTax > 0.0 && MPConfigurationManager.getEnableSplitPayDualPricing()
        ) {
            selectedGatewayAmount =
                selectedGatewayAmount.div(MPCommonFunctions.getSurchargeMultiplier(MPPaymentGatewayManager.getCreditPaymentGateway()?.gatewayID))
                    .roundTo2Decimal()
        }
        if (MPAddOrderManager.getCurrentCheck() != null) {
            val checkPayment = MPAddOrderManager.getCurrentCheck()?.total ?: 0.0
            val checkSubTotal = MPAddOrderManager.getCurrentCheck()?.subTotal ?: 0.0
            val checkTotalDiscount =
                MPAddOrderManager.getCurrentCheck()?.totalDiscount ?: 0.0
            // Tip base from the check's subtotal less its discounts, with the check total and the
            // gateway amount, as getCalculatedTotalForTip combines them.
            amountWithoutTax =
                MPCommonFunctions.getCalculatedTotalForTip(
                    checkSubTotal - checkTotalDiscount,
                    checkPayment,
                    selectedGatewayAmount
                )
        }
        // With reward pay enabled the order surcharge stays 0.0. Otherwise it is taken on
        // amountWithoutTax when isNonCashWithoutTax holds, and on selectedGatewayAmount when it
        // does not. The tender flag is true only when tenderType is 2.
        if (!MPCommonFunctions.isRewardPayEnabled()) {
            val isApplySurchargeOnTip = MPCommonFunctions.isNonCashWithoutTax()
            selectedGatewayTipAmount = if (isApplySurchargeOnTip) {
                MPCommonFunctions.getSurchargeAmount(
                    amountWithoutTax,
                    payReqObj.tenderType == 2,
                    payReqObj.gateway?.gatewayID
                )
            } else {
                MPCommonFunctions.getSurchargeAmount(
                    selectedGatewayAmount,
                    payReqObj.tenderType == 2,
                    payReqObj.gateway?.gatewayID
                )
            }
        }
        // For example, 100.00 plus a 3.00 surcharge gives 103.00, which is the total shown before
        // any tip.
        orderTotal = selectedGatewayAmount + selectedGatewayTipAmount
    }


    /**
     * Sets texts, fonts and colors and wires the No tip handlers. The order-total caption and the
     * entered and adjusted rows start hidden, and setFrameOfActivityView places them only while
     * they are VISIBLE.
     */
    private fun designActivityView() {
        vwTopBar.setTitleForHeader(localizedString(R.string.add_tip), localizedString(R.string.apply))
        vwTopBar.showCancelButton()

        tvOrderTotal.setCustomTextSize(R.dimen._16ssp)
        tvOrderTotal.text =
            "${localizedString(R.string.total)}: ${getAmountWithCurrency(orderTotal)}"
        tvOrderTotal.typeface = MPTheme.mediumFont
        tvOrderTotal.setTextColor(MPTheme.darkColor)
        tvOrderTotal.gravity = Gravity.CENTER

        tvOrderTotalTxt.setPadding(
            0,
            MPUtility.kDefaultInternalMediumPadding(),
            0,
            0
        )
        tvOrderTotalTxt.setCustomTextSize(R.dimen._12ssp)
        tvOrderTotalTxt.text = resources.getString(R.string.order_total)
        tvOrderTotalTxt.typeface = MPTheme.mediumFont
        tvOrderTotalTxt.gravity = Gravity.CENTER
        tvOrderTotalTxt.setTextColor(MPTheme.darkColor)
        tvOrderTotalTxt.setPadding(
            0,
            0,
            0,
            MPUtility.kDefaultInternalMediumPadding()
        )
        tvOrderTotalTxt.hide()

        tvEnteredTxt.setCustomTextSize(R.dimen._12ssp)
        tvEnteredTxt.text = resources.getString(R.string.tip_amount)
        tvEnteredTxt.typeface = MPTheme.regularFont
        tvEnteredTxt.setTextColor(MPTheme.darkGrayColor)
        tvEnteredTxt.invisible()
        tvEnteredTxt.hide()
        tvEnteredValue.setCustomTextSize(R.dimen._14ssp)
        tvEnteredValue.gravity = Gravity.CENTER
        tvEnteredValue.typeface = MPTheme.regularFont
        tvEnteredValue.setTextColor(MPTheme.cDSHighlightColor.darkenColor(0.3f))

        tvAdjustedTxt.setCustomTextSize(R.dimen._12ssp)
        tvAdjustedTxt.text = resources.getString(R.string.adjusted)
        tvAdjustedTxt.invisible()
        tvAdjustedTxt.typeface = MPTheme.regularFont
        tvAdjustedTxt.setTextColor(MPTheme.darkGrayColor)
        tvAdjustedTxt.hide()

        tvAdjustedValue.setCustomTextSize(R.dimen._12ssp)
        tvAdjustedValue.text = ""
        tvAdjustedValue.typeface = MPTheme.regularFont
        tvAdjustedValue.setTextColor(MPTheme.darkColor)
        tvAdjustedValue.hide()

        btnWithoutTip.setCustomTextSize(R.dimen._12ssp)
        btnWithoutTip.text = ctx.getString(R.string.no_tip)
        btnWithoutTip.gravity = Gravity.CENTER
        btnWithoutTip.isAllCaps = false
        btnWithoutTip.typeface = MPTheme.mediumFont
        btnWithoutTip.setTextColor(MPTheme.cDSHighlightColor.darkenColor(0.3f))
        btnWithoutTip.setBackgroundColor(MPTheme.whiteColor)
        btnWithoutTip.setPadding(
            0,
            MPUtility.kDefaultInternalSmallPadding(),
            0,
            MPUtility.kDefaultInternalSmallPadding()
        )

        vwCurrentBorderBottom.setBackgroundColor(MPTheme.borderGrayColor2)

        ivNoTipLogo.setCustomTextSize(R.dimen._16ssp)
        ivNoTipLogo.text = localizedString(R.string.icon_no_stop)
        ivNoTipLogo.typeface = MPTheme.fontIcon
        ivNoTipLogo.setTextColor(MPTheme.cDSHighlightColor.darkenColor(0.3f))

        contentView.addSimpleBorderWithoutRippleEffect(
            MPTheme.borderGrayColor2,
            borderWidth = MPUtility.kDefaultBorderWidth()
        )
        scrollView.isFillViewport = true

        this.isClickable = true
        this.isFocusable = true
        this.isFocusableInTouchMode = true



        // Both the text and its icon call onNoTip directly, bypassing clickToPay, so any tip
        // picked earlier is not reported.
        btnWithoutTip.setClickWithDebounce {
            listeners.onNoTip()
        }
        ivNoTipLogo.setClickWithDebounce {
            listeners.onNoTip()
        }

        // Has an effect only in auto-close mode, where the Apply button stays hidden until a
        // custom tip is chosen.
        showHideApplyButton(false)
    }


    /**
     * Stores the tip, derives its surcharge and shows the new total, then re-lays out because text
     * widths change. For example, with a 10.00 tip and a 0.30 surcharge the adjusted amount is
     * 10.30. Without reward pay the total is 103.00 + 10.30 = 113.30. With reward pay it is 103.00
     * + 10.00, though tipSurcharge still holds 0.30 and is reported.
     */
    private fun updateAmountsWithUi(tipAmountVal: Double) {
        tvEnteredValue.gravity = Gravity.START
        tvEnteredValue.text =
            "${localizedString(R.string.tip)}: ${getAmountWithCurrency(tipAmountVal)}"
        tipAmount = tipAmountVal
        if (tipAmount > 0.0) {
            tipSurcharge = MPCommonFunctions.getSurchargeTipAmount(
                tipAmount,
                payReqObj.tenderType == 2,
                payReqObj.gateway?.gatewayID
            )
            val orderTotalWithSelectedGateway = (tipAmount + tipSurcharge).roundTo2Decimal()
            // The adjusted amount is shown only when a surcharge applies; otherwise it is cleared.
            if (tipSurcharge > 0.0) {
                tvAdjustedValue.text = getAmountWithCurrency(orderTotalWithSelectedGateway)
            } else {
                tvAdjustedValue.text = ""
                tvAdjustedTxt.hide()
            }

            tvEnteredValue.text =
                "${localizedString(R.string.tip)}: ${getAmountWithCurrency(tipAmount)}"
            val totalWithTip = if (!MPCommonFunctions.isRewardPayEnabled()) {
                orderTotal + orderTotalWithSelectedGateway
            } else {
                tipAmount + orderTotal
            }
            updateOrderTotal(totalWithTip)
        } else {
            tipSurcharge = 0.0
            updateOrderTotal(orderTotal)
        }
        setFrameOfActivityView()
    }

    /**
     * Rebuilds all buttons from dataArray. Old containers are removed from contentView first, so
     * repeated calls do not stack duplicates. The button at currentPos is drawn filled and the
     * others outlined.
     */
    private fun createPreDefinedTips() {
        if (aryTipBtns.isNotEmpty()) {
            for (btn in aryTipBtns) {
                contentView.removeView(btn)
            }
        }
        aryTipBtns.clear()
        val color = MPTheme.cDSHighlightColor.darkenColor(0.3f)
        for (index in dataArray.indices) {
            val tip = dataArray[index]
            val view = MPBaseView(ctx)

            val tvTip = MaterialTextView(ctx).apply {
                typeface = MPTheme.regularFont
                text = tip.tipLabel
                gravity = Gravity.CENTER
                setCustomTextSize(R.dimen._12ssp)
                // This index tag is how the click handler, refreshSelectedPosition and
                // setFrameOfActivityView map a button back to its dataArray entry.
                tag = index
            }
            view.addView(tvTip)

            // Its text is filled in only during layout, and only for non-custom percentage tips.
            val tvTipValue = MaterialTextView(ctx).apply {
                typeface = MPTheme.semiBoldFont
                gravity = Gravity.CENTER
                setTextColor(color)
                setCustomTextSize(R.dimen._9ssp)
            }
            view.addView(tvTipValue)
            tvTip.isAllCaps = false

            if (currentPos == index) {
                view.addBorderWithBg(
                    color,
                    color,
                    radius = customSizeDimens(R.dimen._1sdp)
                )
                tvTip.setTextColor(MPTheme.whiteColor)
                tvTipValue.setTextColor(MPTheme.whiteColor)
            } else {
                val border = MPUtility.kDefaultBorderWidth()
                view.addBorderWithBg(
                    color,
                    MPTheme.whiteColor,
                    border,
                    border,
                    border,
                    border,
                    customSizeDimens(R.dimen._1sdp)
                )
                tvTip.setTextColor(color)
                tvTipValue.setTextColor(color)
            }


            // Reads the index back from the tag, falling back to 0. It restyles the buttons and
            // applies the tip, so tapping the selected button again re-applies the same tip.
            view.setClickWithDebounce {
                val pos = tvTip.tag.toString().toIntOrNull() ?: 0
                currentPos = pos
                refreshSelectedPosition(pos)
                val obj = dataArray[currentPos]
                onPreTipSelect(obj)
            }
            aryTipBtns.add(view)
            contentView.addView(view)
        }

    }

    /**
     * Restyles the existing buttons in place without rebuilding them. It relies on every label tag
     * being the Int index set in createPreDefinedTips.
     */
    private fun refreshSelectedPosition(position: Int) {
        currentPos = position
        aryTipBtns.forEach { view ->
            val tvTip = view.getChildAt(0) as? MaterialTextView
            val tvTipValue = view.getChildAt(1) as? MaterialTextView
            if (tvTip?.tag.toString().toInt() == currentPos) {
                view.addBorderWithBg(
                    MPTheme.cDSHighlightColor.darkenColor(0.3f),
                    MPTheme.cDSHighlightColor.darkenColor(0.3f),
                    radius = customSizeDimens(R.dimen._1sdp)
                )
                tvTip?.setTextColor(MPTheme.whiteColor)
                tvTipValue?.setTextColor(MPTheme.whiteColor)
            } else {
                val border = MPUtility.kDefaultBorderWidth()
                view.addBorderWithBg(
                    MPTheme.cDSHighlightColor.darkenColor(0.3f),
                    MPTheme.whiteColor,
                    border,
                    border,
                    border,
                    border,
                    customSizeDimens(R.dimen._1sdp)
                )
                tvTip?.setTextColor(MPTheme.cDSHighlightColor.darkenColor(0.3f))
                tvTipValue?.setTextColor(MPTheme.cDSHighlightColor.darkenColor(0.3f))
            }
        }
    }

    /**
     * Tip types are compared after toUpper, so "amt" and "AMT" match alike. AMT uses value as a
     * fixed amount. PCT takes value percent of amountWithoutTax, so 18 on 50.00 gives 9.00. A
     * non-custom entry matching neither type nor NoTip changes nothing. Entries with isCustom
     * equal to 1 open the amount pad instead.
     */
    override fun onPreTipSelect(cbPredefinedTips: MPPredefinedTipDM) {
        if (cbPredefinedTips.isCustom != 1) {
            val isTipTypeAmount =
                cbPredefinedTips.tipType.toUpper() == "AMT"
            if (isTipTypeAmount) {
                updateAmountsWithUi(cbPredefinedTips.value ?: 0.0)
                showHideApplyButton(false)
                proceedWithTipIfauto()
            } else if (cbPredefinedTips.tipType.toUpper() == "PCT") {
                updateAmountsWithUi(amountWithoutTax.times(cbPredefinedTips.value ?: 0.0).div(100))
                showHideApplyButton(false)
                proceedWithTipIfauto()
            } else if (cbPredefinedTips.tipApplyType == MPTipType.NoTip) {
                updateAmountsWithUi(0.0)
                if (!autoCloseTipPromptAfterSelection)
                    listeners.onNoTip()
                showHideApplyButton(false)
                proceedWithTipIfauto()
            }
        } else {
            tvAdjustedValue.text = ""
            showAmountEnterView()
            showHideApplyButton(true)
        }
    }

    /**
     * In auto-close mode a selection reports at once instead of waiting for Apply.
     */
    private fun proceedWithTipIfauto() {
        if (autoCloseTipPromptAfterSelection) {
            clickToPay(true)
        }
    }

    /**
     * Outside auto-close mode the top bar's Apply button is left as it is.
     */
    private fun showHideApplyButton(isShow: Boolean) {
        if (autoCloseTipPromptAfterSelection) {
            vwTopBar.showHideApplyButton(isShow)
        }
    }

    /**
     * From Apply (preTip false) a zero tip only shows a toast. From a selection (preTip true) a
     * 0.0 tip reports onNoTip and any other tip reports onTipSelected with its surcharge.
     */
    private fun clickToPay(preTip: Boolean = false) {
        if (tipAmount.isNilOrZero() && !preTip) {
            QMessage.showToast(localizedString(R.string.please_enter_tip_amount))
            return
        }
        if (preTip && tipAmount == 0.0) {
            listeners.onNoTip()
        } else {
            listeners.onTipSelected(tipAmount, tipSurcharge)
        }
    }

    /**
     * Creates the overlay on first use with this view as its amount listener. Its close button
     * hides and removes it, and its save button submits the entered amount. Making it clickable
     * and focusable lets it consume touches, so they do not reach the tip buttons beneath.
     */
    private fun showAmountEnterView() {
        if (amountEnterView == null) {
            amountEnterView =
                MPCDSAmountEnterView(
                    localizedString(R.string.enter_amount),
                    MPAmountPadType.NUMBERDECIMAL,
                    ctx = ctx,
                    listeners = this@MPCDSTipPromptView,
                    topBarListener = object : MPCDSCommonTopBar.MPCommonTopBarDialogListener {
                        override fun onCloseDialog() {
                            hideAmountEnterView()
                            setFrameOfActivityView()
                        }

                        override fun onSaveClicked() {
                            amountEnterView?.onEnterClicked()
                        }
                    })
            addView(amountEnterView)
            amountEnterView?.isFocusable = true
            amountEnterView?.isFocusableInTouchMode = true
            amountEnterView?.isClickable = true
        }
        amountEnterView?.show()
        setFrameOfActivityView()
    }

    /**
     * Removing and nulling the overlay means a later custom tip starts from an empty pad.
     */
    private fun hideAmountEnterView() {
        removeView(amountEnterView)
        amountEnterView?.hide()
        amountEnterView = null
        setFrameOfActivityView()
    }

    /**
     * Takes width and height from this view's layoutParams, so those must already hold real sizes.
     * measure(0, 0) uses an UNSPECIFIED spec, which gives each view its natural size. The top bar
     * sits at y 0, the scroll view fills the space between it and the No tip button, and the
     * divider and No tip button are pinned to the bottom.
     */
    fun setFrameOfActivityView() {
        val vwWidth = layoutParams.width
        val vwHeight = layoutParams.height
        currentY = 0
        vwTopBar.measure(0, 0)
        btnWithoutTip.measure(0, 0)
        ivNoTipLogo.measure(0, 0)


        vwTopBar.layoutParams = (MPUtility.getConstraintLayoutParam(
            0,
            currentY,
            vwWidth,
            vwTopBar.getRequiredHeight()
        ))
        vwTopBar.setFrameOfView()
        // For example, a height of 800 with a 100 tall top bar and a 60 tall button leaves a 640
        // tall scroll area.
        scrollView.layoutParams = (MPUtility.getConstraintLayoutParam(
            0,
            vwTopBar.getRequiredHeight(),
            vwWidth, vwHeight - vwTopBar.getRequiredHeight() - btnWithoutTip.measuredHeight
        ))

        // Uses FrameLayout params because its parent is the NestedScrollView; with isFillViewport
        // set it fills at least that area.
        contentView.layoutParams = (MPUtility.getFrameLayoutParam(
            0,
            0,
            vwWidth, vwHeight - vwTopBar.getRequiredHeight() - btnWithoutTip.measuredHeight
        ))


        tvOrderTotalTxt.measure(0, 0)
        tvOrderTotal.measure(0, 0)
        tvAdjustedValue.measure(0, 0)
        tvAdjustedTxt.measure(0, 0)
        tvEnteredValue.measure(0, 0)
        tvEnteredTxt.measure(0, 0)
        // From here on, y coordinates are relative to contentView.
        currentY = MPUtility.kDefaultMediumPadding()
        tvEnteredValue.layoutParams = (MPUtility.getConstraintLayoutParam(
            MPUtility.centerOrigin(
                vwWidth,
                tvEnteredValue.measuredWidth
            ), currentY, tvEnteredValue.measuredWidth, tvEnteredValue.measuredHeight
        ))
        currentY += tvEnteredValue.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding()
        tvOrderTotal.layoutParams = (
                MPUtility.getConstraintLayoutParam(
                    0, currentY, vwWidth, tvOrderTotal.measuredHeight
                )
                )
        currentY += tvOrderTotal.measuredHeight + MPUtility.kDefaultSidePadding()

        if (tvOrderTotalTxt.visibility == View.VISIBLE) {
            tvOrderTotalTxt.layoutParams = (MPUtility.getConstraintLayoutParam(
                0,
                currentY,
                vwWidth,
                tvOrderTotalTxt.measuredHeight
            ))
            currentY += tvOrderTotalTxt.measuredHeight + MPUtility.kDefaultInternalMediumPadding()
        }


        // Each button is 15 percent of the width, so six per row fill 90 percent plus the gaps.
        val btnWidth = (vwWidth * 0.15).toInt()
        var y = currentY
        val col = 6
        val btnCount = if (dataArray.size > col) col else dataArray.size
        // Starting x of each row of tip buttons, centered for up to six buttons
        val rowStartX =
            MPUtility.centerOrigin(
                layoutParams.width,
                btnWidth * btnCount + MPUtility.kDefaultInternalSmallPadding() * (btnCount - 1)
            )
        var startX = rowStartX
        for (index in aryTipBtns.indices) {
            val btn = aryTipBtns[index]
            val tvTipLabel = btn.getChildAt(0) as? MaterialTextView
            val tvTipValue = btn.getChildAt(1) as? MaterialTextView
            if (tvTipLabel != null && tvTipValue != null) {
                tvTipLabel.measure(0, 0)
                tvTipValue.measure(0, 0)
                // pos is 0 for every sixth button (indices 5, 11, ...), which closes its row: y
                // moves down and startX returns to rowStartX.
                val pos = ((index + 1) % col)
                val tip = dataArray[tvTipLabel.tag.fromAnyToInt() ?: 0]
                // Height is label plus value plus two small paddings for every button, so rows
                // line up even where the value is hidden.
                var totalHeight = tvTipLabel.measuredHeight + tvTipValue.measuredHeight + MPUtility.kDefaultInternalSmallPadding() * 2
                // Only non-custom percentage tips show their computed amount, with the label
                // pinned near the top. Other tips hide the value line and center the label
                // vertically.
                if (tip.tipType.toUpper() == "PCT" && tip.isCustom != 1) {
                    val actualTipAmount =
                        amountWithoutTax.times((tip.value ?: 0.0)).div(100)
                    tvTipValue.text = getAmountWithCurrency(actualTipAmount)
                    tvTipValue.measure(0, 0)
                    tvTipValue.show()
                    tvTipLabel.layoutParams = (MPUtility.getConstraintLayoutParam(
                        0,
                        MPUtility.kDefaultInternalSmallPadding(),
                        btnWidth,
                        tvTipLabel.measuredHeight
                    ))
                    totalHeight = tvTipLabel.measuredHeight + tvTipValue.measuredHeight + MPUtility.kDefaultInternalSmallPadding() * 2
                } else {
                    tvTipValue.invisible()
                    tvTipLabel.layoutParams = (MPUtility.getConstraintLayoutParam(
                        0,
                        MPUtility.centerOrigin(totalHeight, tvTipLabel.measuredHeight),
                        btnWidth,
                        tvTipLabel.measuredHeight
                    ))
                }
                tvTipValue.layoutParams = (MPUtility.getConstraintLayoutParam(
                    0,
                    tvTipLabel.measuredHeight + MPUtility.kDefaultInternalSmallPadding(),
                    btnWidth,
                    tvTipValue.measuredHeight
                ))

                if (pos != 0) {
                    btn.layoutParams = (MPUtility.getConstraintLayoutParam(
                        startX,
                        y,
                        btnWidth,
                        totalHeight
                    ))
                    // The last button of a partial row still moves y down by its own height, so
                    // the rows that follow start below it.
                    if (index == dataArray.size - 1) {
                        y += totalHeight
                    }
                    startX += btnWidth + MPUtility.kDefaultInternalSmallPadding()
                } else {
                    btn.layoutParams = (MPUtility.getConstraintLayoutParam(
                        startX,
                        y,
                        btnWidth,
                        totalHeight
                    ))
                    currentY += totalHeight + MPUtility.kDefaultInternalMediumPadding()
                    y += totalHeight + MPUtility.kDefaultInternalSmallPadding()
                    startX = rowStartX
                }
            }
            // Recomputed after every button, so it ends as the last y plus medium padding. For
            // example, with 8 tips, y grows by the row height and small padding at index 5, and by
            // the height alone at index 7. With no tips it keeps the value from above.
            currentY = MPUtility.kDefaultMediumPadding() + y
        }
        // The caption and amount rows are placed only while their caption is visible; the adjusted
        // caption and value are right-aligned, inset by the internal medium padding.
        if (tvEnteredTxt.visibility == View.VISIBLE) {
            tvEnteredTxt.layoutParams = (MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalMediumPadding(), currentY,
                tvEnteredTxt.measuredWidth,
                tvEnteredTxt.measuredHeight
            ))
            val startXPosTxt =
                vwWidth - tvAdjustedTxt.measuredWidth - MPUtility.kDefaultInternalMediumPadding()
            tvAdjustedTxt.layoutParams = (MPUtility.getConstraintLayoutParam(
                startXPosTxt,
                currentY,
                tvAdjustedTxt.measuredWidth,
                tvAdjustedTxt.measuredHeight
            ))
            currentY += tvEnteredTxt.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding()
            val startXPos =
                vwWidth - tvAdjustedValue.measuredWidth - MPUtility.kDefaultInternalMediumPadding()
            tvAdjustedValue.layoutParams = (MPUtility.getConstraintLayoutParam(
                startXPos,
                currentY,
                tvEnteredValue.measuredWidth,
                tvEnteredValue.measuredHeight
            ))

            currentY += tvEnteredValue.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        }

        // Centers the button and then shifts it right by the icon width and padding, so the icon
        // fills the centered start. For example, with width 800, button 100, icon 30 and padding
        // 10, the button sits at 390 and the icon at 350.
        val btnTipMarginX = MPUtility.centerOrigin(
            vwWidth, btnWithoutTip.measuredWidth
        )
        val iconMarginX =
            btnTipMarginX + ivNoTipLogo.measuredWidth + MPUtility.kDefaultInternalSmallPadding()
        vwCurrentBorderBottom.layoutParams = (MPUtility.getConstraintLayoutParam(
            0,
            vwHeight - btnWithoutTip.measuredHeight,
            vwWidth,
            MPUtility.kDefaultBorderWidth()
        ))
        btnWithoutTip.layoutParams = (MPUtility.getConstraintLayoutParam(
            iconMarginX,
            (vwHeight - btnWithoutTip.measuredHeight),
            btnWithoutTip.measuredWidth,
            btnWithoutTip.measuredHeight
        ))
        val iconStartPos =
            iconMarginX - ivNoTipLogo.measuredWidth - MPUtility.kDefaultInternalSmallPadding()
        val iconY = MPUtility.centerOriginByViewV(btnWithoutTip, ivNoTipLogo)
        ivNoTipLogo.layoutParams = (
                MPUtility.getConstraintLayoutParam(
                    iconStartPos, iconY,
                    ivNoTipLogo.measuredWidth,
                    ivNoTipLogo.measuredHeight
                )
                )

        // A visible overlay covers the whole view and then lays out its own children.
        val isAmountEnterShow = amountEnterView != null && amountEnterView?.visibility == View.VISIBLE
        if (isAmountEnterShow) {
            amountEnterView?.layoutParams = (MPUtility.getConstraintLayoutParam(
                0,
                0,
                vwWidth,
                vwHeight
            ))
            amountEnterView?.setFrameOfActivityView()
        }
    }

    /**
     * Applies the amount without closing the overlay.
     */
    override fun onTipAmountEnter(tipAmount: Double) {
        updateAmountsWithUi(tipAmount)
    }

    /**
     * Closes the overlay after applying the amount; in auto-close mode it reports at once, and a
     * 0.0 amount becomes onNoTip.
     */
    override fun onAmountEnter(amount: Double) {
        updateAmountsWithUi(amount)
        hideAmountEnterView()
        if (autoCloseTipPromptAfterSelection) {
            clickToPay(true)
        }
    }

    /**
     * Apply in the top bar uses clickToPay with preTip false, so a zero tip only shows a toast.
     */
    override fun onSaveClicked() {
        clickToPay()
    }

    /**
     * Children are dropped on detach and nothing here adds them back, so a reattached instance
     * would be empty.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeAllViews()
    }

    /**
     * Cancel is forwarded without reporting any tip.
     */
    override fun onCloseDialog() {
        listeners.onCloseDialog()
    }


    /**
     * Updates the total text and widens its view only when the current params are
     * FrameLayout.LayoutParams. updateAmountsWithUi re-lays out afterwards in any case.
     */
    private fun updateOrderTotal(total: Double) {
        tvOrderTotal.text =
            "${localizedString(R.string.total)}: ${getAmountWithCurrency(total)}"
        tvOrderTotal.measure(0, 0)
        if (tvOrderTotal.layoutParams != null && tvOrderTotal.layoutParams is FrameLayout.LayoutParams) {
            (tvOrderTotal.layoutParams as FrameLayout.LayoutParams).width = tvOrderTotal.measuredWidth
        }
    }

}
