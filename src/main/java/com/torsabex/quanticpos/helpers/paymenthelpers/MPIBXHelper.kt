/*
 * Builds the request maps for IBX void, refund and tip-adjust calls, sends the refund and tip
 * requests on an IO coroutine, and turns an IBX card response into a CBTransactionDetail.
 * requestToIBXTip and requestToIBXRefund each choose a base URL from the SSO auth object, rebuild
 * the shared MPApiHelper.apiService, and call the API. They then switch to the main thread and
 * report through completion, wrapping the raw JSON in MPIBXManualCreditWebViewObjectDM.
 * parseIBXCCResponse fills the passed detail in place from the echoed request, then the data
 * block, then XML inside ExtData, with later sources overwriting earlier ones.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.htmlDecoded
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.model.datamodels.MPIBXManualCreditWebViewObjectDM
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object MPIBXHelper {

    /**
     * The map allows null values, so with a null gateway the Username and Password keys are still
     * present, only with null values. PNRef carries the model's refID, which identifies the
     * transaction to void.
     */
    fun ibxVoidRequest(
        model: MPTransactionObject,
        gateway: CBPaymentGateway?
    ): HashMap<String, Any?> {
        val hashMap = HashMap<String, Any?>()
        hashMap["Username"] = gateway?.gatewayUser
        hashMap["Password"] = gateway?.gatewayPassword
        hashMap["TransType"] = "Void"
        hashMap["PNRef"] = model.refID
        return hashMap
    }

    /**
     * Returns an empty map when parentObject or its transaction is null. Otherwise it fills the
     * transaction, order and connection fields, using empty strings for missing IDs.
     */
    fun ibxRefundRequest(
        request: MPTransactionObject
    ): HashMap<String, Any> {
        val hashmap: HashMap<String, Any> = HashMap()
        request.parentObject?.transaction?.let {
            hashmap["transactionID"] = it.transactionID
            hashmap["gatewayID"] = it.gatewayID.orEmpty()
            hashmap["locationID"] = request.currentOrder?.locationID.orEmpty()
            hashmap["orderID"] = request.currentOrder?.orderID.orEmpty()
            hashmap["commChannel"] = request.currentOrder?.commChannel.orEmpty()
            hashmap["partnerID"] = MPCommonFunctions.getPortalAPIParterID()
            hashmap["connID"] = MPCommonFunctions.getBucketNameForAPIConnection()
            // The refunded amount includes any surcharge: currentAmount 20.00 with preSurcharge
            // 0.60 sends 20.60, and a null preSurcharge adds 0.
            hashmap["amount"] = (request.currentAmount + (request.preSurcharge ?: 0.00))
        }
        return hashmap
    }

    /**
     * Same keys as the refund map, but amount is currentAmount alone with no surcharge added. The
     * gateway parameter is not read. The map is empty when there is no parent transaction.
     */
    fun ibxTipRequest(
        request: MPTransactionObject,
        gateway: CBPaymentGateway?
    ): HashMap<String, Any> {
        val hashmap: HashMap<String, Any> = HashMap()
        request.parentObject?.transaction?.let {
            hashmap["transactionID"] = it.transactionID
            hashmap["gatewayID"] = it.gatewayID?:""
            hashmap["locationID"] = request.currentOrder?.locationID.orEmpty()
            hashmap["orderID"] = request.currentOrder?.orderID.orEmpty()
            hashmap["commChannel"] = request.currentOrder?.commChannel.orEmpty()
            hashmap["amount"] = (request.currentAmount)
            hashmap["partnerID"] = MPCommonFunctions.getPortalAPIParterID()
            hashmap["connID"] = MPCommonFunctions.getBucketNameForAPIConnection()
        }
        return hashmap
    }

    /**
     * completion is called only on a successful API result. On an API error the loader is hidden
     * and a generic dialog is shown without calling completion. An Empty result does nothing, so
     * callers cannot count on being called back.
     */
    fun requestToIBXTip(model: MPTransactionObject, completion: (Any?, MPError?) -> Unit) {
        val gateway = MPPaymentGatewayManager.iBXPaymentGateway()
        val hashMap = ibxTipRequest(model, gateway)
        // Uses posApiURL, with a trailing slash ensured, when it is non-empty. Otherwise,
        // including when there is no SSO object at all, it falls back to webServiceBaseURL
        // followed by "index.php/".
        val mUrl = MPSSOManager.getSSOAuthObject()?.let{ obj ->
            if (!obj.posApiURL.isNullOrEmpty()) {
                MPCommonFunctions.appendBaseURLSlashIfNotExist(obj.posApiURL ?: "")
            } else  {
                "${CBConstants.webServiceBaseURL}index.php/"
            }
        } ?: "${CBConstants.webServiceBaseURL}index.php/"
        // The service is rebuilt before the coroutine starts, so the call below goes to the base
        // URL chosen above.
        MPApiHelper.apiService = RetrofitUtil.createBaseApiService(mUrl)
        CoroutineScope(Dispatchers.IO).launch {
            when (val result = MPApiHelper.ibxTipAdjust(hashMap, MPSSOManager.getCommonApiHeader())) {
                is UseCaseResult.Success -> {
                    withContext(Dispatchers.Main) {
                        val json = result.data
                        // A missing or null status goes to the unknown-error branch. The status is
                        // read as a Double because Gson turns JSON numbers in untyped maps into
                        // Double, so 1.0 becomes 1.
                        if (json.containsKey("status") && json.get("status") != null) {
                            val status = (json["status"] as Double).toInt()
                            if (status == 1) {
                                val mWebViewObject = MPIBXManualCreditWebViewObjectDM()
                                mWebViewObject.obj = json
                                completion.invoke(mWebViewObject, null)
                            } else {
                                // The server's msg replaces the default "transaction failed" text
                                // only when it is a non-empty string. The JSON is still handed
                                // back alongside the error.
                                var msgS = localizedString(R.string.transaction_failed)
                                json["msg"]?.let { msg ->
                                    if ((msg as? String?).isNullOrEmpty().not()) msgS = msg as String
                                }
                                val error = MPError(msgS)
                                val mWebViewObject = MPIBXManualCreditWebViewObjectDM()
                                mWebViewObject.obj = json
                                completion.invoke(mWebViewObject, error)
                            }
                        } else {
                            val error = MPError(localizedString(R.string.unknown_error))
                            val mWebViewObject = MPIBXManualCreditWebViewObjectDM()
                            mWebViewObject.obj = json
                            completion(mWebViewObject, error)
                        }
                    }
                }
                is UseCaseResult.Error -> {
                    // This branch reports only to the user through the dialog; the caller's
                    // completion is not invoked.
                    withContext(Dispatchers.Main) {
                        QMessage.hideLoader()
                        MPDialogManager.showSmallMessageDialog(
                            null, "",
                            localizedString(R.string.unknown_error), null, null
                        )
                    }
                }
                UseCaseResult.Empty -> {}
                else -> {}
            }
        }

    }
    /**
     * Follows the same URL choice and status handling as requestToIBXTip. The differences are that
     * it sends the refund map (amount plus surcharge) and calls ibxRefund without the common API
     * header.
     */
    fun requestToIBXRefund(model: MPTransactionObject, completion: (Any?, MPError?) -> Unit) {
        val hashMap = ibxRefundRequest(model)
        val mUrl = MPSSOManager.getSSOAuthObject()?.let{ obj ->
            if (!obj.posApiURL.isNullOrEmpty()) {
                MPCommonFunctions.appendBaseURLSlashIfNotExist(obj.posApiURL ?: "")
            } else  {
                "${CBConstants.webServiceBaseURL}index.php/"
            }
        } ?: "${CBConstants.webServiceBaseURL}index.php/"
        MPApiHelper.apiService = RetrofitUtil.createBaseApiService(mUrl)
        CoroutineScope(Dispatchers.IO).launch {
            when (val result = MPApiHelper.ibxRefund(hashMap)) {
                is UseCaseResult.Success -> {
                    withContext(Dispatchers.Main) {
                        val json = result.data
                        if (json.containsKey("status") && json.get("status") != null) {
                            val status = (json["status"] as Double).toInt()
                            if (status == 1) {
                                val mWebViewObject = MPIBXManualCreditWebViewObjectDM()
                                mWebViewObject.obj = json
                                completion.invoke(mWebViewObject, null)
                            } else {
                                var msgS = localizedString(R.string.transaction_failed)
                                json["msg"]?.let { msg ->
                                    if ((msg as? String?).isNullOrEmpty().not()) msgS = msg as String
                                }
                                val error = MPError(msgS)
                                val mWebViewObject = MPIBXManualCreditWebViewObjectDM()
                                mWebViewObject.obj = json
                                completion.invoke(mWebViewObject, error)
                            }
                        } else {
                            val error = MPError(localizedString(R.string.unknown_error))
                            val mWebViewObject = MPIBXManualCreditWebViewObjectDM()
                            mWebViewObject.obj = json
                            completion(mWebViewObject, error)
                        }
                    }
                }

                is UseCaseResult.Error -> {
                    withContext(Dispatchers.Main) {
                        QMessage.hideLoader()
                        MPDialogManager.showSmallMessageDialog(
                            null, "",
                            localizedString(R.string.unknown_error), null, null
                        )
                    }
                }
                UseCaseResult.Empty -> {}
                else -> {}
            }
        }

    }

    /**
     * Mutates and returns the same detail object. If dict has no "data" map, detail comes back
     * unchanged, and the request block is read only when data is present.
     */
    fun parseIBXCCResponse(
        detail: CBTransactionDetail,
        transObject: MPTransactionObject,
        dict: Map<String, Any?>
    ): CBTransactionDetail {
        val data = dict["data"] as? LinkedTreeMap<String, Any>
        if (data != null) {
            val request = dict["request"] as? LinkedTreeMap<String, Any>
            if (request != null) {
                (request["ibxToken0"] as? String)?.let { detail.token = it }
                (request["amount"] as? String)?.toDoubleOrNull()?.let {
                    // For a tip add or edit of type TIPADD, the amount is preTipAmount rather than
                    // the request's amount. Every other case takes the request amount. The data
                    // block's amount below can still overwrite it.
                    if (transObject.currentAction == MPTransactionAction.PAYMENT && transObject.transactionType == MPTransactionType.PAY) {
                        detail.amount = it
                    } else if (((transObject.currentAction == MPTransactionAction.TIPADD) || (transObject.currentAction == MPTransactionAction.TIPEDIT))
                        && transObject.transactionType == MPTransactionType.TIPADD
                    ) {
                        detail.amount = transObject.preTipAmount
                    } else {
                        detail.amount = it
                    }
                }
                (request["nameOnCard"] as? String)?.let { detail.cardHolderName = it }
                (request["expirationDate"] as? String)?.let {
                    detail.cardExpDate = it
                    detail.expDate = it
                }
            }
            // Works whether amount arrived as a string or a Gson Double: 12.5 becomes "12.5" and
            // then 12.5. Values that do not parse as numbers leave the amount unchanged.
            data["amount"]?.let { amount ->
                (amount.toString() as? String?)?.toDoubleOrNull()?.let {
                    detail.amount = it.roundTo2Decimal()
                }
            }
            (data["Result"] as? String)?.let { detail.responseCode = it }
            (data["Message"] as? String)?.let { detail.responseText = it }
            (data["AuthCode"] as? String)?.let { detail.authCode = it }
            (data["PNRef"] as? String)?.let { detail.transactionRef = it }
            (data["ExtData"] as? String?)?.takeIf { it.isNotEmpty() }?.let {
                // The HTML decoding turns entity-escaped tags into real '<' and '>' characters
                // before the tag search below.
                htmlDecoded(it)!!.let {
                    // The XML branch runs only when there is a '<' and the last '>' comes after
                    // the first '<'. For example, "x=1<InvNum>5</InvNum>" yields the slice
                    // "<InvNum>5</InvNum>".
                    if (it.contains("<") && it.indexOfLast {  char -> char=='>' } > it.indexOfFirst {  char -> char=='<' } &&
                        ((it.indexOfFirst {  char -> char=='<' }..it.indexOfLast {  char -> char=='>' }))
                            ?.let { range -> it.substring(range) } != null) {
                        // ExtData carries bare XML elements; wrap them in a root element before parsing
                        val xml = (it.indexOfFirst {  char -> char=='<' }..it.indexOfLast {  char -> char=='>' }).let {
                            range -> it.substring(range)
                        }
                        // Keys such as Total_Amount, InvNum, CardType, LastFour and ExpDate are
                        // looked up in the map parsed from this wrapped XML.
                        val map = MPPaxHelperManager.getMapFromXML("<Data>$xml</Data>")
                        // The batch number is read from the decoded text, not from the XML map.
                        // "BatchNum=42<..." gives "42". Without "BatchNum=" the result is empty
                        // and batchID keeps its old value.
                        val batchNum = it.substringAfter("BatchNum=", "").substringBefore("<")
                        if (batchNum.isNotEmpty()) {
                            detail.batchID = batchNum
                        }
                        // Total_Amount values that do not parse as numbers are ignored. Parsed
                        // values are rounded to two decimals into totalAmount, separate from
                        // amount.
                        map["Total_Amount"]?.let {total ->
                            total.toDoubleOrNull()?.let { amount -> detail.totalAmount = amount.roundTo2Decimal() }
                        }
                        map["InvNum"]?.let { detail.invoiceNumber = it }
                        map["CardType"]?.let { detail.cardType = it }
                        map["LastFour"]?.let { detail.maskedCardNumber = it }
                        map["ExpDate"]?.let {
                            detail.cardExpDate = it
                            detail.expDate = it
                        }
                        // The surcharge is copied onto detail only on this XML path. Responses
                        // without parsable ExtData leave surChargeFee unchanged.
                        detail.surChargeFee = transObject.preSurcharge
                        // Returns early once the XML fields are applied; every other path falls
                        // through to the final return with whatever fields were set so far.
                        return detail
                    }
                }
            }
        }
        // Reached when there is no data, no ExtData, or ExtData without a '<' followed by a '>'.
        return detail
    }
}
