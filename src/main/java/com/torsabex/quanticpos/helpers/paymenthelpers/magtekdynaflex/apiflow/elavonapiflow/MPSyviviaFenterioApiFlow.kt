/*
 * Builds the body and endpoint of one payment gateway call for a single request, using a small
 * step machine; it does not send anything itself. execute starts at CHECK_TRANSACTION_ACTION and
 * keeps handing the current Step to runStep, whose perform methods each return the next Step or
 * null. EXIT_FLOW has no branch in runStep, so it also maps to null and ends the loop. The steps
 * share two fields: serviceRequest, which the last step fills, and error, which any step may set.
 * Sales read request.payReqObj, while refunds, voids, captures and tab adjustments read
 * request.transObject.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.apiflow.elavonapiflow

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper2
import com.torsabex.quanticpos.helpers.MPSyviviaEntryMethod
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.helpers.paymenthelpers.MPMagensaRequestObject
import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.steps.Step
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlin.math.roundToInt

/**
 * Keeps one request object for its whole life. Sale steps also write to it: performPayment stores
 * lastRecordNumber and token back onto payReqObj.
 */
class MPSyviviaFenterioApiFlow(val request: MPMagensaRequestObject) {

    /**
     * Stays null until a step builds a request; execute returns it as the first element of the
     * pair.
     */
    private var serviceRequest: MPServiceRequest? = null
    /**
     * Set with a message when a step cannot continue, and returned by execute as the second
     * element. A step may set it and still return a Step, as the last branch of performPayment
     * does.
     */
    var error: MPError? = null

    /**
     * Returns both fields as they stand when the loop ends. Callers must check both halves,
     * because neither one is guaranteed to be non-null.
     */
    fun execute(): Pair<MPServiceRequest?, MPError?> {

        var nextStep: Step? = Step.CHECK_TRANSACTION_ACTION

        // Every path ends within four iterations, the last one running EXIT_FLOW or returning
        // null. For example: CHECK_TRANSACTION_ACTION, then TAB_ADJUST, then CAPTURE, then
        // EXIT_FLOW.
        while (nextStep != null) {
            // Logs each step name under one tag, which gives a trace of the path taken.
            showLogs("UnigateFlowSteps", "${nextStep?.name}")
            nextStep = runStep(nextStep)
        }

        return Pair(serviceRequest, error)
    }

    /**
     * TIP_ADJUST and CAPTURE both go to performCapture, which branches on
     * transObject.currentAction instead. Any Step not listed here, EXIT_FLOW included, yields null
     * and stops execute.
     */
    private fun runStep(step: Step): Step? {

        return when (step) {
            Step.CHECK_TRANSACTION_ACTION -> performCheckTransactionAction()
            Step.PAYMENT -> performPayment()
            Step.SALE_SWIPE -> performSaleSwipe()
            Step.SALE_EMV -> performSaleEmv()
            Step.TOKEN_RESALE -> performTokenResale()
            Step.PARTIAL_REFUND -> performPartialRefund()
            Step.FULL_REFUND -> performFullRefund()
            Step.TIP_ADJUST -> performCapture()
            Step.CAPTURE -> performCapture()
            Step.VOID -> performVoid()
            Step.TAB_ADJUST -> performTabAdjust()
            else -> null
        }
    }

    /**
     * An increment authorization is sent as its own reference-ID call for the difference between
     * the current and tab amounts. Any other tab adjustment falls through to CAPTURE, which builds
     * a capture from the same transObject.
     */
    private fun performTabAdjust(): Step? {
        if(!request.isIncrementAuth) {
            return Step.CAPTURE
        }
        request.transObject?.let {

            val serviceRequest = MPServiceRequest()
            // Missing gateway fields become empty strings instead of failing, so the body always
            // has its full shape.
            val customerCode = it.gtWayObject?.customerCode ?: ""
            val password = it.gtWayObject?.gatewayPassword ?: ""
            val username = it.gtWayObject?.gatewayUser ?: ""

            // increased amount = current request amount - tab amount
            val amount = ((it.currentAmount - it.tabAmount).roundTo2Decimal() * 100).roundToInt().toString()

            // The Amount above is in cents. For example, currentAmount 25.00 and tabAmount 20.00
            // give 5.00, which is sent as "500".
            val processorName = it.gtWayObject?.processorName ?: ""
            // The parent transaction's reference is sent as ReferenceTransactionID; it falls back
            // to an empty string.
            val transactionReferenceNo = it.parentObject?.transaction?.transactionRef ?: ""

            val param = arrayListOf<HashMap<String, Any?>>()

            val firstHashMap = hashMapOf<String, Any?>()

            firstHashMap.put("AdditionalRequestData", arrayListOf<Any>())
            val authentication = hashMapOf<String, Any?>()
            authentication.put("CustomerCode", customerCode)
            authentication.put("Password", password)
            authentication.put("Username", username)

            firstHashMap.put("Authentication", authentication)
            firstHashMap.put("CustomerTransactionID", "")

            val transactionInput = hashMapOf<String, Any?>()
            transactionInput.put("Amount", amount)
            transactionInput.put("ClientCertAsBase64String", "")
            transactionInput.put("ClientCertPassword", "")
            transactionInput.put("ProcessorName", processorName)
            transactionInput.put("TransactionInputDetails", arrayListOf<Any>())
            // Each reference-ID builder sends its own TransactionType code: 2 here, 4 for void, 5
            // for refund and 3 for capture.
            transactionInput.put("TransactionType", 2)
            transactionInput.put("ReferenceAuthCode", "")
            transactionInput.put("ReferenceTransactionID", transactionReferenceNo)

            firstHashMap.put("TransactionInput", transactionInput)

            param.add(firstHashMap)

            val gateway = it.gateway

            // Credentials travel in the Authentication map of the body, while the request's own
            // userName and password are left empty.
            serviceRequest.pathUrl = "ProcessReferenceID"
            serviceRequest.serviceURl = "https://mppg.magensa.net/v4/MPPGv4Service.svc/JSON/"
            // The cast succeeds at run time because generic types are erased, so the list of
            // nullable-valued maps passes through unchanged.
            serviceRequest.aryParams = param as ArrayList<HashMap<String, Any>>
            serviceRequest.userName = ""
            serviceRequest.password = ""

            // Stored only on the shared field; the method itself just returns EXIT_FLOW.
            this.serviceRequest = serviceRequest

        }

        return Step.EXIT_FLOW
    }

    /**
     * Voids the parent transaction by reference ID for the whole current amount. For example,
     * 42.10 is sent as "4210".
     */
    private fun performVoid(): Step? {

        request.transObject?.let {
            val serviceRequest = MPServiceRequest()
            val customerCode = it.gtWayObject?.customerCode ?: ""
            val password = it.gtWayObject?.gatewayPassword ?: ""
            val username = it.gtWayObject?.gatewayUser ?: ""
            val amount =
                ((it.currentAmount).roundTo2Decimal() * 100).roundToInt().toString()
            val processorName = it.gtWayObject?.processorName ?: ""

            val transactionReferenceNo = it.parentObject?.transaction?.transactionRef ?: ""

            val param = arrayListOf<HashMap<String, Any?>>()

            val firstHashMap = hashMapOf<String, Any?>()

            firstHashMap.put("AdditionalRequestData", arrayListOf<Any>())
            val authentication = hashMapOf<String, Any?>()
            authentication.put("CustomerCode", customerCode)
            authentication.put("Password", password)
            authentication.put("Username", username)

            firstHashMap.put("Authentication", authentication)
            firstHashMap.put("CustomerTransactionID", "")

            val transactionInput = hashMapOf<String, Any?>()
            transactionInput.put("Amount", amount)
            transactionInput.put("ClientCertAsBase64String", "")
            transactionInput.put("ClientCertPassword", "")
            transactionInput.put("ProcessorName", processorName)
            transactionInput.put("TransactionInputDetails", arrayListOf<Any>())
            transactionInput.put("TransactionType", 4)
            transactionInput.put("ReferenceAuthCode", "")
            transactionInput.put(
                "ReferenceTransactionID",
                transactionReferenceNo
            )

            firstHashMap.put("TransactionInput", transactionInput)

            param.add(firstHashMap)

            val gateway = it.gateway

            serviceRequest.pathUrl = "ProcessReferenceID"
            serviceRequest.serviceURl = "https://mppg.magensa.net/v4/MPPGv4Service.svc/JSON/"
            serviceRequest.aryParams = param as ArrayList<HashMap<String, Any>>
            serviceRequest.userName = ""
            serviceRequest.password = ""

            this.serviceRequest = serviceRequest

        } ?: run {
            // This run block executes only when transObject is null. Returning null inside it
            // leaves the whole method, so the EXIT_FLOW below is skipped.
            error = MPError("Request object not passed.")
            return null
        }

        return Step.EXIT_FLOW
    }

    /**
     * Serves both CAPTURE and TIP_ADJUST. Unlike createRefundRequest, createCaptureRequest does
     * not store its result, so the assignment here is what hands the request to execute.
     */
    private fun performCapture(): Step? {

        request.transObject?.let {

            val serviceRequest = createCaptureRequest()
            this.serviceRequest = serviceRequest

        } ?: run {
            error = MPError("Request object not passed.")
            return null
        }

        return Step.EXIT_FLOW
    }

    /**
     * Builds a tip adjustment with only the tip amount and the parent's stored transaction ID. The
     * tip is the current amount minus the tab amount in cents: 23.00 minus 20.00 gives "300".
     */
    private fun performTipAdjust(): Step? {

        request.transObject?.let {

            val serviceRequest = MPServiceRequest()

            val newTipAmount = ((it.currentAmount - it.tabAmount).roundTo2Decimal() * 100).roundToInt().toString()

            val refNo = it.parentObject?.transaction?.transactionRef ?: ""
            // Null when the parent has no transactionDetail; it is then put into the map as null.
            val referenceMagTranID = it.parentObject?.transactionDetail?.magTransID

            val param = arrayListOf<HashMap<String, Any?>>()

            val hashMap = hashMapOf<String, Any?>()
            hashMap.put("tipAmount", newTipAmount)
            hashMap.put("referenceMagTranID",referenceMagTranID)
            param.add(hashMap)

            val gateway = it.gateway

            serviceRequest.pathUrl = "TIPADJUST"
            // Posts to an endpoint separate from the reference-ID builders, and the body carries
            // no Authentication map.
            serviceRequest.serviceURl = "https://svc1.magensa.net/Unigate/api/ReferenceTransaction"
            serviceRequest.aryParams = param as ArrayList<HashMap<String, Any>>

            serviceRequest.userName = ""
            serviceRequest.password = ""

            this.serviceRequest = serviceRequest
        }

        return Step.EXIT_FLOW
    }

    /**
     * Partial refunds and tip refunds both land here. The builder decides whether to send Amount
     * from transObject.currentAction, not from request.requestType.
     */
    private fun performPartialRefund(): Step? {

        request.transObject?.let {

            val serviceRequest = createRefundRequest()
            this.serviceRequest = serviceRequest

        } ?: run {
            error = MPError("Request object not passed.")
            return null
        }

        return Step.EXIT_FLOW
    }

    /**
     * Same as performPartialRefund. The two requests differ only through currentAction inside
     * createRefundRequest.
     */
    private fun performFullRefund(): Step? {

        request.transObject?.let {

            val serviceRequest = createRefundRequest()
            this.serviceRequest = serviceRequest

        } ?: run {
            error = MPError("Request object not passed.")
            return null
        }

        return Step.EXIT_FLOW
    }

    /**
     * Chooses how a sale is sent, in this order: reader card data, then the token of an earlier
     * transaction, then a stored card's token. The record-number lookup runs before the null
     * check, so it happens even when payReqObj is null.
     */
    private fun performPayment(): Step? {

        val payObject = request.payReqObj

        val gatewayID = request.payReqObj?.gateway?.gatewayID ?: ""

        // Looks up the last stored transaction detail for this location and gateway. The gateway
        // ID becomes empty when payReqObj or its gateway is missing.
        val lastMagensaTransactionDetailForFenterioRecordNumber =
            CouchbaseDBHelper2.getLastMagensaTransactionDetailForFenterioRecordNumber(MPLocationManager.locationID,gatewayID)

        // With no earlier record the number is 0. It is written onto payReqObj, so the caller's
        // request object carries it after execute.
        val recordNumber = lastMagensaTransactionDetailForFenterioRecordNumber?.recordNum ?: 0

        request.payReqObj?.lastRecordNumber = recordNumber

        return when {

            payObject == null -> {
                error = MPError("Request object not passed.")
                null
            }
            // Reader data wins over any original transaction ID or stored card, even when those
            // are also set.
            payObject.syviViaData != null -> {
                val syviViaData = payObject.syviViaData
                // Only an entry method equal to the SWIPE raw value goes to the swipe request.
                // Every other value, null included, is treated as EMV.
                if (syviViaData?.entryMethod == MPSyviviaEntryMethod.SWIPE.rawValue) {
                    Step.SALE_SWIPE
                } else {
                    Step.SALE_EMV
                }
            }
            // Reuses the token of the original transaction from the local database. If that record
            // has no token, the token becomes empty and TOKEN_RESALE is still chosen.
            payObject.originalTransID.isNotEmpty() -> {
                val transactionDetail = CouchbaseDBHelper.getTransactionDetailForTransID(payObject.originalTransID, MPLocationManager.locationID)
                return if (transactionDetail != null) {
                    payObject.token = transactionDetail.token ?: ""
                    Step.TOKEN_RESALE
                } else {
                    // A missing original record stops the flow with an error.
                    error = MPError("Syvivia data not passed.")
                    null
                }
            }
            // A stored card detail supplies the token directly, again defaulting to empty.
            payObject.cbCardDetail != null -> {
                val card = payObject.cbCardDetail
                payObject.token = card?.token ?: ""
                return Step.TOKEN_RESALE
            }
            else -> {
                // Nothing to charge, so the error is set. The method returns EXIT_FLOW rather than
                // null, which ends the loop just the same.
                error = MPError("Syvivia data not passed.")
                Step.EXIT_FLOW
            }
        }
    }

    /**
     * Reached only from performPayment after payReqObj was found non-null, so on that path the let
     * body always runs. Builds a card-swipe request from the encrypted tracks, KSN and MagnePrint
     * values taken from the reader.
     */
    private fun performSaleSwipe(): Step? {

        val payObject = request.payReqObj

        val serviceRequest = MPServiceRequest()

        payObject?.let {

            val gateway = payObject.gateway

            val customerCode = gateway?.customerCode ?: ""
            val password = gateway?.gatewayPassword ?: ""
            val username = gateway?.gatewayUser ?: ""
            val syviVia = payObject.syviViaData
            val deviceSerialNumber =  syviVia?.deviceSerialNumber
            val magnePrint =  syviVia?.encryptedMagneprint
            val magnePrintStatus =  syviVia?.magneprintStatus
            val track1 =  syviVia?.encryptedTrack1
            val track2 =  syviVia?.encryptedTrack2
            val ksn =  syviVia?.deviceKSN ?: ""

            // Amount in cents, so 19.99 becomes "1999". transType is 1 only when the lowered
            // transType equals "sale", and 2 for anything else, including an empty string.
            val amount = ((payObject.amount.roundTo2Decimal()) * 100).roundToInt().toString()
            val processorName = gateway?.processorName ?: ""

            val transType = if(payObject.transType.toLower() == "sale") 1 else 2

            val param = arrayListOf<HashMap<String, Any?>>()

            val firstHashMap = hashMapOf<String, Any?>()

            // The extra data is a list of key/value maps. The swipe request carries one
            // EncryptionType entry with the fixed value "80".
            val additionalRequestData = arrayListOf<HashMap<String, String>>()
            val additionalRequestDataHashMaps = hashMapOf<String, String>()
            additionalRequestDataHashMaps.let {
                it.put("key", "EncryptionType")
                it.put("value", "80")
                additionalRequestData.add(it)
            }

            firstHashMap.put("AdditionalRequestData", additionalRequestData)
            val authentication = hashMapOf<String, Any?>()
            authentication.put("CustomerCode", customerCode)
            authentication.put("Password", password)
            authentication.put("Username", username)
            firstHashMap.put("Authentication", authentication)

            // Reader values may be null and are put as null; only the KSN falls back to an empty
            // string.
            val cardSwipeInput = hashMapOf<String, Any?>()
            val encryptedCardSwipe = hashMapOf<String, Any?>()
            encryptedCardSwipe.put("DeviceSN", deviceSerialNumber)
            encryptedCardSwipe.put("KSN", ksn)
            encryptedCardSwipe.put("MagnePrint", magnePrint)
            encryptedCardSwipe.put("MagnePrintStatus", magnePrintStatus)
            encryptedCardSwipe.put("Track1", track1)
            encryptedCardSwipe.put("Track2", track2)

            cardSwipeInput.put("EncryptedCardSwipe", encryptedCardSwipe)

            firstHashMap.put("CardSwipeInput", cardSwipeInput)

            val transactionInput = hashMapOf<String, Any?>()
            transactionInput.put("amount", amount)
            transactionInput.put("transactionType", transType)

            firstHashMap.put("transactionInput", transactionInput)

            param.add(firstHashMap)

            // Path, URL and parameters are set only when the gateway exists, and the URL comes
            // from the gateway rather than a fixed address. Without a gateway the request is still
            // stored with these fields unset.
            gateway?.let {

                serviceRequest.pathUrl = "ProcessCardSwipe"
                serviceRequest.serviceURl = gateway.gateWayURL
                serviceRequest.aryParams = param as ArrayList<HashMap<String, Any>>

            }

            this.serviceRequest = serviceRequest
        }

        return Step.EXIT_FLOW
    }

    /**
     * payReqObj is asserted non-null. performPayment routes here only after its null branch, so
     * the assertion holds on that path. Sends the chip data as an encrypted TLV blob.
     */
    private fun performSaleEmv(): Step? {

        val payObject = request.payReqObj!!

        val serviceRequest = MPServiceRequest()

        payObject.let {

            val gateway = payObject.gateway

            val customerCode = gateway?.customerCode ?: ""
            val password = gateway?.gatewayPassword ?: ""
            val username = gateway?.gatewayUser ?: ""
            val syviVia = payObject.syviViaData
            val track1 = syviVia?.encryptedTrack1
            val amount = (payObject.amount.roundTo2Decimal() * 100).roundToInt().toString()

            val transType = if(payObject.transType.toLower() == "sale") 1 else 2

            val param = arrayListOf<HashMap<String, Any?>>()

            val firstHashMap = hashMapOf<String, Any?>()

            val authentication = hashMapOf<String, Any?>()
            authentication.put("CustomerCode", customerCode)
            authentication.put("Password", password)
            authentication.put("Username", username)
            firstHashMap.put("Authentication", authentication)

            val dataInput = hashMapOf<String, Any?>()

            // Uses the same encryption type value as the swipe request, an empty KSN, and zero
            // padded bytes sent as the string "0".
            val encryptionInfo = hashMapOf<String, Any?>()
            encryptionInfo.put("EncryptionType", "80")
            encryptionInfo.put("KSN", "")
            encryptionInfo.put("NumberOfPaddedBytes", 0.toString())

            dataInput.put("EncryptionInfo", encryptionInfo)

            // The payload is the arqc field of the reader data; it is put as null when absent.
            dataInput.put("Data", payObject.syviViaData?.arqc)
            dataInput.put("DataFormatType", "TLV")
            dataInput.put("IsEncrypted", true)
            dataInput.put("PaymentMode", "EMV")

            firstHashMap.put("DataInput", dataInput)

            val transactionInput = hashMapOf<String, Any?>()
            transactionInput.put("Amount", amount)
            transactionInput.put("ProcessorName", gateway?.processorName ?: "")
            transactionInput.put("TransactionType", transType)

            firstHashMap.put("TransactionInput", transactionInput)

            param.add(firstHashMap)

            // As in the swipe request, the endpoint is set only when a gateway exists, although
            // here the URL itself is fixed.
            payObject.gateway?.let {

                serviceRequest.pathUrl = "ProcessData"
                serviceRequest.serviceURl = "https://mppg.magensa.net/v4/MPPGv4Service.svc/JSON/"
                serviceRequest.aryParams = param as ArrayList<HashMap<String, Any>>

                serviceRequest.userName =""
                serviceRequest.password =""

            }

            this.serviceRequest = serviceRequest
        }

        return Step.EXIT_FLOW
    }

    /**
     * Charges a saved token instead of card data. performPayment placed the token on payReqObj
     * just before this step, from either the original transaction or the stored card.
     */
    private fun performTokenResale(): Step? {

        // Asserted non-null for the same reason as in performSaleEmv.
        val payObject = request.payReqObj!!

        val serviceRequest = MPServiceRequest()

        payObject.let {

            val gateway = payObject.gateway

            val customerCode = gateway?.customerCode ?: ""
            val password = gateway?.gatewayPassword ?: ""
            val username = gateway?.gatewayUser ?: ""
            val token = payObject.token
            // Uses the same cents conversion and transaction type rule as the other sale requests,
            // so 7.5 becomes "750".
            val amount = (payObject.amount.roundTo2Decimal() * 100).roundToInt().toString()
            val processorName = gateway?.processorName ?: ""

            val transType = if(payObject.transType.toLower() == "sale") 1 else 2

            val param = arrayListOf<HashMap<String, Any?>>()

            val firstHashMap = hashMapOf<String, Any?>()

            val authentication = hashMapOf<String, Any?>()
            authentication.put("CustomerCode", customerCode)
            authentication.put("Password", password)
            authentication.put("Username", username)
            firstHashMap.put("Authentication", authentication)

            // The token sits at the top level of the body, beside Authentication and
            // TransactionInput.
            firstHashMap.put("Token", token)

            val transactionInput = hashMapOf<String, Any?>()
            transactionInput.put("Amount", amount)
            transactionInput.put("ProcessorName", processorName)
            transactionInput.put("TransactionType", transType)

            firstHashMap.put("TransactionInput", transactionInput)

            param.add(firstHashMap)

            payObject.gateway?.let {

                serviceRequest.pathUrl = "ProcessToken"
                serviceRequest.serviceURl = "https://mppg.magensa.net/v4/MPPGv4Service.svc/JSON/"
                serviceRequest.aryParams = param as ArrayList<HashMap<String, Any>>
                serviceRequest.userName =""
                serviceRequest.password =""

            }

            this.serviceRequest = serviceRequest
        }

        return Step.EXIT_FLOW
    }


    /**
     * Entry step: maps the request action to the first real step. PARTIALREFUND and TIPREFUND
     * share PARTIAL_REFUND; any unlisted action sets an error and stops the flow.
     */
    private fun performCheckTransactionAction(): Step? {

        return when (request.requestType) {
            MPTransactionAction.PAYMENT -> Step.PAYMENT
            MPTransactionAction.PARTIALREFUND, MPTransactionAction.TIPREFUND -> Step.PARTIAL_REFUND
            MPTransactionAction.FULLREFUND -> Step.FULL_REFUND
            MPTransactionAction.TIPADD -> Step.TIP_ADJUST
            MPTransactionAction.VOID_BALANCE -> Step.VOID
            MPTransactionAction.TAB_ADJUST -> Step.TAB_ADJUST
            else -> {
                error = MPError("Request type not supported.")
                null
            }
        }
    }

    /**
     * Builds a refund against the parent transaction's reference ID. transObject is asserted
     * non-null, which holds because both callers invoke this only inside their non-null let block.
     * It also stores the request on the shared field, so each caller's own assignment sets the
     * same object again.
     */
    private fun createRefundRequest(): MPServiceRequest {

        request.transObject!!.let {

            val serviceRequest = MPServiceRequest()
            val customerCode = it.gtWayObject?.customerCode ?: ""
            val password = it.gtWayObject?.gatewayPassword ?: ""
            val username = it.gtWayObject?.gatewayUser ?: ""
            val amount =
                ((it.currentAmount).roundTo2Decimal() * 100).roundToInt().toString()

            val processorName = it.gtWayObject?.processorName ?: ""
            val transactionReferenceNo = it.parentObject?.transaction?.transactionRef ?: ""

            val param = arrayListOf<HashMap<String, Any?>>()

            val firstHashMap = hashMapOf<String, Any?>()

            firstHashMap.put("AdditionalRequestData", arrayListOf<Any>())
            val authentication = hashMapOf<String, Any?>()
            authentication.put("CustomerCode", customerCode)
            authentication.put("Password", password)
            authentication.put("Username", username)

            firstHashMap.put("Authentication", authentication)
            firstHashMap.put("CustomerTransactionID", "")

            // For a partial refund of 12.34, the body carries Amount "1234".
            val transactionInput = hashMapOf<String, Any?>()
            // a full refund is sent without an amount
            if (it.currentAction != MPTransactionAction.FULLREFUND) {
                transactionInput.put("Amount", amount)
            }
            transactionInput.put("ClientCertAsBase64String", "")
            transactionInput.put("ClientCertPassword", "")
            transactionInput.put("ProcessorName", processorName)
            transactionInput.put("TransactionInputDetails", arrayListOf<Any>())
            transactionInput.put("TransactionType", 5)
            transactionInput.put("ReferenceAuthCode", "")
            transactionInput.put("ReferenceTransactionID",transactionReferenceNo)

            firstHashMap.put("TransactionInput", transactionInput)

            param.add(firstHashMap)

            val gateway = it.gateway

            serviceRequest.pathUrl = "ProcessReferenceID"
            serviceRequest.serviceURl = "https://mppg.magensa.net/v4/MPPGv4Service.svc/JSON/"
            serviceRequest.aryParams = param as ArrayList<HashMap<String, Any>>
            serviceRequest.userName = ""
            serviceRequest.password =""

            this.serviceRequest = serviceRequest

            return serviceRequest

        }
    }

    /**
     * Builds a capture by reference ID, where currentAction decides whether an amount is sent.
     * TIPADD and TIPEDIT send one; every other action sends none. The request is returned but not
     * stored here, because performCapture stores it.
     */
    private fun createCaptureRequest(): MPServiceRequest {

        request.transObject!!.let {

            val serviceRequest = MPServiceRequest()
            val customerCode = it.gtWayObject?.customerCode ?: ""
            val password = it.gtWayObject?.gatewayPassword ?: ""
            val username = it.gtWayObject?.gatewayUser ?: ""
            // For TIPADD the amount is the tip plus the parent's paid amount and surcharge, with
            // each missing parent value counting as 0. For example, 3.00 + 20.00 + 0.60 gives
            // "2360". For every other action it is currentAmount alone.
            val amount =
            if(it.currentAction == MPTransactionAction.TIPADD) {
                (it.currentAmount + ((it.parentObject?.transaction?.paidAmount ?: 0.0) + (it.parentObject?.transaction?.surChargeFee ?: 0.0))).roundTo2Decimal().times(100).roundToInt().toString()
            } else {
                (it.currentAmount).roundTo2Decimal().times(100).roundToInt().toString()
            }

            val processorName = it.gtWayObject?.processorName ?: ""

            val transactionReferenceNo = it.parentObject?.transaction?.transactionRef ?:""

            val param = arrayListOf<HashMap<String, Any?>>()

            val firstHashMap = hashMapOf<String, Any?>()

            val authentication = hashMapOf<String, Any?>()
            authentication.put("CustomerCode", customerCode)
            authentication.put("Password", password)
            authentication.put("Username", username)
            firstHashMap.put("Authentication", authentication)
            firstHashMap.put("CustomerTransactionID", "")

            val transactionInput = hashMapOf<String, Any?>()
            // TIPEDIT sends the plain currentAmount, because the summed total above is built only
            // for TIPADD.
            if (it.currentAction == MPTransactionAction.TIPADD || it.currentAction == MPTransactionAction.TIPEDIT) {
                transactionInput.put("Amount", amount)
            }
            transactionInput.put("ClientCertAsBase64String", "")
            transactionInput.put("ClientCertPassword", "")
            transactionInput.put("ProcessorName", processorName)

            val transList = arrayListOf<Any>()

            // A TIPADD also lists the tip on its own as a "tip" entry, such as "300" for 3.00,
            // next to the total Amount.
            if(it.currentAction == MPTransactionAction.TIPADD) {

                val tipAmount = (it.currentAmount).roundTo2Decimal().times(100).roundToInt().toString().trim()

                transList.add(hashMapOf("key" to "tip","value" to tipAmount))
            }

            transactionInput.put("TransactionInputDetails", transList)

            transactionInput.put("TransactionType", 3)
            transactionInput.put("ReferenceAuthCode", "")
            transactionInput.put("ReferenceTransactionID", transactionReferenceNo)
            firstHashMap.put("TransactionInput", transactionInput)
            param.add(firstHashMap)

            // The URL comes from gtWayObject's gateWayURL rather than a fixed address. Without
            // gtWayObject, the request is returned with path, URL and parameters unset.
            val gateway = it.gtWayObject

            gateway?.let {

                serviceRequest.pathUrl = "ProcessReferenceID"
                serviceRequest.serviceURl = it.gateWayURL
                serviceRequest.aryParams = param as ArrayList<HashMap<String, Any>>

            }

            return serviceRequest

        }

    }

}
