package com.torsabex.quanticpos.managers

import android.content.Context
import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPBatchCloseType
import com.torsabex.quanticpos.helpers.MPCCGatewayTerminalType
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.helpers.paymenthelpers.MPAMPCommonHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPAMPHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPDejavooHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPQuestHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPValorHelper
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.datamodels.MPBatchReportDM
import com.torsabex.quanticpos.receipts.MPPrintableData

object MPBatchCloseManager {
    /**
     * Cleared once a batch flow finishes, whether or not a report could be built.
     */
    private var isClosingBatch = false

    enum class MPBatchOptionType {
        NONE,
        CLOSE_BATCH,
        BATCH_ENQUIRY,
        LAST_BATCH,
        BATCH_REPORT,
        OPEN_PRE_AUTH,
    }

    /**
     * Handles one gateway's Dejavoo enquiry result inside a multi-gateway run. The matching entry
     * in aryAllObj is found by uniqueID and marked processed, then the run is checked for
     * completion. If parsing returns null or no entry matches, the entry stays unprocessed and the
     * summary is not shown.
     */
    private fun requestBatchEnquiryForAllGatewayResult(aryAllObj: ArrayList<MPBatchReportDM>, ctx: Context, obj: MPBatchReportDM, response: Map<String, Any>?, error: MPError?) {
        if (error == null) {
            val dejavooBatchObj = MPDejavooHelper.parseBatchEnquiryOfDejavooWithTransact(response)
            // find returns the matching element itself, not a position, or null when no uniqueID
            // matches.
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
            }
        } else {
            // The message is shown right away and also stored on the entry, so a failed gateway is
            // reported even though it is left out of the summary.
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
     * Runs after every response, but only the last one gets past this check. For example, with 3
     * entries of which 2 are processed, it returns here.
     */
    private fun isAllResponseAchievedForDejavooEnquiry(ctx: Context, aryAllObj: ArrayList<MPBatchReportDM>) {
        val existWithoutResponse = aryAllObj.any { !it.isProcessed }
        if (existWithoutResponse) {
            return
        }
        // The flag and loader are cleared before the success filter, so they are released even
        // when every gateway failed.
        this.isClosingBatch = false
        QMessage.hideLoader()
        val summaryAry = ArrayList<MPBatchReportDM>()
        val aryForBatchSummary = aryAllObj.filter { it.isSuccess }
        // When every gateway failed, no report dialog opens; only the per-gateway toasts were
        // shown.
        if (aryForBatchSummary.isNullOrEmpty()) {
            return
        }
        summaryAry.addAll(aryForBatchSummary)
        for (obj in summaryAry) {
            // Entries are tagged LAST_BATCH while the printout is built as BATCH_ENQUIRY.
            obj.batchOptionType = MPBatchOptionType.LAST_BATCH
        }

        val aryDm = MPPrintableData.getBatchReportPrintableDejavoo(MPBatchCloseType.BATCH_ENQUIRY, summaryAry)
        val imageWithHtml = MPPrintableData.createBatchReportReceipt(ctx, MPBatchCloseType.BATCH_ENQUIRY, aryDm)
        MPDialogManager.showWebViewReportView("", imageWithHtml.second, imageWithHtml.first, localizedString(R.string.batch_detail))
    }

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
                // resDM may be null when parsing fails; it is still passed on to the receipt step.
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

    fun requestToAllBatchDetailOfAMP(ctx: Context, listener: BatchCloseListener? = null) {
        val gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        if (gatewayObj == null) {
            return
        }

        // The response shape depends on the terminal type. Cloud returns a Gson LinkedTreeMap with
        // the XML nested two levels down, while WLAN/USB returns a HashMap with the XML at the top
        // level.
        if (gatewayObj.ccTerminalType == MPCCGatewayTerminalType.CLOUD.rawValue) {
            QMessage.showLoader(localizedString(R.string.loading) + "...")
            MPAMPCommonHelper.doCodeToGetAllBatchDetail(gatewayObj) { response, error ->
                QMessage.hideLoader()
                // A response of another map type counts as failure and ends in the error dialog or
                // toast. A missing nested key shows nothing, since the loader is already hidden.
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
                                    // Cleared only after a report was parsed; the other paths
                                    // leave the flag as it was.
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
                // Same flow as the cloud branch, but the XML key is read directly from the
                // top-level map.
                if (error == null && response != null && response is HashMap<*, *>) {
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

    fun requestToAllBatchDetailOfQuest(ctx: Context, listener: BatchCloseListener? = null) {
        val gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        if (gatewayObj == null) {
            return
        }

        QMessage.showLoader(localizedString(R.string.loading) + "...")
        // With no credit gateway configured, the request is built with an empty gateway ID.
        val batchReqObj = MPQuestHelper.getBatchDetailRequest(MPPaymentGatewayManager.getCreditPaymentGateway()?.gatewayID ?: "")
        // The request is logged before sending, and the returned logger object links the response
        // entry to it.
        val loggerObj = MPDeviceLogManager.createTransactionRequestLoging(MPPaymentRequestObject(), toJsonString(batchReqObj))
        MPQuestHelper.sendQuestBatchDetailRequest(batchReqObj) { response, errorObj ->
            MPDeviceLogManager.createTransactionResponseLoging(response, loggerObj, null, errorObj)
            QMessage.hideLoader()
            // The response type is checked before the error, so a Map response is parsed even if
            // errorObj is set. If parsing returns null, nothing is shown.
            if (response is Map<*, *>) {
                val batchDetailDM = MPQuestHelper.parseQuestBatchResponse(response)
                if (batchDetailDM != null) {
                    // Tagged CLOSE_BATCH while the receipt is built as BATCH_REPORT.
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

}
