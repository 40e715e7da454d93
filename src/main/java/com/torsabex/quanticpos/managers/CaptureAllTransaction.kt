/*
 * Runs the MPSyviviaDynaFlexCaptureAllFlow over the given payments, built with the payment
 * gateway's processor and started with the transaction detail's magTransID.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.apiflow.MPSyviviaDynaFlexCaptureAllFlow
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import java.util.ArrayList

// Objective : This is the function for capture all transaction.

suspend fun doCodeToCaptureAllTransaction(
    aryPaymentGateway: ArrayList<CBPayment>,
    gtW: CBPaymentGateway,
    transDetail: CBTransactionDetail
) {
    // A null magTransID is passed to execute as an empty string, so the flow always receives a
    // non-null ID.
    MPSyviviaDynaFlexCaptureAllFlow(
        aryPaymentGateway,
        gtW.processor
    )
        .execute(
            transDetail.magTransID ?: ""
        )
}
