/*
 * Shows a dialog where a card payment's tip is chosen and the customer signs, then records the
 * tip, the signature or both and hands the updated order and payment to `didAppliedCallBack`. The
 * constructor builds and styles the child views. The caller then supplies the order, payment and
 * transaction through `setCurrentObject` and calls `refreshDataForSignature`, which loads the
 * check and tip presets and lays everything out. Choosing a tile or typing an amount goes through
 * `updateAmountsWithUi`, which stores the tip, works out its surcharge and redraws. The Done
 * button runs `clickDelegateToItem`, `clickToApplyTip` and `confirmHugeTipAmount`, then either
 * attaches the signature to an existing transaction, runs a new tip transaction, or saves a
 * signature-only model.
 */
package com.torsabex.quanticpos.dialogs.tipsignature

import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper2
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPTipType
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.invisible
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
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
 * `modelObj` supplies the paid amount and check ID used before `setCurrentObject` runs, and the
 * signature-only path writes into it. `didAppliedCallBack` receives the final order and payment at
 * the end of every successful apply path.
 */
class MPTipSignatureDialogView (
    private val modelObj : MPTransactionObject,
    private val ctx: Context,
    private val didAppliedCallBack: (CBOrder?, CBPayment?) -> Unit,
    private val listenersTopBar : MPCommonDialogTopBar.MPCommonTopBarDialogListener)
    : MPBaseView(ctx) , AmountListener, TipPromptListener
{
    // The lateinit views are created in `initializeAllView`. The init block runs that before
    // `designActivityView`, and swapping the two would throw an uninitialized-property error.
    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var tvEnteredValue : AppCompatTextView
    private lateinit var tvAdjustedValue : AppCompatTextView
    private lateinit var tvOrderTotal : AppCompatTextView
    private lateinit var mSignatureView : SignatureView
    // Assigned in `setCurrentObject` only when cash discount is enabled, the location has one, and
    // cash discount on tip is not disabled.
    private var currentCashDiscount: CBLocationCashDiscount? = null

    // Shown by `designActivityView` before `refreshDataForSignature` replaces the text with the
    // transaction total.
    private var orderTotal: Double = 0.0
    // Null means no tip has been chosen yet. `clickDelegateToItem` treats null differently from an
    // explicit 0.0, which is a chosen "no tip".
    private var tipAmount: Double? = null
    // Surcharge on the tip alone. It is reset to 0.0 for a non-positive tip and is passed to the
    // payment request as `tipSurCharge`.
    private var tipSurcharge = 0.0

    // These four are set by `setCurrentObject`, except `currentCheck`, which
    // `refreshDataForScreenWithTransaction` resolves.
    private var currentTransaction : CBTransaction? = null
    private var currentOrder: CBOrder? = null
    private var currentPayment: CBPayment? = null
    private var currentCheck : CBCheck? = null

    // Read once when the view is constructed. A value of 1 switches Done to the signature-only
    // path and forces the tip to 0.0.
    private var disableTipOnSignaturePad = MPCommonFunctions.disableTipOnSignaturePad

    private var currentCheckID =""

    // Tile views currently attached to this view. `createPreDefinedTips` removes and rebuilds them
    // on every layout pass.
    private var aryTipBtns: ArrayList<MPBaseView> = ArrayList()
    // Index into `dataArray` of the highlighted tile, or -1 when none is selected. It survives
    // rebuilds, so the highlight is restored after each layout.
    private var currentPos : Int= -1
    // These are initialized here because Kotlin runs property initializers and init blocks in
    // textual order. If they were declared below the init block, `initializeAllView` would add
    // null views.
    private val tvClearSignature = AppCompatTextView(ctx)
    private val tvDoneSigning = AppCompatTextView(ctx)
    private val lblDisclaimer = AppCompatTextView(ctx)
    private val ivPrinter = AppCompatTextView(ctx)

    // Tile definitions in display order. Layout puts six per row and wraps after every sixth.
    var dataArray : ArrayList<MPPredefinedTipDM> = ArrayList()

    // Vertical layout cursor. `setFrameOfActivityView` resets it, and each placed element,
    // including the tile grid, moves it down.
    private var currentY = 0

    init {
        initializeAllView()
        designActivityView()

    }

    // Rebuilds `dataArray` as fresh copies of the location's presets, so repeated calls never
    // stack duplicates. It falls back to the cached defaults when the database returns null or no
    // rows.
    private fun getPredefinedTips() {
        val list = CouchbaseDBHelper.getPredefinedTipsForLocation(MPLocationManager.locationID)
        dataArray = ArrayList()

        if(list != null){
            for (tips in list){
                dataArray.add(MPPredefinedTipDM().apply {
                    isCustom = tips.isCustom
                    tipLabel = tips.tipLabel
                    tipType = tips.tipType
                    value = tips.value
                })
            }
        }
        if(dataArray.isEmpty()){
            dataArray = MPCacheManager.getDefaultPreDefinedTips()
        }
    }

    // Children are drawn in the order they are added, so `ivPrinter`, added after `tvDoneSigning`,
    // paints over the button. `lblDisclaimer` is added later in `designActivityView`.
    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)
        addView(vwTopBar)

        tvOrderTotal = AppCompatTextView(ctx)
        addView(tvOrderTotal)

        tvEnteredValue = AppCompatTextView(ctx)
        addView(tvEnteredValue)

        tvAdjustedValue = AppCompatTextView(ctx)
        addView(tvAdjustedValue)

        mSignatureView =
        SignatureView(ctx, null)
        addView(mSignatureView)
        addView(tvClearSignature)
        addView(tvDoneSigning)
        addView(ivPrinter)

        setBackgroundColor(MPTheme.offWhiteColor)
    }

    // Redraws from current state in a fixed order: tip label, check and tip presets, total, full
    // layout. The total is paidAmount plus surChargeFee unless `disableSurchargeOnSignatureWindow`
    // is nonzero; for example paid 50.00 with surcharge 1.50 shows 51.50. A null or 0.0 tip leaves
    // the tip label blank.
    fun refreshDataForSignature() {
        if(tipAmount != null && tipAmount != 0.0){
            tvEnteredValue.text = "${(tipAmount ?: 0.0).getAmountWithCurrency()} ${localizedString(R.string.tip)}"
        }else{
            tvEnteredValue.text = ""
        }
        // Cleared first so the total stays blank when no transaction has been set.
        tvOrderTotal.text = ""
        refreshDataForScreenWithTransaction()
        currentTransaction?.run {
            var total = paidAmount ?: 0.0
            if(MPCommonFunctions.disableSurchargeOnSignatureWindow == 0){
                total += surChargeFee ?: 0.0
            }
            tvOrderTotal.text = total.getAmountWithCurrency()
        }
        setFrameOfActivityView()
    }

    // Styles the children and wires their clicks. The signature pad and its Clear button are
    // hidden when the paid amount is below a nonzero minimum; for example, paid 10.00 against a
    // minimum of 25.00 hides them, and a minimum of 0.0 keeps them visible.
    private fun designActivityView() {
        vwTopBar.setTitleForHeader("")

        val minSignatureAmount = MPCommonFunctions().minimumAmountForSignature
        val paidAmountTrans = modelObj.customTrans?.paidAmount ?: 0.0
        if (paidAmountTrans < minSignatureAmount && minSignatureAmount != 0.0) {
            hide(mSignatureView)
            hide(tvClearSignature)
        }

        tvOrderTotal.setCustomTextSize(R.dimen._12ssp)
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

        // Clearing the canvas makes `isBitmapEmpty` true again, so Done will ask for a new
        // signature.
        tvClearSignature.setOnClickListener {
            mSignatureView.clearCanvas()
        }

        // The label is chosen from the button's visibility at this moment, while the view is still
        // being built.
        if(tvDoneSigning.visibility == View.VISIBLE) tvDoneSigning.text = localizedString(R.string.done_signing)
        else tvDoneSigning.text = localizedString(R.string.done)

        tvDoneSigning.setTextColor(MPTheme.whiteColor)
        tvDoneSigning.typeface = MPTheme.mediumFont
        tvDoneSigning.setCustomTextSize(R.dimen._8ssp)
        tvDoneSigning.addBorderWithBg(MPTheme.highlightColor, MPTheme.highlightColor,
            0, 0, 0, 0, customSizeDimens(R.dimen._1sdp))
        tvDoneSigning.setPadding(MPUtility.kDefaultSidePadding(), MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding())

        // Done starts the validation and apply chain.
        tvDoneSigning.setOnClickListener {
            clickDelegateToItem()
        }

        lblDisclaimer.typeface = MPTheme.regularFont
        lblDisclaimer.setCustomTextSize(R.dimen._7ssp)
        lblDisclaimer.setTextColor(MPTheme.darkColor)
        lblDisclaimer.text = ""
        // Its text is filled in `setCurrentObject` when cash discount on tips applies.
        addView(lblDisclaimer)

        mSignatureView.backgroundColor = MPTheme.whiteColor
        mSignatureView.enableSignature = true
        mSignatureView.setPenColor(MPTheme.darkColor)
        mSignatureView.setPenSize(customSizeDimens(R.dimen._5sdp))


        ivPrinter.typeface = MPTheme.fontIcon
        ivPrinter.setTextColor(MPTheme.whiteColor)
        ivPrinter.setCustomTextSize(R.dimen._11ssp)
        // The printer glyph comes from the icon font set just above, so this text must keep that
        // typeface.
        ivPrinter.text = ctx.getText(R.string.icon_printer)

        tvEnteredValue.setCustomTextSize(R.dimen._10ssp)
        tvEnteredValue.typeface = MPTheme.regularFont
        tvEnteredValue.setTextColor(MPTheme.darkGrayColor)
        // Tapping the tip label opens the decimal amount pad with this view as `AmountListener`.
        // The typed value comes back through `onAmountEnter`.
        tvEnteredValue.setOnClickListener {
            MPDialogManager.showAmountEnterDialog(localizedString(R.string.enter_amount)
            , this, MPAmountPadType.NUMBERDECIMAL)
        }
    }


    // Lays out every child absolutely from this view's own `layoutParams` width and height. Those
    // must already be assigned, in pixels, before the call. Rows go top to bottom: top bar, total,
    // tip label, tile grid, then the signature pad filling the space down to the bottom row with
    // Clear, printer icon and Done.
    fun setFrameOfActivityView() {
        val w = layoutParams.width
        val h = layoutParams.height
        currentY = 0

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, this.currentY,
            w, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()
        currentY += MPUtility.kDefaultExtraSmallMediumPadding() + vwTopBar.getRequiredHeight()

        // Measuring with 0 (UNSPECIFIED) gives each label its natural size, which the position
        // math below relies on.
        tvClearSignature.measure(0,0)
        tvOrderTotal.measure(0, 0)
        tvAdjustedValue.measure(0, 0)
        tvEnteredValue.measure(0, 0)
        tvDoneSigning.measure(0, 0)

        var x = 0
        tvOrderTotal.layoutParams = MPUtility.getConstraintLayoutParam(x, currentY,
            w, tvOrderTotal.measuredHeight)
        currentY += tvOrderTotal.measuredHeight + MPUtility.kDefaultExtraSmallPadding()

        // Centered horizontally using its measured width.
        x = MPUtility.centerOrigin(w, tvEnteredValue.measuredWidth)
        tvEnteredValue.layoutParams = MPUtility.getConstraintLayoutParam(x, currentY,
            tvEnteredValue.measuredWidth, tvEnteredValue.measuredHeight)
        currentY += tvEnteredValue.measuredHeight + MPUtility.kDefaultInternalSmallPadding()

        // This call both reads and advances `currentY`, so it must run before the signature height
        // is worked out from that cursor.
        createPreDefinedTips()

        if(mSignatureView.visibility == View.VISIBLE){
            // The pad fills what remains above the bottom row. For example, h 600, cursor 300,
            // Clear 30, Done 40 and padding 8 give 600-300-30-40-16 = 214.
            val elementH = h - currentY - tvClearSignature.measuredHeight - tvDoneSigning.measuredHeight -
                    (MPUtility.kDefaultInternalSmallPadding()*2)
            mSignatureView.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalSmallPadding(), currentY,
                w - (MPUtility.kDefaultInternalSmallPadding()*2), elementH
            )
        }

        // Done is anchored to the bottom-right corner, inset by the small padding.
        x = w - MPUtility.kDefaultInternalSmallPadding() - tvDoneSigning.measuredWidth
        tvDoneSigning.layoutParams = MPUtility.getConstraintLayoutParam(x, h-tvDoneSigning.measuredHeight -
                MPUtility.kDefaultInternalSmallPadding(),
            tvDoneSigning.measuredWidth, tvDoneSigning.measuredHeight)

        ivPrinter.measure(0, 0)
        // The icon is centered vertically on Done and inset one small padding from its left edge.
        // It sits inside the button's wider left side padding.
        val y1 = MPUtility.centerOriginByViewV(tvDoneSigning, ivPrinter)
        ivPrinter.layoutParams = MPUtility.getConstraintLayoutParam(x + MPUtility.kDefaultInternalSmallPadding(),
            y1, ivPrinter.measuredWidth, ivPrinter.measuredHeight)

        // Only a visible Clear button is placed, and it goes to the left of Done; `x` is shifted
        // so the two do not overlap.
        if(tvClearSignature.visibility == View.VISIBLE){
            x -= (tvClearSignature.measuredWidth + MPUtility.kDefaultInternalSmallPadding())
            val y = MPUtility.centerOriginByViewV(tvDoneSigning, tvClearSignature)
            tvClearSignature.layoutParams = MPUtility.getConstraintLayoutParam(x, y, tvClearSignature.measuredWidth, tvClearSignature.measuredHeight)
        }

        // Right-aligned at the cursor that follows the tile grid.
        x = w - tvAdjustedValue.measuredWidth - MPUtility.kDefaultInternalMediumPadding()
        tvAdjustedValue.layoutParams = MPUtility.getConstraintLayoutParam(x, currentY, tvAdjustedValue.measuredWidth, tvAdjustedValue.measuredHeight)
        currentY += tvEnteredValue.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
    }

    // Stores the tip and, for a positive tip, computes its surcharge from the gateway and check,
    // unless non-cash adjustment on tip is disabled. For example, tip 10.00 with surcharge 0.35
    // gives 10.35 in both labels. The adjusted label shows only when the surcharge is positive.
    // The closing `refreshDataForSignature` sets the tip label again from `tipAmount` alone and
    // lays out the whole view.
    private fun updateAmountsWithUi(tip: Double,) {
        tvEnteredValue.gravity = Gravity.START
        tvEnteredValue.text = "${tip.getAmountWithCurrency()} ${localizedString(R.string.tip)}"
        show(tvEnteredValue)

        this.tipAmount = tip

        when(tip > 0.0){
            true->{
                // Keeps the previous surcharge when non-cash adjustment on tip is disabled
                if(MPCommonFunctions.disableNonCashAdjustmentOnTip == 0){
                    this.tipSurcharge = MPCommonFunctions.getSurchargeTipAmount(tipAmount ?: 0.0,
                        gatewayID = currentTransaction?.gatewayID, check = currentCheck)
                }
                // Rounding keeps the shown total at two decimals, for example 10.00 + 0.345
                // becomes 10.35 if `roundTo2Decimal` rounds half up.
                val total = roundTo2Decimal((tipAmount ?: 0.0) + tipSurcharge)

                if (tipSurcharge > 0.0) {
                    tvAdjustedValue.text = total.getAmountWithCurrency()
                } else {
                    tvAdjustedValue.text = ""
                }
                tvEnteredValue.text = "${total.getAmountWithCurrency()} ${localizedString(R.string.tip)}"
            }
            else-> {
                // A zero or negative tip clears any earlier surcharge, so it cannot carry over
                // into the payment request.
                this.tipSurcharge = 0.0
            }
        }
        refreshDataForSignature()
    }


    // Handle Pre-defined Tips
    private fun createPreDefinedTips() {
        // Replaces the tiles with one tile per `dataArray` entry, each 12% of the view width. The
        // first row is centered for up to six tiles; for example, width 1000 gives 120-wide tiles,
        // and four tiles with padding 8 make a row 480+32-1 = 511 wide.
        if (aryTipBtns.isNotEmpty()) {
            for (view in aryTipBtns) {
                removeView(view)
            }
        }
        aryTipBtns.clear()
        val btnW = (layoutParams.width * 0.12).toInt()

        var nextX: Int
        var nextY = currentY
        val count = if (dataArray.size > 6) 6 else dataArray.size
        val firstOriginX = MPUtility.centerOrigin(layoutParams.width,
            (btnW * count) + (MPUtility.kDefaultInternalSmallPadding() * count) - 1)
        nextX = firstOriginX

        val paidAmountTrans = currentTransaction?.paidAmount ?: 0.0
        val check = currentCheck
        val checkTotal = check?.total ?: 0.0
        val checkSubTotal = check?.subTotal ?: 0.0
        val checkDiscount = check?.totalDiscount ?: 0.0
        // Base amount for percent tips, built from subtotal minus discount, the check total and
        // the transaction's paid amount.
        val calculatedTotalForTip = MPCommonFunctions.getCalculatedTotalForTip(checkSubTotal - checkDiscount,
            checkTotal, paidAmountTrans)

        dataArray.forEachIndexed { index, dm ->
            val btnView = MPBaseView(ctx)
            val tvAmount = MaterialTextView(ctx)
            tvAmount.typeface = MPTheme.regularFont
            tvAmount.text = dm.tipLabel
            tvAmount.gravity = Gravity.CENTER
            tvAmount.setCustomTextSize(R.dimen._9ssp)
            // The tag holds the entry's index. The click listener and `refreshSelectedPosition`
            // read it back to find the preset.
            tvAmount.tag = index
            tvAmount.measure(0, 0)
            // The label must be child 0 and the amount line child 1, because
            // `refreshSelectedPosition` finds them by those positions.
            btnView.addView(tvAmount)

            val AmountColor = MPTheme.primaryColor
            val tvAmountValueShow = MaterialTextView(ctx)
            tvAmountValueShow.typeface = MPTheme.semiBoldFont
            tvAmountValueShow.gravity = Gravity.CENTER
            tvAmountValueShow.setTextColor(AmountColor)
            tvAmountValueShow.setCustomTextSize(R.dimen._7ssp)
            tvAmountValueShow.measure(0, 0)

            btnView.addView(tvAmountValueShow)
            // This default height is used to center the label vertically in tiles that have no
            // amount line.
            var btnViewHeight = tvAmount.measuredHeight + tvAmountValueShow.measuredHeight +
                    (MPUtility.kDefaultInternalSmallPadding() * 2)

            // A non-custom percent tile shows its money value under the label. For example, 18% of
            // a 50.00 base shows 9.00.
            if (dm.tipType.toUpper() == "PCT") {
                // An `isCustom` of 1 marks the free-entry tile, which shows no computed amount.
                if (dm.isCustom != 1) {
                    tvAmountValueShow.text = ((dm.value ?: 0.0) * calculatedTotalForTip / 100)
                        .getAmountWithCurrency()
                    tvAmountValueShow.measure(0, 0)
                    show(tvAmountValueShow)

                    tvAmount.layoutParams = MPUtility.getConstraintLayoutParam(0,
                        MPUtility.kDefaultInternalSmallPadding(), btnW, tvAmount.measuredHeight)
                    btnViewHeight = tvAmount.measuredHeight + tvAmountValueShow.measuredHeight +
                            (MPUtility.kDefaultInternalSmallPadding() * 2)
                } else {
                    invisible(tvAmountValueShow)
                    tvAmount.layoutParams = MPUtility.getConstraintLayoutParam(
                        0, MPUtility.centerOrigin(btnViewHeight, tvAmount.measuredHeight),
                        btnW, tvAmount.measuredHeight
                    )
                }


            } else {
                invisible(tvAmountValueShow)
                tvAmount.layoutParams = MPUtility.getConstraintLayoutParam(
                    0, MPUtility.centerOrigin(btnViewHeight, tvAmount.measuredHeight),
                    btnW, tvAmount.measuredHeight
                )
            }

            tvAmountValueShow.layoutParams = MPUtility.getConstraintLayoutParam(
                0,
                tvAmount.measuredHeight + MPUtility.kDefaultInternalSmallPadding(),
                btnW,
                tvAmountValueShow.measuredHeight
            )

            // Indices 0–4 of each six stay on the row and step right; every sixth moves the next
            // row down and back to `firstOriginX`. With eight tips, indices 0–5 fill row one,
            // index 5 drops `nextY` by height plus padding, and index 7, being last, adds its
            // height.
            if ((index + 1) % 6 != 0) {
                btnView.layoutParams = MPUtility.getConstraintLayoutParam(nextX,
                    nextY, btnW, btnViewHeight)

                // Calculate Y Next Origin
                if (index == dataArray.size - 1)
                    nextY += btnViewHeight

                nextX += btnW + MPUtility.kDefaultInternalSmallPadding()
            } else {
                btnView.layoutParams = MPUtility.getConstraintLayoutParam(nextX,
                    nextY, btnW, btnViewHeight)

                // Calculate Y Next Origin
                currentY += MPUtility.kDefaultInternalMediumPadding() + btnViewHeight
                nextY += btnViewHeight + MPUtility.kDefaultInternalSmallPadding()

                nextX = firstOriginX
            }

            tvAmount.isAllCaps = false
            // The highlight is taken from `currentPos`, so a selection made before a relayout is
            // drawn again on the rebuilt tiles.
            if(currentPos == index){
                // Selected State
                btnView.addBorderWithBg(
                    AmountColor,
                    AmountColor,
                    cornerRadius = customSizeDimens(R.dimen._1sdp))
                tvAmount.setTextColor(MPTheme.whiteColor)
                tvAmountValueShow.setTextColor(MPTheme.whiteColor)
            }else{
                // UnSelected State
                val borderWidth = MPUtility.kDefaultBorderWidth()
                btnView.addBorderWithBg(
                    AmountColor, MPTheme.whiteColor,
                    borderWidth, borderWidth,borderWidth , borderWidth, customSizeDimens(R.dimen._1sdp))
                tvAmount.setTextColor(AmountColor)
                tvAmountValueShow.setTextColor(AmountColor)
            }


            // Reads the index back from the tag, with 0 if it cannot be parsed. It restyles the
            // tiles and applies that preset as the tip.
            btnView.setOnClickListener {

                currentPos = tvAmount.tag.toString().toIntOrNull() ?: 0
                refreshSelectedPosition(currentPos)
                val tipObj = dataArray[currentPos]
                this.onPreTipSelect(tipObj)
            }
            aryTipBtns.add(btnView)
            addView(btnView)
        }
        // Moves the cursor below the grid, replacing the cursor updates made inside the loop.
        currentY = nextY + MPUtility.kDefaultMediumPadding()
    }

    // Restyles the existing tiles without rebuilding them, and -1 clears every highlight. Each
    // tile must carry its tagged label at child 0, as `createPreDefinedTips` builds them;
    // otherwise the `toInt` parse throws.
    private fun refreshSelectedPosition(position : Int) {
        currentPos = position
        // Tips Tiles
        for (btnView in aryTipBtns) {
            val tvAmount = btnView.getChildAt(0) as? MaterialTextView
            val tvAmountShow = btnView.getChildAt(1) as? MaterialTextView
            val viewPosition = tvAmount?.tag
            // Update Selected Button Ui
            if (viewPosition.toString().toInt() == currentPos) {

                btnView.addBorderWithBg(
                    MPTheme.primaryColor, MPTheme.primaryColor,
                    cornerRadius = customSizeDimens(R.dimen._1sdp))
                tvAmount?.setTextColor(MPTheme.whiteColor)
                tvAmountShow?.setTextColor(MPTheme.whiteColor)
            }
            // Remove Others
            else {
                val borderWidth = MPUtility.kDefaultBorderWidth()
                btnView.addBorderWithBg(
                    MPTheme.primaryColor, MPTheme.whiteColor,
                    borderWidth, borderWidth,borderWidth , borderWidth, customSizeDimens(R.dimen._1sdp))
                tvAmount?.setTextColor(MPTheme.primaryColor)
                tvAmountShow?.setTextColor(MPTheme.primaryColor)
            }
        }
    }

    // Applies one preset. The live check from `MPAddOrderManager` is preferred over the cached one
    // for the percent base. A custom tile clears both labels and opens the amount pad. "AMT"
    // applies the value as it is. "PCT" applies a rounded percent of the base; for example, 20% of
    // 42.50 gives 8.50. Any other type applies 0.0 only when its apply type is NoTip.
    override fun onPreTipSelect(cbPredefinedTips: MPPredefinedTipDM) {
        val paidAmountTrans = currentTransaction?.paidAmount ?: 0.0
        val check: CBCheck? = MPAddOrderManager.getCurrentCheck() ?: currentCheck

        val checkTotal = check?.total ?: 0.0
        val checkSubTotal = check?.subTotal ?: 0.0
        val checkDiscount = check?.totalDiscount ?: 0.0
        val calculatedTotalForTip = MPCommonFunctions.getCalculatedTotalForTip(checkSubTotal - checkDiscount,
            checkTotal, paidAmountTrans)

        // If the amount pad is dismissed without a value, `tipAmount` keeps whatever was chosen
        // before.
        when(cbPredefinedTips.isCustom){
            1 -> {
                tvEnteredValue.text = ""
                tvAdjustedValue.text = ""
                MPDialogManager.showAmountEnterDialog(localizedString(R.string.enter_amount)
                    , this, MPAmountPadType.NUMBERDECIMAL)
            }
            else -> {
                when(cbPredefinedTips.tipType.toUpper()){
                    "AMT" -> {
                        this.updateAmountsWithUi(cbPredefinedTips.value ?: 0.0)
                    }
                    "PCT" -> {
                        this.updateAmountsWithUi(roundTo2Decimal((calculatedTotalForTip * (cbPredefinedTips.value ?: 0.0) / 100)))
                    }
                    else -> {
                        if(cbPredefinedTips.tipApplyType == MPTipType.NoTip){
                            this.updateAmountsWithUi(0.0)
                        }
                    }
                }
            }
        }
    }

    // Must be called before `refreshDataForSignature`, which reads the transaction and payment set
    // here to decide on tip presets and the total. The disclaimer text is filled only under the
    // same three conditions that set `currentCashDiscount`.
    fun setCurrentObject(order: CBOrder?, payment: CBPayment?, currentTrans: CBTransaction?, checkID: String){
        currentOrder = order
        currentPayment = payment
        currentTransaction = currentTrans
        currentCheckID = checkID

        if(MPCommonFunctions.enableCashDiscount == 1 && MPLocationManager.getLocationObject()?.cashDiscount != null
            && MPCommonFunctions.disableCashDiscountOnTip == 0){

            currentCashDiscount = MPLocationManager.getLocationObject()?.cashDiscount
            lblDisclaimer.text = MPCommonFunctions.getSurchargeTipDisclaimerText()
        }
    }

    // Shows the "enter tip" toast when `isNilOrZero(tipAmount)` is true.
    fun clickToPay() {
        if (isNilOrZero(tipAmount)) {
            QMessage.showToast(localizedString(R.string.please_enter_tip_amount))
        }
    }

    // Widens the total label to its measured text. The width is written only when its params are
    // `FrameLayout.LayoutParams`; any other type fails the safe cast and is left unchanged.
    private fun updateOrderTotal(total: Double) {
        tvOrderTotal.text = total.getAmountWithCurrency()
        tvOrderTotal.measure(0, 0)
        if (tvOrderTotal.layoutParams != null) {
            (tvOrderTotal.layoutParams as? FrameLayout.LayoutParams)?.width = tvOrderTotal.measuredWidth
        }
    }

    override fun onCloseDialog() {}

    // This arrives from `TipPromptListener` and keeps the current tile highlight, unlike
    // `onAmountEnter`.
    override fun onTipAmountEnter(tipAmount: Double) {
        updateAmountsWithUi(tipAmount)
    }

    // A typed amount matches no tile, so the selection is cleared before the tip is applied.
    override fun onAmountEnter(amount: Double) {
        currentPos = -1
        refreshSelectedPosition(currentPos)
        updateAmountsWithUi(amount)
    }

    // Loads tip presets only when the transaction has no tip transaction yet, surcharge on
    // processor is off and tips on the signature pad are enabled. Otherwise `dataArray` keeps its
    // current contents, which start empty, so no tiles are drawn. The check comes from
    // `MPAddOrderManager`, or else from the database by `modelObj.checkID`; an empty ID gives
    // null.
    private fun refreshDataForScreenWithTransaction() {
        val transList = currentPayment?.transactionList
        val tipTrans = if (currentTransaction != null && transList != null) {
            MPPaymentManager.getTipTransactions(currentPayment?.transactionList,
                currentTransaction!!.transactionID)
        }else{
            null
        }
        val flag = transList != null && currentTransaction != null && tipTrans != null
        if(!flag && MPCommonFunctions.enableSurchargeOnProcessor != 1 && disableTipOnSignaturePad == 0){
            getPredefinedTips()
        }
        currentCheck = MPAddOrderManager.getCurrentCheck() ?: run {
            val checkId = modelObj.checkID
            if(checkId.isNotEmpty()){
                CouchbaseDBHelper.getCheckForCheckID(checkId, MPLocationManager.locationID)
            }else{
                null
            }
        }
    }

    private fun clickDelegateToItem() {
        // With tips disabled the tip is forced to 0.0, so the no-tip check below cannot block.
        if(disableTipOnSignaturePad == 1){
            tipAmount = 0.0
        }

        val transList = currentPayment?.transactionList
        val tipTrans = if (currentTransaction != null && transList != null) {
            MPPaymentManager.getTipTransactions(transList, currentTransaction!!.transactionID)
        }else{
            null
        }

        // Stops only when no tip was chosen, the tip section is enabled and no tip transaction
        // exists yet. Otherwise a visible signature pad must hold a drawing before anything is
        // applied.
        if (tipAmount == null && MPPaymentHelper.isTipSectionEnabled(currentTransaction, currentOrder)
            && tipTrans == null) {
            QMessage.showToast(localizedString(R.string.please_select_tip_to_apply))
            return
        } else {
            if (mSignatureView.visibility == View.VISIBLE) {
                if (mSignatureView.isBitmapEmpty) {
                    QMessage.showToast(localizedString(R.string.signature_is_required))
                    return
                }
            }
        }
        clickToApplyTip(tipAmount ?: 0.0)
    }

    // Has three paths. With tips enabled, after `confirmHugeTipAmount` agrees, it either attaches
    // the signature to an existing transaction or runs a new tip transaction. With tips disabled
    // it builds a signature-only model straight from `modelObj`.
    private fun clickToApplyTip(tipAmount: Double) {
        if(disableTipOnSignaturePad == 0){
            confirmHugeTipAmount(tipAmount) { confirm->
                if(confirm){
                    // A visible pad yields PNG bytes: the bitmap is trimmed twice, then scaled
                    // into 210×240 keeping its ratio. If scaling returns null, nothing is written
                    // and an empty array results, not null. A hidden pad yields null.
                    val signBS = when (mSignatureView.visibility == View.VISIBLE) {
                        true -> {
                            var bitMap = mSignatureView.signatureBitmap
                            val stream = ByteArrayOutputStream()
                            // The `!!` relies on `clickDelegateToItem` having already rejected an
                            // empty visible pad.
                            bitMap = trimBitmap(bitMap!!, -1)
                            bitMap = trimBitmap(bitMap, 0)
                            MPUtility.scaleBitmapAndKeepRation(bitMap, 210, 240)
                                ?.compress(Bitmap.CompressFormat.PNG, 100, stream)
                            stream.toByteArray()
                        }
                        false -> null
                    }
                    val transList = currentPayment?.transactionList
                    val tipTrans = if (currentTransaction != null && transList != null) {
                        MPPaymentManager.getTipTransactions(transList, currentTransaction!!.transactionID)
                    }else{
                        null
                    }
                    // When a tip transaction already exists or surcharge on processor is on, only
                    // the signature is recorded. With no signature bytes the callback fires with
                    // the current objects unchanged.
                    when(tipTrans != null || MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                        true->{
                            //Signature Like Card
                            if (signBS == null) {
                                didAppliedCallBack(currentOrder, currentPayment)
                                return@confirmHugeTipAmount
                            }
                            currentPayment?.also { payment->
                                val paymentDocument = CouchbaseDBHelper2
                                    .getPaymentDocumentByPaymmentID(payment.paymentID, payment.locationID)
                                paymentDocument?.also { doc->
                                    doc.transactionList?.also { list ->
                                        currentTransaction?.also { trans->
                                            val index = list.indexOfFirst { it.transactionID == trans.transactionID }
                                            if (index != -1) {
                                                list[index].signature = MPCDSManager.getSignatureObject(trans.transactionID,
                                                    currentOrder, null, signBS, currentCheckID)
                                            }
                                            doc.transactionList = list
                                            currentPayment = doc
                                            CouchbaseDBHelper.addUpdatePaymentDocument(doc)
                                        }
                                    }
                                }
                            }
                            didAppliedCallBack(currentOrder, currentPayment)
                        }
                        else->{
                            // Builds a tip transaction model for the order, check and transaction,
                            // takes its order and payment, adds the tip surcharge and signature,
                            // then runs it. A null model from `createTipTransactionModel` ends
                            // here without calling the callback, and a null surcharge result
                            // throws at `!!`.
                            MPExecutionManager.createTipTransactionModel(currentOrder, currentCheckID, currentTransaction)?.also { trans ->

                                this.currentOrder = trans.currentOrder
                                this.currentPayment = trans.currentPayment

                                val transValue = MPExecutionManager
                                    .calculateSurchargeForTipTransactionModel(trans, tipAmount, signBS, null)
                                doCodeToPerformTipTransaction(transValue!!)
                            }
                        }
                    }
                }
            }
        }else{
            // Same signature encoding as above. The tip passed in here is the 0.0 forced by
            // `clickDelegateToItem`.
            val signBS = when (mSignatureView.visibility == View.VISIBLE) {
                true -> {
                    var bitMap = mSignatureView.signatureBitmap
                    bitMap = trimBitmap(bitMap!!, -1)
                    bitMap = trimBitmap(bitMap, 0)
                    val stream = ByteArrayOutputStream()
                    MPUtility.scaleBitmapAndKeepRation(bitMap, 210, 240)
                        ?.compress(Bitmap.CompressFormat.PNG, 100, stream)
                    stream.toByteArray()
                }
                false -> null
            }

            // `modelObj` is updated with the latest order and payment before the surcharge model
            // is built from it.
            modelObj.currentOrder = currentOrder
            modelObj.currentPayment = currentPayment

            val trans = MPExecutionManager
                .calculateSurchargeForTipTransactionModel(modelObj, tipAmount, signBS, null)
            trans?.let { handleCallBackAfterOnlySignature(it) }
        }

    }

    // Sends the tip to `MPPaymentManager.onLeftTipOptionClicked` with `tenderType` 1 and `noTip`
    // false. The amount and surcharge come from this view's `tipAmount` and `tipSurcharge`, not
    // from `transModel`. The listener hands the finished model to `handleCallBackAfterTip`.
    private fun doCodeToPerformTipTransaction(transModel: MPTransactionObject) {
        val paymentRequestObject = MPPaymentRequestObject()
        paymentRequestObject.ctx = MPUtility.getTopActivity()
        paymentRequestObject.preTipAmount = tipAmount
        paymentRequestObject.tipSurCharge = tipSurcharge
        paymentRequestObject.order = transModel.currentOrder
        paymentRequestObject.payment = transModel.currentPayment
        paymentRequestObject.tenderType = 1
        paymentRequestObject.noTip = false
        paymentRequestObject.orderID = transModel.currentOrder?.orderID ?: ""
        paymentRequestObject.checkID = transModel.currentPayment?.checkID ?: ""

        // The tip is applied against the parent transaction of the model.
        paymentRequestObject.trans = transModel.parentObject?.transaction

        var tipObj = MPTipDM()
        tipObj.trans = paymentRequestObject.trans
        tipObj.tipApplied = if (transModel.tipApplied) 1 else 0

        // `getTipDM` fills the rest of `tipObj` from the model's transaction, payment and order.
        tipObj = getTipDM(transModel, tipObj)

        // Tip
        MPPaymentManager.onLeftTipOptionClicked(paymentRequestObject, tipObj, object : TipPromptListener {
            override fun onTipApplied(transModel2: MPTransactionObject) {
                handleCallBackAfterTip(transModel2)
            }
        })
    }

    // Fills the tip data model from the parent transaction, payment and order. It throws if
    // `parentObject.transaction` or `currentPayment` is null. `paidAmount` is set twice: the later
    // value includes the surcharge while `amount` keeps the bare paid amount. For example, paid
    // 40.00 with surcharge 1.20 gives paidAmount 41.20 and amount 40.00.
    private fun getTipDM(modelTrans: MPTransactionObject, model: MPTipDM): MPTipDM {
        val trans = modelTrans.parentObject?.transaction!!
        val payment = modelTrans.currentPayment!!
        val totalRefundAmount = MPPaymentManager.getAllRefundAmount(trans, payment)

        model.transID = trans.transactionID ?: ""
        model.orderID = modelTrans.currentPayment?.orderID ?: ""
        model.orderNum =  modelTrans.currentPayment?.orderNumber?.trim() ?: ""
        model.refNum =  modelTrans.currentPayment?.refNumber ?: ""
        model.batchClosed =  modelTrans.currentPayment?.batchClosed ?: 0
        model.ccNumber =  trans.cardNumber ?: ""
        model.checkCount =  modelTrans.currentPayment?.splitCount ?: 1
        model.checkName =  modelTrans.currentPayment?.checkName ?: ""
        model.orderDateCreated =  modelTrans.currentOrder?.dateCreated
        model.orderName = modelTrans.currentPayment?.orderNumber ?: ""
        model.gatewayID = trans.gatewayID ?: ""


        // An empty or null check name falls back to "1".
        if (modelTrans.currentPayment?.checkName.isNullOrEmpty()) {
            model.checkName = "1"
        } else {
            model.checkName = model.checkName
        }

        model.refundedAmount = totalRefundAmount
        model.paidAmount = trans.paidAmount ?: 0.0
        model.transSurcharge = trans.surChargeFee ?: 0.0
        model.surcharge = roundTo2Decimal(trans.surChargeFee ?: 0.0)
        model.payType = trans.paymentType
        model.dateCreated = trans.dateCreated ?: 0.0
        model.orderDate = MPUtility.getFormattedDateTime(trans.dateCreated ?: 0.0,
            MPLocationManager.getLocationObject()?.timezone)

        // The employee is looked up by the transaction's creator, but their name is used only when
        // the order has a non-empty `tipEmpName`.
        val employeeDoc = CouchbaseDBHelper.getEmployeeForEmpID(MPLocationManager.locationID
            , trans.createdBy)

        model.orderDateTime = MPCommonFunctions.getOrderDateTimeRefNumSpannableStr(modelTrans.currentPayment?.refNumber ?: "", trans.dateCreated ?: 0.0)
        model.serviceAreaName = modelTrans.currentOrder?.serviceAreaName ?: ""
        model.serverName = modelTrans.currentOrder?.empName ?: ""

        if (!modelTrans.currentOrder?.tipEmpName.isNullOrEmpty()) {
            val name = employeeDoc?.firstName.orEmpty() + " " + employeeDoc?.lastName.orEmpty()
            model.empName = name.trim().formatName()
        }

        model.gateWay = MPPaymentGateway.values().firstOrNull { it.rawValue == trans.gateWay } ?: MPPaymentGateway.NONE
        model.orderLabel = modelTrans.currentOrder?.serviceAreaName ?: ""
        model.checkID = modelTrans.currentPayment?.checkID ?: ""

        // Dining orders label the area with the table number, for example "Patio" and table 4 give
        // "Patio:(4)".
        if (modelTrans.currentOrder?.serviceAreaType == MPServiceAreaType.DINING.rawValue) {
            model.orderLabel = modelTrans.currentOrder?.serviceAreaName + ":("+modelTrans.currentOrder?.tableNum + ")"
        }

        model.gateWay =  MPPaymentGateway.values().firstOrNull { it.rawValue == trans.gateWay } ?: MPPaymentGateway.NONE
        model.trans = trans
        model.cardNum = trans.cardNumber ?: ""

        model.paidAmount = (trans.paidAmount ?: 0.0) + (trans.surChargeFee ?: 0.0)
        model.amount = trans.paidAmount ?: 0.0

        // An existing tip transaction marks the model as tipped with its amount only when nothing
        // of it was refunded. For example, a 5.00 tip with 0.00 refunded gives tipAmount 5.00. The
        // `!!` holds because the tip was found in this same list.
        val tip = getTipTransactionDocument(trans, payment)
        tip?.also { tipDoc ->
            val id = tipDoc.transactionID
            val transList = payment.transactionList!!

            val refundedAmount = MPPaymentManager.getRefundedAmountForTransIDFromTransList(id, transList)
            val totalPayAmount = (tipDoc.paidAmount ?: 0.0) - refundedAmount

            if (refundedAmount == 0.0) {
                model.tipAmount = totalPayAmount
                model.tipApplied = 1
                model.tipped = 1
                model.tipSurcharge = tipDoc.surChargeFee ?: 0.0
            }
        }

        // Carries exactly one card entry, built from the transaction's card type and number.
        val cardDetailsModelArray = ArrayList<MPCardDM>()
        val model2 = MPCardDM()
        model2.cardType = trans.cardType ?: ""
        model2.cardIcon = MPCommonFunctions().getCardTypeWithIcons(trans.cardType ?: "").second
        model2.cardColor = MPTheme.lightExtraRedColor
        model2.cardNumber = trans.cardNumber ?: ""

        cardDetailsModelArray.add(model2)
        if (cardDetailsModelArray.isNotEmpty()) {
            model.cardDetails = cardDetailsModelArray
        }

        return model
    }

    // Returns the first TIPADD transaction whose parent is `transaction`. It returns null when the
    // list is null, empty or has no match.
    fun getTipTransactionDocument(transaction: CBTransaction, payment: CBPayment): CBTransaction? {
        val transactionList = payment.transactionList

        if (!transactionList.isNullOrEmpty()) {
            for (trans in transactionList) {
                if (trans.transactionType == MPTransactionType.TIPADD.rawValue && trans.parentTransactionID == transaction.transactionID) {
                    return trans
                }
            }
        }
        return null
    }

    // Adopts the order and payment returned by the tip flow. When the add-order manager's current
    // order has the same ID, the manager's own order is passed back to `setOnlyCurrentOrder`. The
    // final callback always receives the model's order and payment.
    fun handleCallBackAfterTip(model: MPTransactionObject) {
        this.currentOrder = model.currentOrder
        this.currentPayment = model.currentPayment

        val addOrderOrder = MPAddOrderManager.getCurrentOrder()
        addOrderOrder?.also { order ->
            if(order.orderID == this.currentOrder?.orderID) {
                MPAddOrderManager.setOnlyCurrentOrder(order)
            }
        }
        didAppliedCallBack(model.currentOrder, model.currentPayment)
    }


    // Same steps as `handleCallBackAfterTip`, used for the signature-only path.
    private fun handleCallBackAfterOnlySignature(model: MPTransactionObject) {
        this.currentOrder = model.currentOrder
        this.currentPayment = model.currentPayment
        val addOrderOrder = MPAddOrderManager.getCurrentOrder()
        addOrderOrder?.also { order ->
            if(order.orderID == this.currentOrder?.orderID) {
                MPAddOrderManager.setOnlyCurrentOrder(order)
            }
        }
        didAppliedCallBack(model.currentOrder, model.currentPayment)
    }

    // Asks for confirmation only for amounts strictly above 999.0, so 999.00 passes directly and
    // 999.01 asks. Below the limit, `completion(true)` runs synchronously. Above it, `completion`
    // is handed to `ConfirmHugeTipAmountListener`.
    private fun confirmHugeTipAmount(amnt : Double, completion : (Boolean) -> Unit){
        if (amnt > 999.0) {
            MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.yes)
                , localizedString(R.string.no), localizedString(R.string.are_you_sure_you_ant_to_add) + " "
                        + amnt.getAmountWithCurrency() + " " + localizedString(R.string.tip_to_this_order), localizedString(R.string.tip)
            , ConfirmHugeTipAmountListener(completion))
        }else{
            completion(true)
        }
    }
}
