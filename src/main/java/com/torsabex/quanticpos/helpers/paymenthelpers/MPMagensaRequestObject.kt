/*
 * Carries the inputs for one Magensa request: payment request, transaction, action, processor and
 * an increment-auth flag. Objects start with nulls, NONE values and false until callers fill them.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPPaymentProcessor
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject

class MPMagensaRequestObject {

    var payReqObj: MPPaymentRequestObject? = null
    var transObject: MPTransactionObject? = null
    var requestType: MPTransactionAction = MPTransactionAction.NONE
    var processor: MPPaymentProcessor = MPPaymentProcessor.NONE
    var isIncrementAuth = false
}
