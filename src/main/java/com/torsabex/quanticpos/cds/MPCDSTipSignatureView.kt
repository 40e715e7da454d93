/*
 * Runs the customer-facing tip and signature screen. It lays out preset tip buttons, a
 * custom-amount pad and a signature canvas, then turns the customer's choice into either a new tip
 * transaction or a signature stored on an existing one. The host calls setCurrentObject, then
 * refreshDataForSignature, then setFrameOfActivityView. Tip taps go through onPreTipSelect or
 * onAmountEnter into updateAmountsWithUi, which fills tipAmount and tipSurcharge and lays out the
 * screen again. The Done button reads that shared state through clickDelegateToItem and
 * clickToApplyTip, and the work ends in didAppliedCallBack.
 */
package com.torsabex.quanticpos.cds

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper2
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPTipType
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.darkenColor
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.invisible
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.setClickWithLongDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.helpers.trimBitmap
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPCacheManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentHelper
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.torsabex.quanticpos.model.cbmodels.CBLocationCashDiscount
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.datamodels.MPCardDM
import com.torsabex.quanticpos.model.datamodels.MPPredefinedTipDM
import com.torsabex.quanticpos.model.datamodels.MPTipDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.utils.com.kyanogen.signatureview.SignatureView
import java.io.ByteArrayOutputStream

/**
 * Customer-display screen for picking a tip and capturing a signature. didAppliedCallBack gets a
 * transaction model when a tip or signature-only model is produced, and null when no new model is
 * produced, such as when only a signature was written to an existing transaction. didCancelCallBack
 * fires on close.
 */
class MPCDSTipSignatureView(private val modelObj: MPTransactionObject, private val currentTrans: CBTransaction?, private val ctx: Context, private val didAppliedCallBack: (MPTransactionObject?) -> Unit, private val didCancelCallBack: () -> Unit, private val topBarListener: MPCDSCommonTopBar.MPCommonTopBarDialogListener) : MPBaseView(ctx), AmountListener, TipPromptListener {

    //<editor-fold desc="Local Variables">
    private lateinit var vwTopBar: MPCDSCommonTopBar
    /**
     * Tip presets shown as buttons. An index into this list is stored as the tag of each button's
     * first label, and that tag is how selection and layout find the preset again.
     */
    private var dataArray: ArrayList<MPPredefinedTipDM> = arrayListOf()
    private var currentOrder: CBOrder? = null
    private var currentPayment: CBPayment? = null
    private var currentCheck: CBCheck? = null
    /**
     * Index of the highlighted preset. -1 means no preset is highlighted, for example after a
     * custom amount is entered.
     */
    private var currentPos: Int = -1
    /**
     * Running vertical offset used while setFrameOfActivityView stacks views from the top. It is
     * reset to zero at the start of each layout pass.
     */
    private var currentY = 0
    private lateinit var mSignatureView: SignatureView
    /**
     * Transaction given through setCurrentObject. It drives the tip base, the order total and the
     * existing-tip checks. The constructor's currentTrans is used only for its gateway ID when the
     * tip surcharge is computed.
     */
    private var currentTransaction: CBTransaction? = null
    private var currentCheckID: String = ""
    private var currentCashDiscount: CBLocationCashDiscount? = null
    /**
     * Read once, when the view is built. A value of 1 hides the tip buttons, forces a zero tip on
     * Done and sends Done down the signature-only path in clickToApplyTip.
     */
    private var disableTipOnSignaturePad: Int = MPCommonFunctions.disableTipOnSignaturePad
    //</editor-fold>

    //<editor-fold desc="UI Variables">
    private lateinit var tvOrderTotal: AppCompatTextView
    private lateinit var tvEnteredValue: AppCompatTextView
    private var tvClearSignature: AppCompatTextView = AppCompatTextView(ctx)
    private var tvDoneSigning: AppCompatTextView = AppCompatTextView(ctx)
    private var lblDisclaimer: AppCompatTextView = AppCompatTextView(ctx)
    private var ivPrinter: AppCompatTextView = AppCompatTextView(ctx)
    private var tvMessage: AppCompatTextView = AppCompatTextView(ctx)
    /**
     * Null until the customer picks or enters a tip. clickDelegateToItem treats null as "no choice
     * yet", so a zero tip is a different state from no tip.
     */
    private var tipAmount: Double? = null
    /**
     * Extra amount charged on top of the tip. It is recomputed in updateAmountsWithUi, reset to
     * zero for a zero tip and sent with the tip request in doCodeToPerformTipTransaction.
     */
    private var tipSurcharge: Double = 0.0
    /**
     * Created lazily by showAmountEnterView and set back to null by hideAmountEnterView, so each
     * custom entry gets a fresh pad.
     */
    private var amountEnterView: MPCDSAmountEnterView? = null
    /**
     * Tip button containers, in the same order as dataArray. createPreDefinedTips rebuilds the
     * list, and all of them are removed from the view first.
     */
    private var aryTipBtns: ArrayList<MPBaseView> = arrayListOf()
    /**
     * Always 0.0 when the screen is designed. refreshDataForSignature later overwrites the text of
     * tvOrderTotal with the transaction amount.
     */
    private var orderTotal: Double = 0.0
    private lateinit var tvAdjustedValue: AppCompatTextView
    //</editor-fold>

    //<editor-fold desc="View Life Cycle & UI Design">
    init {
        initializeAllView()
        designActivityView()
    }

    private fun getPredefinedTips() {
        // Presets come from the database for the current location. Each row is copied into a new
        // MPPredefinedTipDM, so the buttons are built from these data models and not from the
        // database rows.
        val array = CouchbaseDBHelper.getPredefinedTipsForLocation(MPLocationManager.locationID)
        dataArray = arrayListOf()
        if(array != null){
            for(item in array){
                dataArray.add(MPPredefinedTipDM().apply {
                    isCustom = item.isCustom
                    tipLabel = item.tipLabel
                    tipType = item.tipType
                    value = item.value
                })
            }
        }

        // When the location has no presets, or the query returns null, the cached default list is
        // used. This means tip buttons appear whenever this method runs.
        if(dataArray.isEmpty()){
            dataArray = MPCacheManager.defaultPreDefinedTips
        }
        // Rebuilds the buttons each time the presets are fetched. Because refreshDataForSignature
        // reaches this method, every tip change rebuilds the buttons.
        createPreDefinedTips()
    }

    private fun initializeAllView() {
        // Children are added once, here. designActivityView only styles them, and
        // setFrameOfActivityView only gives them positions and sizes.
        vwTopBar = MPCDSCommonTopBar(ctx, topBarListener)
        addView(vwTopBar)
        tvOrderTotal = AppCompatTextView(ctx)
        addView(tvOrderTotal)
        tvEnteredValue = AppCompatTextView(ctx)
        addView(tvEnteredValue)
        tvAdjustedValue = AppCompatTextView(ctx)
        addView(tvAdjustedValue)
        mSignatureView = SignatureView(ctx,null)
        addView(mSignatureView)
        addView(tvClearSignature)
        addView(tvDoneSigning)
        addView(tvMessage)
        addView(ivPrinter)

        setBackgroundColor(MPTheme.offWhiteColor)
        // Worked case: with a minimum of 20.00, a paid amount of 15.00 hides the pad and its clear
        // link, and 25.00 keeps them. A minimum of 0.0 always keeps them. A missing custom
        // transaction counts as 0.0.
        val minAmount = MPCommonFunctions().minimumAmountForSignature
        val totalAmountForSignature = modelObj.customTrans?.paidAmount ?: 0.0
        // The signature pad is only shown when the paid amount reaches the configured minimum
        if (!(totalAmountForSignature >= minAmount || minAmount == 0.0)) {
            hide(mSignatureView)
            hide(tvClearSignature)
        }
    }

    private fun designActivityView() {
        // The header is left blank, and only the cancel button is shown on the top bar.
        vwTopBar.setTitleForHeader("")
        vwTopBar.showCancelButton()

        tvOrderTotal.setCustomTextSize(R.dimen._13ssp)
        tvOrderTotal.text = orderTotal.getAmountWithCurrency()
        tvOrderTotal.typeface = MPTheme.regularFont
        tvOrderTotal.setTextColor(MPTheme.darkColor)
        tvOrderTotal.gravity = Gravity.CENTER

        tvAdjustedValue.setCustomTextSize(R.dimen._10ssp)
        tvAdjustedValue.text = ""
        tvAdjustedValue.typeface = MPTheme.regularFont
        tvAdjustedValue.setTextColor(MPTheme.darkColor)

        tvClearSignature.text = localizedString(R.string.clear_signature)
        tvClearSignature.setTextColor(MPTheme.redColor)
        tvClearSignature.typeface = MPTheme.mediumFont
        tvClearSignature.setCustomTextSize(R.dimen._8ssp)

        tvClearSignature.setOnClickListener {
            mSignatureView.clearCanvas()
        }
        // Pad visibility was decided in initializeAllView, which runs first. The Done label
        // reflects whether a signature is expected.
        if (mSignatureView.visibility == View.VISIBLE) {
            tvDoneSigning.text = localizedString(R.string.done_signing)
        } else {
            tvDoneSigning.text = localizedString(R.string.done)
        }
        tvDoneSigning.setTextColor(MPTheme.whiteColor)
        tvDoneSigning.typeface = MPTheme.mediumFont
        tvDoneSigning.setCustomTextSize(R.dimen._8ssp)
        tvDoneSigning.addBorderWithBg(MPTheme.highlightColor, MPTheme.highlightColor, 0, 0, 0, 0, R.dimen._1sdp.customSizeDimens())
        tvDoneSigning.setPadding(MPUtility.kDefaultSidePadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding())
        // The 1800 ms debounce keeps quick repeat taps from starting a second tip or signature
        // save while the first is running.
        tvDoneSigning.setClickWithLongDebounce(1800) {
            clickDelegateToItem()
        }

        tvMessage.text = ""
        tvMessage.setTextColor(MPTheme.redColor)
        tvMessage.typeface = MPTheme.regularFont
        tvMessage.setCustomTextSize(R.dimen._7ssp)
        lblDisclaimer.typeface = MPTheme.regularFont
        lblDisclaimer.setCustomTextSize(R.dimen._7ssp)
        lblDisclaimer.setTextColor(MPTheme.darkColor)
        lblDisclaimer.text = ""
        addView(lblDisclaimer)

        // Signing is enabled here, and clickToApplyTip later reads the drawn result from
        // signatureBitmap. A white background matters because clickToApplyTip trims white edges
        // from that bitmap.
        mSignatureView.setBackgroundColor(MPTheme.whiteColor)
        mSignatureView.setEnableSignature(true)
        mSignatureView.setPenColor(MPTheme.darkColor)
        mSignatureView.setPenSize(R.dimen._5sdp.customSizeDimens())

        ivPrinter.typeface = MPTheme.fontIcon
        ivPrinter.setTextColor(MPTheme.whiteColor)
        ivPrinter.setCustomTextSize(R.dimen._11ssp)
        ivPrinter.text = ctx.getText(R.string.icon_printer)

        tvEnteredValue.setCustomTextSize(R.dimen._10ssp)
        tvEnteredValue.typeface = MPTheme.regularFont
        tvEnteredValue.setTextColor(MPTheme.darkGrayColor)
        // The entered-tip label stays hidden until updateAmountsWithUi shows it. Tapping it opens
        // the amount dialog with this view as its listener.
        hide(tvEnteredValue)

        tvEnteredValue.setOnClickListener {
            MPDialogManager.showAmountEnterDialog(localizedString(R.string.enter_amount), this,MPAmountPadType.NUMBERDECIMAL)
        }

        // Making the root clickable and focusable keeps touches on empty areas inside this screen.
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true
        // The check is loaded from the database only when MPAddOrderManager has none. Otherwise
        // the manager's current check is used for the tip bases.
        currentCheck = MPAddOrderManager.currentCheck
        // The database lookup is skipped when the model has an empty check ID. In that case
        // currentCheck stays null, and the tip bases are computed from zeros.
        if(currentCheck == null){
            if(modelObj.checkID.isNotEmpty()){
                currentCheck = CouchbaseDBHelper.getCheckForCheckID(modelObj.checkID,MPLocationManager.locationID)
            }
        }
    }

    fun setFrameOfActivityView() {
        // The host must set layoutParams with a concrete width and height before calling this
        // method. Every position below is derived from those two numbers, and the whole layout is
        // recomputed on each call.
        val width = layoutParams.width
        val height = layoutParams.height
        currentY = 0
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, currentY, width, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        currentY += MPUtility.kDefaultExtraSmallMediumPadding() + vwTopBar.requiredHeight
        // Each view is measured with no constraints (0,0) so that its measured size is its natural
        // size, which the fixed positions below depend on.
        tvClearSignature.measure(0,0)
        tvOrderTotal.measure(0,0)
        tvAdjustedValue.measure(0,0)
        tvEnteredValue.measure(0,0)
        tvDoneSigning.measure(0,0)
        tvOrderTotal.layoutParams = MPUtility.getConstraintLayoutParam(0, currentY, width, tvOrderTotal.measuredHeight)
        currentY += tvOrderTotal.measuredHeight + MPUtility.kDefaultExtraSmallPadding()
        var x = MPUtility.centerOrigin(width, tvEnteredValue.measuredWidth)
        tvEnteredValue.layoutParams = MPUtility.getConstraintLayoutParam(x, currentY, tvEnteredValue.measuredWidth, tvEnteredValue.measuredHeight)
        currentY += tvEnteredValue.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        // This block is skipped when no tip buttons exist, for example when tips are disabled or a
        // tip was already added. The signature pad then starts right under the entered-value
        // label.
        if (aryTipBtns.count() > 0) {
            var y: Int = currentY
            // Each tip button is 10% of the screen width. For example, a width of 1000 gives
            // buttons 100 wide.
            val tipSideWidth = (layoutParams.width * 0.1).toInt()
            var itemCount: Int = dataArray.count()
            if (dataArray.count() > 6) {
                itemCount = 6
            }
            // Row width used for centering. For example, width 1000 with padding 8 and six items
            // gives 6*100 + 5*8 = 640.
            val widthToLay = (itemCount * tipSideWidth) + ((itemCount - 1) * (MPUtility.kDefaultInternalSmallPadding()))
            val startX = MPUtility.centerOrigin(layoutParams.width, widthToLay)
            x = startX
            // This base is the same one onPreTipSelect uses, so the amount under a percentage
            // button matches what tapping it applies.
            val trans = currentTransaction?.paidAmount ?: 0.0
            val calculatedTipAmount = MPCommonFunctions.getCalculatedTotalForTip((currentCheck?.subTotal ?: 0.0) - (currentCheck?.totalDiscount ?: 0.0), currentCheck?.total ?: 0.0, trans)
            for (item in aryTipBtns) {
                // Only buttons with both a label and an amount child are placed, which is the
                // shape createPreDefinedTips builds.
                if (item.childCount > 1) {
                    val tv = item.getChildAt(0) as MaterialTextView
                    val tvSubLabel = item.getChildAt(1) as MaterialTextView
                    var h: Int = tv.measuredHeight + tvSubLabel.measuredHeight + (MPUtility.kDefaultInternalSmallPadding() * 2)
                    // The button's preset is found through the label tag. A missing tag falls back
                    // to index 0.
                    val position = tv.tag.fromAnyToInt() ?: 0
                    val dm = dataArray[position]
                    val count = position + 1
                    if (dm.tipType.toUpper() == "PCT") {
                        if (dm.isCustom != 1) {
                            // Worked case: a 15% preset on a base of 40.00 shows 6.00 under its
                            // label. The label is pinned to the top, and the button height grows
                            // to fit both rows.
                            tvSubLabel.text = ((dm.value ?: 0.0) * calculatedTipAmount / 100).roundTo2Decimal().getAmountWithCurrency()
                            tvSubLabel.measure(0,0)
                            tvSubLabel.show()
                            tv.layoutParams = MPUtility.getConstraintLayoutParam(0, MPUtility.kDefaultInternalSmallPadding(), tipSideWidth, tv.measuredHeight)
                            h = tv.measuredHeight + tvSubLabel.measuredHeight + (MPUtility.kDefaultInternalSmallPadding() * 2)
                        } else {
                            // Custom presets and fixed-amount presets keep the sublabel's space
                            // but hide it, and their label is centred vertically in the height
                            // computed from both rows.
                            tvSubLabel.invisible()
                            val yV: Int = MPUtility.centerOrigin(h, tv.measuredHeight)
                            tv.layoutParams = MPUtility.getConstraintLayoutParam(0, yV, tipSideWidth, tv.measuredHeight)
                        }
                    } else {
                        tvSubLabel.invisible()
                        val yV: Int = MPUtility.centerOrigin(h, tv.measuredHeight)
                        tv.layoutParams = MPUtility.getConstraintLayoutParam(0, yV, tipSideWidth, tv.measuredHeight)
                    }
                    tvSubLabel.layoutParams = MPUtility.getConstraintLayoutParam(0, tv.measuredHeight + MPUtility.kDefaultInternalSmallPadding(), tipSideWidth, tvSubLabel.measuredHeight)
                    // Tip buttons wrap to a new row after every sixth item
                    if ((count) % 6 != 0) {
                        item.layoutParams = MPUtility.getConstraintLayoutParam(x, y, tipSideWidth, h)
                        // On a partial last row, y moves down by one button height so that the
                        // content below clears that row. A full row already moves y in the else
                        // branch.
                        if (position == dataArray.count() - 1) {
                            y += h
                        }
                        x += (tipSideWidth + MPUtility.kDefaultInternalSmallPadding())
                    } else {
                        // Worked case with eight presets: indices 0 to 5 fill the first row, and
                        // index 5 (count 6) moves y down and resets x. Indices 6 and 7 then form
                        // the second row, and index 7 adds its height as the last item.
                        item.layoutParams = MPUtility.getConstraintLayoutParam(x, y, tipSideWidth, h)
                        currentY += h + MPUtility.kDefaultInternalMediumPadding()
                        y += h + MPUtility.kDefaultInternalSmallPadding()
                        x = startX
                    }
                }
            }
            // After the loop, the content below the buttons starts from y, plus medium padding.
            currentY = y + MPUtility.kDefaultMediumPadding()
        }
        if (mSignatureView.visibility == View.VISIBLE) {
            // The pad fills whatever height is left between the tip area and the bottom row of
            // controls: the height minus currentY, minus the clear and done heights, minus two
            // small paddings.
            val sideHeight = height - currentY - tvClearSignature.measuredHeight - tvDoneSigning.measuredHeight - (MPUtility.kDefaultInternalSmallPadding() * 2)
            mSignatureView.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultInternalSmallPadding(), currentY, width - (MPUtility.kDefaultInternalSmallPadding() * 2), sideHeight)
        }
        // The bottom row is anchored to the right edge. Done sits at the bottom-right corner, and
        // the other controls are placed relative to its x and vertical centre.
        x = width - MPUtility.kDefaultInternalSmallPadding() - tvDoneSigning.measuredWidth
        tvDoneSigning.layoutParams = MPUtility.getConstraintLayoutParam(x, height - tvDoneSigning.measuredHeight - MPUtility.kDefaultInternalSmallPadding(), tvDoneSigning.measuredWidth, tvDoneSigning.measuredHeight)

        ivPrinter.measure(0,0)
        // The printer icon sits at Done's left edge plus one small padding, centred vertically on
        // Done.
        ivPrinter.layoutParams = MPUtility.getConstraintLayoutParam( x + (MPUtility.kDefaultInternalSmallPadding()), MPUtility.centerOriginByViewV(tvDoneSigning, ivPrinter), ivPrinter.measuredWidth,ivPrinter.measuredHeight)
        if (tvClearSignature.visibility == View.VISIBLE) {
            // The clear link is placed immediately left of Done, one small padding apart. It is
            // only positioned when it is visible.
            val pointX = x - (tvClearSignature.measuredWidth + MPUtility.kDefaultInternalSmallPadding())
            tvClearSignature.layoutParams = MPUtility.getConstraintLayoutParam(pointX, MPUtility.centerOriginByViewV(tvDoneSigning, tvClearSignature), tvClearSignature.measuredWidth, tvClearSignature.measuredHeight)
        }
        tvMessage.measure(0,0)
        // The validation message sits at the left of the bottom row, centred vertically on Done.
        tvMessage.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultInternalSmallPadding(), MPUtility.centerOriginByViewV(tvDoneSigning, tvMessage), tvMessage.measuredWidth, tvMessage.measuredHeight)

        x = width - tvAdjustedValue.measuredWidth - MPUtility.kDefaultInternalMediumPadding()
        tvAdjustedValue.layoutParams = MPUtility.getConstraintLayoutParam(x, currentY, tvAdjustedValue.measuredWidth, tvAdjustedValue.measuredHeight)
        currentY += tvEnteredValue.measuredHeight + MPUtility.kDefaultInternalSmallPadding()

        // An open custom-amount pad covers the whole screen and lays out its own children.
        if (amountEnterView != null && amountEnterView!!.visibility == View.VISIBLE) {
            amountEnterView?.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, height)
            amountEnterView?.setFrameOfActivityView()
        }
    }

    private fun showAmountEnterView() {
        // The pad is created only when it is missing, with this view as its listener. Its save
        // action forwards to onEnterClicked, and its close action hides it.
        if (amountEnterView == null) {
            amountEnterView = MPCDSAmountEnterView(localizedString(R.string.enter_amount),MPAmountPadType.NUMBERDECIMAL,null,null,null,ctx,this,object : MPCDSCommonTopBar.MPCommonTopBarDialogListener {
                override fun onCloseDialog() {
                    hideAmountEnterView()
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
        // Layout runs again after showing, so the pad gets its full-screen frame in
        // setFrameOfActivityView.
        amountEnterView?.show()
        setFrameOfActivityView()
    }

    private fun hideAmountEnterView() {
        // The pad is removed and the field cleared, so the next custom tip builds a new pad rather
        // than reusing old input.
        removeView(amountEnterView)
        amountEnterView?.let { hide(it) }
        amountEnterView = null
        setFrameOfActivityView()
    }

    /**
     * Records the tip, works out its surcharge and refreshes the labels. Selecting a preset and
     * entering a custom amount both end here.
     */
    private fun updateAmountsWithUi(tip: Double) {
        tvEnteredValue.gravity = Gravity.START
        tvEnteredValue.text = tip.getAmountWithCurrency() + " " + localizedString(R.string.tip)
        tvEnteredValue.show()
        tipAmount = tip
        if (tip > 0) {
            // The surcharge is recomputed only when non-cash adjustment on tips is not disabled.
            // It uses the constructor transaction's gateway ID and the current check.
            if (MPCommonFunctions.disableNonCashAdjustmentOnTip == 0) {
                tipSurcharge = MPCommonFunctions.getSurchargeTipAmount(tipAmount ?: 0.0, false, currentTrans?.gatewayID, currentCheck)
            }
            // Worked case: a tip of 10.00 with a surcharge of 0.35 gives 10.35, and the adjusted
            // label shows 10.35. With no surcharge, the adjusted label is cleared.
            val newTotal = ((tipAmount ?: 0.0) + tipSurcharge).roundTo2Decimal()
            if (tipSurcharge > 0.0) {
                tvAdjustedValue.text= newTotal.getAmountWithCurrency()
            } else {
                tvAdjustedValue.text = ""
            }
            tvEnteredValue.text = newTotal.getAmountWithCurrency() + " " + localizedString(R.string.tip)
        } else {
            // A zero tip still sets tipAmount to 0.0 rather than null, so Done accepts it as a
            // deliberate "no tip".
            tipSurcharge = 0.0
        }
        // refreshDataForSignature rewrites tvEnteredValue from tipAmount alone and may rebuild the
        // tip buttons. Layout runs afterwards so that the rebuilt buttons get frames.
        refreshDataForSignature()
        setFrameOfActivityView()
    }

    private fun createPreDefinedTips() {
        // Old buttons are detached before the list is cleared. Otherwise repeated refreshes would
        // stack duplicate buttons in the view.
        if (aryTipBtns.count() > 0) {
            aryTipBtns.forEach {
                removeView(it)
            }
        }
        aryTipBtns.clear()
        // One colour, the highlight darkened by 0.3, is used both for outlines and for the
        // selected fill. refreshSelectedPosition uses the same colour so that the two stay
        // consistent.
        val colorLight = MPTheme.cDSHighlightColor.darkenColor(0.3f)
        for (position in dataArray.indices) {
            val item = dataArray [position]
            val vwTip = MPBaseView(ctx)
            val tv = MaterialTextView(ctx)
            tv.typeface = MPTheme.regularFont
            tv.text = item.tipLabel
            tv.gravity = Gravity.CENTER
            tv.setCustomTextSize(R.dimen._12ssp)
            // The tag stores the preset's index in dataArray. The click handler,
            // refreshSelectedPosition and setFrameOfActivityView all read it back.
            tv.tag = position
            tv.measure(0,0)
            vwTip.addView(tv)
            // The amount sublabel starts empty. setFrameOfActivityView fills it for percentage
            // presets once the tip base is known.
            val tvAmount = MaterialTextView(ctx)
            tvAmount.typeface = MPTheme.semiBoldFont
            tvAmount.gravity = Gravity.CENTER
            tvAmount.setTextColor(colorLight)
            tvAmount.setCustomTextSize(R.dimen._9ssp)
            tvAmount.measure(0,0)
            vwTip.addView(tvAmount)
            tv.isAllCaps = false
            // Rebuilt buttons restore the highlight from currentPos, so a selection survives the
            // rebuild that updateAmountsWithUi triggers.
            if (currentPos == position) {
                vwTip.addBorderWithBg(colorLight, colorLight, 0, 0, 0, 0, R.dimen._1sdp.customSizeDimens())
                tv.setTextColor(MPTheme.whiteColor)
                tvAmount.setTextColor(MPTheme.whiteColor)
            } else {
                val borderV: Int = MPUtility.kDefaultBorderWidth()
                vwTip.addBorderWithBg(colorLight, MPTheme.whiteColor, borderV, borderV, borderV, borderV, R.dimen._1sdp.customSizeDimens())
                tv.setTextColor(colorLight)
                tvAmount.setTextColor(colorLight)
            }

            vwTip.setOnClickListener {
                // Reads the index from the tag rather than the loop variable, then highlights the
                // button and applies the matching preset.
                currentPos = tv.tag.toString().toIntOrNull() ?: 0
                refreshSelectedPosition(currentPos)
                onPreTipSelect(dataArray[currentPos])
            }
            aryTipBtns.add(vwTip)
            addView(vwTip)
        }
    }

    /**
     * Restyles every button in place, without rebuilding. The one whose tag equals position gets a
     * filled background, and the rest get an outline with coloured text.
     */
    private fun refreshSelectedPosition(position: Int) {
        currentPos = position
        // Passing -1 matches no tag, so every button is drawn unselected.
        aryTipBtns.forEach { item ->
            val tv = item.getChildAt(0) as? MaterialTextView
            val tv2 = item.getChildAt(1) as? MaterialTextView
            if (tv?.tag.toString().toInt() == currentPos) {
                item.addBorderWithBg(MPTheme.cDSHighlightColor.darkenColor(0.3f), MPTheme.cDSHighlightColor.darkenColor(0.3f), 0, 0, 0, 0, R.dimen._1sdp.customSizeDimens())
                tv?.setTextColor(MPTheme.whiteColor)
                tv2?.setTextColor(MPTheme.whiteColor)
            } else {
                val borderV: Int = MPUtility.kDefaultBorderWidth()
                item.addBorderWithBg(MPTheme.cDSHighlightColor.darkenColor(0.3f), MPTheme.whiteColor, borderV, borderV, borderV, borderV, R.dimen._1sdp.customSizeDimens())
                tv?.setTextColor(MPTheme.cDSHighlightColor.darkenColor(0.3f))
                tv2?.setTextColor(MPTheme.cDSHighlightColor.darkenColor(0.3f))
            }
        }
    }

    /**
     * The tip base comes from the check's subtotal minus its discount, the check total and the
     * transaction's paid amount. A missing check or transaction contributes zeros.
     */
    override fun onPreTipSelect(cbPredefinedTips: MPPredefinedTipDM) {
        val trans = currentTransaction?.paidAmount ?: 0.0
        val total = MPCommonFunctions.getCalculatedTotalForTip((currentCheck?.subTotal ?: 0.0) - (currentCheck?.totalDiscount ?: 0.0), currentCheck?.total ?: 0.0, trans)
        if (cbPredefinedTips.isCustom != 1) {
            // Tip types are compared in upper case, so "pct" and "PCT" behave the same.
            when (cbPredefinedTips.tipType.toUpper()) {
                "AMT" -> {
                    val amount = cbPredefinedTips.value ?: 0.0
                    updateAmountsWithUi(amount)
                }
                "PCT" -> {
                    // Worked case: 18% of a base of 50.00 gives 9.00, which is rounded to two
                    // decimals before use.
                    val amount = (total * (cbPredefinedTips.value ?: 0.0)) / 100
                    updateAmountsWithUi(amount.roundTo2Decimal())
                }
                else -> {
                    // Any other type applies a zero tip only when its apply type is NoTip.
                    // Otherwise the tap only moves the highlight, and tipAmount is left unchanged.
                    if (cbPredefinedTips.tipApplyType == MPTipType.NoTip) {
                        updateAmountsWithUi(0.0)
                    }
                }
            }
        } else {
            // Custom presets clear the shown amounts and open the pad. The tip is set later, in
            // onAmountEnter.
            tvEnteredValue.text = ""
            tvAdjustedValue.text = ""
            showAmountEnterView()
        }
    }
    //</editor-fold>

    //<editor-fold desc="Tip Amount Listeners">
    override fun onTipAmountEnter(tipAmount: Double) {
        // Tips entered through the dialog opened from tvEnteredValue go straight to the shared
        // update, and the preset highlight is kept.
        updateAmountsWithUi(tipAmount)
    }

    override fun onAmountEnter(amount: Double) {
        // The pad is closed first. Then the preset highlight is cleared, because a custom amount
        // does not match any preset.
        hideAmountEnterView()
        currentPos = -1
        refreshSelectedPosition(currentPos)
        updateAmountsWithUi(amount)
    }

    //</editor-fold>

    //<editor-fold desc="Set Data && Screen Management">
    fun setCurrentObject(order: CBOrder?, payment: CBPayment?, currentTrans: CBTransaction?, checkID: String) {
        // Must be called before refreshDataForSignature and before Done. Without a payment and a
        // transaction, the existing-tip checks are skipped, and the totals show blank or zero.
        currentOrder = order
        currentPayment = payment
        currentTransaction = currentTrans
        currentCheckID = checkID
        // The disclaimer text is set only when cash discount is enabled, the location has a cash
        // discount and cash discount on tips is not disabled. Otherwise it stays empty.
        if (MPCommonFunctions.enableCashDiscount == 1) {
            if (MPLocationManager.locationObject?.cashDiscount != null && MPCommonFunctions.disableCashDiscountOnTip == 0) {
                currentCashDiscount = MPLocationManager.locationObject?.cashDiscount
                val discountLbl: String =MPCommonFunctions.surchargeTipDisclaimerText
                lblDisclaimer.text = discountLbl
            }
        }
    }

    /**
     * Decides whether tip presets are loaded. Nothing new is built when a tip transaction already
     * exists for the current transaction.
     */
    private fun refreshDataForScreenWithTransaction() {
        if (currentPayment?.transactionList != null && currentTransaction != null) {
            val tipTrans = MPPaymentManager.getTipTransactions(currentPayment?.transactionList, currentTransaction?.transactionID ?: "")
            // A tip was already added to this transaction, so no tip options are shown
            if (tipTrans != null) {
                return
            }
        }
        // Presets load only when surcharge on the processor is off and tips on the signature pad
        // are allowed. In every other case this method adds no buttons.
        if (MPCommonFunctions.enableSurchargeOnProcessor != 1 && disableTipOnSignaturePad == 0) {
            getPredefinedTips()
        }
    }

    /**
     * Validates the Done tap, then applies the result. The checks run in order (tip choice, then
     * signature), and each failure shows a red message that clears after 1.5 seconds.
     */
    private fun clickDelegateToItem() {
        // With tips disabled, the tip is forced to zero so the tip-choice check below cannot block
        // Done.
        if (disableTipOnSignaturePad == 1) {
            tipAmount = 0.0
        }
        var tipTrans: CBTransaction? = null
        if (currentPayment?.transactionList != null && currentTransaction != null) {
            tipTrans = MPPaymentManager.getTipTransactions(currentPayment?.transactionList, currentTransaction?.transactionID ?: "")
        }
        // A choice is required only when no tip is set, the tip section is enabled for this
        // transaction and order, and no tip transaction exists yet.
        if (tipAmount == null && MPPaymentHelper.isTipSectionEnabled(currentTransaction,currentOrder) && tipTrans == null) {
            tvMessage.text = localizedString(R.string.please_select_tip_to_apply)
            setFrameOfActivityView()
            Handler(Looper.getMainLooper()).postDelayed({
                tvMessage.text = ""
            },  1500)
            return
        }
        // A signature is required only when the pad is visible, meaning the paid amount met the
        // minimum in initializeAllView.
        if (mSignatureView.visibility == View.VISIBLE) {
            if (mSignatureView.isBitmapEmpty()) {
                tvMessage.text = localizedString(R.string.signature_is_required)
                setFrameOfActivityView()
                Handler(Looper.getMainLooper()).postDelayed({
                    tvMessage.text = ""
                },  1500)
                return
            }
        }
        // A null tip passes as 0.0. This happens only when the tip section is disabled or a tip
        // already exists.
        clickToApplyTip(tipAmount ?: 0.0)
    }

    /**
     * Public refresh that the host calls after setCurrentObject. It resets the tip label and the
     * order total, and may rebuild the tip buttons.
     */
    fun refreshDataForSignature() {
        if (tipAmount == null || tipAmount == 0.0) {
            tvEnteredValue.text = ""
        } else {
            tvEnteredValue.text = (tipAmount ?: 0.0).getAmountWithCurrency() + " " + localizedString(R.string.tip)
        }
        tvOrderTotal.text = ""
        refreshDataForScreenWithTransaction()
        if (currentTransaction != null) {
            // Worked case: a paid amount of 50.00 with a surcharge fee of 1.50 shows 51.50. With
            // surcharge display disabled for the signature window, it shows 50.00. With no
            // transaction, the total is blank.
            var total = currentTransaction?.paidAmount ?: 0.0
            if (MPCommonFunctions.disableSurchargeOnSignatureWindow == 0) {
                total += (currentTransaction?.surChargeFee ?: 0.0)
            }
            tvOrderTotal.text = total.getAmountWithCurrency()
        }
    }

    /**
     * Applies the validated tip. When tips are allowed, it first asks for confirmation on large
     * amounts. Then it stores either the signature alone or a new tip transaction.
     */
    private fun clickToApplyTip(tipAmount: Double) {
        if (disableTipOnSignaturePad == 0) {
            confirmHugeTipAmount(tipAmount, completion = fun(status: Boolean) {
                // A "No" on the large-tip prompt ends here, with no callback. The screen stays
                // open for another choice.
                if (status) {
                    var signatureData: ByteArray? = null
                    if (mSignatureView.visibility == View.VISIBLE) {
                        // The drawn bitmap is trimmed of white and then transparent borders,
                        // scaled with limits 210 and 240 (falling back to the trimmed bitmap when
                        // scaling returns null), and encoded as PNG. PNG ignores the quality
                        // value.
                        val signatureBm = mSignatureView.signatureBitmap!!
                        val trimmedBitmap = trimBitmap(trimBitmap(signatureBm, Color.WHITE), Color.TRANSPARENT)
                        val stream = ByteArrayOutputStream()
                        (MPUtility.scaleBitmapAndKeepRation(trimmedBitmap, 210, 240) ?: trimmedBitmap).compress(Bitmap.CompressFormat.PNG, 100, stream)
                        signatureData = stream.toByteArray()
                    }

                    // Looked up again at apply time, so a tip added since the screen was built
                    // still sends this call down the signature-only path.
                    var tipTrans: CBTransaction? = null
                    if (currentPayment?.transactionList != null && currentTransaction != null) {
                        tipTrans = MPPaymentManager.getTipTransactions(currentPayment?.transactionList, currentTransaction?.transactionID ?: "")
                    }
                    if (tipTrans != null || MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                        // Only the signature is stored on the existing transaction
                        if (signatureData == null) {
                            didAppliedCallBack(null)
                            return
                        }
                        val payment = currentPayment
                        if (payment != null) {
                            // The payment document is read fresh from the database, so the
                            // signature is written onto the stored transaction list rather than
                            // onto the in-memory payment.
                            val tempPaymentDoc = CouchbaseDBHelper2.getPaymentDocumentByPaymmentID(payment.paymentID, payment.locationID)
                            if (tempPaymentDoc != null) {
                                val tempTrans = tempPaymentDoc.transactionList
                                val trans = currentTransaction
                                if (tempTrans != null && trans != null) {
                                    // Matches by transaction ID. When no match exists, the
                                    // document is still saved, but without a signature.
                                    val index = tempTrans.indexOfFirst { t -> t.transactionID == trans.transactionID }
                                    if (index != -1) {
                                        tempTrans[index].signature = MPCDSManager.getSignatureObject(trans.transactionID ?: "", currentOrder, null, signatureData, currentCheckID)
                                    }
                                    tempPaymentDoc.transactionList = tempTrans
                                    CouchbaseDBHelper.addUpdatePaymentDocument(tempPaymentDoc)
                                }
                            }
                        }
                        didAppliedCallBack(null)
                        return
                    } else {
                        // The new tip model brings its own order and payment, which replace this
                        // view's copies. The surcharge step then adds the tip amount and the
                        // signature to the model.
                        val transModel = MPExecutionManager.createTipTransactionModel(currentOrder, currentCheckID, currentTransaction)
                        transModel?.let {
                            currentOrder = it.currentOrder
                            currentPayment = it.currentPayment
                            val model = MPExecutionManager.calculateSurchargeForTipTransactionModel(transModel, tipAmount, signatureData, null)
                            doCodeToPerformTipTransaction(model!!)
                        }
                    }
                }
            })
        } else {
            var signatureData: ByteArray? = null
            if (mSignatureView.visibility == View.VISIBLE) {
                val signatureBitmap = mSignatureView.signatureBitmap!!
                val trimmedBitmap = trimBitmap(trimBitmap(signatureBitmap, Color.WHITE), Color.TRANSPARENT)
                val stream = ByteArrayOutputStream()
                (MPUtility.scaleBitmapAndKeepRation(trimmedBitmap, 210, 240) ?: trimmedBitmap).compress(Bitmap.CompressFormat.PNG, 100, stream)
                signatureData = stream.toByteArray()
            }
            // With tips disabled, no confirmation is asked. The constructor model gets the current
            // order and payment, and is completed with the forced zero tip and any signature.
            modelObj.currentOrder = currentOrder
            modelObj.currentPayment = currentPayment
            val model = MPExecutionManager.calculateSurchargeForTipTransactionModel(modelObj, tipAmount, signatureData, null)
            handleCallBackAfterOnlySignature(model!!)
        }
    }

    /**
     * Sends the tip to the payment flow. The request uses this view's tipAmount and tipSurcharge
     * fields, and the parent transaction from the tip model.
     */
    private fun doCodeToPerformTipTransaction(transModel: MPTransactionObject) {
        val requestModel = MPPaymentRequestObject()
        requestModel.ctx = MPUtility.topActivity
        requestModel.preTipAmount = tipAmount
        requestModel.tipSurCharge = tipSurcharge
        requestModel.order = transModel.currentOrder
        requestModel.payment = transModel.currentPayment
        // The tender type is fixed at 1, and noTip is false, because this path always carries a
        // tip.
        requestModel.tenderType = 1
        requestModel.noTip = false
        requestModel.orderID = transModel.currentOrder?.orderID ?: ""
        requestModel.checkID = transModel.currentPayment?.checkID ?: ""
        requestModel.trans = transModel.parentObject?.transaction
        val dataModel = MPTipDM()
        dataModel.trans = requestModel.trans
        dataModel.tipApplied = if (transModel.tipApplied) {
            1
        } else {
            0
        }
        val temp = getTipDM(transModel, dataModel)
        // The loader stays up until the payment flow reports success or error. Only success
        // triggers didAppliedCallBack. An error just hides the loader, so the customer can tap
        // Done again.
        MPCDSManager.showInternalCDSLoader(localizedString(R.string.processing_tip) + "...")
        MPPaymentManager.onLeftTipOptionClicked(requestModel, temp,object : TipPromptListener{
            override fun onTipApplied(obj: MPTransactionObject) {
                handleCallBackAfterTip(transModel)
                MPCDSManager.hideInternalCDSLoader()
            }

            override fun onError() {
                MPCDSManager.hideInternalCDSLoader()
            }
        })
    }

    /**
     * Fills the tip data model from the tip model's parent transaction and payment, and requires
     * both to be present. The given model is filled in place and also returned.
     */
    private fun getTipDM(modelTrans: MPTransactionObject, model: MPTipDM): MPTipDM {
        val parentTrans = modelTrans.parentObject?.transaction!!
        val allRefundAmount = MPPaymentManager.getAllRefundAmount(parentTrans, modelTrans.currentPayment!!)
        model.transID = parentTrans.transactionID ?: ""
        model.orderID = modelTrans.currentPayment?.orderID ?: ""
        model.orderNum = modelTrans.currentPayment?.orderNumber?.trim() ?: ""
        model.refNum = modelTrans.currentPayment?.refNumber ?: ""
        model.batchClosed = modelTrans.currentPayment?.batchClosed ?: 0
        model.ccNumber = parentTrans.cardNumber ?: ""
        model.checkCount = modelTrans.currentPayment?.splitCount ?: 1
        model.checkName = modelTrans.currentPayment?.checkName ?: ""
        model.orderDateCreated = modelTrans.currentOrder?.dateCreated
        model.orderName = modelTrans.currentPayment?.orderNumber ?: ""
        model.gatewayID = parentTrans.gatewayID ?: ""
        // The check name set above is kept unless the payment has none, in which case "1" is used.
        model.checkName = if (modelTrans.currentPayment?.checkName.isNullOrEmpty()) {
            "1"
        } else {
            model.checkName
        }

        model.refundedAmount = allRefundAmount
        model.paidAmount = parentTrans.paidAmount ?: 0.0
        model.transSurcharge = parentTrans.surChargeFee ?: 0.0
        model.surcharge = (parentTrans.surChargeFee ?: 0.0).roundTo2Decimal()
        model.payType = parentTrans.paymentType
        model.dateCreated = parentTrans.dateCreated ?: 0.0
        model.orderDate = MPUtility.getFormattedDateTime(parentTrans.dateCreated ?: 0.0, MPLocationManager.locationObject?.timezone)
        // The employee is looked up from the parent transaction's creator. empName is filled only
        // when the order has a tip employee name.
        val empObjForEmpID = CouchbaseDBHelper.getEmployeeForEmpID(MPLocationManager.locationID, parentTrans.createdBy)

        model.orderDateTime = MPCommonFunctions.getOrderDateTimeRefNumSpannableStr(modelTrans.currentPayment?.refNumber ?: "", parentTrans.dateCreated ?: 0.0)
        model.serviceAreaName = modelTrans.currentOrder?.serviceAreaName ?: ""
        model.serverName = modelTrans.currentOrder?.empName ?: ""
        if (!modelTrans.currentOrder?.tipEmpName.isNullOrEmpty()) {
            model.empName = ("${empObjForEmpID?.firstName ?: ""} ${empObjForEmpID?.lastName ?: ""}").trim().formatName()
        }
        model.gateWay = MPPaymentGateway.values().firstOrNull { it.rawValue == parentTrans.gateWay } ?: MPPaymentGateway.NONE

        model.orderLabel = modelTrans.currentOrder?.serviceAreaName ?: ""
        model.checkID = modelTrans.currentPayment?.checkID ?: ""
        // Dining orders add the table to the label. For example, an area "Patio" with table 12
        // gives "Patio:(12)".
        if (modelTrans.currentOrder?.serviceAreaType == MPServiceAreaType.DINING.rawValue) {
            model.orderLabel = "${modelTrans.currentOrder?.serviceAreaName}:(${modelTrans.currentOrder?.tableNum})"
        }
        model.gateWay = MPPaymentGateway.values().firstOrNull { it.rawValue == parentTrans.gateWay } ?: MPPaymentGateway.NONE
        model.trans = parentTrans
        model.cardNum = parentTrans.cardNumber ?: ""
        // This replaces the earlier paidAmount with the charged total. For example, 40.00 paid
        // plus 1.20 surcharge gives 41.20, while amount keeps 40.00.
        model.paidAmount = (parentTrans.paidAmount ?: 0.0) + (parentTrans.surChargeFee ?: 0.0)
        model.amount = parentTrans.paidAmount ?: 0.0
        // When a tip already exists on this transaction, its amount and surcharge are copied in,
        // marked as applied and tipped, but only when no part of that tip has been refunded.
        val tipTransectionDoc = getTipTransactionDocument(parentTrans, modelTrans.currentPayment!!)
        if (tipTransectionDoc != null) {
            val childTransID = tipTransectionDoc.transactionID ?: ""
            val tipRefAmt = MPPaymentManager.getRefundedAmountForTransIDFromTransList(childTransID, modelTrans.currentPayment!!.transactionList!!)
            val enterAmt = (tipTransectionDoc.paidAmount ?: 0.0) - tipRefAmt
            if (tipRefAmt == 0.0) {
                model.tipAmount = enterAmt
                model.tipApplied = 1
                model.tipped = 1
                model.tipSurcharge = tipTransectionDoc.surChargeFee ?: 0.0
            }
        }
        // A single card entry is built from the parent transaction's card type and number, with
        // the icon chosen by card type.
        val cardDetails: ArrayList<MPCardDM> = arrayListOf()
        val temp = MPCardDM()
        temp.cardType = parentTrans.cardType ?: ""
        temp.cardIcon = MPCommonFunctions().getCardTypeWithIcons(parentTrans.cardType?: "").second
        temp.cardColor = MPTheme.lightExtraRedColor
        temp.cardNumber = parentTrans.cardNumber ?: ""
        cardDetails.add(temp)

        if (cardDetails.isNotEmpty()) {
            model.cardDetails = cardDetails
        }
        return model
    }

    /**
     * Returns the first TIPADD transaction whose parent is the given transaction. It returns null
     * when the payment has no transactions or no such child.
     */
    fun getTipTransactionDocument(transaction: CBTransaction, payment: CBPayment): CBTransaction? {
        if (payment.transactionList != null) {
            if (payment.transactionList!!.count() > 0) {
                val filteredArray = payment.transactionList
                for (child in filteredArray!!) {
                    if (child.transactionType == MPTransactionType.TIPADD.rawValue && child.parentTransactionID == transaction.transactionID) {
                        return child
                    }
                }
            }
        }
        return null
    }

    /**
     * Takes the order and payment produced by the tip. When the manager's current order is this
     * same order, the manager's own order object is passed back through setOnlyCurrentOrder before
     * the host is notified.
     */
    private fun handleCallBackAfterTip(model: MPTransactionObject) {
        currentOrder = model.currentOrder
        currentPayment = model.currentPayment
        val tempOrder = MPAddOrderManager.currentOrder
        if (tempOrder != null) {
            if (tempOrder.orderID == currentOrder?.orderID) {
                MPAddOrderManager.setOnlyCurrentOrder(tempOrder)
            }
        }
        didAppliedCallBack(model)
    }

    /**
     * Same hand-off as after a tip, but for the model produced by the signature-only path when
     * tips are disabled.
     */
    private fun handleCallBackAfterOnlySignature(model: MPTransactionObject) {
        currentOrder = model.currentOrder
        currentPayment = model.currentPayment
        val tempOrder = MPAddOrderManager.currentOrder
        if (tempOrder != null) {
            if (tempOrder.orderID == currentOrder?.orderID) {
                MPAddOrderManager.setOnlyCurrentOrder(tempOrder)
            }
        }
        didAppliedCallBack(model)
    }

    //</editor-fold>

    //<editor-fold desc="Helper Methods">
    private fun confirmHugeTipAmount(amnt: Double, completion: (Boolean) -> Unit) {
        // Tips above 999 need an explicit confirmation
        if (amnt > 999) {
            // Worked case: a tip of 1000.00 asks for Yes or No, while 999.00 goes straight
            // through. The amount compared is the tip alone, before surcharge.
            val msg = localizedString(R.string.are_you_sure_you_ant_to_add) + " " + amnt.getAmountWithCurrency() + " " + localizedString(R.string.tip_to_this_order)
            val title = localizedString(R.string.tip)
            MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.yes), localizedString(R.string.no), msg, title, object : CommonListeners {
                override fun onPositive() {
                    completion(true)
                }

                override fun onNegative() {
                    completion(false)
                }
            })
        } else {
            completion(true)
        }
    }
    //</editor-fold>

    //<editor-fold desc="Base Class Hooks">
    override fun onDetachedFromWindow() {
        // All children are dropped on detach. A screen that is attached again needs to be rebuilt
        // rather than reused.
        super.onDetachedFromWindow()
        removeAllViews()
    }

    /**
     * Closing only notifies the host. It saves no tip or signature.
     */
    override fun onCloseDialog() {
        didCancelCallBack()
    }
    //</editor-fold>

}
