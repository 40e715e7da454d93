package com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.apiflow.unigateapiflow

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPSyviviaEntryMethod
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.paymenthelpers.MPMagensaRequestObject
import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.steps.Step
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPServiceRequest

import kotlin.math.roundToInt
import kotlin.text.trim

/**
 * Builds a single MPServiceRequest for a Unigate call from the given request object. It only
 * prepares the request; sending it is left to whoever calls execute.
 */
class MPSyviviaUnigateApiFlow(val request: MPMagensaRequestObject) {

    // error object
    var error: MPError? = null

    // service request
    private var serviceRequest: MPServiceRequest? = null


    //Stage 1: Execute flow
    fun execute(): Pair<MPServiceRequest?, MPError?> {

        // current step
        var currentStep: Step? = Step.CHECK_TRANSACTION_ACTION

        //executes loop as long as step will be non null
        while (currentStep != null) {
            showLogs("UnigateFlowSteps", currentStep.name)

            // runStep has no branch for EXIT_FLOW, so it falls to the else case and returns null.
            // Returning EXIT_FLOW therefore ends this loop just as returning null does.
            currentStep = runStep(currentStep)
        }

        //returns object and error
        return serviceRequest to error
    }

    /**
     * Each handler returns the next step to run, or null to stop.
     */
    private fun runStep(currentStep: Step): Step? {

        //selects based on the step
        return when (currentStep) {

            //performs actions based on the transaction type
            Step.CHECK_TRANSACTION_ACTION -> performCheckTransactionAction()

            // performs payment
            Step.PAYMENT -> performPayment()

            //prepares request for sale based on swipe
            Step.SALE_SWIPE -> performSaleSwipe()

            //perform sale emv
            Step.SALE_EMV -> performSaleEmv()

            //perform resale
            Step.TOKEN_RESALE -> performTokenResale()

            //performs partial refund
            Step.PARTIAL_REFUND -> performPartialRefund()

            //perform full refund
            Step.FULL_REFUND -> performFullRefund()

            //perform tab adjust
            Step.TAB_ADJUST -> performTabAdjust()

            //perform tip adjust
            Step.TIP_ADJUST -> performTipAdjust()

            //perform capture
            Step.CAPTURE -> performCapture()

            // performs the void transaction
            Step.VOID -> performVoid()

            //other case > returns null
            else -> null
        }
    }

    private fun performTabAdjust(): Step? {

        //check if the request if for the increment auth
        //performs the capture directly if not increment auth is enabled
        if (request.isIncrementAuth != true)
            // A null isIncrementAuth counts as disabled, the same as false.
            return Step.CAPTURE

        //check for transaction object existence
        if (request.transObject != null) {

            request.transObject?.let {

                //creates service request
                val serviceRequest = MPServiceRequest()

                val gateway = it.gtWayObject

                //calculates the adjust amount
                val amount = (100 * roundTo2Decimal(it.currentAmount - it.tabAmount)).roundToInt().toString()

                //get important strings out
                val processorName = gateway?.processorName
                val transactionID = it.parentObject?.transaction?.transactionRef
                // A missing parent or detail sends a null referenceMagTranID.
                val transRef = it.parentObject?.transactionDetail?.magTransID

                //preapres the parameter list
                val aryParams = arrayListOf<HashMap<String, Any?>>().apply {

                    //prepares the parameter list
                    val pramObj = HashMap<String, Any?>()

                    //fills the data for the increment authorization
                    pramObj["amount"] = amount
                    // The amount above is the increment in cents. For example, currentAmount 25.50
                    // minus tabAmount 20.00 gives "550".
                    pramObj["referenceMagTranID"] = transRef

                    add(pramObj)
                }

                //service object parameters
                serviceRequest.apply {
                    //path
                    pathUrl = "AUTHORIZE"

                    //service
                    this.serviceURl = "https://svc1.magensa.net/Unigate/api/ReferenceTransaction"

                    //array of parameters
                    this.aryParams = aryParams as ArrayList<HashMap<String, Any>>

                    this.userName = ""

                    this.password = ""
                }

                // The local serviceRequest shadows the property, so this.serviceRequest is needed
                // to store the built request where execute returns it.
                this.serviceRequest = serviceRequest
            }
        }

        // This is reached whether or not a request was built. When transObject is null no error is
        // set, so execute returns null for both values.
        return Step.EXIT_FLOW
    }

    /**
     * The void references the original transaction only by its magTransID. A missing transObject
     * sets an error and stops the flow.
     */
    private fun performVoid(): Step? {
        return request.transObject?.let {

            //creates service request
            val serviceRequest = MPServiceRequest()

            val gateway = it.gtWayObject

            //get important strings out
            val processorCode = gateway?.customerCode
            val password = gateway?.gatewayPassword
            val username = gateway?.gatewayUser

            //calculates the void amount
            val amount = (100 * roundTo2Decimal(it.currentAmount)).roundToInt().toString()

            val processorName = gateway?.processorName
            // A missing parent or detail sends a null referenceMagTranID.
            val transRef = it.parentObject?.transactionDetail?.magTransID

            //preapres the parameter list
            val aryParams = arrayListOf<HashMap<String, Any?>>().apply {

                //prepares the parameter list
                val pramObj = HashMap<String, Any?>()

                //fills the data for the void transaction
                pramObj["referenceMagTranID"] = transRef

                add(pramObj)
            }

            //service object parameters
            serviceRequest.apply {
                //path
                pathUrl = "VOID"

                //service
                this.serviceURl = "https://svc1.magensa.net/Unigate/api/ReferenceTransaction"

                //array of parameters
                this.aryParams = aryParams as ArrayList<HashMap<String, Any>>

                this.userName = ""

                this.password = ""
            }

            // this.serviceRequest is needed because the local serviceRequest shadows the property.
            this.serviceRequest = serviceRequest

            Step.EXIT_FLOW
        } ?: run {

            //sets the error message
            error = MPError("Request object not passed.")

            //returns null to exit the step flow
            null
        }
    }

    /**
     * A null transObject sets an error and stops the flow instead of building a capture.
     */
    private fun performCapture(): Step? {

        //checks the payment object and return capturev object
        return request.transObject?.let {

            //provide further capture detail
            serviceRequest = createCaptureRequest()

            Step.EXIT_FLOW
        } ?: run {

            //sets the error message
            error = MPError("Request object not passed.")

            //returns null to exit the step flow
            null
        }
    }

    /**
     * When transObject is null, nothing is stored and no error is set, yet the flow still ends.
     */
    private fun performTipAdjust(): Step? {

        //checks the payment object existence
        request.transObject?.let {

            //creates service request
            val serviceRequest = MPServiceRequest()

            val gateway = it.gtWayObject

            //calculates the adjust amount
            val amount = (100 * roundTo2Decimal(it.currentAmount - it.tabAmount)).roundToInt().toString()

            //get important strings out
            val processorName = gateway?.processorName
            val transactionID = it.parentObject?.transaction?.transactionRef
            val transRef = it.parentObject?.transactionDetail?.magTransID

            //preapres the parameter list
            val aryParams = arrayListOf<HashMap<String, Any?>>().apply {

                //prepares the parameter list
                val pramObj = HashMap<String, Any?>()

                //fills the data for the tip adjustment
                pramObj["tipAmount"] = amount
                // The tip is the current amount minus the tab amount in cents. For example, 12.00
                // - 10.00 gives "200".
                pramObj["referenceMagTranID"] = transRef

                add(pramObj)
            }

            //service object parameters
            serviceRequest.apply {
                //path
                pathUrl = "TIPADJUST"

                //service
                this.serviceURl = "https://svc1.magensa.net/Unigate/api/ReferenceTransaction"

                //array of parameters
                this.aryParams = aryParams as ArrayList<HashMap<String, Any>>

                this.userName = ""

                this.password = ""
            }

            // this.serviceRequest is needed because the local serviceRequest shadows the property.
            this.serviceRequest = serviceRequest
        }

        return Step.EXIT_FLOW
    }

    /**
     * A null transObject sets an error and stops the flow.
     */
    private fun performPartialRefund(): Step? {

        //checks the payment object existence
        return request.transObject?.let {

            //provide further refund detail
            serviceRequest = createRefundRequest()

            Step.EXIT_FLOW
        } ?: run {

            //sets the error message
            error = MPError("Request object not passed.")

            //returns null to exit the step flow
            null
        }
    }

    /**
     * Full and partial refunds share createRefundRequest. The two differ only by the currentAmount
     * the caller placed on transObject.
     */
    private fun performFullRefund(): Step? {

        //checks the payment object existence
        return request.transObject?.let {

            //provide further refund detail
            serviceRequest = createRefundRequest()

            Step.EXIT_FLOW
        } ?: run {

            //sets the error message
            error = MPError("Request object not passed.")

            //returns null to exit the step flow
            null
        }
    }

    /**
     * Routing works as follows. Card reader data picks swipe or EMV by entry method. Otherwise a
     * non-empty original transaction id resells with the stored token. Otherwise the saved card's
     * token is used.
     */
    private fun performPayment(): Step? {

        //checks the payment object
        return request.payReqObj?.let {

            //checks the syvivia data
            if (it.syviViaData != null) {

                // initializes thedata
                val data = it.syviViaData

                //performs sale based type
                if (data?.entryMethod == MPSyviviaEntryMethod.SWIPE.rawValue) {

                    Step.SALE_SWIPE
                } else {

                    //perform emv sale
                    Step.SALE_EMV
                }
            } else {

                // A null or empty originalTransID both count as not a resale.
                val isResale: Boolean = it.originalTransID?.isNotEmpty() == true

                if (isResale) {

                    //gets the details of the card
                    val details = CouchbaseDBHelper.getTransactionDetailForTransID(
                            it.originalTransID,
                            MPLocationManager.locationID
                    )

                    //prepares for the rsale from the trans id
                    if (details != null) {

                        // A stored detail with a null token still goes on to TOKEN_RESALE, with an
                        // empty token.
                        val magTeXtoken = details.token ?: ""
                        //stores the token for the resale
                        it.token = magTeXtoken
                        Step.TOKEN_RESALE

                    } else {

                        //sets the error message
                        error = MPError("Syvivia data not passed.")
                        // No stored detail for the original id sets an error and ends the flow.
                        null
                    }
                } else {

                    //checks for the card existence
                    if (it.cbCardDetail != null) {

                        //stores the token for the resale
                        it.token = it.cbCardDetail?.token ?: ""
                        Step.TOKEN_RESALE
                    } else {

                        //sets the error message
                        error = MPError("Syvivia data not passed.")
                        // EXIT_FLOW also ends the loop, so this outcome matches returning null.
                        // execute hands back a null request together with the error.
                        Step.EXIT_FLOW
                    }
                }
            }
        } ?: run {

            //sets the error message
            error = MPError("Request object not passed.")

            //returns null to exit the step flow
            null
        }
    }

    /**
     * Prepares for the request for the card swipe transaction.
     */
    private fun performSaleSwipe(): Step? {

        //initialize the payReqObj
        request.payReqObj?.let {

            //creates service request
            val serviceRequest = MPServiceRequest()

            // Missing credentials default to empty strings so the authentication map never holds
            // null.
            val gateway = it.gateway

            //get important strings out
            val customerCode = gateway?.customerCode ?: ""
            val password = gateway?.gatewayPassword ?: ""
            val username = gateway?.gatewayUser ?: ""
            val serialNumber = it.syviViaData?.deviceSerialNumber
            val encryptedMagneprint = it.syviViaData?.encryptedMagneprint
            val magneprintStatus = it.syviViaData?.magneprintStatus
            val encryptedTrack1 = it.syviViaData?.encryptedTrack1
            val encryptedTrack2 = it.syviViaData?.encryptedTrack2
            // Amounts below are scaled to cents with roundToInt rather than toInt, which absorbs
            // float error. For example 19.99 * 100 is 1998.9999..., which rounds to 1999.
            val deviceKSN = it.syviViaData?.deviceKSN ?: ""

            //calculate amount from the Floatong amount
            val amount = (100 * roundTo2Decimal(it.amount)).roundToInt().toString()

            //gets the processor name
            val processorName = gateway?.processorName

            //check for the transaction type (1 = sale, 2 = authorize)
            val transType = if (it.transType.toLower() == "sale")
                // Any transType other than "sale" after toLower, including a null-derived value,
                // gives 2.
                1
            else
                2

            //preapres the parameter list
            val aryParams = arrayListOf<HashMap<String, Any?>>().apply {

                //prepares the parameter list
                val pramObj = HashMap<String, Any?>()

                //adds the additonal request data
                pramObj["AdditionalRequestData"] = arrayListOf(
                        hashMapOf(
                                "key" to "EncryptionType",
                                "value" to "80"
                        )
                )

                //adds the authentication json
                pramObj["Authentication"] = hashMapOf(
                        "CustomerCode" to customerCode,
                        "Password" to password,
                        "Username" to username
                )

                //adds the encrypted card swipe json
                pramObj["CardSwipeInput"] = hashMapOf(
                        "EncryptedCardSwipe" to hashMapOf(
                                "DeviceSN" to serialNumber,
                                "KSN" to deviceKSN,
                                "MagnePrint" to encryptedMagneprint,
                                "MagnePrintStatus" to magneprintStatus,
                                "Track1" to encryptedTrack1,
                                "Track2" to encryptedTrack2
                        )
                )

                //adds the transaction input json
                pramObj["transactionInput"] = hashMapOf(
                        "amount" to amount,
                        "transactionType" to transType
                )

                add(pramObj)
            }

            // When the gateway is null, the request is still stored, but with no path, URL or
            // parameters.
            it.gateway?.let { paymentGateway ->
                //interface URL
                val serviceURl = paymentGateway.gateWayURL

                //service object parameters
                serviceRequest.apply {
                    //path
                    pathUrl = "ProcessCardSwipe"

                    //service
                    this.serviceURl = serviceURl

                    //array of parameters
                    this.aryParams = aryParams as ArrayList<HashMap<String, Any>>
                }
            }

            // this.serviceRequest is needed because the local serviceRequest shadows the property.
            this.serviceRequest = serviceRequest
        }

        return Step.EXIT_FLOW
    }

    /**
     * Prepares for the request for the EMV transaction.
     */
    private fun performSaleEmv(): Step? {

        //initialize the payReqObj
        val payReqObj = request.payReqObj!!

        //creates service request
        val serviceRequest = MPServiceRequest()

        // SALE_EMV is only returned by performPayment inside its payReqObj check, so the !! above
        // holds on that path. When the gateway is null, an empty request is still stored.
        payReqObj.gateway?.let { gateway ->
            //get important strings out
            val customerCode = gateway.customerCode ?: ""
            val password = gateway.gatewayPassword ?: ""
            val username = gateway.gatewayUser ?: ""
            val emvCardSwipe = payReqObj.syviViaData?.encryptedTrack1

            //calculate amount from the Floatong amount
            val amount = (100 * roundTo2Decimal(payReqObj.amount)).roundToInt().toString()

            //gets the processor name
            val processorName = gateway.processorName ?: ""

            //check for the transaction type (1 = sale, 2 = authorize)
            val transType = if (payReqObj.transType.toLower() == "sale")
                1
            else
                2

            //preapres the parameter list
            val aryParams = arrayListOf<HashMap<String, Any?>>().apply {

                //prepares the parameter list
                val pramObj = HashMap<String, Any?>()

                //adds the EMV data json
                pramObj["dataInput"] = hashMapOf(
                        "encryptedData" to hashMapOf(
                                "dataType" to "ARQC",
                                "data" to payReqObj.syviViaData?.arqc
                        ),
                        "paymentMode" to "EMV",
                        "paymentType" to "Credit"
                )

                //adds the transaction input json
                pramObj["transactionInput"] = hashMapOf(
                        "amount" to amount,
                        "transactionType" to "AUTHORIZE"
                )

                add(pramObj)
            }

            //service object parameters
            serviceRequest.apply {
                //path
                pathUrl = "EMV"

                //service
                this.serviceURl = "https://svc1.magensa.net/Unigate/api/Transaction"

                //array of parameters
                this.aryParams = aryParams as ArrayList<HashMap<String, Any>>

                this.userName = ""

                this.password = ""
            }
        }

        this.serviceRequest = serviceRequest

        return Step.EXIT_FLOW
    }


    /**
     * Prepares for the request for the token resale transaction.
     */
    private fun performTokenResale(): Step? {

        //initialize the payReqObj
        val payReqObj = request.payReqObj!!

        //creates service request
        val serviceRequest = MPServiceRequest()

        // When the gateway is null, an empty request is still stored.
        payReqObj.gateway?.let { gateway ->
            //get important strings out
            val customerCode = gateway.customerCode ?: ""
            val password = gateway.gatewayPassword ?: ""
            val username = gateway.gatewayUser ?: ""
            // The token was put on payReqObj by performPayment before it returned TOKEN_RESALE.
            val token = payReqObj.token

            //calculate amount from the Floatong amount
            val amount = (100 * roundTo2Decimal(payReqObj.amount)).roundToInt().toString()

            //gets the processor name
            val processorName = gateway.processorName ?: ""

            //check for the transaction type (1 = sale, 2 = authorize)
            val transType = if (payReqObj.transType.toLower() == "sale")
                1
            else
                2

            //preapres the parameter list
            val aryParams = arrayListOf<HashMap<String, Any?>>().apply {

                //prepares the parameter list
                val pramObj = HashMap<String, Any?>()

                //adds the token
                pramObj["token"] = token

                //adds the transaction input json
                pramObj["TransactionInput"] = hashMapOf(
                        "Amount" to amount,
                        "TransactionType" to "AUTHORIZE"
                )

                add(pramObj)
            }

            //interface URL
            val serviceURl = gateway.gateWayURL

            //service object parameters
            serviceRequest.apply {
                //path
                pathUrl = "Token"

                //service
                this.serviceURl = "${serviceURl}/Transaction"

                //array of parameters
                this.aryParams = aryParams as ArrayList<HashMap<String, Any>>

                this.userName = ""

                this.password = ""
            }
        }

        this.serviceRequest = serviceRequest

        return Step.EXIT_FLOW
    }

    /**
     * Called for the check transaction action.
     * It will perform actions to be done based on the request type.
     * */
    private fun performCheckTransactionAction(): Step? {

        //returns the step based on the transaction type
        return when (request.requestType) {
            // Only the actions listed here are handled. Any other action sets an error and returns
            // null.
            MPTransactionAction.PAYMENT -> Step.PAYMENT
            // A tip refund is sent as a partial refund against the original transaction.
            MPTransactionAction.PARTIALREFUND,
            MPTransactionAction.TIPREFUND -> Step.PARTIAL_REFUND

            MPTransactionAction.FULLREFUND -> Step.FULL_REFUND
            MPTransactionAction.TIPADD -> Step.TIP_ADJUST

            // A balance void is routed to the void step.
            MPTransactionAction.VOID_BALANCE -> Step.VOID

            MPTransactionAction.TAB_ADJUST -> Step.TAB_ADJUST
            else -> {
                //sets the error message
                error = MPError("Request type not supported.")

                //returns nullable null to quit the flow
                null
            }
        }
    }

    //Stage 2: Creates the refund request
    private fun createRefundRequest(): MPServiceRequest {

        //creates service request
        val serviceRequest = MPServiceRequest()

        // Both callers only reach this from inside request.transObject?.let, so the !! holds for
        // them.
        val transObject = request.transObject!!

        val gateway = transObject.gtWayObject

        //get important strings out
        val customerCode = gateway?.customerCode
        val password = gateway?.gatewayPassword
        val username = gateway?.gatewayUser

        //calculate amount from the Floatong amount
        val amount = (100 * roundTo2Decimal(transObject.currentAmount)).roundToInt().toString()

        //gets the processor name
        val processorName = gateway?.processorName

        //gets the transaction id
        val transactionID = transObject.parentObject?.transaction?.transactionRef

        //preapres the parameter list
        val aryParams = arrayListOf<HashMap<String, Any?>>().apply {

            //prepares the parameter list
            val pramObj = HashMap<String, Any?>()

            //adds the refund amount
            pramObj["amount"] = amount

            //refund needs refrence transaction id
            val reftransactionId = transObject.parentObject?.transactionDetail?.magTransID

            //fills the data for the refund
            pramObj["referenceMagTranID"] = reftransactionId

            add(pramObj)
        }

        //service object parameters
        serviceRequest.apply {
            //path
            pathUrl = "REFUND"

            //service
            this.serviceURl = "https://svc1.magensa.net/Unigate/api/ReferenceTransaction"

            //array of parameters
            this.aryParams = aryParams as ArrayList<HashMap<String, Any>>

            this.userName = ""

            this.password = ""
        }

        // The property is set here as well as returned, so the caller's assignment stores the same
        // object.
        this.serviceRequest = serviceRequest
        return serviceRequest
    }

    //Stage 3: Creates the capture request
    private fun createCaptureRequest(): MPServiceRequest {

        //creates service request
        val serviceRequest = MPServiceRequest()

        // performCapture calls this only inside request.transObject?.let, so the !! holds there.
        val transObject = request.transObject!!

        val gateway = transObject.gtWayObject

        //gets the username,password and processorCode
        val customerCode = gateway?.customerCode ?: ""
        val password = gateway?.gatewayPassword ?: ""
        val username = gateway?.gatewayUser ?: ""

        //calculate amount from the Floatong amount
        val amount = (100 * roundTo2Decimal(

            //check if the request if for the TipAdd and pass the amount by the tab value
            if (transObject.currentAction == MPTransactionAction.TIPADD) {

                // For TIPADD the amount is the current amount plus the paid amount and the
                // surcharge, each missing part counting as 0. For example 5.00 + 20.00 + 0.60 =
                // 25.60 goes out as "2560".
                transObject.currentAmount + ((transObject.parentObject?.transaction?.paidAmount
                        ?: 0.0) + (transObject.parentObject?.transaction?.surChargeFee ?: 0.0))
            } else {

                transObject.currentAmount
            }

        )).roundToInt().toString()

        //gets the processor name
        val processorName = gateway?.processorName ?: ""

        //gets the transaction id
        val transactionID = transObject.parentObject?.transaction?.transactionRef ?: ""

        //preapres the parameter list
        val aryParams = arrayListOf<HashMap<String, Any?>>().apply {

            //prepares the parameter list
            val pramObj = HashMap<String, Any?>()

            //adds the authentication json
            pramObj["Authentication"] = hashMapOf<String, Any>().apply {

                //fills the authentication params
                put("CustomerCode", customerCode)
                put("Password", password)
                put("Username", username)
            }

            pramObj["CustomerTransactionID"] = ""

            //preapres thr data for the secondary transaction
            pramObj["TransactionInput"] = HashMap<String, Any>().apply {

                //check for the add tip transaction
                if (transObject.currentAction == MPTransactionAction.TIPADD || transObject.currentAction == MPTransactionAction.TIPEDIT) {
                    //fills the data for the capture transaction
                    put("Amount", amount)
                }


                // Certificate fields are always sent empty.
                put("ClientCertAsBase64String", "")
                put("ClientCertPassword", "")
                put("ProcessorName", processorName)

                //check for the add tip transaction
                put("TransactionInputDetails", arrayListOf<Any>().apply {

                    //check for the add tip transaction
                    if (transObject.currentAction == MPTransactionAction.TIPADD) {

                        //calculate amount from the Floatong amount
                        val tipamount = "${(100 * roundTo2Decimal(transObject.currentAmount)).roundToInt()}".trim()

                        // The tip entry is only added for TIPADD. Its value is the current amount
                        // in cents, so 5.00 becomes "500".
                        add(hashMapOf(
                                "key" to "tip",
                                "value" to tipamount
                        ))
                    }
                })

                //fills the data for the capture transaction (3 = secondary transaction)
                put("TransactionType", 3)

                put("ReferenceAuthCode", "")

                // An empty string is sent when the parent transaction has no reference.
                put("ReferenceTransactionID", transactionID)
            }

            add(pramObj)
        }

        // When gtWayObject is null, the returned request carries no path, URL or parameters.
        transObject.gtWayObject?.let { paymentGateway ->

            //interface URL
            val serviceURl = paymentGateway.gateWayURL

            //service object parameters
            serviceRequest.apply {
                //path
                pathUrl = "ProcessReferenceID"

                //service
                this.serviceURl = serviceURl

                //array of parameters
                this.aryParams = aryParams as ArrayList<HashMap<String, Any>>
            }
        }

        return serviceRequest
    }

}
