package com.torsabex.quanticpos.managers

import android.content.Context
import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper2
import com.torsabex.quanticpos.helpers.MPBatchCloseType
import com.torsabex.quanticpos.helpers.MPCCGatewayTerminalType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.paymenthelpers.MPAMPAgentHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPAMPHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPDejavooHelper
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.cbmodels.CBBatchClose
import com.torsabex.quanticpos.model.datamodels.MPBatchReportDM
import com.pax.poslink.BatchResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Single process-wide instance, so the flags and counters below are shared by every caller and
 * every coroutine that touches batch close.
 */
object MPBatchCloseManager{
    private var isClosingBatch = false

    internal var retryFailedAutoBatchCount: Int = 0

    //BATCH OPTION TYPE
    enum class MPBatchOptionType{
        NONE,//Will be used to when Option type is not yet set
        CLOSE_BATCH, //will be used to indicate that the told is batch close
        BATCH_ENQUIRY, //will be used to indicate that tool is Batch enquiry
        LAST_BATCH, // will be used to indicate that this is for last batch request
        BATCH_REPORT, // will be used to indicate that this is for batch report request
        OPEN_PRE_AUTH // will be used to indicate that this is call for open pre-auth batch request
    }

    fun createBatchCloseDocumentForFailedBatch(response: BatchResponse?){
        // Prefers ResultTxt when it is non-null and non-empty and otherwise falls back to Message.
        // With a null response the message, mid and the other response fields are all stored as
        // null.
        cbBatchClose.message = if(response?.ResultTxt != null && (response.ResultTxt?.isNotEmpty() == true)) response?.ResultTxt else response?.Message
        cbBatchClose.mid = response?.MID
        cbBatchClose.batchCloseTime = MPUtility.getCurrentMilliSecond()
        cbBatchClose.terminalID = MPTerminalManager.getTerminalID()
        cbBatchClose.source = 0
        // Recorded as a failed close, which is the only outcome this method writes.
        cbBatchClose.isSuccess = 0
        CouchbaseDBHelper.saveBatchCloseDocument(cbBatchClose)
    }
    fun createBatchCloseDocumentFailedBatchDejavoo(response: Map<String, Any?>?, mpError: MPError){
        cbBatchClose.message = mpError.displayMessage
        cbBatchClose.batchCloseTime = MPUtility.getCurrentMilliSecond()
        cbBatchClose.terminalID = MPTerminalManager.getTerminalID()
        cbBatchClose.source = 0
        cbBatchClose.isSuccess = 0
        CouchbaseDBHelper.saveBatchCloseDocument(cbBatchClose)
    }

    /**
     * A retry is launched only while retryFailedAutoBatchCount is below 3 and the stored
     * retryFailedCount is null or not 3. In every other case the local counter is reset to 0 so a
     * later failure starts counting again.
     */
    internal fun retryAutoBatchCloseForFailedBatch(){

        //if already retried 3 time then no point to continue again
        if(retryFailedAutoBatchCount < 3){
            //if the failed batch close counter already reached 3 then reset instead of retrying
            if(cbBatchClose.retryFailedCount == null || cbBatchClose.retryFailedCount != 3){
                // the thing will run in another thread to not skip the real task
                CoroutineScope(Dispatchers.IO).launch { retryAutoBatchCloseForFailedBatchTask() }
                // Returning here keeps the counter as it is; the reset below runs only when no
                // retry was launched.
                return
            }
        }
        retryFailedAutoBatchCount = 0
    }

    /**
    This method will invoke the batch calculation and then close batch
     */
    internal fun closeBatchNow(){
        // Totals are calculated first; the actual close is driven by the listener once the
        // calculation reports back.
        calculateBatchTotals(listener = closeBatchNowListener())
    }

    fun requestToCaptureAllForMagensa(){
        val creditPaymentGatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        // Only the Magensa gateway has a capture-all step. For any other gateway the loader shown
        // by the caller is just hidden.
        if(creditPaymentGatewayObj != null && creditPaymentGatewayObj.name == MPPaymentGateway.MAGENSA.rawValue){
            MPPaymentHelper.doCodeToCaptureAllTransaction()
        }else{
            QMessage.hideLoader()
        }
    }


    fun checkIfAutoBatchCloseFailedAndNotPrompted(){
        // Runs on a background scope so the caller's thread is not blocked by the database check.
        MPDeviceLogManager.globalLowThreadScope.launch { checkIfAutoBatchCloseFailedAndNotPromptedTask() }
    }

    internal fun setUserPromptedForBatchClose(cbFailedBatchClose: CBBatchClose){
        cbFailedBatchClose.empIDForBatchClosePrompt = MPEmployeeManager.getCurrentEmployeeID()
        val mpIntKeyValueHashMap = HashMap<String,Int>()
        // Only isPromptedUserForBatchClose is written through the partial update; the employee ID
        // is set on the passed object only.
        mpIntKeyValueHashMap["isPromptedUserForBatchClose"] = 1
        CouchbaseDBHelper2.updatePartialFieldInBatchClose(cbFailedBatchClose.batchCloseID, mpIntKeyValueHashMap)
    }


    /**
     * This will perform batch enquiry for AMP.
     */
    fun requestToOnlyBatchEnquiryOfAMP(ctx: Context?,listener: BatchCloseListener?=null){
        // With no CREDIT gateway, or a terminal type other than CLOUD, WLAN, USB or APIO, nothing
        // happens and no loader is shown.
        val creditPaymentGatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        if(creditPaymentGatewayObj != null){
            if(creditPaymentGatewayObj.ccTerminalType == MPCCGatewayTerminalType.CLOUD.rawValue){
                QMessage.showLoader(localizedString(R.string.loading)+"...")
                MPAMPHelper.doCodeToGetLastBatchDetail(creditPaymentGatewayObj){response,mpError->
                    QMessage.hideLoader()
                    // The cloud response nests the XML under responseData, then Payload, then
                    // response_xmldata_key. Any other shape falls through silently.
                    if(mpError == null && response is LinkedTreeMap<*,*>){
                        val responseData = response["responseData"] as? LinkedTreeMap<*,*>
                        if(responseData != null && responseData["Payload"] is LinkedTreeMap<*,*>
                            && (responseData["Payload"] as LinkedTreeMap<*,*>)["response_xmldata_key"] is String){

                            val xmlResult = (responseData["Payload"] as LinkedTreeMap<*,*>)["response_xmldata_key"] as String
                            val batchReportObj = MPAMPHelper.parseAMPBatchReport(xmlResult)
                            if(batchReportObj != null){
                                batchReportObj.batchOptionType = MPBatchOptionType.LAST_BATCH
                                // processed and success are both set because reaching this point
                                // means the gateway returned a parsable report.
                                batchReportObj.processed = true // set it true for payment gateway response are either success fully or failure
                                batchReportObj.success = true
                                batchReportObj.gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
                                batchReportObj.terminalObj = MPTerminalManager.getTerminalObject()
                                createBatchCloseDocumentNPrintReceiptForAMP(ctx,batchCloseTypeParam = MPBatchCloseType.BATCH_ENQUIRY, batchReportObj = batchReportObj)
                                // Cleared only after the report has been parsed and the document
                                // created. If the payload or parse is missing, the loader is
                                // hidden but no message is shown and the flag is left unchanged.
                                isClosingBatch = false
                            }
                        }
                    }else{
                        // A gateway error message is shown in a dialog. A wrong response type
                        // without an error, or an error with no message, falls back to the "no
                        // batch information" toast.
                        if(mpError?.displayMessage!= null)MPDialogManager.showSmallMessageDialog(message = mpError.displayMessage)
                        else QMessage.showToast(localizedString(R.string.no_batch_information_found))
                    }
                }
            }else if(creditPaymentGatewayObj.ccTerminalType == MPCCGatewayTerminalType.WLAN.rawValue || creditPaymentGatewayObj.ccTerminalType == MPCCGatewayTerminalType.USB.rawValue){
                QMessage.showLoader(localizedString(R.string.loading)+"...")
                MPAMPAgentHelper.doCodeToGetLastBatchDetail(creditPaymentGatewayObj){response,mpError->
                    QMessage.hideLoader()
                    // The agent (WLAN/USB) response is a flat map that holds the XML key directly.
                    if(mpError == null && response is HashMap<*,*>){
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
        if(creditPaymentGatewayObj != null){
            QMessage.showLoader(localizedString(R.string.loading)+"...")
            MPDejavooHelper.startBatchSummaryRequest(creditPaymentGatewayObj){responseMap, mpError->
                isClosingBatch = false
                QMessage.hideLoader()
                if(mpError == null && responseMap != null){
                    // The parsed report is used without a null check, so every non-null response
                    // map yields a report object.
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
    fun requestBatchEnquiryForAllGateway(currentObject: MPBatchReportDM, aryManualClose: ArrayList<MPBatchReportDM>,ctx: Context? = null){
        if(currentObject.gatewayObj != null){
            // The terminal display name is shown in the loader so the user can tell which terminal
            // is being queried; it falls back to an empty label.
            QMessage.showLoader(localizedString(R.string.loading)+"("+(currentObject.terminalObj?.displayName ?: "")+")...")
            MPDejavooHelper.getDejavooOpenBatch(currentObject.gatewayObj!!){responseMap,mpError->
                handleAllGatewayBatchEnquiryResult(aryManualClose,ctx,currentObject,responseMap,mpError)
            }
        }else{
            QMessage.showToast(localizedString(R.string.merchant_id_missing))
            // The flag is set on the matching entry found by uniqueID in aryManualClose rather
            // than on currentObject directly. If no entry matches, the completion check below is
            // never called.
            val obj = aryManualClose.firstOrNull{it.uniqueID == currentObject.uniqueID }
            if(obj!=null){
                obj.success = false
                obj.message = localizedString(R.string.merchant_id_missing)
                // Marking the entry processed even on failure lets the all-responses check count
                // it as answered.
                obj.processed = true
                isAllResponseAchievedForDejavooEnquiry(ctx, aryManualClose)
            }
        }
    }

}
