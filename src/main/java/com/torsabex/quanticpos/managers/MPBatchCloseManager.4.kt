package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper.saveBatchCloseDocument
import com.torsabex.quanticpos.couchbase.CouchbaseHelper.getCouchbaseDatabase
import com.torsabex.quanticpos.helpers.MPBatchCloseType
import com.torsabex.quanticpos.helpers.MPGlobalCache.Companion.globalContext
import com.torsabex.quanticpos.helpers.MPUtility.currentMilliSecond
import com.torsabex.quanticpos.helpers.MPUtility.getLocalCalender
import com.torsabex.quanticpos.helpers.MPUtility.isNetworkAvailable
import com.torsabex.quanticpos.helpers.MPUtility.uniqueUuid
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.paymenthelpers.MPCardConnectHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.managers.MPConfigurationManager.getConfigurationIntValueForKey
import com.torsabex.quanticpos.managers.MPConfigurationManager.getConfigurationStringValueForKey
import com.torsabex.quanticpos.managers.MPDeviceLogManager.createTransactionRequestLoging
import com.torsabex.quanticpos.managers.MPDeviceLogManager.createTransactionResponseLoging
import com.torsabex.quanticpos.managers.MPDeviceSettingManager.buildVersionNumber
import com.torsabex.quanticpos.managers.MPDialogManager.showWebViewReportView
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager.getCreditPaymentGateway
import com.torsabex.quanticpos.managers.MPTerminalManager.terminalID
import com.torsabex.quanticpos.model.MPOrderPayment
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBBatchClose
import com.torsabex.quanticpos.model.datamodels.MPBatchReportDM
import com.torsabex.quanticpos.model.datamodels.MPReceiptDM
import com.torsabex.quanticpos.receipts.MPPrintableData
import com.pax.poslink.BatchRequest
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import kotlin.Pair
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object MPBatchCloseManager {

    /**
     * Prevents checkForAutoCloseBatch from starting a second automatic close while one is running.
     */
    private var isClosingBatch = false
    private var batchCloseCalendar: Calendar? = null
    private var showTransactionDetailinBatch = false
    private var ordersList: ArrayList<MPOrderPayment>? = null
    /**
     * When true, reports after a close are shown only if printReceiptAfterBatchClose is 1.
     */
    var oneShot = false


    private fun createBatchCloseDocumentNPrintReceiptForAMP(
        ctx: Context?,
        batchType: MPBatchCloseType,
        response: MPBatchReportDM
    ) {
        cbBatchClose.totalTransactions = response.creditCount
        cbBatchClose.batchNum = response.batchNum

        cbBatchClose.message = response.message
        cbBatchClose.mid = response.mid

        // This is reached only from a successful gateway response, so success is always 1 here.
        cbBatchClose.success = 1

        // Only MANUAL sets source; other types keep whatever source the document already has.
        if (batchType == MPBatchCloseType.MANUAL) {
            cbBatchClose.source = 1
        }

        // Only the exact value 1 turns printing on; any other stored value counts as off.
        val printReceipt = if (getConfigurationIntValueForKey(
                "printReceiptAfterBatchClose",
                0
            ) == 1
        ) {
            true
        } else {
            false
        }

        // The auto report stays on only while the key is exactly 0.
        val bacthPrintReport = if (getConfigurationIntValueForKey(
                "disableAutoBatchPrintReport",
                0
            ) == 0
        ) {
            true
        } else {
            false
        }

        // A report is shown in all cases when oneShot is false. When oneShot is true it is shown
        // only if printReceiptAfterBatchClose is 1. For example, with oneShot true and the key at
        // 0, no report appears for any batch type.
        if (!oneShot || (printReceipt == true && oneShot == true)) {
            // AUTO closes also skip the report when disableAutoBatchPrintReport is non-zero.
            // MANUAL and other types still show it in that case.
            if (!(batchType == MPBatchCloseType.AUTO && bacthPrintReport == false)) {
                val batchPrintableReceipt =
                    MPPrintableData.getHTMLForAMPBatchClose(batchType, arrayListOf(response))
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

        // Enquiry and report runs return without saving here. The Pax response handler still calls
        // saveInCouchBase after this returns, for every batch type.
        when (batchType) {
            MPBatchCloseType.BATCH_ENQUIRY, MPBatchCloseType.BATCH_REPORT -> {
                return
            }
            else -> {
                saveBatchCloseDocument(cbBatchClose)
            }
        }
    }

    private fun createBatchCloseDocumentNPrintReceiptForPositiveApp(
        ctx: Context?,
        batchType: MPBatchCloseType,
        response: MPBatchReportDM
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


    private fun createBatchCloseDocumentNPrintReceiptForQuest(
        ctx: Context?,
        batchType: MPBatchCloseType,
        response: MPBatchReportDM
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
     * Unlike the Pax variants, this one never saves and never sets message or mid. The caller
     * saves the document afterwards.
     */
    private fun createBatchCloseDocumentNPrintReceiptForCardConnect(
        ctx: Context?,
        batchType: MPBatchCloseType,
        response: MPBatchReportDM
    ) {
        // The total comes from counts already stored on cbBatchClose, not from response, so they
        // must be filled in before this runs. For example, credit 5, debit 2 and EBT 1 give 8.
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

        if (!oneShot || (printReceipt == true && oneShot == true)) {
            if (!(batchType == MPBatchCloseType.AUTO && bacthPrintReport == false)) {
                var batchPrintableReceipt =
                    MPPrintableData.getBatchPrintableCardConnectReceipt(response)

                // When transaction detail is on, the receipt gets two blank lines, a separator, a
                // "Transaction List" heading and a dotted spacer. The rows built from ordersList
                // follow, and only the first element of the returned pair is kept.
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

    private fun saveInCouchBase() {
        CouchbaseDBHelper.saveBatchCloseDocument(cbBatchClose)
    }

    private fun createBatchCloseDocument() {
        // This replaces the shared document, so anything set on the previous instance, including
        // batchCloseType, is lost.
        cbBatchClose = CBBatchClose()
        cbBatchClose.batchCloseID = uniqueUuid
        cbBatchClose.batchCloseTime = currentMilliSecond
        cbBatchClose.dateCreated = currentMilliSecond
        cbBatchClose.dateModified = currentMilliSecond
        cbBatchClose.buildNumber = buildVersionNumber
        cbBatchClose.gateway = MPPaymentGatewayManager.getCreditPaymentGateway()?.name
        cbBatchClose.status = 1
        cbBatchClose.terminalID = terminalID
        // Network status is captured once, when the document is created, as 1 for online and 0 for
        // offline.
        if (isNetworkAvailable(globalContext)) {
            cbBatchClose.networkStatus = 1
        } else {
            cbBatchClose.networkStatus = 0
        }
    }

    // Receives the Pax gateway's results for a batch close started on this terminal.
    private class StartClosingBatchOnPaxListener(
            private val map: HashMap<String, Any>,
            private val ctx: Context?,
            private val batchType: MPBatchCloseType,
            private val listener: BatchCloseListener?
        ) :
            PaxGatewayListener {
            /**
             * A gateway failure hides the loader and shows an abort message. The listener is not
             * called and nothing is saved.
             */
            public override fun onGatewayFail() {
                QMessage.apply {
                    hideLoader()
                    showError(
                        localizedString(R.string.batch_close_failed_batch_was_aborted_check_gateway),
                        "alertCancel"
                    )
                }
            }

            public override fun gatewayRespone(resp: Any?) {
                createTransactionResponseLoging(resp, map)

                var batchNum = 0
                var guid = ""

                var amexCreditCount = 0
                var amexCreditAmount = 0.0

                var amexSaleCount = 0
                var dinerCreditCount = 0
                var dinerCreditAmount = 0.0

                var dinerSaleCount = 0
                var dinerSaleAmount = 0.0

                var discoverCreditCount = 0
                var discoverCreditAmount = 0.0
                var discoverSaleCount = 0
                var discoverSaleAmount = 0.0

                var ebtSaleCount = 0
                var ebtSaleAmount = 0.0

                var creditCount = 0
                var creditAmount = 0.0
                var debitCount = 0
                var debitAmount = 0.0
                var saleCount = 0
                var saleAmount = 0.0

                var ecCount = 0
                var ecAmount = 0.0

                var jcbSaleCount = 0
                var jcbSaleAmount = 0.0
                var jcbCreditAmount = 0.0

                var masterCreditCount = 0
                var masterCreditAmount = 0.0
                var masterSaleCount = 0
                var masterSaleAmount = 0.0

                var visaCount = 0
                var visaAmount = 0.0

                // The gateway response is expected as a Pair: first is a map with "guid" and
                // second is a map of batch counters. Anything else leaves every counter at zero
                // and guid empty, and processing continues with those values.
                var m_resp = resp as? Pair<*, *>

                if (m_resp?.first is Map<*, *>) {
                    val dict = m_resp.first as Map<String, Any?>
                    guid = dict["guid"] as? String ?: ""
                }

                if (m_resp?.second is Map<*, *>) {
                    val dict = m_resp.second as Map<String, Any?>
                    // Reading each counter follows one rule: the let stores the value only when
                    // fromAnyToInt or fromAnyToDouble returns non-null, so a missing or
                    // unconvertible key leaves that counter at 0 or 0.0.
                    if (fromAnyToInt(dict["batchnum"])?.let { batchNum = it }
                            .toString().length <= 0) {
                        QMessage.showError(
                            localizedString(R.string.there_are_no_transactions_in_batch)
                        )
                        return
                    }
                    if (fromAnyToInt(dict["AmexCreditCount"])?.let { amexCreditCount = it }
                            .toString().length > 0) {
                        amexCreditCount = fromAnyToInt(dict["AmexCreditCount"]) ?: 0
                    }
                    if (fromAnyToDouble(dict["AmexCreditAmount"])?.let { amexCreditAmount = it }
                            .toString().length > 0) {
                        amexCreditAmount = fromAnyToDouble(dict["AmexCreditAmount"]) ?: 0.0
                    }
                    if (fromAnyToInt(dict["AmexSaleCount"])?.let { amexSaleCount = it }
                            .toString().length > 0) {
                        amexSaleCount = fromAnyToInt(dict["AmexSaleCount"]) ?: 0
                    }
                    if (fromAnyToInt(dict["DinerCreditCount"])?.let { dinerCreditCount = it }
                            .toString().length > 0) {
                        dinerCreditCount = fromAnyToInt(dict["DinerCreditCount"]) ?: 0
                    }
                    if (fromAnyToDouble(dict["DinerCreditAmount"])?.let { dinerCreditAmount = it }
                            .toString().length > 0) {
                        dinerCreditAmount = fromAnyToDouble(dict["DinerCreditAmount"]) ?: 0.0
                    }
                    if (fromAnyToInt(dict["DinerSaleCount"])?.let { dinerSaleCount = it }
                            .toString().length > 0) {
                        dinerSaleCount = fromAnyToInt(dict["DinerSaleCount"]) ?: 0
                    }
                    if (fromAnyToDouble(dict["DinerSaleAmount"])?.let { dinerSaleAmount = it }
                            .toString().length > 0) {
                        dinerSaleAmount = fromAnyToDouble(dict["DinerSaleAmount"]) ?: 0.0
                    }

                    if (fromAnyToInt(dict["DiscoverCreditCount"])?.let { discoverCreditCount = it }
                            .toString().length > 0) {
                        discoverCreditCount = fromAnyToInt(dict["DiscoverCreditCount"]) ?: 0
                    }
                    if (fromAnyToDouble(dict["DiscoverCreditAmount"])?.let { discoverCreditAmount = it }
                            .toString().length > 0) {
                        discoverCreditAmount = fromAnyToDouble(dict["DiscoverCreditAmount"]) ?: 0.0
                    }
                    if (fromAnyToInt(dict["DiscoverSaleCount"])?.let { discoverSaleCount = it }
                            .toString().length > 0) {
                        discoverSaleCount = fromAnyToInt(dict["DiscoverSaleCount"]) ?: 0
                    }
                    if (fromAnyToDouble(dict["DiscoverSaleAmount"])?.let { discoverSaleAmount = it }
                            .toString().length > 0) {
                        discoverSaleAmount = fromAnyToDouble(dict["DiscoverSaleAmount"]) ?: 0.0
                    }

                    if (fromAnyToInt(dict["EbtCreditCount"])?.let { ebtSaleCount = it }
                            .toString().length > 0) {
                        ebtSaleCount = fromAnyToInt(dict["EbtCreditCount"]) ?: 0
                    }
                    if (fromAnyToDouble(dict["EbtCreditAmount"])?.let { ebtSaleAmount = it }
                            .toString().length > 0) {
                        ebtSaleAmount = fromAnyToDouble(dict["EbtCreditAmount"]) ?: 0.0
                    }
                    if (fromAnyToInt(dict["CreditCount"])?.let { creditCount = it }
                            .toString().length > 0) {
                        creditCount = fromAnyToInt(dict["CreditCount"]) ?: 0
                    }
                    if (fromAnyToDouble(dict["CreditAmount"])?.let { creditAmount = it }
                            .toString().length > 0) {
                        creditAmount = fromAnyToDouble(dict["CreditAmount"]) ?: 0.0
                    }
                    if (fromAnyToInt(dict["DebitCount"])?.let { debitCount = it }
                            .toString().length > 0) {
                        debitCount = fromAnyToInt(dict["DebitCount"]) ?: 0
                    }
                    if (fromAnyToDouble(dict["DebitAmount"])?.let { debitAmount = it }
                            .toString().length > 0) {
                        debitAmount = fromAnyToDouble(dict["DebitAmount"]) ?: 0.0
                    }
                    if (fromAnyToInt(dict["SaleCount"])?.let { saleCount = it }
                            .toString().length > 0) {
                        saleCount = fromAnyToInt(dict["SaleCount"]) ?: 0
                    }
                    if (fromAnyToDouble(dict["SaleAmount"])?.let { saleAmount = it }
                            .toString().length > 0) {
                        saleAmount = fromAnyToDouble(dict["SaleAmount"]) ?: 0.0
                    }

                    if (fromAnyToInt(dict["ECCount"])?.let { ecCount = it }
                            .toString().length > 0) {
                        ecCount = fromAnyToInt(dict["ECCount"]) ?: 0
                    }
                    if (fromAnyToDouble(dict["ECAmount"])?.let { ecAmount = it }
                            .toString().length > 0) {
                        ecAmount = fromAnyToDouble(dict["ECAmount"]) ?: 0.0
                    }
                    if (fromAnyToInt(dict["JcbSaleCount"])?.let { jcbSaleCount = it }
                            .toString().length > 0) {
                        jcbSaleCount = fromAnyToInt(dict["JcbSaleCount"]) ?: 0
                    }
                    if (fromAnyToDouble(dict["JcbSaleAmount"])?.let { jcbSaleAmount = it }
                            .toString().length > 0) {
                        jcbSaleAmount = fromAnyToDouble(dict["JcbSaleAmount"]) ?: 0.0
                    }
                    if (fromAnyToDouble(dict["JcbCreditAmount"])?.let { jcbCreditAmount = it }
                            .toString().length > 0) {
                        jcbCreditAmount = fromAnyToDouble(dict["JcbCreditAmount"]) ?: 0.0
                    }
                    if (fromAnyToInt(dict["MasterCreditCount"])?.let { masterCreditCount = it }
                            .toString().length > 0) {
                        masterCreditCount = fromAnyToInt(dict["MasterCreditCount"]) ?: 0
                    }
                    if (fromAnyToDouble(dict["MasterCreditAmount"])?.let { masterCreditAmount = it }
                            .toString().length > 0) {
                        masterCreditAmount = fromAnyToDouble(dict["MasterCreditAmount"]) ?: 0.0
                    }

                    if (fromAnyToInt(dict["MasterSaleCount"])?.let { masterSaleCount = it }
                            .toString().length > 0) {
                        masterSaleCount = fromAnyToInt(dict["MasterSaleCount"]) ?: 0
                    }
                    if (fromAnyToDouble(dict["MasterSaleAmount"])?.let { masterSaleAmount = it }
                            .toString().length > 0) {
                        masterSaleAmount = fromAnyToDouble(dict["MasterSaleAmount"]) ?: 0.0
                    }

                    if (fromAnyToInt(dict["VisaCount"])?.let { visaCount = it }
                            .toString().length > 0) {
                        visaCount = fromAnyToInt(dict["VisaCount"]) ?: 0
                    }
                    if (fromAnyToDouble(dict["VisaAmount"])?.let { visaAmount = it }
                            .toString().length > 0) {
                        visaAmount = fromAnyToDouble(dict["VisaAmount"]) ?: 0.0
                    }

                }

                // A guid of "-1" stops processing before any document is filled or saved and
                // before the listener is called.
                if (guid.equals("-1")) {
                    QMessage.apply {
                        hideLoader()
                        showError(
                            localizedString(R.string.unknown_error)
                                .prependErrorText(),
                            "alertCancel"
                        )
                    }
                    return
                }


                // Gateway and report names do not line up one to one. Pax "Credit" counters feed
                // the report's "Debit" fields and Pax "Sale" counters feed its "Credit" fields.
                // For example, AmexCreditCount goes to amexDebitCount and AmexSaleCount goes to
                // amexCreditCount. totalTransactions is creditCount plus debitCount, so 7 credit
                // and 3 debit give 10.0; EBT and EC counts are not included.
                val reportDMObj = MPBatchReportDM(
                    totalTransactions = (creditCount + debitCount).toDouble(),
                    amexDebitCount = amexCreditCount.toDouble(),
                    amexDebitAmount = amexCreditAmount,
                    amexCreditCount = amexSaleCount.toDouble(),
                    dinerClubCreditCount = dinerCreditCount.toDouble(),
                    dinerClubCreditAmount = dinerCreditAmount,
                    dinerClubDebitCount = dinerSaleCount.toDouble(),
                    dinerClubDebitAmount = dinerSaleAmount,
                    discoverDebitCount = discoverCreditCount.toDouble(),
                    discoverDebitAmount = discoverCreditAmount,
                    discoverCreditCount = discoverSaleCount.toDouble(),
                    discoverCreditAmount = discoverSaleAmount,
                    ebtCount = ebtSaleCount.toDouble(),
                    ebtAmount = ebtSaleAmount,
                    creditCount = creditCount.toDouble(),
                    creditAmount = creditAmount,
                    debitCount = debitCount.toDouble(),
                    debitAmount = debitAmount,
                    saleCount = saleCount.toDouble(),
                    saleAmount = saleAmount,
                    ecCount = ecCount.toDouble(),
                    ecAmount = ecAmount,
                    jcbDebitCount = jcbSaleCount.toDouble(),
                    jcbDebitAmount = jcbSaleAmount,
                    jcbCreditCount = jcbCreditAmount,
                    masterdebitCount = masterCreditCount.toDouble(),
                    masterDebitAmount = masterCreditAmount,
                    masterCreditCount = masterSaleCount.toDouble(),
                    masterCreditAmount = masterSaleAmount,
                    visaCount = visaCount.toDouble(),
                    visaAmount = visaAmount,
                    batchNum = batchNum.toDouble()
                )
                // Only these three context types lead to a document, a message or a listener call.
                // Any other context, including null, matches no branch, so nothing is saved, the
                // loader is not hidden and the listener is never called.
                when (this.ctx) {
                    is HomeActivity -> {
                        when (MPConstants.applicationType) {
                            AMP -> createBatchCloseDocumentNPrintReceiptForAMP(
                                ctx,
                                batchType,
                                reportDMObj
                            )
                            POSITIVE -> createBatchCloseDocumentNPrintReceiptForPositiveApp(
                                ctx,
                                batchType,
                                reportDMObj
                            )
                            VERGO -> createBatchCloseDocumentNPrintReceiptForQuest(
                                ctx,
                                batchType,
                                reportDMObj
                            )
                            else -> createTransactionResponseLoging(resp, map)
                        }
                        saveInCouchBase()
                        // The listener is called on an IO dispatcher thread, so any UI work inside
                        // onComplete must switch to the main thread itself.
                        CoroutineScope(Dispatchers.IO).launch {
                            listener?.onComplete(
                                null,
                                null,
                                listOf(batchNum),
                                batchType,
                                false
                            )
                        }
                    }
                    is BatchesActivity -> {
                        when (MPConstants.applicationType) {
                            AMP -> createBatchCloseDocumentNPrintReceiptForAMP(
                                ctx,
                                batchType,
                                reportDMObj
                            )
                            POSITIVE -> createBatchCloseDocumentNPrintReceiptForPositiveApp(
                                ctx,
                                batchType,
                                reportDMObj
                            )
                            VERGO -> createBatchCloseDocumentNPrintReceiptForQuest(
                                ctx,
                                batchType,
                                reportDMObj
                            )
                            else -> createTransactionResponseLoging(resp, map)
                        }
                        saveInCouchBase()
                        // The success message is posted to the UI thread, while onComplete runs in
                        // the same IO coroutine without waiting for it.
                        CoroutineScope(Dispatchers.IO).launch {
                            (ctx as BatchesActivity).runOnUiThread {
                                QMessage.apply {
                                    hideLoader()
                                    showError(
                                        localizedString(R.string.batch_successfully_closed)
                                            .prependSuccessText()
                                    )
                                }
                            }
                            listener?.onComplete(
                                null,
                                null,
                                listOf(batchNum),
                                batchType,
                                false
                            )
                        }
                    }
                    is BatchCloseActivity -> {
                        when (MPConstants.applicationType) {
                            AMP -> createBatchCloseDocumentNPrintReceiptForAMP(
                                ctx,
                                batchType,
                                reportDMObj
                            )
                            POSITIVE -> createBatchCloseDocumentNPrintReceiptForPositiveApp(
                                ctx,
                                batchType,
                                reportDMObj
                            )
                            VERGO -> createBatchCloseDocumentNPrintReceiptForQuest(
                                ctx,
                                batchType,
                                reportDMObj
                            )
                            else -> createTransactionResponseLoging(resp, map)
                        }
                        // Enquiries get the "enquired" text with one OK label; all other types get
                        // the "closed" text with the other label. OK finishes the screen unless it
                        // is already finishing.
                        runOnUIThread {
                            QMessage.apply {
                                hideLoader()
                                showError(
                                    if (batchType == MPBatchCloseType.BATCH_ENQUIRY) {
                                        localizedString(R.string.batch_enquired_successfully)
                                            .prependSuccessText()
                                    } else {
                                        localizedString(R.string.batch_closed_successfully)
                                            .prependSuccessText()
                                    },
                                    if (batchType == MPBatchCloseType.BATCH_ENQUIRY)
                                        localizedString(R.string.ok)
                                    else localizedString(R.string.ok2)
                                )
                                addOkListener {
                                    if ((ctx as? BatchCloseActivity)?.isFinishing == false) {
                                        ctx?.finishActivity()
                                    }
                                }
                            }
                        }
                        saveInCouchBase()
                        CoroutineScope(Dispatchers.IO).launch {
                            listener?.onComplete(
                                null,
                                null,
                                listOf(batchNum),
                                batchType,
                                false
                            )
                        }
                    }
                }
            }

            public override fun gatewayBatchCloseResponse(resp: Any?) {
                try {
                    val data = resp as Map<String, Any?>
                    // A missing result_code leaves -2, which matches no branch, so nothing
                    // happens. A non-numeric code, a null resp or a non-Map resp throws, and the
                    // exception is only printed.
                    val resultCodeStr = data["result_code"] as String?
                    var resultCode = -2
                    resultCodeStr?.let { s ->
                        resultCode = s.toInt()
                    }

                    when (resultCode) {
                        -1 -> {

                        }
                        12, 22 -> {
                            // Each timeout result (12 or 22) shows a retry prompt while fewer than
                            // two have been counted; after that the close is reported as aborted.
                            // The count goes up as soon as the prompt is shown, not when the user
                            // answers.
                            if (MPPaxHelperManager.callBatchCloseCount < 2) {
                                QMessage.apply {
                                    titleText = localizedString(R.string.timeout)
                                    messageText =
                                        localizedString(R.string.batch_timeout_msg
                                        )
                                    showError(
                                        messageText?.toString()?.prependErrorText()
                                            ?: EMPTY_STRING,
                                        isOneButton = false
                                    )
                                    addOkListener {
                                        val batchRequest: BatchRequest =
                                            MPPaxHelperManager.batchRequest
                                        val paymentRequestObject = MPPaymentRequestObject()
                                        paymentRequestObject.gateway =
                                            MPPaymentGatewayManager.getCreditPaymentGateway()
                                        // Tapping OK resets the count to 0 and restarts the close
                                        // with a new listener that has the same map, context, type
                                        // and callback.
                                        MPPaxHelperManager.callBatchCloseCount = 0
                                        MPPaxHelperManager.startBatchClose(
                                            ctx,
                                            paymentRequestObject,
                                            batchRequest,
                                            StartClosingBatchOnPaxListener(
                                                map,
                                                ctx,
                                                batchType,
                                                listener
                                            )
                                        )
                                    }
                                    addCancelListener {

                                    }
                                }
                                MPPaxHelperManager.callBatchCloseCount += 1
                            } else {
                                QMessage.apply {
                                    hideLoader()
                                    showError(
                                        localizedString(R.string.batch_close_failed_batch_was_aborted_check_gateway).prependErrorText()
                                    )
                                    addOkListener {
                                    }
                                }
                            }
                        }
                        0, 1 -> {

                        }
                    }
                } catch (e: Exception) {
                    e.print()
                }
            }

        }

    fun startClosingBatchOnPax(
        ctx : Context?,
        batchType: MPBatchCloseType,
        listener: BatchCloseListener? = null
    ) {
        // The type is written onto the current cbBatchClose, and the response handlers fill and
        // save that same instance. createBatchCloseDocument must therefore have set up a new
        // document before the batch starts if a fresh record is wanted.
        val batchRequest: BatchRequest = MPPaxHelperManager.batchRequest

        val transactionObject = MPTransactionObject()
        // This request log map is passed to the listener so that the response can be logged
        // against the same request.
        val map: HashMap<String, Any> =
            createTransactionRequestLoging(transactionObject, batchRequest)

        // AUTO is stored as 2 and ONE_SHOT as 3. MANUAL, enquiry and report all map to 1.
        cbBatchClose.batchCloseType = when (batchType) {
            MPBatchCloseType.AUTO -> 2
            MPBatchCloseType.ONE_SHOT -> 3
            else -> 1
        }

        val paymentRequestObject = MPPaymentRequestObject()
        paymentRequestObject.gateway =
            MPPaymentGatewayManager.getCreditPaymentGateway()
        // The timeout retry count starts at 0 for every new close that is not a retry.
        MPPaxHelperManager.callBatchCloseCount = 0
        MPPaxHelperManager.startBatchClose(
            ctx,
            paymentRequestObject,
            batchRequest,
            StartClosingBatchOnPaxListener(
                map,
                ctx,
                batchType,
                listener
            )
        )
    }

    fun startClosingBatchOnCardConnect(
        ctx : Context?,
        batchType : MPBatchCloseType,
        listener : BatchCloseListener? = null
    ) {
        cbBatchClose.batchCloseType = when (batchType) {
            MPBatchCloseType.AUTO -> 2
            MPBatchCloseType.ONE_SHOT -> 3
            else -> 1
        }

        val batchRequest: BatchRequest = MPPaxHelperManager.batchRequest
        val transactionObject =
            MPPaymentManager.createTransactionObject("")
        // When createTransactionObject returns null, requestMap stays null and the Card Connect
        // response is not logged.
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

            // Success requires no error and a Map result. Any other outcome only shows the error
            // text and never calls the listener.
            if (error == null && result != null && result as? Map<String, Any> != null) {
                val response = result as Map<String, Any>
                val reportDMObj = MPBatchReportDM()
                // If a batch id comes back, receipt printing is left to the enquiry call, which
                // gets no listener. Otherwise the receipt is built from an empty MPBatchReportDM.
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
                // The document is saved in both branches above, and the listener receives a null
                // batch-number list.
                saveInCouchBase()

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
                val errorMessage = error?.displayMessage
                    ?: localizedString(R.string.unknown_error)
                QMessage.showErrorMessagePrompt(errorMessage)
            }
            // The loader is hidden on both the success and the error paths.
            QMessage.hideLoader()
        }
    }

    fun checkForAutoCloseBatch(ctx: Context?) {
        // No auto close is attempted until the local database is open.
        if (getCouchbaseDatabase() == null) {
            return
        }

        val gateway = getCreditPaymentGateway()
        if (gateway != null) {
            val batching = gateway.batching
            if (batching != null) {
                // Only gateways whose batching value is 2 close automatically; null or any other
                // value skips the check.
                if (batching == 2) {
                    val batchCloseTime =
                        getConfigurationStringValueForKey("batchCloseTime", "0")
                    if (batchCloseTime.length > 0 && !isClosingBatch) {
                        try {
                            // Calendar.after returns false when its argument is not a Calendar, so
                            // a null batchCloseCalendar never starts an auto close. The
                            // batchCloseTime string is only checked for length here and is never
                            // parsed.
                            if (getLocalCalender().after(batchCloseCalendar)) {
                                // The flag is set before the totals run, so later calls to this
                                // check skip while a close is in progress. This method never
                                // clears it.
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
}
