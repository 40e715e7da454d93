/*
 * A mutable holder for what one cart item row carries: identity, parent and course links, prices
 * and tax, quantity and weight, display text, discounts, modifiers, kitchen and return status, and
 * view flags. It has no methods, so every value stays at its init default until outside code
 * assigns it. Non-null Strings start empty, Doubles 0.0 and Booleans false, while nullable fields
 * start null, so callers must tell null (never set) apart from a real zero or false.
 */
package com.torsabex.quanticpos.model.datamodels

import android.text.SpannableStringBuilder

import com.torsabex.quanticpos.model.cbmodels.CBCartDiscountAssociation
import com.torsabex.quanticpos.model.cbmodels.CBCartModAssociation

import java.util.ArrayList

/**
 * None of the properties has its own initializer, so the init block below is what gives each one
 * its first value.
 */
class CBCartTableCellItemDM {
    var cartID: String
    var itemPrice: Double
    /**
     * All the SpannableStringBuilder fields start null. This class builds no text itself; it only
     * stores what other code sets.
     */
    var itemStringBuilder: SpannableStringBuilder?
    var priceStringBuilder: SpannableStringBuilder?
    var qtyStringBuilder: SpannableStringBuilder?
    var modstringbuilder: SpannableStringBuilder?
    var discountAttributedText: SpannableStringBuilder?
    var discountAttributedPrice: SpannableStringBuilder?
    var customFieldsLabel: SpannableStringBuilder?
    var extraAttributedText: SpannableStringBuilder?
    var extraAttributedPrice: SpannableStringBuilder?
    var extraAttributedCardPrice: SpannableStringBuilder?
    var itemType: Int
    var itemName: String
    var modifierName: String

    // EBT vars
    var ebtEligible : Int?
    var taxInclusive : Int?
    var ebtType: String?
    var isHavingPromo: Int?
    var promoName: String?

    var price: Double
    /**
     * This starts at 0.0, so a tax that was never set reads the same as zero tax.
     */
    var totalTax: Double
    /**
     * isClosed is an Int flag starting at 0, while isClosedByCC is a separate Boolean. The class
     * does not keep the two in step.
     */
    var isClosed: Int
    var inventoryError : String?
    var itemID: String
    /**
     * parentItemID and courseID start as empty strings rather than null, so a missing link shows
     * as "".
     */
    var parentItemID: String
    var courseID: String
    var unitID: String?
    var unitName: String?
    var unitPerBox: Double?

    var surchargePercent: Double?

    var modPriceAttribute: SpannableStringBuilder?
    var modCardPriceAttribute: SpannableStringBuilder?
    var modQuantityAttribute: SpannableStringBuilder?

    var itemDiscountList: ArrayList<CBCartDiscountAssociation>?
    var orderDiscountList: ArrayList<CBCartDiscountAssociation>?
    var discount: Double?
    var comp: CBCartDiscountAssociation?
    var note: String?

    var aryModifiers: ArrayList<CBCartModAssociation>?
    var name: String
    var paidType: String
    var closeType: String
    var modifierPrice: Double?
    var quantity: Double?
    var itemWeight: Double?
    var arySNList: ArrayList<String>?
    var positionList: ArrayList<String>?
    var isClosedByCC: Boolean
    var isForToGo: Int
    /**
     * dateCreated starts at 0.0, but the kitchen fire, sent and hold times below are nullable and
     * start null.
     */
    var dateCreated: Double
    var kitchenFireTime: Double?
    var kitchenSentTime: Double?
    var kitchenHoldTime: Double?
    var enableAnimation: Boolean
    /**
     * This rate is stored as a String, not a number, and starts empty.
     */
    var ratePerItem: String

    /**
     * returnedCount starts null, while the two return labels start as empty strings.
     */
    var returnedCount: Double?
    var returnInProcess: Int?
    var lblReturned: String
    var lblReturnedAmount: String
    var enableWeight: Int?
    var isOpenItem: Int?
    var isForCDS: Boolean

    /**
     * These event discounts are held as nullable Strings, not numbers, and start null.
     */
    var modEventDiscount: String?
    var cardEventDiscount: String?
    var isSelected: Boolean

    var showCardPrice: Boolean
    /**
     * These Int? status flags all start null rather than 0, so null means not set.
     */
    var isTempItem: Int?
    var isPrinted: Int?
    var isSent: Int?
    var isPaid: Int?
    var sentToKitchen: Int?
    var sentToFire: Int?
    var sentToHold: Int?
    var editAfterSend: Int?
    var eventName: String?
    var eventDiscount: String?
    var isClearance: Int?

    var isLatestItem: Boolean

    /**
     * Both row options start false and stay hidden unless outside code turns them on.
     */
    var showDeleteOption: Boolean
    var showNoteOption: Boolean

    /**
     * Any new property without its own initializer must be assigned here, or the class will not
     * compile.
     */
    init {
        cartID = ""
        itemID = ""
        itemName = ""
        price = 0.0
        itemPrice = 0.0
        totalTax = 0.0
        parentItemID = ""
        note = null
        courseID = ""
        itemType = 0
        modifierName = ""
        modifierPrice = null
        itemDiscountList = null
        orderDiscountList = null
        discount = null
        comp = null
        name = ""
        quantity = null
        aryModifiers = null
        itemWeight = null
        isForToGo = 0

        isClosed = 0
        paidType = ""
        closeType = ""
        inventoryError = null

        isClosedByCC = false
        surchargePercent = null
        dateCreated = 0.0
        kitchenSentTime = null
        kitchenFireTime = null
        kitchenHoldTime = null

        enableAnimation = false
        ratePerItem = ""

        enableWeight = null
        returnedCount = null
        returnInProcess = null
        lblReturned = ""
        lblReturnedAmount = ""
        arySNList = null
        positionList = null
        isOpenItem = null
        isForCDS = false

        eventName = null
        eventDiscount = null
        cardEventDiscount = null
        modEventDiscount = null

        unitID = null
        unitName = null
        unitPerBox = null

        itemStringBuilder = null
        priceStringBuilder = null
        qtyStringBuilder = null
        modstringbuilder = null
        discountAttributedText = null
        discountAttributedPrice = null
        customFieldsLabel = null
        extraAttributedText = null
        extraAttributedPrice = null
        extraAttributedCardPrice = null
        modPriceAttribute = null
        modCardPriceAttribute = null
        modQuantityAttribute = null

        isTempItem = null
        isPrinted = null
        isSent = null
        isPaid = null
        sentToKitchen = null
        sentToFire = null
        sentToHold = null

        isSelected = false

        showCardPrice = false

        editAfterSend = null

        isLatestItem = false

        showDeleteOption = false
        showNoteOption = false
        isClearance = null

        ebtEligible = null
        taxInclusive = null
        ebtType = null
        isHavingPromo = null
        promoName = null
    }
}
