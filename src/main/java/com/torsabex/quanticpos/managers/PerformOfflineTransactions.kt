/*
 * Replays the offline credit transactions from the latest batch of the current credit gateway at
 * this location. A shared mutex makes a call that starts while offlineTxnMutex is held return at
 * once. The pass stops quietly when the network is down, no credit gateway is set, or no batch ID
 * is found.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper2
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.showLogs

internal suspend fun performOfflineTransactions() {

    // tryLock does not wait, and returning here skips the finally block, so a mutex this call
    // never took is not unlocked.
    if (MPExecutionManager2.offlineTxnMutex.tryLock().not()) return
    try {
        // If there is no top activity, this throws, the catch logs it, and finally still releases
        // the lock.
        val activity = MPUtility.getTopActivity()!!
        if (MPUtility.isNetworkAvailable(act = activity)) {

            val currentPaymentGatway =
                MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
            val lastTransactionDetail =
                if (currentPaymentGatway != null) CouchbaseDBHelper2.getLastTransactionDetailForBatchID(
                    MPLocationManager.getLocationID(),
                    currentPaymentGatway.name
                )
                else null

            // Returning inside try still runs finally, so the mutex is released on every early
            // exit.
            if (currentPaymentGatway == null || lastTransactionDetail == null || lastTransactionDetail.batchID.isNullOrEmpty()) return
            //there are some transactions to be committed
            showLogs("performOfflineTransactions", "insidepaymentgateway")
            val aryPaymentGateway = CouchbaseDBHelper2.getAllCreditPaymentForBatchID(
                locationId = lastTransactionDetail.locationID,
                batchID = lastTransactionDetail.batchID!!
            )
            runOfflineTransactions(aryPaymentGateway = aryPaymentGateway)
        }
    } catch (e: Throwable) {
        showLogs("performOfflineTransactions", "Error: " + e.message)
    } finally {
        MPExecutionManager2.offlineTxnMutex.unlock()
    }
}
