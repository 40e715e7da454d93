/*
 * Replays each payment's eligible offline transactions one at a time, waiting three seconds before
 * each one.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.cbmodels.CBPayment

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun runOfflineTransactions(aryPaymentGateway: ArrayList<CBPayment>) =
    coroutineScope {
        // A transaction is eligible if it is flagged offline, has non-blank response text, and has
        // an execution flag of null or 1. A payment with no transaction list is skipped.
        aryPaymentGateway.forEach { creditPayment ->
            val tempArrayTransaction = creditPayment.transactionList?.filter { transaction ->
                transaction.isOffline == 1 && !transaction.responseText.isNullOrBlank() && (transaction.isExecuted == null || transaction.isExecuted == 1)
            } ?: return@forEach
            tempArrayTransaction.forEach { localPaymentTransaction ->
                delay(3000)
                val job = launch {
                    executeOfflineFlow(localPaymentTransaction, creditPayment)
                }
                // join finishes each flow before the next delay, so flows never overlap. A failing
                // flow cancels the whole scope.
                job.join()
            }
        }
    }
