/*
 * Wraps the Valor payment SDK behind the ValorSdk interface. init drives the vendor SDK directly:
 * it starts the SDK, loads its configuration only after that start succeeds, and reports the
 * combined result through the caller's completion. The transaction, batch and signature operations
 * do no work here. Each hands its arguments to one shared ValorSdkAdapterImpl and passes the
 * caller's completion straight through, so results arrive in whatever form that adapter produces.
 * Default argument values come from ValorSdk, because Kotlin overrides inherit them.
 */
package com.torsabex.mirefen.valorsdk.api

import android.content.Context
import com.torsabex.mirefen.valorsdk.model.Gateway
import com.torsabex.mirefen.valorsdk.model.MPError
import com.torsabex.mirefen.valorsdk.model.PaymentRequestObject
import com.torsabex.mirefen.valorsdk.utils.LogUtils
import com.jalvonor.valorsdk.Listener.OnResult
import com.jalvonor.valorsdk.ValorSDK

/**
 * The Context given here is used for the vendor SDK calls in init and loadConfig, and also to
 * build valorSdkAdapter.
 */
class LocalValorSdk(val context: Context) : ValorSdk {
    /**
     * Created once per LocalValorSdk and reused by every forwarding method, so any state it keeps
     * is shared across those calls.
     */
    val valorSdkAdapter = ValorSdkAdapterImpl(context)

    /**
     * Starts the Valor SDK. The outcome arrives through the OnResult callbacks below, which log it
     * and report it through completion once the configuration has loaded or a step has failed.
     */
    override suspend fun init(completion: (HashMap<String, Any?>?, MPError?) -> Unit) {
        // The callback object is the only channel for the result: init never calls completion
        // itself, so its return does not mean the outcome is known.
        ValorSDK().SDKInt(context, 0, object : OnResult {
            override fun Success() {
                LogUtils.d(message = "success")
                // Config loading is chained inside Success, so it starts only once the SDK reports
                // a successful start; on this path completion is left to loadConfig.
                loadConfig(context, completion)
            }
            override fun Onprocess(msg: String?) {
                // Progress messages are only logged and never reach completion; a null message is
                // logged as an empty string.
                LogUtils.d(message = msg ?: "")
            }
            override fun Fail(errMsg: String?) {
                LogUtils.d(message = errMsg ?: "")
                // A null error message becomes MPError("Failed"), so on this path the caller
                // always receives a non-null MPError with a null map.
                completion(null, MPError(errMsg ?: "Failed"))
            }
        })
    }

    override suspend fun paymentLocalStatus(
        req: PaymentRequestObject,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        valorSdkAdapter.paymentLocalStatus(req, completion)

    }

    override suspend fun paymentPublish(
        req: PaymentRequestObject,
        enableDualPricing: Boolean,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        valorSdkAdapter.paymentPublish(req, enableDualPricing, completion)
    }

    override suspend fun cancelTransaction(
        req: PaymentRequestObject,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override suspend fun transactionStatus(
        req: PaymentRequestObject,
        transactionId: String,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override suspend fun tokenPaymentMerchantApi(
        req: PaymentRequestObject,
        shippingCountry: String,
        enableDualPricing: Boolean,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {

        valorSdkAdapter.tokenPaymentMerchantApi(req, shippingCountry, enableDualPricing, completion)
    }

    override suspend fun refund(
        gateway: Gateway,
        parentTenderType: String,
        transactionRef: String,
        transactionNumber: String,
        amount: Double,
        surchargeIndicator: Int,
        refundAction: String,
        isFullRefundVoidAllowed: Boolean,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {

        // Named arguments stop transactionRef and transactionNumber, both Strings, from being
        // swapped without a compile error.
        valorSdkAdapter.refund(
            gateway = gateway,
            parentTenderType = parentTenderType,
            transactionRef = transactionRef,
            transactionNumber = transactionNumber,
            amount = amount,
            surchargeIndicator = surchargeIndicator,
            completion = completion
        )
    }

    override suspend fun openBatch(
        gateway: Gateway,
        limit: Int,
        offset: Int,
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
        enableDualPricing: Boolean,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        // Named arguments are used here as in refund; when the caller omits isCloud, it arrives
        // with ValorSdk's default of true.
        valorSdkAdapter.capture(
            isCloud = isCloud,
            payReq = payReq,
            gateway = gateway,
            parentTenderType = parentTenderType,
            transactionRef = transactionRef,
            transactionNumber = transactionNumber,
            amount = amount,
            surchargeIndicator = surchargeIndicator,
            completion = completion
        )
    }

    override suspend fun voidTx(
        gateway: Gateway,
        refTxnId: String,
        surchargeIndicator: Int,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        // These arguments are forwarded by position, so their order must keep matching the
        // adapter's parameter order.
        valorSdkAdapter.voidTx(gateway, refTxnId, surchargeIndicator, completion)
    }

    override suspend fun tipAdjust(
        gateway: Gateway,
        transactionRef: String,
        tipAmount: Double,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        valorSdkAdapter.tipAdjust(gateway, transactionRef, tipAmount, completion)
    }

    override suspend fun incrementalAuth(
        req: PaymentRequestObject,
        transactionRef: String,
        enableDualPricing: Boolean,
        surchargeIndicator: Int,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {

        valorSdkAdapter.incrementalAuth(req, transactionRef, enableDualPricing, surchargeIndicator, completion)
    }

    override suspend fun tipRefundOpenBatch(
        gateway: Gateway,
        transactionRef: String,
        transactionNumber: String,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {

        // transactionRef and transactionNumber are both Strings, so swapping them here would still
        // compile.
        valorSdkAdapter.tipRefundOpenBatch(gateway, transactionRef, transactionNumber, completion)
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
        // amount, preTipAmount and tipSurcharge are all Doubles passed by position. A caller that
        // omits the last two sends 0.0 for each, through ValorSdk's defaults.
        valorSdkAdapter.completion(gateway, transactionRef, transactionNumber, amount, preTipAmount, tipSurcharge, completion)
    }

    override suspend fun batchSummary(
        gateway: Gateway,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        valorSdkAdapter.batchSummary(gateway, completion)
    }

    override suspend fun transactionSummary(
        gateway: Gateway,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        valorSdkAdapter.transactionSummary(gateway, completion)
    }

    override suspend fun batchClose(
        isCloud: Boolean,
        batchNo: String,
        limit: Int,
        offset: Int,
        gateway: Gateway,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        // A call such as batchClose(batchNo = "7", gateway = g) { m, e -> } arrives here with
        // isCloud true, limit 100 and offset 0, and those values are passed on explicitly.
        valorSdkAdapter.batchClose(isCloud, batchNo, limit, offset, gateway, completion)
    }

    override suspend fun getSignature(
        gateway: Gateway,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        valorSdkAdapter.getSignature(gateway, completion)
    }


    /**
     * Uses a fresh ValorSDK instance, as init does. Every outcome is logged, and its success or
     * failure is handed to init's completion.
     */
    private fun loadConfig(context: Context, completion: (HashMap<String, Any?>?, MPError?) -> Unit) {
        // A new ValorSDK object is created for this step, separate from the one init used, and no
        // reference to either is kept.
        ValorSDK().Loadconfig(context, object : OnResult {
            override fun Success() {
                LogUtils.d(message = "success")
                // Success is signalled by an empty, non-null map with a null error; no
                // configuration data is placed in the map.
                completion(hashMapOf(), null)
            }
            override fun Onprocess(msg: String?) {
                LogUtils.d(message = msg ?: "")
            }
            override fun Fail(errMsg: String?) {
                LogUtils.d(message = errMsg ?: "")
                // This uses the same null-message fallback as init's Fail, so both failure points
                // give the caller the same result shape.
                completion(null, MPError(errMsg ?: "Failed"))
            }
        })
    }
}
