/*
 * Converts a webhook check between a map with snake_case keys and a mutable Check, using the same
 * key names in both directions. Parsing fills the receiver in place, skips entries that are absent
 * or fail to convert, and passes the nested display map to Display. Serializing reads from the
 * model it is given rather than from the receiver.
 */
package com.torsabex.quanticpos.helpers.webhook

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt

/**
 * Every field is nullable and defaults to null, so a Check built without arguments stays null for
 * any key a later parse does not supply.
 */
data class Check(
    var adjustedAmount: Double? = null,
    var balanceAmount: Double? = null,
    var checkID: String? = null,
    var checkName: String? = null,
    var closeType: String? = null,
    var createdBy: String? = null,
    var createdAt: Double? = null,
    var checkStatus: Int? = null,
    var gratuityAmount: Double? = null,
    var paidAmount: Double? = null,
    var subtotal: Double? = null,
    var tax: Double? = null,
    var total: Double? = null,
    var totalDiscount: Double? = null,
    var totalExtraCharge: Double? = null,
    var cardRatio: Double? = null,
    var display: Display? = null,
    var includesAdjustment: Int? = null
) {
    /**
     * Mutates and returns the receiver; a field is overwritten only when its key is present and
     * converts, so earlier values survive missing keys and parsing a second map merges into the
     * first.
     */
    fun getObjectFromDictonary(dict: Map<String, Any?>): Check {
        fromAnyToDouble(dict["adjusted_amount"])?.let {
            this.adjustedAmount = it
        }

        fromAnyToDouble(dict["balance_amount"])?.let {
            this.balanceAmount = it
        }

        // A value here that is not a String, such as a number, is ignored rather than converted,
        // unlike the numeric fields.
        dict["check_id"]?.let {
            if (it is String) {
                this.checkID = it
            }
        }

        dict["check_name"]?.let {
            if (it is String) {
                this.checkName = it
            }
        }

        dict["close_type"]?.let {
            if (it is String) {
                this.closeType = it
            }
        }

        dict["created_by"]?.let {
            if (it is String) {
                this.createdBy = it
            }
        }

        fromAnyToDouble(dict["created_at"])?.let {
            this.createdAt = it
        }

        // The status is parsed as a double and then truncated toward zero, so 2.9 becomes 2 and
        // -1.5 becomes -1.
        fromAnyToDouble(dict["check_status"])?.let {
            this.checkStatus = it.toInt()
        }

        fromAnyToDouble(dict["gratuity_amount"])?.let {
            this.gratuityAmount = it
        }

        fromAnyToDouble(dict["paid_amount"])?.let {
            this.paidAmount = it
        }

        fromAnyToDouble(dict["subtotal"])?.let {
            this.subtotal = it
        }

        fromAnyToDouble(dict["tax"])?.let {
            this.tax = it
        }

        fromAnyToDouble(dict["total"])?.let {
            this.total = it
        }

        fromAnyToDouble(dict["total_discount"])?.let {
            this.totalDiscount = it
        }

        fromAnyToDouble(dict["total_extra_charge"])?.let {
            this.totalExtraCharge = it
        }

        fromAnyToDouble(dict["card_ratio"])?.let {
            this.cardRatio = it
        }

        // The map is cast on the assumption that its keys are strings, then parsed into a fresh
        // Display that replaces any existing one.
        dict["display"]?.let {
            if (it is Map<*, *>) {
                this.display = Display().getObjectFromDictonary(it as Map<String, Any>)
            }
        }

        fromAnyToInt(dict["includes_adjustment"])?.let {
            this.includesAdjustment = it
        }
        return this
    }


    /**
     * Null fields still produce entries, so every key is always present in the result.
     */
    fun getHashMapFromObject(model: Check): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["adjusted_amount"] = model.adjustedAmount
        dict["balance_amount"] = model.balanceAmount
        dict["check_id"] = model.checkID
        dict["check_name"] = model.checkName
        dict["close_type"] = model.closeType
        dict["created_by"] = model.createdBy
        dict["created_at"] = model.createdAt
        dict["check_status"] = model.checkStatus
        dict["gratuity_amount"] = model.gratuityAmount
        dict["paid_amount"] = model.paidAmount
        dict["subtotal"] = model.subtotal
        dict["tax"] = model.tax
        dict["total"] = model.total
        dict["total_discount"] = model.totalDiscount
        dict["total_extra_charge"] = model.totalExtraCharge
        dict["card_ratio"] = model.cardRatio
        // A missing display is written as the map of a default Display instead of null.
        dict["display"] = Display().getHashMapFromObject(model.display ?: Display())
        dict["includes_adjustment"] = model.includesAdjustment
        return dict
    }
}
