/*
 * Plain mutable holder for one transaction's capture record: reference, gateway, IDs, amounts and
 * response text; strings start empty, isCaptured and captureAmount at zero, tipAmnt null until
 * set.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

class MPCaptureAllTransaction
{
    var refNumber: String = ""
    var isCaptured: Int = 0
    var gatewayID: String = ""
    var gateway: String = ""
    var captureAmount: Double = 0.0
    var tipAmnt: Double? = null
    var transactionID: String = ""
    var paymentID: String = ""
    var checkID: String = ""
    var orderID: String = ""
    var magTxnId: String = ""
    var rspString: String = ""
    var orderNumber: String = ""
    var errorMesssge: String = ""
    var transRef: String = ""

}
