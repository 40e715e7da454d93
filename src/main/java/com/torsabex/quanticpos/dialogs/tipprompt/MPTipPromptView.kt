/*
 * Shows a card that lets a cashier add a tip before a card payment. It shows the order total, a
 * row of preset tip buttons, a tapped tip amount that opens a keypad, and a bottom "no tip"
 * button. The constructor builds the views, works out the base total and surcharge, styles the
 * views and loads the tip presets, in that order. The caller must then set this view's
 * layoutParams and call setFrameOfActivityView, which places every view with absolute positions. A
 * tip choice flows through updateAmountsWithUi, which relays out the whole card, and then through
 * clickToPay, which reports the tip and its surcharge to the TipPromptListener.
 */
package com.torsabex.quanticpos.dialogs.tipprompt

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.View.MeasureSpec.UNSPECIFIED
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView

import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPCommonFunctions.Companion.getCalculatedTotalForTip
import com.torsabex.quanticpos.helpers.MPCommonFunctions.Companion.getSurchargeAmount
import com.torsabex.quanticpos.helpers.MPCommonFunctions.Companion.getSurchargeTipAmount
import com.torsabex.quanticpos.helpers.MPCommonFunctions.Companion.isNonCashWithoutTax
import com.torsabex.quanticpos.helpers.MPCommonFunctions.Companion.isRewardPayEnabled
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPTipType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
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
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.datamodels.MPPredefinedTipDM
import com.torsabex.quanticpos.utils.MPTheme

/**
 * Acts as its own TipPromptListener and AmountListener, so keypad results come back into
 * onAmountEnter and onTipAmountEnter. The two injected listeners receive the final outcome and the
 * top bar events.
 */
class MPTipPromptView(
    private val payRequest: MPPaymentRequestObject,
    private val ctx: Context,
    private val listeners: TipPromptListener,
    private val listenersTopBar : MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : CardView(ctx), TipPromptListener, AmountListener {

    /**
     * Base total shown before any tip: the screen amount plus the non-tip surcharge. It is set
     * once in initAmountsForUi and never changed, so choosing a new tip does not stack onto an
     * earlier one.
     */
    private var orderTotal = 0.0
    /**
     * Surcharge on the current tip only, sent with tipAmount in onTipSelected. It is reset to 0.0
     * whenever the tip is not positive.
     */
    private var tipSurcharge = 0.0
    private lateinit var vwTopBar: MPCommonDialogTopBar

    private var tipAmount: Double = 0.0

    private val contentViewMain = MPBaseView(ctx)
    private lateinit var contentView: MPBaseView
    private lateinit var scrollView : NestedScrollView
    /**
     * Running vertical cursor used while laying out the content inside the scroll view;
     * setFrameOfActivityView resets it on each pass.
     */
    private var currentY: Int = 0
    private lateinit var tvOrderTotal : AppCompatTextView
    private lateinit var tvOrderTotalTxt : AppCompatTextView
    private lateinit var tvAdjustedTxt : AppCompatTextView
    private lateinit var tvAdjustedValue : AppCompatTextView
    private lateinit var tvEnteredTxt : AppCompatTextView
    private lateinit var tvEnteredValue : AppCompatTextView
    private lateinit var btnWithoutTip : MaterialTextView
    private lateinit var ivLogo : AppCompatTextView
    private val vwBorderBottom = MPBaseView(ctx)

    /**
     * Tip buttons from the last layout pass. They are kept so the next pass can remove them from
     * contentView before building new ones.
     */
    private var aryTipBtns = arrayListOf<MPBaseView>()
    /**
     * Index of the selected preset. The constructor sets it to -1 so no button is highlighted at
     * first. Each rebuild reads it to keep the highlight.
     */
    private var currentPos = 0
    /**
     * Base used for percentage tips. It stays 0.0 when there is no current check, and then every
     * percentage preset works out to a zero tip.
     */
    private  var amountWithoutTax = 0.0

    /**
     * True only when the configuration value is exactly 1. When true, a preset tap or a keypad
     * entry submits at once, and the top bar Apply button is toggled by showHideApplyButton.
     */
    private val autoCloseTipPromptAfterSelection =
        MPConfigurationManager.getConfigurationIntValueForKey("autoCloseTipPromptAfterSelection",0) == 1

    private var dataArray = arrayListOf<MPPredefinedTipDM>()
    /**
     * The order matters: designActivityView writes orderTotal into the text, so initAmountsForUi
     * must run first. The tip presets are loaded last, because they are only needed when
     * setFrameOfActivityView builds the buttons later.
     */
    init {
        initializeAllView()
        initAmountsForUi()
        designActivityView()
        getPredefinedTips()
        this.currentPos =  -1
    }

    /**
     * Copies each location preset into a new MPPredefinedTipDM. If the location returns null or no
     * presets, the cached default presets are used instead, so the button row is never built from
     * an empty list by this path.
     */
    private fun getPredefinedTips(){
        val predefinedTipsForLocation =
            CouchbaseDBHelper.getPredefinedTipsForLocation(MPLocationManager.locationID)
        this.dataArray = arrayListOf()
        predefinedTipsForLocation?.let {
            for (item in it) {
                dataArray.add(
                    MPPredefinedTipDM().apply {
                        setCustom(item.isCustom())
                        setTipLabel(item.getTipLabel())
                        setTipType(item.getTipType())
                        setValue(item.getValue())
                    }
                )
            }
        }
        if(this.dataArray.isEmpty()){
            this.dataArray = MPCacheManager.getDefaultPreDefinedTips()
        }
    }
    /**
     * Only creates views and links them together; styling and positions are applied later.
     * contentViewMain holds the top bar, the no-tip button, its border and the icon, while the
     * scrolling contentView holds the amount texts and, later, the tip buttons.
     */
    private fun initializeAllView(){
        contentView = MPBaseView(ctx)
        scrollView = NestedScrollView(ctx)

        vwTopBar = MPCommonDialogTopBar(ctx,listenersTopBar)

        contentViewMain.addView(vwTopBar)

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
        contentViewMain.addView(btnWithoutTip)
        contentViewMain.addView(vwBorderBottom)

        ivLogo = AppCompatTextView(ctx)
        contentViewMain.addView(ivLogo)

        scrollView.addView(contentView)

        contentViewMain.addView(scrollView)

        addView(contentViewMain)

        contentViewMain.setBackgroundColor(MPTheme.getWhiteColor())
        isFocusable = true
        isFocusableInTouchMode = true
        scrollView.setFillViewport ( true )
        setCardBackgroundColor(MPTheme.getWhiteColor())
        radius = MPUtility.getDialogCornerRadius()

    }
    /**
     * Works out orderTotal and amountWithoutTax. If the screen amount is zero or negative, the
     * current check balance is used. If it is positive and split-pay dual pricing is on, the
     * amount is divided by the credit gateway's surcharge multiplier, for example 103.00 / 1.03 =
     * 100.00, so the surcharge is not counted twice.
     */
    private fun initAmountsForUi() {
        var topViewAmount =  MPPaymentManager.getPayScreenTopViewAmount()
        var taxSurcharge = 0.0
        if(topViewAmount <= 0.0){
            topViewAmount = MPAddOrderManager.currentCheckBalance
        }else if(topViewAmount > 0.0 &&  MPConfigurationManager.enableSplitPayDualPricing){
            topViewAmount =  (topViewAmount  /
                    MPCommonFunctions.getSurchargeMultiplier(
                        MPPaymentGatewayManager.creditPaymentGateway?.gatewayID
                    )
            ).roundTo2Decimal()
        }
        // The tip base comes from the subtotal minus discount, the check total and the screen
        // amount. With no current check, amountWithoutTax keeps its earlier value.
        if (MPAddOrderManager.currentCheck != null) {
            val checkInfoTotal = MPAddOrderManager.currentCheck?.total ?: 0.0
            val checkSubTotal = MPAddOrderManager.currentCheck?.subTotal ?: 0.0
            val totalDiscount = MPAddOrderManager.currentCheck?.totalDiscount

            var checkGrandTotal = checkSubTotal - (totalDiscount ?: 0.0)
            amountWithoutTax = getCalculatedTotalForTip(checkGrandTotal,checkInfoTotal,topViewAmount)
        }

        // No surcharge is added while reward pay is on. Otherwise the surcharge is taken on the
        // tax-free base when isNonCashWithoutTax holds, and on the screen amount if not. The debit
        // flag is true for a DEBIT_CARD order or tenderType 2.
        if (!isRewardPayEnabled()) {
            if (isNonCashWithoutTax()) {
                taxSurcharge =  getSurchargeAmount(
                    amountWithoutTax, (payRequest.payTypeOrder == MPOrderPayType.DEBIT_CARD || payRequest.tenderType == 2), payRequest.gateway?.gatewayID
                )
            } else {
                taxSurcharge =  getSurchargeAmount(
                    topViewAmount, (payRequest.payTypeOrder == MPOrderPayType.DEBIT_CARD || payRequest.tenderType == 2), payRequest.gateway?.gatewayID
                )
            }
        }
        // For example, 100.00 plus a 3.00 surcharge shows a total of 103.00 before any tip.
        orderTotal = (topViewAmount + taxSurcharge)
    }

    /**
     * Sets fonts, colours and static texts, and wires the clicks. The entered and adjusted labels
     * start hidden, so setFrameOfActivityView skips their row until they are shown.
     */
    private fun designActivityView(){

        vwTopBar.setTitleForHeader(localizedString(R.string.add_tip), localizedString(R.string.apply))

        tvOrderTotal.setCustomTextSize(R.dimen._12ssp)
        tvOrderTotal.text =
            localizedString(R.string.total) + ": " + orderTotal.getAmountWithCurrency()
        tvOrderTotal.typeface = MPTheme.getMediumFont()
        tvOrderTotal.setTextColor(MPTheme.getDarkColor())
        tvOrderTotal.gravity =  Gravity.CENTER

        tvOrderTotalTxt.setCustomTextSize(R.dimen._8ssp)
        tvOrderTotalTxt.text = (resources.getString(R.string.order_total))
        tvOrderTotalTxt.typeface = MPTheme.getMediumFont()
        tvOrderTotalTxt.gravity =  Gravity.CENTER
        tvOrderTotalTxt.setTextColor(MPTheme.getDarkColor())
        tvOrderTotalTxt.setBackgroundColor( MPTheme.getOffWhiteColor())
        tvOrderTotalTxt.setPadding(0, 0, 0, MPUtility.kDefaultInternalMediumPadding())
        tvOrderTotalTxt.hide()

        tvEnteredTxt.setCustomTextSize(R.dimen._8ssp)
        tvEnteredTxt.text = (resources.getString(R.string.tip_amount))
        tvEnteredTxt.typeface = MPTheme.getRegularFont()
        tvEnteredTxt.setTextColor(MPTheme.getDarkGrayColor())
        tvEnteredTxt.invisible()
        tvEnteredTxt.hide()

        tvEnteredValue.setCustomTextSize(R.dimen._10ssp)
        tvEnteredValue.gravity = Gravity.CENTER
        tvEnteredValue.typeface = MPTheme.getRegularFont()
        tvEnteredValue.setTextColor(MPTheme.getPrimaryColor())

        tvAdjustedTxt.setCustomTextSize(R.dimen._9ssp)
        tvAdjustedTxt.text = (resources.getString(R.string.adjusted))
        tvAdjustedTxt.invisible()
        tvAdjustedTxt.typeface = MPTheme.getRegularFont()
        tvAdjustedTxt.setTextColor(MPTheme.getDarkGrayColor())
        tvAdjustedTxt.hide()

        tvAdjustedValue.setCustomTextSize(R.dimen._10ssp)
        tvAdjustedValue.text = ""
        tvAdjustedValue.typeface = MPTheme.getRegularFont()
        tvAdjustedValue.setTextColor(MPTheme.getDarkColor())
        tvAdjustedValue.hide()

        btnWithoutTip.setCustomTextSize(R.dimen._8ssp)
        btnWithoutTip.text = (ctx.getString(R.string.no_tip))
        btnWithoutTip.gravity = Gravity.CENTER
        btnWithoutTip. isAllCaps = false
        btnWithoutTip.typeface = MPTheme.getRegularFont()
        btnWithoutTip.setTextColor(MPTheme.getPrimaryColor())
        btnWithoutTip.setBackgroundColor(MPTheme.getWhiteColor())
        btnWithoutTip.setPadding(0,  MPUtility.kDefaultInternalSmallPadding(), 0,  MPUtility.kDefaultInternalSmallPadding())
        vwBorderBottom.setBackgroundColor(MPTheme.getBorderGrayColor2())

        ivLogo.setCustomTextSize(R.dimen._12ssp)
        ivLogo.text =(resources.getString(R.string.icon_no_stop))
        ivLogo.typeface = MPTheme.getFontIcon()
        ivLogo.setTextColor(MPTheme.getPrimaryColor())
        ivLogo.elevation = 10.0f

        scrollView.setFillViewport(true)

        // Tapping the tip amount text opens the decimal keypad with this view as the listener, so
        // the typed value comes back through onAmountEnter.
        tvEnteredValue.setOnClickListener {
            MPDialogManager.showAmountEnterDialog(
                localizedString(R.string.enter_amount),
                this,
                MPAmountPadType.NUMBERDECIMAL
            )
        }
        btnWithoutTip.setClickWithDebounce {
            listeners.onNoTip()
        }
        // Starts with Apply hidden; this has an effect only when auto-close is on.
        showHideApplyButton(false)
    }
    /**
     * Reads this view's own layoutParams width and height, so the caller must set them before
     * calling it. The method is called again after every tip change, and each call rebuilds the
     * tip buttons from scratch.
     */
    fun setFrameOfActivityView() {
        val screenWidth = layoutParams.width
        val sheetHeight = layoutParams.height

        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0, 0, screenWidth, sheetHeight)
        currentY = 0

        btnWithoutTip.measure(UNSPECIFIED, UNSPECIFIED)
        ivLogo.measure(UNSPECIFIED, UNSPECIFIED)

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(
            0, currentY, screenWidth, vwTopBar.getRequiredHeight()
        )
        vwTopBar.setFrameOfView()

        // The scroll view fills the space between the top bar and the no-tip button. For example,
        // a 600 px sheet with an 80 px bar and a 60 px button leaves 460 px.
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            vwTopBar.getRequiredHeight(),
            screenWidth,
            (sheetHeight - vwTopBar.getRequiredHeight()) - btnWithoutTip.measuredHeight
        )
        contentView.layoutParams = MPUtility.getFrameLayoutParam(
            0,
            0,
            screenWidth,
            (sheetHeight - vwTopBar.getRequiredHeight()) - btnWithoutTip.measuredHeight
        )

        tvOrderTotalTxt.measure(UNSPECIFIED, UNSPECIFIED)
        tvOrderTotal.measure(UNSPECIFIED, UNSPECIFIED)
        tvAdjustedValue.measure(UNSPECIFIED, UNSPECIFIED)
        tvAdjustedTxt.measure(UNSPECIFIED, UNSPECIFIED)
        tvEnteredValue.measure(UNSPECIFIED, UNSPECIFIED)
        tvEnteredTxt.measure(UNSPECIFIED, UNSPECIFIED)

        // Inside the scroll content: the tip amount text sits centred at the top, then the
        // full-width total, then the optional "order total" caption, then the tip buttons.
        currentY = MPUtility.kDefaultMediumPadding()
        tvEnteredValue.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.centerOrigin(screenWidth, tvEnteredValue.measuredWidth),
            currentY,
            tvEnteredValue.measuredWidth,
            tvEnteredValue.measuredHeight
        )
        currentY += (tvEnteredValue.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding())
        tvOrderTotal.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            currentY,
            screenWidth,
            tvOrderTotal.measuredHeight
        )
        currentY += (tvOrderTotal.measuredHeight + MPUtility.kDefaultSidePadding())

        if(tvOrderTotalTxt.visibility == View.VISIBLE){
            tvOrderTotalTxt.layoutParams = MPUtility.getConstraintLayoutParam(
                0,
                currentY,
                screenWidth,
                tvOrderTotalTxt.measuredHeight
            )
            currentY += (tvOrderTotalTxt.measuredHeight + MPUtility.kDefaultInternalMediumPadding())
        }

        // Must run after the total rows, because it starts the button grid at currentY. When it
        // finishes, it moves currentY below the grid for the rows that follow.
        createPreDefinedTips()
        if (tvEnteredTxt.isVisible) {
            tvEnteredTxt.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalMediumPadding(),
                currentY,
                tvEnteredTxt.measuredWidth,
                tvEnteredTxt.measuredHeight
            )
            tvAdjustedTxt.layoutParams = MPUtility.getConstraintLayoutParam(
                screenWidth - tvAdjustedTxt.measuredWidth - MPUtility.kDefaultInternalMediumPadding(),
                currentY,
                tvAdjustedTxt.measuredWidth,
                tvAdjustedTxt.measuredHeight
            )
            currentY += (tvEnteredTxt.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding())
            tvAdjustedValue.layoutParams = MPUtility.getConstraintLayoutParam(
                screenWidth - tvAdjustedValue.measuredWidth - MPUtility.kDefaultInternalMediumPadding(),
                currentY,
                tvEnteredValue.measuredWidth,
                tvEnteredValue.measuredHeight
            )
            currentY += (tvEnteredValue.measuredHeight + MPUtility.kDefaultInternalSmallPadding())
        }
        // The icon starts where the button alone would be centred, and the button moves right by
        // the icon width plus padding. This keeps the pair close together, although the pair as a
        // whole sits right of centre.
        var btnWithTipX = (MPUtility.centerOrigin(screenWidth, btnWithoutTip.measuredWidth) + ivLogo.measuredWidth + MPUtility.kDefaultInternalSmallPadding())
        val bottomY = sheetHeight - btnWithoutTip.measuredHeight
        vwBorderBottom.layoutParams = MPUtility.getConstraintLayoutParam(0, bottomY, screenWidth, MPUtility.kDefaultBorderWidth())
        btnWithoutTip.layoutParams = MPUtility.getConstraintLayoutParam(btnWithTipX, bottomY, btnWithoutTip.measuredWidth, btnWithoutTip.measuredHeight)
        var ivLogoX = btnWithTipX - ivLogo.measuredWidth - MPUtility.kDefaultInternalSmallPadding()
        ivLogo.layoutParams = MPUtility.getConstraintLayoutParam(ivLogoX, MPUtility.centerOriginByViewV(btnWithoutTip, ivLogo), ivLogo.measuredWidth, ivLogo.measuredHeight)

    }
    /**
     * Stores the tip and, for a positive tip, works out its surcharge. For example, a 10.00 tip
     * with a 0.30 surcharge shows 10.30 as the adjusted value and adds 10.30 to orderTotal. With
     * reward pay on, only 10.00 is added and the adjusted text is blank. It ends with a full
     * relayout so the new text widths are placed again.
     */
    private fun updateAmountsWithUi(tip: Double) {
        tvEnteredValue.gravity = Gravity.START
        tvEnteredValue.text = localizedString(R.string.tip) + ": " + tip.getAmountWithCurrency()
        tipAmount = tip
        if (tipAmount > 0.0) {
            tipSurcharge = getSurchargeTipAmount(
                tipAmount, (payRequest.payTypeOrder == MPOrderPayType.DEBIT_CARD || payRequest.tenderType == 2), payRequest.gateway?.gatewayID
            )
            val tipAmountForShowing =  (tipAmount + tipSurcharge).roundTo2Decimal()
            if (tipSurcharge > 0.0 && !isRewardPayEnabled()) {
                tvAdjustedValue.text =  (tipAmountForShowing).getAmountWithCurrency()
            } else {
                tvAdjustedValue.text = ""
            }
            tvEnteredValue.text = localizedString(R.string.tip) + ": " + tipAmount.getAmountWithCurrency()
            updateOrderTotal(if (!isRewardPayEnabled()) orderTotal + (tipAmountForShowing) else orderTotal + (tipAmount))
        } else {
            tipSurcharge = 0.0
            updateOrderTotal(orderTotal)
        }
        setFrameOfActivityView()
    }
    /**
     * Rebuilds the tip buttons. btnX carries the vertical offset and btnY the horizontal one, as
     * they are passed in the y and x slots of getConstraintLayoutParam. Each button is 12% of the
     * sheet width. A row holds at most six buttons and is centred on the width of a full row.
     */
    private fun createPreDefinedTips() {// Create predefined tip buttons
        if(aryTipBtns.isNotEmpty()){
            aryTipBtns.forEach {
                contentView.removeView(it)
            }
        }
        aryTipBtns.clear()
        val btnWidth = (layoutParams.width * 0.12).toInt()
        var btnX = currentY
         var childCount =  dataArray.size
        if( dataArray.size > 6){
            childCount = 6
        }
        // Row width is buttons plus gaps minus one. For example, a width of 1000 gives 120 px
        // buttons, and four presets with 8 px padding give 480 + 32 - 1 = 511.
        val totalFooterMeasureHeight = (btnWidth * childCount) + (MPUtility.kDefaultInternalSmallPadding() * childCount) - 1
        val rowStartX = MPUtility.centerOrigin(layoutParams.width, totalFooterMeasureHeight)
        var btnY = rowStartX
         dataArray.forEachIndexed { index, cbTips ->
             val tipButton = MPBaseView(ctx)
             val tvTipName = MaterialTextView(ctx).apply {
                 typeface = MPTheme.getRegularFont()
                 text  =  cbTips.tipLabel
                 gravity = Gravity.CENTER
                 setCustomTextSize(R.dimen._9ssp)
                 // The tag stores the preset index. The click handler and refreshSelectedPosition
                 // read it back to find which button this is.
                 tag  = index
                 measure(UNSPECIFIED, UNSPECIFIED)
             }
             tipButton.addView(tvTipName)

             val themeColor =  MPTheme.getPrimaryColor()

             val tvTipType = MaterialTextView(ctx).apply {
                 typeface =  MPTheme.getSemiBoldFont()
                 gravity  = Gravity.CENTER
                 setTextColor(themeColor)
                 setCustomTextSize(R.dimen._7ssp)
                 measure(UNSPECIFIED, UNSPECIFIED)
             }
             tipButton.addView(tvTipType)
             // Default height leaves room for both the label and the amount line. Single-line
             // buttons centre their label within this same height, so every button in a row has
             // one height.
             var measuredHeightBtn = tvTipName.measuredHeight + tvTipType.measuredHeight + (MPUtility.kDefaultInternalSmallPadding() * 2)

             // A non-custom percentage preset shows its money value under the label. For example,
             // a base of 50.00 at 18 gives 9.00. A custom percentage preset and all other types
             // hide the second line and centre the label.
             if (cbTips.tipType.toUpper() == "PCT") {
                 if ( cbTips.isCustom != 1) {
                     tvTipType.text =((amountWithoutTax * (cbTips.value ?: 0.0) / 100)).getAmountWithCurrency()
                     tvTipType.measure(UNSPECIFIED, UNSPECIFIED)
                     tvTipType.show()
                     tvTipName.layoutParams = MPUtility.getConstraintLayoutParam(
                         0,
                         MPUtility.kDefaultInternalSmallPadding(),
                         btnWidth,
                         tvTipName.measuredHeight
                     )
                     measuredHeightBtn = tvTipName.measuredHeight + tvTipType.measuredHeight + (MPUtility.kDefaultInternalSmallPadding() * 2)

                 } else {
                     tvTipType.invisible()
                     tvTipName.layoutParams = MPUtility.getConstraintLayoutParam(
                         0,
                         MPUtility.centerOrigin(measuredHeightBtn, tvTipName.measuredHeight),
                         btnWidth,
                         tvTipName.measuredHeight
                     )
                 }
             } else {
                 tvTipType.invisible()
                 tvTipName.layoutParams = MPUtility.getConstraintLayoutParam(
                     0,
                     MPUtility.centerOrigin(measuredHeightBtn, tvTipName.measuredHeight),
                     btnWidth,
                     tvTipName.measuredHeight
                 )
             }
             tvTipType.layoutParams = MPUtility.getConstraintLayoutParam(
                 0,
                 tvTipName.measuredHeight + MPUtility.kDefaultInternalSmallPadding(),
                 btnWidth,
                 tvTipType.measuredHeight
             )
             // Items 1 to 5 of each row are placed and the horizontal cursor steps right. Only the
             // final item also moves the vertical cursor down, so a short last row still reserves
             // its height.
             if ((index + 1) % 6 != 0) {
                 tipButton.layoutParams = MPUtility.getConstraintLayoutParam(
                     btnY,
                     btnX,
                     btnWidth,
                     measuredHeightBtn
                 )
                 if (index == dataArray.size - 1) {
                     btnX += measuredHeightBtn // last item: move below the current row
                 }
                 btnY += MPUtility.kDefaultInternalSmallPadding() + btnWidth // Increase the x for the next item
             } else {
                 // end of a row of six: move down and return to the row's start x
                 tipButton.layoutParams =
                     MPUtility.getConstraintLayoutParam(btnY, btnX, btnWidth, measuredHeightBtn)
                 // Every sixth item closes the row: the horizontal cursor returns to rowStartX and
                 // the vertical cursor drops by the button height plus a gap.
                 currentY += MPUtility.kDefaultInternalMediumPadding() + measuredHeightBtn
                 btnY = rowStartX
                 btnX += measuredHeightBtn + MPUtility.kDefaultInternalSmallPadding()
             }
             tvTipName.isAllCaps = false
             // The highlight follows currentPos, so a rebuild after a tip change keeps the chosen
             // preset filled.
             if (currentPos == index) {
                 tipButton.addBorderWithBg(
                     themeColor,
                     themeColor,
                     radius = customSizeDimens(R.dimen._1sdp)
                 )
                 tvTipName.setTextColor(MPTheme.getWhiteColor())
                 tvTipType.setTextColor(MPTheme.getWhiteColor())
             } else {
                 val borderWidth = MPUtility.kDefaultBorderWidth()
                 tipButton.addBorderWithBg(
                     themeColor,
                     MPTheme.getWhiteColor(),
                     borderWidth,borderWidth,borderWidth,borderWidth, customSizeDimens(R.dimen._1sdp)
                 )
                 tvTipName.setTextColor(themeColor)
                 tvTipType.setTextColor(themeColor)
             }
             // The index comes from the label tag, with 0 as the fallback if it cannot be parsed.
             // The highlight is repainted before the tip is applied, because onPreTipSelect may
             // rebuild every button.
             tipButton.setOnClickListener {
                 val selectedTipPos = tvTipName.tag.toString().toIntOrNull() ?:0
                 currentPos=  selectedTipPos
                 refreshSelectedPosition(selectedTipPos)
                 val selectedDataItem = dataArray[selectedTipPos]
                 onPreTipSelect(selectedDataItem)
             }
             aryTipBtns.add(tipButton)
             contentView.addView(tipButton)
         }
        // Overwrites any change made inside the loop, so the rows after the grid start one medium
        // padding below the last row.
        currentY = btnX + MPUtility.kDefaultMediumPadding()
    }
    /**
     * Repaints every existing button in place without rebuilding any. It depends on the label
     * being child 0 and the amount line child 1, matching the order used in createPreDefinedTips.
     */
    private fun refreshSelectedPosition(pos: Int){
        this.currentPos = pos
        aryTipBtns.forEachIndexed { _, preTipBtn ->
            val tvTipName = (preTipBtn.getChildAt(0) as? MaterialTextView)
            val tvTipType = (preTipBtn.getChildAt(1) as? MaterialTextView)
            if( Integer.parseInt(tvTipName?.tag.toString()) == currentPos){
                preTipBtn.addBorderWithBg(
                    MPTheme.getPrimaryColor(),
                    MPTheme.getPrimaryColor(),
                    radius = customSizeDimens(R.dimen._1sdp)
                )
                tvTipName?.setTextColor(MPTheme.getWhiteColor())
                tvTipType?.setTextColor(MPTheme.getWhiteColor())
            }else{
                val borderWidth = MPUtility.kDefaultBorderWidth()
                preTipBtn.addBorderWithBg(
                    MPTheme.getPrimaryColor(),
                    MPTheme.getWhiteColor(),
                    borderWidth, borderWidth, borderWidth, borderWidth,
                    customSizeDimens(R.dimen._1sdp)
                )
                tvTipName?.setTextColor(MPTheme.getPrimaryColor())
                tvTipType?.setTextColor(MPTheme.getPrimaryColor())
            }
        }
    }

    /**
     * Handles a chosen preset by its kind. A custom preset opens the keypad and leaves the tip
     * unchanged until onAmountEnter. An AMT preset uses its value as a fixed amount. A PCT preset
     * takes that percent of amountWithoutTax, rounded to two decimals. A preset marked NoTip
     * reports no tip at once only when auto-close is off; otherwise it goes through
     * proceedWithTipIfauto.
     */
    override fun onPreTipSelect(cbPredefinedTips: MPPredefinedTipDM) {
        if (cbPredefinedTips.isCustom == 1) {
            MPDialogManager.showAmountEnterDialog(
                localizedString(R.string.enter_amount),
                this,
                MPAmountPadType.NUMBERDECIMAL)
            // Clears the adjusted amount while the keypad is open, and shows Apply so the cashier
            // can confirm the value once it is typed.
            tvAdjustedValue.setText("")
            showHideApplyButton(true)
        } else if (cbPredefinedTips.tipType.toUpper() == "AMT") {
            updateAmountsWithUi(cbPredefinedTips.value ?: 0.0)
            showHideApplyButton(false)
            proceedWithTipIfauto()
        } else if (cbPredefinedTips.tipType.toUpper() == "PCT") {
            val tvalueType = (amountWithoutTax * (cbPredefinedTips.value ?: 0.0) / 100)
            updateAmountsWithUi(tvalueType.roundTo2Decimal())
            showHideApplyButton(false)
            proceedWithTipIfauto()
        } else if (cbPredefinedTips.tipApplyType == MPTipType.NoTip) {
            if (autoCloseTipPromptAfterSelection.not()) {
                listeners.onNoTip()
            }
            showHideApplyButton(false)
            proceedWithTipIfauto()
        }
    }

    /**
     * With auto-close on, a preset choice submits at once through the preset path of clickToPay.
     */
    private fun proceedWithTipIfauto(){
        if (autoCloseTipPromptAfterSelection)
            clickToPay(true)
    }
    /**
     * Toggles the top bar Apply button only when auto-close is on; otherwise the top bar keeps its
     * own state.
     */
    private fun showHideApplyButton(isShow: Boolean){
        if(autoCloseTipPromptAfterSelection)
            vwTopBar.showHideApplyButton(isShow)
    }
    /**
     * A manual submit (fromPreTip false) with a zero tip shows a toast and sends nothing. A preset
     * or auto submit with a zero tip reports no tip. Any other case passes the tip and its
     * surcharge to onTipSelected.
     */
    fun clickToPay(fromPreTip: Boolean = false) {
        if (tipAmount.isNilOrZero() && fromPreTip.not()) {
            QMessage.showToast(localizedString(R.string.please_enter_tip_amount))
            return
        }else if(fromPreTip && tipAmount == 0.0){
            listeners.onNoTip()
            return
        }
        listeners.onTipSelected(tipAmount, tipSurcharge)
    }

    /**
     * Re-measures the total text and widens it to fit, but only when its params are
     * FrameLayout.LayoutParams. The following setFrameOfActivityView call in updateAmountsWithUi
     * sets its full position again.
     */
    private fun updateOrderTotal(total: Double) {
        tvOrderTotal.text =
            localizedString(R.string.total) + ": " + total.getAmountWithCurrency()
        tvOrderTotal.measure(UNSPECIFIED, UNSPECIFIED)
        tvOrderTotal.layoutParams?.apply {
            if (this is FrameLayout.LayoutParams)
                width = tvOrderTotal.measuredWidth
        }
    }

    override fun onCloseDialogWithoutAnyTask() {

    }
    /**
     * Tip value given through the TipPromptListener callback. It updates the display but does not
     * submit.
     */
    override fun onTipAmountEnter(tipAmount: Double) {
        updateAmountsWithUi(tipAmount)
    }

    /**
     * Keypad result. The display is updated first; with auto-close on, the amount is then
     * submitted as a preset, so a zero entry reports no tip.
     */
    override fun onAmountEnter(amount: Double) {
        updateAmountsWithUi(amount)
        if (autoCloseTipPromptAfterSelection) {
            clickToPay(true)
        }
    }

    override fun onCloseDialog() {

    }
}
