package com.torsabex.quanticpos.model.datamodels

import android.text.SpannableStringBuilder

import com.torsabex.quanticpos.model.cbmodels.CBCartDiscountAssociation
import com.torsabex.quanticpos.model.cbmodels.CBCartModAssociation

import java.util.ArrayList

/**
 * Mutable holder for one line of a check. Strings start empty and numbers at zero, but nullable
 * fields stay null until set, so readers must handle null.
 */
class MPSingleCheckCellItemDM {

    var oCartID = ""
    var cartID = ""
    var itemID = ""
    var name = ""
    var quantity = 0.0
    var price = 0.0
    var isClosed = 0
    var paidType = ""
    var closeType = ""
    /**
     * The class never creates its lists, so null and an empty list are different states here.
     */
    var aryModifiers: ArrayList<CBCartModAssociation>? = null
    var isSent: Int? = null
    /**
     * A Double, so it can be compared with other dateCreated values to order line items.
     */
    var dateCreated = 0.0//created date of the line item
    var isLatestItem: Boolean? = null//Identify latest added item in cart
    var modPriceAttribute: SpannableStringBuilder? = null//to get the modifier price separately
    var qtyStringBuilder: SpannableStringBuilder? = null//to get the qty separately for display
    var modQuantityAttribute: SpannableStringBuilder? = null//to get the modifier qty separately for display
    var priceStringBuilder: SpannableStringBuilder? = null//to get the line item price separately for display
    var discountAttributedText: SpannableStringBuilder? = null//to show the product price separately for discounts
    var discountAttributedPrice: SpannableStringBuilder? = null
    var modifierAttribute: SpannableStringBuilder? = null//modifier attributes
    var itemStringBuilder: SpannableStringBuilder? = null
    var modstringbuilder: SpannableStringBuilder? = null
    var itemWeight: Double? = null
    var kitchenFireTime: Double? = null
    var returnedCount: Double? = null
    var enableWeight: Int? = null
    var isOpenItem: Int? = null
    var itemDiscountList: ArrayList<CBCartDiscountAssociation>? = null
    var orderDiscountList: ArrayList<CBCartDiscountAssociation>? = null
    var discount: Double? = null
    var surchargePercent: Double? = null
    var sentToKitchen: Int? = null
    var sentToFire: Int? = null
    var positionList: ArrayList<String>? = null
    var note: String? = null
    var inventoryError: String? = null
    var returnInProcess: Int? = null
    /**
     * Kept apart from price, so the two may hold different amounts for the same line.
     */
    var itemPrice = 0.0
    var totalTax = 0.0
    var comp: CBCartDiscountAssociation? = null

}
