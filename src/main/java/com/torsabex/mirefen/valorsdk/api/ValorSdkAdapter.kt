/*
 * Lists the operations LocalValorSdk delegates. Each method here has a same-named ValorSdk
 * counterpart, and LocalValorSdk calls a same-named method on its ValorSdkAdapterImpl from each of
 * them. Starting the SDK is not part of this contract; it stays in LocalValorSdk.init. Results
 * come back through the same completion callback shape as in ValorSdk, so the caller's callback
 * can be passed through unchanged.
 */
package com.torsabex.mirefen.valorsdk.api

import com.torsabex.mirefen.valorsdk.model.Gateway
import com.torsabex.mirefen.valorsdk.model.MPError
import com.torsabex.mirefen.valorsdk.model.PaymentRequestObject

interface ValorSdkAdapter {
    suspend fun paymentLocalStatus(
        req: PaymentRequestObject,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    )

    suspend fun paymentPublish(
        req: PaymentRequestObject,
        enableDualPricing: Boolean,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    )

    suspend fun tokenPaymentMerchantApi(
        req: PaymentRequestObject,
        shippingCountry: String,
        enableDualPricing: Boolean,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    )

    suspend fun refund(
        gateway: Gateway,
        parentTenderType: String,
        transactionRef: String,
        transactionNumber: String,
        amount: Double,
        surchargeIndicator: Int,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    )

    /**
     * Defaults here only apply to callers that omit arguments. LocalValorSdk passes every argument
     * explicitly, so the defaults its callers get are ValorSdk's.
     */
    suspend fun capture(
        isCloud: Boolean = true,
        payReq: PaymentRequestObject,
        gateway: Gateway,
        parentTenderType: String,
        transactionRef: String,
        transactionNumber: String,
        amount: Double,
        surchargeIndicator: Int,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    )

    suspend fun voidTx(
        gateway: Gateway,
        refTxnId: String,
        surchargeIndicator: Int,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    )

    suspend fun tipAdjust(
        gateway: Gateway,
        transactionRef: String,
        tipAmount: Double,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    )

    suspend fun incrementalAuth(
        req: PaymentRequestObject,
        transactionRef: String,
        enableDualPricing: Boolean,
        surchargeIndicator: Int,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    )

    suspend fun tipRefundOpenBatch(
        gateway: Gateway,
        transactionRef: String,
        transactionNumber: String,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    )

    /**
     * As in ValorSdk, this method has the same name as its callback parameter, and preTipAmount
     * and tipSurcharge default to 0.0.
     */
    suspend fun completion(
        gateway: Gateway,
        transactionRef: String,
        transactionNumber: String,
        amount: Double,
        preTipAmount: Double = 0.0,
        tipSurcharge: Double = 0.0,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    )

    suspend fun batchSummary(
        gateway: Gateway,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    )

    suspend fun transactionSummary(
        gateway: Gateway,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    )

    /**
     * A call that supplies only batchNo and gateway by name, plus a trailing callback, runs with
     * isCloud true, limit 100 and offset 0.
     */
    suspend fun batchClose(
        isCloud: Boolean = true,
        batchNo: String,
        limit: Int = 100,
        offset: Int = 0,
        gateway: Gateway,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    )

    suspend fun getSignature(
        gateway: Gateway,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    )
}
