/*
 * Builds JSON POST requests for a payment gateway and turns each reply into a NetworkResult. Every
 * public call takes its endpoint and credentials from a Gateway, either passed in directly or read
 * from PaymentRequestObject.gateway. It appends a query path to the base URL, wraps the fields
 * with bodyOf, sends them through DynamicApi.post and hands the Retrofit response to parse. Sale,
 * pay-page, device-capture and incremental-auth calls first run computeAmounts to split the
 * request amount into a base amount and a tip string. The class keeps no state beyond the api and
 * Gson instances, so calls can be made in any order; in cloud mode batchClose runs settlement
 * itself before it asks for the closed batch.
 */
package com.torsabex.mirefen.valorsdk.data

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsabex.mirefen.valorsdk.api.DynamicApi
import com.torsabex.mirefen.valorsdk.model.EntryType
import com.torsabex.mirefen.valorsdk.model.Gateway
import com.torsabex.mirefen.valorsdk.model.PaymentRequestObject
import java.util.Locale
import java.util.UUID
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * The same Gson instance writes request maps in bodyOf and reads replies in parse, so any custom
 * Gson settings apply in both directions.
 */
class ValorRepository(
    private val api: DynamicApi,
    private val gson: Gson = Gson()
) {

    // ------------------- helpers -------------------
    private fun noTrailingSlash(url: String) = url.trimEnd('/')

    private fun buildBaseUrl(url: String, port: String?): String =
        if (port.isNullOrBlank()) noTrailingSlash(url) else "${noTrailingSlash(url)}:$port"

    /**
     * Locale.US keeps the decimal separator a dot whatever the device locale is. Example: 12.5
     * becomes "12.50" and -3.0 becomes "-3.00".
     */
    private fun round2(d: Double): String = String.format(Locale.US, "%.2f", d)

    /**
     * Surcharge-discount logic:
     * - If gateway.hideCashCardPrompt == 2 AND dual pricing enabled -> subtract pre-surcharge and tip surcharge
     *   from base, and drop the tip surcharge
     * - Always subtract tip amount and the remaining tip surcharge from total
     */
    private fun computeAmounts(
        gateway: Gateway,
        baseAmount: Double,
        tipAmount: Double,
        tipSurcharge: Double,
        preSurcharge: Double,
        enableDualPricing: Boolean
    ): Pair<String, String?> {
        var total = baseAmount
        var tipSurchargeEff = tipSurcharge

        if (gateway.hideCashCardPrompt == 2 && enableDualPricing) {
            total = total - preSurcharge - tipSurcharge
            tipSurchargeEff = 0.0
        }

        // Without the dual-pricing branch the same inputs give 110 - 10 - 0.4 = 99.6 and a tip of
        // "10.40". The tip surcharge moves out of the amount and into the tip.
        total = total - tipAmount - tipSurchargeEff

        val amountStr = round2(total)
        // The tip string is null when tipAmount is zero or negative, even if a tip surcharge
        // remains. Callers treat null as a signal to leave the tip field out of the body.
        val tipAmountStr = if (tipAmount > 0.0) round2(tipAmount + tipSurchargeEff) else null
        return amountStr to tipAmountStr
    }

    /**
     * Every request is sent as UTF-8 JSON. Gson by default leaves out map entries whose value is
     * null, so keys mapped to null do not appear in the body.
     */
    private fun bodyOf(map: Map<String, Any?>): RequestBody =
        gson.toJson(map).toRequestBody("application/json; charset=utf-8".toMediaType())

    /**
     * Only a 2xx response becomes Success, holding the reply decoded as a string-keyed map. A
     * non-2xx response becomes Error with the HTTP code and the raw error text. A 2xx response
     * with no body, or any exception while decoding, becomes Error with code -1.
     */
    private fun parse(resp: Response<ResponseBody>): NetworkResult<HashMap<String, Any>> = try {
        if (resp.isSuccessful) {
            val stream = resp.body()?.charStream()
                ?: return NetworkResult.Error(-1, "Empty response body")
            // With Object values Gson decodes every JSON number as a Double. Callers reading
            // numeric fields therefore see 1.0 rather than 1.
            val type = object : TypeToken<HashMap<String, Any>>() {}.type
            NetworkResult.Success(gson.fromJson(stream, type))
        } else {
            val err = resp.errorBody()?.string()
            NetworkResult.Error(resp.code(), err)
        }
    } catch (t: Exception) {
        NetworkResult.Error(-1, t.message)
    } finally {
        // The finally block closes both bodies on every path, including the early return and
        // exceptions, so the connection is released. runCatching stops a failure while closing
        // from replacing the result already computed.
        runCatching { resp.body()?.close() }
        runCatching { resp.errorBody()?.close() }
    }

    // ---------------------------------------------------------
    // GATEWAY CALLS
    // ---------------------------------------------------------

    /** /?txn_status */
    suspend fun paymentLocalStatus(payReq: PaymentRequestObject): NetworkResult<HashMap<String, Any>> {
        // A request with no gateway fails before any network call. The Error carries a null code
        // instead of an HTTP status.
        val gateway = payReq.gateway ?: return NetworkResult.Error(null, "Missing gateway")
        // This call looks up the request's own refID. transactionStatus sends the same body shape
        // but takes the id from the caller.
        val url = buildBaseUrl(gateway.gateWayURL, gateway.communicationPort) + "/?txn_status"
        val body = mapOf(
            "appid"     to gateway.apiSecretKey,
            "appkey"    to gateway.apiKey,
            "epi"       to gateway.ccTerminalSN,
            "txn_type"  to "vc_status",
            "req_txn_id" to payReq.refID
        )
        return parse(api.post(url, bodyOf(body)))
    }

    /**
     * /?status=  (Sale / manual card / EBT) via vc_publish
     */
    suspend fun paymentPublish(
        payReq: PaymentRequestObject,
        enableDualPricing: Boolean,
        ebtType: String? = payReq.customFields?.get("ebtType") as? String
    ): NetworkResult<HashMap<String, Any>> {
        val gateway = payReq.gateway ?: return NetworkResult.Error(null, "Missing gateway")
        val url = buildBaseUrl(gateway.gateWayURL, gateway.communicationPort) + "/?status="

        // The branches are checked top to bottom. An EBT entry type (its enum name compared
        // ignoring case) gives "4" only when ebtType is exactly "ebtcash", with case mattering.
        // Any other or null ebtType gives "3". DEBIT gives "2", and every other entry type gives
        // "1". ebtType defaults to the customFields entry, and a value that is not a String
        // becomes null.
        val tranMode = when {
            payReq.entryType.name.equals("EBT", true) && ebtType == "ebtcash" -> "4"
            payReq.entryType.name.equals("EBT", true)                         -> "3"
            payReq.entryType == EntryType.DEBIT                                -> "2"
            else                                                               -> "1"
        }
        // Only a transType of "sale", in any case, maps to "1". Every other value maps to "3".
        val tranCode = if (payReq.transType.equals("sale", true)) "1" else "3"

        // Null optional amounts on the request count as zero here.
        val (amount, tipAmount) = computeAmounts(
            gateway         = gateway,
            baseAmount      = payReq.amount,
            tipAmount       = payReq.preTipAmount ?: 0.0,
            tipSurcharge    = payReq.tipSurCharge ?: 0.0,
            preSurcharge    = payReq.surChargeAmount ?: 0.0,
            enableDualPricing = enableDualPricing
        )

        val payload = mutableMapOf<String, Any?>(
            "TRAN_MODE" to tranMode,
            "TRAN_CODE" to tranCode,
            "AMOUNT"    to amount,
            "TIP_ENTRY" to "1",
            "SIGNATURE" to "1"
        )
        // TIP_AMOUNT is present only when computeAmounts returned a tip string, which happens only
        // for a positive preTipAmount.
        tipAmount?.let { payload["TIP_AMOUNT"] = it }

        // A stored token is reused only for a resale request with a non-blank token. Otherwise the
        // body asks for a new token, so token and GENERATE_TOKEN are never sent together.
        if (payReq.isFromResale && !payReq.token.isNullOrBlank()) {
            payload["token"] = payReq.token
        } else {
            payload["GENERATE_TOKEN"] = "1"
        }
        // Here the refID travels inside the payload. The status calls send it at top level as
        // req_txn_id.
        payload["REQ_TXN_ID"] = payReq.refID

        // Unlike the status calls, publish bodies add channel_id from apiPublicKey and nest the
        // transaction fields under payload.
        val body = mapOf(
            "appid"      to gateway.apiSecretKey,
            "appkey"     to gateway.apiKey,
            "epi"        to gateway.ccTerminalSN,
            "txn_type"   to "vc_publish",
            "channel_id" to gateway.apiPublicKey,
            "payload"    to payload
        )
        return parse(api.post(url, bodyOf(body)))
    }

    /** /?cancel */
    suspend fun cancelTransaction(payReq: PaymentRequestObject): NetworkResult<HashMap<String, Any>> {
        val gateway = payReq.gateway ?: return NetworkResult.Error(null, "Missing gateway")
        val url = buildBaseUrl(gateway.gateWayURL, gateway.communicationPort) + "/?cancel"
        // The body names no transaction id, only the terminal credentials and the channel.
        val body = mapOf(
            "appid"      to gateway.apiSecretKey,
            "appkey"     to gateway.apiKey,
            "epi"        to gateway.ccTerminalSN,
            "txn_type"   to "vc_cancel",
            "channel_id" to gateway.apiPublicKey
        )
        return parse(api.post(url, bodyOf(body)))
    }

    /** /?txn_status for a specific req_txn_id */
    suspend fun transactionStatus(payReq: PaymentRequestObject, transactionId: String): NetworkResult<HashMap<String, Any>> {
        val gateway = payReq.gateway ?: return NetworkResult.Error(null, "Missing gateway")
        val url = buildBaseUrl(gateway.gateWayURL, gateway.communicationPort) + "/?txn_status"
        // payReq supplies only the gateway here. The id looked up is whatever transactionId the
        // caller passes.
        val body = mapOf(
            "appid"      to gateway.apiSecretKey,
            "appkey"     to gateway.apiKey,
            "epi"        to gateway.ccTerminalSN,
            "txn_type"   to "vc_status",
            "req_txn_id" to transactionId
        )
        return parse(api.post(url, bodyOf(body)))
    }

    /** /?pagesale= (Merchant-hosted pay page) */
    suspend fun tokenPaymentMerchantApi(
        payReq: PaymentRequestObject,
        shippingCountry: String,
        enableDualPricing: Boolean
    ): NetworkResult<HashMap<String, Any>> {
        val gateway = payReq.gateway ?: return NetworkResult.Error(null, "Missing gateway")
        val url = buildBaseUrl(gateway.gateWayURL, gateway.communicationPort) + "/?pagesale="

        val (amountStr, tipAmountStr) = computeAmounts(
            gateway,
            payReq.amount,
            payReq.preTipAmount ?: 0.0,
            payReq.tipSurCharge ?: 0.0,
            payReq.surChargeAmount ?: 0.0,
            enableDualPricing
        )

        // The computed amount string goes at top level as amount, not inside a payload.
        val body = mutableMapOf<String, Any?>(
            "appid"   to gateway.apiSecretKey,
            "appkey"  to gateway.apiKey,
            "epi"     to gateway.ccTerminalSN,
            "txn_type" to "sale",
            "shipping_country" to shippingCountry,
            "amount" to amountStr
        )
        // The token is added whenever it is non-blank, without the resale check that
        // paymentPublish applies.
        if (!payReq.token.isNullOrBlank()) body["token"] = payReq.token
        // Both surcharge fields depend on a positive surChargeAmount. surchargeAmount is sent as
        // the raw Double, while amount is a formatted string.
        if ((payReq.surChargeAmount ?: 0.0) > 0.0) body["surchargeIndicator"] = "1"
        if ((payReq.surChargeAmount ?: 0.0) > 0.0) body["surchargeAmount"] = payReq.surChargeAmount
        // The snake-case key tip_amount is used here, and only when computeAmounts produced a tip.
        tipAmountStr?.let { body["tip_amount"] = it }

        return parse(api.post(url, bodyOf(body)))
    }

    /** /?refund= */
    suspend fun refund(
        gateway: Gateway,
        transactionRef: String,
        amount: Double,
        surchargeIndicator: Int
    ): NetworkResult<HashMap<String, Any>> {
        val url = buildBaseUrl(gateway.gateWayURL, gateway.communicationPort) + "/?refund="
        // amount is rounded to a two-decimal string. sale_refund is the fixed number 1, and
        // surchargeIndicator goes through as an Int.
        val body = mapOf(
            "appid"     to gateway.apiSecretKey,
            "appkey"    to gateway.apiKey,
            "epi"       to gateway.ccTerminalSN,
            "txn_type"  to "refund",
            "amount"    to round2(amount),
            "ref_txn_id" to transactionRef,
            "sale_refund" to 1,
            "surchargeIndicator" to surchargeIndicator
        )
        return parse(api.post(url, bodyOf(body)))
    }

    /** /?OpenBatch= with limit/offset pagination */
    suspend fun openBatch(
        gateway: Gateway,
        limit: Int,
        offset: Int
    ): NetworkResult<HashMap<String, Any>> {
        val url = buildBaseUrl(gateway.gateWayURL, gateway.communicationPort) + "/?OpenBatch="
        // limit and offset are passed on unchanged, with no bounds check in this method.
        val body = mapOf(
            "appid"    to gateway.apiSecretKey,
            "appkey"   to gateway.apiKey,
            "epi"      to gateway.ccTerminalSN,
            "txn_type" to "openbatch",
            "limit"    to limit,
            "offset"   to offset
        )
        return parse(api.post(url, bodyOf(body)))
    }

    /**
     * Capture flows:
     * - Cloud:  /?capture=  with ref_txn_id
     * - Device: /?status=   (vc_publish, TRAN_CODE 4)
     */
    suspend fun capture(
        isCloud: Boolean,
        payReq: PaymentRequestObject,           // used by device capture
        gateway: Gateway,
        transactionRef: String,                 // used by cloud capture
        transactionNumber: String,              // used by device capture
        amount: Double,
        surchargeIndicator: Int,                // used by cloud capture
        enableDualPricing: Boolean
    ): NetworkResult<HashMap<String, Any>> {

        // The cloud path builds its body only from gateway, transactionRef, amount and
        // surchargeIndicator.
        if (isCloud) {
            val url = buildBaseUrl(gateway.gateWayURL, gateway.communicationPort) + "/?capture="
            val body = mapOf(
                "appid"     to gateway.apiSecretKey,
                "appkey"    to gateway.apiKey,
                "epi"       to gateway.ccTerminalSN,
                "txn_type"  to "capture",
                "amount"    to round2(amount),
                "ref_txn_id" to transactionRef,
                "surchargeIndicator" to surchargeIndicator
            )
            return parse(api.post(url, bodyOf(body)))
        }

        // device capture
        val g = payReq.gateway ?: return NetworkResult.Error(null, "Missing gateway")
        // The device path takes the gateway and all amounts from payReq.
        val url = buildBaseUrl(g.gateWayURL, g.communicationPort) + "/?status="

        val (amountStr0, tipAmountStr) = computeAmounts(
            g,
            payReq.amount,
            payReq.preTipAmount ?: 0.0,
            payReq.tipSurCharge ?: 0.0,
            payReq.surChargeAmount ?: 0.0,
            enableDualPricing
        )
        // AMOUNT on this path is in minor units as a Double, so Gson writes it as a number.
        // Example: "96.60" becomes 9660.0, whereas paymentPublish sends AMOUNT as a string.
        val amountStrInt = Math.round(amountStr0.toDouble() * 100).toDouble()

        // TRAN_MODE "0" and TRAN_CODE "4" are fixed here; the entry-type mapping from
        // paymentPublish is not applied.
        val payload = mutableMapOf<String, Any?>(
            "TRAN_MODE" to "0",
            "TRAN_CODE" to "4",
            "AMOUNT"    to amountStrInt,
            "REQ_TXN_ID" to payReq.refID
        )
        // The tip here is preTipAmount plus any remaining tip surcharge. It is added only when
        // positive.
        payReq.preTipAmount?.let {
            // When the tip is positive, computeAmounts always returns a string, so the round2(it)
            // fallback does not change the result. Example: tip 10 with tip surcharge 0.4 and no
            // dual-pricing reduction sends "10.40".
            if (it > 0.0) {
                payload["TIP_ENTRY"] = "1"
                payload["TIP_AMOUNT"] = tipAmountStr ?: round2(it)
            }
        }
        // The token rule is the same as in paymentPublish: reuse a token only for resale,
        // otherwise ask for a new one.
        if (payReq.isFromResale && !payReq.token.isNullOrBlank()) payload["token"] = payReq.token
        else payload["GENERATE_TOKEN"] = "1"

        // transactionNumber is placed in TRAN_NO. REQ_TXN_ID is set again to the same refID that
        // the map was created with.
        payload["TRAN_NO"] = transactionNumber
        payload["REQ_TXN_ID"] = payReq.refID

        val body = mapOf(
            "appid"      to g.apiSecretKey,
            "appkey"     to g.apiKey,
            "epi"        to g.ccTerminalSN,
            "txn_type"   to "vc_publish",
            "channel_id" to g.apiPublicKey,
            "payload"    to payload
        )
        return parse(api.post(url, bodyOf(body)))
    }

    /** /?void=  */
    suspend fun voidTx(
        gateway: Gateway,
        refTxnId: String,
        surchargeIndicator: Int,
        amount: Double? = null        // optional void amount
    ): NetworkResult<HashMap<String, Any>> {
        val url = buildBaseUrl(gateway.gateWayURL, gateway.communicationPort) + "/?void="
        val body = mutableMapOf<String, Any?>(
            "appid"     to gateway.apiSecretKey,
            "appkey"    to gateway.apiKey,
            "epi"       to gateway.ccTerminalSN,
            "txn_type"  to "void",
            "ref_txn_id" to refTxnId,
            "surchargeIndicator" to surchargeIndicator
        )
        // amount is added only when the caller gives one. Unlike refund and capture, it is sent as
        // the raw Double with no two-decimal formatting.
        amount?.let { body["amount"] = it }
        return parse(api.post(url, bodyOf(body)))
    }

    /** /?tipAdjust=  */
    suspend fun tipAdjust(
        gateway: Gateway,
        transactionRef: String,
        tipAmount: Double
    ): NetworkResult<HashMap<String, Any>> {
        val url = buildBaseUrl(gateway.gateWayURL, gateway.communicationPort) + "/?tipAdjust="
        // The tip goes in the amount field as a raw Double, with no separate tip key and no
        // rounding.
        val body = mapOf(
            "appid"      to gateway.apiSecretKey,
            "appkey"     to gateway.apiKey,
            "epi"        to gateway.ccTerminalSN,
            "amount"     to tipAmount,
            "txn_type"   to "tipadjust",
            "ref_txn_id" to transactionRef
        )
        return parse(api.post(url, bodyOf(body)))
    }

    /** /?incremenal_auth  */
    suspend fun incrementalAuth(
        payReq: PaymentRequestObject,
        enableDualPricing: Boolean,
        transactionRef: String,
        surchargeIndicator: Int
    ): NetworkResult<HashMap<String, Any>> {
        val gateway = payReq.gateway ?: return NetworkResult.Error(null, "Missing gateway")
        val url = buildBaseUrl(gateway.gateWayURL, gateway.communicationPort) + "/?incremenal_auth"

        val (amount, tipAmountStr) = computeAmounts(
            gateway,
            payReq.amount,
            payReq.preTipAmount ?: 0.0,
            payReq.tipSurCharge ?: 0.0,
            payReq.surChargeAmount ?: 0.0,
            enableDualPricing
        )

        val body = mutableMapOf<String, Any?>(
            "appid"      to gateway.apiSecretKey,
            "appkey"     to gateway.apiKey,
            "epi"        to gateway.ccTerminalSN,
            "txn_type"   to "incremental_auth",
            "amount"     to amount,
            "ref_txn_id" to transactionRef,
            "surchargeIndicator" to surchargeIndicator
        )
        if (!payReq.token.isNullOrBlank()) body["token"] = payReq.token
        if ((payReq.surChargeAmount ?: 0.0) > 0.0) body["surchargeIndicator"] = "1"
        // This call uses the camel-case key tipAmount, unlike tip_amount in
        // tokenPaymentMerchantApi.
        tipAmountStr?.let { body["tipAmount"] = it }
        // surchargeAmount is sent as the Double's toString, so 3.0 becomes "3.0" rather than
        // round2's "3.00".
        if ((payReq.surChargeAmount ?: 0.0) > 0.0) body["surchargeAmount"] = payReq.surChargeAmount.toString()

        return parse(api.post(url, bodyOf(body)))
    }

    /** /?status= with vc_publish TRAN_CODE 20 */
    suspend fun tipRefundOpenBatch(
        gateway: Gateway,
        transactionRef: String,
        transactionNumber: String
    ): NetworkResult<HashMap<String, Any>> {
        val url = buildBaseUrl(gateway.gateWayURL, gateway.communicationPort) + "/?status="
        // transactionRef goes into REQ_TXN_ID inside the payload, and the tip is forced to "0.00".
        // No amount is sent.
        val payload = mapOf(
            "TRAN_MODE" to "0",
            "TRAN_CODE" to "20",
            "TIP_AMOUNT" to "0.00",
            "TRAN_NO" to transactionNumber,
            "REQ_TXN_ID" to transactionRef
        )
        val body = mapOf(
            "appid"      to gateway.apiSecretKey,
            "appkey"     to gateway.apiKey,
            "epi"        to gateway.ccTerminalSN,
            "txn_type"   to "vc_publish",
            "channel_id" to gateway.apiPublicKey,
            "payload"    to payload
        )
        return parse(api.post(url, bodyOf(body)))
    }

    /** Completion via vc_publish TRAN_CODE 4 */
    suspend fun completion(
        gateway: Gateway,
        transactionRef: String,
        transactionNumber: String,
        amount: Double,
        preTipAmount: Double = 0.0,
        tipSurcharge: Double = 0.0
    ): NetworkResult<HashMap<String, Any>> {
        val url = buildBaseUrl(gateway.gateWayURL, gateway.communicationPort) + "/?status="

        // The caller passes the full amount, and the tip and tip surcharge are taken out here
        // without computeAmounts' dual-pricing branch. Example: amount 110, tip 10 and surcharge
        // 0.4 give AMOUNT "99.60" and TIP_AMOUNT "10.40".
        val baseAmount = round2(amount - preTipAmount - tipSurcharge)
        val payload = mutableMapOf<String, Any?>(
            "TRAN_MODE" to "0",
            "TRAN_CODE" to "4",
            "AMOUNT"    to baseAmount,
            "REQ_TXN_ID" to transactionRef,
            "TRAN_NO"    to transactionNumber
        )
        // With a zero tip, the tip surcharge is still subtracted from AMOUNT, but no tip field is
        // sent.
        if (preTipAmount > 0.0) {
            payload["TIP_ENTRY"] = "1"
            payload["TIP_AMOUNT"] = round2(preTipAmount + tipSurcharge)
        }

        val body = mapOf(
            "appid"      to gateway.apiSecretKey,
            "appkey"     to gateway.apiKey,
            "epi"        to gateway.ccTerminalSN,
            "txn_type"   to "vc_publish",
            "channel_id" to gateway.apiPublicKey,
            "payload"    to payload
        )
        return parse(api.post(url, bodyOf(body)))
    }

    /** /?status= with vc_publish TRAN_CODE 12 (REPORTS=3) */
    suspend fun batchSummary(gateway: Gateway): NetworkResult<HashMap<String, Any>> {
        val url = buildBaseUrl(gateway.gateWayURL, gateway.communicationPort) + "/?status="
        // A new random UUID is made for each call. The caller neither supplies it nor gets it back
        // from this method.
        val txnId = UUID.randomUUID().toString()
        val payload = mapOf(
            "TRAN_MODE" to "0",
            "TRAN_CODE" to "12",
            "REPORTS"   to "3",
            "REQ_TXN_ID" to txnId
        )
        val body = mapOf(
            "appid"      to gateway.apiSecretKey,
            "appkey"     to gateway.apiKey,
            "epi"        to gateway.ccTerminalSN,
            "txn_type"   to "vc_publish",
            "channel_id" to gateway.apiPublicKey,
            "payload"    to payload
        )
        return parse(api.post(url, bodyOf(body)))
    }

    /** POST {gatewayUrl}/spin/v2/Report/Daily with TPN/AUTHKEY */
    suspend fun transactionSummary(gateway: Gateway): NetworkResult<HashMap<String, Any>> {
        // The communication port is not appended here. The body uses serialNumber and
        // gatewayPassword instead of the app keys.
        val url = noTrailingSlash(gateway.gateWayURL) + "/spin/v2/Report/Daily"
        val body = mapOf(
            "Tpn" to gateway.serialNumber,
            "Authkey" to gateway.gatewayPassword
        )
        return parse(api.post(url, bodyOf(body)))
    }

    /**
     * Batch close:
     * - Device: /?status= vc_publish TRAN_CODE 9
     * - Cloud:  after settlement(), /?closedBatch= with limit/offset
     */
    suspend fun batchClose(
        isCloud: Boolean,
        batchNo: String?,
        limit: Int,
        offset: Int,
        gateway: Gateway
    ): NetworkResult<HashMap<String, Any>> {
        // Device mode sends one publish with TRAN_CODE "9" and a new random REQ_TXN_ID; limit,
        // offset and batchNo are not used on this path.
        if (!isCloud) {
            val url = buildBaseUrl(gateway.gateWayURL, gateway.communicationPort) + "/?status="
            val payload = mapOf(
                "TRAN_MODE" to "0",
                "TRAN_CODE" to "9",
                "REQ_TXN_ID" to UUID.randomUUID().toString()
            )
            val body = mapOf(
                "appid"      to gateway.apiSecretKey,
                "appkey"     to gateway.apiKey,
                "epi"        to gateway.ccTerminalSN,
                "txn_type"   to "vc_publish",
                "channel_id" to gateway.apiPublicKey,
                "payload"    to payload
            )
            return parse(api.post(url, bodyOf(body)))
        } else {
            // cloud: settlement then closedBatch
            val settled = settlement(gateway)
            // A transport or HTTP failure from settlement is returned unchanged, and closedBatch
            // is not requested.
            if (settled is NetworkResult.Error) return settled
            // A settlement answered with an error_no other than S00 was refused as well.
            if (settled is NetworkResult.Success && settled.data["error_no"]?.let { it != "S00" } == true) return settled
            val url = buildBaseUrl(gateway.gateWayURL, gateway.communicationPort) + "/?closedBatch="
            // batchNo may be null, in which case the batchNO key is left out of the JSON.
            val body = mapOf(
                "appid"    to gateway.apiSecretKey,
                "appkey"   to gateway.apiKey,
                "txn_type" to "closedbatch",
                "epi"      to gateway.ccTerminalSN,
                "batchNO"  to batchNo,
                "limit"    to limit,
                "offset"   to offset
            )
            return parse(api.post(url, bodyOf(body)))
        }
    }

    /** Settlement trigger: /?settlement */
    suspend fun settlement(gateway: Gateway): NetworkResult<HashMap<String, Any>> {
        // batchClose also calls this in cloud mode. The body carries no batch number or paging
        // range.
        val url = buildBaseUrl(gateway.gateWayURL, gateway.communicationPort) + "/?settlement"
        val body = mapOf(
            "appid"    to gateway.apiSecretKey,
            "appkey"   to gateway.apiKey,
            "txn_type" to "settlement",
            "epi"      to gateway.ccTerminalSN
        )
        return parse(api.post(url, bodyOf(body)))
    }

    /**
     * POST {gatewayUrl}/spin/v2/Common/GetSignature
     */
    suspend fun getSignature(gateway: Gateway): NetworkResult<HashMap<String, Any>> {
        // The slash check keeps the path from doubling a single slash. Like transactionSummary,
        // this call ignores communicationPort, and only one trailing slash is absorbed, unlike
        // noTrailingSlash.
        val url = if (gateway.gateWayURL.endsWith("/")) {
            gateway.gateWayURL + "spin/v2/Common/GetSignature"
        } else {
            gateway.gateWayURL + "/spin/v2/Common/GetSignature"
        }
        // CustomFields is sent as an empty JSON object, and ReferenceId is a new random UUID on
        // each call.
        val body = mapOf(
            "Authkey"  to gateway.gatewayPassword,
            "CustomFields" to emptyMap<String, Any>(),
            "Tpn"      to gateway.serialNumber,
            "ReferenceId" to UUID.randomUUID().toString()
        )
        return parse(api.post(url, bodyOf(body)))
    }
}
