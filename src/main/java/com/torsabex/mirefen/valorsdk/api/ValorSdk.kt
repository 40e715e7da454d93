/*
 * Declares the operations for starting the Valor SDK and running payments, refunds, captures,
 * voids, tip changes, batch queries and signature retrieval. Each method is a suspend function
 * that reports its outcome through a completion callback taking a nullable map and a nullable
 * MPError, not through a return value. Defaults declared here carry over to implementations such
 * as LocalValorSdk, since Kotlin overrides cannot redeclare them.
 */
package com.torsabex.mirefen.valorsdk.api

import com.torsabex.mirefen.valorsdk.model.Gateway
import com.torsabex.mirefen.valorsdk.model.MPError
import com.torsabex.mirefen.valorsdk.model.PaymentRequestObject

interface ValorSdk {
    /**
     * In LocalValorSdk, success arrives as an empty map with a null error, and failure as a null
     * map with an MPError.
     */
    suspend fun init(completion: (HashMap<String, Any?>?, MPError?) -> Unit)

    suspend fun paymentLocalStatus(
        req: PaymentRequestObject,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    )

    suspend fun paymentPublish(
        req: PaymentRequestObject,
        enableDualPricing: Boolean,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    )

    suspend fun cancelTransaction(
        req: PaymentRequestObject,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    )

    suspend fun transactionStatus(
        req: PaymentRequestObject,
        transactionId: String,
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
        refundAction: String,
        isFullRefundVoidAllowed: Boolean,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    )

    /**
     * Because limit and offset have defaults and completion comes last, openBatch(gateway) { m, e
     * -> } runs with limit 100 and offset 0.
     */
    suspend fun openBatch(
        gateway: Gateway,
        limit: Int = 100,
        offset: Int = 0,
        completion: (HashMap<String, Any?>?, MPError?) -> Unit
    )

    /**
     * isCloud is the first parameter, so a caller who keeps its default of true must pass the
     * remaining arguments by name.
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
        enableDualPricing: Boolean,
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
     * preTipAmount and tipSurcharge default to 0.0. The method shares its name with its callback
     * parameter, so inside an implementation the bare name completion used as a value means the
     * callback.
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
     * batchNo and gateway have no defaults, so a caller relying on the defaults for the others
     * must name both.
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
