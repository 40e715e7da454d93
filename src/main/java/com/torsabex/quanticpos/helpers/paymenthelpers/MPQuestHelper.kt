/*
 * Runs Quest card payments, pre-authorisations, captures, tip adjustments, refunds, voids and
 * batch queries over REST, and turns the gateway's JSON replies into transaction detail records.
 * Sale flows start from the pay screen: the entered amount is clamped to the balance, cart stock
 * is checked, a surcharge is validated through MPPaymentManager.completionValidateSurch, and only
 * then is a gateway request built. A CBTransactionRequest document tracks each charge, and its
 * progressStatus goes from 1 (pending) to 2 or 3 as validateCommonResponse judges the reply. A
 * pending document is looked up again at the gateway by its transaction number before a new charge
 * is sent. Network work runs as coroutines on one single-thread dispatcher, so calls execute one
 * at a time in launch order, and results return through completion lambdas that create the
 * transaction document and hand off to MPPaymentManager.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper4
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPDocumentAppType
import com.torsabex.quanticpos.helpers.MPSaleScreenAction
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
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.datamodels.MPPayModel
import java.util.concurrent.Executors
import java.net.URLEncoder
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.getAmountDoubleDigitDecimal
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.helpers.toUpper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentCreditEntryType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.managers.MPGiftCardManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.cbmodels.CBCardDetail
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import kotlin.jvm.internal.Ref
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper8
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.MPPaymentHelper2
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.callbacks.TipPromptListener
import kotlin.math.abs
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPBatchCloseManager
import com.torsabex.quanticpos.model.datamodels.MPBatchReportDM

/**
 * This function will only process payment through Quest Manual
 */
suspend fun sendQuestManualPaymentRequest(
	request: MPServiceRequest,
	transRequest: CBTransactionRequest?,
	payReq: MPPaymentRequestObject,
	reqLogObject: HashMap<String, Any>,
	completion: (Any?, MPError?) -> Unit,
	bin: Any?,
	last4: Any?,
	cardType: Any?,
	expDate: Any?,
	jwt: String
) {
	// Create service instance
	MPApiHelper.setApiService(
		RetrofitUtil.createBaseApiServiceWithoutEndSlash(
			baseUrl = request.serviceURl,
			connectTimeoutInSec = request.timeoutInterval,
			writeTimeoutInSec = request.timeoutInterval
		)
	)
	// Set by the single gateway call below; its Success or Error case decides which handler
	// receives the caller's completion.
	var apiRes: UseCaseResult<*>? = null
	//  Save to couchbase
	transRequest?.let { t ->
		MPUtility.convertToHashMap(request)?.also {
			// Appends the outgoing request, converted to a map and then to JSON, to the document's
			// reqList before the document is saved, so the stored document already carries the
			// request it is about to send. Nothing is logged or saved when transRequest is null or
			// the request cannot be converted to a map.
			MPQuestHelper.createTransactionRequestLog(it, t)
			// Save couchbase Transaction request document
			CouchbaseDBHelper.saveTransactionRequestDocument(transactionRequest = t)
		}
	}
	// Send manual transaction request
	apiRes = MPApiHelper.clearentTransactionRequest(request = request)
	// The gateway call runs on whatever dispatcher launched this function, which is the helper's
	// single-thread pool when started from startQuestManualPaymentRequest; each handler is then
	// moved to the main thread, so it and the completion it is given run there.
	when (apiRes) {
		is UseCaseResult.Success -> {
			// The smart cast from the when branch makes res a Success, so the card fields from the
			// web page and the jwt travel with it to the success handler.
			withContext(Dispatchers.Main) {
				apiRes.also {  res ->
					handleManualPaymentSuccess(
						result = res,
						payRequest = payReq,
						transRequest = transRequest,
						reqLogObject = reqLogObject,
						completion = completion,
						bin = bin,
						last4 = last4,
						cardType = cardType,
						expDate = expDate,
						jwt = jwt
					)
				}
			}
		}
		is UseCaseResult.Error -> {
			// The transaction-mode flag is cleared before the thread switch, so it is already off
			// when the failure handler runs.
			MPPaxHelperManager.inTransactionMode = false
			withContext(Dispatchers.Main) {
					apiRes.also { res ->
						handleManualPaymentFailure(
							result = res,
							transRequest = transRequest,
							reqLogObject = reqLogObject,
							completion = completion
						)

					}
			}
		}
		else -> Unit
	}

}

/**
 * Holds the Quest flows as one singleton; the threadPool dispatcher and the private fields below
 * are shared by every caller, and most payment state it reads and writes lives on MPPaymentManager
 * and MPAddOrderManager rather than here.
 */
object MPQuestHelper {
    /**
     * Entry point for a Quest credit sale: settles the amount to charge, lets the user use a card
     * already authorised for a bar tab, checks cart stock, and only then builds the authorisation
     * request. It returns at once when the pay model has no context or the amount ends up zero or
     * below.
     */
    fun onQuestCreditPayment(payModel: MPPayModel, payReqObject: MPPaymentRequestObject) {
        if (payModel.ctx == null) return
        val ctx: Context = payModel.ctx!!
        val payScreenTopViewAmount = MPPaymentManager.payScreenTopViewAmount
        MPPaymentManager.enteredAmount = payScreenTopViewAmount
        // A zero top-view amount means nothing was typed, so the whole check balance is charged;
        // for example a top amount of 0.0 against a balance of 25.50 charges 25.50, and the
        // screen's tendered figure is updated to match.
        if (payScreenTopViewAmount == 0.0) {
            MPPaymentManager.enteredAmount = MPAddOrderManager.currentCheckBalance
            MPPaymentManager.updatePayScreenTenderedAmount()
        }
        // An amount above the balance is cut down to it: 40.00 typed against a 25.50 balance
        // charges 25.50. A null enteredAmount counts as 0.0 in this test.
        if ((MPPaymentManager.enteredAmount ?: 0.0) > MPAddOrderManager.currentCheckBalance) {
            MPPaymentManager.enteredAmount = MPAddOrderManager.currentCheckBalance
            MPPaymentManager.updatePayScreenTenderedAmount()
        }
        // Nothing left to charge, for example a zero or negative balance, ends the flow without a
        // message.
        if ((MPPaymentManager.enteredAmount ?: 0.0) <= 0) return

        // The callback's first flag chooses between charging the card already authorised for the
        // bar tab and a new Quest authorisation after any bar-tab refund; the tab value it passes
        // is not used here.
        MPPaymentManager.promptToUseAuthorizedCardForBarTab { isAdjustmentRequired, tab ->
            if (isAdjustmentRequired) {
                MPPaymentManager.performTransactionByAlreadyAuthorizedTabCard(payModel)
            } else {
                // The new-card path runs only once doRefundForBarTab calls back, so stock
                // validation and the auth request both happen inside that callback; the restock
                // map is cleared first so a stale one is not reused.
                MPPaymentManager.doRefundForBarTab(ctx) { _ ->
                    MPPaymentManager.dictReStock = null
                    // validateCartItems returns a triple of (can continue, error, items to
                    // restock); the restock map is kept on MPPaymentManager so a later failure can
                    // return those quantities to stock.
                    val result = MPCommonFunctions().validateCartItems()
                    var canContinue = result.first
                    val error = result.second
                    val dictReStock = result.third

                    if (dictReStock != null) {
                        MPPaymentManager.dictReStock = dictReStock
                    } else {
                        MPPaymentManager.dictReStock = null
                    }

                    var isOrderClosed = false
                    val currentOrder = MPAddOrderManager.currentOrder
                    if (currentOrder != null) {
                        // A null isInvoiced counts as an open order; only the value 1 marks it
                        // closed.
                        isOrderClosed = if (currentOrder.isInvoiced != null) {
                            currentOrder.isInvoiced == 1
                        } else false
                    }

                    // Closed orders, or setups that already deduct stock when items are added to
                    // the cart, skip the stock check: no restock map is kept and the payment goes
                    // ahead even if validation failed.
                    if (isOrderClosed || MPCommonFunctions.getHandleInventoryOnAddToCart() == 1) {
                        MPPaymentManager.dictReStock = null
                        canContinue = true
                    }

                    if (canContinue) {
                        // The bar-tab adjustment is reset so the amount later sent to the gateway
                        // is the full entered amount.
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

    /**
     * Starts a card-not-present Quest sale: works out the amount and surcharge, registers a
     * callback with the surcharge validator, and inside it either recognises an earlier attempt
     * that already reached the gateway or opens the Quest web payment page whose result is sent as
     * the sale.
     */
    private fun createQuestManualSaleRequest(ctx: Context, payReqObj: MPPaymentRequestObject) {
        // The bar-tab adjustment is taken off the entered amount: 50.00 entered with 10.00 already
        // adjusted on the tab sends 40.00. Both amount and originalAmount of the request get this
        // value.
        val enteredAmountForGW = (MPPaymentManager.enteredAmount ?: 0.0) - MPPaymentManager.barTabAdjustingAmount
        payReqObj.amount = enteredAmountForGW
        payReqObj.originalAmount = enteredAmountForGW

        var amountWithoutTax = enteredAmountForGW
        // When non-cash tenders exclude tax, the surcharge base is only the tax-free part of the
        // amount; currentCheck must be non-null here or the force unwrap throws.
        if (MPCommonFunctions.isNonCashWithoutTax()) {
            amountWithoutTax = MPCommonFunctions.getCalculatedAmountWithoutTax(MPAddOrderManager.currentCheck!!, enteredAmountForGW)
        }

        var calculatedSurcharge = 0.0
        // Only sales whose tender type is not 9 carry a surcharge; every other action or tender
        // keeps 0.0.
        if (payReqObj.currentAction == MPSaleScreenAction.SALE && payReqObj.tenderType != 9) {
            calculatedSurcharge = MPCommonFunctions.getSurchargeAmount(amountWithoutTax, gatewayID = payReqObj.gateway?.gatewayID)
        }

        // Created before validation and captured by the callback below; an empty-string argument
        // is passed, and a fresh object stands in when the manager returns null.
        var transactionObject = MPPaymentManager.createTransactionObject("") ?: MPTransactionObject()

        MPPaymentManager.completionValidateSurch = null
        // The callback is stored on MPPaymentManager and cleared on entry so it runs at most once;
        // nothing happens until validateSurchargeAmount at the end of this method invokes it with
        // the checked request and a pass flag.
        MPPaymentManager.completionValidateSurch = { newPayReq: MPPaymentRequestObject, isValidated: Boolean ->
            MPPaymentManager.completionValidateSurch = null
            if (isValidated) {

                // The surcharge worked out before validation is put on the request the validator
                // hands back, and missing tip values become 0.0 so later sums never meet null.
                newPayReq.surChargeAmount = calculatedSurcharge
                newPayReq.preTipAmount = newPayReq.preTipAmount ?: 0.0
                newPayReq.tipSurCharge = newPayReq.tipSurCharge ?: 0.0

                val reqOrderNumber = payReqObj.orderID
                val reqCheckID = payReqObj.checkID
                val reqTranType = payReqObj.transType
                val reqGateWayID = payReqObj.gateway?.gatewayID ?: ""

                var objTransactionRequest: CBTransactionRequest? = null
                // Looks for an earlier request for the same order, check, gateway, pay type and
                // transaction type still at progressStatus 1; finding one means an earlier attempt
                // may already have reached the gateway.
                objTransactionRequest = CouchbaseDBHelper.getTransactionRequestDocumentFromOrderID(reqOrderNumber, reqCheckID, reqGateWayID, 1, payReqObj.payType, reqTranType)

                var isFetchTransaction = false
                // Only a request still at status 1 is looked up again at the gateway by its
                // transaction number.
                if (objTransactionRequest != null && objTransactionRequest.progressStatus == 1) {
                    isFetchTransaction = true
                }
                payReqObj.refID = objTransactionRequest?.transactionNumber ?: ""

                // With no earlier request and all four keys present, a new in-memory request with
                // a random ten-character transaction number is built;
                // sendQuestManualPaymentRequest saves it later when the sale is sent. With any key
                // missing, objTransactionRequest stays null and refID becomes empty.
                if (objTransactionRequest == null) {
                    val transType = payReqObj.transType
                    val locationID = payReqObj.locationID
                    val gatewayName = payReqObj.gateway?.name
                    val payType = payReqObj.payType
                    if (transType.isNotEmpty() && locationID.isNotEmpty() && !gatewayName.isNullOrEmpty() && payType.isNotEmpty()) {
                        objTransactionRequest = CBTransactionRequest().getObjectFromDictonary(HashMap()) ?: CBTransactionRequest()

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
                        objTransactionRequest.transactionNumber = MPUtility.getRandomString(10)
                        objTransactionRequest.status = 1
                        objTransactionRequest.deviceID = MPDeviceSettingManager.getInstalltionID()
                    }
                }
                payReqObj.refID = objTransactionRequest?.transactionNumber ?: ""

                // Empty unless a pending request was found; with an empty reference
                // getTransactionByID answers at once with three nulls, which lands in the final
                // else branch below.
                val emvTransactionRef = if (!isFetchTransaction) "" else objTransactionRequest?.transactionNumber ?: ""
                // Three outcomes: a result with no error means the earlier attempt was found and
                // is validated; an error with log data means the lookup failed and the old number
                // is replaced; anything else means nothing was found.
                this.getTransactionByID(payReqObject = payReqObj, refID = emvTransactionRef) { result, error, responseDict ->
                    if (result != null && error == null) {
                        if (responseDict != null) {
                            MPDeviceLogManager.createTransactionResponseLoging(result, responseDict, error = null)
                        }
                        // fetchTransaction makes validateCommonResponse look the approved
                        // transaction up again by its id before accepting it.
                        payReqObj.fetchTransaction = true
                        var dictResponse = HashMap<String, Any?>(result as Map<String, Any?>)
                        // Only an approved response leads to the transaction document; when
                        // validateCommonResponse reports an error this callback does nothing
                        // further.
                        this.validateCommonResponse(payReqObj, dictResponse, completion = { response: Any?, responseError: MPError? ->
                            if (response != null && responseError == null) {
                                dictResponse = response as HashMap<String, Any?>
                                transactionObject.gtWayObject = payReqObj.gateway
                                transactionObject.gatewayID = payReqObj.gateway?.gatewayID
                                transactionObject.referenceNumber = payReqObj.refNumber
                                transactionObject.isFromResale = true
                                // Marking the entry as manual lets parseQuestCCResponse copy it
                                // into the detail, and getTransactionDetailFromQuestResponse then
                                // keeps the full approved amount in the plain payment case instead
                                // of subtracting the surcharge.
                                transactionObject.entryMethod = "manual"
                                this.createQuestTransactionDocument(ctx, transactionObject, hashMapOf("apiResponse" to dictResponse, "requestModel" to payReqObj))
                            }
                        }, previousRequest = objTransactionRequest)
                        // Ends the callback so the payment page below is not opened for a
                        // transaction that was already charged.
                        return@getTransactionByID
                    } else if (error != null && responseDict != null) {
                        // The lookup failed: the stored request is marked 3 and given a fresh
                        // random transaction number, so payReqObj.refID no longer matches the
                        // failed attempt.
                        if (objTransactionRequest != null) {
                            CouchbaseDBHelper4.updateTransactionRequestDocumentWithPartialData(objTransactionRequest.requestID,
                                    hashMapOf("progressStatus" to 3))
                            objTransactionRequest.transactionNumber = MPUtility.getRandomString(10)
                            payReqObj.refID = objTransactionRequest.transactionNumber ?: ""
                        }
                        MPDeviceLogManager.createTransactionResponseLoging(result, responseDict, error = error)
                    } else {
                        // Nothing found, including the empty-reference case: the stored request is
                        // marked 3 by its requestID and keeps its transaction number.
                        if (objTransactionRequest != null) {
                            CouchbaseDBHelper4.updateTransactionRequestDocumentWithPartialData(objTransactionRequest.requestID,
                                    hashMapOf("progressStatus" to 3))
                        }
                    }
                    // Transaction mode is switched on before either the direct resale sale or the
                    // payment page starts.
                    MPPaxHelperManager.setInTransactionMode(true)
                // The payment page below opens within this callback, so only once the lookup found no
                // earlier transaction; one found ends the payment above and no new charge opens.

                var queryString = ""
                // The run block lets the resale shortcut leave with return@run while queryString
                // stays empty.
                run {
                    if(payReqObj.gateway != null) {
                        val appType = payReqObj.gateway?.appType
                        // Online or charge-web gateways can reuse a card token on a resale: the
                        // token is wrapped as payload.mobile-jwt.jwt, the shape
                        // startQuestManualPaymentRequest reads, and the sale is sent without the
                        // web page. Because queryString stays empty, the else branch further down
                        // still resets the entered amount to 0.0 right after the sale is queued.
                        if (appType == MPDocumentAppType.ONLINE.rawValue || appType == MPDocumentAppType.CHARGE_WEB.rawValue) {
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
                    // The page needs both the gateway's commChannel and locationID; without
                    // either, queryString stays empty and no page opens.
                    if (commChannel.isNullOrEmpty().not() && locationID.isNullOrEmpty().not()) {
                        val commChannelID = payReqObj.gateway?.commChannel
                        // The page's parameters travel as one Base64 value: the UTF-8 bytes of the
                        // key=value string are encoded, the line breaks Base64.DEFAULT inserts are
                        // stripped, and the result is URL-encoded because Base64 output may
                        // contain '+', '/' and '='.
                        val base = "commChannel=" + commChannelID + "&locationID=" + payReqObj.gateway?.locationID + "&osType=" + "Android" + "&connID=" + MPCommonFunctions.getBucketNameForAPIConnection()
                        val data: ByteArray = base.toByteArray(charset("UTF-8"))
                        val base64: String = Base64.encodeToString(data, Base64.DEFAULT)
                        val paramStr = base64.replace("\n","")
                        queryString = "${MPCommonFunctions.appendBaseURLSlashIfNotExist(CBConstants.servicesURL)}webviewquestrequest?param=${URLEncoder.encode(paramStr, "UTF-8")}"
                    }
                }

                // Transaction mode is set again here because the page may open on the normal path,
                // where the earlier setting is the only one before it.
                if (queryString.isNotEmpty()) {
                    MPPaxHelperManager.setInTransactionMode(true)
                    // The first callback receives the page's result and passes its obj map on as
                    // the params that startQuestManualPaymentRequest searches for
                    // payload.mobile-jwt; the second callback, for a closed page, clears the
                    // entered amount and leaves transaction mode.
                    MPDialogManager.showQuestPaymentDialog(queryString, payReqObj, { obj ->
                        val handler = Handler(Looper.getMainLooper())
                        // The sale is posted to the main looper, so it starts in a later
                        // main-thread turn; the transaction-mode flag is cleared by the statement
                        // after this without waiting for it. A result whose obj is null sends
                        // nothing.
                        handler.post {
                            if (obj != null && obj.obj != null) {
                                this.callQuestManualSaleRequest(payReqObj, objTransactionRequest, HashMap<String, Any?>(obj.obj as Map<String, Any?>))
                            }
                        }
                        MPPaxHelperManager.setInTransactionMode(false)
                    }, {
                        MPPaymentManager.enteredAmount = 0.0
                        MPPaymentManager.refreshPayScreenTenderedAmount()
                        MPPaxHelperManager.setInTransactionMode(false)
                    })
                } else {
                    // Reached both when no page could be built and after the resale shortcut
                    // queued its sale; the entered amount is cleared and the screen refreshed
                    // either way.
                    MPPaymentManager.enteredAmount = 0.0
                    MPPaymentManager.refreshPayScreenTenderedAmount()
                }
                }
            }
        }
        // Starts everything above: the validator calls completionValidateSurch with the request it
        // checked and whether it passed.
        MPPaymentManager.validateSurchargeAmount(payReqObj, MPPaymentManager.completionValidateSurch)
    }

    private const val delayAfterLastTransactionCall = 1000L

    /**
     * A single named thread backs every coroutine this object launches, so gateway calls, lookups
     * and retries run strictly one after another in launch order, and a slow call delays every
     * later one.
     */
    private val threadPool: ExecutorCoroutineDispatcher = Executors.newSingleThreadExecutor { r ->
        Thread(r, "my-quest-thread")
    }.asCoroutineDispatcher()

    /**
     * Sends the sale once a card jwt is available, from the web page or from a resale token, and
     * turns an approved result into a Quest transaction document.
     */
    private fun callQuestManualSaleRequest(payReq: MPPaymentRequestObject, transRequest: CBTransactionRequest?, response: HashMap<String, Any?>) {
        QMessage.showLoader(localizedString(R.string.processing_transaction) + "...")
        startQuestManualPaymentRequest(response, payReq, transRequest, { result, error ->

            QMessage.hideLoader()
            // The raw gateway result becomes apiResponse; a fresh transaction object marked as a
            // resale carries the gateway and reference number, and the top activity is used as
            // context, or the global context when there is none.
            if (result != null && error==null){
                var data = hashMapOf<String, Any>("apiResponse" to result, "requestModel" to payReq)
                var activity = MPUtility.getTopActivity() ?: MPGlobalCache.globalContext
                var transObject = MPPaymentManager.createTransactionObject("") ?: MPTransactionObject()
                transObject.gtWayObject = payReq.gateway
                transObject.gatewayID = payReq.gateway?.gatewayID
                transObject.referenceNumber = payReq.refNumber
                transObject.isFromResale = true
                createQuestTransactionDocument(activity, transObject, data)
            }
            else if(error?.displayMessage != null) {
                QMessage.showErrorMessagePrompt(error.displayMessage)
            }
        })

    }

    /**
     * Unpacks the card jwt and card fields from the page or resale params, builds the sale
     * request, logs it and queues the send on the thread pool; params of any other shape complete
     * at once with MPError("Failed").
     */
    private fun startQuestManualPaymentRequest(params: HashMap<String, Any?>, payReq: MPPaymentRequestObject, transRequest: CBTransactionRequest?, completion: (Any?, MPError?) -> Unit) {
        val payload = params["payload"] as? Map<*, *>
        // Only a params map shaped payload, then mobile-jwt, then a String jwt can proceed; the
        // casts inside the block rely on these checks having passed.
        if (payload != null && (payload["mobile-jwt"] as? Map<*, *>) != null
            && ((payload["mobile-jwt"] as Map<String, Any?>)["jwt"] as? String) != null) {
            var mobilePayload = payload["mobile-jwt"] as Map<String, Any?>
            var jwt = (payload["mobile-jwt"] as Map<String, Any?>)["jwt"] as String
            // Card BIN, last four, card type and expiry come from the same mobile-jwt map; values
            // that are not Strings reach the sender as null because of the as? casts at the
            // launch.
            var cardBIN = mobilePayload["bin"]
            var lastFour = mobilePayload["last-four"]
            var cardType = mobilePayload["card-type"]
            var expDate = mobilePayload["exp-date"]
            var requestObject = createQuestManualPaymentRequest(payReq, hashMapOf("jwt" to jwt))
            // The request params are logged as JSON before sending, and the returned log map is
            // handed to the sender together with the completion.
            var transactionRequirmentLogging = MPDeviceLogManager.createTransactionRequestLoging(payReq, requestObject.requestParams.toJsonString())//gateway requirements logging
            if (requestObject.serviceURl.isEmpty()) {
                return
            } else {
                // Queued on the single-thread pool; sendQuestManualPaymentRequest then swaps the
                // shared API service and moves back to the main thread for its result.
                CoroutineScope(threadPool).launch {
                    sendQuestManualPaymentRequest(requestObject, transRequest, payReq, transactionRequirmentLogging, completion, cardBIN as? String, lastFour as? String, cardType as? String, expDate as? String, jwt)
                }
                return
            }
        }
        completion(null, MPError("Failed"))
    }

    /**
     * Builds the mobile sale request sent with the card jwt: URL, amount, optional service fee and
     * tip, software fields, and headers carrying the public API key and the jwt. With no gateway
     * on the payment request, the returned object is left unset.
     */
    private fun createQuestManualPaymentRequest(payReq: MPPaymentRequestObject, params: HashMap<String, Any?>):MPServiceRequest {
        val requestObject = MPServiceRequest()
        var requestParameters = hashMapOf<String,Any?>()
        payReq.gateway?.let { gateway ->
            var accessTokan = gateway.apiPublicKey
            var gateWayURL = gateway.gateWayURL
            // The endpoint is the gateway URL, given a trailing slash when it has none, followed
            // by rest/v2/mobile/transactions/sale.
            requestObject.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(gateWayURL) +"rest/v2/mobile/transactions/sale"

            // The amount field carries only the base amount; surcharge and tip are sent in their
            // own service-fee and tip-amount fields.
            var totalAmount = payReq.amount?.let {
                // Two surcharge modes: a credit surcharge already worked out on the request, or a
                // processor reward rule computed here. In the first, service-fee is the surcharge
                // plus the tip surcharge, sent only when the surcharge itself is above zero: 1.50
                // plus 0.30 sends "1.80".
                if (MPCommonFunctions.enableCreditSurcharge == 1 && gateway.surCharge != null ) {
                    var surchargeAmount = payReq.surChargeAmount ?: 0.0
                    var tipSurcharge = payReq.tipSurCharge ?: 0.0
                    if (surchargeAmount > 0.0) {
                        requestParameters["service-fee"] = roundTo2Decimal(surchargeAmount + tipSurcharge).getAmountDoubleDigitDecimal()
                    }
                }
                else if (MPCommonFunctions.enableSurchargeOnProcessor == 1 && gateway.rewardObject?.status == 1) {
                    // Reward rule: AMT is a flat fee; PCT is that percent of the amount plus the
                    // same percent of the pre-tip, each rounded. PCT 3 on 50.00 with a 10.00 tip
                    // gives 1.50 plus 0.30, so "1.80". The tip part is written back to
                    // payReq.tipSurCharge, and any other value type leaves both parts at 0.0.
                    var totalSurcharge = 0.0
                    var tipSurcharge = 0.0
                    if(gateway.rewardObject?.valueType?.toUpper() == "AMT") {
                        totalSurcharge = roundTo2Decimal(gateway.rewardObject?.value ?: 0.0)
                    }
                    else if (gateway.rewardObject?.valueType?.toUpper() == "PCT") {
                        totalSurcharge = roundTo2Decimal(((gateway.rewardObject?.value ?: 0.0) * it) / 100.0)
                        tipSurcharge =  roundTo2Decimal(((payReq.preTipAmount ?: 0.0) * (gateway.rewardObject?.value ?: 0.0)) / 100.0)
                    }
                    payReq.tipSurCharge = tipSurcharge
                    totalSurcharge += tipSurcharge
                    if(totalSurcharge > 0.0){
                        requestParameters["service-fee"] = roundTo2Decimal(totalSurcharge).getAmountDoubleDigitDecimal()
                    }
                }
                // A tip is sent only when the pre-tip amount is neither null nor zero.
                if(!payReq.preTipAmount.isNilOrZero()){
                    requestParameters["tip-amount"] = roundTo2Decimal(payReq.preTipAmount ?: 0.0).getAmountDoubleDigitDecimal()
                }

                // The let result, the base amount rounded and formatted with two decimals, becomes
                // the amount field.
                roundTo2Decimal(it).getAmountDoubleDigitDecimal()
            }
            requestParameters["amount"] = totalAmount
            requestParameters["type"] = "sale"
            // Both version fields use the fixed getSoftwareVersion() value; the pre-auth builder
            // does the same for software-type-version, while refund, void, adjust and capture
            // requests send the device's build version name.
            requestParameters["software-type"] = getSoftwareType()
            requestParameters["software-type-version"] = getSoftwareVersion()
            requestParameters["software-version"] = getSoftwareVersion()
            requestObject.requestParams = requestParameters as HashMap<String, Any>

            // The header map collects Api-key, Accept and, when present, Mobilejwt; the
            // single-header map assigned just after is replaced by this full map at the end of the
            // block.
            var headerParameters = hashMapOf<String,Any?>()
            headerParameters["Api-key"] = accessTokan
            headerParameters.put("Accept", "application/json" )
            requestObject.requestHeaders = hashMapOf("Api-key" to accessTokan)
            (params["jwt"] as? String)?.let {
                headerParameters["Mobilejwt"] = it
            }
            requestObject.requestHeaders = headerParameters as HashMap<String, Any>
        }
        return requestObject
    }

    private var orderInfo: String? = null

    private var vendorInfo: String? = null

    private var encryptedCardNumber: String? = null

    private var amountToRefund =  -1.0

    private var transactionDetail: CBTransactionDetail? = null

    private var transactionId =""

    /**
     * Overwrites amountToRefund, which starts at -1.0, and writes the new value to the debug log.
     */
    fun setAmountToRefund(amountToRefund: Double) {
        this.amountToRefund = amountToRefund
        MPLog.d("set Value for amountToRefund $amountToRefund")

    }

    /**
     * Builds and sends a Quest authorisation for a card-present sale or gift-card sale: fills the
     * request from the pay model and current order, registers a surcharge-validation callback that
     * finishes the amount, then runs the pre-auth and dispatches its result by sale action.
     * Nothing happens when the pay model has no context.
     */
    private fun createQuestAuthRequest(payModel: MPPayModel, payReqObject: MPPaymentRequestObject){
        val ctx = payModel.ctx
        if (ctx != null) {
            // Stamp the common identifying fields onto the request object.
            payReqObject.currentAction = payModel.currentAction
            payReqObject.tenderType    = payModel.tenderType

            // The entered amount read here is the one onQuestCreditPayment already clamped to the
            // check balance; a null counts as 0.0.
            val enteredAmount = MPPaymentManager.getEnteredAmount() ?: 0.0
            var surChargeAmount: Double = 0.0
            var amount: Double = enteredAmount

            // Surcharge is only added to sales whose tender type is not 9.
            payReqObject.gateway = MPPaymentGatewayManager.getCreditPaymentGateway()
            // The surcharge base becomes the tax-free part when non-cash tenders exclude tax; the
            // current check must exist or the force unwrap throws.
            if (MPCommonFunctions.isNonCashWithoutTax())
                amount = MPCommonFunctions.getCalculatedAmountWithoutTax(
                    MPAddOrderManager.getCurrentCheck()!!, enteredAmount
                )
            if (payModel.currentAction == MPSaleScreenAction.SALE && payModel.tenderType != 9) {
                surChargeAmount = MPCommonFunctions.getSurchargeAmount(
                    amount, gatewayID = payReqObject.gateway?.gatewayID
                )
            }
            payReqObject.applySurcharge = payModel.applySurcharge
            // Order and check IDs fall back to empty strings when nothing is open, which also
            // keeps doCodeToCreatePreAuth from building a request that needs them.
            payReqObject.orderID        = MPAddOrderManager.getCurrentOrder()?.orderID ?: ""
            payReqObject.checkID        = MPAddOrderManager.getCurrentCheck()?.checkID ?: ""

            // Card detail passed in the custom fields, if any.
            val cardDetail = payModel.customField
                ?.get("cardDetail")
                ?.let { (it as? HashMap<*, *>)?.let { raw ->
                    CBCardDetail().getObjectFromDictionary(raw as HashMap<String, Any?>)
                }
                }

            if (payModel.type == MPPaymentGateway.PAYROC &&
                MPPaymentManager.getCreditCardEntryType() == MPPaymentCreditEntryType.CREDIT_MANUAL &&
                payModel.origTransID.isNotEmpty()) {
            }
            val txnDetail = CouchbaseDBHelper.getTransactionDetailForTransID(
                payModel.origTransID, MPLocationManager.getLocationID()
            )
            // Gateway of the original transaction, else of the card detail; the result is not used further.
            val resolvedGatewayName: String? =
                if (txnDetail?.gatewayID != null &&
                    MPPaymentGatewayManager.getCurrentGatewayByID(txnDetail.gatewayID!!) != null
                ) {
                    // The gateway is fetched again for its name, which is matched against
                    // MPPaymentGateway raw values; no match gives null.
                    val resolved = MPPaymentGatewayManager.getCurrentGatewayByID(txnDetail.gatewayID!!)
                    MPPaymentGateway.entries.firstOrNull { it.rawValue == resolved?.name }?.name
                } else if (cardDetail?.gatewayID != null) {
                    (MPPaymentGatewayManager.getCurrentGatewayByID(cardDetail.gatewayID!!)?.let { resolved ->
                        MPPaymentGateway.entries.firstOrNull { it.rawValue == resolved.name }
                    })?.name
                } else {
                    null
                }

            // If a prior orig-transaction is supplied, pull its token
            // + expiry from the stored transaction detail.
            if (payModel.origTransID.isNotEmpty()) {
                // A repeat charge on a stored card: token and expiry come from the original
                // transaction's stored detail, and become empty strings when that detail is not
                // found.
                val origTxn = CouchbaseDBHelper.getTransactionDetailForTransID(
                    payModel.origTransID, MPLocationManager.getLocationID()
                )
                payReqObject.token       = origTxn?.token      ?: ""
                payReqObject.expDate     = origTxn?.expDate    ?: ""
                payReqObject.originalTransID = payModel.origTransID
            }
            // EBT entry type if either the request or the model pays by EBT.
            if (payReqObject.payType == MPOrderPayType.EBT.rawValue
                || payModel.payType     == MPOrderPayType.EBT
            ) payReqObject.entryType = MPPaymentCreditEntryType.EBT
            // payType is read by the EBT check just above before it is overwritten with the
            // credit-card value, so these steps must stay in this order; the entry type stays EBT
            // even though the pay type becomes credit card.
            payReqObject.payType        = MPOrderPayType.CREDIT_CARD.rawValue
            // totalAmountForTip is the tax-free base when non-cash tenders exclude tax, otherwise
            // the entered amount.
            payReqObject.totalAmountForTip = amount

            /* Block to be executed once the surcharge amount is calculated */
            MPPaymentManager.completionValidateSurch = null

            // Copied into vals so the callback uses the amounts as they stood when it was
            // registered.
            val finalSurChargeAmount = surChargeAmount
            val finalAmount = enteredAmount
            MPPaymentManager.completionValidateSurch = { newPayReq, isValid ->
                // Clear the callback so it runs only once.
                MPPaymentManager.completionValidateSurch = null

                if (isValid) {
                    // Tip choices from the validator are copied back to the pay model, which is
                    // handed to later steps.
                    payModel.noTip = newPayReq.noTip
                    payModel.tipAmount = (newPayReq.preTipAmount ?: 0.0)
                    payModel.tipSurcharge = (newPayReq.tipSurCharge ?: 0.0)

                    // Example: 20.00 entered with a 0.60 surcharge sends 20.60; with reward pay on
                    // and a 3.00 tip it sends 23.00, and the surcharge stays out of the amount.
                    newPayReq.surChargeAmount = finalSurChargeAmount

                    // Add tip in amount if reward pay is enabled, else the surcharge
                    newPayReq.amount = (if (MPCommonFunctions.isRewardPayEnabled())
                        finalAmount + payModel.tipAmount
                    else
                        finalAmount + finalSurChargeAmount).roundTo2Decimal()

                    // Default missing tip values to zero.
                    newPayReq.preTipAmount = newPayReq.preTipAmount ?: 0.0
                    newPayReq.tipSurCharge = newPayReq.tipSurCharge ?: 0.0

                    // The loader shown here stays up until createQuestTransactionDocument, or an
                    // error path elsewhere, hides it.
                    QMessage.showLoader(R.string.please_wait_while_paying.localizedString())
                    // Quick-charge orders get their order and reference numbers assigned before
                    // totals are recalculated.
                    if (MPAddOrderManager.getAddItemModel()?.isQuickCharge == true)
                        MPAddOrderManager.getOrderNumberRefNumber()
                    MPAddOrderManager.refreshAllCalculation()
                    // The parent object is left empty; only the child carries the tendered amount
                    // and the reference number.
                    val aTransactionParentObject = MPTransactionObject()
                    val aTransactionObject =
                        MPPaymentManager.createTransactionObject("") ?: MPTransactionObject()
                    aTransactionObject.tenderedAmount       = payReqObject.userTendered
                    aTransactionObject.referenceNumber      = newPayReq.refNumber
                    aTransactionObject.parentObject         = aTransactionParentObject
                    payModel.surcharge = surChargeAmount
                    payModel.ctx = ctx
                    // transType becomes the lower-case name of the action, so SALE gives "sale",
                    // which is one of the keys the pending-request lookup in doCodeToCreatePreAuth
                    // matches on.
                    newPayReq.locationID = MPLocationManager.getLocationID()
                    newPayReq.payType    = MPOrderPayType.CREDIT_CARD.rawValue
                    newPayReq.transType  = payModel.currentAction.name.toLower()

                    // An error takes precedence: when preAuthError is set, preAuthResponse is ignored.
                    doCodeToCreatePreAuth(newPayReq) { preAuthResponse, preAuthError ->
                        if (preAuthError != null) {
                            // Pre-auth failed: show the message and
                            // roll back the stock reservation kept
                            // on MPPaymentManager.
                            MPPaymentManager.setEnteredAmount(0.0)
                            MPPaymentManager.refreshPayScreenTenderedAmount()
                            MPDialogManager.showSmallMessageDialog(
                                message = preAuthError.displayMessage
                            )
                            MPPaymentManager.getDictReStock()
                                ?.let { MPAddOrderManager.markQuantityReStockWithItemID(it) }
                            MPPaymentManager.setDictReStock(null)
                        } else if (preAuthResponse != null) {
                            // Dispatch per action.
                            when (payModel.currentAction) {
                                // The original transaction ID goes into the document so it, and
                                // the later detail lookup, can link to the stored card's first
                                // transaction.
                                MPSaleScreenAction.SALE -> {
                                    createQuestTransactionDocument(
                                        ctx, aTransactionObject,
                                        hashMapOf(
                                            "apiResponse" to preAuthResponse,
                                            "requestModel" to newPayReq
                                        ),
                                        newPayReq.originalTransID
                                    )
                                }
                                // Gift card issue and reload skip createQuestTransactionDocument:
                                // the card is issued or reloaded for the child's currentAmount,
                                // and only a print status other than -1 creates the transaction
                                // document and runs the after-payment callback.
                                MPSaleScreenAction.SALE_GIFT_CARD_ISSUE -> {
                                    MPGiftCardManager.issueGiftCard(
                                        ctx,
                                        MPAddItemModel().apply {
                                            this.amount = aTransactionObject.currentAmount
                                        }
                                    ) { printObj, _ ->
                                        if (printObj.status != -1) {
                                            val finalTransactionObject =
                                                MPPaymentManager.createATransactionDocument(
                                                    aTransactionObject
                                                )
                                            MPPaymentManager.handleCallBackAfterPayment(
                                                ctx, finalTransactionObject
                                            )
                                        }
                                    }
                                }
                                MPSaleScreenAction.SALE_GIFT_CARD_RELOAD -> {
                                    MPGiftCardManager.reloadGiftCard(
                                        ctx,
                                        MPAddItemModel().apply {
                                            this.amount = aTransactionObject.currentAmount
                                        }
                                    ) { printObj, _ ->
                                        if (printObj.status != -1) {
                                            val finalTransactionObject =
                                                MPPaymentManager.createATransactionDocument(
                                                    aTransactionObject
                                                )
                                            MPPaymentManager.handleCallBackAfterPayment(
                                                ctx, finalTransactionObject
                                            )
                                        }
                                    }
                                }
                                else -> {
                                }
                            }
                        } else {
                            // No error and no result: drop the stock claim.
                            MPPaymentManager.getDictReStock()
                            MPPaymentManager.setDictReStock(null)
                        }
                    }
                }
            }
            // Starts the flow: the validator calls completionValidateSurch with the request it
            // checked and a pass flag.
            MPPaymentManager.validateSurchargeAmount(
                payReqObject, MPPaymentManager.completionValidateSurch
            )
        }
    }

    /**
     * Finds or builds the CBTransactionRequest for this order and check, asks the gateway whether
     * a pending attempt already went through, and hands the answer to
     * handlePreAuthTransactionStatus, which either completes or starts the next attempt.
     */
    fun doCodeToCreatePreAuth(
            payReqObject: MPPaymentRequestObject,
            completion   : (Any?, MPError?) -> Unit
    ){
        // Look for an existing in-progress CBTransactionRequest for this
        // order/check/gateway; create a new one when none exists.
        val holder = Ref.ObjectRef<CBTransactionRequest?>()
        holder.element = CouchbaseDBHelper.getTransactionRequestDocumentFromOrderID(
            payReqObject.orderID, payReqObject.checkID,
            payReqObject.gateway?.gatewayID ?: "",
            1, // progressStatus
            payReqObject.payType, payReqObject.transType
        )
        // Only a found request still at progressStatus 1 counts as resuming; a brand-new request
        // never does.
        val isResuming =
            (holder.element as? CBTransactionRequest)?.progressStatus == 1

        val initialRefId =
            (holder.element as? CBTransactionRequest)?.transactionNumber ?: ""
        // refID is set twice: first to the found request's number, empty if none, then to the
        // holder's final number after a new request may have been built.
        payReqObject.refID = initialRefId

        // A new request is built only when none was found and transaction type, location, gateway
        // name and pay type are all present; otherwise the holder may stay null and refID ends
        // empty.
        if (holder.element == null &&
            payReqObject.transType.isNotEmpty() &&
            payReqObject.locationID.isNotEmpty() &&
            (!payReqObject.gateway?.name.isNullOrEmpty()) &&
            payReqObject.payType.isNotEmpty()
        ) {
            // Build a fresh CBTransactionRequest from an empty dictionary,
            // then fill in its fields.
            val newReq = CBTransactionRequest()
                .getObjectFromDictonary(hashMapOf()) as CBTransactionRequest
            newReq.docType           = CBModelObjects.CB_DocType_TransactionRequest
            newReq.locationID        = payReqObject.locationID
            newReq.dateCreated       = MPUtility.currentMilliSecond
            newReq.createdBy         = MPEmployeeManager.getCurrentEmployeeID()
            newReq.requestID         = MPUtility.uniqueUuid
            newReq.gateWay           = payReqObject.gateway?.name ?: ""
            newReq.payType           = payReqObject.payType
            newReq.transactionType   = payReqObject.transType
            newReq.orderID           = payReqObject.orderID
            newReq.checkID           = payReqObject.checkID
            newReq.appType           = MPUtility.getAndroidAppType()
            newReq.amount            = payReqObject.amount
            newReq.gatewayID         = payReqObject.gateway?.gatewayID
            newReq.terminalID        = MPTerminalManager.getTerminalID()
            newReq.progressStatus    = 1
            // This random ten-character number is what createQuestPreAuthRequest later sends as
            // the invoice, through payReqObject.refID.
            newReq.transactionNumber = MPUtility.getRandomString(10)
            newReq.status            = 1
            newReq.deviceID          = MPDeviceSettingManager.getInstalltionID()
            holder.element = newReq
        }
        payReqObject.refID =
            (holder.element as? CBTransactionRequest)?.transactionNumber ?: ""

        // Only a resumed request is looked up by its transaction number.
        val resumedRefId =
            if (isResuming) (holder.element as? CBTransactionRequest)?.transactionNumber ?: "" else ""

        // An empty reference makes getTransactionByID answer at once with three nulls, so a fresh
        // request reaches the not-found branch of the handler and then the next attempt;
        // isResuming is passed on as the createToken argument.
        getTransactionByID(payReqObject, resumedRefId) { responseObj, errObj, errMap ->
            handlePreAuthTransactionStatus(
                payReqObject, holder, completion, isResuming, responseObj, errObj, errMap
            )
        }
    }

    // Response handler of the pre-auth call: validates a successful response, otherwise marks the
    // transaction request as failed and starts the next attempt on the thread pool.
    private fun handlePreAuthTransactionStatus(
            payReqObj: MPPaymentRequestObject,
            transactionRequest: Ref.ObjectRef<CBTransactionRequest?>,
            completion: (Any?, MPError?) -> Unit,
            createToken: Boolean,
            response: Any?,
            error: MPError?,
            logData: HashMap<String, Any>?
    ) {
        // A found transaction is logged and sent through validateCommonResponse, which searches it
        // again by id because fetchTransaction is set, updates the stored request and completes
        // with the outcome.
        if (response != null && error == null) {
            if (logData != null) {
                MPDeviceLogManager.createTransactionResponseLoging(response, logData, error = null)
            }
            payReqObj.fetchTransaction = true
            @Suppress("UNCHECKED_CAST")
            validateCommonResponse(payReqObj, HashMap(response as Map<String, Any>), { result, err ->
                completion(result, err)
            }, transactionRequest.element)
            return
        }
        // A lookup error with log data: the old request is marked 3 and a fresh ten-character
        // number is written into the shared holder, so the next attempt sees the new number, and
        // refID follows it.
        if (error != null && logData != null) {
            val request = transactionRequest.element
            if (request != null) {
                CouchbaseDBHelper4.updateTransactionRequestDocumentWithPartialData(request.requestID, hashMapOf("progressStatus" to 3))
                request.transactionNumber = MPUtility.getRandomString(10)
                payReqObj.refID = request.transactionNumber ?: ""
            }
            MPDeviceLogManager.createTransactionResponseLoging(response, logData, error = error)
        } else {
            val request = transactionRequest.element
            if (request != null) {
                CouchbaseDBHelper4.updateTransactionRequestDocumentWithPartialData(request.requestID, hashMapOf("progressStatus" to 3))
            }
        }
        // Transaction mode is switched on before the next attempt is queued.
        MPPaxHelperManager.isInTransactionMode = true
        CoroutineScope(threadPool).launch {
            // Calls the four-argument overload, not this object's two-argument method, passing the
            // holder itself so both share the same request.
            doCodeToCreatePreAuth(createToken, payReqObj, transactionRequest, completion)
        }
    }

    /**
     * Finishes an approved Quest payment: copies tip and surcharge values from the request model
     * onto the transaction object, stamps it as a credit-card Quest payment, creates the
     * transaction document and runs the after-payment callback. A null transaction object returns
     * the held stock instead.
     */
    private fun createQuestTransactionDocument(ctx: Context, transactionModel: MPTransactionObject?, resp: Map<String, Any?>, originalTransID: String = "") {
        val apiResponse = resp["apiResponse"]
        if (transactionModel != null) {
            // requestModel may be a payment request, from sales, or a transaction object, from
            // captures; the matching branch copies tip, surcharge and no-tip values, and only a
            // payment request also supplies card detail.
            val paymentRequest = resp["requestModel"] as? MPPaymentRequestObject
            if (paymentRequest != null) {
                transactionModel.preTipAmount = paymentRequest.preTipAmount
                transactionModel.preSurcharge = paymentRequest.surChargeAmount
                transactionModel.preTipSurcharge = paymentRequest.tipSurCharge
                transactionModel.isNoTip = paymentRequest.isNoTip
                transactionModel.cardDetail = paymentRequest.cbCardDetail
            }
            val requestTransaction = resp["requestModel"] as? MPTransactionObject
            if (requestTransaction != null) {
                transactionModel.preTipAmount = requestTransaction.preTipAmount
                transactionModel.preSurcharge = requestTransaction.preSurcharge
                transactionModel.preTipSurcharge = requestTransaction.preTipSurcharge
                transactionModel.isNoTip = requestTransaction.isNoTip
            }
            // Every document made here is a credit-card payment through Quest with no tab amount,
            // whatever the incoming object held before.
            transactionModel.paymentType = MPOrderPayType.CREDIT_CARD.rawValue
            transactionModel.gateway = MPPaymentGateway.QUEST
            transactionModel.tabAmount = 0.0
            transactionModel.responseObject = apiResponse
            transactionModel.currentAction = MPTransactionAction.PAYMENT
            transactionModel.originalTransDID = originalTransID
            // The created document's current payment becomes MPPaymentManager.paymentObject before
            // the after-payment callback runs.
            val transaction = MPPaymentManager.createATransactionDocument(transactionModel)
            MPPaymentManager.paymentObject = transaction.currentPayment
            MPPaymentManager.handleCallBackAfterPayment(ctx, transaction)
        } else {
            // With no transaction object, the stock held for the cart is returned and the restock
            // map cleared.
            val dictReStock = MPPaymentManager.dictReStock
            if (dictReStock != null) {
                MPAddOrderManager.markQuantityReStockWithItemID(dictReStock)
            }
            MPPaymentManager.dictReStock = null
        }
        // The loader is hidden on both paths.
        QMessage.hideLoader()
    }

    /**
     * Builds the card-present or saved-card request used for authorisations and sales: endpoint,
     * card token, token creation, type, invoice, amount, tip, timeout and headers. With no gateway
     * on the request, the returned object is left unset.
     */
    internal fun createQuestPreAuthRequest(request: MPPaymentRequestObject): MPServiceRequest {
        val reqObj = MPServiceRequest()
        request.gateway?.let { response ->
            val param = HashMap<String, Any>()
            // set url and endpoint
            val baseUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(response.gateWayURL)
            // Card-present requests go to rest/v2/terminal/transactions; a saved card token
            // switches to rest/v2/transactions and sends the token as card.
            var baseStr = baseUrl + "rest/v2/terminal/transactions"
            when {
                request.token.isNotEmpty() -> { // saved card
                    param["card"] = request.token
                    baseStr = baseUrl + "rest/v2/transactions"
                }
            }
            val amount = request.amount
            // pathUrl is the last path segment of the gateway URL, or the whole URL when it has no
            // '/'.
            val pathStr = response.gateWayURL.substringAfterLast("/")
            val serviceUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(baseStr)
            val amountStr = request.amount.toString()
            // A new token is requested unless the gateway disables tokens or the tender type is 2.
            if (request.gateway?.disableToken != 1 && request.tenderType != 2) {
                param["create-token"] = "true" // it will decide to saving card or tokenization
            }
            // Tab openings are sent as auth, everything else as sale; only a saved-card sale adds
            // the reward surcharge as service-fee, and only when it is above zero.
            if (request.isTabInitializeRequest) {
                param["type"] = "auth" // type of pre auth
            } else {
                param["type"] = "sale"
                if (request.token.isNotEmpty()) {
                    val questServiceCharge = MPCommonFunctions.getRewardSurchargeAmount(amount, gatewayID = response.gatewayID)
                    if (questServiceCharge > 0.0) {
                        param["service-fee"] = questServiceCharge.roundTo2Decimal().getAmountDoubleDigitDecimal()
                    }
                }
            }
            // The invoice is payReqObject.refID, the ten-character number of the tracking request,
            // which validateCommonResponse later uses to match reported transactions.
            param["invoice"] = request.refID
            param["amount"] = request.amount.roundTo2Decimal().getAmountDoubleDigitDecimal()

            param["software-type"] = getSoftwareType()
            param["software-type-version"] = getSoftwareVersion()

            // Tip plus tip surcharge is sent only when processor surcharge is off and a tip
            // exists: a 5.00 tip with a 0.15 tip surcharge sends "5.15".
            if (MPCommonFunctions.enableSurchargeOnProcessor != 1 && !request.preTipAmount.isNilOrZero()) {
                val totalTip = ((request.preTipAmount ?: 0.0) + (request.tipSurCharge ?: 0.0)).roundTo2Decimal()
                param["tip-amount"] = totalTip.getAmountDoubleDigitDecimal()
            }
            reqObj.serviceURl = serviceUrl
            reqObj.requestParams = param
            reqObj.amountStr = amountStr
            reqObj.pathUrl = pathStr
            // A gateway without a request timeout gets 60.
            reqObj.timeoutInterval = (response.requestTimeOut ?: 60).toLong()
            reqObj.requestHeaders = hashMapOf(
                    "Content-Type" to "application/json",
                    "Accept" to "application/json",
                    "api-key" to response.apiPublicKey
            )
        }
        return reqObj
    }

    /**
     * Adds the request, as JSON, to the document's reqList, creating the list first when absent; a
     * map that cannot be turned into JSON adds an empty string.
     */
    internal fun createTransactionRequestLog(requsts: Map<String, Any?>, transRequest: CBTransactionRequest) {
        if (transRequest.reqList == null) {
            transRequest.reqList = ArrayList()
        }
        // create transaction request log..
        transRequest.reqList?.add(requsts.toJsonString() ?: "")
    }

    /**
     * Entry point for a manual (card-not-present) Quest sale; mirrors onQuestCreditPayment but
     * measures against the pay screen's balance amount and ends in createQuestManualSaleRequest,
     * and only for the manual credit entry type with an online Quest credit gateway set up.
     */
    fun questManualPaymentOptionClicked(ctx: Context, payReqObj: MPPaymentRequestObject) {
        // No open order means nothing to pay, so only a toast is shown.
        if (MPAddOrderManager.currentOrder == null) {
            QMessage.showToast(localizedString(R.string.amount_cannot_be_paid))
            return
        }
        val payScreenTopViewAmount = MPPaymentManager.payScreenTopViewAmount
        MPPaymentManager.enteredAmount = payScreenTopViewAmount
        if (payScreenTopViewAmount == 0.0) {
            // This flow falls back to and clamps against payScreenTopBalanceAmount, not the check
            // balance used by onQuestCreditPayment; 40.00 typed against a 25.50 balance charges
            // 25.50.
            MPPaymentManager.enteredAmount = MPPaymentManager.payScreenTopBalanceAmount
            MPPaymentManager.updatePayScreenTenderedAmount()
        }
        if ((MPPaymentManager.enteredAmount ?: 0.0) > MPPaymentManager.payScreenTopBalanceAmount) {
            MPPaymentManager.enteredAmount = MPPaymentManager.payScreenTopBalanceAmount
            MPPaymentManager.updatePayScreenTenderedAmount()
        }
        if ((MPPaymentManager.enteredAmount ?: 0.0) <= 0.0) {
            return
        }
        // The tab value from the prompt is ignored; a true flag charges the tab's authorised card
        // instead.
        MPPaymentManager.promptToUseAuthorizedCardForBarTab { useAuthorizedCard, _ ->
            if (useAuthorizedCard) {
                MPPaymentManager.performTransactionByAlreadyAuthorizedTabCard()
            } else {
                MPPaymentManager.doRefundForBarTab(ctx) { _ ->
                    MPPaymentManager.dictReStock = null
                    val validation = MPCommonFunctions().validateCartItems()
                    var isCartValid = validation.first
                    val unavailableItems = validation.second
                    val reStockItems = validation.third
                    if (reStockItems != null) {
                        MPPaymentManager.dictReStock = reStockItems
                    } else {
                        MPPaymentManager.dictReStock = null
                    }
                    val currentOrder: CBOrder? = MPAddOrderManager.currentOrder
                    // A missing order or a null isInvoiced both count as not invoiced.
                    val isInvoiced = currentOrder?.isInvoiced == 1
                    if (isInvoiced || MPCommonFunctions.handleInventoryOnAddToCart == 1) {
                        MPPaymentManager.dictReStock = null
                        isCartValid = true
                    }
                    if (isCartValid) {
                        MPPaymentManager.barTabAdjustingAmount = 0.0
                        // Entry types other than manual credit do nothing once the cart has
                        // passed.
                        if (MPPaymentManager.creditCardEntryType == MPPaymentCreditEntryType.CREDIT_MANUAL) {
                            // Without an online Quest credit gateway a toast is shown and no
                            // request is built.
                            if (MPPaymentGatewayManager.getCurrentOnlineGatewayByType(MPPaymentGatewayType.CREDIT, MPPaymentGateway.QUEST.rawValue) != null) {
                                createQuestManualSaleRequest(ctx, payReqObj)
                            } else {
                                QMessage.showToast(localizedString(R.string.web_gateway_not_setup))
                            }
                        }
                    } else if (unavailableItems != null) {
                        MPAddOrderManager.setInventoryErrorMessageForItem(unavailableItems)
                        QMessage.showToast(localizedString(R.string.some_items_are_not_available_in_stock))
                    }
                }
            }
        }
    }

    /**
     * Judges a Quest reply and stores the verdict on previousRequest: status 2 with the reply
     * appended when approved, status 3 when refused, or 1 when the terminal is busy. A reply
     * counts only with code "200" and status "success"; it then either carries one transaction, or
     * a transactions list matched by invoice, or a batch when isBatch is set. Approved single
     * transactions may be looked up again at the gateway first. Completion gets the response and
     * null, or the raw map and an MPError whose message prefers the gateway's display-message over
     * "Failed - code status".
     */
    fun validateCommonResponse(payReqObj: MPPaymentRequestObject?, resultMap: HashMap<String, Any?>, completion: (Any?, MPError?) -> Unit, previousRequest: CBTransactionRequest? = null, isBatch: Boolean = false) {
        val statusCode = resultMap["code"] as? String
        val status = resultMap["status"] as? String

        // Both code and status must be Strings; a numeric code fails this test and goes to the
        // failure branch.
        if (statusCode == "200" && status == "success") {
            val payload = resultMap["payload"] as? Map<*, *>
            val transaction = payload?.get("transaction") as? Map<*, *>

            if (payload != null) {
                if (transaction != null) {
                    val result = transaction["result"] as? String
                    val resultCode = transaction["result-code"] as? String
                    val type = transaction["type"] as? String
                    // A missing check-field-duplicate flag counts as false.
                    var duplicate = transaction["check-field-duplicate"] as? Boolean ?: false

                    // A transaction already stored locally under the same invoice counts as a duplicate
                    if (!duplicate) {
                        // Even without the gateway's flag, a transaction already stored at this
                        // location under the same invoice counts as a duplicate, so a resent
                        // invoice is never recorded twice.
                        val invoiceNo = transaction["invoice"] as? String
                        if (!invoiceNo.isNullOrEmpty()) {
                            val transactionFound = CouchbaseDBHelper8.getTransactionDetailForInvoiceNumber(invoiceNo, MPLocationManager.getLocationID())
                            if (transactionFound != null) {
                                duplicate = true
                            }
                        }
                    }

                    // Approved means a result containing APPROVED, in any case, with result-code
                    // "000" or "00", or a VOID result containing ACCEPTED with code "036"; a
                    // duplicate is never approved. For example APPROVED with "05" fails with the
                    // display-message.
                    if (!duplicate && result != null && ((result.contains("APPROVED", ignoreCase = true) && (resultCode == "000" || resultCode == "00")) || (type == "VOID" && result.contains("ACCEPTED", ignoreCase = true) && resultCode == "036"))) {
                        // Only requests with fetchTransaction set and a non-empty transaction id
                        // are confirmed by a second lookup; all others are accepted as they stand.
                        if (payReqObj != null && payReqObj.fetchTransaction && !(transaction["id"] as? String).isNullOrEmpty()) {
                            // The token response from the first reply is kept, because the search
                            // result is rebuilt into a new payload that includes it.
                            val tokenResponse = payload["tokenResponse"] as? LinkedTreeMap<*, *>
                            // The search runs on the thread pool, so this completion is called
                            // from that coroutine, after the method has returned.
                            searchTransactionByTransactionID(payReqObj, transaction["id"] as String) { response, error ->
                                if (error == null) {
                                    val responseMap = response as? HashMap<String, Any?>
                                    val respPayload = responseMap?.get("payload") as? Map<*, *>

                                    if (respPayload != null) {
                                        val transactions = respPayload["transactions"] as? Map<*, *>
                                        if (transactions != null) {
                                            val committedTransactions = transactions["transaction"] as? ArrayList<*>
                                            if (committedTransactions != null) {
                                                // The transaction with the same id is picked from
                                                // payload.transactions.transaction; every entry is
                                                // cast to a map.
                                                val fetchedTraaction = committedTransactions.firstOrNull {
                                                    val item = it as Map<*, *>
                                                    transaction["id"] as String == item["id"]
                                                } as Map<*, *>?
                                                if (fetchedTraaction != null) {
                                                    // The rebuilt reply marks fromLocalReport with 1,
                                                    // which makes parseQuestCCResponse read the report's
                                                    // field names, such as card and base-amount.
                                                    val payloadHashMap = hashMapOf<String, Any?>()
                                                    payloadHashMap["transaction"] = fetchedTraaction
                                                    payloadHashMap["tokenResponse"] = tokenResponse
                                                    payloadHashMap["fromLocalReport"] = 1

                                                    val responseObj = hashMapOf<String, Any?>()
                                                    responseObj["payload"] = payloadHashMap

                                                    if (previousRequest != null) {
                                                        previousRequest.progressStatus = 2
                                                        createTransactionResponseLog(responseMap, previousRequest, result)
                                                        CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                                                    }

                                                    completion(responseObj, null)
                                                }
                                            } else {
                                                // A search reply without the transaction list is
                                                // refused with the first reply's display-message, or
                                                // "Failed - 200 success" when it has none.
                                                val message = if (transaction["display-message"] as? String == null || transaction["display-message"] as? String == "") "Failed - $statusCode $status" else transaction["display-message"] as String
                                                if (previousRequest != null) {
                                                    previousRequest.progressStatus = 3
                                                    createTransactionResponseLog(resultMap, previousRequest, message)
                                                    CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                                                }
                                                completion(resultMap, MPError(message))
                                            }
                                        } else {
                                            val message = if (transaction["display-message"] as? String == null || transaction["display-message"] as? String == "") "Failed - $statusCode $status" else transaction["display-message"] as String
                                            if (previousRequest != null) {
                                                previousRequest.progressStatus = 3
                                                createTransactionResponseLog(resultMap, previousRequest, message)
                                                CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                                            }
                                            completion(resultMap, MPError(message))
                                        }
                                    } else {
                                        val message = if (transaction["display-message"] as? String == null || transaction["display-message"] as? String == "") "Failed - $statusCode $status" else transaction["display-message"] as String
                                        if (previousRequest != null) {
                                            previousRequest.progressStatus = 3
                                            createTransactionResponseLog(resultMap, previousRequest, message)
                                            CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                                        }
                                        completion(resultMap, MPError(message))
                                    }
                                } else {
                                    // A failed search does not refuse the payment: the first
                                    // approved reply is accepted and the request marked 2.
                                    if (previousRequest != null) {
                                        previousRequest.progressStatus = 2
                                        createTransactionResponseLog(resultMap, previousRequest, result)
                                        CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                                    }
                                    completion(resultMap, null)
                                }
                            }
                        } else {
                            // No second lookup: the reply is accepted as it came and the request
                            // marked 2.
                            if (previousRequest != null) {
                                previousRequest.progressStatus = 2
                                createTransactionResponseLog(resultMap, previousRequest, result)
                                CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                            }
                            completion(resultMap, null)
                        }
                    } else {
                        // A duplicate shows the localized duplicate text, or "Failed - 200
                        // success" when that text is empty.
                        if (duplicate) {
                            val message = "Failed - $statusCode $status"
                            val localizedString = localizedString(R.string.duplicate_transaction)
                            val displayMessage = if (localizedString.isEmpty()) message else localizedString
                            if (previousRequest != null) {
                                previousRequest.progressStatus = 3
                                createTransactionResponseLog(resultMap, previousRequest, displayMessage)
                                CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                            }
                            completion(resultMap, MPError(displayMessage))
                        } else {
                            val message = if (transaction["display-message"] as? String == null || transaction["display-message"] as? String == "") "Failed - $statusCode $status" else transaction["display-message"] as String
                            if (previousRequest != null) {
                                previousRequest.progressStatus = 3
                                createTransactionResponseLog(resultMap, previousRequest, message)
                                CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                            }
                            completion(resultMap, MPError(message))
                        }
                    }
                } else {
                    // A reply with no single transaction may instead list transactions, the shape
                    // returned by a lookup.
                    if ((payload["transactions"] as? Map<*, *>) != null) {
                        val transactions = payload["transactions"] as? Map<*, *>
                        if (transactions != null) {
                            val committedTransactions = transactions["transaction"] as? ArrayList<*>
                            if (committedTransactions != null) {
                                // Look up the reported transaction that carries this request's invoice number
                                val fetchedTraaction = committedTransactions.firstOrNull {
                                    val item = it as Map<*, *>
                                    // Entries are matched by invoice against the tracking
                                    // request's transaction number; with previousRequest null,
                                    // only an entry with no invoice matches.
                                    previousRequest?.transactionNumber == item["invoice"]
                                } as Map<*, *>?
                                if (fetchedTraaction != null) {
                                    val responseResult = fetchedTraaction["result"] as? String
                                    val responseResultCode = fetchedTraaction["result-code"] as? String
                                    val duplicate = fetchedTraaction["check-field-duplicate"] as? Boolean ?: false
                                    // Here only result-code "000" with an APPROVED result counts
                                    // as approved.
                                    if (responseResult != null && responseResult.contains("APPROVED", ignoreCase = true) && responseResultCode == "000") {
                                        if (previousRequest != null) {
                                            previousRequest.progressStatus = 2
                                            createTransactionResponseLog(resultMap, previousRequest, responseResult)
                                            CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                                        }
                                        val payloadHashMap = hashMapOf<String, Any?>()
                                        payloadHashMap["transaction"] = fetchedTraaction
                                        payloadHashMap["fromLocalReport"] = 1
                                        val responseObj = hashMapOf<String, Any?>()
                                        responseObj["payload"] = payloadHashMap

                                        completion(responseObj, null)
                                    } else {
                                        if (duplicate) {
                                            val message = "Failed - $statusCode $status"
                                            val localizedString = localizedString(R.string.duplicate_transaction)
                                            val displayMessage = if (localizedString.isEmpty()) message else localizedString
                                            if (previousRequest != null) {
                                                previousRequest.progressStatus = 3
                                                createTransactionResponseLog(resultMap, previousRequest, displayMessage)
                                                CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                                            }
                                            completion(resultMap, MPError(displayMessage))
                                        } else {
                                            val message = if (fetchedTraaction["display-message"] as? String == null || fetchedTraaction["display-message"] as? String == "") "Failed - $statusCode $status" else fetchedTraaction["display-message"] as String
                                            if (previousRequest != null) {
                                                previousRequest.progressStatus = 3
                                                createTransactionResponseLog(resultMap, previousRequest, message)
                                                CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                                            }
                                            completion(resultMap, MPError(message))
                                        }
                                    }
                                }
                            } else {
                                val message = if (resultMap["display-message"] as? String == null || resultMap["display-message"] as? String == "") "Failed - $statusCode $status" else resultMap["display-message"] as String
                                if (previousRequest != null) {
                                    previousRequest.progressStatus = 3
                                    createTransactionResponseLog(resultMap, previousRequest, message)
                                    CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                                }
                                completion(resultMap, MPError(message))
                            }
                        } else {
                            val message = if (resultMap["display-message"] as? String == null || resultMap["display-message"] as? String == "") "Failed - $statusCode $status" else resultMap["display-message"] as String
                            if (previousRequest != null) {
                                previousRequest.progressStatus = 3
                                createTransactionResponseLog(resultMap, previousRequest, message)
                                CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                            }
                            completion(resultMap, MPError(message))
                        }
                    } else {
                        // A batch reply is passed on as its payload, not the whole result map, and
                        // only when the caller asked for batch mode.
                        if (isBatch && (payload["batch"] as? Map<*, *>) != null) {
                            if (previousRequest != null) {
                                previousRequest.progressStatus = 3
                                createTransactionResponseLog(resultMap, previousRequest, status)
                                CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                            }
                            completion(payload, null)
                            return
                        }
                        // Any other success-shaped reply without transaction, list or batch is
                        // refused.
                        val message = "Failed - $statusCode $status"
                        if (previousRequest != null) {
                            previousRequest.progressStatus = 3
                            createTransactionResponseLog(resultMap, previousRequest, message)
                            CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                        }
                        completion(resultMap, MPError(message))
                    }
                }
            } else {
                val message = "Failed - $statusCode $status"
                if (previousRequest != null) {
                    previousRequest.progressStatus = 3
                    createTransactionResponseLog(resultMap, previousRequest, message)
                    CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                }
                completion(resultMap, MPError(message))
            }
        } else {
            // A reply that is not code "200" with status "success" is always refused; only the
            // message and stored status vary.
            val payload = resultMap["payload"] as? Map<*, *>
            if (payload != null) {
                val error = payload["error"] as? Map<*, *>
                var transaction = payload["transaction"] as? Map<*, *>
                // Default message, for example "Failed - 500 " when status is missing.
                var message = "Failed - $statusCode ${status ?: ""}"
                when {
                    // A non-empty transaction display-message wins over the error block's
                    // error-message; with neither, the default stays.
                    transaction != null && (transaction["display-message"] as? String).orEmpty().isNotEmpty() -> message = transaction["display-message"] as String
                    error != null && (error["error-message"] as? String).orEmpty().isNotEmpty() -> message = error["error-message"] as String
                }

                if (previousRequest != null) {
                    // A busy terminal leaves the request pending instead of failed
                    previousRequest.progressStatus = if (message.contains("Terminal In Use", ignoreCase = true)) 1 else 3
                    createTransactionResponseLog(resultMap, previousRequest, message)
                    CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                }
                completion(resultMap, MPError(message))
            } else {
                val message = "Failed - $statusCode ${status ?: ""}"
                if (previousRequest != null) {
                    previousRequest.progressStatus = 3
                    createTransactionResponseLog(resultMap, previousRequest, message)
                    CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                }
                completion(resultMap, MPError(message))
            }
        }
    }

    /**
     * Asks the gateway for one transaction by id: builds and logs the request, points the shared
     * API service at it, and runs the search on the thread pool with the completion.
     */
    private fun searchTransactionByTransactionID(payRequest: MPPaymentRequestObject, transactionID: String, completion: (Any?, MPError?) -> Unit){
        // The invoice argument is empty, so the request searches by id.
        var singleTransactionRequest = getSingleTransactionRequest(payRequest,transactionID,"")
        val hash : HashMap<String, Any> = MPDeviceLogManager.createTransactionRequestLoging(payRequest, singleTransactionRequest.toJsonString())
        MPApiHelper.setApiService(RetrofitUtil.createUnformattedApiService(singleTransactionRequest.serviceURl,singleTransactionRequest.timeoutInterval,singleTransactionRequest.timeoutInterval))
        CoroutineScope(threadPool).launch {
            this@MPQuestHelper.searchTransactionByTransactionIDBlock(singleTransactionRequest,hash,completion)
        }
    }

    // Reads a Quest credit-card response dictionary and copies its fields into the transaction detail and transaction object.
    fun parseQuestCCResponse(detail: CBTransactionDetail, dict: HashMap<String, Any?>?, transObject: MPTransactionObject): Pair<CBTransactionDetail, MPTransactionObject> {
        // The detail passed in is filled in place and returned in the pair; no copy is made.
        val cbTransactionDetail = detail

        // A manual entry is stamped first; an emv-entry-method in the reply overwrites it.
        if(transObject.entryMethod == "manual"){
            cbTransactionDetail.entryMethod = "manual"
        }

        dict?.let {

            val payload = dict["payload"] as? Map<*, *>

            if (payload != null) {

                // Set by validateCommonResponse when a reply was rebuilt from a lookup; those
                // entries use card and base-amount instead of last-four and amount.
                val fromLocalReport = payload["fromLocalReport"] == 1

                // Direct reply from a sale or authorisation.
                if (fromLocalReport == false) {

                    val transaction = (payload["transaction"]) as? Map<*, *>

                    if (transaction != null) {
                        (transaction["authorization-code"] as? String)?.let {
                            cbTransactionDetail.authCode = it
                        }

                        (transaction["last-four"] as? String)?.let {
                            // Only strings of four or more characters are used, trimmed to the
                            // last four: "4111" stays "4111", "123" is ignored.
                            if (it.length > 3) {
                                cbTransactionDetail.maskedCardNumber = it.substring(it.length - 4)
                            }
                        }

                        (transaction["card-type"] as? String)?.let {
                            cbTransactionDetail.cardType = it
                        }

                        (transaction["id"] as? String)?.let {
                            cbTransactionDetail.transactionRef = it
                        }

                        (transaction["invoice"] as? String)?.let {
                            cbTransactionDetail.invoiceNumber = it
                        }

                        (transaction["bin"] as? String)?.let {
                            cbTransactionDetail.cardBin = it
                        }

                        (transaction["ref-id"] as? String)?.let {
                            cbTransactionDetail.transactionNumber = it
                        }

                        (transaction["signature-base-64-image"] as? String)?.let {
                            cbTransactionDetail.signatureData = it
                        }

                        (transaction["batch-string-id"] as? String)?.let {
                            cbTransactionDetail.batchID = it
                        }

                        (transaction["result-code"] as? String)?.let {
                            cbTransactionDetail.responseCode = it
                        }

                        (transaction["emvAid"] as? String)?.let {
                            cbTransactionDetail.aid = it
                        }

                        // The name is "first last"; a missing first name leaves a leading space
                        // before the last name, and both missing give an empty string.
                        var cardHolderName = (transaction["customer-first-name"] as? String) ?: ""

                        (transaction["customer-last-name"] as? String)?.let {
                            cardHolderName += " $it"
                        }

                        cbTransactionDetail.cardHolderName = cardHolderName

                        (transaction["emv-entry-method"] as? String)?.let {
                            cbTransactionDetail.entryMethod = it
                        }

                        (transaction["exp-date"] as? String)?.let {
                            cbTransactionDetail.expDate = it
                            cbTransactionDetail.cardExpDate = it
                        }

                        (transaction["merchant-id"] as? String)?.let {
                            cbTransactionDetail.merchantID = it
                        }

                        (transaction["type"] as? String)?.let {
                            cbTransactionDetail.responseTransType = it
                        }

                        fromAnyToDouble(transaction["amount"])?.let {

                            // Payments and other actions take the reply's amount; tip add or edit
                            // with a TIPADD transaction takes the transaction's pre-tip amount
                            // instead.
                            cbTransactionDetail.amount = if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                                it
                            } else if ((transObject.currentAction == MPTransactionAction.TIPADD || transObject.currentAction == MPTransactionAction.TIPEDIT) && transObject.transactionType == MPTransactionType.TIPADD) {
                                transObject.preTipAmount
                            } else {
                                it
                            }
                        }

                        // For payments, a positive adjusted tip is added to the amount and becomes
                        // the pre-tip amount; both setting branches do the same.
                        fromAnyToDouble(transaction["tip-adjusted-amount"])?.let {
                            if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                                if (it > 0.0) {
                                    if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                                        transObject.preTipAmount = it
                                        cbTransactionDetail.amount = (cbTransactionDetail.amount ?: 0.0) + it
                                    } else {
                                        transObject.preTipAmount = it
                                        cbTransactionDetail.amount = (cbTransactionDetail.amount ?: 0.0) + it
                                    }
                                }
                            }
                        }

                        fromAnyToDouble(transaction["tip-adjusted"])?.let {
                            if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                                if (it > 0.0) {
                                    if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                                        transObject.preTipAmount = it
                                        cbTransactionDetail.amount = (cbTransactionDetail.amount ?: 0.0) + it
                                    } else {
                                        transObject.preTipAmount = it
                                        cbTransactionDetail.amount = (cbTransactionDetail.amount ?: 0.0) + it
                                    }
                                }
                            }
                        }

                        // tip-amount is added without a positive check; amount 20.00 with
                        // tip-amount 3.00 gives 23.00 and a pre-tip of 3.00. A reply carrying both
                        // tip-adjusted and tip-amount adds both.
                        fromAnyToDouble(transaction["tip-amount"])?.let {
                            if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                                if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                                    transObject.preTipAmount = it
                                    cbTransactionDetail.amount = (cbTransactionDetail.amount ?: 0.0) + it
                                } else {
                                    transObject.preTipAmount = it
                                    cbTransactionDetail.amount = (cbTransactionDetail.amount ?: 0.0) + it
                                }
                            }
                        }

                        // The service fee is stored as the surcharge when the reply says
                        // surcharge-applied, or when processor surcharge is set to 0.
                        fromAnyToDouble(transaction["service-fee"])?.let {
                            if(transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY){
                                if (transaction["surcharge-applied"] as? Boolean == true) {
                                    cbTransactionDetail.surChargeFee = it
                                }else if(MPCommonFunctions.enableSurchargeOnProcessor == 0){
                                    cbTransactionDetail.surChargeFee = it
                                }
                            }
                        }
                    }
                } else {

                    // Lookup entries: same mapping as above, except the card number comes from
                    // card and the amount from base-amount.
                    val transaction = (payload["transaction"]) as? Map<*, *>

                    if (transaction != null) {
                        (transaction["authorization-code"] as? String)?.let {
                            cbTransactionDetail.authCode = it
                        }

                        (transaction["card"] as? String)?.let {
                            // Same four-character rule, applied to the card field.
                            if (it.length > 3) {
                                cbTransactionDetail.maskedCardNumber = it.substring(it.length - 4)
                            }
                        }

                        (transaction["card-type"] as? String)?.let {
                            cbTransactionDetail.cardType = it
                        }

                        (transaction["signature-base-64-image"] as? String)?.let {
                            cbTransactionDetail.signatureData = it
                        }

                        (transaction["id"] as? String)?.let {
                            cbTransactionDetail.transactionRef = it
                        }

                        (transaction["invoice"] as? String)?.let {
                            cbTransactionDetail.invoiceNumber = it
                        }

                        (transaction["ref-id"] as? String)?.let {
                            cbTransactionDetail.transactionNumber = it
                        }

                        (transaction["bin"] as? String)?.let {
                            cbTransactionDetail.cardBin = it
                        }

                        (transaction["batch-string-id"] as? String)?.let {
                            cbTransactionDetail.batchID = it
                        }

                        (transaction["result-code"] as? String)?.let {
                            cbTransactionDetail.responseCode = it
                        }

                        (transaction["emvAid"] as? String)?.let {
                            cbTransactionDetail.aid = it
                        }

                        var cardHolderName = (transaction["customer-first-name"] as? String) ?: ""

                        (transaction["customer-last-name"] as? String)?.let {
                            cardHolderName += " $it"
                        }

                        cbTransactionDetail.cardHolderName = cardHolderName

                        (transaction["emv-entry-method"] as? String)?.let {
                            cbTransactionDetail.entryMethod = it
                        }

                        (transaction["exp-date"] as? String)?.let {
                            cbTransactionDetail.expDate = it
                            cbTransactionDetail.cardExpDate = it
                        }

                        (transaction["merchant-id"] as? String)?.let {
                            cbTransactionDetail.merchantID = it
                        }

                        (transaction["type"] as? String)?.let {
                            cbTransactionDetail.responseTransType = it
                        }

                        // base-amount feeds the same amount rule as a direct reply; tips are then
                        // added on top in the same way.
                        fromAnyToDouble(transaction["base-amount"])?.let {
                            cbTransactionDetail.amount = if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                                it
                            } else if ((transObject.currentAction == MPTransactionAction.TIPADD || transObject.currentAction == MPTransactionAction.TIPEDIT) && transObject.transactionType == MPTransactionType.TIPADD) {
                                transObject.preTipAmount
                            } else {
                                it
                            }
                        }

                        fromAnyToDouble(transaction["tip-adjusted-amount"])?.let {
                            if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                                if (it > 0.0) {
                                    if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                                        transObject.preTipAmount = it
                                        cbTransactionDetail.amount = (cbTransactionDetail.amount ?: 0.0) + it
                                    } else {
                                        transObject.preTipAmount = it
                                        cbTransactionDetail.amount = (cbTransactionDetail.amount ?: 0.0) + it
                                    }
                                }
                            }
                        }

                        fromAnyToDouble(transaction["tip-adjusted"])?.let {
                            if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                                if (it > 0.0) {
                                    if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                                        transObject.preTipAmount = it
                                        cbTransactionDetail.amount = (cbTransactionDetail.amount ?: 0.0) + it
                                    } else {
                                        transObject.preTipAmount = it
                                        cbTransactionDetail.amount = (cbTransactionDetail.amount ?: 0.0) + it
                                    }
                                }
                            }
                        }

                        fromAnyToDouble(transaction["tip-amount"])?.let {
                            if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                                if (MPCommonFunctions.enableSurchargeOnProcessor == 1) {
                                    transObject.preTipAmount = it
                                    cbTransactionDetail.amount = (cbTransactionDetail.amount ?: 0.0) + it
                                } else {
                                    transObject.preTipAmount = it
                                    cbTransactionDetail.amount = (cbTransactionDetail.amount ?: 0.0) + it
                                }
                            }
                        }

                        fromAnyToDouble(transaction["service-fee"])?.let {
                            if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                                if (transaction["surcharge-applied"] as? Boolean == true) {
                                    cbTransactionDetail.surChargeFee = it
                                } else if (MPCommonFunctions.enableSurchargeOnProcessor == 0) {
                                    cbTransactionDetail.surChargeFee = it
                                }
                            }
                        }

                    }
                }

                // Token data fills only fields the transaction left empty.
                val tokenResponse = payload["tokenResponse"]

                if (tokenResponse is Map<*, *>) {  // Parse tokenResponse dictionary
                    (tokenResponse["token-id"] as? String)?.let {
                        if (cbTransactionDetail.token.isNullOrEmpty()) {
                            cbTransactionDetail.token = it
                        }
                    }
                   
                    (tokenResponse["exp-date"] as? String)?.let {
                        if (cbTransactionDetail.expDate.isNullOrEmpty()) {
                            cbTransactionDetail.expDate = it
                            cbTransactionDetail.cardExpDate = it
                        }
                    }
                   
                    (tokenResponse["last-four-digits"] as? String)?.let {
                        if (cbTransactionDetail.maskedCardNumber.isNullOrEmpty() && it.length > 3) {
                            cbTransactionDetail.maskedCardNumber = it.substring(it.length - 4)
                        }
                    }
                   
                    (tokenResponse["card-type"] as? String)?.let {
                        if (cbTransactionDetail.cardType.isNullOrEmpty()) {
                            cbTransactionDetail.cardType = it
                        }
                    }
                }

            }

            // Fall back to the top-level response values for fields that are still empty.
            if(cbTransactionDetail.cardType.isNullOrEmpty()){
                (dict["card-type"] as? String)?.let {
                    cbTransactionDetail.cardType = it
                }
            }

            // The top-level jwtToken stands in as the card token when no token was found, which
            // covers manual sales, whose jwt is the card credential.
            if(cbTransactionDetail.token.isNullOrEmpty()){
                (dict["jwtToken"] as? String)?.let {
                    cbTransactionDetail.token = it
                }
            }

            if(cbTransactionDetail.maskedCardNumber.isNullOrEmpty()) {
                (dict["last-four"] as? String)?.let {
                    if (it.length > 3) {
                        cbTransactionDetail.maskedCardNumber = it.substring(it.length - 4)
                    }
                }
            }

            if(cbTransactionDetail.expDate.isNullOrEmpty()){
                (dict["exp-date"] as? String)?.let {
                    cbTransactionDetail.expDate = it
                    cbTransactionDetail.cardExpDate = it
                }
            }

            if(cbTransactionDetail.cardBin.isNullOrEmpty()){
                (dict["bin"] as? String)?.let {
                    cbTransactionDetail.cardBin = it
                }
            }
        }

        // Both objects are the ones passed in, changed in place.
        return Pair(cbTransactionDetail, transObject)
    }

    /**
     * Turns a Quest response into the transaction detail and adjusts amounts,
     * surcharges and card details for the kind of transaction.
     */
    fun getTransactionDetailFromQuestResponse(transObj: MPTransactionObject, transDet: CBTransactionDetail): Pair<MPTransactionObject, CBTransactionDetail> {
        // The older detail that supplies missing card fields: the original transaction's stored
        // detail first, then the parent's.
        var tranDetail: CBTransactionDetail? = null
        // The stored responseObject must be a HashMap or parsing sees null and only the manual
        // stamp is applied.
        val (transactionDetail, quickTransObj) = this.parseQuestCCResponse(transDet, transObj.responseObject as? HashMap<String, Any?>, transObj)
        when (quickTransObj.transactionType) {
            // A tip add records the pre-tip amount as the amount; with processor surcharge and a
            // positive surcharge from the reply, a parent that already paid zeroes the surcharge,
            // otherwise the tip surcharge is used.
            MPTransactionType.TIPADD -> {
                transactionDetail.cashRewardCharge = quickTransObj.tipCashCharge
                if (quickTransObj.preTipAmount != null) {
                    transactionDetail.amount = quickTransObj.preTipAmount
                    if (MPCommonFunctions.enableSurchargeOnProcessor == 1 && !transactionDetail.surChargeFee.isNilOrZero() && (transactionDetail.surChargeFee ?: 0.0) > 0.0) {
                        if ((quickTransObj.parentObject?.transaction?.paidAmount
                                ?: 0.0) > 0.0) {
                            transactionDetail.surChargeFee = 0.0
                        } else {
                            transactionDetail.surChargeFee = quickTransObj.preTipSurcharge
                        }
                    } else {
                        transactionDetail.surChargeFee = quickTransObj.preTipSurcharge
                    }
                }
            }

            // Partial refund: 10.30 with a 0.30 pre-surcharge records 10.00 and 0.30. A full
            // refund also deducts tip transactions: 25.00 minus 0.75 surcharge minus 3.00 tip and
            // 0.09 tip surcharge gives 21.16.
            MPTransactionType.REFUND -> {
                transactionDetail.surChargeFee = quickTransObj.preSurcharge
                if (quickTransObj.currentAction == MPTransactionAction.PARTIALREFUND) {
                    transactionDetail.surChargeFee = quickTransObj.preSurcharge?.roundTo2Decimal()
                    val amount = transactionDetail.amount ?: 0.0
                    transactionDetail.amount = (amount - (quickTransObj.preSurcharge
                            ?: 0.0)).roundTo2Decimal()
                } else {
                    if (quickTransObj.currentAction == MPTransactionAction.FULLREFUND) {
                        val result = quickTransObj.parentObject?.transaction?.transactionID?.let {
                            MPPaymentManager.getTipTransactions(quickTransObj.currentPayment?.transactionList, it)
                        }
                        if (result != null) {
                            val paidAmount: Double = result.paidAmount ?: 0.0
                            val surChargeFee: Double = result.surChargeFee ?: 0.0
                            val totalTipAmount = paidAmount + surChargeFee
                            transactionDetail.amount = quickTransObj.currentAmount - (quickTransObj.preSurcharge
                                    ?: 0.0) - totalTipAmount
                        } else if (quickTransObj.preSurcharge != null) {
                            transactionDetail.amount = quickTransObj.currentAmount - quickTransObj.preSurcharge!!
                        } else {
                            transactionDetail.amount = quickTransObj.currentAmount
                        }
                    } else {
                        transactionDetail.amount = quickTransObj.currentAmount
                    }
                }
            }

            // A partial tip refund drops the tip surcharge from the amount, so 3.09 with 0.09
            // records 3.00; a full tip refund records the current amount.
            MPTransactionType.TIPREFUND -> {
                if (quickTransObj.currentAction != MPTransactionAction.FULLREFUND) {
                    val amount = transactionDetail.amount ?: 0.0
                    transactionDetail.amount = amount - (quickTransObj.preTipSurcharge
                            ?: 0.0)
                } else {
                    transactionDetail.amount = quickTransObj.currentAmount
                }
                transactionDetail.surChargeFee = quickTransObj.preTipSurcharge
                transactionDetail.cashRewardCharge = quickTransObj.parentObject?.transaction?.cashRewardCharge
            }

            MPTransactionType.VOID_BALANCE -> {
                transactionDetail.surChargeFee = quickTransObj.preSurcharge?.roundTo2Decimal()
                transactionDetail.amount = quickTransObj.currentAmount
            }

            else -> {
                // Payments and other types add any tab amount to the approved amount.
                transactionDetail.amount =
                    (transactionDetail.amount ?: 0.0) + quickTransObj.tabAmount
            }
        }
        if (transactionDetail.entryMethod.isNullOrEmpty()) {
            transactionDetail.entryMethod = quickTransObj.entryMethod
        }
        if (transactionDetail.entryModeBitmap.isNullOrEmpty()) {
            transactionDetail.entryModeBitmap = quickTransObj.entryModeBitmap
        }
        // Payment where the reply gave no surcharge but one was added: 23.60 with 0.60 surcharge
        // and 3.00 pre-tip records 20.00 and 0.60. For terminal sales that are not captures or
        // resales, the pre-tip loses its tip surcharge.
        if (quickTransObj.currentAction == MPTransactionAction.PAYMENT && transactionDetail.surChargeFee.isNilOrZero() && (quickTransObj.preSurcharge ?: 0.0) > 0.0) {
            transactionDetail.amount = (transactionDetail.amount
                    ?: 0.0) - quickTransObj.preSurcharge!!
            if (quickTransObj.preTipAmount != null) {
                transactionDetail.amount = transactionDetail.amount!! - (quickTransObj.preTipAmount
                        ?: 0.0)
                if (transactionDetail.entryMethod != "manual" && transactionDetail.responseTransType != "CAPTURE" && !quickTransObj.isFromResale) {
                    val tipAmount = (quickTransObj.preTipAmount ?: 0.0) - (quickTransObj.preTipSurcharge ?: 0.0)
                    quickTransObj.preTipAmount = tipAmount
                }
            }
            transactionDetail.surChargeFee = quickTransObj.preSurcharge
        } else if (quickTransObj.currentAction == MPTransactionAction.PAYMENT && !quickTransObj.preTipAmount.isNilOrZero()) {
            if (MPCommonFunctions.enableSurchargeOnProcessor == 1 && !transactionDetail.surChargeFee.isNilOrZero()) {
                var surChargeFee = transactionDetail.surChargeFee ?: 0.0
                var approvedAmount = transactionDetail.amount ?: 0.0

                if (quickTransObj.preTipAmount != null) {
                    approvedAmount -= quickTransObj.preTipAmount ?: 0.0
                }

                if (transactionDetail.entryMethod == "manual" || transactionDetail.responseTransType == "CAPTURE" || quickTransObj.isFromResale) {
                    surChargeFee -= (quickTransObj.preTipSurcharge ?: 0.0)
                }
                transactionDetail.surChargeFee = surChargeFee
                transactionDetail.amount = approvedAmount
            } else {
                // Otherwise surcharge, tip and tip surcharge all come off: 24.09 with 0.60, 3.00
                // and 0.09 records 20.40. Manual, capture or resale sales remove only the tip,
                // recording 21.09.
                var surChargeFee = quickTransObj.preSurcharge ?: 0.0
                var approvedAmount = (transactionDetail.amount
                    ?: 0.0) - surChargeFee
                if (quickTransObj.preTipAmount != null) {
                    approvedAmount = (approvedAmount - (quickTransObj.preTipAmount
                            ?: 0.0)) - (quickTransObj.preTipSurcharge ?: 0.0)

                    if ((transactionDetail.surChargeFee
                            ?: 0.0) > 0.0
                    ) {
                        transactionDetail.surChargeFee = quickTransObj.preSurcharge
                    }
                }

                if (transactionDetail.entryMethod == "manual" || transactionDetail.responseTransType == "CAPTURE" || quickTransObj.isFromResale) {
                    approvedAmount = transactionDetail.amount ?: 0.0
                    if (quickTransObj.preTipAmount != null) {
                        approvedAmount -= quickTransObj.preTipAmount ?: 0.0
                    }
                }
                transactionDetail.surChargeFee = surChargeFee
                transactionDetail.amount = approvedAmount
            }
        } else if (quickTransObj.currentAction == MPTransactionAction.PAYMENT && MPCommonFunctions.enableSurchargeOnProcessor == 1) {
            val amount = transactionDetail.surChargeFee ?: 0.0
            transactionDetail.amount = transactionDetail.amount
            transactionDetail.surChargeFee = amount
        } else if (quickTransObj.currentAction == MPTransactionAction.PAYMENT) {
            val surChargeFee = quickTransObj.preSurcharge ?: 0.0
            var approvedAmount = (transactionDetail.amount
                ?: 0.0) - surChargeFee
            if (transactionDetail.entryMethod == "manual" || transactionDetail.responseTransType == "CAPTURE" || quickTransObj.isFromResale) {
                approvedAmount = transactionDetail.amount ?: 0.0
            }
            transactionDetail.amount = approvedAmount
            transactionDetail.surChargeFee = surChargeFee
        }
        // Returns always record the current amount less the pre-surcharge, whatever earlier steps
        // set.
        if (quickTransObj.transactionType == MPTransactionType.RETURN) {
            transactionDetail.surChargeFee = quickTransObj.preSurcharge
            transactionDetail.amount =
                quickTransObj.currentAmount - (quickTransObj.preSurcharge ?: 0.0)
        }
        // The transaction object takes the final amount as both current and paid amount.
        quickTransObj.currentAmount = transactionDetail.amount ?: 0.0
        quickTransObj.actualPaidAmount = transactionDetail.amount ?: 0.0

        // currentOrder must be set on the transaction object, or the force unwrap throws before
        // the lookup.
        val oldTransDetail = CouchbaseDBHelper.getTransactionDetailForTransID(
            transID = quickTransObj.originalTransDID,
            locID = quickTransObj.currentOrder!!.locationID
        )
        if (quickTransObj.originalTransDID.isNotEmpty() && oldTransDetail != null) {
            tranDetail = oldTransDetail
        } else if (quickTransObj.parentObject?.transactionDetail != null) {
            tranDetail = quickTransObj.parentObject?.transactionDetail
        }
        // Each field from the older detail is used only where the new detail is empty.
        if (tranDetail != null) {
            if (transactionDetail.account.isNullOrEmpty()) {
                transactionDetail.account = tranDetail!!.account
            }
            if (transactionDetail.authCode.isNullOrEmpty()) {
                transactionDetail.authCode = tranDetail!!.authCode
            }
            if (transactionDetail.cardHolderName.isNullOrEmpty()) {
                transactionDetail.cardHolderName = tranDetail!!.cardHolderName
            }
            if (transactionDetail.cardType.isNullOrEmpty()) {
                transactionDetail.cardType = tranDetail!!.cardType
            }
            if (transactionDetail.maskedCardNumber.isNullOrEmpty()) {
                transactionDetail.maskedCardNumber = tranDetail!!.maskedCardNumber
            }
            if (transactionDetail.merchantID.isNullOrEmpty()) {
                transactionDetail.merchantID = tranDetail!!.merchantID
            }
            if (transactionDetail.token.isNullOrEmpty()) {
                transactionDetail.token = tranDetail!!.token
            }
            if (transactionDetail.tokenExpiry.isNullOrEmpty()) {
                transactionDetail.tokenExpiry = tranDetail!!.tokenExpiry
            }
            if (transactionDetail.entryMethod.isNullOrEmpty()) {
                transactionDetail.entryMethod = tranDetail!!.entryMethod
            }
            if (transactionDetail.entryModeBitmap.isNullOrEmpty()) {
                transactionDetail.entryModeBitmap = tranDetail!!.entryModeBitmap
            }
            if (transactionDetail.giftBalance.isNilOrZero()) {
                transactionDetail.giftBalance = tranDetail!!.giftBalance
            }
            if (transactionDetail.cardExpDate.isNullOrEmpty()) {
                transactionDetail.cardExpDate = tranDetail!!.cardExpDate
                transactionDetail.expDate = transactionDetail.cardExpDate
            }
        } else if (quickTransObj.cardDetail != null) {
            // With no older detail, the card detail from the payment request fills expiry, type,
            // token and last four.
            quickTransObj.cardDetail?.let { cardDetail ->
                if (transactionDetail.cardExpDate.isNullOrEmpty()) {
                    transactionDetail.cardExpDate = cardDetail.cardExpDate
                    transactionDetail.expDate = cardDetail.cardExpDate
                }
                if (transactionDetail.cardType.isNullOrEmpty()) {
                    transactionDetail.cardType = cardDetail.cardType
                }
                if (transactionDetail.token.isNullOrEmpty()) {
                    transactionDetail.token = cardDetail.token
                }
                if (transactionDetail.maskedCardNumber.isNullOrEmpty()) {
                    transactionDetail.maskedCardNumber = cardDetail.lastFour
                }
            }
        }
        return Pair(quickTransObj, transactionDetail)
    }

    /**
     * Appends the reply JSON followed by "##customMessage = message" to respList, for example an
     * approval stores the JSON plus "##customMessage = APPROVED"; either part is skipped when
     * null, and the list is created when absent.
     */
    internal fun createTransactionResponseLog(response: Map<String, Any?>?, transRequest: CBTransactionRequest, message: String?) {
        var soapResponseStr = ""
        if (response != null) {
            val jsonStr = response.toJsonString()
            if (jsonStr != null)
                soapResponseStr += jsonStr
        }
        if (message != null) {
            soapResponseStr += "##customMessage = $message"
        }
        if (transRequest.respList == null) {
            transRequest.respList = arrayListOf()
        }
        transRequest.respList?.add(soapResponseStr)
    }

    /**
     * Voids the parent transaction at Quest using its stored reference, token, card type and
     * expiry, then records the void through MPExecutionManager; every failure reports false to the
     * completion.
     */
    private fun performQuestVoidRequest(model: MPTransactionObject, completion: BooleanClosure) {
        val payReqObject = MPPaymentRequestObject().apply {
            gateway = model.gtWayObject
            refID = model.refID
            amount = model.currentAmount
            orgRefNum = model.parentObject?.transaction?.transactionRef ?: ""
            token = model.parentObject?.transaction?.token ?: ""
            cardType = model.parentObject?.transaction?.cardType ?: ""
            expDate = model.parentObject?.transaction?.expDate ?: ""
        }
        // A result that is not a HashMap counts as failure, like an error.
        MPQuestHelper.doCodeToVoidATransaction(payReqObject) { result, error ->
            QMessage.hideLoader()
            if (error == null) {
                result?.let {
                    (it as? HashMap<String, Any>)?.let {
                        MPExecutionManager.createQuestTransactionDocument(it, model, completion)
                    } ?: run {
                        completion(false, "", model)
                    }
                } ?: run {
                    completion(false, "", model)
                }
            } else {
                MPDialogManager.showSmallMessageDialog(message = (error.displayMessage).toCapsWords() ?: "")
                completion(false, "", model)
            }
        }
    }

    /**
     * Partial refunds are always sent as refunds; the batch check only records whether card
     * details go along.
     */
    fun performQuestPartialRefundRequest(model: MPTransactionObject, completion: BooleanClosure) {
        QMessage.showLoader("${localizedString(R.string.processing_refund)}...")
        checkBatchClosedOrNot(model.parentObject?.transaction?.batchID ?: "", model.parentObject?.transaction?.gatewayID ?: "") { isBatchClosed ->
            model.batchStatus = isBatchClosed
            performQuestRefundRequest(model, completion)
        }
    }

    /**
     * A closed batch refunds the tip as a refund; an open one sets the tip back to 0.00 through an
     * adjustment.
     */
    fun performQuestTipRefundRequest(model: MPTransactionObject, completion: BooleanClosure) {
        QMessage.showLoader("${localizedString(R.string.processing_refund)}...")
        checkBatchClosedOrNot(model.parentObject?.transaction?.batchID ?: "", model.parentObject?.transaction?.gatewayID ?: "") { isBatchClosed ->
            model.batchStatus = isBatchClosed
            if (isBatchClosed) {
                performQuestRefundRequest(model, completion)
            } else {
                performQuestTipAdjustRefundRequest(model, completion)
            }
        }
    }

    /**
     * Sends the tip-zeroing adjustment and records the result the same way as voids and refunds.
     */
    private fun performQuestTipAdjustRefundRequest(model: MPTransactionObject, completion: BooleanClosure) {
        QMessage.showLoader("${localizedString(R.string.processing_refund)}...")
        MPQuestHelper.doCodeToTipRefundATransaction(model) { result, error ->
            QMessage.hideLoader()
            if (error == null) {
                result?.let {
                    (it as? HashMap<String, Any>)?.let {
                        MPExecutionManager.createQuestTransactionDocument(it, model, completion)
                    } ?: run {
                        completion(false, "", model)
                    }
                } ?: run {
                    completion(false, "", model)
                }
            } else {
                MPDialogManager.showSmallMessageDialog(message = (error.displayMessage).toCapsWords() ?: "")
                completion(false, "", model)
            }
        }
    }

    private fun doCodeToTipRefundATransaction(model: MPTransactionObject, completion: AnyClosure) {
        val payReqObject = MPPaymentRequestObject().apply {
            gateway = model.gtWayObject
            refID = model.refID
            amount = model.currentAmount
            // For a tip refund the reference is that of the PAY transaction in the payment's list
            // whose ID matches the parent's parentTransactionID; otherwise it is the parent's own
            // reference. No match gives an empty string.
            orgRefNum = if (model.currentAction == MPTransactionAction.TIPREFUND) model.parentObject?.currentPayment?.transactionList?.firstOrNull { it.transactionType == MPTransactionType.PAY.rawValue && model.parentObject?.transaction?.parentTransactionID == it.transactionID }?.transactionRef ?: "" else model.parentObject?.transaction?.transactionRef ?: ""
        }
        CoroutineScope(threadPool).launch {
            // The package-level function of the same name is written in full so this call cannot
            // resolve to this object's own member.
            com.torsabex.quanticpos.helpers.paymenthelpers.doCodeToTipRefundATransaction(payReqObject, completion)
        }
    }

    /**
     * Builds the adjustment that resets the tip to "0.00" on the transaction named by orgRefNum,
     * which becomes the path appended to the transactions endpoint.
     */
    internal fun createQuestRefundAdjustRequest(request: MPPaymentRequestObject): MPServiceRequest {
        val mRequest = MPServiceRequest()
        request.gateway?.let { paymentGateway: CBPaymentGateway ->
            val baseURL = "rest/v2/transactions"
            var serviceUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(paymentGateway.gateWayURL) + baseURL
            serviceUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(serviceUrl)

            val params = hashMapOf<String, Any?>(
                "tip-amount" to "0.00",
                "software-type" to getSoftwareType(),
                "software-type-version" to MPDeviceSettingManager.buildVersionName
            )
            mRequest.serviceURl = serviceUrl
            mRequest.requestParams = params as HashMap<String, Any>
            mRequest.pathUrl = request.orgRefNum
            mRequest.timeoutInterval = (paymentGateway.requestTimeOut ?: 60).toLong()
            val headers = hashMapOf<String, Any?>(
                "Content-Type" to "application/json",
                "Accept" to "application/json",
                "api-key" to paymentGateway.apiPublicKey
            )
            mRequest.requestHeaders = headers as HashMap<String, Any>
        }
        return mRequest
    }

    /**
     * Sends the refund and records the result; errors show a dialog with the message in
     * capitalised words.
     */
    private fun performQuestRefundRequest(model: MPTransactionObject, completion: BooleanClosure) {
        MPQuestHelper.doCodeToRefundATransaction(model) { result, error ->
            QMessage.hideLoader()
            if (error == null) {
                result?.let {
                    (it as? HashMap<String, Any>)?.let {
                        MPExecutionManager.createQuestTransactionDocument(it, model, completion)
                    } ?: run {
                        completion(false, "", model)
                    }
                } ?: run {
                    completion(false, "", model)
                }
            } else {
                MPDialogManager.showSmallMessageDialog(message = (error.displayMessage).toCapsWords() ?: "")
                completion(false, "", model)
            }
        }
    }

    /**
     * An open batch can still be voided: refunds on it are voided first, then the sale; a closed
     * batch needs a refund.
     */
    fun performQuestFullRefundRequest(model: MPTransactionObject, completion: BooleanClosure) {
        QMessage.showLoader("${localizedString(R.string.processing_refund)}...")
        checkBatchClosedOrNot(model.parentObject?.transaction?.batchID ?: "", model.parentObject?.transaction?.gatewayID ?: "") { isBatchClosed ->
            if (isBatchClosed) {
                model.batchStatus = true
                performQuestRefundRequest(model, completion)
            } else {
                performQuestVoidRequestWithVoidRefunds(model, completion)
            }
        }
    }

    /**
     * Voids each refund in the payment's list, then the sale; the sale is voided once every refund
     * void has answered, whatever their results. The current payment and its list must be
     * non-null.
     */
    private fun performQuestVoidRequestWithVoidRefunds(model: MPTransactionObject, completion: BooleanClosure) {
        val listToRemove = MPPaymentHelper2.getRefundedTransListFromTransList(model.currentPayment?.transactionList!!)
        if (listToRemove.isNotEmpty()) {
            var count = 0
            listToRemove.forEach {
                val payReqObject = MPPaymentRequestObject().apply {
                    orgRefNum = it.transactionRef ?: ""
                    gateway = model.gtWayObject
                }
                MPQuestHelper.doCodeToVoidATransaction(payReqObject) { result, error ->
                    count += 1
                    if (listToRemove.size == count) {
                        performQuestVoidRequest(model, completion)
                    }
                }
            }
        } else {
            performQuestVoidRequest(model, completion)
        }
    }

    /**
     * Builds the refund request from the parent transaction and sends it on the thread pool; the
     * TIPREFUND reference rule matches doCodeToTipRefundATransaction.
     */
    fun doCodeToRefundATransaction(model: MPTransactionObject, completion: AnyClosure) {
        val payReqObject = MPPaymentRequestObject().apply {
            gateway = model.gtWayObject
            refID = model.refID
            amount = model.currentAmount
            orgRefNum = if (model.currentAction == MPTransactionAction.TIPREFUND) model.parentObject?.currentPayment?.transactionList?.firstOrNull { it.transactionType == MPTransactionType.PAY.rawValue && model.parentObject?.transaction?.parentTransactionID == it.transactionID }?.transactionRef ?: "" else model.parentObject?.transaction?.transactionRef ?: ""
            // Only closed-batch refunds carry the stored token, card type and expiry.
            if (model.batchStatus) { // Closed batch: card details go with the refund
                token = model.parentObject?.transaction?.token ?: ""
                cardType = model.parentObject?.transaction?.cardType ?: ""
                expDate = model.parentObject?.transaction?.expDate ?: ""
            }
        }
        CoroutineScope(threadPool).launch {
            questRefundTransaction(payReqObject, completion)
        }
    }

    /**
     * Builds the refund body for rest/v2/transactions/: type refund, the original id and the
     * amount with two decimals.
     */
    internal fun createQuestRefundRequest(request: MPPaymentRequestObject): MPServiceRequest {
        val mRequest = MPServiceRequest()
        request.gateway?.let { paymentGateway: CBPaymentGateway ->
            val baseURL = "rest/v2/transactions"
            var serviceUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(paymentGateway.gateWayURL) + baseURL
            serviceUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(serviceUrl)

            val amount = request.amount.toString()
            val params = hashMapOf<String, Any?>(
                "type" to "refund",
                "id" to request.orgRefNum,
                "amount" to roundTo2Decimal(request.amount).getAmountDoubleDigitDecimal(),
                "software-type" to getSoftwareType(),
                "software-type-version" to MPDeviceSettingManager.buildVersionName
            )
            mRequest.serviceURl = serviceUrl
            mRequest.requestParams = params as HashMap<String, Any>
            mRequest.amountStr = amount
            mRequest.timeoutInterval = (paymentGateway.requestTimeOut ?: 60).toLong()
            val headers = hashMapOf<String, Any?>(
                "Content-Type" to "application/json",
                "Accept" to "application/json",
                "api-key" to paymentGateway.apiPublicKey
            )
            mRequest.requestHeaders = headers as HashMap<String, Any>
        }
        return mRequest
    }

    /**
     * Queues the void on the thread pool; the completion receives the response or error.
     */
    fun doCodeToVoidATransaction(payReqObject: MPPaymentRequestObject, completion: (Any?, MPError?) -> Unit) {
        CoroutineScope(threadPool).launch {
            voidATransactionTask(payReqObject, completion)
        }
    }

    /**
     * Builds the request that voids a Quest transaction
     */
    internal fun createQuestVoidRequest(request: MPPaymentRequestObject): MPServiceRequest {
        // Builds a void of the transaction named by orgRefNum; without a gateway the request is
        // returned unset.
        val apiParamsObj = MPServiceRequest()

        val gateway = request.gateway

        if (gateway != null) {
            var paymentUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(gateway.gateWayURL)
            paymentUrl += "rest/v2/transactions"
            val transactionUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(paymentUrl)

            apiParamsObj.serviceURl = transactionUrl
            apiParamsObj.requestParams = hashMapOf(
                "type" to "void",
                "id" to request.orgRefNum,
                "software-type" to getSoftwareType(),
                "software-type-version" to MPDeviceSettingManager.getBuildVersionName(),
            )

            apiParamsObj.timeoutInterval = (gateway.requestTimeOut ?: 60).toLong()
            apiParamsObj.requestHeaders = hashMapOf(
                "Content-Type" to "application/json",
                "Accept" to "application/json",
                "api-key" to gateway.apiPublicKey
            )
        }

        return apiParamsObj
    }

    /**
     * Builds the request that adjusts the tip of a Quest transaction
     */
    internal fun createQuestAdjustRequest(request: MPTransactionObject): MPServiceRequest {
        // Builds the tip adjustment of the parent transaction; without a gateway on the model, the
        // request is returned unset.
        val apiParamsObj = MPServiceRequest()

        val gateway = request.gtWayObject ?: return apiParamsObj

        var paymentUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(gateway.gateWayURL)
        paymentUrl += "rest/v2/transactions"
        val transactionUrl = MPCommonFunctions.appendBaseURLSlashIfNotExist(paymentUrl)

        apiParamsObj.serviceURl = transactionUrl
        // The tip sent is pre-tip plus pre-surcharge: 4.00 and 0.12 send "4.12".
        val tipAmount = ((request.preTipAmount ?: 0.0) + (request.preSurcharge ?: 0.0))

        val transactionRef = request.parentObject?.transaction?.transactionRef.orEmpty()
        apiParamsObj.requestParams = hashMapOf(
            "tip-amount" to getAmountDoubleDigitDecimal(roundTo2Decimal(tipAmount)),
            "software-type" to getSoftwareType(),
            "software-type-version" to MPDeviceSettingManager.getBuildVersionName()
        )
        apiParamsObj.pathUrl = transactionRef

        apiParamsObj.timeoutInterval = (gateway.requestTimeOut ?: 60).toLong()
        apiParamsObj.requestHeaders = hashMapOf(
            "Content-Type" to "application/json",
            "Accept" to "application/json",
            "api-key" to gateway.apiPublicKey
        )

        return apiParamsObj
    }

    /**
     * Adds or edits a tip on an earlier Quest payment: builds a parent model from the payment
     * request and a child tip model, sends the adjustment on the thread pool, and creates the tip
     * document when it succeeds.
     */
    fun tipAdjustTransaction(payRequestObject: MPPaymentRequestObject, tipListener: TipPromptListener) {

        QMessage.showLoader("Please wait while adding tip...")
        val parentModel = MPTransactionObject()
        val tipModel = MPTransactionObject()
        // The parent model is new here, so this copies its default force-tip value.
        tipModel.isForceTip = parentModel.isForceTip
        tipModel.ccTerminalModel = payRequestObject.transDetail?.ccTerminalModel ?: ""
        tipModel.ccTerminalType = payRequestObject.transDetail?.ccTerminalType ?: ""
        // An earlier tip makes this an edit; otherwise it is an add.
        if (!payRequestObject.olderTipExists) {
            tipModel.currentAction = MPTransactionAction.TIPADD
        } else {
            tipModel.currentAction = MPTransactionAction.TIPEDIT
        }
        parentModel.currentPayment = payRequestObject.payment
        parentModel.currentOrder = payRequestObject.order
        parentModel.isNoTip = payRequestObject.isNoTip

        // The gateway is matched case-insensitively on raw value, NONE when nothing matches; the
        // tip model is later set to QUEST regardless.
        parentModel.gateway = MPPaymentGateway.values().firstOrNull { it.rawValue.toUpper() == payRequestObject.trans?.gateWay?.toUpper() }
                ?: MPPaymentGateway.NONE
        parentModel.transaction = payRequestObject.trans

        parentModel.transactionDetail = payRequestObject.transDetail
        parentModel.actualPaidAmount = payRequestObject.transDetail?.amount ?: 0.0
        parentModel.paymentType = payRequestObject.trans?.paymentType ?: ""
        parentModel.currentAmount = payRequestObject.trans?.actualPaidAmount ?: 0.0
        parentModel.referenceNumber = payRequestObject.trans?.referenceNumber ?: ""
        tipModel.parentObject = parentModel

        tipModel.paymentType = parentModel.paymentType
        tipModel.currentAmount = payRequestObject.preTipAmount ?: 0.0
        tipModel.actualPaidAmount = payRequestObject.preTipAmount ?: 0.0
        tipModel.transactionType = MPTransactionType.TIPADD
        tipModel.preTipAmount = payRequestObject.preTipAmount
        tipModel.preTipSurcharge = payRequestObject.tipSurCharge
        tipModel.gateway = parentModel.gateway
        tipModel.checkID = payRequestObject.payment?.checkID ?: ""
        tipModel.isNoTip = parentModel.isNoTip
        tipModel.currentOrder = parentModel.currentOrder
        tipModel.currentPayment = parentModel.currentPayment
        tipModel.referenceNumber = parentModel.referenceNumber
        val objGateway = MPPaymentManager.getTransactionGatewayObjectFromModel(tipModel)
        tipModel.gtWayObject = objGateway
        tipModel.parentObject?.gtWayObject = objGateway
        tipModel.isTipAdjust = true
        val activty = MPUtility.topActivity
        // The top activity is used only when it is an MPBaseScreen; the value is cast to Context
        // later, so it must not be null.
        val ctx: Any? = activty as? MPBaseScreen ?: MPGlobalCache.globalContext

        tipModel.gtWayObject = objGateway
        tipModel.gatewayID = objGateway?.gatewayID
        tipModel.gateway = MPPaymentGateway.QUEST
        payRequestObject.gateway = objGateway
        // Success with a response creates the tip document; success with no response and any error
        // both return held stock.
        doCodeToCreateTipTransaction(tipModel, payRequestObject) { o, e ->
            QMessage.hideLoader()
            if (e == null) {
                if (o != null) {
                    tipModel.responseObject = o
                    handleAdjustResponse(ctx as Context, tipModel, tipListener)

                } else {
                    MPPaymentManager.dictReStock?.let {
                        MPAddOrderManager.markQuantityReStockWithItemID(it)
                    }
                    MPPaymentManager.dictReStock = null
                }
            } else {
                MPPaymentManager.enteredAmount = 0.0
                MPPaymentManager.refreshPayScreenTenderedAmount()
                MPDialogManager.showSmallMessageDialog(message = e.displayMessage)
                MPPaymentManager.dictReStock?.let {
                    MPAddOrderManager.markQuantityReStockWithItemID(it)
                }
                MPPaymentManager.dictReStock = null
            }
        }

    }

    /**
     * Creates the tip document, then hands it to the tip-add callback with the listener.
     */
    private fun handleAdjustResponse(contx: Context, model: MPTransactionObject, tipListener: TipPromptListener) {
        val obj = MPPaymentManager.createATransactionDocument(model)
        MPPaymentManager.handleCallbackAfterTipAddPayment(contx, obj, tipListener)
    }

    /**
     * Runs the tip transaction on the helper's thread pool
     */
    private fun doCodeToCreateTipTransaction(tipModel: MPTransactionObject, payReqObject: MPPaymentRequestObject, completion: (Any?, MPError?) -> Unit) {
        CoroutineScope(threadPool).launch {
            tipTransactionTask(tipModel, payReqObject, completion)
        }
    }

    /**
     * for already authorized items
     */
    fun createQuestAlreadyAuthorizedRequest(model: MPTransactionObject, payModel: MPPayModel?) {
        // Captures a card that was authorised earlier, such as a bar tab: works out surcharge and
        // tip, sets the total paid, and records the capture as a Quest payment.
        var amount = abs(model.currentAmount)
        val paymentRequest = MPPaymentRequestObject().apply {
            modelObject = model
            this.amount = model.parentObject?.transaction?.paidAmount ?: 0.0
            gateway = model.gtWayObject
            applySurcharge = payModel?.applySurcharge ?: true
            this.originalTransID = model.originalTransDID
            orderID = MPAddOrderManager.currentOrder?.orderID.orEmpty()
            checkID = MPAddOrderManager.currentCheck?.checkID.orEmpty()
        }

        // Surcharge base is the tax-free part of the absolute current amount when non-cash tenders
        // exclude tax.
        if (MPCommonFunctions.isNonCashWithoutTax()) {
            amount = MPCommonFunctions.getCalculatedAmountWithoutTax(MPAddOrderManager.currentCheck!!, amount)
        }

        var surChargeAmount = 0.0
        if (payModel?.currentAction == MPSaleScreenAction.SALE && payModel?.tenderType != 9) {
            surChargeAmount = MPCommonFunctions.getSurchargeAmount(amount, gatewayID = paymentRequest.gateway?.gatewayID)
        }

        MPPaymentManager.completionValidateSurch = null
        MPPaymentManager.completionValidateSurch = { it, response ->
            MPPaymentManager.completionValidateSurch = null
            val res = response as Boolean
            if (res) {
                payModel?.noTip = it.isNoTip
                payModel?.tipAmount = it.preTipAmount ?: 0.0
                payModel?.tipSurcharge = it.tipSurCharge ?: 0.0
                it.surChargeAmount = surChargeAmount
                val finalChargeAmount = (it.tipSurCharge ?: 0.0) + (it.surChargeAmount ?: 0.0)

                // Paid total is base plus tip, tip surcharge and surcharge: 30.00 plus 5.00, 0.15
                // and 0.90 gives 36.05, which becomes the request amount.
                model.parentObject?.transaction?.paidAmount = it.amount + (it.preTipAmount ?: 0.0) + finalChargeAmount

                val tenderedAmount = model.parentObject?.transaction?.paidAmount ?: 0.0
                paymentRequest.amount = roundTo2Decimal(tenderedAmount)

                QMessage.showLoader(localizedString(R.string.please_wait_while_paying))

                model.preSurcharge = it.surChargeAmount
                model.preTipSurcharge = it.tipSurCharge ?: 0.0
                model.preTipAmount = it.preTipAmount ?: 0.0

                model.isNoTip = it.isNoTip
                model.referenceNumber = it.refNumber

                // The capture result becomes the document's apiResponse, with the transaction
                // model as requestModel so its tip fields are copied.
                doCodeToCreateCaptureTransaction(model, paymentRequest) { o, e ->
                    if (e == null) {
                        if (o != null) {
                            val respData = hashMapOf<String, Any>(
                                "apiResponse" to o, "requestModel" to model
                            )
                            // Uses the pay model's context when present, otherwise the global
                            // context.
                            val ctx: Context = payModel?.ctx ?: MPGlobalCache.globalContext
                            createQuestTransactionDocument(ctx, model, respData, model.originalTransDID)

                        } else {
                            MPPaymentManager.dictReStock?.let {
                                MPAddOrderManager.markQuantityReStockWithItemID(it)
                            }
                            MPPaymentManager.dictReStock = null
                        }
                    } else {
                        MPPaymentManager.enteredAmount = 0.0
                        MPPaymentManager.refreshPayScreenTenderedAmount()
                        MPDialogManager.showSmallMessageDialog(message = e.displayMessage)
                        MPPaymentManager.dictReStock?.let {
                            MPAddOrderManager.markQuantityReStockWithItemID(it)
                        }
                        MPPaymentManager.dictReStock = null
                    }
                }
            }
        }
        MPPaymentManager.validateSurchargeAmount(paymentRequest, MPPaymentManager.completionValidateSurch)

    }

    /**
     * The gateway and refID are taken from the model before the capture is queued.
     */
    private fun doCodeToCreateCaptureTransaction(tipModel: MPTransactionObject, payReqObject: MPPaymentRequestObject, completion: (Any?, MPError?) -> Unit) {
        payReqObject.gateway = tipModel.gtWayObject
        payReqObject.refID = tipModel.refID
        CoroutineScope(threadPool).launch {
            captureTransactionCoroutine(tipModel, payReqObject, completion)
        }
    }

    /**
     * Builds the capture of the parent authorisation; without a gateway on the model, the request
     * is returned unset.
     */
    internal fun createQuestCaptureRequest(request: MPTransactionObject, newPayReqObject: MPPaymentRequestObject): MPServiceRequest {
        val serviceRequest = MPServiceRequest()
        val gtWayObject = request.gtWayObject ?: return serviceRequest
        var url = MPCommonFunctions.appendBaseURLSlashIfNotExist(gtWayObject.gateWayURL)
        url += "rest/v2/transactions"
        url = MPCommonFunctions.appendBaseURLSlashIfNotExist(url)
        // Tip and tip surcharge come off the paid total: 36.05 less 5.15 captures 30.90, and 5.15
        // goes as tip-amount.
        val amount = newPayReqObject.amount - ((request.preTipAmount ?: 0.0) + (request.preTipSurcharge ?: 0.0))
        val amountStr = getAmountDoubleDigitDecimal(roundTo2Decimal(amount))
        val transactionObj = HashMap<String, Any>()
        transactionObj["type"] = "capture"
        transactionObj["amount"] = amountStr
        val transID = request.parentObject?.transaction?.transactionRef ?: ""
        transactionObj["id"] = transID

        transactionObj["software-type"] = getSoftwareType()
        if (!newPayReqObject.preTipAmount.isNilOrZero()) {
            transactionObj["tip-amount"] = getAmountDoubleDigitDecimal(roundTo2Decimal((request.preTipAmount ?: 0.0) + (request.preTipSurcharge ?: 0.0)))
        }
        // Processor reward fee: PCT 3 on 30.90 gives 0.93, plus 0.15 on the 5.00 tip, so "1.08";
        // AMT sends the flat value.
        if (MPCommonFunctions.enableSurchargeOnProcessor == 1 && gtWayObject.rewardObject?.status == 1) {
            var totalAmountWithPercentage = 0.0
            if (gtWayObject.rewardObject?.valueType?.toUpper() == "AMT") {
                totalAmountWithPercentage = roundTo2Decimal(gtWayObject.rewardObject?.value ?: 0.0)
            } else if (gtWayObject.rewardObject?.valueType?.toUpper() == "PCT") {
                var deductFeeAmt = roundTo2Decimal(amount * (gtWayObject.rewardObject?.value ?: 0.0) / 100)
                val preTipFee = roundTo2Decimal((request.preTipAmount ?: 0.0) * (gtWayObject.rewardObject?.value ?: 0.0) / 100)
                deductFeeAmt += preTipFee
                totalAmountWithPercentage = deductFeeAmt
            }
            if (totalAmountWithPercentage > 0.0) {
                transactionObj["service-fee"] = getAmountDoubleDigitDecimal(roundTo2Decimal(totalAmountWithPercentage))
            }
        }

        transactionObj["software-type-version"] = MPDeviceSettingManager.getBuildVersionName()

        serviceRequest.serviceURl = url
        serviceRequest.requestParams = transactionObj
        serviceRequest.amountStr = amountStr
        serviceRequest.timeoutInterval = (gtWayObject.requestTimeOut ?: 60).toLong()
        serviceRequest.requestHeaders = hashMapOf("Content-Type" to "application/json",
                "Accept" to "application/json",
                "api-key" to gtWayObject.apiPublicKey)

        return serviceRequest
    }

    /**
     * Queues the batch close on the thread pool; the callback gets the result or error.
     */
    fun sendQuestBatchCloseRequest(callback: (Any?, MPError?) -> Unit) {
        CoroutineScope(threadPool).launch {
            sendQuestBatchCloseRequestCoroutine(callback)
        }
    }

    /**
     * Targets the current credit gateway's batches endpoint; with no such gateway the request is
     * returned unset.
     */
    internal fun getBatchCloseRequest(): MPServiceRequest {
        val mServiceRequest = MPServiceRequest()
        val gatWayObject = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        if (gatWayObject != null) {
            var endPoint = MPCommonFunctions.appendBaseURLSlashIfNotExist(gatWayObject.gateWayURL)
            endPoint += "rest/v2/batches/"
            mServiceRequest.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(endPoint)
            mServiceRequest.timeoutInterval = (gatWayObject.requestTimeOut ?: 60).toLong()
            mServiceRequest.requestHeaders = hashMapOf("api-key" to gatWayObject.apiPublicKey,
                    "Accept" to "application/json")
        }
        return mServiceRequest
    }

    /**
     * Builds a transaction search; a non-empty invoice is used in place of the id, and with both
     * empty no filter is sent.
     */
    internal fun getSingleTransactionRequest(payReqObject: MPPaymentRequestObject, id: String, invoiceID: String): MPServiceRequest {
        val mServiceRequest = MPServiceRequest()

        val gateWay = payReqObject.gateway
        if (gateWay != null) {
            var endPoint = MPCommonFunctions.appendBaseURLSlashIfNotExist(gateWay.gateWayURL)
            endPoint += "rest/v2/transactions"
            val params = HashMap<String, Any>()

            if (invoiceID.isNotEmpty()) {
                params["invoice"] = invoiceID
            } else if (id.isNotEmpty()) {
                params["id"] = id
            }

            mServiceRequest.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(endPoint)
            mServiceRequest.requestParams = params
            mServiceRequest.timeoutInterval = (gateWay.requestTimeOut ?: 60).toLong()
            mServiceRequest.requestHeaders = hashMapOf("api-key" to gateWay.apiPublicKey,
                    "Accept" to "application/json")
        }

        return mServiceRequest
    }

    /**
     * Queues the batch detail request on the thread pool.
     */
    fun sendQuestBatchDetailRequest(request: MPServiceRequest, callback: (Any?, MPError?) -> Unit) {
        CoroutineScope(threadPool).launch {
            getBatchDetailRequestCoroutine(request, callback)
        }
    }

    // Reports true unless the gateway still has an open batch with the given ID.
    private fun checkBatchClosedOrNot(batchID: String, gatewayID: String, callback: (Boolean) -> Unit) {
        // The loader is turned off for this check; the callers already show one.
        val request = getBatchDetailRequest(gatewayID)
        request.showLoader = false
        sendQuestBatchDetailRequest(request) { resp, error ->
            var success = error?.errorCode == "404"
            val respMap = resp as? Map<*, *>
            val batchMap = respMap?.get("batch") as? Map<*, *>
            if (batchMap != null) {
                val batchNumber = (batchMap["id"] as? String)?.toLongOrNull()
                val cbatchNumber = batchID.toLongOrNull()
                val isOpen = (batchMap["status"] as? String) == "OPEN"
                // Open only when the status is OPEN and both IDs parse and match: id "120" OPEN
                // against "120" is open, and an empty batchID counts as closed.
                success = !isOpen || batchNumber == null || cbatchNumber == null || batchNumber != cbatchNumber
            }
            if (success) {
                callback(true)
            } else {
                callback(false)
            }
        }
    }

    /**
     * Batch endpoint for a given gateway ID; an unknown ID returns the request unset.
     */
    fun getBatchDetailRequest(gatewayID: String): MPServiceRequest {
        val mServiceRequest = MPServiceRequest()
        val gatWayObject = MPPaymentGatewayManager.getGatewayByID(gatewayID)
        if (gatWayObject != null) {
            var endPoint = MPCommonFunctions.appendBaseURLSlashIfNotExist(gatWayObject.gateWayURL)
            endPoint += "rest/v2/batches/"
            mServiceRequest.serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(endPoint)
            mServiceRequest.timeoutInterval = (gatWayObject.requestTimeOut ?: 60).toLong()
            mServiceRequest.requestHeaders = hashMapOf("api-key" to gatWayObject.apiPublicKey,
                    "Accept" to "application/json")
        }
        return mServiceRequest
    }

    /**
     * Reads totals, counts and merchant ID from the batch map; success is set only when the map is
     * present, and the close time is the time of parsing.
     */
    fun parseQuestBatchResponse(resp: Map<String, Any>): MPBatchReportDM {
        val batchReportModel = MPBatchReportDM()
        batchReportModel.batchCloseTime = MPUtility.getCurrentMilliSecond()

        val enqTransObj = MPBatchCloseManager.MPBatchEnqTransDM()

        val batchDic = resp["batch"] as? Map<*, *>
        if (batchDic != null) {
            val creditTotal = fromAnyToDouble(batchDic["sales-total"])
            if (creditTotal != null) {
                enqTransObj.transAmount = creditTotal
                batchReportModel.chargeTotal = creditTotal
            }

            val totalDeposit = fromAnyToDouble(batchDic["net-amount"])
            if (totalDeposit != null) {
                batchReportModel.totalNetDeposit = totalDeposit
            }

            batchReportModel.batchNum = batchDic["id"].toString()

            val creditCount = fromAnyToInt(batchDic["total-count"])
            if (creditCount != null) {
                batchReportModel.creditCount = creditCount
                // Total count is used for both the credit and credit-purchase counts.
                batchReportModel.creditPurchaseCount = creditCount
            }

            val refundTotal = fromAnyToDouble(batchDic["refund-total"])
            if (refundTotal != null) {
                batchReportModel.refundTotal = refundTotal
            }

            val refundCount = fromAnyToInt(batchDic["refund-count"])
            if (refundCount != null) {
                batchReportModel.refundCount = refundCount
            }

            val mid = batchDic["merchant-id"] as? String
            if (mid != null) {
                batchReportModel.mid = mid
            }

            batchReportModel.success = true
        }

        return batchReportModel
    }

    /**
     * Looks up a transaction by reference on the thread pool; an empty reference calls the
     * completion at once, on the caller's thread, with three nulls.
     */
    private fun getTransactionByID(payReqObject: MPPaymentRequestObject, refID: String, completion: (Any?, MPError?, HashMap<String, Any>?) -> Unit) {
        if (refID.isEmpty()) {
            completion(null, null, null)
            return
        }
        CoroutineScope(threadPool).launch {
            getTransactionByIDCoroutine(payReqObject, refID, completion)
        }
    }

    /**
     * Fixed value sent as software-type in every request body built here.
     */
    private fun getSoftwareType(): String {
        return "Mirefen"
    }

    /**
     * Sent as the version by the manual sale and pre-auth builders.
     */
    private fun getSoftwareVersion(): String {
        return "1"
    }

    internal fun saveFileLog(mData: Any?) {
    }
}
