package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper4
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPDocumentAppType
import com.torsabex.quanticpos.helpers.MPSaleScreenAction
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.model.datamodels.MPPayModel
import java.util.concurrent.Executors
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * Credit payments through the Quest gateway. Amounts come from the shared MPPaymentManager and
 * MPAddOrderManager state, not from parameters.
 */
object MPQuestHelper {

    /**
     * Does nothing without a context or with a positive amount that cannot be reached. The entered
     * amount is always capped at the current check balance before any prompt.
     */
    fun onQuestCreditPayment(payModel: MPPayModel, payReqObject: MPPaymentRequestObject) {
        if (payModel.ctx == null) return
        val ctx: Context = payModel.ctx!!
        val payScreenTopViewAmount = MPPaymentManager.payScreenTopViewAmount
        MPPaymentManager.enteredAmount = payScreenTopViewAmount
        // A zero top-view amount means the whole check balance is charged.
        if (payScreenTopViewAmount == 0.0) {
            MPPaymentManager.enteredAmount = MPAddOrderManager.currentCheckBalance
            MPPaymentManager.updatePayScreenTenderedAmount()
        }
        // Caps overpayment, e.g. 80.00 entered on a 55.00 balance charges 55.00.
        if ((MPPaymentManager.enteredAmount ?: 0.0) > MPAddOrderManager.currentCheckBalance) {
            MPPaymentManager.enteredAmount = MPAddOrderManager.currentCheckBalance
            MPPaymentManager.updatePayScreenTenderedAmount()
        }
        // Stops on a zero or negative result, such as an already settled check.
        if ((MPPaymentManager.enteredAmount ?: 0.0) <= 0) return

        MPPaymentManager.promptToUseAuthorizedCardForBarTab { isAdjustmentRequired, tab ->
            if (isAdjustmentRequired) {
                // This branch charges the card already authorized on the tab. The other branch
                // refunds the tab first and then starts a fresh request.
                MPPaymentManager.performTransactionByAlreadyAuthorizedTabCard(payModel)
            } else {
                MPPaymentManager.doRefundForBarTab(ctx) { _ ->
                    MPPaymentManager.dictReStock = null
                    val result = MPCommonFunctions().validateCartItems()
                    var canContinue = result.first
                    val error = result.second
                    val dictReStock = result.third

                    // A leftover restock map from an earlier attempt must not survive, so it is
                    // cleared above and replaced only when validation returns one.
                    if (dictReStock != null) {
                        MPPaymentManager.dictReStock = dictReStock
                    } else {
                        MPPaymentManager.dictReStock = null
                    }

                    var isOrderClosed = false
                    val currentOrder = MPAddOrderManager.currentOrder
                    if (currentOrder != null) {
                        isOrderClosed = if (currentOrder.isInvoiced != null) {
                            currentOrder.isInvoiced == 1
                        } else false
                    }

                    // A closed (invoiced) order, or inventory already handled when items were
                    // added, skips stock checks and continues even if validation failed.
                    if (isOrderClosed || MPCommonFunctions.getHandleInventoryOnAddToCart() == 1) {
                        MPPaymentManager.dictReStock = null
                        canContinue = true
                    }

                    if (canContinue) {
                        // The tab adjustment is cleared before the new request is built.
                        MPPaymentManager.barTabAdjustingAmount = 0.0
                        createQuestAuthRequest(payModel, payReqObject)
                    } else if (error != null) {
                        MPAddOrderManager.inventoryErrorMessageForItem = error
                        QMessage.showToast(localizedString(R.string.some_items_are_not_available_in_stock))
                    }
                }
            }
        }
    }

    private fun createQuestManualSaleRequest(ctx: Context, payReqObj: MPPaymentRequestObject) {
        // The gateway amount is the entered amount less any tab adjustment, e.g. 50.00 - 10.00 =
        // 40.00.
        val enteredAmountForGW = (MPPaymentManager.enteredAmount ?: 0.0) - MPPaymentManager.barTabAdjustingAmount
        payReqObj.amount = enteredAmountForGW
        payReqObj.originalAmount = enteredAmountForGW

        var amountWithoutTax = enteredAmountForGW
        // Requires a current check; the surcharge base excludes tax when that setting is on.
        if (MPCommonFunctions.isNonCashWithoutTax()) {
            amountWithoutTax = MPCommonFunctions.getCalculatedAmountWithoutTax(MPAddOrderManager.currentCheck!!, enteredAmountForGW)
        }

        var calculatedSurcharge = 0.0
        // Surcharge applies only to SALE actions and never to tender type 9.
        if (payReqObj.currentAction == MPSaleScreenAction.SALE && payReqObj.tenderType != 9) {
            calculatedSurcharge = MPCommonFunctions.getSurchargeAmount(amountWithoutTax, gatewayID = payReqObj.gateway?.gatewayID)
        }

        var transactionObject = MPPaymentManager.createTransactionObject("") ?: MPTransactionObject()

        // The callback clears itself on entry so a repeated validation result cannot start a
        // second request.
        MPPaymentManager.completionValidateSurch = null
        MPPaymentManager.completionValidateSurch = { newPayReq: MPPaymentRequestObject, isValidated: Boolean ->
            MPPaymentManager.completionValidateSurch = null
            if (isValidated) {

                newPayReq.surChargeAmount = calculatedSurcharge
                newPayReq.preTipAmount = newPayReq.preTipAmount ?: 0.0
                newPayReq.tipSurCharge = newPayReq.tipSurCharge ?: 0.0

                val reqOrderNumber = payReqObj.orderID
                val reqCheckID = payReqObj.checkID
                val reqTranType = payReqObj.transType
                val reqGateWayID = payReqObj.gateway?.gatewayID ?: ""

                var objTransactionRequest: CBTransactionRequest? = null
                objTransactionRequest = CouchbaseDBHelper.getTransactionRequestDocumentFromOrderID(reqOrderNumber, reqCheckID, reqGateWayID, 1, payReqObj.payType, reqTranType)

                var isFetchTransaction = false
                // An existing request with progressStatus 1 is treated as in progress. Its
                // transaction number is reused so the gateway can be asked for that earlier
                // result.
                if (objTransactionRequest != null && objTransactionRequest.progressStatus == 1) {
                    isFetchTransaction = true
                }
                payReqObj.refID = objTransactionRequest?.transactionNumber ?: ""

                // A new request is built only when transType, locationID, gateway name and payType
                // are all non-empty. Otherwise it stays null and refID becomes empty.
                if (objTransactionRequest == null) {
                    val transType = payReqObj.transType
                    val locationID = payReqObj.locationID
                    val gatewayName = payReqObj.gateway?.name
                    val payType = payReqObj.payType
                    if (transType.isNotEmpty() && locationID.isNotEmpty() && !gatewayName.isNullOrEmpty() && payType.isNotEmpty()) {
                        objTransactionRequest = CBTransactionRequest().getObjectFromDictonary(HashMap())
                        objTransactionRequest.docType = CBModelObjects.CB_DocType_TransactionRequest
                        objTransactionRequest.locationID = payReqObj.locationID
                        objTransactionRequest.dateCreated = MPUtility.getCurrentMilliSecond()
                        objTransactionRequest.createdBy = MPEmployeeManager.getCurrentEmployeeID()
                        objTransactionRequest.requestID = MPUtility.getUniqueUuid()
                        objTransactionRequest.gateWay = payReqObj.gateway?.name ?: ""
                        objTransactionRequest.payType = payReqObj.payType
                        objTransactionRequest.transactionType = payReqObj.transType
                        objTransactionRequest.orderID = payReqObj.orderID
                        objTransactionRequest.checkID = payReqObj.checkID
                        objTransactionRequest.appType = MPUtility.getAndroidAppType()
                        objTransactionRequest.amount = payReqObj.amount
                        objTransactionRequest.gatewayID = payReqObj.gateway?.gatewayID
                        objTransactionRequest.terminalID = MPTerminalManager.getTerminalID()
                        objTransactionRequest.progressStatus = 1
                        // A random 10-character transaction number becomes the refID sent to the
                        // gateway.
                        objTransactionRequest.transactionNumber = MPUtility.getRandomString(10)
                        objTransactionRequest.status = 1
                        objTransactionRequest.deviceID = MPDeviceSettingManager.getInstalltionID()
                    }
                }
                payReqObj.refID = objTransactionRequest?.transactionNumber ?: ""

                // Empty unless an in-progress request was found, so new requests do not look up an
                // earlier transaction.
                val emvTransactionRef = if (!isFetchTransaction) "" else objTransactionRequest?.transactionNumber ?: ""
                this.getTransactionByID(payReqObject = payReqObj, refID = emvTransactionRef) { result, error, responseDict ->
                    if (result != null && error == null) {
                        if (responseDict != null) {
                            MPDeviceLogManager.createTransactionResponseLoging(result, responseDict, error = null)
                        }
                        payReqObj.fetchTransaction = true
                        // Copied into a mutable map because validation may replace it with its own
                        // response.
                        var dictResponse = HashMap<String, Any?>(result as Map<String, Any?>)
                        this.validateCommonResponse(payReqObj, dictResponse, completion = { response: Any?, responseError: MPError? ->
                            if (response != null && responseError == null) {
                                dictResponse = response as HashMap<String, Any?>
                                transactionObject.gtWayObject = payReqObj.gateway
                                transactionObject.gatewayID = payReqObj.gateway?.gatewayID
                                transactionObject.referenceNumber = payReqObj.refNumber
                                transactionObject.fromResale = true
                                transactionObject.entryMethod = "manual"
                                this.createQuestTransactionDocument(ctx, transactionObject, dictResponse)
                            }
                        }, objRequest = objTransactionRequest)
                        return@getTransactionByID
                    } else if (error != null && responseDict != null) {
                        if (objTransactionRequest != null) {
                            // On a gateway error, the stored request is marked progressStatus 3.
                            // It also gets a new transaction number so the next attempt does not
                            // reuse the failed reference.
                            CouchbaseDBHelper4.updateTransactionRequestDocumentWithPartialData(objTransactionRequest.requestID,
                                    hashMapOf("progressStatus" to 3))
                            objTransactionRequest.transactionNumber = MPUtility.getRandomString(10)
                            payReqObj.refID = objTransactionRequest.transactionNumber ?: ""
                        }
                        MPDeviceLogManager.createTransactionResponseLoging(result, responseDict, error = error)
                    } else {
                        if (objTransactionRequest != null) {
                            CouchbaseDBHelper4.updateTransactionRequestDocumentWithPartialData(objTransactionRequest.requestID,
                                    hashMapOf("progressStatus" to 3))
                        }
                    }
                    MPPaxHelperManager.setInTransactionMode(true)
                }

                var queryString = ""
                // The run block lets the token path leave with return@run before any web view URL
                // is built.
                run {
                    if(payReqObj.gateway != null) {
                        val appType = payReqObj.gateway?.appType
                        if (appType == MPDocumentAppType.ONLINE.rawValue || appType == MPDocumentAppType.CHARGE_WEB.rawValue) {
                            // For online or charge-web gateways on a resale with a saved token,
                            // the token is sent directly as a mobile-jwt payload instead of
                            // opening the payment page.
                            if(payReqObj.token.isNotEmpty() && payReqObj.isFromResale) {
                                val responseDict = HashMap<String, HashMap<String, Any?>>()
                                responseDict["mobile-jwt"] = hashMapOf("jwt" to payReqObj.token)
                                this.callQuestManualSaleRequest(payReqObj, objTransactionRequest, hashMapOf("payload" to responseDict))
                                return@run
                            }
                        }
                    }
                    val commChannel = payReqObj.gateway?.commChannel
                    val locationID = payReqObj.gateway?.locationID
                    if (commChannel.isNullOrEmpty().not() && locationID.isNullOrEmpty().not()) {
                        val commChannelID = payReqObj.gateway?.commChannel
                        // Both commChannel and locationID must be present, or queryString stays
                        // empty.
                        val base = "commChannel=" + commChannelID + "&locationID=" + payReqObj.gateway?.locationID + "&osType=" + "Android" + "&connID=" + MPCommonFunctions.getBucketNameForAPIConnection()
                        val data: ByteArray = base.toByteArray(charset("UTF-8"))
                        val base64: String = Base64.encodeToString(data, Base64.DEFAULT)
                        // Base64.DEFAULT wraps lines and ends with a newline; the breaks are
                        // removed so the value fits in a single query parameter.
                        val paramStr = base64.replace("\n","")
                        queryString = "${MPCommonFunctions.appendBaseURLSlashIfNotExist(CBConstants.servicesURL)}webviewquestrequest?param=$paramStr"
                    }
                }

                // An empty query string resets the tendered amount instead of showing the dialog.
                // This covers both the token path and a gateway missing commChannel or locationID.
                if (queryString.isNotEmpty()) {
                    MPPaxHelperManager.setInTransactionMode(true)
                    MPDialogManager.showQuestPaymentDialog(queryString, payReqObj, { obj ->
                        val handler = Handler(Looper.getMainLooper())
                        // The sale request is posted to the main looper. Transaction mode is
                        // cleared right after posting, before that request runs.
                        handler.post {
                            if (obj != null && obj.obj != null) {
                                this.callQuestManualSaleRequest(payReqObj, objTransactionRequest, HashMap<String, Any?>(obj.obj as Map<String, Any?>))
                            }
                        }
                        MPPaxHelperManager.setInTransactionMode(false)
                    }, {
                        // When the second callback fires, the tendered amount returns to zero and
                        // transaction mode is cleared.
                        MPPaymentManager.enteredAmount = 0.0
                        MPPaymentManager.refreshPayScreenTenderedAmount()
                        MPPaxHelperManager.setInTransactionMode(false)
                    })
                } else {
                    MPPaymentManager.enteredAmount = 0.0
                    MPPaymentManager.refreshPayScreenTenderedAmount()
                }
            }
        }
        // Validation invokes the completion above, which performs the whole sale flow.
        MPPaymentManager.validateSurchargeAmount(payReqObj, MPPaymentManager.completionValidateSurch)
    }



    private const val delayAfterLastTransactionCall = 1000L
    private val threadPool: ExecutorCoroutineDispatcher = Executors.newSingleThreadExecutor { r ->
        Thread(r, "my-quest-thread")
    }.asCoroutineDispatcher()
}
