/*
 * Runs the card batch close for the configured credit gateway, along with the batch enquiries,
 * batch reports and open pre-auth lists that share its screens. A start method sends the gateway's
 * close request, marks the parsed report as a processed, successful CLOSE_BATCH, and starts
 * calculateBatchTotals with a listener. The close is then written into the shared cbBatchClose,
 * shown as a receipt when the print settings allow, and saved unless the type is an enquiry or a
 * report. cbBatchClose, ordersList, oneShot, isClosingBatch and the totals job live on the object,
 * so each call overwrites what the previous one left. Results reach callers through
 * BatchCloseListener, dialogs and toasts.
 */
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
import com.torsabex.quanticpos.model.datamodels.MPBatchReportDM
import com.pax.poslink.BatchResponse
import java.util.Calendar
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.MPCCGatewayTerminalType
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.paymenthelpers.MPAMPAgentHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPAMPHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPositiveWeblinkHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPQuestHelper
import java.util.HashMap
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper5
import com.torsabex.quanticpos.dialogs.batchpreauth.MPOpenPreAuthItemView
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.paymenthelpers.MPDejavooHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPValorHelper
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.batch.MPBatchFragment
import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper.saveBatchCloseDocument
import com.torsabex.quanticpos.couchbase.CouchbaseHelper.getCouchbaseDatabase
import com.torsabex.quanticpos.helpers.MPGlobalCache.Companion.globalContext
import com.torsabex.quanticpos.helpers.MPUtility.currentMilliSecond
import com.torsabex.quanticpos.helpers.MPUtility.getLocalCalender
import com.torsabex.quanticpos.helpers.MPUtility.isNetworkAvailable
import com.torsabex.quanticpos.helpers.MPUtility.uniqueUuid
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.managers.MPConfigurationManager.getConfigurationIntValueForKey
import com.torsabex.quanticpos.managers.MPConfigurationManager.getConfigurationStringValueForKey
import com.torsabex.quanticpos.managers.MPDeviceLogManager.createTransactionRequestLoging
import com.torsabex.quanticpos.managers.MPDeviceLogManager.createTransactionResponseLoging
import com.torsabex.quanticpos.managers.MPDeviceSettingManager.buildVersionNumber
import com.torsabex.quanticpos.managers.MPDialogManager.showWebViewReportView
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager.getCreditPaymentGateway
import com.torsabex.quanticpos.managers.MPTerminalManager.terminalID
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.pax.poslink.BatchRequest
import java.util.ArrayList
import kotlin.Pair
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper3
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPGlobals
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MqttRequest
import java.sql.Time
import java.text.SimpleDateFormat
import java.util.Locale
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.helpers.MPPaidOrderMark
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper2
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.helpers.paymenthelpers.MPAMPCommonHelper
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import android.os.Parcel
import android.os.Parcelable

object MPBatchCloseManager {

    /**
     * The transaction-list receipt rows are built from this list: getTransactionsPrintableList
     * walks its orders and their payments. Replacing it between a totals run and a print changes
     * what the printed list shows.
     */
    var ordersList = ArrayList<MPOrderPayment>()
    val capturePaymentList = ArrayList<MPBatchCloseCaptureModel>()
    /**
     * Guards against a second close. checkForAutoCloseBatch starts a run only while this is false,
     * and sets it to true before starting. It is cleared by the error path of
     * calculateBatchTotals, by every reply to the close started in startClosingBatchOnDejavoo, and
     * by the enquiry replies. The closingBatch property below reads and writes this same value.
     */
    var isClosingBatch = false
    /** isClosingBatch, as the batch close listeners name it. */
    var closingBatch: Boolean
        get() = isClosingBatch
        /**
         * A Boolean property named isClosingBatch already gets a JVM setter called
         * setClosingBatch, and so would this property. Renaming this setter to assignClosingBatch
         * keeps the two JVM signatures apart. The getters differ anyway: isClosingBatch() and
         * getClosingBatch().
         */
        @JvmName("assignClosingBatch") set(value) { isClosingBatch = value }
    /**
     * Copied from the oneShot argument of each calculateBatchTotals call. The print rules in the
     * create methods read it later. Because it is shared, the most recent totals run decides
     * whether a later receipt is shown.
     */
    internal var oneShot = false

    /**
     * Reloaded from the showTransactionDetailInBatch setting at every calculateBatchTotals call,
     * with 1 meaning on. createBatchCloseDocumentNPrintReceipt and
     * createBatchCloseDocumentNPrintReceiptForCardConnect append the transaction list only while
     * it is true.
     */
    private var showTransactionDetailinBatch = false

    /**
     * retryAutoBatchCloseForFailedBatch launches a retry only while this is below 3, and sets it
     * back to 0 when it stops retrying. Nothing in this object increments it.
     */
    internal var retryFailedAutoBatchCount = 0
    /**
     * The coroutine of the current totals run. calculateBatchTotals cancels it before launching a
     * new one, so a new run asks the previous one to stop before it starts writing the shared
     * state.
     */
    private var job: Job? = null

    /**
     * The next moment an automatic close is due, set by setBatchCloseCalendar. It stays null until
     * that has run. While it is null, checkForAutoCloseBatch never starts a close, because
     * Calendar.after returns false for a null argument.
     */
    private var batchCloseCalendar: Calendar? = null

    /**
     * Starts a totals run on the IO dispatcher. The oneShot flag and the transaction-detail
     * setting are stored on the object before the coroutine starts, so the print rules that run
     * later in the close see this call's values. showLoader defaults to false. The
     * showBatchDetailReport flag is read once, so changing it during the run has no effect on that
     * run.
     */
    fun calculateBatchTotals(showLoader: Boolean? = false, listener: BatchCloseListener?, oneShot: Boolean = false) {
        // The parameter shadows the property of the same name, so the property is qualified with
        // the object name here.
        MPBatchCloseManager.oneShot = oneShot
        showTransactionDetailinBatch = MPConfigurationManager.getConfigurationIntValueForKey("showTransactionDetailInBatch", 0) == 1
        // Cancelling first means a run that is still in flight ends with a CancellationException,
        // which the catch below swallows without a message.
        cancelJob()
        val isOnlySparseBatchClose = MPCommonFunctions.showBatchDetailReport

        // A null listener is replaced by an object that keeps every callback at the interface's
        // empty default. The run can then call any callback without a null check.
        job = CoroutineScope(Dispatchers.IO).launch(block = {
            try {
                // The totals, captures and batch close document: MPBatchCloseManagerCalculateBatchTotals.kt.
                com.torsabex.quanticpos.managers.calculateBatchTotals(isOnlySparseBatchClose, oneShot, showLoader, listener ?: object : BatchCloseListener {})
            } catch (e: Exception) {
                // A CancellationException thrown when cancelJob stops this job ends here without
                // any message to the user; any other error clears the closing flag and goes to
                // the listener.
                e.toString()
                if (e !is CancellationException) {
                    isClosingBatch = false
                    // The failure reaches the listener on the main thread. When the exception has
                    // no message, its toString text is sent instead.
                    withContext(Dispatchers.Main) { listener?.failure(e.message ?: e.toString()) }
                }
            }
        })
    }

    /**
     * Job.cancel only requests cancellation. The coroutine stops at its next suspension point, so
     * work from the old run can still finish after this returns.
     */
    fun cancelJob() {
        try {
            // A job that is null, finished or already cancelled is left alone.
            if (job != null && job!!.isActive) {
                job?.cancel()
            }
        } catch (e: CancellationException) {
        }
    }

    /**
     * Fills cbBatchClose from a BatchResponse, shows the batch receipt when the print rules allow,
     * and saves the document. Amount strings are divided by 100 and rounded to two decimals. A
     * CreditAmount of "12345" becomes 123.45, and an empty or non-numeric string becomes 0.0.
     */
    fun createBatchCloseDocumentNPrintReceipt(ctx: Context?, batchType: MPBatchCloseType, response: BatchResponse) {
        val showBatchDetailReport = MPCommonFunctions.showBatchDetailReport
        // Detail mode takes the credit, debit and EBT counts already on cbBatchClose and only sums
        // them. Summary mode takes every count and amount from the response.
        if (showBatchDetailReport) {
            // totalTransactions adds the credit, debit and EBT counts; the gift count is not
            // included.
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
            cbBatchClose.giftAmount = roundTo2Decimal((mGiftAmount.toDoubleOrNull() ?: 0.0) / 100)
            cbBatchClose.giftCount = mGiftCount.toIntOrNull() ?: 0
        } else {
            // Each count falls back to 0 when its string does not parse, for example an empty
            // CreditCount.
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
            // totalAmount includes the gift amount, while totalTransactions leaves out the gift
            // count. Example: credit 123.45 + debit 5.00 + EBT 0.0 + gift 10.00 = 138.45.
            cbBatchClose.totalAmount = (cbBatchClose.creditAmount ?: 0.0) + (cbBatchClose.debitAmount ?: 0.0) + (cbBatchClose.ebtAmount
                    ?: 0.0) + (cbBatchClose.giftAmount ?: 0.0)
        }
        // These assignments run after either branch. The batch number, message, MID, success flag
        // and gift figures on the saved document therefore always come from this response.
        cbBatchClose.batchNum = response.BatchNum
        cbBatchClose.message = response.Message
        cbBatchClose.mid = response.MID
        cbBatchClose.success = 1
        cbBatchClose.giftAmount = roundTo2Decimal((response.GiftAmount.toDoubleOrNull() ?: 0.0) / 100)
        cbBatchClose.giftCount = (response.GiftCount.toIntOrNull() ?: 0)
        // Only a manual close sets source to 1; other types keep whatever source the document
        // already held.
        if (batchType == MPBatchCloseType.MANUAL)
            cbBatchClose.source = 1
        // printAfterClose is 1 only when printReceiptAfterBatchClose is 1. doAutoPrint is 1 unless
        // disableAutoBatchPrintReport holds a non-zero value.
        val printAfterClose = if (MPConfigurationManager.getConfigurationIntValueForKey("printReceiptAfterBatchClose", 0) == 1) 1 else 0
        val doAutoPrint = if (MPConfigurationManager.getConfigurationIntValueForKey("disableAutoBatchPrintReport", 0) == 0) 1 else 0

        // The receipt is shown only when all four of these hold. First, MPUtility.isRunningOnA60
        // is false. Second, ResultCode equals "000000". Third, the run is not oneShot, or
        // printAfterClose is 1. Fourth, the close is not AUTO, or auto print is on. Example: an
        // AUTO close with disableAutoBatchPrintReport set to 1 saves the document but shows no
        // receipt.
        if (!MPUtility.isRunningOnA60() && response.ResultCode == "000000" && (!oneShot || (printAfterClose == 1 && oneShot)) && (batchType != MPBatchCloseType.AUTO || (batchType == MPBatchCloseType.AUTO && doAutoPrint == 1))) {
            // The receipt reads a report built from cbBatchClose, so what prints is exactly the
            // set of values assigned above.
            val dm = createBatchReceiptDM(cbBatchClose)
            var arrData: ArrayList<MPReceiptDM> = if (showBatchDetailReport) getBatchDetailReceiptForPax(dm) else getBatchPrintableBatchReceipt(dm)
            // The transaction list is appended only in detail mode with
            // showTransactionDetailInBatch on. The summary receipt never carries it.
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
                // ordersList holds the orders of the last totals calculation.
                arrData = getTransactionsPrintableList(arrData, ordersList, true).first
            }
            val images: Pair<MPImageObject, MPImageObject> = MPPrintableData.createBatchReportReceipt(ctx, batchType, arrData)
            MPDialogManager.showWebViewReportView("", images.second, images.first, localizedString(R.string.batch_detail))
        }
        // The document is saved whether or not a receipt was shown, and for every batch type. The
        // gateway-specific create methods below instead skip the save for enquiries and reports.
        CouchbaseDBHelper.saveBatchCloseDocument(cbBatchClose)
    }

    /**
     * Asks for one batch by id and turns the last entry of the returned array into a report.
     * String fields are copied when present, numeric strings that fail to parse are skipped, and
     * the transactions kept by the status check become aryTrans. The report then goes to
     * createBatchCloseDocumentNPrintReceiptForCardConnect as a MANUAL close, which may print but
     * does not save. A reply that is not an array, or an empty array, ends with only the loader
     * hidden.
     */
    fun requestToOnlyBatchEnquiryOfCardConnect(batchID: String, date: Double?) {
        MPCardConnectHelper.cardConnectBatchEnquiry(batchID, date) { response, error ->
            QMessage.hideLoader()
            if (error == null) {
                (response as? ArrayList<Any>)?.let { mArray ->
                    (mArray.lastOrNull() as Map<String, Any>?)?.let { mObj ->
                        val mBatchObj = com.torsabex.quanticpos.model.datamodels.MPBatchReportDM()
                        // The close time is the moment the reply arrives, not a time taken from
                        // the gateway's data.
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
                            // totalChargeAmount and aryTrans grow only from the entries the status
                            // check below keeps, so creditAmount and creditCount describe the same
                            // set of transactions.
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
                                                    // When setlamount does not parse, the entry keeps an
                                                    // amount of 0.0, but it is still listed and counted.
                                                    totalChargeAmount += mAmount
                                                }
                                            }
                                            (mTransaction["retref"] as? String)?.let { retref ->
                                                dmObj.transactionRef = retref
                                            }
                                            // aryTrans is created on first use. A batch with no
                                            // kept entries therefore leaves it null, and
                                            // creditCount falls back to 0.
                                            if (mBatchObj.aryTrans == null)
                                                mBatchObj.aryTrans = ArrayList()

                                            mBatchObj.aryTrans?.add(dmObj)
                                        }
                                    }
                                }
                            }
                            // Example: kept entries of 10.00 and 5.50, plus one entry with a
                            // different status worth 3.00, give creditAmount 15.50 and creditCount
                            // 2. When there is no txns key at all, these two fields keep their
                            // defaults.
                            mBatchObj.creditAmount = totalChargeAmount
                            mBatchObj.creditCount = mBatchObj.aryTrans?.size ?: 0
                        }
                        // This callback has no caller context, so MPUtility.getCommonContext
                        // supplies one for building the receipt.
                        createBatchCloseDocumentNPrintReceiptForCardConnect(MPUtility.getCommonContext(), MPBatchCloseType.MANUAL, mBatchObj)
                    }
                }
            } else {
                // Every error, whatever its content, gets the same no-information toast.
                QMessage.showToast(localizedString(R.string.no_batch_information_found))
            }
        }
    }

    /**
     * The one batch close document that every path writes into. createBatchCloseDocument replaces
     * it with a fresh object; every other writer changes fields in place. saveBatchCloseDocument
     * stores whatever it holds at that moment, including fields an earlier close left on the same
     * object.
     */
    var cbBatchClose: CBBatchClose = CBBatchClose()


    /**
     * Tags a report with the action that produced it. Closes use CLOSE_BATCH, last-batch enquiries
     * LAST_BATCH, full detail BATCH_REPORT, pre-auth lists OPEN_PRE_AUTH, and
     * requestToBatchEnquiryDejavoo BATCH_ENQUIRY. requestToAllBatchDetailOfQuest tags its report
     * CLOSE_BATCH.
     */
    enum class MPBatchOptionType {
        NONE, CLOSE_BATCH, BATCH_ENQUIRY, LAST_BATCH, BATCH_REPORT, OPEN_PRE_AUTH,

    }

    /**
     * Closes the batch on the credit gateway, choosing the request by terminal type. CLOUD uses
     * MPAMPHelper.doCodeToAMPCloudCloseBatch, WLAN and USB use
     * MPAMPAgentHelper.doCodeToCloseBatch, and APIO uses sendAMPBatchRequestForApio; other types,
     * or no gateway, do nothing. Each parsed report is marked as a processed, successful
     * CLOSE_BATCH and passed to a totals run. That run's listener stores the report and does the
     * AUTO or ONE_SHOT follow-up.
     */
    @Suppress("UNCHECKED_CAST")
    fun startClosingBatchOnAMP(
        ctx: Context?,
        batchType: MPBatchCloseType,
        listener: BatchCloseListener? = null
    ) {
        // executionType is 2 for AUTO, 3 for ONE_SHOT and 1 for every other type. The same mapping
        // is stored as batchCloseType by the other start methods, and here it is handed to
        // AmpBatchCloseListener.
        var executionType: Int = 2

        when (batchType) {
            MPBatchCloseType.AUTO -> {
                executionType = 2
            }

            MPBatchCloseType.ONE_SHOT -> {
                executionType = 3
            }

            else -> {
                executionType = 1
            }

        }

        val creditGateway = MPPaymentGatewayManager.getCreditPaymentGateway()

        // With no credit gateway the method returns without any message.
        creditGateway?.let { gateway ->

            if (gateway.ccTerminalType == MPCCGatewayTerminalType.CLOUD.rawValue) {


                // The cloud reply nests the report XML as responseData, then Payload, then
                // response_xmldata_key. The check below confirms each level's type before the
                // casts.
                MPAMPHelper.doCodeToAMPCloudCloseBatch(gateway) { response, error ->

                    if (error == null && response is LinkedTreeMap<*, *>) {

                        val ampResponse = response as LinkedTreeMap<String, Any?>
                        val responseData =
                            ampResponse["responseData"] as? LinkedTreeMap<String, Any?>

                        if (responseData != null && responseData["Payload"] is LinkedTreeMap<*, *> && (responseData["Payload"] as LinkedTreeMap<String, Any?>)["response_xmldata_key"] is String) {

                            val response_xmldata_key =
                                (responseData["Payload"] as LinkedTreeMap<String, Any?>)["response_xmldata_key"] as String

                            // When parseAMPBatchReport returns null, this path ends with no
                            // message.
                            MPAMPHelper.parseAMPBatchReport(response_xmldata_key)?.let { batchReport ->

                                batchReport.batchOptionType =
                                    MPBatchCloseManager.MPBatchOptionType.CLOSE_BATCH

                                // The report is marked before the totals run starts, so every
                                // listener below receives one already flagged as a finished,
                                // successful close.
                                batchReport.processed = true
                                batchReport.success = true
                                batchReport.gatewayObj =
                                    MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
                                batchReport.terminalObj = MPTerminalManager.terminalObject

                                // The totals run ends in onBatchCalculated, which stores, prints
                                // and reports the close; the failure callback is empty.
                                calculateBatchTotals(true, object : BatchCloseListener {
                                    override fun reportGenerated(report: MPBatchReportDM) {
                                        // The report handed to reportGenerated is stored here.
                                        // onInsert receives the inserted copy, and that copy is
                                        // what a ONE_SHOT close prints.
                                        MPDataManager.insertBatchReport(
                                            report,
                                            onInsert = { insertedReport: MPBatchReportDM ->
                                                QMessage.showToast(localizedString(R.string.successfully_added))

                                                batchType?.let { type ->
                                                    if (type == MPBatchCloseType.AUTO) {
                                                        // An AUTO close marks this location's unbatched
                                                        // orders and payments as batched, then looks for
                                                        // open pre-auths. The gateway is flagged as needing
                                                        // a login only when none remain; a fetch error is
                                                        // not acted on.
                                                        closeBatches()
                                                        MPDataManager.fetchOpenPreAuths(
                                                            onCompletion = { preAuths ->
                                                                if (preAuths.isNotEmpty()) {
                                                                } else {
                                                                    MPPaymentGatewayManager.setNeedsLogin(
                                                                        true
                                                                    )
                                                                }
                                                            },
                                                            onError = { error ->
                                                            }
                                                        )

                                                    } else if (type == MPBatchCloseType.ONE_SHOT) {
                                                        // A ONE_SHOT close prints the inserted report. A
                                                        // successful print flags the gateway for login, and
                                                        // a failed one forwards the printer's error to the
                                                        // caller's listener. Other close types get only the
                                                        // success toast.
                                                        MPPrintManager.printBatchReport(
                                                            ctx,
                                                            insertedReport,
                                                            object :
                                                                MPPrintManager.MPPrintManagerListener {
                                                                override fun printingSuccess() {

                                                                    MPPaymentGatewayManager.setNeedsLogin(
                                                                        true
                                                                    )
                                                                }

                                                                override fun printingFailed(error: String) {
                                                                    if (listener != null) {
                                                                        listener.failure(
                                                                            error
                                                                        )
                                                                    }
                                                                }

                                                            }
                                                        )
                                                    }
                                                }
                                            },
                                            onError = { error ->

                                                QMessage.showToast(localizedString(R.string.failed))

                                                if (listener != null) {
                                                    // If the insert fails, a toast is shown and the
                                                    // error's display message goes to the caller's
                                                    // listener.
                                                    listener.failure(error.displayMessage)
                                                }

                                            }
                                        )
                                    }

                                    // Failures reported by the totals run are not passed on from
                                    // this listener.
                                    override fun failure(message: String) {

                                    }

                                    // The totals run ends here: AmpBatchCloseListener stores, prints and reports the close.
                                    override fun onBatchCalculated(batchTotal: Double) {
                                        AmpBatchCloseListener(executionType, ctx ?: globalContext, batchType, batchReport, listener).onBatchCalculated(batchTotal)
                                    }
                                })

                            }

                        } else {


                            // When the nested payload check fails, the XML is read from the top
                            // level of the response instead. The hard cast there requires that key
                            // to hold a String.
                            MPAMPHelper.parseAMPBatchReport(
                                ampResponse["response_xmldata_key"] as String
                            )?.let { batchReport ->

                                batchReport.batchOptionType = MPBatchOptionType.CLOSE_BATCH
                                batchReport.processed = true
                                batchReport.success = true
                                batchReport.gatewayObj =
                                    MPPaymentGatewayManager.getCurrentGatewayByType(
                                        MPPaymentGatewayType.CREDIT
                                    )
                                batchReport.terminalObj = MPTerminalManager.terminalObject


                                calculateBatchTotals(true, object : BatchCloseListener {
                                    override fun reportGenerated(report: MPBatchReportDM) {
                                        // This branch stores batchReport, the parsed close report,
                                        // rather than the report argument of reportGenerated.
                                        MPDataManager.insertBatchReport(
                                            batchReport,
                                            onInsert = { insertedReport: MPBatchReportDM ->
                                                QMessage.showToast(localizedString(R.string.successfully_added))

                                                batchType?.let { type ->
                                                    if (type == MPBatchCloseType.AUTO) {
                                                        closeBatches()
                                                        MPDataManager.fetchOpenPreAuths(
                                                            onCompletion = { preAuths ->
                                                                if (preAuths.isNotEmpty()) {
                                                                } else {
                                                                    MPPaymentGatewayManager.setNeedsLogin(
                                                                        true
                                                                    )
                                                                }
                                                            },
                                                            onError = { error ->
                                                            }
                                                        )

                                                    } else if (type == MPBatchCloseType.ONE_SHOT) {
                                                        MPPrintManager.printBatchReport(
                                                            ctx,
                                                            insertedReport,
                                                            object :
                                                                MPPrintManager.MPPrintManagerListener {
                                                                override fun printingSuccess() {

                                                                    MPPaymentGatewayManager.setNeedsLogin(
                                                                        true
                                                                    )
                                                                }

                                                                override fun printingFailed(error: String) {
                                                                    if (listener != null) {
                                                                        listener.failure(
                                                                            error
                                                                        )
                                                                    }
                                                                }

                                                            }
                                                        )
                                                    }
                                                }
                                            },
                                            onError = { error ->

                                                QMessage.showToast(localizedString(R.string.failed))

                                                if (listener != null) {
                                                    listener.failure(error.displayMessage)
                                                }

                                            }
                                        )
                                    }

                                    override fun failure(message: String) {

                                    }

                                    // The totals run ends here: AmpBatchCloseListener stores, prints and reports the close.
                                    override fun onBatchCalculated(batchTotal: Double) {
                                        AmpBatchCloseListener(executionType, ctx ?: globalContext, batchType, batchReport, listener).onBatchCalculated(batchTotal)
                                    }
                                })
                            }
                        }

                    } else {
                        // Error handling, the same for all three terminal types. Code "-1007"
                        // shows the error's own message and "-1008" asks about open bar tabs; both
                        // use confirmation dialogs whose buttons take no action. Any other error
                        // shows its message, and a reply that is not the expected map with no
                        // error object shows "Failed".
                        if (error?.errorCode == "-1007") {
                            MPDialogManager.showSmallConfirmationDialog(
                                null,
                                null,
                                error?.displayMessage ?: "",
                                localizedString(R.string.batch),
                                object : CommonListeners {
                                    override fun okPressed() {

                                    }

                                    override fun cancelPressed() {

                                    }
                                })
                        } else if (error?.errorCode == "-1008") {

                            MPDialogManager.showSmallConfirmationDialog(
                                null,
                                null,
                                localizedString(R.string.you_have_some_bar_tabs_open_do_you_want_to_view),
                                localizedString(R.string.batch),
                                object : CommonListeners {
                                    override fun okPressed() {

                                    }

                                    override fun cancelPressed() {

                                    }
                                })
                        } else {
                            MPDialogManager.showSmallMessageDialog(
                                null,
                                null,
                                error?.displayMessage ?: "Failed",
                                null, null
                            )
                        }
                    }

                }


            } else if (gateway.ccTerminalType == MPCCGatewayTerminalType.WLAN.rawValue
                || gateway.ccTerminalType == MPCCGatewayTerminalType.USB.rawValue
            ) {

                // The agent path answers with a flat HashMap rather than the cloud's nested maps.
                MPAMPAgentHelper.doCodeToCloseBatch(gateway) { response, error ->
                    if (error == null && response is HashMap<*, *>) {
                        val ampResponse = response as HashMap<*, *>

                        // Here the report XML sits at the top level under response_xmldata_key.
                        if (ampResponse["response_xmldata_key"] is String) {
                            MPAMPHelper.parseAMPBatchReport(
                                ampResponse["response_xmldata_key"] as String
                            )?.let { batchReport ->
                                batchReport.batchOptionType = MPBatchOptionType.CLOSE_BATCH

                                batchReport.processed = true
                                batchReport.success = true
                                batchReport.gatewayObj =
                                    MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
                                batchReport.terminalObj = MPTerminalManager.terminalObject

                                calculateBatchTotals(true, object : BatchCloseListener {
                                    override fun reportGenerated(report: MPBatchReportDM) {
                                        // As in the cloud branch's fallback, the parsed close
                                        // report is stored rather than the argument of
                                        // reportGenerated.
                                        MPDataManager.insertBatchReport(
                                            batchReport,
                                            onInsert = { insertedReport: MPBatchReportDM ->
                                                QMessage.showToast(localizedString(R.string.successfully_added))

                                                batchType?.let { type ->
                                                    if (type == MPBatchCloseType.AUTO) {
                                                        // Same AUTO follow-up as the cloud branch: orders
                                                        // and payments are marked batched, then the login
                                                        // flag is set when no open pre-auths remain.
                                                        closeBatches()
                                                        MPDataManager.fetchOpenPreAuths(
                                                            onCompletion = { preAuths ->
                                                                if (preAuths.isNotEmpty()) {
                                                                } else {
                                                                    MPPaymentGatewayManager.setNeedsLogin(
                                                                        true
                                                                    )
                                                                }
                                                            },
                                                            onError = { error ->
                                                            }
                                                        )

                                                    } else if (type == MPBatchCloseType.ONE_SHOT) {
                                                        // A ONE_SHOT close prints the inserted report; a
                                                        // print success sets the login flag, and a print
                                                        // failure is forwarded to the listener.
                                                        MPPrintManager.printBatchReport(
                                                            ctx,
                                                            insertedReport,
                                                            object :
                                                                MPPrintManager.MPPrintManagerListener {
                                                                override fun printingSuccess() {
                                                                    MPPaymentGatewayManager.setNeedsLogin(
                                                                        true
                                                                    )
                                                                }

                                                                override fun printingFailed(error: String) {
                                                                    if (listener != null) {
                                                                        listener.failure(
                                                                            error
                                                                        )
                                                                    }
                                                                }

                                                            }
                                                        )
                                                    }
                                                }

                                                if (listener != null) {
                                                    // This branch also passes the inserted report to the
                                                    // caller's reportGenerated, after the type-specific
                                                    // follow-up has been started.
                                                    listener.reportGenerated(insertedReport)
                                                }
                                            },
                                            onError = { error ->

                                                QMessage.showToast(localizedString(R.string.failed))

                                                if (listener != null) {
                                                    // If the insert fails, the caller gets the error's
                                                    // display message after the failure toast.
                                                    listener.failure(error.displayMessage)
                                                }

                                            }
                                        )
                                    }

                                    override fun failure(message: String) {

                                    }

                                    // The totals run ends here: AmpBatchCloseListener stores, prints and reports the close.
                                    override fun onBatchCalculated(batchTotal: Double) {
                                        AmpBatchCloseListener(executionType, ctx ?: globalContext, batchType, batchReport, listener).onBatchCalculated(batchTotal)
                                    }
                                })

                            }
                        } else {
                            (ampResponse["response_xmldata_key"] as? String)?.let {
                                MPAMPHelper.parseAMPBatchReport(it)
                            }?.let { batchReport ->
                                batchReport.batchOptionType = MPBatchOptionType.CLOSE_BATCH

                                batchReport.processed = true
                                batchReport.success = true
                                batchReport.gatewayObj =
                                    MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
                                batchReport.terminalObj = MPTerminalManager.terminalObject


                                calculateBatchTotals(true, object : BatchCloseListener {
                                    override fun reportGenerated(report: MPBatchReportDM) {
                                        MPDataManager.insertBatchReport(
                                            batchReport,
                                            onInsert = { insertedReport: MPBatchReportDM ->
                                                QMessage.showToast(localizedString(R.string.successfully_added))

                                                batchType?.let { type ->
                                                    if (type == MPBatchCloseType.AUTO) {
                                                        closeBatches()
                                                        MPDataManager.fetchOpenPreAuths(
                                                            onCompletion = { preAuths ->
                                                                if (preAuths.isNotEmpty()) {
                                                                } else {
                                                                    MPPaymentGatewayManager.setNeedsLogin(
                                                                        true
                                                                    )
                                                                }
                                                            },
                                                            onError = { error ->
                                                            }
                                                        )

                                                    } else if (type == MPBatchCloseType.ONE_SHOT) {
                                                        MPPrintManager.printBatchReport(
                                                            ctx,
                                                            insertedReport,
                                                            object :
                                                                MPPrintManager.MPPrintManagerListener {
                                                                override fun printingSuccess() {

                                                                    MPPaymentGatewayManager.setNeedsLogin(
                                                                        true
                                                                    )
                                                                }

                                                                override fun printingFailed(error: String) {
                                                                    if (listener != null) {
                                                                        listener.failure(
                                                                            error
                                                                        )
                                                                    }
                                                                }

                                                            }
                                                        )
                                                    }
                                                }

                                                if (listener != null) {
                                                    listener.reportGenerated(insertedReport)
                                                }
                                            },
                                            onError = { error ->

                                                QMessage.showToast(localizedString(R.string.failed))

                                                if (listener != null) {
                                                    listener.failure(error.displayMessage)
                                                }

                                            }
                                        )
                                    }

                                    override fun failure(message: String) {

                                    }
                                })
                            }
                        }
                    } else {
                        // Errors here get the same handling as the cloud reply: the -1007 and
                        // -1008 dialogs, otherwise the message or "Failed".
                        if (error?.errorCode == "-1007") {
                            MPDialogManager.showSmallConfirmationDialog(
                                null,
                                null,
                                error?.displayMessage ?: "",
                                localizedString(R.string.batch),
                                object : CommonListeners {
                                    override fun okPressed() {

                                    }

                                    override fun cancelPressed() {

                                    }
                                })
                        } else if (error?.errorCode == "-1008") {

                            MPDialogManager.showSmallConfirmationDialog(
                                null,
                                null,
                                localizedString(R.string.you_have_some_bar_tabs_open_do_you_want_to_view),
                                localizedString(R.string.batch),
                                object : CommonListeners {
                                    override fun okPressed() {

                                    }

                                    override fun cancelPressed() {

                                    }
                                })
                        } else {
                            MPDialogManager.showSmallMessageDialog(
                                null,
                                null,
                                error?.displayMessage ?: "Failed",
                                null, null
                            )
                        }
                    }

                }

            } else if (gateway.ccTerminalType == MPCCGatewayTerminalType.APIO.rawValue) {

                // The APIO request has its own sender, but its reply is read in the same flat-map
                // form as the agent path.
                MPAMPHelper.sendAMPBatchRequestForApio(gateway) { response, error ->

                    if (error == null && response is HashMap<*, *>) {

                        val ampResponse = response as HashMap<*, *>

                        // response and ampResponse are the same map at this point; both spellings
                        // read the same key.
                        if (response["response_xmldata_key"] is String) {
                            MPAMPHelper.parseAMPBatchReport(
                                ampResponse["response_xmldata_key"] as String
                            )?.let { batchReport ->

                                batchReport.batchOptionType = MPBatchOptionType.CLOSE_BATCH
                                batchReport.processed = true
                                batchReport.success = true
                                batchReport.gatewayObj =
                                    MPPaymentGatewayManager.getCurrentGatewayByType(
                                        MPPaymentGatewayType.CREDIT
                                    )
                                batchReport.terminalObj = MPTerminalManager.terminalObject

                                calculateBatchTotals(true, object : BatchCloseListener {
                                    override fun reportGenerated(report: MPBatchReportDM) {

                                        // Stores the parsed close report and starts the
                                        // type-specific follow-up once the insert succeeds.
                                        MPDataManager.insertBatchReport(
                                            batchReport,
                                            onInsert = { insertedReport: MPBatchReportDM ->
                                                QMessage.showToast(localizedString(R.string.successfully_added))

                                                batchType?.let { type ->
                                                    if (type == MPBatchCloseType.AUTO) {
                                                        // An AUTO close marks the location's unbatched
                                                        // orders and payments as batched, then checks open
                                                        // pre-auths before setting the login flag.
                                                        closeBatches()
                                                        MPDataManager.fetchOpenPreAuths(
                                                            onCompletion = { preAuths ->
                                                                if (preAuths.isNotEmpty()) {
                                                                } else {
                                                                    MPPaymentGatewayManager.setNeedsLogin(
                                                                        true
                                                                    )
                                                                }
                                                            },
                                                            onError = { error ->
                                                            }
                                                        )

                                                    } else if (type == MPBatchCloseType.ONE_SHOT) {
                                                        // A ONE_SHOT close prints the inserted report; the
                                                        // login flag is set only after a successful print.
                                                        MPPrintManager.printBatchReport(
                                                            ctx,
                                                            insertedReport,
                                                            object :
                                                                MPPrintManager.MPPrintManagerListener {
                                                                override fun printingSuccess() {

                                                                    MPPaymentGatewayManager.setNeedsLogin(
                                                                        true
                                                                    )
                                                                }

                                                                override fun printingFailed(error: String) {
                                                                    if (listener != null) {
                                                                        listener.failure(
                                                                            error
                                                                        )
                                                                    }
                                                                }

                                                            }
                                                        )
                                                    }
                                                }

                                            },
                                            onError = { error ->

                                                QMessage.showToast(localizedString(R.string.failed))

                                                if (listener != null) {
                                                    // An insert failure shows a toast and is forwarded
                                                    // to the caller's listener.
                                                    listener.failure(error.displayMessage)
                                                }

                                            }
                                        )
                                    }

                                    override fun failure(message: String) {

                                    }
                                })

                            }

                        } else {

                            (ampResponse["response_xmldata_key"] as? String)?.let {
                                MPAMPHelper.parseAMPBatchReport(it)
                            }?.let { batchReport ->

                                batchReport.batchOptionType = MPBatchOptionType.CLOSE_BATCH

                                batchReport.processed = true
                                batchReport.success = true
                                batchReport.gatewayObj =
                                    MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
                                batchReport.terminalObj = MPTerminalManager.terminalObject

                                calculateBatchTotals(true, object : BatchCloseListener {
                                    override fun reportGenerated(report: MPBatchReportDM) {
                                        MPDataManager.insertBatchReport(
                                            batchReport,
                                            onInsert = { insertedReport: MPBatchReportDM ->
                                                QMessage.showToast(localizedString(R.string.successfully_added))

                                                batchType?.let { type ->
                                                    if (type == MPBatchCloseType.AUTO) {
                                                        closeBatches()
                                                        MPDataManager.fetchOpenPreAuths(
                                                            onCompletion = { preAuths ->
                                                                if (preAuths.isNotEmpty()) {
                                                                } else {
                                                                    MPPaymentGatewayManager.setNeedsLogin(
                                                                        true
                                                                    )
                                                                }
                                                            },
                                                            onError = { error ->
                                                            }
                                                        )

                                                    } else if (type == MPBatchCloseType.ONE_SHOT) {
                                                        MPPrintManager.printBatchReport(
                                                            ctx,
                                                            insertedReport,
                                                            object :
                                                                MPPrintManager.MPPrintManagerListener {
                                                                override fun printingSuccess() {

                                                                    MPPaymentGatewayManager.setNeedsLogin(
                                                                        true
                                                                    )
                                                                }

                                                                override fun printingFailed(error: String) {
                                                                    if (listener != null) {
                                                                        listener.failure(
                                                                            error
                                                                        )
                                                                    }
                                                                }

                                                            }
                                                        )
                                                    }
                                                }

                                                if (listener != null) {
                                                    // After the follow-up starts, the caller's
                                                    // reportGenerated receives the inserted report.
                                                    listener.reportGenerated(insertedReport)
                                                }

                                            },
                                            onError = { error ->
                                                QMessage.showToast(localizedString(R.string.failed))

                                                if (listener != null) {
                                                    listener.failure(error.displayMessage)
                                                }
                                            }
                                        )
                                    }

                                    override fun failure(message: String) {

                                    }
                                })

                            }
                        }

                    } else {
                        // Same error dialogs as the other terminal types, chosen by errorCode.
                        if (error?.errorCode == "-1007") {
                            MPDialogManager.showSmallConfirmationDialog(
                                null,
                                null,
                                error?.displayMessage ?: "",
                                localizedString(R.string.batch),
                                object : CommonListeners {
                                    override fun okPressed() {

                                    }

                                    override fun cancelPressed() {

                                    }
                                })
                        } else if (error?.errorCode == "-1008") {

                            MPDialogManager.showSmallConfirmationDialog(
                                null,
                                null,
                                localizedString(R.string.you_have_some_bar_tabs_open_do_you_want_to_view),
                                localizedString(R.string.batch),
                                object : CommonListeners {
                                    override fun okPressed() {

                                    }

                                    override fun cancelPressed() {

                                    }
                                })
                        } else {
                            MPDialogManager.showSmallMessageDialog(
                                null,
                                null,
                                error?.displayMessage ?: "Failed",
                                null, null
                            )
                        }
                    }

                    // The loader is hidden after every APIO reply, success or error, once that
                    // reply's handling has run.
                    QMessage.hideLoader()

                }
            }

        }
    }

    /**
     * Closes the batch through MPPositiveWeblinkHelper when a credit gateway is configured; only
     * the gateway's presence is checked, and it is not passed to the request. A reply succeeds
     * only when its reportResponse entry equals the Boolean true. Anything else, including a
     * missing entry, shows a "Failed" toast.
     */
    fun startClosingBatchOnPositiveWeblink(
        ctx: Context?,
        batchType: MPBatchCloseType,
        listener: BatchCloseListener? = null
    ) {
        // 2 for AUTO, 3 for ONE_SHOT and 1 otherwise, handed to PositiveWeblinkBatchCloseListener.
        var executionType: Int = 2

        when (batchType) {
            MPBatchCloseType.AUTO -> {
                executionType = 2
            }

            MPBatchCloseType.ONE_SHOT -> {
                executionType = 3
            }

            else -> {
                executionType = 1
            }
        }

        val creditGateway = MPPaymentGatewayManager.getCreditPaymentGateway()

        if (creditGateway != null) {

            MPPositiveWeblinkHelper.sendBatchCloseRequest { resp ->

                if (resp["reportResponse"] == true) {

                    // When the report does not parse, the close ends with no message.
                    MPPositiveWeblinkHelper.parsePositiveWeblinkBatchResponse(resp)
                        ?.let { batchReport ->
                            batchReport.batchOptionType = MPBatchOptionType.CLOSE_BATCH

                            batchReport.processed = true
                            batchReport.success = true
                            batchReport.gatewayObj =
                                MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
                            batchReport.terminalObj = MPTerminalManager.terminalObject

                            // The parsed report is marked as a successful CLOSE_BATCH before this
                            // totals run starts.
                            calculateBatchTotals(true, object : BatchCloseListener {
                                override fun reportGenerated(report: MPBatchReportDM) {

                                    // Stores batchReport; onInsert then runs the AUTO or ONE_SHOT
                                    // follow-up and notifies the caller.
                                    MPDataManager.insertBatchReport(
                                        batchReport,
                                        onInsert = { insertedReport: MPBatchReportDM ->
                                            QMessage.showToast(localizedString(R.string.successfully_added))

                                            batchType?.let { type ->
                                                if (type == MPBatchCloseType.AUTO) {
                                                    // An AUTO close marks unbatched orders and payments
                                                    // as batched and sets the login flag when no open
                                                    // pre-auths remain.
                                                    closeBatches()
                                                    MPDataManager.fetchOpenPreAuths(
                                                        onCompletion = { preAuths ->
                                                            if (preAuths.isNotEmpty()) {
                                                            } else {
                                                                MPPaymentGatewayManager.setNeedsLogin(
                                                                    true
                                                                )
                                                            }
                                                        },
                                                        onError = { error ->
                                                        }
                                                    )
                                                } else if (type == MPBatchCloseType.ONE_SHOT) {
                                                    // A ONE_SHOT close prints the inserted report; a
                                                    // successful print sets the login flag, and a print
                                                    // failure goes to the listener.
                                                    MPPrintManager.printBatchReport(
                                                        ctx,
                                                        insertedReport,
                                                        object :
                                                            MPPrintManager.MPPrintManagerListener {
                                                            override fun printingSuccess() {

                                                                MPPaymentGatewayManager.setNeedsLogin(
                                                                    true
                                                                )
                                                            }

                                                            override fun printingFailed(error: String) {
                                                                if (listener != null) {
                                                                    listener.failure(
                                                                        error
                                                                    )
                                                                }
                                                            }

                                                        }
                                                    )
                                                }
                                            }

                                            if (listener != null) {
                                                // The caller's reportGenerated runs after the
                                                // follow-up starts, with the inserted report.
                                                listener.reportGenerated(insertedReport)
                                            }

                                        },
                                        onError = { error ->
                                            QMessage.showToast(localizedString(R.string.failed))

                                            if (listener != null) {
                                                // An insert failure shows a toast and forwards the
                                                // display message.
                                                listener.failure(error.displayMessage)
                                            }
                                        }
                                    )
                                }

                                override fun failure(message: String) {

                                }

                                // The totals run ends here: PositiveWeblinkBatchCloseListener stores, prints and reports the close.
                                override fun onBatchCalculated(batchTotal: Double) {
                                    PositiveWeblinkBatchCloseListener(executionType, ctx ?: globalContext, batchType, batchReport, listener).onBatchCalculated(batchTotal)
                                }
                            })

                        }

                } else {

                    QMessage.showToast("Failed")

                }

            }

        }

    }

    /**
     * Sends the close request through MPQuestHelper when a credit gateway is configured. Any Map
     * reply is parsed into a report, and the error argument is not read. A reply that is not a
     * Map, or a report that does not parse, ends without a message.
     */
    fun startClosingBatchOnQuest(
        ctx: Context?,
        batchType: MPBatchCloseType,
        listener: BatchCloseListener? = null
    ) {
        // 2 for AUTO, 3 for ONE_SHOT and 1 otherwise, handed to QuestBatchCloseListener.
        var executionType: Int = 2

        when (batchType) {
            MPBatchCloseType.AUTO -> {
                executionType = 2
            }

            MPBatchCloseType.ONE_SHOT -> {
                executionType = 3
            }

            else -> {
                executionType = 1
            }
        }

        val creditGateway = MPPaymentGatewayManager.getCreditPaymentGateway()

        if (creditGateway != null) {

            MPQuestHelper.sendQuestBatchCloseRequest { response, error ->

                if (response is Map<*, *>) {

                    MPQuestHelper.parseQuestBatchResponse(response as Map<String, Any>)
                        ?.let { batchReport ->
                            batchReport.batchOptionType = MPBatchOptionType.CLOSE_BATCH

                            batchReport.processed = true
                            batchReport.success = true
                            batchReport.gatewayObj =
                                MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
                            batchReport.terminalObj = MPTerminalManager.terminalObject

                            calculateBatchTotals(true, object : BatchCloseListener {
                                override fun reportGenerated(report: MPBatchReportDM) {

                                    // Stores the parsed report; on success the AUTO or ONE_SHOT
                                    // follow-up runs, then the caller hears reportGenerated.
                                    MPDataManager.insertBatchReport(
                                        batchReport,
                                        onInsert = { insertedReport: MPBatchReportDM ->
                                            QMessage.showToast(localizedString(R.string.successfully_added))

                                            batchType?.let { type ->
                                                if (type == MPBatchCloseType.AUTO) {
                                                    // An AUTO close marks unbatched orders and payments
                                                    // as batched and sets the login flag when no open
                                                    // pre-auths remain.
                                                    closeBatches()
                                                    MPDataManager.fetchOpenPreAuths(
                                                        onCompletion = { preAuths ->
                                                            if (preAuths.isNotEmpty()) {
                                                            } else {
                                                                MPPaymentGatewayManager.setNeedsLogin(
                                                                    true
                                                                )
                                                            }
                                                        },
                                                        onError = { error ->
                                                        }
                                                    )

                                                } else if (type == MPBatchCloseType.ONE_SHOT) {
                                                    // A ONE_SHOT close prints the inserted report and
                                                    // sets the login flag after a successful print.
                                                    MPPrintManager.printBatchReport(
                                                        ctx,
                                                        insertedReport,
                                                        object :
                                                            MPPrintManager.MPPrintManagerListener {
                                                            override fun printingSuccess() {

                                                                MPPaymentGatewayManager.setNeedsLogin(
                                                                    true
                                                                )
                                                            }

                                                            override fun printingFailed(error: String) {
                                                                if (listener != null) {
                                                                    listener.failure(
                                                                        error
                                                                    )
                                                                }
                                                            }

                                                        }
                                                    )
                                                }
                                            }

                                            if (listener != null) {
                                                listener.reportGenerated(insertedReport)
                                            }

                                        },
                                        onError = { error ->
                                            QMessage.showToast(localizedString(R.string.failed))

                                            if (listener != null) {
                                                // An insert failure shows a toast and forwards its
                                                // display message to the caller.
                                                listener.failure(error.displayMessage)
                                            }
                                        }
                                    )
                                }

                                override fun failure(message: String) {

                                }

                                // The totals run ends here: QuestBatchCloseListener stores, prints and reports the close.
                                override fun onBatchCalculated(batchTotal: Double) {
                                    QuestBatchCloseListener(executionType, ctx ?: globalContext, batchType, batchReport, listener).onBatchCalculated(batchTotal)
                                }
                            })

                        }

                }

            }

        }

    }





    /**
     * Closes the batch through MPValorHelper. Only the presence of a credit gateway is checked;
     * the request itself does not take it. A Map reply is parsed and, when that works, marked and
     * passed to a totals run. A parse that returns null ends the close silently, and any other
     * reply goes to valorBatchCloseError.
     */
    fun startClosingBatchOnValor(ctx : Context?, batchType : MPBatchCloseType, listener : BatchCloseListener? = null)
    {
        // The same 2, 3 or 1 mapping the other start methods use, written to cbBatchClose by the
        // listener's init block below.
        val batchCloseType = when(batchType)
        {
            MPBatchCloseType.AUTO -> 2
            MPBatchCloseType.ONE_SHOT -> 3
            else -> 1
        }

        if(MPPaymentGatewayManager.getCreditPaymentGateway() != null)
        {
            MPValorHelper.sendBatchCloseRequestValor { res, error ->

                if (res is Map<*, *>)
                {
                    // parseValorBatchResponse may return null; the null check below then ends the
                    // close with no further step.
                    val responseTimed = MPValorHelper.parseValorBatchResponse(res as Map<String, Any?>)

                    if (responseTimed != null)
                    {
                        // apply sets the flags on the parsed report itself, so both the listener
                        // below and ValorBatchCloseListener receive the marked object.
                        responseTimed.apply {
                            batchOptionType = MPBatchOptionType.CLOSE_BATCH
                            processed = true
                            success = true
                            gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
                            terminalObj = MPTerminalManager.getTerminalObject()
                        }

                        calculateBatchTotals(true, object : BatchCloseListener
                        {
                            // The init block runs when this listener object is created, just
                            // before calculateBatchTotals is called, so batchCloseType is on
                            // cbBatchClose before the run starts. A createBatchCloseDocument call
                            // after this point would replace the document and lose the value.
                            init
                            {
                                cbBatchClose.batchCloseType = batchCloseType
                            }

                            override fun didEnquiryBatch(response : MPBatchEnqTransDM?, error : String?)
                            {
                                if(error != null)
                                {
                                    QMessage.showErrorMessagePrompt(error)

                                    // Only AUTO closes pass the error on to the batch screen;
                                    // other close types stop at the prompt.
                                    if(batchType == MPBatchCloseType.AUTO)
                                    {
                                        // For an AUTO close, an error whose text contains "6676"
                                        // is replaced with the localized
                                        // mirefen_has_already_been_registered text. Other errors
                                        // reach the screen unchanged.
                                        val message = if(error.contains("6676"))
                                        {
                                            localizedString(R.string.mirefen_has_already_been_registered)
                                        } else
                                        {
                                            error
                                        }
                                        updateUIForAutoBatch(message)
                                    }
                                }
                                else
                                {
                                    // With no error, the parsed close report fills and saves the
                                    // document, not the enquiry's response argument.
                                    this@MPBatchCloseManager.didEnquiryBatchValor(ctx, batchType, responseTimed)
                                }
                            }

                            override fun didCloseBatch(ctx : Context, batchType : MPBatchCloseType, response : com.torsabex.quanticpos.model.datamodels.MPBatchReportDM)
                            {
                                // The response here is the full report, so this call goes to the
                                // form with the close's totals, not the one that takes a report
                                // that may be null.
                                didEnquiryBatchValor(ctx, batchType, response)
                                // The caller's listener is told about the close after the document
                                // has been written.
                                listener?.didCloseBatch(ctx, batchType, response)
                            }

                            // The totals run ends here: ValorBatchCloseListener stores, prints and reports the close.
                            override fun onBatchCalculated(batchTotal : Double)
                            {
                                ValorBatchCloseListener(batchCloseType, ctx ?: globalContext, batchType, responseTimed, listener).onBatchCalculated(batchTotal)
                            }
                        })
                    }
                }
                else
                {
                    // A reply that is not a Map goes to valorBatchCloseError on the main
                    // dispatcher with the error exactly as received, which may be null.
                    CoroutineScope(Dispatchers.Main).launch {

                        valorBatchCloseError(error)
                    }
                }
            }
        }
    }

    /**
     * Fills the shared document from a report that may be null. With a null report,
     * totalTransactions becomes 0 and batchNum, message and mid become null. Both print branches
     * unwrap the report with !!, so a print needs it to be non-null. Enquiries and reports are
     * displayed but not saved.
     */
    internal fun createBatchCloseDocPrintReceiptValor(ctx : Context, batchType : MPBatchCloseType , responseTimed : MPBatchReportDM?)
    {
        // Only the credit count feeds totalTransactions here.
        cbBatchClose.totalTransactions = responseTimed?.creditCount ?: 0
        cbBatchClose.batchNum = responseTimed?.batchNum
        cbBatchClose.message = responseTimed?.message
        cbBatchClose.mid = responseTimed?.mid
        cbBatchClose.success = 1

        if(batchType == MPBatchCloseType.MANUAL)
        {
            cbBatchClose.source = 1
        }

        // printBatchCloseReceipt is true only when the setting is 1. disableAutoPrint is true for
        // any non-zero value, so a setting of 2 also disables it.
        val printBatchCloseReceipt = MPConfigurationManager.getConfigurationIntValueForKey("printReceiptAfterBatchClose",0) == 1
        val disableAutoPrint = MPConfigurationManager.getConfigurationIntValueForKey("disableAutoBatchPrintReport",0) != 0


        // Print rule, shared with the Dejavoo, all-batch and didEnquiryBatchValor forms below. A
        // oneShot run prints only when printReceiptAfterBatchClose is 1, and any run skips
        // printing an AUTO close while auto print is disabled. Examples: oneShot with the print
        // setting 0 gives no receipt; a non-oneShot MANUAL close gives a receipt; a non-oneShot
        // AUTO close with the disable setting 1 gives none.
        if (oneShot)
        {
            if(printBatchCloseReceipt && !(batchType == MPBatchCloseType.AUTO && disableAutoPrint))
            {
                val arg = MPPrintableData.getBatchReportPrintableValor(batchType, arrayListOf(responseTimed!!))
                val pair = MPPrintableData.createBatchReportReceipt(ctx, batchType, arg)

                MPDialogManager.showWebViewReportView("", pair.second, pair.first, localizedString(R.string.batch_detail))
            }
        }
        else
        {
            val disableAutoPrintInCaseOfAuto = (batchType == MPBatchCloseType.AUTO && disableAutoPrint)

            if(!disableAutoPrintInCaseOfAuto)
            {
                val arg = MPPrintableData.getBatchReportPrintableValor(batchType, arrayListOf(responseTimed!!))
                val pair = MPPrintableData.createBatchReportReceipt(ctx, batchType, arg)

                MPDialogManager.showWebViewReportView("", pair.second, pair.first, localizedString(R.string.batch_detail))
            }
        }

        // Enquiries and reports only display; every other type saves cbBatchClose.
        if(batchType != MPBatchCloseType.BATCH_ENQUIRY && batchType != MPBatchCloseType.BATCH_REPORT)
        {
            CouchbaseDBHelper.saveBatchCloseDocument(cbBatchClose)
        }
    }

    ///////////////////////////////////// Dejavoo Batch Close ////////////////////////////////////////////////////

    fun startClosingBatchOnDejavoo(ctx : Context?, batchType: MPBatchCloseType, listener : BatchCloseListener? = null)
    {
        val batchCloseType = when (batchType)
        {
            MPBatchCloseType.AUTO -> 2
            MPBatchCloseType.ONE_SHOT -> 3
            else -> 1
        }

        // batchCloseType is written before the request goes out, so the document carries it even
        // when the close fails and createBatchCloseDocumentFailedBatchDejavoo saves it.
        cbBatchClose.batchCloseType = batchCloseType

        if (MPPaymentGatewayManager.getCreditPaymentGateway() != null)
        {
            MPDejavooHelper.startBatchCloseRequest(MPPaymentGatewayManager.getCreditPaymentGateway()!!) { res, error ->

                isClosingBatch = false

                // isClosingBatch has already been cleared for every reply. A reply counts as
                // failed when there is an error or no data, and a missing error message falls back
                // to "Failed" for both the prompt and the saved failure record.
                if (error != null || res == null)
                {
                    QMessage.showErrorMessagePrompt(error?.displayMessage ?: "Failed")
                    createBatchCloseDocumentFailedBatchDejavoo(res, MPError(error?.displayMessage ?: "Failed"))
                }
                else
                {
                    // parseDejavooBatchResponse returns a non-null report here, so a reply with
                    // data and no error always reaches the totals run.
                    val batchReport = MPDejavooHelper.parseDejavooBatchResponse(res)
                    batchReport.batchOptionType = MPBatchOptionType.CLOSE_BATCH
                    batchReport.processed = true
                    batchReport.success = true
                    batchReport.gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
                    batchReport.terminalObj = MPTerminalManager.getTerminalObject()

                    calculateBatchTotals(true, object : BatchCloseListener
                    {
                        // Only errors are acted on; an enquiry with no error does nothing in this
                        // listener. AUTO closes also pass the error text to the batch screen.
                        override fun didEnquiryBatch(response : MPBatchEnqTransDM?, error : String?)
                        {
                            if(error != null)
                            {
                                QMessage.showErrorMessagePrompt(error)

                                if(batchType == MPBatchCloseType.AUTO)
                                {
                                    updateUIForAutoBatch(error)
                                }
                            }
                        }

                        override fun didCloseBatch(ctx : Context, batchType : MPBatchCloseType, response : com.torsabex.quanticpos.model.datamodels.MPBatchReportDM)
                        {
                            // The document, the receipt and the caller's didCloseBatch all use
                            // batchReport, the parsed close reply, not the response argument.
                            createBatchCloseDocPrintReceiptDejavoo(ctx, batchType, batchReport)
                            listener?.didCloseBatch(ctx, batchType, batchReport)
                        }

                        // The totals run ends here: DejavooBatchCloseListener stores, prints and reports the close.
                        override fun onBatchCalculated(batchTotal : Double)
                        {
                            DejavooBatchCloseListener(batchCloseType, ctx ?: globalContext, batchType, batchReport, listener).onBatchCalculated(batchTotal)
                        }
                    })
                }
            }
        }
    }

    /**
     * Copies the report's counts and money into cbBatchClose, with totalNetDeposit set to the same
     * value as totalAmount. Printing follows the rule described in
     * createBatchCloseDocPrintReceiptValor, using rows from getBatchReportPrintableDejavoo.
     * Enquiries and reports skip the save, so requestToOnlyBatchEnquiryDejavoo only displays.
     */
    fun createBatchCloseDocPrintReceiptDejavoo(ctx : Context?, batchType : MPBatchCloseType , responseTimed : com.torsabex.quanticpos.model.datamodels.MPBatchReportDM)
    {
        cbBatchClose.totalTransactions = responseTimed.creditCount
        cbBatchClose.creditCount = responseTimed.creditCount
        cbBatchClose.batchNum = responseTimed.batchNum
        cbBatchClose.creditAmount = responseTimed.creditAmount
        cbBatchClose.totalAmount = responseTimed.totalAmount
        cbBatchClose.totalNetDeposit = responseTimed.totalAmount
        cbBatchClose.totalRefund = responseTimed.totalRefund
        cbBatchClose.totalTip = responseTimed.totalTip
        cbBatchClose.authAmount = responseTimed.authAmount
        cbBatchClose.totalSurcharge = responseTimed.totalSurcharge

        cbBatchClose.message = responseTimed.message
        cbBatchClose.mid = responseTimed.mid
        cbBatchClose.success = 1

        if(batchType == MPBatchCloseType.MANUAL)
        {
            cbBatchClose.source = 1
        }

        val printBatchCloseReceipt = MPConfigurationManager.getConfigurationIntValueForKey("printReceiptAfterBatchClose",0) == 1
        // Any non-zero disableAutoBatchPrintReport counts as disabled.
        val disableAutoPrint = MPConfigurationManager.getConfigurationIntValueForKey("disableAutoBatchPrintReport",0) != 0

        // A oneShot run needs printReceiptAfterBatchClose set to 1; every run skips an AUTO close
        // while auto print is disabled.
        if (oneShot)
        {
            if(printBatchCloseReceipt && !(batchType == MPBatchCloseType.AUTO && disableAutoPrint))
            {
                val arg = MPPrintableData.getBatchReportPrintableDejavoo(batchType, arrayListOf(responseTimed))
                val pair = MPPrintableData.createBatchReportReceipt(ctx, batchType, arg)

                MPDialogManager.showWebViewReportView("", pair.second, pair.first, localizedString(R.string.batch_detail))
            }
        }
        else
        {
            val disableAutoPrintInCaseOfAuto = (batchType == MPBatchCloseType.AUTO && disableAutoPrint)

            if(!disableAutoPrintInCaseOfAuto)
            {
                val arg = MPPrintableData.getBatchReportPrintableDejavoo(batchType, arrayListOf(responseTimed))
                val pair = MPPrintableData.createBatchReportReceipt(ctx, batchType, arg)

                MPDialogManager.showWebViewReportView("", pair.second, pair.first, localizedString(R.string.batch_detail))
            }
        }

        if(batchType != MPBatchCloseType.BATCH_ENQUIRY && batchType != MPBatchCloseType.BATCH_REPORT)
        {
            CouchbaseDBHelper.saveBatchCloseDocument(cbBatchClose)
        }
    }

    /**
     * Writes the same fields as createBatchCloseDocPrintReceiptDejavoo, except creditCount, which
     * keeps whatever cbBatchClose already held. Its receipt comes from the all-batch enquiry
     * builders and is titled with batch_enquiry. requestToBatchEnquiryDejavoo calls it with
     * BATCH_ENQUIRY, so that path never saves.
     */
    fun createAllCloseBatchDocPrintReceipt(ctx : Context?, batchType : MPBatchCloseType , responseTimed : com.torsabex.quanticpos.model.datamodels.MPBatchReportDM)
    {
        cbBatchClose.totalTransactions = responseTimed.creditCount
        cbBatchClose.batchNum = responseTimed.batchNum
        cbBatchClose.creditAmount = responseTimed.creditAmount
        cbBatchClose.totalAmount = responseTimed.totalAmount
        cbBatchClose.totalNetDeposit = responseTimed.totalAmount
        cbBatchClose.totalRefund = responseTimed.totalRefund
        cbBatchClose.totalTip = responseTimed.totalTip
        cbBatchClose.authAmount = responseTimed.authAmount
        cbBatchClose.totalSurcharge = responseTimed.totalSurcharge

        cbBatchClose.message = responseTimed.message
        cbBatchClose.mid = responseTimed.mid
        cbBatchClose.success = 1

        if(batchType == MPBatchCloseType.MANUAL)
        {
            cbBatchClose.source = 1
        }

        val printBatchCloseReceipt = MPConfigurationManager.getConfigurationIntValueForKey("printReceiptAfterBatchClose",0) == 1
        val disableAutoPrint = MPConfigurationManager.getConfigurationIntValueForKey("disableAutoBatchPrintReport",0) != 0

        // Same print rule as the Valor and Dejavoo forms, with the all-batch rows and receipt.
        if (oneShot)
        {
            if(printBatchCloseReceipt && !(batchType == MPBatchCloseType.AUTO && disableAutoPrint))
            {
                val arg = MPPrintableData.getAllBatchEnquiryPrintable(batchType, arrayListOf(responseTimed))
                val pair = MPPrintableData.createAllBatchReportReceipt(ctx, batchType, arg)

                MPDialogManager.showWebViewReportView("", pair.second, pair.first, localizedString(R.string.batch_enquiry))
            }
        }
        else
        {
            val disableAutoPrintInCaseOfAuto = (batchType == MPBatchCloseType.AUTO && disableAutoPrint)

            if(!disableAutoPrintInCaseOfAuto)
            {
                val arg = MPPrintableData.getAllBatchEnquiryPrintable(batchType, arrayListOf(responseTimed))
                val pair = MPPrintableData.createAllBatchReportReceipt(ctx, batchType, arg)

                MPDialogManager.showWebViewReportView("", pair.second, pair.first, localizedString(R.string.batch_enquiry))
            }
        }

        if(batchType != MPBatchCloseType.BATCH_ENQUIRY && batchType != MPBatchCloseType.BATCH_REPORT)
        {
            CouchbaseDBHelper.saveBatchCloseDocument(cbBatchClose)
        }
    }

    // The Valor close's full totals (the enquiry and the close after it); the other form takes the report as it may be null.
    private fun didEnquiryBatchValor(ctx : Context?, batchType : MPBatchCloseType , responseTimed : com.torsabex.quanticpos.model.datamodels.MPBatchReportDM)
    {
        // Writes the same fields as createBatchCloseDocPrintReceiptDejavoo, except creditCount,
        // and prints with the getBatchReportPrintableDejavoo rows under the batch_detail title.
        cbBatchClose.totalTransactions = responseTimed.creditCount
        cbBatchClose.batchNum = responseTimed.batchNum
        cbBatchClose.creditAmount = responseTimed.creditAmount
        cbBatchClose.totalAmount = responseTimed.totalAmount
        cbBatchClose.totalNetDeposit = responseTimed.totalAmount
        cbBatchClose.totalRefund = responseTimed.totalRefund
        cbBatchClose.totalTip = responseTimed.totalTip
        cbBatchClose.authAmount = responseTimed.authAmount
        cbBatchClose.totalSurcharge = responseTimed.totalSurcharge

        cbBatchClose.message = responseTimed.message
        cbBatchClose.mid = responseTimed.mid
        cbBatchClose.success = 1

        if(batchType == MPBatchCloseType.MANUAL)
        {
            cbBatchClose.source = 1
        }

        val printBatchCloseReceipt = MPConfigurationManager.getConfigurationIntValueForKey("printReceiptAfterBatchClose",0) == 1
        val disableAutoPrint = MPConfigurationManager.getConfigurationIntValueForKey("disableAutoBatchPrintReport",0) != 0

        // A oneShot run prints only with printReceiptAfterBatchClose set to 1; an AUTO close with
        // auto print disabled never prints.
        if (oneShot)
        {
            if(printBatchCloseReceipt && !(batchType == MPBatchCloseType.AUTO && disableAutoPrint))
            {
                val arg = MPPrintableData.getBatchReportPrintableDejavoo(batchType, arrayListOf(responseTimed))
                val pair = MPPrintableData.createBatchReportReceipt(ctx, batchType, arg)

                MPDialogManager.showWebViewReportView("", pair.second, pair.first, localizedString(R.string.batch_detail))
            }
        }
        else
        {
            val disableAutoPrintInCaseOfAuto = (batchType == MPBatchCloseType.AUTO && disableAutoPrint)

            if(!disableAutoPrintInCaseOfAuto)
            {
                val arg = MPPrintableData.getBatchReportPrintableDejavoo(batchType, arrayListOf(responseTimed))
                val pair = MPPrintableData.createBatchReportReceipt(ctx, batchType, arg)

                MPDialogManager.showWebViewReportView("", pair.second, pair.first, localizedString(R.string.batch_detail))
            }
        }

        if(batchType != MPBatchCloseType.BATCH_ENQUIRY && batchType != MPBatchCloseType.BATCH_REPORT)
        {
            CouchbaseDBHelper.saveBatchCloseDocument(cbBatchClose)
        }
    }

    /**
     * Delivers an automatic-close message to the batch screen only when the top activity is an
     * MPOrderScreen showing an MPBatchFragment. In any other state the message is dropped.
     */
    internal fun updateUIForAutoBatch(msg : String)
    {
        val topActivity = MPUtility.getTopActivity()

        if(topActivity != null && topActivity is MPOrderScreen)
        {
            val contentFragment = topActivity.visibleFragment

            if(contentFragment is MPBatchFragment)
            {
                contentFragment.onBatchCloseCompleted(msg)
            }
        }
    }

    /**
     * Turns each transaction of a parsed report into a pre-auth row and opens the pre-auth dialog,
     * even when the list is empty; a null aryTrans gives an empty list. A row links to a local
     * order only when a matching local transaction and order exist and the order's
     * tabAmountAdjusted is nil or zero. Nothing here writes to cbBatchClose.
     */
    private fun createPreAuthListForAMP(ctx : Context?, batchType : MPBatchCloseType , responseTimed : com.torsabex.quanticpos.model.datamodels.MPBatchReportDM)
    {
        val aryOpenPreAuths = ArrayList<MPOpenPreAuthItemView.MPOpenPreAuthItemDM>()

        responseTimed.aryTrans?.forEach { currentTransactionItem ->

            val openPreAuthItem = MPOpenPreAuthItemView.MPOpenPreAuthItemDM()
            openPreAuthItem.apply {
                amount = currentTransactionItem.transAmount

                // Card label example: cardType "Credit" with last4 "4242" gives "Credit(4242)"; an
                // empty cardType leaves just "4242".
                if(currentTransactionItem.cardType.isNotEmpty())
                {
                    cardType = "${currentTransactionItem.cardType}(${currentTransactionItem.last4})"
                }
                else
                {
                    cardType = currentTransactionItem.last4
                }

                invoiceNum = currentTransactionItem.invoiceNum
                referenceNumber = currentTransactionItem.referenceNumber

                // The local transaction is found by the reply's invoice and reference numbers. Its
                // order is then looked up in the current location only.
                var localTransaction = CouchbaseDBHelper5.getTransactionDetailByInvoiceNRefNumberNumber(currentTransactionItem.invoiceNum, currentTransactionItem.referenceNumber)

                localTransaction?.let {

                    val localOrder = CouchbaseDBHelper.getOrderByOrderID(localTransaction.orderID, MPLocationManager.locationID)

                    localOrder?.let {

                        // Rows whose order already has an adjusted tab amount keep empty order,
                        // reference and gateway fields.
                        if(isNilOrZero(localOrder.tabAmountAdjusted))
                        {
                            orderID = localOrder.orderID
                            refNum = localOrder.refNumber
                            orderNum = localOrder.orderNumber
                            transactionDetailID = localTransaction.transactionID
                            gatewayID = localTransaction.gatewayID ?: ""
                        }
                    }
                }
            }

            aryOpenPreAuths.add(openPreAuthItem)
        }

        MPDialogManager.showOpenPreAuthDialog(aryOpenPreAuths)
    }





    /**
     * Copies the parsed report's counts and totals, plus the gateway id, into cbBatchClose. It
     * shows the report when the print rule allows and saves unless the type is BATCH_ENQUIRY or
     * BATCH_REPORT. Enquiry and report calls still overwrite the in-memory document, so a later
     * save from another path carries these values.
     */
    internal fun createBatchCloseDocumentNPrintReceiptForAMP(
        ctx: Context?,
        batchCloseTypeParam: MPBatchCloseType,
        batchReportObj: com.torsabex.quanticpos.model.datamodels.MPBatchReportDM
    ) {
        // The terminal's settlement report gives the batch's counts and money.
        cbBatchClose.totalTransactions = batchReportObj.totalTransactions
        cbBatchClose.batchNum = batchReportObj.batchNum
        cbBatchClose.creditCount = batchReportObj.creditCount
        cbBatchClose.creditAmount = batchReportObj.creditAmount
        cbBatchClose.totalSales = batchReportObj.totalSales
        cbBatchClose.refundCount = batchReportObj.refundCount
        cbBatchClose.totalRefund = batchReportObj.totalRefund
        cbBatchClose.totalAmount = batchReportObj.totalAmount
        cbBatchClose.gatewayID = batchReportObj.gatewayObj?.gatewayID

        cbBatchClose.message = batchReportObj.message
        cbBatchClose.mid = batchReportObj.mid

        cbBatchClose.success = 1

        if (batchCloseTypeParam == MPBatchCloseType.MANUAL) {
            cbBatchClose.source = 1
        }

        // printReceipt is true only when printReceiptAfterBatchClose is 1.
        val printReceipt = if (getConfigurationIntValueForKey(
                "printReceiptAfterBatchClose",
                0
            ) == 1
        ) {
            true
        } else {
            false
        }

        // bacthPrintReport is true only when disableAutoBatchPrintReport is 0.
        val bacthPrintReport = if (getConfigurationIntValueForKey(
                "disableAutoBatchPrintReport",
                0
            ) == 0
        ) {
            true
        } else {
            false
        }

        // A oneShot run needs printReceipt; an AUTO close also needs bacthPrintReport. Example: a
        // BATCH_ENQUIRY from requestToOnlyBatchEnquiryOfAMP while oneShot is false always shows
        // the report.
        if (!oneShot || (printReceipt == true && oneShot == true)) {
            if (!(batchCloseTypeParam == MPBatchCloseType.AUTO && bacthPrintReport == false)) {
                val batchPrintableReceipt =
                    MPPrintableData.getHTMLForAMPBatchClose(batchCloseTypeParam, arrayListOf(batchReportObj))
                val imageArray =
                    MPPrintableData.createBatchReportReceipt(ctx, batchCloseTypeParam, batchPrintableReceipt)
                showWebViewReportView(
                    "",
                    imageArray.second,
                    imageArray.first,
                    localizedString(R.string.batch_detail)
                )
            }
        }

        // BATCH_ENQUIRY and BATCH_REPORT return here; every other type is saved.
        when (batchCloseTypeParam) {
            MPBatchCloseType.BATCH_ENQUIRY, MPBatchCloseType.BATCH_REPORT -> {
                return
            }
            else -> {
                saveBatchCloseDocument(cbBatchClose)
            }
        }
    }

    /**
     * Writes only totalTransactions (taken from creditCount), batch number, message, MID, success
     * and source; other totals keep whatever cbBatchClose held. The print and save rules match the
     * form above, with rows from getBatchReportPrintablePositiveWeblink.
     */
    internal fun createBatchCloseDocumentNPrintReceiptForPositiveApp(
        ctx: Context?,
        batchType: MPBatchCloseType,
        response: com.torsabex.quanticpos.model.datamodels.MPBatchReportDM
    ) {
        cbBatchClose.totalTransactions =
            response.creditCount
        cbBatchClose.batchNum = response.batchNum

        cbBatchClose.message = response.message
        cbBatchClose.mid = response.mid

        cbBatchClose.success = 1

        if (batchType == MPBatchCloseType.MANUAL) {
            cbBatchClose.source = 1
        }

        // printReceipt turns true only for a setting of 1, and bacthPrintReport turns false for
        // any non-zero disableAutoBatchPrintReport.
        var printReceipt = false
        if (getConfigurationIntValueForKey(
                "printReceiptAfterBatchClose",
                0
            ) == 1
        ) {
            printReceipt = true
        }

        var bacthPrintReport = true
        if (getConfigurationIntValueForKey(
                "disableAutoBatchPrintReport",
                0
            ) != 0
        ) {
            bacthPrintReport = false
        }

        // A oneShot run needs printReceipt; an AUTO close also needs bacthPrintReport.
        if (!oneShot || (printReceipt == true && oneShot == true)) {
            if (!(batchType == MPBatchCloseType.AUTO && bacthPrintReport == false)) {
                val batchPrintableReceipt =
                    MPPrintableData.getBatchReportPrintablePositiveWeblink(
                        batchType,
                        arrayListOf(response)
                    )
                val imageArray =
                    MPPrintableData.createBatchReportReceipt(ctx, batchType, batchPrintableReceipt)
                showWebViewReportView(
                    "",
                    imageArray.second,
                    imageArray.first,
                    localizedString(R.string.batch_detail)
                )
            }
        }

        when (batchType) {
            MPBatchCloseType.BATCH_ENQUIRY, MPBatchCloseType.BATCH_REPORT -> {
                return
            }
            else -> {
                saveBatchCloseDocument(cbBatchClose)
            }
        }
    }


    /**
     * Uses the same fields, print rule, save rule and row builder as
     * createBatchCloseDocumentNPrintReceiptForPositiveApp. requestToAllBatchDetailOfQuest calls it
     * with BATCH_REPORT, so the report is shown and not saved.
     */
    internal fun createBatchCloseDocumentNPrintReceiptForQuest(
        ctx: Context?,
        batchType: MPBatchCloseType,
        response: com.torsabex.quanticpos.model.datamodels.MPBatchReportDM
    ) {

        cbBatchClose.totalTransactions =
            response.creditCount
        cbBatchClose.batchNum = response.batchNum

        cbBatchClose.message = response.message
        cbBatchClose.mid = response.mid

        cbBatchClose.success = 1

        if (batchType == MPBatchCloseType.MANUAL) {
            cbBatchClose.source = 1
        }

        val printReceipt = if (getConfigurationIntValueForKey(
                "printReceiptAfterBatchClose",
                0
            ) == 1
        ) {
            true
        } else {
            false
        }

        val bacthPrintReport = if (getConfigurationIntValueForKey(
                "disableAutoBatchPrintReport",
                0
            ) == 0
        ) {
            true
        } else {
            false
        }

        if (!oneShot || (printReceipt == true && oneShot == true)) {
            if (!(batchType == MPBatchCloseType.AUTO && bacthPrintReport == false)) {
                val batchPrintableReceipt =
                    MPPrintableData.getBatchReportPrintablePositiveWeblink(
                        batchType,
                        arrayListOf(response)
                    )
                val imageArray =
                    MPPrintableData.createBatchReportReceipt(ctx, batchType, batchPrintableReceipt)
                showWebViewReportView(
                    "",
                    imageArray.second,
                    imageArray.first,
                    localizedString(R.string.batch_detail)
                )
            }
        }

        when (batchType) {
            MPBatchCloseType.BATCH_ENQUIRY, MPBatchCloseType.BATCH_REPORT -> {
                return
            }
            else -> {
                saveBatchCloseDocument(cbBatchClose)
            }
        }
    }

    /**
     * Shows the report without saving it. totalTransactions is summed from the counts already on
     * cbBatchClose, not from the report. Only batch number, success and source are taken from this
     * call, and message and MID are not written. startClosingBatchOnCardConnect saves through
     * saveInCouchBase; the enquiry path does not save.
     */
    private fun createBatchCloseDocumentNPrintReceiptForCardConnect(
        ctx: Context?,
        batchType: MPBatchCloseType,
        response: com.torsabex.quanticpos.model.datamodels.MPBatchReportDM
    ) {
        cbBatchClose.totalTransactions =
            cbBatchClose.creditCount + cbBatchClose.debitCount + cbBatchClose.ebtCount

        cbBatchClose.batchNum = response.batchNum

        cbBatchClose.success = 1

        if (batchType == MPBatchCloseType.MANUAL) {
            cbBatchClose.source = 1
        }

        val printReceipt = getConfigurationIntValueForKey(
            "printReceiptAfterBatchClose",
            0
        ) == 1
        val bacthPrintReport = getConfigurationIntValueForKey(
            "disableAutoBatchPrintReport",
            0
        ) == 0

        // A oneShot run needs printReceiptAfterBatchClose set to 1; an AUTO close also needs auto
        // print enabled.
        if (!oneShot || (printReceipt == true && oneShot == true)) {
            if (!(batchType == MPBatchCloseType.AUTO && bacthPrintReport == false)) {
                var batchPrintableReceipt =
                    MPPrintableData.getBatchPrintableCardConnectReceipt(response)

                // The transaction list follows only when showTransactionDetailInBatch was on at
                // the last calculateBatchTotals call. It lists ordersList.
                if (showTransactionDetailinBatch) {
                    batchPrintableReceipt.add(MPReceiptDM().apply {
                        addSpace = true
                    })
                    batchPrintableReceipt.add(MPReceiptDM().apply {
                        addSpace = true
                    })

                    batchPrintableReceipt.add(MPReceiptDM().apply {
                        showSeparatorLine = true
                    })

                    batchPrintableReceipt.add(MPReceiptDM().apply {
                        centerText = "Transaction List"
                        centerBold = true
                        centerTextWidthPer = 1F
                    })

                    batchPrintableReceipt.add(MPReceiptDM().apply {
                        addSpace = true
                        showSeparatorDotted = true
                    })

                    // getTransactionsPrintableList appends to this same list and returns it, so
                    // the assignment keeps the earlier rows plus the new transaction rows.
                    batchPrintableReceipt =
                        getTransactionsPrintableList(batchPrintableReceipt, ordersList, true).first
                }

                val imageArray =
                    MPPrintableData.createBatchReportReceipt(ctx, batchType, batchPrintableReceipt)
                showWebViewReportView(
                    "",
                    imageArray.second,
                    imageArray.first,
                    localizedString(R.string.batch_detail)
                )
            }
        }
    }

    /**
     * Saves the shared document exactly as it stands.
     */
    private fun saveInCouchBase() {
        CouchbaseDBHelper.saveBatchCloseDocument(cbBatchClose)
    }

    /**
     * Starts a fresh document carrying a new id, the current time for the close, created and
     * modified stamps, the build number, the credit gateway's name, status 1 and this terminal.
     * Anything written to the old object, such as batchCloseType from a start method, is lost, so
     * this must run before a close writes into cbBatchClose. networkStatus is 1 or 0 according to
     * network availability at this moment.
     */
    internal fun createBatchCloseDocument() {
        cbBatchClose = CBBatchClose()
        cbBatchClose.batchCloseID = uniqueUuid
        cbBatchClose.batchCloseTime = currentMilliSecond
        cbBatchClose.dateCreated = currentMilliSecond
        cbBatchClose.dateModified = currentMilliSecond
        cbBatchClose.buildNumber = buildVersionNumber
        cbBatchClose.gateway = MPPaymentGatewayManager.getCreditPaymentGateway()?.name
        cbBatchClose.status = 1
        cbBatchClose.terminalID = terminalID
        if (isNetworkAvailable(globalContext)) {
            cbBatchClose.networkStatus = 1
        } else {
            cbBatchClose.networkStatus = 0
        }
    }

    /**
     * Starts the close with MPPaxHelperManager's BatchRequest. The request is logged first,
     * batchCloseType is stored, and the helper's callBatchCloseCount is reset to 0 before
     * startBatchClose. Results go to a PaxBatchCloseGatewayListener holding the log map, the
     * context and the caller's listener. A null context falls back to globalContext in both
     * places.
     */
    fun startClosingBatchOnPax(
        ctx : Context?,
        batchType: MPBatchCloseType,
        listener: BatchCloseListener? = null
    ) {
        val batchRequest: BatchRequest = MPPaxHelperManager.batchRequest

        val transactionObject = MPTransactionObject()
        val map: HashMap<String, Any> =
            createTransactionRequestLoging(transactionObject, batchRequest)

        // 2 for AUTO, 3 for ONE_SHOT and 1 for every other type.
        cbBatchClose.batchCloseType = when (batchType) {
            MPBatchCloseType.AUTO -> 2
            MPBatchCloseType.ONE_SHOT -> 3
            else -> 1
        }

        val paymentRequestObject = MPPaymentRequestObject()
        paymentRequestObject.gateway =
            MPPaymentGatewayManager.getCreditPaymentGateway()
        MPPaxHelperManager.callBatchCloseCount = 0
        MPPaxHelperManager.startBatchClose(
            ctx ?: globalContext,
            paymentRequestObject,
            batchRequest,
            // The Pax results of the close: PaxBatchCloseGatewayListener.kt.
            PaxBatchCloseGatewayListener(
                map,
                ctx ?: globalContext,
                batchType,
                listener
            )
        )
    }

    /**
     * Closes through MPCardConnectHelper after storing batchCloseType. The request is logged only
     * when createTransactionObject returns an object, and the reply is logged only in that case. A
     * Map reply with no error counts as success: the document is saved and the caller's onComplete
     * runs. Any other reply shows an error prompt and nothing is saved.
     */
    fun startClosingBatchOnCardConnect(
        ctx : Context?,
        batchType : MPBatchCloseType,
        listener : BatchCloseListener? = null
    ) {
        // 2 for AUTO, 3 for ONE_SHOT and 1 otherwise.
        cbBatchClose.batchCloseType = when (batchType) {
            MPBatchCloseType.AUTO -> 2
            MPBatchCloseType.ONE_SHOT -> 3
            else -> 1
        }

        val batchRequest: BatchRequest = MPPaxHelperManager.batchRequest
        val transactionObject =
            MPPaymentManager.createTransactionObject("")
        var requestMap: HashMap<String, Any>? = null
        if (transactionObject != null) {
            requestMap = createTransactionRequestLoging(
                transactionObject,
                batchRequest
            )
        }

        MPCardConnectHelper.cardConnectBatchClose { result, error ->
            if (requestMap != null) {
                createTransactionResponseLoging(result, requestMap)
            }

            if (error == null && result != null && result as? Map<String, Any> != null) {
                val response = result as Map<String, Any>
                val reportDMObj = com.torsabex.quanticpos.model.datamodels.MPBatchReportDM()
                // If a batch id comes back, receipt printing is left to the enquiry call, which
                // gets no listener. Otherwise the receipt is built from an empty com.torsabex.quanticpos.model.datamodels.MPBatchReportDM.
                if (fromAnyToInt(response["batchid"]) != null) {
                    val batchID = fromAnyToInt(response["batchid"])
                    requestToOnlyBatchEnquiryOfCardConnect(batchID?.toString() ?: "", null)
                } else {
                    createBatchCloseDocumentNPrintReceiptForCardConnect(
                        ctx,
                        batchType,
                        reportDMObj
                    )
                    QMessage.hideLoader()
                }
                // Runs for every successful reply, in both branches above.
                saveInCouchBase()

                // onComplete runs on the IO dispatcher with no report, error or batch numbers and
                // isEnquiry false. A listener that updates views must switch to the main thread
                // itself.
                CoroutineScope(Dispatchers.IO).launch {
                    listener?.onComplete(
                        null,
                        null,
                        null,
                        batchType,
                        false
                    )
                }
            } else {
                // Shows the error's display message, or unknown_error when there is no error
                // object. Nothing is saved and the listener is not called.
                val errorMessage = error?.displayMessage
                    ?: localizedString(R.string.unknown_error)
                QMessage.showErrorMessagePrompt(errorMessage)
            }
            // hideLoader runs for every reply, after the branch-specific handling.
            QMessage.hideLoader()
        }
    }

    /**
     * Starts an automatic close when all of these hold: the database is open, the credit gateway's
     * batching is 2, a batchCloseTime setting exists, no close is running, and the local time is
     * past batchCloseCalendar. Example: with the calendar at 23:00 today, a check at 23:05 sets
     * isClosingBatch and starts a totals run with CheckForAutoCloseBatchListener, while a check at
     * 22:55 does nothing.
     */
    fun checkForAutoCloseBatch(ctx: Context?) {
        if (getCouchbaseDatabase() == null) {
            return
        }

        val gateway = getCreditPaymentGateway()
        if (gateway != null) {
            val batching = gateway.batching
            if (batching != null) {
                if (batching == 2) {
                    // With the "0" default the length check passes even when nothing is
                    // configured; the calendar comparison below is the deciding test.
                    val batchCloseTime =
                        getConfigurationStringValueForKey("batchCloseTime", "0")
                    if (batchCloseTime.length > 0 && !isClosingBatch) {
                        try {
                            // isClosingBatch is set before the run starts, so a check arriving
                            // during the run does not start a second one. Exceptions thrown in
                            // this block are ignored.
                            if (getLocalCalender().after(batchCloseCalendar)) {
                                isClosingBatch = true
                                calculateBatchTotals(
                                    listener = CheckForAutoCloseBatchListener(gateway, ctx)
                                )
                            }
                        } catch (ex: Exception) {

                        }
                    }
                }
            }
        }
    }

    // -----------------------------------ALL BATCH CLOSE FUNCTIONS USED THROUGH OUT THE APP STARTS-------------------------------------------//
    fun getBatchCloseDocument(): CBBatchClose? {
        // Returns the shared instance itself, so changes a caller makes end up in the document the
        // next save writes.
        return cbBatchClose
    }

    /**
     * Works out the next automatic close moment from the batchCloseTime setting, written as
     * HHmmss; this applies only for batching 2. Example: "233000" parses to 23:30:00, becomes a
     * java.sql.Time, and the calendar takes that time of day with today's date. If the local time
     * is already later, one day is added. A setting that fails to parse leaves the previous
     * calendar in place.
     */
    fun setBatchCloseCalendar() {
        //Only need to set batch close calendar if batch close is auto (2)
        if (MPPaymentGatewayManager.getCreditPaymentGateway()?.batching == 2) {
            val batchCloseTime = MPConfigurationManager.getConfigurationStringValueForKey("batchCloseTime", "")
            if (batchCloseTime.isNotEmpty()) {
                try {
                    val sdfFrom = autoBatchCloseFormatFrom
                    val sdfTo = autoBatchCloseFormatTo
                    val batchCloseTimeDate = sdfFrom.parse(batchCloseTime)
                    val batchCloseSqlTime = Time.valueOf(sdfTo.format(batchCloseTimeDate))
                    batchCloseCalendar = Calendar.getInstance()
                    val localCalendar = MPUtility.getLocalCalender()
                    // clear followed by setTimeInMillis keeps only the Time's time of day. The
                    // day, month and year are then replaced with the local calendar's values.
                    batchCloseCalendar!!.clear()
                    batchCloseCalendar!!.setTimeInMillis(batchCloseSqlTime.time)
                    batchCloseCalendar!!.set(Calendar.DAY_OF_MONTH, localCalendar.get(Calendar.DAY_OF_MONTH))
                    batchCloseCalendar!!.set(Calendar.MONTH, localCalendar.get(Calendar.MONTH))
                    batchCloseCalendar!!.set(Calendar.YEAR, localCalendar.get(Calendar.YEAR))
                    val localCalendar2 = MPUtility.getLocalCalender()
                    // Today's close time has already passed, so move it to tomorrow
                    if (localCalendar2.after(batchCloseCalendar)) {
                        batchCloseCalendar!!.add(Calendar.DATE, 1)
                    }
                } catch (ignored: Exception) {
                }
            }
        }
    }

    /**
     * Each read builds a new formatter, so callers never share a SimpleDateFormat instance, which
     * is not thread-safe.
     */
    val autoBatchCloseFormatFrom: SimpleDateFormat
        get() = SimpleDateFormat("HHmmss", Locale.getDefault())
    val autoBatchCloseFormatTo: SimpleDateFormat
        get() = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

    /**
     * Sends one batchclose MQTT request to each payment gateway whose serialNumber is set and
     * differs from this device's serial. The same MqttRequest is reused: its serialNumber is
     * overwritten and serialized for each target, so each payload names its own terminal. Topics
     * are TOPIC_PREFIX + serial + "/req/" + a random number. Without a message handler on the
     * global context, nothing is sent.
     */
    fun sendBatchCloseRequestToAllTerminals() {
        val request = MqttRequest()
        request.transType = "batchclose"
        val terminalList = MPPaymentGatewayManager.getAllPaymentGateways()
        terminalList?.let {
            for (terminal in terminalList) {
                if (terminal.serialNumber.isNotEmpty() && terminal.serialNumber != MPUtility.serialNoFromDevice) {
                    request.serialNumber = terminal.serialNumber
                    val topic = Constants.TOPIC_PREFIX + terminal.serialNumber + "/req/" + MPUtility.generateRandomNo()
                    val payload = MPGlobals.mpJsonParser.toJson(request)
                    MPGlobalCache.getGlobalContext().msgHandler?.sendPacket(topic, payload!!)
                }
            }
        }
    }

    /** The gateway's batch is closed: this location's open orders and payments close with it. */
    private fun closeBatches() = updateBatchCloseByTerminalIds()

    /**
     * Collects every order with its payments from getAllOrderNPaymentDocNotBatchedCashCredit and
     * builds document keys in the form "<docType>:<id>". It then marks all of them batched in one
     * call. Nothing is written when there are no orders, or when the orders carry no payments.
     */
    fun updateBatchCloseByTerminalIds(batchID: String? = null) {
        val mpOrderWithRefNPayment = CouchbaseDBHelper3.getAllOrderNPaymentDocNotBatchedCashCredit()
        val orderKeys = mpOrderWithRefNPayment?.map { "${CBModelObjects.CB_DocType_Order}:${it.order.orderID}" }
        val paymentKeys = arrayListOf<String>()
        mpOrderWithRefNPayment?.forEach { it ->
            it.payment?.forEach { payment ->
                paymentKeys.add("${CBModelObjects.CB_DocType_Payment}:${payment.paymentID}")
            }
        }
        if (!orderKeys.isNullOrEmpty() && paymentKeys.isNotEmpty()) {
            CouchbaseDBHelper.updateBatchCloseOfAllOrdersNPayment(orderKeys, paymentKeys)
        }
    }

    /**
     * Copies cbBatchClose into a report for the receipt builders. Null money fields become 0.0,
     * and a null batchNum, message or mid becomes an empty string. With more than one terminal,
     * the display text names the terminal: batch 12 on a terminal with shortName "Bar" gives
     * "Batch #12 - Bar", and a terminal missing from the list gives "Batch #12 - ". With one
     * terminal it is "Batch #12".
     */
    private fun createBatchReceiptDM(batch: CBBatchClose): com.torsabex.quanticpos.model.datamodels.MPBatchReportDM {
        val receiptDM = com.torsabex.quanticpos.model.datamodels.MPBatchReportDM()
        val terminalList = MPTerminalManager.getTerminalList()
        receiptDM.batchCloseTime = batch.batchCloseTime
        receiptDM.batchNum = batch.batchNum ?: ""
        receiptDM.terminalID = batch.terminalID
        if ((terminalList?.size ?: 0) > 1) {
            val batchNum = batch.batchNum
            val terminal = terminalList?.firstOrNull { it.terminalID == batch.terminalID }
            val terminalShortName = terminal?.shortName ?: ""
            val batchDisplayTxt = "Batch #${batchNum} - $terminalShortName"
            receiptDM.batchDisplayTxt = batchDisplayTxt
        } else {
            receiptDM.batchDisplayTxt = "Batch #${batch.batchNum}"
        }
        receiptDM.totalAmount = batch.totalAmount ?: 0.0
        receiptDM.totalNetDeposit = batch.totalNetDeposit ?: 0.0
        receiptDM.totalAmount = batch.totalAmount ?: 0.0
        receiptDM.refundCount = batch.refundCount
        receiptDM.voidCount = batch.voidCount
        receiptDM.totalRefund = batch.totalRefund ?: 0.0
        receiptDM.totalVoid = batch.totalVoid ?: 0.0
        receiptDM.totalCreditDeposit = batch.totalCreditDeposit ?: 0.0
        receiptDM.totalSales = batch.totalSales ?: 0.0
        receiptDM.totalTip = batch.totalTip ?: 0.0
        receiptDM.tipCount = batch.tipCount
        receiptDM.tipSurcharge = batch.tipSurcharge ?: 0.0
        receiptDM.totalTransactions = batch.totalTransactions
        receiptDM.creditAmount = batch.creditAmount ?: 0.0
        receiptDM.debitAmount = batch.debitAmount ?: 0.0
        receiptDM.ebtAmount = batch.ebtAmount ?: 0.0
        receiptDM.giftAmount = batch.giftAmount ?: 0.0
        receiptDM.giftCount = batch.giftCount
        receiptDM.creditCount = batch.creditCount
        receiptDM.debitCount = batch.debitCount
        receiptDM.totalSurcharge = batch.totalSurcharge ?: 0.0
        receiptDM.ebtCount = batch.ebtCount
        receiptDM.message = batch.message ?: ""
        receiptDM.mid = batch.mid ?: ""
        return receiptDM
    }

    /**
     * Builds the summary receipt. A header shows the response message, batch number, date and time
     * in the location's timezone, and MID, then a dotted separator. After that come credit, debit
     * and EBT counts and amounts, and the net total. Each row's left and right widths are
     * fractions of the line that add up to 1, such as 0.6 and 0.4.
     */
    private fun getBatchPrintableBatchReceipt(mReport: com.torsabex.quanticpos.model.datamodels.MPBatchReportDM): ArrayList<MPReceiptDM> {
        var receiptDM: MPReceiptDM
        val printableRows = ArrayList<MPReceiptDM>()

        //BATCH HEADER START
        run {
            receiptDM = MPReceiptDM()
            receiptDM.centerText = "BATCH CLOSE"
            receiptDM.centerBold = true
            receiptDM.centerTextWidthPer = 1f
            printableRows.add(receiptDM)
        }

        run {
            receiptDM = MPReceiptDM()
            receiptDM.leftText = "Response"
            receiptDM.rightText = mReport.message
            receiptDM.leftBold = true
            receiptDM.rightBold = true
            receiptDM.leftTextWidthPer = 0.5f
            receiptDM.rightTextWidthPer = 0.5f
            printableRows.add(receiptDM)
        }

        run {
            receiptDM = MPReceiptDM()
            receiptDM.leftText = "Batch#"
            receiptDM.rightText = mReport.batchNum
            receiptDM.leftBold = true
            receiptDM.rightBold = true
            receiptDM.leftTextWidthPer = 0.5f
            receiptDM.rightTextWidthPer = 0.5f
            printableRows.add(receiptDM)
        }

        run {
            receiptDM = MPReceiptDM()
            receiptDM.leftText = "Date"
            // The close time is formatted in the location's timezone; with no location object, the
            // timezone argument is null.
            receiptDM.rightText = MPUtility.getDateOnly(mReport.batchCloseTime, MPLocationManager.getLocationObject()?.timezone)
            receiptDM.leftBold = true
            receiptDM.rightBold = true
            receiptDM.leftTextWidthPer = 0.6f
            receiptDM.rightTextWidthPer = 0.4f
            printableRows.add(receiptDM)
        }

        run {
            receiptDM = MPReceiptDM()
            receiptDM.leftText = "Time"
            receiptDM.rightText = MPUtility.getHourMinuteTime(mReport.batchCloseTime, MPLocationManager.getLocationObject()?.timezone)
            receiptDM.leftBold = true
            receiptDM.rightBold = true
            receiptDM.leftTextWidthPer = 0.6f
            receiptDM.rightTextWidthPer = 0.4f
            printableRows.add(receiptDM)
        }

        run {
            receiptDM = MPReceiptDM()
            receiptDM.leftText = "MID"
            receiptDM.rightText = mReport.mid
            receiptDM.leftBold = true
            receiptDM.rightBold = true
            receiptDM.leftTextWidthPer = 0.4f
            receiptDM.rightTextWidthPer = 0.6f
            printableRows.add(receiptDM)
        }

        run {
            receiptDM = MPReceiptDM()
            receiptDM.showSeparatorDotted = true
            printableRows.add(receiptDM)
        }
        //BATCH HEADER END

        //BATCH BODY OR CARDS START
        run {
            receiptDM = MPReceiptDM()
            receiptDM.leftText = "Credit Purchase Count"
            receiptDM.rightText = mReport.creditCount.toString()
            receiptDM.leftTextWidthPer = 0.6f
            receiptDM.rightTextWidthPer = 0.4f
            printableRows.add(receiptDM)
        }

        run {
            receiptDM = MPReceiptDM()
            receiptDM.leftText = "Credit Purchase Amount"
            receiptDM.rightText = getAmountWithCurrency(mReport.creditAmount)
            receiptDM.leftBold = true
            receiptDM.rightBold = true
            receiptDM.leftTextWidthPer = 0.6f
            receiptDM.rightTextWidthPer = 0.4f
            printableRows.add(receiptDM)
        }

        run {
            receiptDM = MPReceiptDM()
            receiptDM.leftText = "Debit Purchase Count"
            receiptDM.rightText = mReport.debitCount.toString()
            receiptDM.leftTextWidthPer = 0.6f
            receiptDM.rightTextWidthPer = 0.4f
            printableRows.add(receiptDM)
        }

        run {
            receiptDM = MPReceiptDM()
            receiptDM.leftText = "Debit Purchase Amount"
            receiptDM.rightText = getAmountWithCurrency(mReport.debitAmount)
            receiptDM.leftBold = true
            receiptDM.rightBold = true
            receiptDM.leftTextWidthPer = 0.6f
            receiptDM.rightTextWidthPer = 0.4f
            printableRows.add(receiptDM)
        }

        run {
            receiptDM = MPReceiptDM()
            receiptDM.leftText = "EBT Purchase Count"
            receiptDM.rightText = mReport.ebtCount.toString()
            receiptDM.leftTextWidthPer = 0.6f
            receiptDM.rightTextWidthPer = 0.4f
            printableRows.add(receiptDM)
        }

        run {
            receiptDM = MPReceiptDM()
            receiptDM.leftText = "EBT Purchase Amount"
            receiptDM.rightText = getAmountWithCurrency(mReport.ebtAmount)
            receiptDM.leftBold = true
            receiptDM.rightBold = true
            receiptDM.leftTextWidthPer = 0.6f
            receiptDM.rightTextWidthPer = 0.4f
            printableRows.add(receiptDM)
        }

        run {
            receiptDM = MPReceiptDM()
            receiptDM.leftText = "Net Batch Total"
            receiptDM.rightText = getAmountWithCurrency(mReport.totalAmount)
            receiptDM.leftBold = true
            receiptDM.rightBold = true
            receiptDM.leftTextWidthPer = 0.6f
            receiptDM.rightTextWidthPer = 0.4f
            printableRows.add(receiptDM)
        }
        //BATCH BODY OR CARDS END
        return printableRows
    }
    // -----------------------------------ALL BATCH CLOSE FUNCTIONS USED THROUGH OUT THE APP ENDS-------------------------------------------//

    fun getBatchDetailReceiptForPax(mReport: com.torsabex.quanticpos.model.datamodels.MPBatchReportDM): ArrayList<MPReceiptDM> {
        // Builds the detailed settlement report. A header is followed by sales totals, an optional
        // tips section, refund and void totals, overall totals with surcharge and sales, and
        // deposit totals. Which sections appear depends on the gateway's tender types and on the
        // showEBTPaymentOption and enableTipSection settings, and each section ends with a dotted
        // separator.
        val mReceiptList = ArrayList<MPReceiptDM>()

        mReceiptList.add(MPReceiptDM().apply {
            centerText = "SETTLEMENT REPORT"
            centerBold = true
            centerTextWidthPer = 1.0f
        })

        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Response"
            rightText = mReport.message
            leftBold = true
            rightBold = true
            leftTextWidthPer = 0.5f
            rightTextWidthPer = 0.5f
        })
        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Batch#"
            rightText = mReport.batchNum
            leftBold = true
            rightBold = true
            leftTextWidthPer = 0.5f
            rightTextWidthPer = 0.5f
        })

        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Date"
            rightText = MPUtility.getDateOnly(mReport.batchCloseTime, MPLocationManager.locationObject?.timezone)
            leftBold = true
            rightBold = true
            leftTextWidthPer = 0.4f
            rightTextWidthPer = 0.6f
        })
        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Time"
            rightText = MPUtility.getHourMinuteTime(mReport.batchCloseTime, MPLocationManager.locationObject?.timezone)
            leftBold = true
            rightBold = true
            leftTextWidthPer = 0.4f
            rightTextWidthPer = 0.6f
        })

        mReceiptList.add(MPReceiptDM().apply {
            leftText = "MID"
            rightText = mReport.mid
            leftBold = true
            rightBold = true
            leftTextWidthPer = 0.3f
            rightTextWidthPer = 0.7f
        })

        mReceiptList.add(MPReceiptDM().apply { showSeparatorDotted = true })

        mReceiptList.add(MPReceiptDM().apply {
            centerText = "SALES TOTAL"
            centerBold = true
            centerTextWidthPer = 1.0f
        })

        //Payment Gateway Section
        if (MPPaymentGatewayManager.getCreditPaymentGateway()?.tenderTypeList?.firstOrNull()?.toLower() == "credit") {
            // Credit rows appear only when the credit gateway's first tender type, lowercased, is
            // "credit"; a gateway with no tender types shows none.
            mReceiptList.add(MPReceiptDM().apply {
                leftText = "Credit Count"
                rightText = mReport.creditCount.toString()
                leftTextWidthPer = 0.6f
                rightTextWidthPer = 0.4f
            })
            mReceiptList.add(MPReceiptDM().apply {
                leftText = "Credit Amount"
                rightText = mReport.creditAmount.getAmountWithCurrency()
                leftBold =true
                rightBold = true
                leftTextWidthPer = 0.6f
                rightTextWidthPer = 0.4f
            })
        }

        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Debit Count"
            rightText = mReport.debitCount.toString()
            leftTextWidthPer = 0.6f
            rightTextWidthPer = 0.4f
        })
        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Debit Amount"
            rightText = mReport.debitAmount.getAmountWithCurrency()
            leftBold = true
            rightBold = true
            leftTextWidthPer = 0.6f
            rightTextWidthPer = 0.4f
        })

        if (MPConfigurationManager.getConfigurationIntValueForKey("showEBTPaymentOption",0) == 1) {

            // EBT rows appear only with showEBTPaymentOption set to 1.
            mReceiptList.add(MPReceiptDM().apply {
                leftText = "EBT Count"
                rightText = mReport.ebtCount.toString()
                leftTextWidthPer = 0.6f
                rightTextWidthPer = 0.4f
            })
            mReceiptList.add(MPReceiptDM().apply {
                leftText = "EBT Amount"
                rightText = mReport.ebtAmount.getAmountWithCurrency()
                leftBold = true
                rightBold = true
                leftTextWidthPer = 0.6f
                rightTextWidthPer = 0.4f
            })
        }

        mReceiptList.add(MPReceiptDM().apply { showSeparatorDotted = true })

        //Tip Section
        if (MPConfigurationManager.getConfigurationIntValueForKey("enableTipSection",0) == 1) {
            // The tips section and its separator appear only with enableTipSection set to 1.
            mReceiptList.add(MPReceiptDM().apply {
                centerText = "TIPS TOTAL"
                centerBold = true
                centerTextWidthPer = 1.0f
            })
            mReceiptList.add(MPReceiptDM().apply {
                leftText = "Tip Count"
                rightText = mReport.tipCount.toString()
                leftTextWidthPer = 0.6f
                rightTextWidthPer = 0.4f
            })
            mReceiptList.add(MPReceiptDM().apply {
                leftText = "Tip Amount"
                rightText = mReport.totalTip.getAmountWithCurrency()
                leftTextWidthPer = 0.6f
                rightTextWidthPer = 0.4f
            })

            mReceiptList.add(MPReceiptDM().apply {
                leftText = "Tip Surcharge"
                rightText = mReport.tipSurcharge.getAmountWithCurrency()
                leftTextWidthPer = 0.6f
                rightTextWidthPer = 0.4f
            })

            mReceiptList.add(MPReceiptDM().apply { showSeparatorDotted = true })
        }


        mReceiptList.add(MPReceiptDM().apply {
            centerText = "REFUND TOTAL"
            centerBold = true
            centerTextWidthPer = 1.0f
        })
        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Count"
            rightText = mReport.refundCount.toString()
            leftTextWidthPer = 0.6f
            rightTextWidthPer = 0.4f
        })
        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Amount"
            rightText = mReport.totalRefund.getAmountWithCurrency()
            leftBold = true
            rightBold = true
            leftTextWidthPer = 0.6f
            rightTextWidthPer = 0.4f
        })

        mReceiptList.add(MPReceiptDM().apply { showSeparatorDotted = true })

        mReceiptList.add(MPReceiptDM().apply {
            centerText = "VOID TOTAL"
            centerBold = true
            centerTextWidthPer = 1.0f
        })
        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Count"
            rightText = mReport.voidCount.toString()
            leftTextWidthPer = 0.6f
            rightTextWidthPer = 0.4f
        })
        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Amount"
            rightText = mReport.totalVoid.getAmountWithCurrency()
            leftBold = true
            rightBold = true
            leftTextWidthPer = 0.6f
            rightTextWidthPer = 0.4f
        })

        mReceiptList.add(MPReceiptDM().apply { showSeparatorDotted = true })

        mReceiptList.add(MPReceiptDM().apply {
            centerText = "TOTALS"
            centerBold = true
            centerTextWidthPer = 1.0f
        })
        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Count"
            rightText = mReport.totalTransactions.toString()
            leftTextWidthPer = 0.6f
            rightTextWidthPer = 0.4f
        })
        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Amount"
            rightText = mReport.totalAmount.getAmountWithCurrency()
            leftTextWidthPer = 0.6f
            rightTextWidthPer = 0.4f
        })
        // The surcharge shown leaves out the tip surcharge and is wrapped in parentheses when
        // positive. Example: total 5.00 minus tip surcharge 1.50 prints 3.50, formatted with the
        // currency, in parentheses. Zero or less prints the fixed text "$0.00".
        val realSurcharge = mReport.totalSurcharge - mReport.tipSurcharge
        val finalSurcharge = if (realSurcharge > 0) {
            "(${realSurcharge.getAmountWithCurrency()})"
        } else "$0.00"
        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Surcharge"
            rightText = finalSurcharge
            leftTextWidthPer = 0.6f
            rightTextWidthPer = 0.4f
        })
        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Sales"
            rightText = mReport.totalSales.getAmountWithCurrency()
            leftBold = true
            rightBold = true
            leftTextWidthPer = 0.6f
            rightTextWidthPer = 0.4f
        })

        mReceiptList.add(MPReceiptDM().apply { showSeparatorDotted = true })

        mReceiptList.add(MPReceiptDM().apply {
            centerText = "DEPOSIT TOTALS"
            centerBold = true
            centerTextWidthPer = 1.0f
        })
        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Credit Deposit"
            rightText = mReport.totalCreditDeposit.getAmountWithCurrency()
            leftTextWidthPer = 0.6f
            rightTextWidthPer = 0.4f
        })
        // Tip Deposit shows totalTip, the same value as the tips section's amount.
        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Tip Deposit"
            rightText = mReport.totalTip.getAmountWithCurrency()
            leftTextWidthPer = 0.6f
            rightTextWidthPer = 0.4f
        })
        mReceiptList.add(MPReceiptDM().apply {
            leftText = "Net Deposit"
            rightText = mReport.totalNetDeposit.getAmountWithCurrency()
            leftBold = true
            rightBold = true
            leftTextWidthPer = 0.6f
            rightTextWidthPer = 0.4f
        })
        return mReceiptList
    }



    /**
     * Appends a transaction table to arrData and returns it, together with whether updatedList had
     * any orders. Each payment gets one row labelled with its order number. Voided orders show
     * zeros, refunded orders show their unsettled refund and tip-refund amounts in parentheses,
     * and other orders sum their PAY and TIPADD transactions. Total, Void, Refund and Net Total
     * rows follow, but only for a non-empty list.
     */
    fun getTransactionsPrintableList(
        arrData: ArrayList<MPReceiptDM>,
        updatedList: ArrayList<MPOrderPayment>?,
        isForReceipt: Boolean
    ): Pair<ArrayList<MPReceiptDM>, Boolean> {

        // A tip column is added when the tip section or the tip popup is on. It changes the widths
        // from 0.4/0.3/0.3 to 0.4/0.2/0.2/0.2.
        var tipFlag =
            MPCommonFunctions.enableTipSection == 1 || MPCommonFunctions.isTipPopEnabled()

        var totalPay = 0.0
        var totalSFee = 0.0
        var totalTip = 0.0

        var refPay = 0.0
        var refSF = 0.0
        var refTip = 0.0

        var totalTrn = 0

        // With isForReceipt true, eleventTrRcText is applied as the custom size of every cell in
        // the table.
        val eleventTrRcText =  MPUtility.getReceiptFontSmall()

        // The header and closing rows are added only for a non-empty list, so an empty or null
        // list leaves arrData unchanged and the flag returned is false.
        if (!updatedList.isNullOrEmpty()) {
            MPReceiptDM().apply {
                addSpace = true
                showSeparatorDotted = true
                arrData.add(this)
            }

            MPReceiptDM().apply {
                leftText = "TRANSACTION"
                centerText = "AMOUNT"
                rightText = "FEE"
                leftBold = true
                centerBold = true
                rightBold = true
                centerTxtAlignEnd = true
                transactionList = true
                if (tipFlag) {
                    extRightText = "Tip"
                    extRightBold = true
                    leftTextWidthPer = 0.4f
                    rightTextWidthPer = 0.2f
                    centerTextWidthPer = 0.2f
                    extRightTextWidthPer = 0.2f
                    if (isForReceipt) {
                        centerCustomSize = eleventTrRcText
                        leftCustomSize = eleventTrRcText
                        rightCustomSize = eleventTrRcText
                        extRightCustomSize = eleventTrRcText
                    }
                } else {
                    leftTextWidthPer = 0.4f
                    rightTextWidthPer = 0.3f
                    centerTextWidthPer = 0.3f
                }
                arrData.add(this)
            }

            MPReceiptDM().apply {
                showSeparatorLine = true
                arrData.add(this)
            }
        }
        updatedList?.forEach { updatedOrder ->
            var paids = updatedOrder.payment
            // totalTrn counts payments, not transactions: a payment with no transactions still
            // gets a row of zeros and counts once.
            paids?.forEach { updatedPay ->
                totalTrn += 1

                MPReceiptDM().apply {
                    var amt = 0.0
                    var surF = 0.0
                    var tipAmt = 0.0
                    var isRefFlag = false
                    centerTxtAlignEnd = true
                    leftText = "Order #" + updatedOrder?.order?.orderNumber
                    transactionList = true

                    // Voided orders skip both branches below, so their row shows amount, fee and
                    // tip at 0.
                    if (updatedOrder?.order?.closeType == MPPaidOrderMark.VOIDED.getRawValue() || updatedOrder?.order?.closeType == MPPaidOrderMark.REFUND.getRawValue()) {
                        // Voided orders add nothing; refunded orders add their unsettled refund transactions
                        if (updatedOrder?.order?.closeType == MPPaidOrderMark.REFUND.getRawValue()) {
                            // isRefFlag makes this row print its figures in parentheses.
                            isRefFlag = true
                            // Only REFUND and TIPREFUND transactions whose isForSettle is not 1
                            // are kept. Each kept transaction adds its amount and fee to the row
                            // and to refPay and refSF; a TIPREFUND also adds to refTip, totalTip
                            // and the row's tip.
                            updatedPay?.transactionList?.filter {
                                (it?.transactionType == MPTransactionType.REFUND.getRawValue() || it?.transactionType == MPTransactionType.TIPREFUND.getRawValue()) && it?.isForSettle != 1
                            }?.forEach { trnItem ->
                                amt += trnItem?.actualPaidAmount ?: 0.0
                                surF += trnItem?.surChargeFee ?: 0.0

                                if (trnItem?.isBlindRefund != 1) {
                                    refSF += trnItem?.surChargeFee ?: 0.0
                                    refPay += trnItem?.actualPaidAmount ?: 0.0
                                    if (trnItem?.transactionType == MPTransactionType.TIPREFUND.getRawValue()) {
                                        refTip += trnItem?.actualPaidAmount ?: 0.0
                                        totalTip += trnItem?.actualPaidAmount ?: 0.0
                                        tipAmt += trnItem?.actualPaidAmount ?: 0.0
                                    }
                                } else {
                                    refSF += trnItem?.surChargeFee ?: 0.0
                                    refPay += trnItem?.actualPaidAmount ?: 0.0
                                    if (trnItem?.transactionType == MPTransactionType.TIPREFUND.getRawValue()) {
                                        refTip += trnItem?.actualPaidAmount ?: 0.0
                                        totalTip += trnItem?.actualPaidAmount ?: 0.0
                                        tipAmt += trnItem?.actualPaidAmount ?: 0.0
                                    }
                                }
                                // Refunds also raise totalPay and totalSFee, so the Total row
                                // includes them and Net Total subtracts them again.
                                totalPay = totalPay + (trnItem?.actualPaidAmount ?: 0.0)
                                totalSFee = totalSFee + (trnItem?.surChargeFee ?: 0.0)

                                if (trnItem?.isBlindRefund == 1) {
                                    var amt = trnItem?.actualPaidAmount ?: 0.0
                                    var surF = trnItem?.surChargeFee ?: 0.0
                                }
                            }
                        }

                    } else {
                        // For other orders, PAY and TIPADD amounts and fees go into the row and
                        // the totals. A TIPADD also counts as tip when tipFlag is set, so its
                        // amount appears in both the amount and tip columns.
                        updatedPay.transactionList?.forEach { trnItem ->
                            if (trnItem?.transactionType == MPTransactionType.PAY.getRawValue() || trnItem?.transactionType == MPTransactionType.TIPADD.getRawValue()) {
                                amt += trnItem.actualPaidAmount ?: 0.0
                                surF += trnItem.surChargeFee ?: 0.0
                                totalPay = totalPay + (trnItem.actualPaidAmount ?: 0.0)
                                totalSFee = totalSFee + (trnItem.surChargeFee ?: 0.0)
                            }
                            if (trnItem?.transactionType == MPTransactionType.TIPADD.getRawValue() && tipFlag) {
                                totalTip = totalTip + (trnItem.actualPaidAmount ?: 0.0)
                                tipAmt += trnItem.actualPaidAmount ?: 0.0
                            }
                        }
                    }

                    // Example: PAY 20.00 with fee 0.60, plus TIPADD 3.00, gives amount 23.00, fee
                    // 0.60 and tip 3.00. A refunded order with REFUND 5.00 and fee 0.15 gives
                    // (5.00), (0.15) and a tip of (0.00).
                    centerText =
                        if (!isRefFlag) amt.getAmountWithCurrency() else ("(" + amt.getAmountWithCurrency() + ")")
                    rightText =
                        if (!isRefFlag) surF.getAmountWithCurrency() else ("(" + surF.getAmountWithCurrency() + ")")

                    if (tipFlag) {
                        extRightText = if (!isRefFlag) {
                            tipAmt.getAmountWithCurrency()
                        } else {
                            ("(" + tipAmt.getAmountWithCurrency() + ")")
                        }
                        if (isForReceipt) {
                            centerCustomSize = eleventTrRcText
                            leftCustomSize = eleventTrRcText
                            rightCustomSize = eleventTrRcText
                            extRightCustomSize = eleventTrRcText
                        }
                        leftTextWidthPer = 0.4f
                        rightTextWidthPer = 0.2f
                        centerTextWidthPer = 0.2f
                        extRightTextWidthPer = 0.2f
                    } else {
                        leftTextWidthPer = 0.4f
                        rightTextWidthPer = 0.3f
                        centerTextWidthPer = 0.3f
                    }

                    arrData.add(this)
                }
            }
        }

        if (!updatedList.isNullOrEmpty()) {
            MPReceiptDM().apply {
                showSeparatorLine = true
                arrData.add(this)
            }

            MPReceiptDM().apply {
                // Total sums every row above, refunds included. With the two example rows,
                // Total(2) shows 28.00 with fee 0.75 and tip 3.00.
                leftText = "Total(" + totalTrn + ")"
                centerText = totalPay.getAmountWithCurrency()
                rightText = totalSFee.getAmountWithCurrency()
                leftBold = true
                centerBold = true
                rightBold = true
                centerTxtAlignEnd = true
                transactionList = true
                if (tipFlag) {
                    extRightText = totalTip.getAmountWithCurrency()
                    extRightBold = true
                    if (isForReceipt) {
                        centerCustomSize = eleventTrRcText
                        leftCustomSize = eleventTrRcText
                        rightCustomSize = eleventTrRcText
                        extRightCustomSize = eleventTrRcText
                    }
                    leftTextWidthPer = 0.4f
                    rightTextWidthPer = 0.2f
                    centerTextWidthPer = 0.2f
                    extRightTextWidthPer = 0.2f
                } else {
                    leftTextWidthPer = 0.4f
                    rightTextWidthPer = 0.3f
                    centerTextWidthPer = 0.3f
                }
                arrData.add(this)
            }

            MPReceiptDM().apply {
                showSeparatorLine = true
                arrData.add(this)
            }

            // The Void row is built from fixed zero figures in parentheses; voided orders add
            // nothing to any total.
            MPReceiptDM().apply {
                leftText = "Void"
                centerText = "(" + 0.0.getAmountWithCurrency() + ")"
                rightText = "(" + 0.0.getAmountWithCurrency() + ")"
                leftBold = true
                centerBold = true
                rightBold = true
                centerTxtAlignEnd = true
                transactionList = true
                if (tipFlag) {
                    extRightText = "(" + 0.0.getAmountWithCurrency() + ")"
                    extRightBold = true
                    if (isForReceipt) {
                        centerCustomSize = eleventTrRcText
                        leftCustomSize = eleventTrRcText
                        rightCustomSize = eleventTrRcText
                        extRightCustomSize = eleventTrRcText
                        leftTextWidthPer = 0.4f
                        rightTextWidthPer = 0.2f
                        centerTextWidthPer = 0.2f
                        extRightTextWidthPer = 0.2f
                    }
                } else {
                    leftTextWidthPer = 0.4f
                    rightTextWidthPer = 0.3f
                    centerTextWidthPer = 0.3f
                }
                arrData.add(this)
            }

            MPReceiptDM().apply {
                showSeparatorLine = true
                arrData.add(this)
            }

            // The refund sums, in parentheses; in the example, (5.00) and (0.15).
            MPReceiptDM().apply {
                leftText = "Refund"
                centerText = "(" + refPay.getAmountWithCurrency() + ")"
                rightText = "(" + refSF.getAmountWithCurrency() + ")"
                leftBold = true
                centerBold = true
                rightBold = true
                centerTxtAlignEnd = true
                transactionList = true
                if (tipFlag) {
                    extRightText = "(" + refTip.getAmountWithCurrency() + ")"
                    extRightBold = true
                    if (isForReceipt) {
                        centerCustomSize = eleventTrRcText
                        leftCustomSize = eleventTrRcText
                        rightCustomSize = eleventTrRcText
                        extRightCustomSize = eleventTrRcText
                        leftTextWidthPer = 0.4f
                        rightTextWidthPer = 0.2f
                        centerTextWidthPer = 0.2f
                        extRightTextWidthPer = 0.2f
                    }
                } else {
                    leftTextWidthPer = 0.4f
                    rightTextWidthPer = 0.3f
                    centerTextWidthPer = 0.3f
                }
                arrData.add(this)
            }

            MPReceiptDM().apply {
                showSeparatorLine = true
                arrData.add(this)
            }

            // Net Total subtracts the refund sums from the totals. In the example, 28.00 − 5.00 =
            // 23.00 and 0.75 − 0.15 = 0.60; the tip column shows totalTip − refTip.
            MPReceiptDM().apply {
                leftText = "Net Total"
                centerText = (totalPay - refPay - 0.0).getAmountWithCurrency()
                rightText = (totalSFee - refSF - 0.0).getAmountWithCurrency()
                leftBold = true
                centerBold = true
                rightBold = true
                centerTxtAlignEnd = true
                transactionList = true
                if (tipFlag) {
                    var tLath = totalTip - refTip - 0.0
                    extRightText = tLath.getAmountWithCurrency()
                    extRightBold = true
                    if (isForReceipt) {
                        centerCustomSize = eleventTrRcText
                        leftCustomSize = eleventTrRcText
                        rightCustomSize = eleventTrRcText
                        extRightCustomSize = eleventTrRcText
                        leftTextWidthPer = 0.4f
                        rightTextWidthPer = 0.2f
                        centerTextWidthPer = 0.2f
                        extRightTextWidthPer = 0.2f
                    }
                } else {
                    leftTextWidthPer = 0.4f
                    rightTextWidthPer = 0.3f
                    centerTextWidthPer = 0.3f
                }
                arrData.add(this)
            }

            MPReceiptDM().apply {
                showSeparatorLine = true
                arrData.add(this)
            }
        }

        // The same arrData instance is returned, so a caller may keep using either the argument or
        // the result.
        return Pair(arrData, updatedList.isNullOrEmpty().not())
    }




    //BATCH OPTION TYPE

    fun createBatchCloseDocumentForFailedBatch(response: BatchResponse?){
        // Records a failed close on the shared document and saves it. The message is ResultTxt
        // when that is non-empty, otherwise Message. A null response leaves message and mid null.
        // source and isSuccess are both set to 0, and the close time is now.
        cbBatchClose.message = if(response?.ResultTxt != null && (response.ResultTxt?.isNotEmpty() == true)) response?.ResultTxt else response?.Message
        cbBatchClose.mid = response?.MID
        cbBatchClose.batchCloseTime = MPUtility.getCurrentMilliSecond()
        cbBatchClose.terminalID = MPTerminalManager.getTerminalID()
        cbBatchClose.source = 0
        cbBatchClose.isSuccess = 0
        CouchbaseDBHelper.saveBatchCloseDocument(cbBatchClose)
    }
    fun createBatchCloseDocumentFailedBatchDejavoo(response: Map<String, Any?>?, mpError: MPError){
        // Records a failed close using the error's display message, with source and isSuccess set
        // to 0 and the current time, then saves it.
        cbBatchClose.message = mpError.displayMessage
        cbBatchClose.batchCloseTime = MPUtility.getCurrentMilliSecond()
        cbBatchClose.terminalID = MPTerminalManager.getTerminalID()
        cbBatchClose.source = 0
        cbBatchClose.isSuccess = 0
        CouchbaseDBHelper.saveBatchCloseDocument(cbBatchClose)
    }

    /**
     * Starts retryAutoBatchCloseForFailedBatchTask on the IO dispatcher while fewer than 3 retries
     * are counted and the document's retryFailedCount is null or not 3. Otherwise the counter goes
     * back to 0 and nothing runs. Example: a count of 2 with retryFailedCount 1 launches a retry;
     * a count of 3 resets to 0.
     */
    internal fun retryAutoBatchCloseForFailedBatch(){

        //if already retried 3 time then no point to continue again
        if(retryFailedAutoBatchCount < 3){
            //if the failed batch close counter already reached 3 then reset instead of retrying
            if(cbBatchClose.retryFailedCount == null || cbBatchClose.retryFailedCount != 3){
                // the thing will run in another thread to not skip the real task
                CoroutineScope(Dispatchers.IO).launch { retryAutoBatchCloseForFailedBatchTask() }
                return
            }
        }
        retryFailedAutoBatchCount = 0
    }

    /**
    This method will invoke the batch calculation and then close batch
     */
    internal fun closeBatchNow(){
        // Uses the default options, no loader and oneShot false, so the later print rules treat
        // this as a regular close.
        calculateBatchTotals(listener = CloseBatchNowListener())
    }

    /**
     * Captures all transactions only when the current credit gateway's name equals
     * MPPaymentGateway.MAGENSA.rawValue. With any other gateway, or none, it only hides the
     * loader.
     */
    fun requestToCaptureAllForMagensa(){
        val creditPaymentGatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        if(creditPaymentGatewayObj != null && creditPaymentGatewayObj.name == MPPaymentGateway.MAGENSA.rawValue){
            MPPaymentHelper.doCodeToCaptureAllTransaction()
        }else{
            QMessage.hideLoader()
        }
    }


    fun checkIfAutoBatchCloseFailedAndNotPrompted(){
        // Launches the check on MPDeviceLogManager's globalLowThreadScope and returns at once.
        MPDeviceLogManager.globalLowThreadScope.launch { checkIfAutoBatchCloseFailedAndNotPromptedTask() }
    }

    /**
     * Sets the current employee's id on the given object, then writes isPromptedUserForBatchClose
     * = 1 to the stored document with the same batchCloseID through a partial update. The employee
     * id is not part of that update map.
     */
    internal fun setUserPromptedForBatchClose(cbFailedBatchClose: CBBatchClose){
        cbFailedBatchClose.empIDForBatchClosePrompt = MPEmployeeManager.getCurrentEmployeeID()
        val mpIntKeyValueHashMap = HashMap<String,Int>()
        mpIntKeyValueHashMap["isPromptedUserForBatchClose"] = 1
        CouchbaseDBHelper2.updatePartialFieldInBatchClose(cbFailedBatchClose.batchCloseID, mpIntKeyValueHashMap)
    }


    /**
     * This will perform batch enquiry for AMP.
     */
    fun requestToOnlyBatchEnquiryOfAMP(ctx: Context?,listener: BatchCloseListener?=null){
        // Asks the terminal for its last batch, choosing the request by terminal type: CLOUD,
        // WLAN/USB or APIO. The result is shown as a LAST_BATCH report through
        // createBatchCloseDocumentNPrintReceiptForAMP with BATCH_ENQUIRY, which displays but does
        // not save. isClosingBatch is cleared only when a report parses. An error shows its
        // message in a dialog, or the no-information toast when it has none.
        val creditPaymentGatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        if(creditPaymentGatewayObj != null){
            if(creditPaymentGatewayObj.ccTerminalType == MPCCGatewayTerminalType.CLOUD.rawValue){
                QMessage.showLoader(localizedString(R.string.loading)+"...")
                MPAMPHelper.doCodeToGetLastBatchDetail(creditPaymentGatewayObj){response,mpError->
                    QMessage.hideLoader()
                    if(mpError == null && response is LinkedTreeMap<*,*>){
                        // The cloud reply nests the XML under responseData, then Payload; each
                        // level is type-checked before the cast.
                        val responseData = response["responseData"] as? LinkedTreeMap<*,*>
                        if(responseData != null && responseData["Payload"] is LinkedTreeMap<*,*>
                            && (responseData["Payload"] as LinkedTreeMap<*,*>)["response_xmldata_key"] is String){

                            val xmlResult = (responseData["Payload"] as LinkedTreeMap<*,*>)["response_xmldata_key"] as String
                            val batchReportObj = MPAMPHelper.parseAMPBatchReport(xmlResult)
                            // A reply that does not parse into a report ends with only the loader
                            // hidden.
                            if(batchReportObj != null){
                                batchReportObj.batchOptionType = MPBatchOptionType.LAST_BATCH
                                batchReportObj.processed = true // set it true for payment gateway response are either success fully or failure
                                batchReportObj.success = true
                                batchReportObj.gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
                                batchReportObj.terminalObj = MPTerminalManager.getTerminalObject()
                                createBatchCloseDocumentNPrintReceiptForAMP(ctx,batchCloseTypeParam = MPBatchCloseType.BATCH_ENQUIRY, batchReportObj = batchReportObj)
                                isClosingBatch = false
                            }
                        }
                    }else{
                        if(mpError?.displayMessage!= null)MPDialogManager.showSmallMessageDialog(message = mpError.displayMessage)
                        else QMessage.showToast(localizedString(R.string.no_batch_information_found))
                    }
                }
            }else if(creditPaymentGatewayObj.ccTerminalType == MPCCGatewayTerminalType.WLAN.rawValue || creditPaymentGatewayObj.ccTerminalType == MPCCGatewayTerminalType.USB.rawValue){
                QMessage.showLoader(localizedString(R.string.loading)+"...")
                MPAMPAgentHelper.doCodeToGetLastBatchDetail(creditPaymentGatewayObj){response,mpError->
                    QMessage.hideLoader()
                    if(mpError == null && response is HashMap<*,*>){
                        // The agent reply keeps the XML at the top level.
                        if(response["response_xmldata_key"] is String){
                            val xmlResult = response["response_xmldata_key"] as String
                            val batchReportObj = MPAMPHelper.parseAMPBatchReport(xmlResult)
                            if(batchReportObj != null){
                                batchReportObj.batchOptionType = MPBatchOptionType.LAST_BATCH
                                batchReportObj.processed = true // set it true for payment gateway response are either success fully or failure
                                batchReportObj.success = true
                                batchReportObj.gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
                                batchReportObj.terminalObj = MPTerminalManager.getTerminalObject()
                                createBatchCloseDocumentNPrintReceiptForAMP(ctx,batchCloseTypeParam = MPBatchCloseType.BATCH_ENQUIRY, batchReportObj = batchReportObj)
                                isClosingBatch = false
                            }
                        }
                    }else{
                        if(mpError?.displayMessage!= null)MPDialogManager.showSmallMessageDialog(message = mpError.displayMessage)
                        else QMessage.showToast(localizedString(R.string.no_batch_information_found))
                    }
                }
            }else if (creditPaymentGatewayObj.ccTerminalType == MPCCGatewayTerminalType.APIO.rawValue){
                QMessage.showLoader(localizedString(R.string.loading)+"...")
                MPAMPHelper.sendAMPLastBatchDetailRequestForApio(creditPaymentGatewayObj){response,mpError->
                    QMessage.hideLoader()
                    if(mpError == null && response is HashMap<*,*>){
                        // The APIO reply also carries the XML at the top level; a missing or
                        // non-String value ends the call silently.
                        val xmlResult = response["response_xmldata_key"] as? String
                        if(xmlResult != null){
                            val batchReportObj = MPAMPHelper.parseAMPBatchReport(xmlResult)
                            if(batchReportObj != null){
                                batchReportObj.batchOptionType = MPBatchOptionType.LAST_BATCH
                                batchReportObj.processed = true // set it true for payment gateway response are either success fully or failure
                                batchReportObj.success = true
                                batchReportObj.gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
                                batchReportObj.terminalObj = MPTerminalManager.getTerminalObject()
                                createBatchCloseDocumentNPrintReceiptForAMP(ctx,batchCloseTypeParam = MPBatchCloseType.BATCH_ENQUIRY, batchReportObj = batchReportObj)
                                isClosingBatch = false
                            }
                        }
                    }else{
                        if(mpError?.displayMessage!= null)MPDialogManager.showSmallMessageDialog(message = mpError.displayMessage)
                        else QMessage.showToast(localizedString(R.string.no_batch_information_found))
                    }
                }
            }
        }
    }

    /**
    This will be used to request the batch summary from the Dejavoo gateway
     */
    fun requestToOnlyBatchEnquiryDejavoo(ctx: Context?, listener: BatchCloseListener?=null){
        //Getting the payment gateway object which is CREDIT
        val creditPaymentGatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        // Requests the batch summary, with nothing happening and no loader shown when there is no
        // credit gateway. Every reply clears isClosingBatch and the loader. A successful one is
        // shown as a LAST_BATCH report through createBatchCloseDocPrintReceiptDejavoo with
        // BATCH_ENQUIRY, so nothing is saved.
        if(creditPaymentGatewayObj != null){
            QMessage.showLoader(localizedString(R.string.loading)+"...")
            MPDejavooHelper.startBatchSummaryRequest(creditPaymentGatewayObj){responseMap, mpError->
                isClosingBatch = false
                QMessage.hideLoader()
                if(mpError == null && responseMap != null){
                    val batchReportObj = MPDejavooHelper.parseDejavooBatchResponse(responseMap)
                    batchReportObj.batchOptionType = MPBatchOptionType.LAST_BATCH
                    batchReportObj.processed = true // set it true for payment gateway response are either success fully or failure
                    batchReportObj.success = true
                    batchReportObj.gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
                    batchReportObj.terminalObj = MPTerminalManager.getTerminalObject()
                    createBatchCloseDocPrintReceiptDejavoo(ctx,MPBatchCloseType.BATCH_ENQUIRY, batchReportObj)
                }else{
                    if(mpError?.displayMessage!= null)MPDialogManager.showSmallMessageDialog(message = mpError.displayMessage)
                    else QMessage.showToast(localizedString(R.string.no_batch_information_found))
                }
            }
        }
    }

    /**
     * This will perform actual batch enquiry for all gateway
     * @param currentObject Current Object that needed to processed.
     * @param aryManualClose Original array of all gateway objects
     */
    fun requestBatchEnquiryForAllGateway(currentObject: com.torsabex.quanticpos.model.datamodels.MPBatchReportDM, aryManualClose: ArrayList<com.torsabex.quanticpos.model.datamodels.MPBatchReportDM>,ctx: Context? = null){
        // Entries are matched by uniqueID, so aryManualClose must contain an entry with
        // currentObject's uniqueID for the result to count. An entry with no gatewayObj is marked
        // failed and processed right away. Once every entry is processed,
        // isAllResponseAchievedForDejavooEnquiry shows the summary.
        if(currentObject.gatewayObj != null){
            // The loader names the terminal: a displayName of "Front" appends "(Front)..." to the
            // loading text.
            QMessage.showLoader(localizedString(R.string.loading)+"("+(currentObject.terminalObj?.displayName ?: "")+")...")
            MPDejavooHelper.getDejavooOpenBatch(currentObject.gatewayObj!!){responseMap,mpError->
                handleAllGatewayBatchEnquiryResult(aryManualClose,ctx,currentObject,responseMap,mpError)
            }
        }else{
            QMessage.showToast(localizedString(R.string.merchant_id_missing))
            val obj = aryManualClose.firstOrNull{it.uniqueID == currentObject.uniqueID }
            if(obj!=null){
                obj.success = false
                obj.message = localizedString(R.string.merchant_id_missing)
                obj.processed = true
                isAllResponseAchievedForDejavooEnquiry(ctx, aryManualClose)
            }
        }
    }




    /**
     * Handles one gateway's Dejavoo enquiry result inside a multi-gateway run. The matching entry
     * in aryAllObj is found by uniqueID and marked processed, then the run is checked for
     * completion. A reply that cannot be parsed marks the entry processed and unsuccessful. If no
     * entry matches, nothing is marked and the summary is not shown.
     */
    private fun handleAllGatewayBatchEnquiryResult(aryAllObj: ArrayList<com.torsabex.quanticpos.model.datamodels.MPBatchReportDM>, context: Context?, obj: com.torsabex.quanticpos.model.datamodels.MPBatchReportDM, response: Map<String, Any?>?, error: MPError?) {
        val ctx = context ?: MPUtility.getCommonContext()
        if (error == null) {
            val dejavooBatchObj = MPDejavooHelper.parseBatchEnquiryOfDejavooWithTransact(response)
            val existingIndex = aryAllObj.find { it.uniqueID == obj.uniqueID }
            if (dejavooBatchObj != null && existingIndex != null) {
                existingIndex.isSuccess = true
                existingIndex.message = ""
                existingIndex.batchNum = dejavooBatchObj.batchNum
                existingIndex.chargeTotal = dejavooBatchObj.chargeTotal
                existingIndex.creditPurchaseCount = dejavooBatchObj.creditPurchaseCount
                existingIndex.aryTrans = dejavooBatchObj.aryTrans
                existingIndex.mid = dejavooBatchObj.mid
                existingIndex.totalTransactions = dejavooBatchObj.totalTransactions
                existingIndex.totalTip = dejavooBatchObj.totalTip
                existingIndex.isProcessed = true
                existingIndex.gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
                this.isAllResponseAchievedForDejavooEnquiry(ctx, aryAllObj)
            } else if (existingIndex != null) {
                existingIndex.isSuccess = false
                existingIndex.message = localizedString(R.string.no_batch_information_found)
                existingIndex.isProcessed = true
                this.isAllResponseAchievedForDejavooEnquiry(ctx, aryAllObj)
            }
        } else {
            // The error's display message is shown as a toast and kept on the entry; a null
            // message is stored as an empty string.
            if (error.getDisplayMessage() != null) {
                QMessage.showToast(error.getDisplayMessage()!!)
            }

            val existingIndex = aryAllObj.find { it.uniqueID == obj.uniqueID }
            if (existingIndex != null) {
                existingIndex.isSuccess = false
                existingIndex.message = error.getDisplayMessage() ?: ""
                existingIndex.isProcessed = true

                this.isAllResponseAchievedForDejavooEnquiry(ctx, aryAllObj)
            }
        }
    }

    /**
     * Runs after each entry is processed and returns early until every entry is processed. Then it
     * clears isClosingBatch and the loader and shows only the successful entries, each tagged
     * LAST_BATCH, in one report. Example: three gateways, one of which failed; when the third
     * reply arrives, two reports are shown. With no successful entry, nothing is shown.
     */
    private fun isAllResponseAchievedForDejavooEnquiry(ctx: Context?, aryAllObj: ArrayList<com.torsabex.quanticpos.model.datamodels.MPBatchReportDM>) {
        val existWithoutResponse = aryAllObj.any { !it.isProcessed }
        if (existWithoutResponse) {
            return
        }
        this.isClosingBatch = false
        QMessage.hideLoader()
        val summaryAry = ArrayList<com.torsabex.quanticpos.model.datamodels.MPBatchReportDM>()
        val aryForBatchSummary = aryAllObj.filter { it.isSuccess }
        if (aryForBatchSummary.isNullOrEmpty()) {
            return
        }
        summaryAry.addAll(aryForBatchSummary)
        for (obj in summaryAry) {
            obj.batchOptionType = MPBatchOptionType.LAST_BATCH
        }

        val aryDm = MPPrintableData.getBatchReportPrintableDejavoo(MPBatchCloseType.BATCH_ENQUIRY, summaryAry)
        val imageWithHtml = MPPrintableData.createBatchReportReceipt(ctx, MPBatchCloseType.BATCH_ENQUIRY, aryDm)
        MPDialogManager.showWebViewReportView("", imageWithHtml.second, imageWithHtml.first, localizedString(R.string.batch_detail))
    }

    /**
     * Asks MPValorHelper for the batch summary; nothing happens without a credit gateway. Every
     * reply clears isClosingBatch and the loader. A successful one is marked LAST_BATCH and shown
     * through createBatchCloseDocPrintReceiptValor with BATCH_ENQUIRY, which skips the save. The
     * parsed report may be null, while that method's print branches need it non-null.
     */
    fun requestToOnlyBatchEnquiryValor(ctx: Context, listener: BatchCloseListener? = null) {
        val gatewayObject: CBPaymentGateway? = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        if (gatewayObject == null) {
            return
        }

        QMessage.showLoader(localizedString(R.string.loading) + "...")
        MPValorHelper.startBatchSummaryRequest(gatewayObject) { response, errorObj ->
            this.isClosingBatch = false
            QMessage.hideLoader()
            if (errorObj == null && response != null) {
                val resDM = MPValorHelper.parseValorBatchResponse(response)
                resDM?.batchOptionType = MPBatchOptionType.LAST_BATCH
                resDM?.isProcessed = true
                resDM?.isSuccess = true
                resDM?.gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
                resDM?.terminalObj = MPTerminalManager.getTerminalObject()
                this.createBatchCloseDocPrintReceiptValor(ctx, MPBatchCloseType.BATCH_ENQUIRY, resDM)
            } else if (errorObj?.getDisplayMessage() != null) {
                MPDialogManager.showSmallMessageDialog(null, null, errorObj.getDisplayMessage(), null, null)
            } else {
                QMessage.showToast(localizedString(R.string.no_batch_information_found))
            }
        }
    }

    /**
     * Fetches the full batch detail for CLOUD or WLAN/USB terminals and shows it through
     * createBatchCloseDocumentNPrintReceiptForAMP with BATCH_REPORT. The document fields change in
     * memory but are not saved. Without a credit gateway nothing happens.
     */
    fun requestToAllBatchDetailOfAMP(ctx: Context, listener: BatchCloseListener? = null) {
        val gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        if (gatewayObj == null) {
            return
        }

        if (gatewayObj.ccTerminalType == MPCCGatewayTerminalType.CLOUD.rawValue) {
            QMessage.showLoader(localizedString(R.string.loading) + "...")
            MPAMPCommonHelper.doCodeToGetAllBatchDetail(gatewayObj) { response, error ->
                QMessage.hideLoader()
                if (error == null && response != null && response is LinkedTreeMap<*, *>) {
                    // Cloud responses carry the XML report under responseData -> Payload
                    val responseData = response["responseData"] as? LinkedTreeMap<*, *>
                    if (responseData != null) {
                        val payload = responseData["Payload"] as? LinkedTreeMap<*, *>
                        if (payload != null) {
                            val xml_data = payload["response_xmldata_key"] as? String
                            if (xml_data != null) {
                                val batchReportDM = MPAMPHelper.parseAMPBatchReport(xml_data)
                                if (batchReportDM != null) {
                                    batchReportDM.batchOptionType = MPBatchOptionType.BATCH_REPORT
                                    batchReportDM.isProcessed = true
                                    batchReportDM.isSuccess = true
                                    batchReportDM.gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
                                    batchReportDM.terminalObj = MPTerminalManager.getTerminalObject()
                                    this.createBatchCloseDocumentNPrintReceiptForAMP(ctx, MPBatchCloseType.BATCH_REPORT, batchReportDM)
                                    // isClosingBatch is cleared only once a report has parsed and
                                    // been shown.
                                    this.isClosingBatch = false
                                }
                            }
                        }
                    }
                } else if (error?.getDisplayMessage() != null) {
                    MPDialogManager.showSmallMessageDialog(null, null, error.getDisplayMessage(), null, null)
                } else {
                    QMessage.showToast(localizedString(R.string.no_batch_information_found))
                }
            }
        } else if (gatewayObj.ccTerminalType == MPCCGatewayTerminalType.WLAN.rawValue
            || gatewayObj.ccTerminalType == MPCCGatewayTerminalType.USB.rawValue) {
            QMessage.showLoader(localizedString(R.string.loading) + "...")
            MPAMPCommonHelper.doCodeToGetAllBatchDetail(gatewayObj) { response, error ->
                QMessage.hideLoader()
                if (error == null && response != null && response is HashMap<*, *>) {
                    // The agent reply carries the XML at the top level; anything other than a
                    // String ends the call silently.
                    val xml_data = response["response_xmldata_key"] as? String
                    if (xml_data != null) {
                        val batchReportDM = MPAMPHelper.parseAMPBatchReport(xml_data)
                        if (batchReportDM != null) {
                            batchReportDM.batchOptionType = MPBatchOptionType.BATCH_REPORT
                            batchReportDM.isProcessed = true
                            batchReportDM.isSuccess = true
                            batchReportDM.gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
                            batchReportDM.terminalObj = MPTerminalManager.getTerminalObject()
                            this.createBatchCloseDocumentNPrintReceiptForAMP(ctx, MPBatchCloseType.BATCH_REPORT, batchReportDM)
                            this.isClosingBatch = false
                        }
                    }
                } else if (error?.getDisplayMessage() != null) {
                    MPDialogManager.showSmallMessageDialog(null, null, error.getDisplayMessage(), null, null)
                } else {
                    QMessage.showToast(localizedString(R.string.no_batch_information_found))
                }
            }
        } else if (gatewayObj.ccTerminalType == MPCCGatewayTerminalType.APIO.rawValue) {

        }
    }

    /**
     * Logs the request and the reply, then parses any Map reply into a report tagged CLOSE_BATCH.
     * The report is shown through createBatchCloseDocumentNPrintReceiptForQuest with BATCH_REPORT,
     * which displays without saving. The loader appears only after the credit gateway check has
     * passed.
     */
    fun requestToAllBatchDetailOfQuest(ctx: Context, listener: BatchCloseListener? = null) {
        val gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        if (gatewayObj == null) {
            return
        }

        QMessage.showLoader(localizedString(R.string.loading) + "...")
        // The request carries the credit gateway's gatewayID, or an empty string when it has none.
        val batchReqObj = MPQuestHelper.getBatchDetailRequest(MPPaymentGatewayManager.getCreditPaymentGateway()?.gatewayID ?: "")
        val loggerObj = MPDeviceLogManager.createTransactionRequestLoging(MPPaymentRequestObject(), toJsonString(batchReqObj))
        MPQuestHelper.sendQuestBatchDetailRequest(batchReqObj) { response, errorObj ->
            MPDeviceLogManager.createTransactionResponseLoging(response, loggerObj, null, errorObj)
            QMessage.hideLoader()
            if (response is Map<*, *>) {
                val batchDetailDM = MPQuestHelper.parseQuestBatchResponse(response as Map<String, Any>)
                if (batchDetailDM != null) {
                    batchDetailDM.batchOptionType = MPBatchOptionType.CLOSE_BATCH
                    batchDetailDM.isProcessed = true
                    batchDetailDM.isSuccess = true
                    batchDetailDM.gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
                    batchDetailDM.terminalObj = MPTerminalManager.getTerminalObject()
                    this.createBatchCloseDocumentNPrintReceiptForQuest(ctx, MPBatchCloseType.BATCH_REPORT, batchDetailDM)
                }
            } else if (errorObj?.getDisplayMessage() != null) {
                MPDialogManager.showSmallMessageDialog(null, null, errorObj.getDisplayMessage(), null, null)
            } else {
                QMessage.showToast(localizedString(R.string.no_batch_information_found))
            }
        }
    }



    /**
     * Lists open pre-auths for CLOUD or WLAN/USB terminals. The XML report is parsed, tagged
     * OPEN_PRE_AUTH and turned into the pre-auth dialog by createPreAuthListForAMP, and no batch
     * document is written. An error shows its message, or the no-pre-auth toast when it has none.
     */
    fun requestToAllOpenPreAuthDetailOfAMP(ctx: Context?, listener: BatchCloseListener? = null) {
        val gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        if (gateway != null) {
            if (gateway.ccTerminalType == MPCCGatewayTerminalType.CLOUD.rawValue) {
                QMessage.showLoader("${localizedString(R.string.loading)}...")

                MPAMPCommonHelper.doCodeToGetAllOpenPreAuthDetail(
                    gateway
                ) { data, error ->
                    QMessage.hideLoader()

                    if (error == null && data is LinkedTreeMap<*, *>) {
                        val responseData = data["responseData"] as? LinkedTreeMap<*, *>
                        if (responseData != null) {
                            val payload = responseData["Payload"]
                            if (payload is LinkedTreeMap<*, *>) {
                                // A reply without the XML string returns from the callback with
                                // the loader already hidden and no message.
                                if (
                                    payload["response_xmldata_key"] == null
                                    ||
                                    payload["response_xmldata_key"] !is String
                                ) {
                                    return@doCodeToGetAllOpenPreAuthDetail
                                }
                                val batchEnquiryXMLValue =
                                    payload["response_xmldata_key"] as String

                                val mReport = MPAMPHelper.parseAMPBatchReport(
                                    batchEnquiryXMLValue
                                )
                                if (mReport != null) {
                                    mReport.batchOptionType = MPBatchOptionType.OPEN_PRE_AUTH
                                    mReport.processed = true
                                    mReport.success = true
                                    mReport.gatewayObj =
                                        MPPaymentGatewayManager.getCurrentGatewayByType(
                                            MPPaymentGatewayType.CREDIT
                                        )
                                    mReport.terminalObj = MPTerminalManager.getTerminalObject()

                                    createPreAuthListForAMP(
                                        ctx,
                                        MPBatchCloseType.OPEN_PRE_AUTH,
                                        mReport
                                    )

                                    isClosingBatch = false
                                }

                            }
                        }
                    } else if (error?.displayMessage != null) {
                        MPDialogManager.showSmallMessageDialog(
                            message = error.displayMessage,
                        )
                    } else {
                        QMessage.showToast(localizedString(R.string.no_pre_auth_transactions_found))
                    }
                }
            } else if (
                gateway.ccTerminalType == MPCCGatewayTerminalType.WLAN.rawValue
                ||
                gateway.ccTerminalType == MPCCGatewayTerminalType.USB.rawValue
            ) {

                QMessage.showLoader("${localizedString(R.string.loading)}...")

                MPAMPCommonHelper.doCodeToGetAllOpenPreAuthDetail(
                    gateway
                ) { data, error ->

                    QMessage.hideLoader()

                    if (error == null && data is HashMap<*, *>) {
                        // Same early return as the cloud branch when the flat reply has no XML
                        // string.
                        if (
                            data["response_xmldata_key"] == null
                            ||
                            data["response_xmldata_key"] !is String
                        ) {
                            return@doCodeToGetAllOpenPreAuthDetail
                        }

                        val batchEnquiryXMLValue =
                            data["response_xmldata_key"] as String

                        val mReport = MPAMPHelper.parseAMPBatchReport(
                            batchEnquiryXMLValue
                        )
                        if (mReport != null) {
                            mReport.batchOptionType = MPBatchOptionType.OPEN_PRE_AUTH
                            mReport.processed = true
                            mReport.success = true
                            mReport.gatewayObj =
                                MPPaymentGatewayManager.getCurrentGatewayByType(
                                    MPPaymentGatewayType.CREDIT
                                )
                            mReport.terminalObj = MPTerminalManager.getTerminalObject()

                            createPreAuthListForAMP(
                                ctx,
                                MPBatchCloseType.OPEN_PRE_AUTH,
                                mReport
                            )

                            isClosingBatch = false
                        }
                    } else if (error?.displayMessage != null) {
                        MPDialogManager.showSmallMessageDialog(
                            message = error.displayMessage,
                        )
                    } else {
                        QMessage.showToast(localizedString(R.string.no_pre_auth_transactions_found))
                    }

                }

            }
        }
    }

    /**
     * Shows the loader before checking for a credit gateway, so the no-gateway path has to hide it
     * again. The reply must carry an "iposhpresponse" map. The parsed report is displayed through
     * createAllCloseBatchDocPrintReceipt with BATCH_ENQUIRY, which skips the save. An error with
     * an empty display message falls back to no_batch_information_found.
     */
    fun requestToBatchEnquiryDejavoo(ctx: Context) {
        QMessage.showLoader("${localizedString(R.string.loading)}...")

        val gateway = MPPaymentGatewayManager.getCreditPaymentGateway()
        if (gateway != null) {
            MPDejavooHelper.getDejavooOpenBatch(
                gateway,
            ) { data, error ->

                QMessage.hideLoader()

                if (error == null) {
                    if (data != null) {
                        if (data["iposhpresponse"] != null && data["iposhpresponse"] is Map<*, *>) {
                            val mReport = MPDejavooHelper.parseBatchEnquiryOfDejavooWithTransact(
                                data
                            )
                            if (mReport != null) {
                                mReport.batchOptionType = MPBatchOptionType.BATCH_ENQUIRY
                                mReport.processed = true
                                // success is false only when batchNum is empty and message is not.
                                // An empty batchNum with the message "No batch" fails, while both
                                // fields empty still counts as success.
                                if (mReport.batchNum.isEmpty() && mReport.message
                                        .isNotEmpty()
                                ) {
                                    mReport.success = false
                                } else {
                                    mReport.success = true
                                }
                                mReport.gatewayObj =
                                    MPPaymentGatewayManager.getCurrentGatewayByType(
                                        MPPaymentGatewayType.CREDIT
                                    )
                                mReport.terminalObj = MPTerminalManager.getTerminalObject()

                                createAllCloseBatchDocPrintReceipt(
                                    ctx,
                                    MPBatchCloseType.BATCH_ENQUIRY,
                                    mReport
                                )
                            }
                        } else {
                            QMessage.showToast(localizedString(R.string.no_batch_information_found))
                        }
                    } else {
                        QMessage.showToast(localizedString(R.string.no_batch_information_found))
                    }
                } else {

                    val errorMessage = error.displayMessage

                    QMessage.showErrorMessagePrompt(
                        errorMessage.ifEmpty {
                            localizedString(R.string.no_batch_information_found)
                        }
                    )
                }
            }
        } else {
            QMessage.hideLoader()
            QMessage.showToast(message = localizedString(R.string.no_batch_information_found))
        }
    }


    /**
     * What the batch screens hear from a batch close: every member has an empty default, so a
     * listener overrides only what it needs.
     */
    interface BatchCloseListener {
        fun didCloseBatch(ctx : Context, batchType : MPBatchCloseType, response : com.torsabex.quanticpos.model.datamodels.MPBatchReportDM) {}
        fun didEnquiryBatch(response : MPBatchCloseManager.MPBatchEnqTransDM?, error : String?) {}
        fun onBatchClose() {}
        fun onBatchEnquiry() {}
        fun onShowTransaction() {}
        fun onBatchReportSelect(mReport: com.torsabex.quanticpos.model.datamodels.MPBatchReportDM) {}
        fun onBatchDetailReport() {}
        fun onBatchCancelled() {}
        fun onDrawerClicked() {}
        fun onPrint() {}
        fun onBatchCloseCompleted(message: String = "") {}
        fun onBatchCalculated(batchTotal: Double = 0.0) {}
        fun reportGenerated(report: com.torsabex.quanticpos.model.datamodels.MPBatchReportDM) {}
        /**
         * calculateBatchTotals delivers a run's failure here on the main thread, with the
         * exception's message or its toString text.
         */
        fun failure(message: String) {}
        /**
         * startClosingBatchOnCardConnect calls this from the IO dispatcher with a null report,
         * error and batch numbers, and isEnquiry false.
         */
        fun onComplete(report: com.torsabex.quanticpos.model.datamodels.MPBatchReportDM?, error: String?, batchNumbers: List<Int>?, batchType: MPBatchCloseType, isEnquiry: Boolean) {}
    }

    /**
     * One transaction row of a batch enquiry. requestToOnlyBatchEnquiryOfCardConnect fills
     * satlStatus, amount and transactionRef, and createPreAuthListForAMP reads transAmount,
     * cardType, last4, invoiceNum and referenceNumber. It is also the response type of
     * BatchCloseListener.didEnquiryBatch.
     */
    class MPBatchEnqTransDM : Parcelable {
        var amount = 0.0
        var tipAmount = 0.0
        var transAmount = 0.0
        var transactionRef: String = ""
        var satlStatus: String = ""
        var invoiceNum: String = ""
        var referenceNumber: String = ""
        var transType: String = ""
        var transDate: String = ""
        var transTime: String = ""
        /**
         * Combined with last4 as "cardType(last4)" in the pre-auth rows when it is non-empty.
         */
        var cardType: String = ""
        var last4: String = ""
        var authCode = ""

        constructor() {}

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        companion object CREATOR : Parcelable.Creator<MPBatchEnqTransDM> {
            override fun createFromParcel(parcel: Parcel): MPBatchEnqTransDM {
                parcel.readInt()
                return MPBatchEnqTransDM()
            }

            override fun newArray(size: Int): Array<MPBatchEnqTransDM?> {
                return arrayOfNulls(size)
            }
        }
    }
}
