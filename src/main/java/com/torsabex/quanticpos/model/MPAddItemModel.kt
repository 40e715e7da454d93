/*
 * A mutable holder for everything one item addition to a cart may need. It covers the item and its
 * parent, quantity and price, modifiers, gift card, house account and deposit data, weight and UPC
 * details, stock checks, tax and promotion data. It has no behaviour of its own. Callers set only
 * the fields that apply, and every other field keeps its default of null, zero, false, an empty
 * string or NONE.
 */
package com.torsabex.quanticpos.model

import com.torsabex.quanticpos.helpers.MPGiftCardActionMode
import com.torsabex.quanticpos.helpers.MPGiftCardOption
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.cbmodels.CBCartPromo
import com.torsabex.quanticpos.model.cbmodels.CBGiftTransactionDetail
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.model.cbmodels.CBStock
import com.torsabex.quanticpos.model.cbmodels.CBTaxClass
import com.torsabex.quanticpos.model.cbmodels.CBTaxExempt
import com.torsabex.quanticpos.model.datamodels.MPSelectedModifier
import com.torsabex.quanticpos.views.customers.detail.MPHouseAccountView

class MPAddItemModel {

    var isFromReorderScreen = false
    var uniqueID: String? = null
    var scannedModID: String? = null
    /**
     * Quantity is a Double, so it can hold fractional amounts, and it starts at one.
     */
    var quantity: Double = 1.0
    var currentItem: CBItem? = null
    var amount: Double = 0.0
    /**
     * This is nullable, unlike amount, so a price that was never set stays distinct from a price
     * of zero.
     */
    var itemPrice: Double? = null
    var note: String? = null
    var cartItem: CBCart? = null
    var customCartID: String? = null
    var checkID: String = ""
    var courseID: String = ""
    var courseName: String = ""
    /**
     * Flags such as this one, isSent, isForToGo, isWeightBasedUPC, enableWeight and
     * returnInProcess are nullable Ints, so null means not set, apart from any numeric value.
     */
    var sentToKitchen: Int? = null
    var modifierList: ArrayList<MPSelectedModifier>? = null
    var custDepositItem: MPDepositInformationObject?  = null
    /**
     * The gift card strings default to empty rather than null, so reading them needs no null
     * check.
     */
    var giftCardNum: String = ""
    var giftCardPin: String = ""
    var giftCardExpiry: String = ""
    var giftCardPhone: String = ""
    var giftCardEmail: String = ""
    var giftCardCustomerID: String? = null

    var giftTransDetail: CBGiftTransactionDetail? = null
    var houseAccountItem: MPHouseAccountView.MPHouseCashInformationObject? = null
    var dlInfo: HashMap<String, Any>? = null
    var gcValidate: Boolean = false
    var parentItem: CBItem? = null
    var itemType: Int = 0
    var isForSelfOrder: Boolean = false
    var isForReplace: Boolean = false
    var taxExempt: CBTaxExempt? = null


    var otherTaxClassList: ArrayList<CBTaxClass>? = null
    var showInsufficientPopup: Boolean = false
    var isSent: Int? = null
    var orderID: String = ""
    var extraFields: HashMap<String, Any>?  = null
    var disableGiftCardLoadDisplay: Boolean? = null
    var isQuickCharge: Boolean = false
    var isForToGo: Int? = null
    var isForTempAddition: Boolean = false
    /**
     * This field and isForTempAddition also back the aliases below, so either name reads and
     * writes the same value.
     */
    var isForUpdate: Boolean = false
    // The names the modifier listener sets these by.
    var forTempAddition: Boolean
        /**
         * Without these JvmName overrides, the setter for forTempAddition and the setter Kotlin
         * makes for isForTempAddition would both compile to setForTempAddition(boolean) and clash
         * on the JVM. The same holds for the forUpdate pair.
         */
        @JvmName("forTempAdditionValue") get() = isForTempAddition
        @JvmName("forTempAdditionValueSet") set(value) { isForTempAddition = value }
    var forUpdate: Boolean
        @JvmName("forUpdateValue") get() = isForUpdate
        @JvmName("forUpdateValueSet") set(value) { isForUpdate = value }
    var updateCartID: String = ""
    var itemWeight: Double? = null
    var aryModifiers: ArrayList<MPSelectedModifier>? = null
    var isWeightBasedUPC: Int? = null
    var weightUPC: String? = null
    var weightUPCPrice: Double? = null
    var stock: CBStock? = null
    var enableWeight: Int? = null
    var returnRefund = false
    var returnInProcess: Int? = null
    var increaseQtyInValidateInvent: Boolean = false
    var isToValidateInventory: Boolean = false
    var validateCartRule: Boolean = false
    var isOutOfStock: Boolean? = null
    var enteredSN: String? = null
    var isValidatedByNegativeInvent: Boolean = false
    var empMealPrice: Double = 0.0
    var isEmpMeal: Boolean = false
    /**
     * The three gift card enums start at NONE, so a plain item carries no gift card action.
     */
    var giftCardType = MPPaymentGatewayType.NONE
    var positionList: ArrayList<String>? = null
    var cartPromoObject: CBCartPromo? = null
    var isPromoItem: Boolean = false
    var saTaxID: ArrayList<String>? = null
    var donNotCheckOpenItem: Boolean = false
    var giftActionType = MPGiftCardOption.NONE
    var giftMode: MPGiftCardActionMode = MPGiftCardActionMode.NONE
    var unitPerCaseSelected: Boolean? = null
    var cbTax: CBTaxClass? = null

    var couponCardNum: String = ""
    var giftCardDescription: String? = null

}
