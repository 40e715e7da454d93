package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPDocumentAppType
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.toCapsSentences
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.newFixedThreadPoolContext

object MPPaidYetHelper {
    /**
     * Five threads shared by every request this helper launches; further requests wait for a free
     * thread.
     */
    private val threadPool: ExecutorCoroutineDispatcher = newFixedThreadPoolContext(5, "MPCloverHelperPool")

    /**
     * Routes a PaidYet refund or void request to either a void or a refund, then reports the
     * outcome to completion along with the model.
     */
    fun validatePaidYetRefundOrVoidTransaction(
        model: MPTransactionObject,
        completion: (success: Boolean, errorMessage: String, newModel: MPTransactionObject) -> Unit
    ) {
        // Only a full refund with a known parent sale checks the batch: an open batch gets a void,
        // a closed one a refund. Every other action, or a missing parent, always goes to refund.
        if (model.currentAction == MPTransactionAction.FULLREFUND && model.parentObject?.transaction != null) {
            isBatchOpenForTransaction(model.parentObject?.transaction!!) { batchOpen ->

                if (batchOpen) {
                    createPaidYetVoidSaleRequest(model, completion)
                } else {
                    createPaidYetRefundRequest(model, completion)
                }
            }
        } else {
            createPaidYetRefundRequest(model, completion)
        }
    }

    private fun getBatchStatusUsingAPI(
        gateway: CBPaymentGateway,
        params: HashMap<String, Any>,
        completion: (HashMap<String, Any>) -> Unit
    ) {
        // create paidYet batch status service request
        val serviceRequest: MPServiceRequest = getPaidYetBatchStatus(gateway, params)
        // Create API service for status
        MPApiHelper.setApiService(
            RetrofitUtil.createUnformattedApiService(
                serviceRequest.serviceURl,
                serviceRequest.timeoutInterval,
                serviceRequest.timeoutInterval
            )
        )
        // Execute api request to get batch status
        CoroutineScope(threadPool).launch {
            runBatchStatusUsingAPI(serviceRequest, completion)
        }
    }

    private fun startVoidRequest(
        model: MPTransactionObject,
        completion: (response: Any?, error: MPError?) -> Unit
    ) {
        // The void request is built only after the token call reports no error, since its
        // Authorization header is read from the stored token maps.
        getPaidYetAccessToken(model.gtWayObject) { _, error ->
            if (error == null) {
                // Execute request on paidYet
                val serviceRequest: MPServiceRequest = createPaidYetVoidRequest(model)
                // create loging details
                val logRequestObject =
                    MPDeviceLogManager.createTransactionRequestLoging(model, serviceRequest)

                // Create API service for paidYet Sync call
                MPApiHelper.setApiService(
                    RetrofitUtil.createUnformattedApiService(
                        serviceRequest.serviceURl,
                        serviceRequest.timeoutInterval,
                        serviceRequest.timeoutInterval
                    )
                )

                CoroutineScope(threadPool).launch {
                    runStartVoidRequest(
                        serviceRequest,
                        logRequestObject,
                        completion
                    )

                }
            }
        }
    }

    fun startVoidAuthRequest(
        model: MPTransactionObject,
        completion: (response: Any?, error: MPError?) -> Unit
    ) {
        // Same flow as the sale void: the token comes first, then the request is built and sent on
        // the pool.
        getPaidYetAccessToken(model.gtWayObject) { _, error ->
            if (error == null) {
                // Execute request on paidYet
                val serviceRequest: MPServiceRequest = createPaidYetVoidRequest(model)
                // create loging details
                val logRequestObject =
                    MPDeviceLogManager.createTransactionRequestLoging(model, serviceRequest)

                // Create API service for paidYet Sync call
                MPApiHelper.setApiService(
                    RetrofitUtil.createUnformattedApiService(
                        serviceRequest.serviceURl,
                        serviceRequest.timeoutInterval,
                        serviceRequest.timeoutInterval
                    )
                )

                CoroutineScope(threadPool).launch {
                    runStartVoidAuthRequest(
                        serviceRequest,
                        logRequestObject,
                        completion
                    )

                }
            }
        }
    }

    private fun createPaidYetVoidRequest(model: MPTransactionObject): MPServiceRequest {
        val serviceRequest = MPServiceRequest()

        val requestParams: HashMap<String, Any> = HashMap()

        var refundURl: String? = ""

        // With no gateway object, the returned request has no URL, params or headers.
        model.gtWayObject?.let { gWay ->
            refundURl = if (gWay.appType == MPDocumentAppType.ONLINE.rawValue || gWay.appType == MPDocumentAppType.CHARGE_WEB.rawValue) {
                if (gWay.apiURL.isEmpty()) gWay.gateWayURL else gWay.apiURL
            } else gWay.gateWayURL

            val baseURL: String? = MPCommonFunctions.appendBaseURLSlashIfNotExist(refundURl ?: "")
            val authId =
                model.parentObject?.transaction?.transactionRef

            // With authId "abc" the URL ends in "v3/transaction/abc". A missing transactionRef
            // leaves it ending in "v3/transaction/".
            serviceRequest.serviceURl = baseURL + "v3/transaction/" + (authId ?: "")

            val prefs = Prefs.getInstance(MPGlobalCache.globalContext)
            val webTokenMap =
                prefs.getSomeHashMapValue("token_paidyet_web")
            val appTokenMap =
                prefs.getSomeHashMapValue("token_paidyet")

            // "Authorization"	"Bearer <ACCESS TOKEN>"

            val headerParams: HashMap<String, Any> = HashMap()
            // The body carries only the void type; the transaction is identified by the URL.
            requestParams["type"] = "void"
            serviceRequest.requestParams = requestParams

            // The web token is used only for online and charge-web gateways. If it is missing or
            // empty, the app token is tried. With neither, no Authorization header is sent, but
            // Accept still is.
            if ((gWay.appType == MPDocumentAppType.ONLINE.rawValue || gWay.appType == MPDocumentAppType.CHARGE_WEB.rawValue) && webTokenMap != null &&
                (!(webTokenMap["token"] as? String).isNullOrEmpty())
            ) {
                headerParams["Authorization"] = "Bearer ${webTokenMap["token"]}"
            } else if (appTokenMap != null && (!(appTokenMap["token"] as? String).isNullOrEmpty())) {
                headerParams["Authorization"] = "Bearer ${appTokenMap["token"]}"
            }

            headerParams["Accept"] = "application/json"

            serviceRequest.requestHeaders = headerParams
        }

        return serviceRequest
    }

    private fun startVoidRefundTransaction(
        model: CBTransaction,
        completion: (response: Any?, error: MPError?) -> Unit
    ) {

        val serviceRequest = createQuestVoidRefundTransactionRequest(model)

        val logRequestObject =
            MPDeviceLogManager.createTransactionRequestLoging(model, serviceRequest)


        MPApiHelper.setApiService(
            RetrofitUtil.createUnformattedApiService(
                serviceRequest.serviceURl,
                serviceRequest.timeoutInterval,
                serviceRequest.timeoutInterval
            )
        )

        // get api service
        CoroutineScope(threadPool).launch {
            runStartVoidRefundTransaction(
                serviceRequest,
                logRequestObject,
                completion
            )

        }
    }

    /**
     * Voids the refunds and tip refunds hanging off the parent sale, then the sale itself. The
     * resulting document is built from the sale void's response.
     */
    fun createPaidYetVoidSaleRequest(
        model: MPTransactionObject,
        completion: (success: Boolean, errorMessage: String, newModel: MPTransactionObject) -> Unit
    ) {

        // Void every refund and tip refund of the parent sale first, then void the sale itself

        if (model.currentPayment?.transactionList != null) {
            if (model.parentObject?.transaction != null) {
                //Voiding sale

                val aryAllRefund = ArrayList<CBTransaction>()
                // Collects the parent sale's direct children: each refund as is, and for each tip
                // add only the first tip refund beneath it.
                model.currentPayment?.transactionList?.filter {
                    it.parentTransactionID == model.parentObject?.transaction?.transactionID
                }?.forEach {
                    if (it.transactionType == MPTransactionType.REFUND.rawValue) {
                        aryAllRefund.add(it)
                    } else if (it.transactionType == MPTransactionType.TIPADD.rawValue) {

                        val subTip = model.currentPayment?.transactionList?.firstOrNull { item ->
                            (item.parentTransactionID == it.transactionID && item.transactionType == MPTransactionType.TIPREFUND.rawValue)
                        }
                        subTip?.let { item ->
                            aryAllRefund.add(item)
                        }
                    }

                }

                // Refunds are voided one at a time, and the sale void starts only after the list
                // is empty. A failed refund void does not stop the chain.
                voidPaidYetAllRefundedTransaction(aryAllRefund) {
                    QMessage.showLoader(localizedString(R.string.processing_refund) + "...")
                    startVoidRequest(
                        model,
                    ) { response, error ->
                        QMessage.hideLoader()
                        if (error == null) {
                            // A response that is not a map ends in failure with an empty message.
                            val responseMap = response as? Map<String, Any>
                            if (responseMap != null) {
                                createPaidYetRefundTransactionDocument(
                                    responseMap,
                                    model,
                                    completion
                                )
                            } else {
                                completion(false, "", model)
                            }
                        } else {
                            // The error is shown to the user here, so completion receives an empty
                            // message.
                            QMessage.showErrorMessagePrompt(error.displayMessage.toCapsSentences())
                            completion(false, "", model)
                        }
                    }
                }
            }
        }
    }

    fun createPaidYetVoidAuthRequest(
        model: MPTransactionObject,
        completion: (success: Boolean, errorMessage: String, newModel: MPTransactionObject) -> Unit
    ) {

        // The loader is hidden in the callback on both success and error.
        QMessage.showLoader(localizedString(R.string.processing_refund) + "...")
        startVoidAuthRequest(
            model,
        ) { response, error ->
            QMessage.hideLoader()
            if (error == null) {
                val responseMap = response as? Map<String, Any>
                if (responseMap != null) {
                    createPaidYetRefundTransactionDocument(
                        responseMap,
                        model,
                        completion
                    )
                } else {
                    completion(false, "", model)
                }
            } else {
                QMessage.showLoader(error.displayMessage.toCapsSentences())
                completion(false, "", model)
            }
        }
    }

    private fun createPaidYetRefundTransactionDocument(
        response: Map<String, Any>,
        transactionModel: MPTransactionObject,
        completion: (success: Boolean, errorMessage: String, newModel: MPTransactionObject) -> Unit
    ) {
        //Now start executing POS document about the refund, we have details from the response
        transactionModel.paymentType = MPOrderPayType.CREDIT_CARD.rawValue
        // Marks the model as a PaidYet credit card refund carrying the gateway response before the
        // refund document is created.
        transactionModel.gateway = MPPaymentGateway.PAIDYET
        transactionModel.responseObject = response
        MPExecutionManager.performRefundDocumentCreation(transactionModel, completion)
    }

    private fun voidPaidYetAllRefundedTransaction(
        aryAllRefund: ArrayList<CBTransaction>,
        completion: (isVoid: Boolean) -> Unit
    ) {
        // Consumes the list from the head, recursing after each callback, so the caller's list
        // ends up empty. An empty list completes with true at once.
        val transaction = aryAllRefund.firstOrNull()
        if (transaction != null) {
            voidPaidYetRefundedTransactions(transaction) { _, _ ->
                aryAllRefund.removeFirst()
                voidPaidYetAllRefundedTransaction(aryAllRefund, completion)
            }
        } else {
            completion(true)
        }
    }

    private fun voidPaidYetRefundedTransactions(
        trans: CBTransaction,
        completion: (success: Boolean, response: HashMap<String, Any>) -> Unit
    ) {
        QMessage.showLoader(localizedString(R.string.processing_refund) + "...")
        // The result is handled on the main dispatcher, because the request itself ran on the
        // thread pool.
        startVoidRefundTransaction(trans) { _, error ->
            CoroutineScope(Dispatchers.Main).launch {
                runVoidRefundedTransactionsResult(
                    error,
                    completion
                )
            }
        }
    }

    /**
     * The gateway is found by the transaction's gatewayID. A null or empty ID, or an unknown
     * gateway, yields an empty request.
     */
    private fun createQuestVoidRefundTransactionRequest(model: CBTransaction): MPServiceRequest {
        val serviceRequest = MPServiceRequest()
        val gatewayObject =
            if (!model.gatewayID.isNullOrEmpty()) MPPaymentGatewayManager.getCurrentGatewayByID(
                model.gatewayID ?: ""
            ) else null

        gatewayObject?.let { gObject ->
            val requestParams = HashMap<String, Any>()

            val sKey = gObject.apiPublicKey
            val gatewayURL = gObject.gateWayURL

            // The response reference is preferred; transactionRef is used only when it is null.
            val transUID = if (model.responseTransRef != null) {
                model.responseTransRef
            } else {
                model.transactionRef
            }

            var baseURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(gatewayURL ?: "")

            serviceRequest.serviceURl = if (model.entryMethod == "manual" || model.appType == MPDocumentAppType.ONLINE.rawValue || model.appType == MPDocumentAppType.CHARGE_WEB.rawValue) {
                "${baseURl}rest/v2/transactions/void"
            } else {
                "${baseURl}rest/v2/transactions/"
            }

            // An online or charge-web gateway with a non-empty apiURL switches the base to apiURL.
            if ((gObject.appType == MPDocumentAppType.ONLINE.rawValue || gObject.appType == MPDocumentAppType.CHARGE_WEB.rawValue) && gObject.apiURL.isNotEmpty()) {
                baseURl = gObject.apiURL ?: ""
                // The key parameter is sent only when non-empty.
                gObject.apiKey?.let { key ->
                    if (key.isNotEmpty()) {
                        requestParams["key"] = key
                    }
                }
            }

            // The final address is the chosen base plus "v3/", with path "login". For example, a
            // base of "<host>/" becomes "<host>/v3/".
            baseURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(baseURl) + "v3/"

            serviceRequest.pathUrl = "login"
            serviceRequest.serviceURl = baseURl
            serviceRequest.requestParams = requestParams
            serviceRequest.requestHeaders = hashMapOf("Accept" to "application/json")
        }

        return serviceRequest
    }


    private fun startExecutingPaidYetTransactionPaymentRequest(
        req: MPPaymentRequestObject,
        completion: (success: Any?, error: MPError?) -> Unit
    ) {
        startPaymentRequest(req) { response, mpError ->
            completion(response, mpError)
        }
    }

}
