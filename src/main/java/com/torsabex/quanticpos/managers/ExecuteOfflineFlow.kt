/*
 * Replays one stored offline transaction by passing its response text, transaction ID, response
 * type and the payment's order ID to the DynaFlex offline API flow, then suspends until it
 * finishes.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.apiflow.offline.MPSyviviaDynaFlexOfflineApiFlow
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.model.cbmodels.CBTransaction

internal suspend fun executeOfflineFlow(transaction: CBTransaction, payment: CBPayment) {
    MPSyviviaDynaFlexOfflineApiFlow(
        responseText = transaction.responseText,
        tranID = transaction.transactionID,
        responseTransType = transaction.responseTransType,
        orderId = payment.orderID
    ).execute()
}
