/*
 * A table row for a return dialog that shows one returnable item: its name with serial numbers,
 * UPC, total quantity, refund amount, a minus/field/plus quantity stepper and a reason button,
 * with an optional reason panel underneath. setDataForCellWith binds an MPReturnViewCellDM, fills
 * the labels, shows or hides the reason panel and then lays everything out by hand in
 * setFrameForViews from fractions of the row width. The cell changes the bound model in place and
 * then hands that same object to MPReturnViewCellDelegate, so the delegate always sees the updated
 * values. getRequiredHeight lets the owner size the row before or after binding, and the reason
 * panel reports removal back through clickToRemoveSelectedReason.
 */
package com.torsabex.quanticpos.dialogs.return_

import android.content.Context
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.textview.MaterialTextView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonEditText
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.addBorderWithBgNRippleColor
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.utils.MPTheme
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Acts as the delegate of its own vwReason panel, which is why it implements
 * MPSelectReasonViewDelegate.
 */
class MPReturnViewCell(ctx: Context, private val listener: MPReturnViewCellDelegate): MPBaseView(ctx), MPSelectReasonView.MPSelectReasonViewDelegate {

    private val lblDescription = MaterialTextView(ctx)
    private val lblUPC = MaterialTextView(ctx)
    private val lblQuantity = MaterialTextView(ctx)
    /**
     * Inside qtyView, between btnMinus and btnPlus; all three are positioned relative to qtyView,
     * not to the row.
     */
    private val txtQuantity = MPCommonEditText(ctx)
    private val btnPlus = MaterialTextView(ctx)
    private val btnMinus = MaterialTextView(ctx)
    private val lblRefundAmount = MaterialTextView(ctx)
    val btnSelectReason = AppCompatTextView(ctx)

    /**
     * Container for the three stepper views, so they can be placed and vertically measured as one
     * block that the other labels centre against.
     */
    private val qtyView = MPBaseView(ctx)

    /**
     * The item last bound by setDataForCellWith. While it is null, the plus, minus and reason
     * buttons show the expired-period toast, and a tap on the quantity field or a reason removal
     * does nothing.
     */
    var currentObject: MPReturnViewCellDM? = null
    /**
     * Passes this cell as the delegate, so removing a reason in the panel reaches
     * clickToRemoveSelectedReason below.
     */
    private val vwReason = MPSelectReasonView(ctx, this)

    private var disposable: Disposable? = null

    /**
     * Only styles and adds the child views; they get no size or position until setFrameForViews
     * runs.
     */
    init {
        designUI()
    }

    private fun designUI() {
        // Description Label
        lblDescription.setTextColor(MPTheme.darkColor)
        lblDescription.typeface = MPTheme.regularFont
        lblDescription.setCustomTextSize(R.dimen._7ssp)
        lblDescription.setPadding(MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding(), 0)
        addView(lblDescription)

        // UPC Label
        lblUPC.setTextColor(MPTheme.darkColor)
        lblUPC.typeface = MPTheme.regularFont
        lblUPC.setCustomTextSize(R.dimen._7ssp)
        lblUPC.gravity = Gravity.CENTER
        addView(lblUPC)

        // Item Quantity Label
        lblQuantity.setTextColor(MPTheme.darkColor)
        lblQuantity.typeface = MPTheme.regularFont
        lblQuantity.setCustomTextSize(R.dimen._7ssp)
        lblQuantity.gravity= Gravity.CENTER
        addView(lblQuantity)

        // Refund Amount Label
        lblRefundAmount.setTextColor(MPTheme.darkColor)
        lblRefundAmount.typeface = MPTheme.regularFont
        lblRefundAmount.setCustomTextSize(R.dimen._7ssp)
        lblRefundAmount.gravity= Gravity.CENTER
        addView(lblRefundAmount)

        // Button Increase Quantity
        btnPlus.setTextColor(MPTheme.primaryColor)
        btnPlus.typeface = MPTheme.fontIcon
        btnPlus.setCustomTextSize(R.dimen._8ssp)
        btnPlus.text = localizedString(R.string.icon_add)
        btnPlus.gravity = Gravity.CENTER
        btnPlus.setOnClickListener {
            clickToIncreaseQuantity()
        }
        qtyView.addView(btnPlus)

        // Button minus Quantity
        btnMinus.setTextColor(MPTheme.primaryColor)
        btnMinus.typeface = MPTheme.fontIcon
        btnMinus.setCustomTextSize(R.dimen._8ssp)
        btnMinus.gravity = Gravity.CENTER
        btnMinus.text = localizedString(R.string.icon_minus)
        btnMinus.setOnClickListener {
            clickToDecreaseQuantity()
        }
        qtyView.addView(btnMinus)

        addView(qtyView)

        // Textfield Quantity
        txtQuantity.inputType = InputType.TYPE_CLASS_NUMBER
        txtQuantity.isClickable = true
        txtQuantity.isFocusable = false
        txtQuantity.gravity = Gravity.CENTER
        txtQuantity.isFocusableInTouchMode = false
        txtQuantity.setCustomTextSize(R.dimen._7ssp)
        txtQuantity.setTextColor(MPTheme.darkColor)
        txtQuantity.setOnClickListener {
            currentObject?.let {
                listener.clickToReturnViewCellQuantityEdit(this, it)
            }
        }
        qtyView.addView(txtQuantity)


        // button select Reason
        btnSelectReason.setTextColor(MPTheme.primaryColor)
        btnSelectReason.text = localizedString(R.string.select_reason)
        btnSelectReason.typeface = MPTheme.regularFont
        btnSelectReason.setCustomTextSize(R.dimen._6ssp)
        btnSelectReason.isAllCaps = false
        btnSelectReason.gravity = Gravity.CENTER
        this.btnSelectReason.addBorderWithBg(MPTheme.primaryColor, MPTheme.whiteColor,
        MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth(),
        MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth(),
        customSizeDimens(R.dimen._2sdp))
        btnSelectReason.setPadding(0, MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding())
        addView(btnSelectReason)
        // Reason selection is guarded by the same returnable check as the quantity buttons, inside
        // clickToReturnReason.
        btnSelectReason.setOnClickListener {
            clickToReturnReason()
        }

        // Added last and shown or hidden per item in setDataForCellWith; setFrameForViews only
        // positions it while it is visible.
        addView(vwReason)
        this.addBorderWithBg(MPTheme.borderGrayColor2, MPTheme.whiteColor,
            0, 0, 0,
            MPUtility.kDefaultBorderWidth(), null)
        setPadding(0, 0, 0, MPUtility.kDefaultInternalSmallPadding())
    }

    /**
     * Reads layoutParams.width, so the owner must assign layout params with a real width before
     * this runs, and setDataForCellWith calls it too. Columns take 30% description, 10% UPC, 10%
     * total quantity, 17% stepper and 15% refund. With a width of 1000 that gives description at
     * 0, UPC at 300, total quantity at 400, stepper at 500, refund at 670 and the reason button at
     * 820, 0.98 × 180 wide minus the small padding.
     */
    fun setFrameForViews() {
        val fullWidth : Int = layoutParams.width

        val descWidth = (0.3 * fullWidth).toInt()
        val upcWidth = (0.1 * fullWidth).toInt()
        val quantityWidth = (0.17 * fullWidth).toInt()
        val refundAmountWidth = (0.15 * fullWidth).toInt()

        val yOrigin = MPUtility.kDefaultInternalSmallPadding()

        val xOrigin = 0

        val xOriginUPCField = xOrigin + descWidth
        val xOriginQuantity = xOriginUPCField + upcWidth
        // Counts upcWidth twice because the total-quantity label before the stepper also takes a
        // UPC-sized column; with 1000 this is 300 + 100 + 100 + 170 = 670.
        val xorginRefundAmount = xOrigin + upcWidth + upcWidth + descWidth + quantityWidth

        // The stepper is split into three equal slots (minus, field, plus); with 1000 wide each
        // slot is 170 / 3 = 56, and the round buttons are that less the extra-small padding.
        val singleQuantityWidth = (quantityWidth / 3)

        val buttonWidth = singleQuantityWidth - MPUtility.kDefaultExtraSmallPadding()

        qtyView.measure(0, 0)
        // The stepper block starts after the total-quantity column (description + UPC + UPC), is
        // quantityWidth wide and one slot high.
        qtyView.layoutParams = MPUtility.getConstraintLayoutParam(xOriginQuantity+upcWidth, yOrigin, quantityWidth, singleQuantityWidth)
        qtyView.measure(MeasureSpec.makeMeasureSpec(quantityWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        //-------------QTY---------------------------//
        btnMinus.measure(0, 0)
        btnMinus.layoutParams = MPUtility.getConstraintLayoutParam(xOrigin, MPUtility.centerOrigin(singleQuantityWidth, buttonWidth), buttonWidth, buttonWidth)
        addBorderWithBgNRippleColor(btnMinus, MPTheme.borderGrayColor2, MPTheme.whiteColor, MPTheme.primaryColor, MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth(), (buttonWidth / 2).toFloat())
        btnPlus.measure(0, 0)
        // Plus sits in the third slot at twice the slot width, mirroring minus in the first slot
        // at x 0; both are centred vertically in the slot's height.
        btnPlus.layoutParams = MPUtility.getConstraintLayoutParam(singleQuantityWidth*2, MPUtility.centerOrigin(singleQuantityWidth, buttonWidth), buttonWidth, buttonWidth)
        addBorderWithBgNRippleColor(btnPlus, MPTheme.borderGrayColor2, MPTheme.whiteColor, MPTheme.primaryColor, MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth(), (buttonWidth / 2).toFloat())
        txtQuantity.measure(0, 0)
        // The field fills the middle slot; its y puts its midpoint at half of the buttons' bottom
        // edge, so it lines up with the buttons whatever its own measured height is.
        txtQuantity.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(quantityWidth, singleQuantityWidth), ((buttonWidth + MPUtility.centerOrigin(singleQuantityWidth, buttonWidth))/2) - txtQuantity.measuredHeight/2, singleQuantityWidth, txtQuantity.measuredHeight)
        //------------------------------------------//

        lblDescription.measure(MeasureSpec.makeMeasureSpec(descWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        // This and the following labels are vertically centred against qtyView, so the row reads
        // as one line aligned with the stepper.
        lblDescription.layoutParams = MPUtility.getConstraintLayoutParam(0, MPUtility.centerOriginByViewV(qtyView, lblDescription), descWidth, lblDescription.measuredHeight)

        lblUPC.measure(0, 0)
        lblUPC.layoutParams = MPUtility.getConstraintLayoutParam(xOriginUPCField, MPUtility.centerOriginByViewV(qtyView, lblUPC), upcWidth)

        lblQuantity.measure(0, 0)
        lblQuantity.layoutParams = MPUtility.getConstraintLayoutParam(xOriginQuantity, MPUtility.centerOriginByViewV(qtyView, lblQuantity), upcWidth)

        lblRefundAmount.measure(0, 0)
        lblRefundAmount.layoutParams = MPUtility.getConstraintLayoutParam(xorginRefundAmount, MPUtility.centerOriginByViewV(qtyView, lblRefundAmount), refundAmountWidth)

        this.btnSelectReason.measure(0, 0)
        this.btnSelectReason.layoutParams = MPUtility.getConstraintLayoutParam(xorginRefundAmount+refundAmountWidth, MPUtility.centerOriginByViewV(qtyView, btnSelectReason), (0.98*(fullWidth - (xorginRefundAmount+refundAmountWidth))).toInt()-MPUtility.kDefaultInternalSmallPadding(), btnSelectReason.measuredHeight)

        // Top of the reason panel: padding plus the tallest of reason button, stepper slot and
        // description, so the panel always starts below the whole row.
        val selectReasonHeight = MPUtility.kDefaultInternalSmallPadding() + MPUtility.kDefaultExtraSmallPadding() + maxOf(this.btnSelectReason.measuredHeight, singleQuantityWidth, lblDescription.measuredHeight)

        if(vwReason.visibility == View.VISIBLE) {
            vwReason.layoutParams = MPUtility.getConstraintLayoutParam(0, selectReasonHeight, fullWidth, vwReason.getRequiredHeight(fullWidth))
            vwReason.setFrameForViews()
        }
    }

    /**
     * Must agree with what setFrameForViews draws: top padding, the reason panel's height if it is
     * visible, the tallest of reason button, description and one stepper slot, plus a bottom
     * padding. The slot here is taken from a fifth of the width, so with 1000 it adds at least 200
     * / 3 = 66. The panel's visibility comes from the last setDataForCellWith, so call this after
     * binding for an accurate value.
     */
    fun getRequiredHeight(fullWidth: Int): Int {
        var yVal = MPUtility.kDefaultInternalSmallPadding()
        if(vwReason.visibility == View.VISIBLE)
            yVal += vwReason.getRequiredHeight(fullWidth)
        val descWidth = (0.3 * fullWidth).toInt()
        lblDescription.measure(MeasureSpec.makeMeasureSpec(descWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))

        val quantityWidth = (0.2 * fullWidth).toInt()
        val singleQuantityWidth = (quantityWidth / 3)

        this.btnSelectReason.measure(0, 0)
        val requiredHeight = yVal + maxOf(this.btnSelectReason.measuredHeight, lblDescription.measuredHeight, singleQuantityWidth) +
        MPUtility.kDefaultExtraSmallMediumPadding()
        return requiredHeight
    }


    /**
     * Adds one unit up to totalQuantity; with 2 of 3 selected it becomes 3, and at 3 it returns
     * before notifying anyone. changeType 2 marks a change from the stepper buttons.
     */
    private fun clickToIncreaseQuantity() {
        val item = currentObject
        if(item != null && item.returnable) {
            if (item.selectedQuantity >= item.totalQuantity){
                return
            }
            item.selectedQuantity = minOf(item.selectedQuantity + 1, item.totalQuantity)
            item.changeType = 2
            listener.clickToReturnViewCellQuantityChange(this, item)
        } else {
            // Reached when no item is bound as well as when the item is not returnable.
            QMessage.showToast(localizedString(R.string.return_period_expired))
        }
    }

    /**
     * Removes one unit but never goes below zero; at 0 it returns without a callback. For a
     * weighed item at 0.5 it drops to 0.0, not -0.5, because of maxOf.
     */
    private fun clickToDecreaseQuantity() {
        val item = currentObject
        if(item != null && item.returnable) {
            if (item.selectedQuantity <= 0) {
                return
            }
            item.selectedQuantity = maxOf(item.selectedQuantity - 1, 0.0)
            item.changeType = 2
            listener.clickToReturnViewCellQuantityChange(this, item)
        } else {
            QMessage.showToast(localizedString(R.string.return_period_expired))
        }
    }

    /**
     * Only opens reason selection through the delegate; the reason text arrives later, when the
     * owner binds the item again.
     */
    private fun clickToReturnReason() {
        val item = currentObject
        if(item != null && item.returnable) {
            listener.clickToReturnViewReason(this, item)
        } else {
            QMessage.showToast(localizedString(R.string.return_period_expired))
        }
    }

    private fun initTextFieldWatcher() {
        disposable = RxTextView.textChangeEvents(this.txtQuantity).skipInitialValue()
                .debounce(10, TimeUnit.MILLISECONDS)
                .map { it.text().toString() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val selectedQuantity = this.txtQuantity.text.toString().toDoubleOrNull()
                    if(selectedQuantity != null) {
                        currentObject?.selectedQuantity = selectedQuantity
                    } else {
                        currentObject?.selectedQuantity = 0.0
                    }
                    currentObject?.changeType = 1
                    currentObject?.let {
                        listener.clickToReturnViewCellQuantityChange(this, it)
                    }
                }
    }

    /**
     * Binds an item and redraws; any earlier currentObject is simply replaced. Ends with
     * setFrameForViews, so layout params must already be set.
     */
    fun setDataForCellWith(item: MPReturnViewCellDM) {
        this.currentObject = item
        val attributedStr = getReturnItemNameAttributedString(item)
        lblDescription.text = attributedStr
        // Weighed items (enableWeight 1) show the full decimal; others are truncated with toInt,
        // so 3.0 shows as "3" and 2.7 as "2".
        lblQuantity.text = if(item.enableWeight == 1) item.totalQuantity.toString() else item.totalQuantity.toInt().toString()
        txtQuantity.setText(if(item.enableWeight == 1) item.selectedQuantity.toString() else item.selectedQuantity.toInt().toString())
        if(item.upc.isNotEmpty()) {
            lblUPC.text = item.upc
        } else {
            lblUPC.text = "N/A"
        }

        // A non-empty reasonText both relabels the button to edit and shows the panel below; an
        // empty one restores the select label and hides the panel, which changes
        // getRequiredHeight.
        if(item.reasonText.isNotEmpty()) {
            this.btnSelectReason.text = localizedString(R.string.edit_reason)
        }else {
            this.btnSelectReason.text = localizedString(R.string.select_reason)
        }

        lblRefundAmount.text = getAmountWithCurrency(roundTo2Decimal(item.refundAmount))
        if(item.reasonText.isNotEmpty()) {
            vwReason.setReasonText(item.reasonText)
            vwReason.show()
        } else {
            vwReason.hide()
        }
        // Colour and border are reapplied on every bind, so a recycled cell always gets the
        // default reason-button look.
        btnSelectReason.setTextColor(MPTheme.primaryColor)
        btnSelectReason.addBorderWithBg(MPTheme.primaryColor, MPTheme.whiteColor,
                MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth(),
                MPUtility.kDefaultBorderWidth(), MPUtility.kDefaultBorderWidth(),
                customSizeDimens(R.dimen._2sdp))
        this.setFrameForViews()
    }

    /**
     * Mutable model shared between this cell and its delegate; selectedQuantity and changeType are
     * written by the cell before each quantity callback. selectedQuantity is kept within 0 to
     * totalQuantity by the stepper only; the value itself enforces nothing.
     */
    class MPReturnViewCellDM {
        var cartID: String = ""
        var orderID: String = ""
        var itemName: String = ""
        var itemID: String = ""
        var selectedQuantity: Double = 0.0
        var totalQuantity: Double = 0.0
        /**
         * Null and empty both mean no serial-number line under the name.
         */
        var snList: ArrayList<String>? = null
        var reasonID: String = ""
        var reasonText: String = ""
        var refundAmount: Double = 0.0
        var price: Double = 0.0
        var tax: Double = 0.0
        var upc: String = ""
        var enableWeight: Int = 0
        var itemPrice: Double = 0.0
        var taxPercent: Double = 0.0
        var disableReason: Boolean = false
        var trackInventory: Int = 0
        var returnInventory: Int = 0
        var returnedInventQnty: Double = 0.0
        /**
         * When false, the stepper and reason button refuse changes and show the expired-period
         * toast.
         */
        var returnable: Boolean = true
        /**
         * Set to 2 by the plus and minus buttons before notifying the delegate.
         */
        var changeType: Int? = 0
        var dateCreated: Double = 0.0
    }

    /**
     * Builds the description: the item name in capitalised words at normal size, then, if serial
     * numbers exist, a new line at 0.8 relative size. For snList ["A1", "B2"] the second line is
     * "S/N: A1,B2".
     */
    private fun getReturnItemNameAttributedString(itemObj: MPReturnViewCellDM): SpannableStringBuilder {
        val verySmallTextSize = 0.8f
        val smallTextSize: Float = 1f
        val multiTextspannableStringBuilder = SpannableStringBuilder()

        val simplePart = itemObj.itemName.toCapsWords()
        val spannableSimplePartString = SpannableString(simplePart)
        spannableSimplePartString.setSpan(RelativeSizeSpan(smallTextSize), 0, simplePart.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        multiTextspannableStringBuilder.append(spannableSimplePartString)

        val snList = itemObj.snList
        if(snList != null && snList.isNotEmpty()) {
            val serialNumbers = TextUtils.join(",", snList)
            val serialNumberPart = "\nS/N: $serialNumbers"
            val spannableComplexPartString = SpannableString(serialNumberPart)
            // The span covers the leading newline as well, so the whole serial-number line,
            // including its break, is scaled down.
            verySmallTextSize.let { spannableComplexPartString.setSpan(RelativeSizeSpan(it), 0, serialNumberPart.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }
            multiTextspannableStringBuilder.append(spannableComplexPartString)
        }
        return multiTextspannableStringBuilder
    }

    /**
     * Callbacks the owner implements; each passes this cell and the bound model so the owner can
     * change shared state and rebind or resize the row.
     */
    interface MPReturnViewCellDelegate {
        fun clickToReturnViewCellQuantityChange(obj: MPReturnViewCell, dataObj: MPReturnViewCellDM)
        fun clickToReturnViewReason(obj: MPReturnViewCell, dataObj: MPReturnViewCellDM)
        fun clickToReturnViewCellQuantityEdit(obj: MPReturnViewCell, dataObj: MPReturnViewCellDM)
        fun clickToRemoveReason(view: MPReturnViewCell, dataObj: MPReturnViewCellDM)
    }

    /**
     * Called by vwReason; it forwards only when an item is bound and leaves clearing the reason to
     * the delegate.
     */
    override fun clickToRemoveSelectedReason() {
        currentObject?.let {
            listener.clickToRemoveReason(this, it)
        }
    }
}
