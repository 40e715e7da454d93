package com.torsabex.quanticpos.views.cart

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaidOrderMark
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountDoubleDigitDecimal
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.invisible
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.datamodels.CBCartTableCellItemDM
import com.torsabex.quanticpos.utils.MPTheme
import kotlin.math.roundToInt

/**
 * Row view for one cart line. setDataForView sets both the content and the visibility of every
 * widget, so calling it again with another item rebinds the whole row.
 */
class MPCartItemView(context: Context?) :
    MPBaseView(context) {

    //Properties
    private val ctx: Context
    private lateinit var tvPositionName: MaterialTextView
    private var lblToGo: MaterialTextView
    private var lblHold: MaterialTextView
    private var lblHoldTime: MaterialTextView
    private lateinit var tvItemName: MaterialTextView
    private lateinit var tvItemQty: MaterialTextView
    private lateinit var tvPrice: MaterialTextView
    private lateinit var lblCardTotal: MaterialTextView
    private lateinit var lblCardModifierPrice: MaterialTextView
    private lateinit var tvItemNote: MaterialTextView
    private lateinit var tvModifierName: MaterialTextView
    private lateinit var tvModifierPrice: MaterialTextView
    private lateinit var tvModifierQty: MaterialTextView
    private lateinit var tvEventName: MaterialTextView
    private lateinit var tvEventPrice: MaterialTextView
    private lateinit var tvCustomName: MaterialTextView
    private val lblExtraFieldsText: MaterialTextView
    private val lblExtraFieldsValue: MaterialTextView
    private lateinit var lblDiscountText: MaterialTextView
    private lateinit var lblDiscountVal: MaterialTextView
    private lateinit var lblReturned: MaterialTextView
    private lateinit var lblReturnedAmount: MaterialTextView
    private lateinit var lblWeight: MaterialTextView
    private lateinit var lblClearance: MaterialTextView
    private lateinit var ivDelete: MaterialTextView
    private lateinit var ivNote: MaterialTextView
    private lateinit var ivRadioButton: MaterialTextView
    private lateinit var lblRatePerItem: MaterialTextView
    private lateinit var lblWarning: MaterialTextView
    private val lblEBTIcon: MaterialTextView
    private lateinit var lblUnitPerCase: MaterialTextView

    private lateinit var mpFrameView: FrameLayout
    private lateinit var mpDeleteFrameView: FrameLayout
    private lateinit var mpNoteFrameView: FrameLayout

    private var item: CBCartTableCellItemDM? = null

    // Binds the cart item's data to the widgets and sets their visibility.
    fun setDataForView(item: CBCartTableCellItemDM) {
        this.item = item
        // The radio button shows only in check mode, and then only for items whose cartID is
        // already in dictChecked. In every other case it is hidden and reset to the unchecked
        // glyph.
        if (MPAddOrderManager.isCheckEnable && MPAddOrderManager.dictChecked.containsKey(item.cartID?:"")) {
            show(ivRadioButton)
            ivRadioButton.text = ctx.getString(R.string.icon_circle_checked)
        } else {
            hide(ivRadioButton)
            ivRadioButton.text = ctx.getString(R.string.icon_radio_unchecked)
        }

        val positionList = item.positionList
        // Requires a non-empty list whose first entry is non-empty. Only that first position name
        // is shown.
        if (positionList.isNullOrEmpty().not() &&
            positionList?.firstOrNull().isNullOrEmpty().not()
        ) {
            tvPositionName.text = positionList?.first()?.let { toCapsWords(it) }
            // Measured with unspecified specs so the label has its natural size before the border
            // background is added.
            tvPositionName.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
            )

            val kDefaultBorderWidth = MPUtility.kDefaultBorderWidth()
            tvPositionName.addBorderWithBg(
                MPTheme.serviceAreaColor,
                MPTheme.serviceAreaColor,
                kDefaultBorderWidth,
                kDefaultBorderWidth,
                kDefaultBorderWidth,
                kDefaultBorderWidth,
                R.dimen._3sdp.customSizeDimens()
            )
            show(tvPositionName);
        } else {
            hide(tvPositionName);
        }

        //For To go
        if (item.isForToGo == 1) {
            lblToGo.text = R.string.to_go.localizedString()
            show(lblToGo);
        } else {
            hide(lblToGo);
        }

        // For hold
        val isHold = item.sentToHold == 1;
        if (isHold) {
            lblHold.text = R.string.hold.localizedString()
            show(lblHold);
        } else {
            hide(lblHold);
        }
        // A hold time beats the kitchen sent time. The sent time shows only when that setting is
        // on.
        if (isHold && item.kitchenHoldTime ?: 0.0 > 0.0) {
            lblHoldTime.text = MPUtility.getDateTimeByFormat(item.kitchenHoldTime ?: 0.0, "hh:mm a", null)
            show(lblHoldTime);
        } else if (!isNilOrZero(item.kitchenSentTime) && MPCommonFunctions.isShowKitchenSentTimeOnCart == 1) {
            lblHoldTime.text="Sent: "+(MPUtility.getDateTimeByFormat(item.kitchenSentTime ?: 0.0, "hh:mm a", null))
            show(lblHoldTime);
        } else {
            hide(lblHoldTime);
        }

        tvItemName.text = item.itemStringBuilder
        // Invisible rather than hidden, so the quantity keeps its layout space.
        if (!MPCommonFunctions.show1XQuantity && item.quantity == 1.0) {
            tvItemQty.text = "90"
            invisible(tvItemQty)
        } else {
            tvItemQty.text = item.qtyStringBuilder
            show(tvItemQty)
        }

        var priceString = item.priceStringBuilder
        // Base cost is price × quantity, e.g. 2.50 × 3 = 7.50. Weighted items use weight instead,
        // e.g. 1.2 × 2.50 = 3.00.
        var itemCost = (item.itemPrice * (item.quantity ?: 0.0))
        if (item.enableWeight == 1) {
            itemCost = (item.itemWeight ?: 0.0) * item.itemPrice
        }
        // A comped item always shows a zero amount and has no cost to surcharge.
        if ((item.comp != null)) {
            priceString = SpannableStringBuilder(0.0.getAmountWithCurrency())
            tvPrice.setTextColor(MPTheme.darkColor)
            itemCost = 0.0
        }
        tvPrice.text = priceString


        val percent = item.surchargePercent ?: 0.0
        // Card pricing applies only with a positive surcharge percent.
        if (item.showCardPrice && item.surchargePercent != null && percent > 0) {
            // With cash discount on, the card total label is shown but the price string is not
            // recomputed here.
            if (MPCommonFunctions.isCashDiscountSetup == 1 && MPConfigurationManager.getConfigurationIntValueForKey(
                    "enableCashDiscount",
                    0
                ) == 1
            ) {
                show(lblCardTotal)

            } else {
                // Surcharge on the cost, less surcharge on the discount. With cost 10.00, 3% and
                // discount 2.00: 0.30 − 0.06 = 0.24, so the price string becomes 10.24. Nothing
                // changes when the surcharge rounds to zero.
                var calcCardCharges = (percent * itemCost / 100.0).roundTo2Decimal()
                val discCardCharges = item.discount ?: 0.0
                val disc2CardCharges =
                    (discCardCharges * percent / 100.0).roundTo2Decimal()
                if (calcCardCharges > 0) {
                    calcCardCharges -= disc2CardCharges
                    val totBtn = calcCardCharges + itemCost
                    priceString = SpannableStringBuilder(totBtn.roundTo2Decimal().toString())
                }
                show(lblCardTotal)
            }
            if (item.isClosedByCC) {
                hide(tvPrice)
                hide(tvModifierPrice)
            } else {
                show(tvPrice)
                show(tvModifierPrice)
            }
            if (item.modPriceAttribute != null) {

                lblCardModifierPrice.text = item.modPriceAttribute
                show(lblCardModifierPrice)

            } else {
                hide(lblCardModifierPrice)
            }
        } else {
            hide(lblCardTotal)
            hide(lblCardModifierPrice)
            show(tvPrice)
        }

        // Later weight and rate branches can hide this again, so they must stay after it.
        if (item.ratePerItem.isNotEmpty()) {
            lblRatePerItem.text = item.ratePerItem
            show(lblRatePerItem);
        } else {
            hide(lblRatePerItem);
        }

        if (item.note.isNullOrEmpty()) {
            hide(tvItemNote)
        } else {
            tvItemNote.text = item.note
            show(tvItemNote)
        }

        if (item.lblReturned.isNotEmpty()) {
            lblReturned.text = item.lblReturned
            lblReturnedAmount.text = item.lblReturnedAmount
            show(lblReturned)
            show(lblReturnedAmount)
        } else {
            hide(lblReturned)
            hide(lblReturnedAmount)
        }

        val modprice = item.modifierPrice
        // For a modifier-only line (item price 0 with a positive modifier price), both price
        // labels are hidden.
        if ((modprice ?: 0.0)> 0.0 && item.itemPrice == 0.0) {
            hide(tvPrice)
            hide(lblCardTotal)
        } else {
            // priceString may already hold the card-adjusted amount from above. Returned, closed
            // items get a leading "-" and a trailing " R".
            if (item.closeType == MPPaidOrderMark.RETURN.rawValue && item.isClosed == 1) {
                lblCardTotal.text =
                    "-" + MPLocationManager.currencySymbol + priceString.toString() + " R"
            } else {
                lblCardTotal.text = MPLocationManager.currencySymbol + priceString.toString()
            }
            show(tvPrice)
        }

        // Overrides the card total set above. It is item.price plus the surcharge, e.g. 20.00 at
        // 3% gives 20.60 R.
        if (item.returnInProcess == 1) {
            if (item.showCardPrice && item.surchargePercent != null && percent > 0) {
                val roundTo2Decimal = (item.price * percent / 100.0).roundTo2Decimal()
                if (roundTo2Decimal > 0) {
                    val totalAll =
                        roundTo2Decimal + item.price
                    lblCardTotal.text = totalAll.getAmountWithCurrency() + " R"
                }

            }
        }

        // Types 5 and 6 show quantity @ price per hour or per unit, defaulting to "Inches".
        // Weighted items show weight @ price per unit, defaulting to "lb". Each of these hides the
        // rate label and rewrites the quantity text set earlier.
        if (item.enableWeight != 1) {
            if (item.itemType == 5) {
                lblWeight.text =
                    item.quantity?.roundTo2Decimal().toString() + "@" + item.itemPrice.getAmountWithCurrency() + "/hr"
                tvItemQty.text = item.quantity?.getAmountDoubleDigitDecimal()
                hide(lblRatePerItem);
                show(lblWeight);
            } else if (item.itemType == 6) {
                val unit = item.unitName ?: "Inches"
                lblWeight.text =
                    item.quantity?.getAmountDoubleDigitDecimal() + "@" + item.itemPrice.getAmountWithCurrency() + "/" + unit
                tvItemQty.text = item.quantity?.getAmountDoubleDigitDecimal()
                hide(lblRatePerItem);
                show(lblWeight);
            } else {
                hide(lblWeight);
            }
        } else {
            val unit = item.unitName ?: "lb"
            val unitWeight = item.itemWeight ?: 0.0
            lblWeight.text =
                unitWeight.getAmountDoubleDigitDecimal() + "@" + item.itemPrice.getAmountWithCurrency() + "/" + unit
            hide(lblRatePerItem);
            show(lblWeight);
        }

        if (item.isClearance == 1) {
            lblClearance.text = R.string.clearance.localizedString()
            show(lblClearance);
        } else {
            hide(lblClearance);
        }

        if (item.inventoryError.isNullOrEmpty().not()) {
            lblWarning.text = item.inventoryError
            show(lblWarning);
        } else {
            hide(lblWarning);
        }

        if (item.modstringbuilder.isNullOrEmpty().not()) {
            tvModifierName.text = item.modstringbuilder
            tvModifierPrice.text = item.modPriceAttribute
            tvModifierQty.text = item.modQuantityAttribute

            show(tvModifierName)
            show(tvModifierPrice)
            show(tvModifierQty)
        } else {
            hide(tvModifierName)
            hide(tvModifierPrice)
            hide(tvModifierQty)
        }

        if (item.eventName.isNullOrEmpty()) {
            hide(tvEventName)
            hide(tvEventPrice)
        } else {
            tvEventName.text = item.eventName
            if (item.eventDiscount.isNullOrEmpty().not()) {
                tvEventPrice.text = item.eventDiscount
                show(tvEventPrice)
            } else hide(tvEventPrice)

            show(tvEventName)
        }

        if (item.customFieldsLabel.isNullOrEmpty().not()) {
            tvCustomName.text = item.customFieldsLabel
            show(tvCustomName)
        } else hide(tvCustomName)

        if (item.extraAttributedText.isNullOrEmpty().not()) {
            lblExtraFieldsText.text = item.extraAttributedText
            lblExtraFieldsValue.text = item.extraAttributedPrice
            show(lblExtraFieldsText)
            show(lblExtraFieldsValue)
        } else {
            hide(lblExtraFieldsText)
            hide(lblExtraFieldsValue)
        }

        // Comp shows only the orange label. The other branch resets the color to dark because a
        // previous bind may have left it orange.
        if (item.closeType == MPPaidOrderMark.COMP.rawValue) {
            lblDiscountText.text = R.string.comp.localizedString()
            lblDiscountText.setTextColor(MPTheme.colorOrange)
            show(lblDiscountText)
            hide(lblDiscountVal)
        } else {
            lblDiscountText.setTextColor(MPTheme.darkColor)
            if (item.discountAttributedText.isNullOrEmpty().not()) {
               lblDiscountText.text = item.discountAttributedText
                show(lblDiscountText)
            } else hide(lblDiscountText)

            if (item.discountAttributedPrice.isNullOrEmpty().not()) {
                lblDiscountVal.text = item.discountAttributedPrice
                show(lblDiscountVal)
            } else hide(lblDiscountVal)
        }

        // With no note or delete option, or in check mode, the action frame is taken out of the
        // layout rather than only hidden.
        if ((!item.showNoteOption && !item.showDeleteOption) || MPAddOrderManager.isCheckEnable) {
            hide(ivNote)
            hide(ivDelete)

            hide(mpFrameView)
            hide(mpDeleteFrameView)
            hide(mpNoteFrameView)

            if (indexOfChild(mpFrameView) != -1) {
                removeView(mpFrameView)
            }
            setPadding(0, 0, 0, 0);

        } else {
            if (item.showNoteOption) {
                show(ivNote)
                show(mpNoteFrameView)
            } else {
                hide(ivNote)
                hide(mpNoteFrameView)
            }

            if (item.showDeleteOption) {
                show(ivDelete)
                show(mpDeleteFrameView)
            } else {
                hide(ivDelete)
                hide(mpDeleteFrameView)
            }

            show(mpFrameView)

            // Added only when absent, since adding a view that already has a parent throws
            // IllegalStateException.
            if (indexOfChild(mpFrameView) == -1) {
                addView(mpFrameView)
            }

            setPadding(0, 0, 0, 0);
        }
        lblEBTIcon.visibility = if (item.ebtEligible == 1) View.VISIBLE else View.GONE

        if (!isNilOrZero(item.unitPerBox) && MPCommonFunctions.enableUnitPerCase) {
            // Rounded to a whole count, e.g. 12.0 gives "12 UNITS/CASE".
            val units = item.unitPerBox?.roundToInt() ?: 0
            lblUnitPerCase.text = "$units UNITS/CASE"
            show(lblUnitPerCase)
        } else {
            hide(lblUnitPerCase)
        }

        // The red return marking is applied after the pay-type marking, and the background color
        // is set last.
        markCartWithPayType(item)
        if (item.returnInProcess == 1) {
            markWholeCartRed()
        }

        setBgColor()

    }
}
