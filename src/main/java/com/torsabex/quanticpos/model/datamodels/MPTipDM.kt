/*
 * A mutable record for one tip or payment row that tip views fill in and read. It holds the order
 * and check identity, the amounts including surcharges, the tip flags, card and gateway details,
 * and optional transaction and user-defined payment objects. Every field has a default, so a new
 * instance is usable before any field is set.
 */
package com.torsabex.quanticpos.model.datamodels

import android.text.SpannableStringBuilder

import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.cbmodels.CBUserDefinedPayment

class MPTipDM {

    var orderDate: String = ""
    var orderID: String = ""
    var dateCreated: Double = 0.0
    /**
     * Nullable, unlike dateCreated, so a missing order timestamp can be told apart from a real
     * 0.0.
     */
    var orderDateCreated: Double? = null
    var serverName: String = ""
    var tenderType: String = ""
    var closeType: String = ""
    var payType: String = ""
    var amount: Double = 0.0
    var paidAmount: Double = 0.0
    var refundedAmount: Double = 0.0
    var tipAmount: Double = 0.0
    /**
     * Int flags rather than Boolean, unlike isForceTip below.
     */
    var tipApplied: Int = 0
    var isTipped: Int = 0
    /** isTipped under the name the tip views use. */
    var tipped: Int
        @JvmName("tippedValue") get() = isTipped
        @JvmName("setTippedValue") set(value) { isTipped = value }
    var orderName: String = ""
    var orderDateTime: SpannableStringBuilder? = null
    var transID: String = ""
    var ccNumber: String = ""
    var refNum: String = ""
    var orderNum: String = ""
    var statusTxt: String = ""
    var checkName: String = ""
    var gatewayID: String = ""
    var cardNum: String = ""
    var orderLabel: String = ""
    var serviceAreaName: String = ""
    var empName: String = ""
    var gateWay : MPPaymentGateway = MPPaymentGateway.NONE
    var checkID: String = ""
    var surcharge: Double = 0.0
    var tipSurcharge: Double = 0.0
    var transSurcharge: Double = 0.0
    var isForceTip: Boolean = false
    var trans: CBTransaction? = null
    var batchClosed: Int = 0
    var userDefined: CBUserDefinedPayment? = null
    /**
     * Starts as an empty list, though it may still be set to null.
     */
    var cardDetails: ArrayList<MPCardDM>? = ArrayList()
    var checkCount: Int = 0

}
