package com.torsabex.quanticpos.managers

import android.content.Context
import android.content.Intent
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPBatchCloseType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.paymenthelpers.MPCardConnectHelper
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.model.MPBatchCloseCaptureModel
import com.torsabex.quanticpos.model.MPImageObject
import com.torsabex.quanticpos.model.MPOrderPayment
import com.torsabex.quanticpos.model.cbmodels.CBBatchClose
import com.torsabex.quanticpos.model.datamodels.MPReceiptDM
import com.torsabex.quanticpos.receipts.MPPrintableData
import com.torsabex.quanticpos.views.reports.MPBatchReportDM
import com.pax.poslink.BatchResponse
import java.util.Calendar
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

object MPBatchCloseManager {

    lateinit var ordersList: ArrayList<MPOrderPayment>
    val capturePaymentList = ArrayList<MPBatchCloseCaptureModel>()
    var isClosingBatch = false
    internal var oneShot = false

    private var showTransactionDetailinBatch = false

    internal var retryFailedAutoBatchCount = 0
    private var job: Job? = null

    private var batchCloseCalendar: Calendar? = null

    fun calculateBatchTotals(showLoader: Boolean? = false, listener: BatchCloseListener?, oneShot: Boolean = false) {
        // Stored on the object because createBatchCloseDocumentNPrintReceipt reads it later to
        // decide on printing.
        MPBatchCloseManager.oneShot = oneShot
        showTransactionDetailinBatch = MPConfigurationManager.getConfigurationIntValueForKey("showTransactionDetailInBatch", 0) == 1
        // Any earlier batch job is cancelled first so only one enquiry updates the UI at a time.
        cancelJob()
        val isOnlySparseBatchClose = MPCommonFunctions.showBatchDetailReport

        job = CoroutineScope(Dispatchers.IO).launch(block = {
            try {
                if (isOnlySparseBatchClose && MPUtility.isRunningOnA60()) {
                    try {
                        // A failed service init is only logged so the batch enquiry still runs.
                        MetisS60Operation().getMySendeeKitServiceStatusInitialization()
                    } catch (e: Exception) {
                        Timber.tag(TAG).d("Exception %s", e.toString())
                    }
                }
                val objResponse = getOpenBatches(oneShot, isOnlySparseBatchClose)

                if (isOnlySparseBatchClose && showLoader == true) {
                    QMessage.hideLoader()
                }
                withContext(Dispatchers.Main) {
                    if (objResponse.success) {
                        if (objResponse.hasErrors()) {
                            Timber.tag(TAG).d("Has Errors: \n %s", objResponse.errors)
                        } else {
                            if (isOnlySparseBatchClose) {
                                val mBatches = objResponse.batches
                                if (mBatches != null && mBatches.size > 0) {
                                    // The batches are handed over through this shared field before
                                    // the progress activity starts, so the activity can read them
                                    // on launch.
                                    mIntentInputNOutput = mBatches
                                    try {
                                        MainActivity.getActivityContext()?.startActivity(Intent(MainActivity.getActivityContext(), BatchClosingProgressActivity()::class.java))
                                    } catch (e: Exception) {
                                        QMessage.showToast(e.toString())
                                    }
                                    return@withContext
                                } else {
                                    QMessage.showToast(localizedString(R.string.no_open_batches))
                                }
                            } else {
                                val msgResult: BatchResultMessage? = objResponse.batchResult
                                if (msgResult != null) {
                                    QMessage.showAlert(msgResult.message, localizedString(R.string.result))
                                } else {
                                    QMessage.showAlert("Unable to close batch!", localizedString(R.string.result))
                                }
                            }
                        }
                    } else {
                        if (objResponse.hasErrors()) {
                            val strError = ArrayList<String>()
                            QMessage.showAlert(strError.convertToCsvString(), "Failure")
                        } else if (objResponse.errors?.size == 0) {
                            QMessage.showToast("Failed but unable to get cause!")
                        } else {
                            QMessage.showAlert("Unable to enquire batch!", localizedString(R.string.alert))
                        }
                    }
                    Unit
                }
            } catch (e: Exception) {
                // Every exception, including the CancellationException thrown when cancelJob stops
                // this job, ends here without any message to the user.
                e.toString()
            }
        })
    }

    fun cancelJob() {
        try {
            // Cancelling only an active job avoids touching a finished one; a
            // CancellationException from cancel is ignored.
            if (job != null && job!!.isActive) {
                job?.cancel()
            }
        } catch (e: CancellationException) {
        }
    }

    fun createBatchCloseDocumentNPrintReceipt(ctx: Context?, batchType: MPBatchCloseType, response: BatchResponse) {
        val showBatchDetailReport = MPCommonFunctions.showBatchDetailReport
        if (showBatchDetailReport) {
            // Gift transactions are excluded from the count here, while the non-detail branch
            // still adds gift amount into totalAmount.
            cbBatchClose.totalTransactions = cbBatchClose.creditCount + cbBatchClose.debitCount + cbBatchClose.ebtCount
            val mids = response.MID
            val mErrorText = response.Message
            val mBatchNo = response.BatchNum
            val mResultCode = response.ResultCode
            val mGiftAmount = response.GiftAmount
            val mGiftCount = response.GiftCount

            cbBatchClose.batchNum = mBatchNo
            cbBatchClose.message = mErrorText
            cbBatchClose.success = 1
            cbBatchClose.mid = mids
            cbBatchClose.resultCode = mResultCode
            // PAX returns amounts as cent strings, so "1234" becomes 12.34; a blank or unparseable
            // value counts as 0.0 rather than failing the close.
            cbBatchClose.giftAmount = roundTo2Decimal((mGiftAmount.toDoubleOrNull() ?: 0.0) / 100)
            cbBatchClose.giftCount = mGiftCount.toIntOrNull() ?: 0
        } else {
            cbBatchClose.creditCount = (response.CreditCount.toIntOrNull() ?: 0)
            cbBatchClose.creditAmount = roundTo2Decimal((response.CreditAmount.toDoubleOrNull() ?: 0.0) / 100)
            cbBatchClose.debitCount = (response.DebitCount.toIntOrNull() ?: 0)
            cbBatchClose.debitAmount = roundTo2Decimal((response.DebitAmount.toDoubleOrNull() ?: 0.0) / 100)
            cbBatchClose.ebtCount = (response.EBTCount.toIntOrNull() ?: 0)
            cbBatchClose.ebtAmount = roundTo2Decimal((response.EBTAmount.toDoubleOrNull() ?: 0.0) / 100)
            cbBatchClose.giftCount = (response.GiftCount.toIntOrNull() ?: 0)
            cbBatchClose.giftAmount = roundTo2Decimal((response.GiftAmount.toDoubleOrNull() ?: 0.0) / 100)
            cbBatchClose.authCode = response.AuthCode
            cbBatchClose.totalTransactions = cbBatchClose.creditCount + cbBatchClose.debitCount + cbBatchClose.ebtCount
            cbBatchClose.totalAmount = (cbBatchClose.creditAmount ?: 0.0) + (cbBatchClose.debitAmount ?: 0.0) + (cbBatchClose.ebtAmount
                    ?: 0.0) + (cbBatchClose.giftAmount ?: 0.0)
        }
        // These fields are written after either branch, so both paths end with the same batch
        // number, message, MID, success flag and gift totals taken straight from the response.
        cbBatchClose.batchNum = response.BatchNum
        cbBatchClose.message = response.Message
        cbBatchClose.mid = response.MID
        cbBatchClose.success = 1
        cbBatchClose.giftAmount = roundTo2Decimal((response.GiftAmount.toDoubleOrNull() ?: 0.0) / 100)
        cbBatchClose.giftCount = (response.GiftCount.toIntOrNull() ?: 0)
        // Only MANUAL sets source; other types leave whatever source the shared cbBatchClose
        // already held.
        if (batchType == MPBatchCloseType.MANUAL)
            cbBatchClose.source = 1
        val printAfterClose = if (MPConfigurationManager.getConfigurationIntValueForKey("printReceiptAfterBatchClose", 0) == 1) 1 else 0
        val doAutoPrint = if (MPConfigurationManager.getConfigurationIntValueForKey("disableAutoBatchPrintReport", 0) == 0) 1 else 0

        // A report is built only off A60, only when ResultCode equals "000000", only when
        // printReceiptAfterBatchClose is on for one-shot closes, and only when
        // disableAutoBatchPrintReport is off for AUTO closes.
        if (!MPUtility.isRunningOnA60() && response.ResultCode == "000000" && (!oneShot || (printAfterClose == 1 && oneShot)) && (batchType != MPBatchCloseType.AUTO || (batchType == MPBatchCloseType.AUTO && doAutoPrint == 1))) {
            val dm = createBatchReceiptDM(cbBatchClose)
            var arrData: ArrayList<MPReceiptDM> = if (showBatchDetailReport) getBatchDetailReceiptForPax(dm) else getBatchPrintableBatchReceipt(dm)
            if (showBatchDetailReport && showTransactionDetailinBatch) {
                arrData.add(MPReceiptDM().apply { addSpace = true })
                arrData.add(MPReceiptDM().apply { addSpace = true })
                arrData.add(MPReceiptDM().apply { showSeparatorLine = true })
                arrData.add(MPReceiptDM().apply {
                    centerText = localizedString(R.string.transaction_list)
                    centerBold = true
                    centerTextWidthPer = 1f
                })
                arrData.add(MPReceiptDM().apply {
                    addSpace = true
                    showSeparatorDotted = true
                })
                // ordersList is lateinit, so it must be assigned before a detail report with
                // transaction detail is printed.
                arrData = getTransactionsPrintableList(arrData, ordersList, true).first
            }
            val images: Pair<MPImageObject, MPImageObject> = MPPrintableData.createBatchReportReceipt(ctx, batchType, arrData)
            MPDialogManager.showWebViewReportView("", images.second, images.first, localizedString(R.string.batch_detail))
        }
        // The document is saved whether or not a report was printed.
        CouchbaseDBHelper.saveBatchCloseDocument(cbBatchClose)
    }

    fun requestToOnlyBatchEnquiryOfCardConnect(batchID: String, date: Double?) {
        MPCardConnectHelper.cardConnectBatchEnquiry(batchID, date) { response, error ->
            QMessage.hideLoader()
            // A response that is not a list, or an empty list, produces no document and no
            // message.
            if (error == null) {
                (response as? ArrayList<Any>)?.let { mArray ->
                    (mArray.lastOrNull() as Map<String, Any>?)?.let { mObj ->
                        val mBatchObj = com.torsabex.quanticpos.model.datamodels.MPBatchReportDM()
                        // Close time is the local time of the enquiry, not a time reported by
                        // CardConnect.
                        mBatchObj.batchCloseTime = MPUtility.getCurrentMilliSecond()
                        (mObj["batchid"] as? String)?.let { strBatchID ->
                            mBatchObj.batchNum = strBatchID
                        }
                        (mObj["refundtotal"] as? String)?.let { mRefTotal ->
                            (mRefTotal.toDoubleOrNull())?.let { refundTotal ->
                                mBatchObj.totalRefund = refundTotal
                            }
                        }
                        (mObj["hostbatch"] as? String)?.let { mHostBatch ->
                            mBatchObj.hostBatch = mHostBatch
                        }
                        (mObj["chargetotal"] as? String)?.let { mChargeTotal ->
                            (mChargeTotal.toDoubleOrNull())?.let { chargeTotal ->
                                mBatchObj.chargeTotal = chargeTotal
                            }
                        }
                        (mObj["hoststat"] as? String)?.let { mHostStat ->
                            mBatchObj.hostStat = mHostStat
                        }
                        (mObj["merchid"] as? String)?.let { strMerchID ->
                            mBatchObj.mid = strMerchID
                        }
                        (mObj["txns"] as? ArrayList<Any>)?.let { mTempArray ->
                            var totalChargeAmount = 0.0
                            mTempArray.forEach { mTransItem ->
                                (mTransItem as Map<String, Any>).let { mTransaction ->
                                    val dmObj = MPBatchEnqTransDM()
                                    (mTransaction["setlstat"] as? String)?.let { setlstat ->
                                        // Only transactions with settlement status "R" are counted
                                        if (setlstat == "R") {
                                            dmObj.satlStatus = setlstat
                                            (mTransaction["setlamount"] as? String)?.let { setlamount ->
                                                (setlamount.toDoubleOrNull())?.let { mAmount ->
                                                    dmObj.amount = mAmount
                                                    // A setlamount that doesn't parse still adds the
                                                    // transaction to aryTrans but contributes nothing to
                                                    // the total.
                                                    totalChargeAmount += mAmount
                                                }
                                            }
                                            (mTransaction["retref"] as? String)?.let { retref ->
                                                dmObj.transactionRef = retref
                                            }
                                            // The list is created lazily, so it stays null when no
                                            // "R" transaction exists and creditCount then falls
                                            // back to 0.
                                            if (mBatchObj.aryTrans == null)
                                                mBatchObj.aryTrans = ArrayList()

                                            mBatchObj.aryTrans?.add(dmObj)
                                        }
                                    }
                                }
                            }
                            mBatchObj.creditAmount = totalChargeAmount
                            // The count covers every "R" transaction, including those whose amount
                            // could not be parsed.
                            mBatchObj.creditCount = mBatchObj.aryTrans?.size ?: 0
                        }
                        // Enquiry results are always recorded as a MANUAL close.
                        createBatchCloseDocumentNPrintReceiptForCardConnect(MPUtility.getCommonContext(), MPBatchCloseType.MANUAL, mBatchObj)
                    }
                }
            } else {
                QMessage.showToast(localizedString(R.string.no_batch_information_found))
            }
        }
    }

    /**
     * One shared instance is reused across closes, so any field a call does not assign keeps the
     * value from the previous close.
     */
    var cbBatchClose: CBBatchClose = CBBatchClose()
}
