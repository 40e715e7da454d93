/*
 * Implements the ValorSdk callback API by handing each operation to one ValorRepository call and
 * sending the outcome through the private request helper. Each public method wraps its repository
 * call in a lambda, sometimes tags it with the request name "batch", and passes the caller's
 * callback along. request runs the call, turns a successful payload into a mutable response map,
 * and gives it to PostResponseValidator; on an error result or a thrown exception it calls the
 * callback with an MPError. refund chains two steps: it first fetches the open batch, then
 * RefundCallback, which receives this instance, issues the follow-up.
 */
package com.torsabex.mirefen.valorsdk.api

import com.torsabex.mirefen.valorsdk.data.NetworkResult
import com.torsabex.mirefen.valorsdk.data.ValorRepository
import com.torsabex.mirefen.valorsdk.model.Gateway
import com.torsabex.mirefen.valorsdk.model.MPError
import com.torsabex.mirefen.valorsdk.model.PaymentRequestObject
import com.torsabex.mirefen.valorsdk.utils.PostResponseValidator
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The repository is the only field and no mutable state is kept. Since request never switches
 * dispatchers, callbacks run in the coroutine context of whoever called the suspend method.
 */
internal class CloudValorSdk(
    val repo: ValorRepository
) : ValorSdk {

    override suspend fun init(function: (HashMap<String, Any?>?, MPError?) -> Unit) {
        TODO("Not yet implemented")
    }

    /**
     * No requestName is given, so the validator receives null for this call.
     */
    override suspend fun paymentLocalStatus(req: PaymentRequestObject, function: (HashMap<String, Any?>?, MPError?) -> Unit) {
        request(
            call = {repo.paymentLocalStatus(req)},
            function = function
        )
    }

    /**
     * enableDualPricing is passed to the repository unchanged, and no requestName is set.
     */
    override suspend fun paymentPublish(
        req: PaymentRequestObject,
        enableDualPricing: Boolean,
        function: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        request(
            call = { repo.paymentPublish(req, enableDualPricing) },
            function = function
        )
    }

    override suspend fun cancelTransaction(
        req: PaymentRequestObject,
        function: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        request(
            call = { repo.cancelTransaction(req) },
            function = function
        )
    }

    override suspend fun transactionStatus(
        req: PaymentRequestObject,
        transactionId: String,
        function: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        request(
            call = { repo.transactionStatus(req, transactionId) },
            function = function
        )
    }

    /**
     * Only shippingCountry and enableDualPricing are added to the request object. The "batch" tag
     * goes to the validator together with the response.
     */
    override suspend fun tokenPaymentMerchantApi(
        req: PaymentRequestObject,
        shippingCountry: String,
        enableDualPricing: Boolean,
        function: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        request(
            call = {
                repo.tokenPaymentMerchantApi(
                    req,
                    shippingCountry,
                    enableDualPricing
                )
            },
            requestName = "batch",
            function = function
        )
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
        function: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        // The refund is not sent straight away. A first page of the open batch, up to 100 entries
        // from offset 0, is fetched first. Its validated result reaches RefundCallback, which gets
        // this instance so it can make the next SDK call with the given amount and surcharge
        // indicator.
        request(
            call = {
                repo.openBatch(
                    gateway = gateway,
                    limit = 100,
                    offset = 0
                )
            },
            requestName = "batch",
            // Voids a full refund of a transaction still in the open batch, else refunds it on the host.
            function = RefundCallback(function, transactionRef, refundAction, isFullRefundVoidAllowed, this, gateway, surchargeIndicator, amount)
        )
    }

    /**
     * Same repository call that refund uses, but with the caller's own limit and offset for
     * paging.
     */
    override suspend fun openBatch(
        gateway: Gateway,
        limit: Int,
        offset: Int,
        function: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        request(
            call = {
                repo.openBatch(
                    gateway = gateway,
                    limit = limit,
                    offset = offset
                )
                },requestName = "batch",
            function = function
        )
    }

    /**
     * isCloud, enableDualPricing and surchargeIndicator go to the repository by position, in the
     * order listed in the call. There is no requestName, so the validator receives null.
     */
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
        function: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        request(
            call = {
                repo.capture(
                    isCloud,
                    payReq,
                    gateway,
                    transactionRef,
                    transactionNumber,
                    amount,
                    surchargeIndicator,
                    enableDualPricing
                )
            },
            function = function
        )
    }

    /**
     * refTxnId identifies the transaction to void and is passed to the repository as it is.
     */
    override suspend fun voidTx(
        gateway: Gateway,
        refTxnId: String,
        surchargeIndicator: Int,
        function: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        request(
            call = {
                repo.voidTx(gateway, refTxnId, surchargeIndicator)
            },
            requestName = "batch",
            function = function
        )
    }

    override suspend fun tipAdjust(
        gateway: Gateway,
        transactionRef: String,
        tipAmount: Double,
        function: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        request(
            call = {
                repo.tipAdjust(gateway, transactionRef, tipAmount)
            },
            requestName = "batch",
            function = function
        )
    }

    /**
     * Argument order differs from this method's signature: the repository call takes
     * enableDualPricing before transactionRef.
     */
    override suspend fun incrementalAuth(
        req: PaymentRequestObject,
        transactionRef: String,
        enableDualPricing: Boolean,
        surchargeIndicator: Int,
        function: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        request(
            call = {
                repo.incrementalAuth(req, enableDualPricing, transactionRef, surchargeIndicator)
            },
            requestName = "batch",
            function = function
        )
    }

    override suspend fun tipRefundOpenBatch(
        gateway: Gateway,
        transactionRef: String,
        transactionNumber: String,
        function: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        request(
            call = {
                repo.tipRefundOpenBatch(gateway, transactionRef, transactionNumber)
            },
            requestName = "batch",
            function = function
        )
    }

    /**
     * amount, preTipAmount and tipSurcharge are passed by position, so swapping any two Double
     * parameters would still compile but send the wrong values.
     */
    override suspend fun completion(
        gateway: Gateway,
        transactionRef: String,
        transactionNumber: String,
        amount: Double,
        preTipAmount: Double,
        tipSurcharge: Double,
        function: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        request(
            call = {
                repo.completion(
                    gateway,
                    transactionRef,
                    transactionNumber,
                    amount,
                    preTipAmount,
                    tipSurcharge
                )
            },
            function = function
        )
    }

    override suspend fun batchSummary(
        gateway: Gateway,
        function: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        request(
            call = {
                repo.batchSummary(
                    gateway = gateway
                )
            },
            requestName = "batch",
            function = function
        )
    }

    override suspend fun transactionSummary(
        gateway: Gateway,
        function: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        request(
            call = {
                repo.transactionSummary(
                    gateway = gateway
                )
            },
            function = function
        )
    }

    /**
     * Arguments go by position in the order isCloud, batchNo, limit, offset, gateway, which
     * matches the repository call shown here.
     */
    override suspend fun batchClose(
        isCloud: Boolean,
        batchNo: String,
        limit: Int,
        offset: Int,
        gateway: Gateway,
        function: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        request(
            call = {
                repo.batchClose(
                    isCloud,
                    batchNo,
                    limit,
                    offset,
                    gateway
                )
            },
            requestName = "batch",
            function = function
        )
    }

    /**
     * Like transactionSummary, this call has no requestName.
     */
    override suspend fun getSignature(
        gateway: Gateway,
        function: (HashMap<String, Any?>?, MPError?) -> Unit
    ) {
        request(
            call = {
                repo.getSignature(
                    gateway
                )
            },
            function = function
        )
    }

    /**
     * function is noinline because it is passed on as a value to the validator and used in the
     * error branches. Any Throwable from the call or the validator, other than cancellation, is
     * turned into an MPError for the caller.
     */
    private suspend inline fun request(
        call: suspend () -> NetworkResult<Map<String, Any?>>,
        noinline function: (HashMap<String, Any?>?, MPError?) -> Unit,
        requestName: String? = null
    ) {
        // The try covers both the call and the validator. An exception thrown by the callback
        // while the validator runs is caught here too, and the callback is then invoked a second
        // time with an MPError.
        try {
            when (val result = call()) {

                is NetworkResult.Success -> {

                    // raw is the decoded payload map from the repository.
                    val raw = result.data

                    // Prefer the nested "response" map (with the top-level error_no), else the whole payload
                    val response =
                        (raw["response"] as? Map<*, *>)?.toMutableMap()
                            ?.apply {
                                // toMutableMap works on a copy, so raw stays unchanged. A
                                // top-level error_no overwrites any error_no inside the nested
                                // map. Example: {response:{status:ok}, error_no:5} gives
                                // {status:ok, error_no:5}. If "response" is missing or is not a
                                // map, the cast yields null and a copy of raw is used instead.
                                raw["error_no"]?.let { this["error_no"] = it }
                            }
                            ?: raw.takeIf { it.isNotEmpty() }?.toMutableMap()

                    // The elvis fallback only applies when the nested value is null, not when it
                    // is empty. So {response:{}} with no error_no produces an empty map and is
                    // reported here. An empty raw with no usable nested map gives null and is
                    // reported here as well.
                    if (response.isNullOrEmpty()) {
                        function(null, MPError("Invalid response format"))
                        return
                    }

                    // On this path request does not call the callback itself. The validator
                    // decides what the callback receives, using the copied map and requestName.
                    PostResponseValidator.validateResponse(response, function, requestName)
                }

                is NetworkResult.Error -> {
                    // An error result with a null message is reported as "Unknown error".
                    function(null, MPError(result.message ?: "Unknown error"))
                }
            }

        } catch (t: Throwable) {
            // Cancellation is rethrown so that coroutine cancellation keeps propagating instead of
            // reaching the caller as a payment error.
            if (t is CancellationException) throw t
            // Any other throwable, including one from the validator, reaches the caller as an
            // MPError. A null message becomes "Unexpected error".
            function(null, MPError(t.message ?: "Unexpected error"))
        }
    }
}
