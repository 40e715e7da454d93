package com.torsabex.quanticpos.managers

import android.content.Context
import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.MPBatchCloseType
import com.torsabex.quanticpos.helpers.MPCCGatewayTerminalType
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.paymenthelpers.MPAMPAgentHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPAMPHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPositiveWeblinkHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPQuestHelper
import com.torsabex.quanticpos.views.reports.MPBatchReportDM
import java.util.HashMap

/**
 * Runs a batch close for the configured credit gateway. Each entry point follows the same order:
 * request, parse, mark as CLOSE_BATCH, totals, store, then AUTO or ONE_SHOT follow-up.
 */
object MPBatchCloseManager {

    /**
     * Kinds of batch operation a report can record. Every report produced in this object is tagged
     * CLOSE_BATCH.
     */
    enum class MPBatchOptionType {
        NONE, CLOSE_BATCH, BATCH_ENQUIRY, LAST_BATCH, BATCH_REPORT, OPEN_PRE_AUTH,

    }

    /**
     * Entry point for AMP gateways. It sends the close request for the credit gateway's terminal
     * type, turns the XML batch report into an MPBatchReportDM and runs the totals pass. It then
     * stores the report and finishes according to batchType. Casts to LinkedTreeMap<String, Any?>
     * are unchecked, which the annotation silences.
     */
    @Suppress("UNCHECKED_CAST")
    fun startClosingBatchOnAMP(
        ctx: Context,
        batchType: MPBatchCloseType,
        listener: BatchCloseListener? = null
    ) {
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

        // Without a credit gateway, or with a terminal type other than CLOUD, WLAN, USB or APIO,
        // the method ends without a request, dialog or listener call.
        val creditGateway = MPPaymentGatewayManager.getCreditPaymentGateway()

        creditGateway?.let { gateway ->

            if (gateway.ccTerminalType == MPCCGatewayTerminalType.CLOUD.rawValue) {


                // The cloud reply arrives as a Gson LinkedTreeMap, which Gson uses for JSON
                // objects read without a target type.
                MPAMPHelper.doCodeToAMPCloudCloseBatch(gateway) { response, error ->

                    if (error == null && response is LinkedTreeMap<*, *>) {

                        // Generic arguments are erased at runtime, so this cast only asserts
                        // LinkedTreeMap. The value types are checked where each entry is read.
                        val ampResponse = response as LinkedTreeMap<String, Any?>
                        val responseData =
                            ampResponse["responseData"] as? LinkedTreeMap<String, Any?>

                        // Cloud replies may nest the XML report under responseData, then Payload,
                        // then response_xmldata_key, and each level is type-checked before the
                        // cast. When that path is incomplete, the else branch reads
                        // response_xmldata_key from the top level and requires a String there.
                        if (responseData != null && responseData["Payload"] is LinkedTreeMap<*, *> && (responseData["Payload"] as LinkedTreeMap<String, Any?>)["response_xmldata_key"] is String) {

                            val response_xmldata_key =
                                (responseData["Payload"] as LinkedTreeMap<String, Any?>)["response_xmldata_key"] as String

                            // A null parse result skips storing, printing and every listener call.
                            MPAMPHelper.parseAMPBatchReport(response_xmldata_key)?.let { batchReport ->

                                batchReport.batchOptionType =
                                    MPBatchCloseManager.MPBatchOptionType.CLOSE_BATCH

                                // Every report built here is marked processed and successful. The
                                // gateway attached is looked up again as the current CREDIT
                                // gateway rather than taken from the gateway used for the request.
                                batchReport.processed = true
                                batchReport.success = true
                                batchReport.gatewayObj =
                                    MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
                                batchReport.terminalObj = MPTerminalManager.terminalObject

                                // What follows is driven only through reportGenerated. The failure
                                // callback is empty, so if the totals pass fails, nothing is
                                // stored, printed or signalled. This cloud branch stores the
                                // report handed back by calculateBatchTotals.
                                calculateBatchTotals(true, object : BatchCloseListener {
                                    override fun reportGenerated(report: MPBatchReportDM) {
                                        // In the cloud branch the listener hears only failures; a
                                        // stored report is signalled by toast alone. An insert
                                        // error shows a toast and passes its displayMessage to the
                                        // listener.
                                        MPDataManager.insertBatchReport(
                                            report,
                                            onInsert = { insertedReport: MPBatchReportDM ->
                                                QMessage.showToast(localizedString(R.string.successfully_added))

                                                batchType?.let { type ->
                                                    if (type == MPBatchCloseType.AUTO) {
                                                        // For AUTO, closeBatches runs first and open
                                                        // pre-auths are fetched afterwards. A fresh login is
                                                        // flagged only when no pre-auth remains open. A
                                                        // fetch error is ignored and leaves the login flag
                                                        // as it was.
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
                                                        // For ONE_SHOT, the login flag is set only after the
                                                        // printer reports success. A print failure goes to
                                                        // the listener instead. Close types other than AUTO
                                                        // and ONE_SHOT skip both steps.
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
                                })

                            }

                        } else {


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


                                // This branch stores the parsed batchReport captured above. The
                                // report argument given to reportGenerated is not read.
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
                        // The error branch never calls the listener, so the user sees only a
                        // dialog. A null error paired with a response that is not a LinkedTreeMap
                        // also lands here and shows "Failed".
                        if (error?.errorCode == "-1007") {
                            // Code -1007 shows the error's own message, or an empty text when it
                            // has none. Both button handlers are empty.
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

                            // Code -1008 replaces the error's own message with the open bar tabs
                            // prompt. Both button handlers are empty, so nothing is retried from
                            // here.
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
                            // Any other code, or no error object at all, shows the error's display
                            // message, falling back to "Failed".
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

                // The agent path accepts only a java.util.HashMap. Any other response type,
                // including a Gson LinkedTreeMap, falls to the error branch, where a null error
                // matches no code and shows the plain "Failed" dialog.
                MPAMPAgentHelper.doCodeToCloseBatch(gateway) { response, error ->
                    if (error == null && response is HashMap<*, *>) {
                        val ampResponse = response as HashMap<*, *>

                        // The agent reply carries the XML report at the top level, with no
                        // responseData or Payload wrapper.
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

                                // Stores the parsed batchReport captured above, not the report
                                // argument. The empty failure callback below means a failed totals
                                // pass stops the flow without a message.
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
                                                    // This runs as soon as the AUTO or ONE_SHOT calls
                                                    // above return, and their callbacks may still be
                                                    // pending. The listener can therefore get
                                                    // reportGenerated and later also failure from a
                                                    // print error.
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
                        } else {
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

                // APIO terminals use their own request, and unlike the cloud and agent paths the
                // loader is hidden at the end.
                MPAMPHelper.sendAMPBatchRequestForApio(gateway) { response, error ->

                    if (error == null && response is HashMap<*, *>) {

                        val ampResponse = response as HashMap<*, *>

                        // response and ampResponse are the same object, so the check and the read
                        // both refer to the top-level response_xmldata_key.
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

                                // The totals callback's failure handler is empty. The flow
                                // continues only when reportGenerated fires.
                                calculateBatchTotals(true, object : BatchCloseListener {
                                    override fun reportGenerated(report: MPBatchReportDM) {

                                        // As on the cloud path, the listener hears only failures
                                        // here; success is shown by toast.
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
                                })

                            }

                        } else {

                            MPAMPHelper.parseAMPBatchReport(
                                ampResponse["response_xmldata_key"] as String
                            )?.let { batchReport ->

                                batchReport.batchOptionType = MPBatchOptionType.CLOSE_BATCH

                                batchReport.processed = true
                                batchReport.success = true
                                batchReport.gatewayObj =
                                    MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
                                batchReport.terminalObj = MPTerminalManager.terminalObject

                                // Stores the parsed batchReport, not the report argument. The
                                // listener's reportGenerated is called below after the close-type
                                // handling starts.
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

                    // Hides the loader whichever way the APIO response went, once the synchronous
                    // part of the handling has run. The cloud and agent paths in this file never
                    // call hideLoader.
                    QMessage.hideLoader()

                }
            }

        }
    }

    /**
     * Batch close for the Positive Weblink gateway. The reply is a map that is parsed directly,
     * with no XML step, then follows the same totals, store and close-type steps.
     */
    fun startClosingBatchOnPositiveWeblink(
        ctx: Context,
        batchType: MPBatchCloseType,
        listener: BatchCloseListener? = null
    ) {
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

            // Only a Boolean true under reportResponse counts as success. Anything else, including
            // a missing key or the string "true", shows a "Failed" toast and does not notify the
            // listener. The gateway is checked for presence only and is not passed to the request.
            MPPositiveWeblinkHelper.sendBatchCloseRequest { resp ->

                if (resp["reportResponse"] == true) {

                    // A null parse result ends the flow without a toast or listener call.
                    MPPositiveWeblinkHelper.parsePositiveWeblinkBatchResponse(resp)
                        ?.let { batchReport ->
                            batchReport.batchOptionType = MPBatchOptionType.CLOSE_BATCH

                            batchReport.processed = true
                            batchReport.success = true
                            batchReport.gatewayObj =
                                MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
                            batchReport.terminalObj = MPTerminalManager.terminalObject

                            // Stores the parsed batchReport rather than the report argument. An
                            // empty failure callback means a failed totals pass is silent.
                            calculateBatchTotals(true, object : BatchCloseListener {
                                override fun reportGenerated(report: MPBatchReportDM) {

                                    MPDataManager.insertBatchReport(
                                        batchReport,
                                        onInsert = { insertedReport: MPBatchReportDM ->
                                            QMessage.showToast(localizedString(R.string.successfully_added))

                                            batchType?.let { type ->
                                                if (type == MPBatchCloseType.AUTO) {
                                                    // closeBatches comes before the pre-auth fetch, and
                                                    // the login flag is raised only when no pre-auth
                                                    // remains open.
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

                                                                // The login flag waits for a successful print, and a
                                                                // print error is passed to the listener.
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

                } else {

                    QMessage.showToast("Failed")

                }

            }

        }

    }

    /**
     * Batch close for the Quest gateway. The reply map is parsed directly and then goes through
     * the shared totals, store and close-type steps.
     */
    fun startClosingBatchOnQuest(
        ctx: Context,
        batchType: MPBatchCloseType,
        listener: BatchCloseListener? = null
    ) {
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

            // Only the response type is checked. A Map is parsed even when error is set. A
            // response that is not a Map ends quietly with no toast, dialog or listener call.
            MPQuestHelper.sendQuestBatchCloseRequest { response, error ->

                if (response is Map<*, *>) {

                    // A null parse result ends the flow without any message.
                    MPQuestHelper.parseQuestBatchResponse(response as Map<*, *>)
                        ?.let { batchReport ->
                            batchReport.batchOptionType = MPBatchOptionType.CLOSE_BATCH

                            batchReport.processed = true
                            batchReport.success = true
                            batchReport.gatewayObj =
                                MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
                            batchReport.terminalObj = MPTerminalManager.terminalObject

                            // The stored report is the parsed batchReport, not the report
                            // argument, and a failed totals pass is not reported.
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
                                                // This is called right after the follow-up calls
                                                // start, so a later print failure can still reach
                                                // the same listener.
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

            }

        }

    }

}
