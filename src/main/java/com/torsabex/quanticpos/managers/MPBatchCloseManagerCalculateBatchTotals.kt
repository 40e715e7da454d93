/*
 * Adds up the card payments of all orders not yet batched into the shared cbBatchClose document,
 * and collects the authorised payments that still need capture into capturePaymentList. It works
 * on state held by MPBatchCloseManager: it sets oneShot, calls createBatchCloseDocument, loads
 * ordersList and then adds each card transaction into the running totals on cbBatchClose. Orders
 * marked voided or refunded add only their unsettled card refunds. Other orders add pay and tip
 * amounts, a split by card type, refunds and capture entries. Derived deposit totals are then
 * computed and rounded, and the listener is notified on the main thread.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaidOrderMark
import com.torsabex.quanticpos.helpers.MPTransType
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.managers.MPBatchCloseManager.BatchCloseListener
import com.torsabex.quanticpos.managers.MPBatchCloseManager.capturePaymentList
import com.torsabex.quanticpos.managers.MPBatchCloseManager.cbBatchClose
import com.torsabex.quanticpos.managers.MPBatchCloseManager.createBatchCloseDocument
import com.torsabex.quanticpos.managers.MPBatchCloseManager.ordersList
import com.torsabex.quanticpos.model.MPBatchCloseCaptureModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspends and switches to Dispatchers.Main only to call the listener, so it can be called from a
 * background coroutine while the database and total work stays on the caller's dispatcher.
 */
internal suspend fun calculateBatchTotals(
    showBatchDetailReport: Boolean,
    oneShot: Boolean,
    showLoader: Boolean?,
    listener: BatchCloseListener
) {
    // With no detail report, only the document is created and completion is signalled, and no
    // totals or captures are computed.
    if (!showBatchDetailReport) {
        createBatchCloseDocument()
        withContext(Dispatchers.Main) {
            notifyBatchCloseDone(listener)
        }
        return
    }

    // Stored on the shared manager before createBatchCloseDocument runs, so that call sees the
    // value for this run.
    MPBatchCloseManager.oneShot = oneShot
    createBatchCloseDocument()

    // The flag is nullable, and only an explicit true shows the loader, while null and false both
    // skip it.
    if (showLoader == true) {
        withContext(Dispatchers.Main) {
            notifyLoading(listener)
        }
    }

    // Cleared so that captures from an earlier run are not queued twice.
    capturePaymentList.clear()
    ordersList?.clear()
    ordersList = CouchbaseDBHelper.getAllOrderNPaymentDocNotBatched(MPCommonFunctions.disableBatchCloseTerminalWise)
    // If the query gives null, nothing is added and the totals go to the rounding step below
    // unchanged.
    ordersList?.forEach { orderNPayment ->
        if (orderNPayment.order.closeType == MPPaidOrderMark.VOIDED.rawValue ||
            orderNPayment.order.closeType == MPPaidOrderMark.REFUND.rawValue
        ) {
            // Voided orders fall into this branch but add nothing, because only refund-marked
            // orders are walked.
            if (orderNPayment.order.closeType == MPPaidOrderMark.REFUND.rawValue) {
                orderNPayment.payment?.forEach { payment ->
                    payment.transactionList
                        ?.filter {
                            (
                                it.paymentType == MPOrderPayType.CREDIT_CARD.rawValue ||
                                    it.paymentType == MPOrderPayType.EBT.rawValue ||
                                    it.paymentType == MPOrderPayType.DEBIT_CARD.rawValue
                                ) &&
                                (
                                    it.transactionType == MPTransactionType.REFUND.rawValue ||
                                        it.transactionType == MPTransactionType.TIPREFUND.rawValue
                                    )
                            // Refund tip_refund don't settle
                            && it.isForSettle != 1
                        }
                        ?.forEach {
                            // A blind refund is added to totalBlindRefund and also to totalRefund.
                            // For example, 10.00 plus a 0.30 surcharge adds 10.30 to each.
                            // refundCount grows only for REFUND, not for TIPREFUND.
                            if (it.isBlindRefund == 1) {
                                cbBatchClose.totalBlindRefund =
                                    (cbBatchClose.totalBlindRefund ?: 0.0) + (it.actualPaidAmount ?: 0.0) +
                                    (it.surChargeFee ?: 0.0)
                                if (it.transactionType == MPTransactionType.REFUND.rawValue) {
                                    cbBatchClose.refundCount++
                                }
                                cbBatchClose.totalRefund =
                                    (cbBatchClose.totalRefund ?: 0.0) +
                                    ((it.actualPaidAmount ?: 0.0) + (it.surChargeFee ?: 0.0))
                            } else {
                                if (it.transactionType == MPTransactionType.REFUND.rawValue) {
                                    cbBatchClose.refundCount++
                                }
                                cbBatchClose.totalRefund =
                                    (cbBatchClose.totalRefund ?: 0.0) +
                                    ((it.actualPaidAmount ?: 0.0) + (it.surChargeFee ?: 0.0))
                            }
                        }
                }
            }
        } else {
            // The capture fields below are reset for each payment, so each authorised payment
            // yields at most one capture entry.
            orderNPayment.payment?.forEach { payment ->
                var totalAuthAmount = 0.0
                var totalSurAmount = 0.0
                // When several transactions match, these end up holding the values of the last
                // matching transaction.
                var transRef = ""
                var referenceNumber = ""
                var tenderType = 1
                payment.transactionList?.forEach {
                    if ((
                            it.paymentType == MPOrderPayType.CREDIT_CARD.rawValue ||
                                it.paymentType == MPOrderPayType.EBT.rawValue ||
                                it.paymentType == MPOrderPayType.DEBIT_CARD.rawValue
                            ) &&
                        (
                            it.transactionType == MPTransactionType.PAY.rawValue ||
                                it.transactionType == MPTransactionType.TIPADD.rawValue
                            )
                    ) {
                        // Pay + Tip_Add
                        cbBatchClose.batchTotal =
                            (cbBatchClose.batchTotal ?: 0.0) + (it.actualPaidAmount ?: 0.0) +
                            (it.surChargeFee ?: 0.0)
                        // Kept apart from batchTotal so that the surcharge can be taken out of the
                        // sales and deposit figures at the end.
                        cbBatchClose.totalSurcharge =
                            (cbBatchClose.totalSurcharge ?: 0.0) +
                            (it.surChargeFee ?: 0.0)
                        if (it.transactionType == MPTransactionType.TIPADD.rawValue) {
                            cbBatchClose.totalTip = (cbBatchClose.totalTip ?: 0.0) + (it.actualPaidAmount ?: 0.0)
                            cbBatchClose.tipSurcharge =
                                (cbBatchClose.tipSurcharge ?: 0.0) + (it.surChargeFee ?: 0.0)
                            // A tip with a zero amount still adds to the tip totals but is not
                            // counted.
                            if ((it.actualPaidAmount ?: 0.0) > 0.0) {
                                cbBatchClose.tipCount++
                            }
                        }

                        // The per-card amounts and counts include the surcharge and come from PAY
                        // only, so tips never appear in the card split.
                        if (it.transactionType == MPTransactionType.PAY.rawValue) {
                            when (it.paymentType) {
                                MPOrderPayType.CREDIT_CARD.rawValue -> {
                                    cbBatchClose.creditAmount =
                                        (cbBatchClose.creditAmount ?: 0.0) + (it.actualPaidAmount ?: 0.0) +
                                        (it.surChargeFee ?: 0.0)
                                    cbBatchClose.creditCount++
                                }

                                MPOrderPayType.EBT.rawValue -> {
                                    cbBatchClose.ebtAmount =
                                        (cbBatchClose.ebtAmount ?: 0.0) + (it.actualPaidAmount ?: 0.0) +
                                        (it.surChargeFee ?: 0.0)
                                    cbBatchClose.ebtCount++
                                }

                                MPOrderPayType.DEBIT_CARD.rawValue -> {
                                    cbBatchClose.debitAmount =
                                        (cbBatchClose.debitAmount ?: 0.0) + (it.actualPaidAmount ?: 0.0) +
                                        (it.surChargeFee ?: 0.0)
                                    cbBatchClose.debitCount++
                                }
                            }
                        }
                    } else {
                        // Unsettled card refunds and tip refunds count towards the refund total
                        if ((
                                it.transactionType == MPTransactionType.REFUND.rawValue ||
                                    it.transactionType == MPTransactionType.TIPREFUND.rawValue
                                ) &&
                            it.isForSettle != 1
                        ) {
                            // A settled refund (isForSettle == 1) is skipped here, as in the
                            // refund-order branch.
                            if (it.transactionType == MPTransactionType.REFUND.rawValue) {
                                cbBatchClose.refundCount++
                            }
                            cbBatchClose.totalRefund =
                                (cbBatchClose.totalRefund ?: 0.0) + (it.actualPaidAmount ?: 0.0) +
                                (it.surChargeFee ?: 0.0)
                        }
                        // This ends the current transaction only and moves to the next one, so
                        // refunds and non-card transactions never reach the auth sum.
                        return@forEach
                    }

                    // Only card PAY and TIPADD transactions reach this point, so a capture
                    // includes tips added on top of the authorised sale.
                    if (payment.transType == MPTransType.AUTH.rawValue) {
                        totalAuthAmount += it.actualPaidAmount ?: 0.0
                        totalSurAmount += it.surChargeFee ?: 0.0
                        transRef = it.transactionRef ?: ""
                        referenceNumber = it.referenceNumber ?: ""
                        tenderType = MPPaxHelperManager.getTenderType(it.tenderType)
                    }
                }

                // An authorised payment whose summed amount is zero or less is not queued for
                // capture.
                if (payment.transType == MPTransType.AUTH.rawValue && totalAuthAmount > 0.0) {
                    capturePaymentList.add(
                        MPBatchCloseCaptureModel(
                            totalAuthAmount,
                            totalSurAmount,
                            transRef,
                            referenceNumber,
                            tenderType
                        )
                    )
                }
            }
        }
    }

    cbBatchClose.apply {
        // Worked case: a 100.00 PAY with 3.00 surcharge and a 6.00 TIPADD with 0.18 surcharge give
        // a batchTotal of 109.18, a totalSurcharge of 3.18, a totalTip of 6.00 and a tipSurcharge
        // of 0.18, so totalAmount = 109.18 - 6.00 - 0.18 = 103.00, which keeps the sale surcharge.
        totalAmount =
            roundTo2Decimal(
                (batchTotal ?: 0.0) - (totalTip ?: 0.0) - (tipSurcharge ?: 0.0)
            )
        // In the same case, totalSales = 109.18 - 6.00 - 3.18 = 100.00, less any blind refunds.
        totalSales =
            roundTo2Decimal(
                (batchTotal ?: 0.0) - (totalTip ?: 0.0) - (totalSurcharge ?: 0.0)
                    - (totalBlindRefund ?: 0.0)
            )
        // Uses the same formula as totalSales, so the two are always equal here.
        totalCreditDeposit =
            roundTo2Decimal(
                (batchTotal ?: 0.0) - (totalTip ?: 0.0) - (totalSurcharge ?: 0.0)
                    - (totalBlindRefund ?: 0.0)
            )
        // Adds the tips back onto the credit deposit, giving 106.00 in the example.
        totalNetDeposit = roundTo2Decimal((totalCreditDeposit ?: 0.0) + (totalTip ?: 0.0))
        // Must come last, because the lines above read the unadjusted batchTotal, and moving it
        // earlier would take the blind refunds out of those figures twice.
        batchTotal = roundTo2Decimal((batchTotal ?: 0.0) - (totalBlindRefund ?: 0.0))
    }

    // Completion is reported on the main thread only after all fields on cbBatchClose are final.
    withContext(Dispatchers.Main) {
        notifyBatchCloseDone(listener)
    }
}
