/*
 * Converts a discount entry between a map with snake_case keys and this mutable data class.
 * Reading changes the receiver: a string field is copied only when its value is a String, and a
 * numeric field goes through fromAnyToDouble and is copied only when the result is non-null.
 * Writing puts all ten keys into a new HashMap, null values included.
 */
package com.torsabex.quanticpos.helpers.webhook

import com.torsabex.quanticpos.helpers.fromAnyToDouble

data class DiscountItem(
    var dateApplied: Double? = null,
    var discountCode: String? = null,
    var discountID: String? = null,
    var discountPercent: Double? = null,
    var discountPrice: Double? = null,
    var discountType: String? = null,
    var discountValue: Double? = null,
    var level: String? = null,
    var name: String? = null,
    var taxValue: Double? = null
) {
    fun getObjectFromDictonary(dict: Map<String, Any?>): DiscountItem {
        // When fromAnyToDouble returns null, the field keeps its previous value and is not
        // cleared; the other numeric fields below follow the same pattern.
        fromAnyToDouble(dict["date_applied"])?.let {
            this.dateApplied = it
        }

        if (dict["discount_code"] is String) {
            this.discountCode = dict["discount_code"] as String?
        }

        if (dict["discount_id"] is String) {
            this.discountID = dict["discount_id"] as String?
        }

        fromAnyToDouble(dict["discount_percent"])?.let {
            this.discountPercent = it
        }

        fromAnyToDouble(dict["discount_price"])?.let {
            this.discountPrice = it
        }

        if (dict["discount_type"] is String) {
            this.discountType = dict["discount_type"] as String?
        }

        fromAnyToDouble(dict["discount_value"])?.let {
            this.discountValue = it
        }

        if (dict["level"] is String) {
            this.level = dict["level"] as String?
        }

        if (dict["name"] is String) {
            this.name = dict["name"] as String?
        }

        fromAnyToDouble(dict["tax_value"])?.let {
            this.taxValue = it
        }

        // Returning the same instance lets DiscountItem().getObjectFromDictonary(map) build and
        // fill a new object in one expression.
        return this
    }

    fun getHashMapFromObject(model: DiscountItem): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()

        // Every key is written even when its value is null, so the resulting map always has the
        // same ten keys.
        dict["date_applied"] = model.dateApplied
        dict["discount_code"] = model.discountCode
        dict["discount_id"] = model.discountID
        dict["discount_percent"] = model.discountPercent
        dict["discount_price"] = model.discountPrice
        dict["discount_type"] = model.discountType
        dict["discount_value"] = model.discountValue
        dict["level"] = model.level
        dict["name"] = model.name
        dict["tax_value"] = model.taxValue

        return dict
    }
}
