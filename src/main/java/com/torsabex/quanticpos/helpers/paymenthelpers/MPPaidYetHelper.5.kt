package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPDocumentAppType
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPSaleScreenAction
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toCapsSentences
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.datamodels.MPPayModel
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import java.util.HashMap
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.newFixedThreadPoolContext

@DelicateCoroutinesApi
object MPPaidYetHelper {

    /**
     * One thread, so every PaidYet post launched from this object runs one at a time, in launch
     * order.
     */
    private val threadPool : ExecutorCoroutineDispatcher = newFixedThreadPoolContext(1, "vfd")

    /**
     * Returns an empty request when there is no gateway. Otherwise the URL is base +
     * "v3/device/<serial>/transaction/", with refID as the path.
     */
    private fun createPaidYetFetchTransaction(paymentGate: CBPaymentGateway?, refID: String): MPServiceRequest {
        val request = MPServiceRequest()

        if (null == paymentGate) {
            return request
        }

        var apiURL: String = paymentGate.gateWayURL ?: ""

        // Online and charge-web gateways use apiURL when it is non-empty; all others use
        // gateWayURL.
        if ((paymentGate.appType == MPDocumentAppType.ONLINE.rawValue || paymentGate.appType == MPDocumentAppType.CHARGE_WEB.rawValue) && !paymentGate.apiURL.isNullOrEmpty()) {
            apiURL = paymentGate.apiURL ?: ""
        }

        apiURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(apiURL)

        request.serviceURl = apiURL + "v3/device/" + (paymentGate.serialNumber ?: "") + "/transaction/"
        request.pathUrl = refID

        val pref = Prefs.getInstance(MPGlobalCache.getGlobalContext() as Context)
        val tokenWebResp = pref?.getSomeHashMapValue("token_paidyet_web")
        val tokenResp = pref?.getSomeHashMapValue("token_paidyet")

        val requestHeaderParams = HashMap<String, String>()

        // The web token is used for online gateways; otherwise, or when it is empty, the device token is used
        val webToken = tokenWebResp?.get("token") as? String
        val token = tokenResp?.get("token") as? String
        // When neither token is non-empty, no Authorization header is sent.
        if ((paymentGate.appType == MPDocumentAppType.ONLINE.rawValue || paymentGate.appType == MPDocumentAppType.CHARGE_WEB.rawValue) && !webToken.isNullOrEmpty()) {
            requestHeaderParams["Authorization"] = "Bearer " + webToken
        } else if (!token.isNullOrEmpty()) {
            requestHeaderParams["Authorization"] = "Bearer " + token
        }

        requestHeaderParams["Accept"] = "application/json"
        request.requestHeaders = requestHeaderParams

        return request
    }

    // create PaidYet already authorized request
    fun createPaidYetAlreadyAuthorizedRequest(model: MPTransactionObject, payModel: MPPayModel?) {

        // Stays 0.0 unless the action is SALE and tenderType is not 9.
        var surCharge = 0.0
        val paymentRequest = MPPaymentRequestObject()
        paymentRequest.modelObject = model
        paymentRequest.amount = model.parentObject?.transaction?.paidAmount ?: 0.0

        paymentRequest.gateway = model.gtWayObject
        // A missing payModel means the surcharge is applied.
        paymentRequest.applySurcharge = payModel?.applySurcharge ?: true
        paymentRequest.originalTransID = model.originalTransDID
        paymentRequest.orderID = MPAddOrderManager.getCurrentOrder()?.orderID ?: ""
        paymentRequest.checkID = MPAddOrderManager.getCurrentCheck()?.checkID ?: ""

        // The magnitude is used, so a negative amount still gives a positive base for the
        // surcharge.
        var currentAmount = abs(model.currentAmount)
        if (MPCommonFunctions.isNonCashWithoutTax()) {
            // Requires a current check whenever non-cash-without-tax is on; a null check throws
            // here.
            currentAmount = MPCommonFunctions.getCalculatedAmountWithoutTax(MPAddOrderManager.getCurrentCheck()!! , abs(model.currentAmount))
        }

        if (payModel?.currentAction == MPSaleScreenAction.SALE && payModel?.tenderType != 9) {
            surCharge = MPCommonFunctions.getSurchargeAmount(currentAmount, gatewayID = paymentRequest.gateway?.gatewayID)
        }

        // The earlier callback is dropped before the new one is installed, so a stale flow cannot
        // fire.
        MPPaymentManager.completionValidateSurch = null
        // The callback clears itself on its first run, so a repeated call does nothing. When the
        // user does not confirm, no loader, capture or re-stock happens.
        MPPaymentManager.completionValidateSurch = { newPayReqObject, confirmed ->

            MPPaymentManager.completionValidateSurch = null
            if (confirmed) {

                payModel?.isNoTip = newPayReqObject.isNoTip
                payModel?.tipAmount = newPayReqObject.preTipAmount ?: 0.0
                payModel?.tipSurcharge = newPayReqObject.tipSurCharge ?: 0.0

                // re-assigning surcharge so that the actual cost can get calculated.
                newPayReqObject.surChargeAmount = surCharge
                // Setting actual surcharge for saving.
                val tipSuchargeAm: Double = newPayReqObject.tipSurCharge  ?: 0.0
                val surAmt: Double = newPayReqObject.surChargeAmount ?: 0.0
                val totalSur = tipSuchargeAm + surAmt
                // Paid amount is the base plus tip plus both surcharges, e.g. 100 + 10 + 0.30 + 3
                // = 113.30. It is stored unrounded.
                model.parentObject?.transaction?.paidAmount = newPayReqObject.amount + (newPayReqObject.preTipAmount ?: 0.0) + totalSur

                // Only the request amount is rounded to 2 decimals. The transaction's paidAmount
                // keeps full precision.
                paymentRequest.amount = roundTo2Decimal(model.parentObject?.transaction?.paidAmount ?: 0.0)

                //Show loader
                QMessage.showLoader(localizedString(R.string.please_wait_while_paying))

                // These values are copied onto the model so the capture request and the saved
                // document see the confirmed tip and surcharge.
                model.preSurcharge = newPayReqObject.surChargeAmount
                model.preTipSurcharge = newPayReqObject.tipSurCharge  ?: 0.0
                model.preTipAmount = newPayReqObject.preTipAmount ?: 0.0
                model.isNoTip = newPayReqObject.isNoTip
                model.referenceNumber = newPayReqObject.refNumber


                doCodeToCreateCaptureTransaction(model) { response, err ->
                    if (err == null) {
                        if (response != null) {
                            val tempDict = HashMap<String, Any>()
                            tempDict["apiResponse"] = response!!
                            tempDict["requestModel"] = model
                            createPaidYetTransactionDocument(tempDict, model.originalTransDID)

                        } else {
                            // Re-Stock items
                            if (MPPaymentManager.dictReStock != null) {
                                MPAddOrderManager.markQuantityReStockWithItemID(MPPaymentManager.dictReStock!!)
                            }
                            MPPaymentManager.dictReStock = null
                        }

                    } else {
                        // On error the entered amount is reset to 0 and the pay screen is
                        // refreshed. The re-stock map is then cleared so it is applied only once.
                        MPPaymentManager.setEnteredAmount(0.0)
                        MPPaymentManager.refreshPayScreenTenderedAmount()
                        MPDialogManager.showSmallMessageDialog(message = err!!.displayMessage)
                        //Re-Stock items
                        if (MPPaymentManager.dictReStock != null) {
                            MPAddOrderManager.markQuantityReStockWithItemID(MPPaymentManager.dictReStock!!)
                        }
                        MPPaymentManager.dictReStock = null
                    }
                }

            }

        }
        MPPaymentManager.validateSurchargeAmount(paymentRequest, MPPaymentManager.completionValidateSurch)
    }

    // Do code to update tip of current auth transaction
    fun doCodeToCreateCaptureTransaction(tipObject: MPTransactionObject, completion: (Any?, MPError?) -> Unit) {

        // A token is fetched first. If that fails, nothing is posted and completion is never
        // called, so the caller gets no response at all.
        this.getPaidYetAccessToken(tipObject.gtWayObject) { _, err ->

            if (null == err) {

                val serviceRequest = this.createPaidYetIncrementalRequest(tipObject)
                val loggingObject = MPDeviceLogManager.createTransactionRequestLoging(tipObject, serviceRequest)
                // The API service is shared, so it is pointed at this request's URL just before
                // the post that uses it.
                MPApiHelper.setApiService(RetrofitUtil.createUnformattedApiService(serviceRequest.serviceURl, serviceRequest.timeoutInterval, serviceRequest.timeoutInterval))

                CoroutineScope(threadPool).launch {
                    MPApiHelper.postRequest(serviceRequest, loggingObject, completion)
                }

            }

        }

    }

    /**
     * Builds base + "v3/transaction/<ref>" with type "incremental". It is empty when there is no
     * gateway. An empty ref leaves the URL ending in "v3/transaction/".
     */
    private fun createPaidYetIncrementalRequest(model: MPTransactionObject): MPServiceRequest {

        val request = MPServiceRequest()
        val params = HashMap<String, Any>()
        val gatewayObject = model.gtWayObject

        if (gatewayObject != null) {

            var apiURL: String = gatewayObject.gateWayURL ?: ""

            if ((gatewayObject.appType == MPDocumentAppType.ONLINE.rawValue || gatewayObject.appType == MPDocumentAppType.CHARGE_WEB.rawValue) && !gatewayObject.apiURL.isNullOrEmpty()) {
                apiURL = gatewayObject.apiURL ?: ""
            }

            apiURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(apiURL)
            val referenceID: String = model.parentObject?.transaction?.transactionRef ?: ""
            request.serviceURl = apiURL + "v3/transaction/" + referenceID

            val pref = Prefs.getInstance(MPGlobalCache.getGlobalContext() as Context)
            val tokenWebResp = pref?.getSomeHashMapValue("token_paidyet_web")
            val tokenResp = pref?.getSomeHashMapValue("token_paidyet")

            // Sends the model's signed currentAmount, rounded to 2 decimals, not the paid total.
            params["amount"] = roundTo2Decimal(model.currentAmount)
            params["type"] = "incremental"
            request.requestParams = params

            val requestHeaderParams = HashMap<String, String>()

            val webToken = tokenWebResp?.get("token") as? String
            val token = tokenResp?.get("token") as? String
            if ((gatewayObject.appType == MPDocumentAppType.ONLINE.rawValue || gatewayObject.appType == MPDocumentAppType.CHARGE_WEB.rawValue) && !webToken.isNullOrEmpty()) {
                requestHeaderParams["Authorization"] = "Bearer " + webToken
            } else if (!token.isNullOrEmpty()) {
                requestHeaderParams["Authorization"] = "Bearer " + token
            }

            requestHeaderParams["Accept"] = "application/json"
            request.requestHeaders = requestHeaderParams
        }

        return request
    }

    @DelicateCoroutinesApi
    private fun startRefundRequest(model: MPTransactionObject, completion: (Any?, MPError?) -> Unit) {

        this.getPaidYetAccessToken(model.gtWayObject) { _, err ->

            if (null == err) {
                val serviceRequest = this.createPaidYetRefundRequest(model)

                val loggingObject = MPDeviceLogManager.createTransactionRequestLoging(model, serviceRequest)
                // The refund URL is split into serviceURl (ending in "v3/transaction/") and
                // pathUrl, so it uses a different service builder than the incremental post.
                MPApiHelper.setApiService(RetrofitUtil.createBaseApiServiceWithoutEndSlash(serviceRequest.serviceURl, serviceRequest.timeoutInterval, serviceRequest.timeoutInterval))

                CoroutineScope(threadPool).launch {
                    MPApiHelper.postRequest(serviceRequest, loggingObject, completion)
                }

            }
        }
    }

    /**
     * Same shape as the incremental request, but with type "refund" and the reference carried in
     * pathUrl.
     */
    private fun createPaidYetRefundRequest(model: MPTransactionObject): MPServiceRequest {

        val request = MPServiceRequest()
        val params = HashMap<String, Any>()
        val gatewayObject = model.gtWayObject

        if (gatewayObject != null) {

            var apiURL: String = gatewayObject.gateWayURL ?: ""

            if ((gatewayObject.appType == MPDocumentAppType.ONLINE.rawValue || gatewayObject.appType == MPDocumentAppType.CHARGE_WEB.rawValue) && !gatewayObject.apiURL.isNullOrEmpty()) {
                apiURL = gatewayObject.apiURL ?: ""
            }

            apiURL = MPCommonFunctions.appendBaseURLSlashIfNotExist(apiURL)

            val referenceID: String = model.parentObject?.transaction?.transactionRef ?: ""
            request.serviceURl = apiURL + "v3/transaction/"
            request.pathUrl = referenceID

            val pref = Prefs.getInstance(MPGlobalCache.getGlobalContext() as Context)
            val tokenWebResp = pref?.getSomeHashMapValue("token_paidyet_web")
            val tokenResp = pref?.getSomeHashMapValue("token_paidyet")

            // The signed currentAmount is sent as-is, rounded to 2 decimals.
            params["amount"] = roundTo2Decimal(model.currentAmount)
            params["type"] = "refund"
            request.requestParams = params

            val requestHeaderParams = HashMap<String, String>()

            val webToken = tokenWebResp?.get("token") as? String
            val token = tokenResp?.get("token") as? String
            if ((gatewayObject.appType == MPDocumentAppType.ONLINE.rawValue || gatewayObject.appType == MPDocumentAppType.CHARGE_WEB.rawValue) && !webToken.isNullOrEmpty()) {
                requestHeaderParams["Authorization"] = "Bearer " + webToken
            } else if (!token.isNullOrEmpty()) {
                requestHeaderParams["Authorization"] = "Bearer " + token
            }

            requestHeaderParams["Accept"] = "application/json"
            request.requestHeaders = requestHeaderParams
        }
        return request
    }

    /**
     * Every failure path here reports isSuccess false with an empty message. Success handling is
     * left to the document step.
     */
    fun createPaidYetRefundRequest(model: MPTransactionObject,
                                   completion: (isSuccess: Boolean,
                                                errorMessage: String,
                                                refundTransaction: MPTransactionObject?) -> Unit) {

        QMessage.showLoader("${localizedString(R.string.processing_refund)}...")
        this.startRefundRequest(model) { response, error ->

            if (response != null) {
                // Only a map response is handed on. Any other response fails silently, with no
                // prompt.
                if (response is Map<*, *>) {
                    createPaidYetRefundTransactionDocument(response, model, completion)
                } else {
                    completion(false, "", model)
                }

            } else if (error != null) {
                QMessage.showErrorMessagePrompt(toCapsSentences(error.displayMessage))
                completion(false, "", model)
            } else {
                // Covers the case where there is neither a response nor an error.
                QMessage.showErrorMessagePrompt("Refund Failed.")
                completion(false, "", model)
            }
            // Runs after completion in every branch, so the loader is hidden only once the caller
            // has been told.
            QMessage.hideLoader()
        }
    }
}
