/*
 * Runs a card payment on a P17 reader over USB and records each step in a transaction request
 * document. The caller's checkPreviousTransaction is asked first whether an earlier attempt was
 * already approved. If it was, that result is returned and no new charge is made. Otherwise a new
 * request document is created and the SPIN XML exchange runs in a coroutine. That exchange appends
 * request and response entries to the document and sets progressStatus: 1 when created, 2 when
 * approved, 3 when it fails, is declined or comes back offline. The loaders are hidden before
 * completion on each outcome.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers.dejavoo.p17

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.helpers.paymenthelpers.MPDejavooHelper
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import java.net.URLDecoder
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Holds no state of its own; each call works only on its arguments and the transaction request
 * document it is handed.
 */
object MPP17PaymentHandler {

    /**
     * The network is checked first. The lookup result is then cast to a map, and an approved map
     * is passed straight to completion. Every other outcome either starts a fresh USB transaction
     * or asks the user whether to retry.
     */
    fun start(
        payReqObject: MPPaymentRequestObject,
        completion: (Any?, MPError?) -> Unit,
        checkPreviousTransaction: (MPPaymentRequestObject, (Any?, MPError?) -> Unit) -> Unit
    ) {
        val topActivity = MPUtility.topActivity ?: MPGlobalCache.globalContext
        if (!MPUtility.isNetworkAvailable(topActivity)) {
            val networkError = MPError("P17 USB payments require an active network connection.")
            finishUi()
            MPDialogManager.showSmallMessageDialog(message = networkError.displayMessage)
            completion(null, networkError)
            return
        }

        // Checking first means a payment that is repeated after an earlier attempt was approved
        // returns that approval instead of charging the card again.
        checkPreviousTransaction(payReqObject) { responseObj, error ->
            val responseMap = responseObj as? Map<String, Any?>
            if (error == null && responseMap != null) {
                val approved = MPDejavooHelper.isDejavooTransactionApproved(responseMap)
                // The first item of the pair is the approval flag; the second holds an MPError,
                // whose message is used later as the decline fallback.
                if (approved.first) {
                    finishUi()
                    completion(responseMap, null)
                    return@checkPreviousTransaction
                }
            }

            // A new transaction also starts when the lookup gave no error but returned no map, or
            // returned one that is not approved. For example, a lookup that returns only a
            // declined response map goes on to charge.
            if (canStartNewTransaction(error)) {
                startUsbTransaction(payReqObject, createP17TransactionRequest(payReqObject), completion)
                return@checkPreviousTransaction
            }

            // Any other code, for example "5000", stops here. Its message is shown on the customer
            // display while the retry prompt waits.
            val resolvedError = error ?: MPError(localizedString(R.string.unknown_error))
            finishUi()
            MPCDSManager.showInternalCDSLoader(resolvedError.displayMessage)
            MPDejavooHelper.showRetryPrompt(resolvedError.displayMessage) { isRetry ->
                if (isRetry) {
                    // A retry re-enters start from the top, so the network check and the
                    // previous-transaction lookup both run again; the number of retries is not
                    // limited.
                    start(payReqObject, completion, checkPreviousTransaction)
                } else {
                    MPCDSManager.hideInternalCDSLoader()
                    completion(null, resolvedError)
                }
            }
        }
    }

    /**
     * A null or blank code, "1001" or "2009" allows a new charge; every other code leads to the
     * retry prompt in start.
     */
    private fun canStartNewTransaction(error: MPError?): Boolean {
        val errorCode = error?.errorCode
        return errorCode.isNullOrBlank() || errorCode == "1001" || errorCode == "2009"
    }

    private fun startUsbTransaction(
        payReqObject: MPPaymentRequestObject,
        transRequest: CBTransactionRequest?,
        completion: (Any?, MPError?) -> Unit
    ) {
        // These early exits complete with an error before anything is sent to the reader or added
        // to the request document's lists.
        if (payReqObject.gateway == null) {
            val gatewayError = MPError("Gateway not setup")
            finishUi()
            MPDialogManager.showSmallMessageDialog(message = gatewayError.displayMessage)
            completion(null, gatewayError)
            return
        }

        if (!MPP17UsbSpinManager.isUsbSpinConnected()) {
            val connectionError = MPError("P17 USB device is not connected.")
            finishUi()
            MPDialogManager.showSmallMessageDialog(message = connectionError.displayMessage)
            completion(null, connectionError)
            return
        }

        // refID is normally set already by createP17TransactionRequest. It can still be blank here
        // when that function returned null for missing fields, so it is filled in again.
        if (payReqObject.refID.isBlank()) {
            payReqObject.refID = MPUtility.getUniqueUuid()
        }
        // The reader request uses "auth" or "sale", while the stored request document uses "auth"
        // or "pay".
        payReqObject.transType = if (payReqObject.isTabInitializeRequest) "auth" else "sale"

        val topActivity = MPUtility.topActivity ?: MPGlobalCache.globalContext
        // The network is checked again after the previous-transaction lookup, just before the
        // reader is contacted.
        if (!MPUtility.isNetworkAvailable(topActivity)) {
            val networkError =
                MPError("P17 USB payments require an active network connection.")
            finishUi()
            MPDialogManager.showSmallMessageDialog(message = networkError.displayMessage)
            completion(null, networkError)
            return
        }

        executeUsbTransaction(payReqObject, transRequest, completion)
    }

    private fun executeUsbTransaction(
        payReqObject: MPPaymentRequestObject,
        transRequest: CBTransactionRequest?,
        completion: (Any?, MPError?) -> Unit
    ) {
        // The work runs in a coroutine on MainScope, so this function returns before the outcome
        // is known; completion is invoked later from inside the coroutine.
        MainScope().launch {
            val requestXml = MPP17ResponseParser.buildSaleRequestXml(payReqObject)
            val loggingObject = MPDeviceLogManager.createTransactionRequestLoging(payReqObject, requestXml)

            // The outgoing XML is saved to reqList as a JSON wrapper, or as the raw XML when
            // toJsonString gives null. It is saved before the reader is contacted, so the document
            // holds the request whatever happens next.
            transRequest?.let {
                if (it.reqList == null) {
                    it.reqList = ArrayList()
                }
                it.reqList?.add(
                    hashMapOf<String, Any?>(
                        "rawRequestXml" to requestXml,
                        "requestType" to "P17_USB"
                    ).toJsonString() ?: requestXml
                )
                CouchbaseDBHelper.saveTransactionRequestDocument(it)
            }

            QMessage.showLoader(localizedString(R.string.please_wait_while_paying))
            MPCDSManager.showInternalCDSLoader("Please follow instructions on the reader")

            val spinResponseResult = MPP17UsbSpinManager.sendAndReceiveSpinXml(requestXml)
            if (spinResponseResult.isSuccess) {
                val spinResponseXml = spinResponseResult.getOrThrow()
                // This map feeds only the device log. If the XML cannot be read it is reduced to
                // the raw text. For example, "<r><Resp>OK</Resp></r>" becomes {r={Resp=OK},
                // rawResponseXml=...}.
                val responseLog = runCatching {
                    xmlToHashMap(spinResponseXml).apply {
                        this["rawResponseXml"] = spinResponseXml
                    }
                }.onFailure {
                    showLogs("P17_LOG_PARSE", it.stackTraceToString())
                }.getOrNull() ?: hashMapOf<String, Any?>("rawResponseXml" to spinResponseXml)
                MPDeviceLogManager.createTransactionResponseLoging(responseLog, loggingObject, error = null)

                // Any exception from the parser is logged and turned into null, which the next
                // branch handles.
                val parsedResponse = runCatching {
                    MPP17ResponseParser.parse(spinResponseXml)
                }.onFailure {
                    showLogs("P17_PARSE", it.stackTraceToString())
                }.getOrNull()

                // An unreadable response is marked failed with a note in respList. It completes
                // with an error and, unlike a decline, shows no dialog.
                if (parsedResponse == null) {
                    transRequest?.let {
                        it.progressStatus = 3
                        if (it.respList == null) {
                            it.respList = ArrayList()
                        }
                        it.respList?.add(
                            hashMapOf<String, Any?>(
                                "rawResponseXml" to spinResponseXml,
                                "message" to "Unable to parse P17 response"
                            ).toJsonString() ?: spinResponseXml
                        )
                        CouchbaseDBHelper.saveTransactionRequestDocument(it)
                    }

                    finishUi()
                    completion(null, MPError("Unable to parse P17 response"))
                    return@launch
                }

                // This copy, with both raw XML strings added, is the map that is stored, checked
                // for approval and handed to completion.
                val response = HashMap<String, Any?>(parsedResponse).apply {
                    this["rawRequestXml"] = requestXml
                    this["rawResponseXml"] = spinResponseXml
                }

                transRequest?.let {
                    if (it.respList == null) {
                        it.respList = ArrayList()
                    }
                    it.respList?.add(
                        hashMapOf<String, Any?>(
                            "rawResponseXml" to spinResponseXml,
                            "parsedResponse" to response
                        ).toJsonString() ?: spinResponseXml
                    )
                    CouchbaseDBHelper.saveTransactionRequestDocument(it)
                }

                // A decline is marked failed. Its message comes from the reader's own fields first
                // and from the approval check only as a fallback.
                val approved = MPDejavooHelper.isDejavooTransactionApproved(response)
                if (!approved.first) {
                    transRequest?.let {
                        it.progressStatus = 3
                        CouchbaseDBHelper.saveTransactionRequestDocument(it)
                    }

                    finishUi()
                    val errorMessage = getResponseErrorMessage(
                        parsedResponse,
                        approved.second?.displayMessage
                    )
                    MPDialogManager.showSmallMessageDialog(message = errorMessage)
                    completion(null, MPError(errorMessage))
                    return@launch
                }

                // An approval flagged as offline is still treated as a failure: the document is
                // set to 3 and completion receives an error, not the response.
                if (MPP17ResponseParser.isOffline(response)) {
                    transRequest?.let {
                        it.progressStatus = 3
                        CouchbaseDBHelper.saveTransactionRequestDocument(it)
                    }

                    finishUi()
                    val offlineError = MPError(
                        "The P17 reader returned an offline transaction. " +
                            "This POS build does not support P17 offline payments. " +
                            "Reconcile the transaction before attempting another payment."
                    )
                    MPDialogManager.showSmallMessageDialog(message = offlineError.displayMessage)
                    completion(null, offlineError)
                    return@launch
                }

                // Only an approved, online response reaches this point, is marked 2 and is passed
                // to completion.
                transRequest?.let {
                    it.progressStatus = 2
                    CouchbaseDBHelper.saveTransactionRequestDocument(it)
                }

                finishUi()
                completion(response, null)
                return@launch
            }

            // Reached only when the exchange failed, in which case the Result always carries the
            // exception. It is logged, added to respList and returned as the error.
            spinResponseResult.exceptionOrNull()?.let { error ->
                MPDeviceLogManager.createTransactionResponseLoging(
                    error.localizedMessage,
                    loggingObject,
                    error = error
                )

                transRequest?.let {
                    it.progressStatus = 3
                    if (it.respList == null) {
                        it.respList = ArrayList()
                    }
                    it.respList?.add(
                        hashMapOf<String, Any?>(
                            "error" to (error.message ?: "Unable to communicate with the P17 terminal.")
                        ).toJsonString() ?: error.message ?: "P17 communication error"
                    )
                    CouchbaseDBHelper.saveTransactionRequestDocument(it)
                }

                finishUi()
                completion(null, MPError(error.message ?: "Unable to communicate with the P17 terminal."))
            }
        }
    }

    /**
     * Skips the prolog to the first start tag and keys the whole tree by the root element's name.
     * Input with no element becomes {rawXml=...}.
     */
    private fun xmlToHashMap(rawXml: String): HashMap<String, Any?> {
        val parser = android.util.Xml.newPullParser()
        parser.setInput(rawXml.byteInputStream(Charsets.UTF_8), "UTF-8")

        var eventType = parser.eventType
        while (eventType != org.xmlpull.v1.XmlPullParser.START_TAG &&
            eventType != org.xmlpull.v1.XmlPullParser.END_DOCUMENT
        ) {
            eventType = parser.next()
        }

        if (eventType != org.xmlpull.v1.XmlPullParser.START_TAG) {
            return hashMapOf("rawXml" to rawXml)
        }

        val rootKey = parser.name
        return hashMapOf(rootKey to readXmlElement(parser))
    }

    private fun readXmlElement(parser: org.xmlpull.v1.XmlPullParser): Any {
        val childHashMap = LinkedHashMap<String, Any?>()
        val textBuilder = StringBuilder()

        if (parser.attributeCount > 0) {
            val attrs = LinkedHashMap<String, Any?>()
            for (i in 0 until parser.attributeCount) {
                attrs[parser.getAttributeName(i)] = parser.getAttributeValue(i)
            }
            childHashMap["@attributes"] = attrs
        }

        while (true) {
            when (parser.next()) {
                org.xmlpull.v1.XmlPullParser.START_TAG -> {
                    val key = parser.name
                    val childValue = readXmlElement(parser)
                    addXmlValue(childHashMap, key, childValue)
                }

                org.xmlpull.v1.XmlPullParser.TEXT,
                org.xmlpull.v1.XmlPullParser.CDSECT -> {
                    val value = parser.text.orEmpty()
                    if (value.isNotBlank()) {
                        if (textBuilder.isNotEmpty()) {
                            textBuilder.append(' ')
                        }
                        textBuilder.append(value.trim())
                    }
                }

                org.xmlpull.v1.XmlPullParser.END_TAG -> {
                    val text = textBuilder.toString().takeIf { it.isNotBlank() }
                    if (childHashMap.isEmpty()) {
                        return text ?: ""
                    }

                    text?.let { childHashMap["#text"] = it }
                    return HashMap(childHashMap)
                }

                // Reached only when the input ends before the element is closed; whatever was
                // collected so far is returned.
                org.xmlpull.v1.XmlPullParser.END_DOCUMENT -> {
                    return if (childHashMap.isEmpty()) {
                        textBuilder.toString()
                    } else {
                        HashMap(childHashMap)
                    }
                }
            }
        }
    }

    /**
     * Repeated sibling tags collect into a list. The first value is stored as is, the second turns
     * it into [first, second], and later ones are appended. readXmlElement only returns a String
     * or a HashMap, so an ArrayList here can only come from an earlier repeat.
     */
    private fun addXmlValue(parent: MutableMap<String, Any?>, key: String, value: Any) {
        val existing = parent[key]
        when {
            existing == null -> parent[key] = value
            existing is ArrayList<*> -> (existing as ArrayList<Any?>).add(value)
            else -> parent[key] = arrayListOf(existing, value)
        }
    }

    /**
     * Hides both the app loader and the customer display loader shown during payment.
     */
    private fun finishUi() {
        QMessage.hideLoader()
        MPCDSManager.hideInternalCDSLoader()
    }

    /**
     * The order of preference is a URL-decoded RespMSG, then Message, then the fallback, then a
     * fixed text. For example, "Not%20Approved" becomes "Not Approved", and "+" also becomes a
     * space. If decoding throws, for example on a stray "%", the raw RespMSG is used instead.
     */
    private fun getResponseErrorMessage(
        response: Map<String, Any?>,
        fallback: String?
    ): String {
        response["RespMSG"]?.toString()?.takeIf { it.isNotBlank() }?.let {
            return runCatching {
                URLDecoder.decode(it, Charsets.UTF_8.name())
            }.getOrElse { _ -> it }
        }

        response["Message"]?.toString()?.takeIf { it.isNotBlank() }?.let {
            return it
        }

        return fallback ?: "Transaction failed."
    }

    /**
     * Returns null when order, check, location, gateway name or pay type is empty, unless this is
     * a tab initialize request. That request proceeds with whatever values it has. It also fills
     * payReqObject.refID when blank, so the stored referenceNumber and the request sent to the
     * reader share one ID.
     */
    fun createP17TransactionRequest(payReqObject: MPPaymentRequestObject): CBTransactionRequest? {
        val gatewayName = payReqObject.gateway?.name
        val isRequireValuesValid = payReqObject.orderID.isNotEmpty() &&
            payReqObject.checkID.isNotEmpty() &&
            payReqObject.locationID.isNotEmpty() &&
            !gatewayName.isNullOrEmpty() &&
            payReqObject.payType.isNotEmpty()

        if (!isRequireValuesValid && !payReqObject.isTabInitializeRequest) {
            return null
        }

        if (payReqObject.refID.isBlank()) {
            payReqObject.refID = MPUtility.getUniqueUuid()
        }

        // Built from an empty map, with a plain new instance used if that gives null; every field
        // needed later is then set explicitly.
        val transactionRequest = CBTransactionRequest().getObjectFromDictonary(emptyMap()) ?: CBTransactionRequest()
        transactionRequest.locationID = payReqObject.locationID
        transactionRequest.gateWay = gatewayName ?: ""
        transactionRequest.payType = payReqObject.payType
        transactionRequest.orderID = payReqObject.orderID
        transactionRequest.checkID = payReqObject.checkID
        transactionRequest.referenceNumber = payReqObject.refID
        transactionRequest.appType = MPUtility.getAndroidAppType()
        transactionRequest.amount = payReqObject.amount
        transactionRequest.gatewayID = payReqObject.gateway?.gatewayID
        transactionRequest.terminalID = MPTerminalManager.getTerminalObject()?.terminalID
        transactionRequest.deviceID = MPDeviceSettingManager.installtionID
        // The balance is read from the order for this check ID when the document is created, not
        // after the payment.
        transactionRequest.balanceAmount = MPDejavooHelper.getCheckBalance(
            payReqObject.order,
            payReqObject.checkID
        )
        transactionRequest.docType = CBModelObjects.CB_DocType_TransactionRequest
        transactionRequest.dateCreated = MPUtility.getCurrentMilliSecond()
        transactionRequest.createdBy = MPEmployeeManager.getCurrentEmployeeID()
        transactionRequest.requestID = MPUtility.getUniqueUuid()
        // Starts at 1; executeUsbTransaction later moves it to 2 on approval or 3 on any failure.
        transactionRequest.progressStatus = 1
        transactionRequest.status = 1
        transactionRequest.transactionType = if (payReqObject.isTabInitializeRequest) "auth" else "pay"
        MPPaymentManager.createTransactionRequestDocument(transactionRequest)
        return transactionRequest
    }
}
