/*
 * Mutable model of nine optional Double amounts, filled from a map with snake_case keys and
 * written back to a map under the same keys. Because the keys match, output of
 * getHashMapFromObject can be passed back to getObjectFromDictonary.
 */
package com.torsabex.quanticpos.helpers.webhook

import com.torsabex.quanticpos.helpers.fromAnyToDouble

data class Card (
    var subtotal: Double? = null,
    var price: Double? = null,
    var totalDiscount: Double? = null,
    var tax: Double? = null,
    var total: Double? = null,
    var balanceAmount: Double? = null,
    var totalExtraCharge: Double? = null,
    var totalTip: Double? = null,
    var paidAmount: Double? = null
) {
    /**
     * Mutates and returns this. Each value goes through fromAnyToDouble, and a field changes only
     * when that result is non-null, so missing keys keep earlier values.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): Card{
        fromAnyToDouble(dict["subtotal"])?.let { val subtotal = it; this.subtotal = subtotal }
        fromAnyToDouble(dict["price"])?.let { val price = it; this.price = price }
        // Map keys are snake_case while properties are camelCase, so total_discount fills
        // totalDiscount, and the other multi-word amounts follow the same pattern.
        fromAnyToDouble(dict["total_discount"])?.let { val totalDiscount = it; this.totalDiscount = totalDiscount }
        fromAnyToDouble(dict["tax"])?.let { val tax = it; this.tax = tax }
        fromAnyToDouble(dict["total"])?.let { val total = it; this.total = total }
        fromAnyToDouble(dict["balance_amount"])?.let { val balanceAmount = it; this.balanceAmount = balanceAmount }
        fromAnyToDouble(dict["total_extra_charge"])?.let { val totalExtraCharge = it; this.totalExtraCharge = totalExtraCharge }
        fromAnyToDouble(dict["total_tip"])?.let { val totalTip = it; this.totalTip = totalTip }
        fromAnyToDouble(dict["paid_amount"])?.let { val paidAmount = it; this.paidAmount = paidAmount }
        return this
    }

    /**
     * Reads from model rather than this and writes all nine keys, storing null for unset amounts.
     */
    fun getHashMapFromObject(model: Card): HashMap<String, Any?> {
        val hashMap: HashMap<String,Any?> = hashMapOf()
        hashMap["subtotal"] = model.subtotal
hashMap["price"] = model.price
hashMap["total_discount"] = model.totalDiscount
hashMap["tax"] = model.tax
hashMap["total"] = model.total
hashMap["balance_amount"] = model.balanceAmount
hashMap["total_extra_charge"] = model.totalExtraCharge
hashMap["total_tip"] = model.totalTip
hashMap["paid_amount"] = model.paidAmount
        return hashMap
    }

}

/*
{
    subtotal            = SUBTOTAL;
    price               = PRICE;
    total_discount      = TOTAL_DISCOUNT;
    tax                 = TAX;
    total               = TOTAL;
    balance_amount      = BALANCE_AMOUNT;
    total_extra_charge  = TOTAL_EXTRA_CHARGE;
    total_tip           = TOTAL_TIP;
    paid_amount         = PAID_AMOUNT;
}
 */
