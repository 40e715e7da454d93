/*
 * Connects a payment-terminal SDK to the ValorSdkAdapter interface by turning request objects,
 * whose custom fields carry JSON, into SDK calls. Results come back through a (map, error)
 * completion callback. paymentPublish chooses the path. It calls either performCardRead, which
 * parses a CARD_REQUEST field into TransactionInfo and starts a card read, or performTransaction,
 * which runs a TranInputVo parsed from TRANS_INFO. SDK output objects are converted to HashMaps
 * before they reach the callback, and successful transaction output passes through
 * PostResponseValidator first. Each call builds its own ValorSDK instance, so calls share no state
 * apart from the Context.
 */
package com.torsabex.mirefen.valorsdk.api

import android.content.Context
import com.google.gson.Gson
import com.torsabex.mirefen.valorsdk.model.Gateway
import com.torsabex.mirefen.valorsdk.model.MPError
import com.torsabex.mirefen.valorsdk.model.PaymentRequestObject
import com.torsabex.mirefen.valorsdk.toJsonString
import com.torsabex.mirefen.valorsdk.utils.LogUtils
import com.torsabex.mirefen.valorsdk.utils.PostResponseValidator
import com.torsabex.mirefen.valorsdk.utils.Utils
import com.jalvonor.valorsdk.Listener.OnCardReadListener
import com.jalvonor.valorsdk.Listener.OnPerformTxnListener
import com.jalvonor.valorsdk.ValorSDK
import com.jalvonor.valorsdk.Vo.CardInfo
import com.jalvonor.valorsdk.Vo.TranInputVo
import com.jalvonor.valorsdk.Vo.TranOutputVo
import com.jalvonor.valorsdk.Vo.TransactionInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The Context given here is passed to every ValorSDK call made by this adapter.
 */
class ValorSdkAdapterImpl(val context: Context) : ValorSdkAdapter {
    /**
     * Runs one SDK transaction and reports its outcome. Success is reported only after validation.
     * Failure is reported at once with an MPError.
     */
    private fun performTransaction(
        transactionInput: TranInputVo,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        val sdk = ValorSDK()
        sdk.PerformTxn(context, transactionInput, object : OnPerformTxnListener {
            override fun onSuccess(tranOutput: Any?) {
                // Both the success and failure callbacks switch to the main dispatcher, so
                // completion runs on the main thread for transactions.
                CoroutineScope(Dispatchers.Main).launch {

                    // Only a TranOutputVo result is forwarded to the validator
                    val tranResp: HashMap<String, Any?>? =
                        (tranOutput as? TranOutputVo)?.let { Utils.convertToHashMap(it) }
                    if (tranResp != null) {
                        LogUtils.d("TranOutputVo", tranResp.toJsonString() ?: "")
                        // The validator decides the final pair: it may pass the map through or
                        // turn it into an error, and its result is forwarded unchanged.
                        PostResponseValidator.validateResponse(tranResp, { response, error ->
                            completion(response, error)
                        })
                    }

                }
            }

            override fun onProgress(message: String?) {
                message?.length
            }

            // Unlike success, any non-null failure payload is converted without a type check. The
            // caller can then get a response map and an error together. A null message becomes
            // "Failed".
            override fun onFailure(message: String?, tranOutputVo: Any?, code: Int) {
                CoroutineScope(Dispatchers.Main).launch {
                    if (tranOutputVo != null) {
                        val errorResp: HashMap<String, Any?>? =
                            Utils.convertToHashMap(tranOutputVo)
                        completion(errorResp, MPError(message ?: "Failed"))
                    } else {
                        completion(null, MPError(message ?: "Failed"))
                    }

                }
            }

        })
    }

    override suspend fun tokenPaymentMerchantApi(
        req: PaymentRequestObject,
        shippingCountry: String,
        enableDualPricing: Boolean,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override suspend fun refund(
        gateway: Gateway,
        parentTenderType: String,
        transactionRef: String,
        transactionNumber: String,
        amount: Double,
        surchargeIndicator: Int,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override suspend fun capture(
        isCloud: Boolean,
        payReq: PaymentRequestObject,
        gateway: Gateway,
        parentTenderType: String,
        transactionRef: String,
        transactionNumber: String,
        amount: Double,
        surchargeIndicator: Int,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override suspend fun voidTx(
        gateway: Gateway,
        refTxnId: String,
        surchargeIndicator: Int,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override suspend fun tipAdjust(
        gateway: Gateway,
        transactionRef: String,
        tipAmount: Double,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override suspend fun incrementalAuth(
        req: PaymentRequestObject,
        transactionRef: String,
        enableDualPricing: Boolean,
        surchargeIndicator: Int,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override suspend fun tipRefundOpenBatch(
        gateway: Gateway,
        transactionRef: String,
        transactionNumber: String,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override suspend fun completion(
        gateway: Gateway,
        transactionRef: String,
        transactionNumber: String,
        amount: Double,
        preTipAmount: Double,
        tipSurcharge: Double,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override suspend fun batchSummary(
        gateway: Gateway,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override suspend fun transactionSummary(
        gateway: Gateway,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override suspend fun batchClose(
        isCloud: Boolean,
        batchNo: String,
        limit: Int,
        offset: Int,
        gateway: Gateway,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override suspend fun getSignature(
        gateway: Gateway,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    /**
     * Starts a card read from the JSON in payReq's CARD_REQUEST field. The same completion can be
     * called several times: once for each progress message, then once with the card data or an
     * error.
     */
    fun performCardRead(
        payReq: PaymentRequestObject,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        val sdk = ValorSDK()
        // If the field or customFields is missing, toString gives the text "null", which Gson
        // parses to null. That case then lands in the check below.
        val readCardInput: TransactionInfo? =
            Gson().fromJson(
                payReq.customFields?.get("CARD_REQUEST").toString(),
                TransactionInfo::class.java
            )
        if (readCardInput == null) {
            completion(null, MPError("Input is missing"))
            return
        }
        sdk.StartTran(context, readCardInput, object : OnCardReadListener {
            // The card data is serialized to a JSON string under CARD_INFO, not stored as an
            // object. This callback calls completion directly on whatever thread the SDK uses.
            override fun Success(cardInfo: CardInfo) {
                val cardInfoResponse = HashMap<String, Any?>()
                cardInfoResponse["CARD_INFO"] = Gson().toJson(cardInfo)
                completion(cardInfoResponse, null)
            }

            override fun OnNotification(message: String?, code: Int) {

            }

            override fun OnWarning(message: String?): Int {
                return 0
            }

            override fun onAppSelection(apps: MutableList<String>?): Int {
                return 0
            }

            // Null or empty messages are dropped. The others come out as a non-final response with
            // IN_PROGRESS set to true. Callers must check that key before treating a response as
            // the final card result.
            override fun Onprocess(message: String?) {
                if (!message.isNullOrEmpty()) {
                    val progressCtx = HashMap<String, Any?>()
                    progressCtx["IN_PROGRESS"] = true
                    progressCtx["DISPLAY_MSG"] = message
                    completion(progressCtx, null)
                }
            }

            // Only failure is switched to the main dispatcher in this listener. A null message
            // becomes "Failed to read card".
            override fun Fail(message: String?) {
                CoroutineScope(Dispatchers.Main).launch {
                    completion(null, MPError(message ?: "Failed to read card"))
                }
            }
        })
    }

    override suspend fun paymentLocalStatus(
        req: PaymentRequestObject,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override suspend fun paymentPublish(
        req: PaymentRequestObject,
        enableDualPricing: Boolean,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        // When isCardRead is true, the card-read path is taken and TRANS_INFO is not looked at.
        if (req?.isCardRead == true) {
            performCardRead(req) { response, error ->
                completion(response, error)
            }
        } else {
            if (req?.customFields?.get("TRANS_INFO") != null) {
                // The field's string form is parsed as JSON, so TRANS_INFO has to hold JSON text
                // that matches TranInputVo.
                val transaction :TranInputVo =
                    Gson().fromJson(
                        req.customFields?.get("TRANS_INFO").toString(),TranInputVo::class.java
                    )
                performTransaction(transaction) { response, error ->
                    completion(response, error)
                }
            } else {
                // Used when the request is neither a card read nor carries TRANS_INFO. No SDK call
                // is made.
                completion(null, MPError("Input is missing"))
            }
        }
    }
}
