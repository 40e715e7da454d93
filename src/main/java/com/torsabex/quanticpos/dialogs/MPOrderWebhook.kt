/*
 * Posts an order to a third-party callback URL, once for each check, adding credit-surcharge
 * ratios and an HMAC signature header when they apply. pushOrderUsingWebhook gets each check's URL
 * from generateCallbackURL. It computes the order-level surcharge values once into a shared
 * extraParams map and stores the per-check values under the check ID. It then asks
 * MPOrderWebhookResponseHandler for the payload and its hash. lastPayload, keyed first by
 * third-party key and then by check ID, keeps the last hash sent so that an unchanged check is not
 * posted again. The callback runs once for each check that is actually posted.
 */
package com.torsabex.quanticpos.dialogs

import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.hmacSHA256Sign
import com.torsabex.quanticpos.helpers.hmacSHA256Verify
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.helpers.webhook.MPOrderWebhookResponseHandler
import com.torsabex.quanticpos.managers.MPCacheManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.torsabex.quanticpos.model.cbmodels.CBCreditSurcharge
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.utils.CryptoUtils
import kotlin.text.Charsets

object MPOrderWebhook {

    var venueID: String? = null
    var enabled: Boolean = false
    /**
     * Maps a third-party key to a map of check ID to payload hash; being held in an object, it
     * persists across calls for the life of the process.
     */
    private var lastPayload = mutableMapOf<String, MutableMap<String, String>>()

    fun initializeHelper(venueID: String) {
        this.venueID = venueID
    }

    /**
     * Returns the configured callbackURL with its "$checkID" and "$orderID" placeholders replaced
     * by the encrypted IDs, so a template ending in /$orderID/$checkID becomes /<encrypted
     * order>/<encrypted check>. It returns an empty string if either ID fails to encrypt, the key
     * is missing or empty, or the configuration has no callbackURL string.
     */
    private fun generateCallbackURL(orderID: String, checkID: String, tpDict: Map<String, Any>): String {
        val encryptedOrderID = CryptoUtils.getEncryptedUUIDStringFrom(orderID)
        val encryptedCheckID = CryptoUtils.getEncryptedUUIDStringFrom(checkID)
        if (encryptedOrderID.isNullOrEmpty() || encryptedCheckID.isNullOrEmpty()) return ""

        val key = tpDict["key"] as? String
        if (key.isNullOrEmpty()) return ""
        val thirdPartyConfig = MPCacheManager.getThirdPartyConfiguration(key)
        val callbackURL = thirdPartyConfig?.get("callbackURL") as? String ?: return ""

        // The backslashes keep "$" literal so Kotlin does not treat the placeholders as string
        // templates.
        return callbackURL.replace("\$checkID", encryptedCheckID).replace("\$orderID", encryptedOrderID)
    }

    suspend fun pushOrderUsingWebhook(
        order: CBOrder,
        cart: List<CBCart>,
        checkList: List<CBCheck>,
        tpDict: Map<String, Any>,
        function: (Boolean?, MPError?) -> Unit)
    {
        // Without a string key nothing is posted and function is never invoked.
        val key = tpDict["key"] as? String ?:return
        val aryPayment = tpDict["aryPayment"] as? List<CBPayment>
        // Created once per call and shared by every check in the loop, so order-level values
        // computed on the first check are reused by later ones.
        var extraParams: MutableMap<String, Any?>? = mutableMapOf()


        for (check in checkList) {

            val callbackURL = generateCallbackURL(order.orderID, check.checkID, tpDict)
            var webhookResponseHandler = MPOrderWebhookResponseHandler()

            // Surcharge data is added only when this flag is 1 and the current credit online
            // gateway has a surcharge value above 0.
            if (MPCommonFunctions.enableCreditSurcharge == 1) {
                val onlineGateway = MPPaymentGatewayManager.getCurrentOnlineGatewayByType(MPPaymentGatewayType.CREDIT)
                onlineGateway?.surCharge?.let { surcharge ->
                    if (surcharge.value!! > 0) {

                        // The order-level ratio is computed only once per call, because this key
                        // is set at the end of the block.
                        if (extraParams?.get("surchargePercentRatio") == null) {

                            var totalSurcharge = 0.00
                            var transactionSurcharge = 0.00
                            var totalTipSurcharge = 0.00

                            aryPayment?.forEachIndexed { _, payment ->
                                val surchargeTotal = MPPaymentManager.getOnlyTransactionSurcharge(payment.transactionList)
                                totalSurcharge += surchargeTotal.first
                                transactionSurcharge += surchargeTotal.second
                                totalTipSurcharge += surchargeTotal.third
                            }

                            // A null order total falls back to 1.0, which is used only when the
                            // order is closed.
                            val total = order.total ?: 1.0
                            val balanceSurcharge = order.balanceAmount?.times(surcharge.value!!)?.div(100) ?: 0.00
                            val baseAmount = (order.balanceAmount ?: 0.0) + transactionSurcharge
                            // A closed order uses its total as the base; an open one uses its
                            // remaining balance plus the surcharge already charged on
                            // transactions.
                            val finalBaseAmount = if (order.isClosed == 1) total else baseAmount

                            // Example: totalSurcharge 3, transactionSurcharge 3, balance 50 and a
                            // surcharge value of 3 give balanceSurcharge 1.5 and a base of 53, so
                            // (3 + 1.5) * 100 / 53 ≈ 8.49. A zero base yields 0.0 instead of
                            // dividing by zero.
                            val surchargePercent = if (finalBaseAmount == 0.0) 0.0 else (totalSurcharge.plus(balanceSurcharge).times(100)).div(finalBaseAmount)

                            extraParams?.set("surchargePercentRatio", surchargePercent)
                            extraParams?.set("surchargeObject", CBCreditSurcharge().getHashMapFromObject(surcharge))
                            extraParams?.set("totalTipSurcharge", totalTipSurcharge)
                        }

                        var surchargePercent = 0.0
                        var checkTotalSurcharge = 0.00
                        var checkTipSurcharge = 0.00
                        var checkTransactionSurcharge = 0.00

                        // Every payment whose check ID matches contributes to this
                        // check's surcharge.
                        aryPayment?.filter { it.checkID == check.checkID }?.forEach { payment ->
                            val surchargeTotal = MPPaymentManager.getOnlyTransactionSurcharge(payment.transactionList)
                            checkTotalSurcharge += surchargeTotal.first
                            checkTransactionSurcharge += surchargeTotal.second
                            checkTipSurcharge += surchargeTotal.third
                        }

                        // If check.total is null, this check's surchargePercent stays 0.0.
                        check.total?.let { checkTotal ->

                            val checkSurcharge = check.balanceAmount?.times(surcharge.value!!)?.div(100) ?: 0.00
                            val baseCheckAmount = (check.balanceAmount ?: 0.0) + checkTransactionSurcharge
                            val finalBaseCheckAmount = if (check.isClosed == 1) checkTotal else baseCheckAmount

                            // Uses the same formula as the order-level ratio, restricted to this
                            // check's payments and balance.
                            surchargePercent = if (finalBaseCheckAmount == 0.0) 0.0 else (checkTotalSurcharge.plus(checkSurcharge).times(100)).div(finalBaseCheckAmount)
                        }

                        if (extraParams?.get(check.checkID) == null) {
                            extraParams?.set(check.checkID, mutableMapOf<String, Any>())
                        }

                        // Per-check values sit in a nested map under the check's ID, next to the
                        // order-level keys in the same extraParams.
                        val params = extraParams?.get(check.checkID) as? MutableMap<String, Any> ?: mutableMapOf()
                        params.set("surchargePercentRatio", surchargePercent)
                        params.set("checkTipSurcharge", checkTipSurcharge)
                        extraParams?.set(check.checkID, params)
                    }
                }
            }

            // The current check is not passed in; the handler gets the whole checkList and the
            // extraParams built so far.
            val orderRequestBody = webhookResponseHandler.getOrderPayload(order, cart, checkList, extraParams ?: mutableMapOf())
            if (lastPayload[key] == null) {
                lastPayload[key] = mutableMapOf()
            }
            // hashed() is called on the same fresh handler instance after getOrderPayload.
            val hashedCartString = webhookResponseHandler.hashed()
            // A matching hash skips only this check, so later checks in the list are still
            // sent.
            if (lastPayload[key]?.get(check.checkID) == hashedCartString) {
                continue
            }

            // The hash is recorded before the request is made and dropped if the post fails.
            lastPayload[key]?.set(check.checkID, hashedCartString)

            val header = mutableMapOf<String, String>()
            // Falls back to an empty merchant header if the location ID fails to encrypt.
            header["POS-MERCHANT-ID"] = CryptoUtils.getEncryptedUUIDStringFrom(order.locationID) ?: ""

            val webhookSecret = tpDict["webhookSecret"] as? String

            // The signature header is added only when a non-empty webhook secret is configured.
            if (!webhookSecret.isNullOrEmpty()) {
                val isClosed = "${order.isClosed}"
                val orderID = CryptoUtils.getEncryptedUUIDStringFrom(order.orderID)
                val total = order.total ?: roundTo2Decimal(0.0)
                val balanceAmount = order.balanceAmount ?: roundTo2Decimal(0.0)
                // Formats the number with no decimals, so 12345.6 becomes "12346".
                val dateCreated = String.format("%.0f", order.dateCreated ?: 0.0)
                val isConfirmed = "${order.isConfirmed}"

                // Joins the fields with colons in a fixed order and ends with the secret itself;
                // changing any field's order or format changes the signature.
                val data = "$isClosed:" +
                        "$orderID:" +
                        "$total:" +
                        "$balanceAmount:" +
                        "$dateCreated:" +
                        "$isConfirmed:" +
                        "$webhookSecret"

                val message = data.toByteArray(Charsets.UTF_8)
                // This key shadows the outer third-party key only inside this block, and the
                // lastPayload lookups below still use the outer one.
                val key = webhookSecret.toByteArray(Charsets.UTF_8)

                // HMAC-SHA256 signature of the order fields, keyed with the webhook secret
                val signature = hmacSHA256Sign(data, message, key)

                signature?.let {
                    // The verification result is only logged, and the header is set whether or not
                    // it passes.
                    val isValid = hmacSHA256Verify(data, message, key, it)
                    // Signature is sent as a lowercase hex string
                    val hexSignature = it.joinToString("") { byte -> "%02x".format(byte) }
                    header["POS-WEBHOOK-SIGNATURE"] = hexSignature
                    showLogs("Signature valid:", isValid.toString())
                }
            }

            val requestObj = MPServiceRequest()
            // The whole target is carried in pathUrl as the generated callback URL, which may be
            // empty.
            requestObj.serviceURl = ""
            requestObj.pathUrl = callbackURL
            requestObj.requestParams = HashMap(orderRequestBody as Map<String, Any>)
            requestObj.requestHeaders = HashMap(header as Map<String, Any>)

            // A closed or purged check drops its stored hash before posting, so a later identical
            // payload for it is sent again instead of skipped.
            if (check.isClosed == 1 || check.isPurged == 1) {
                lastPayload[key]?.remove(check.checkID)
            }

            val result = MPApiHelper.requestToPostOrderIfFound(requestObj)
            // Any result other than Success clears the hash, so the next call posts this check
            // again.
            if (result !is UseCaseResult.Success) lastPayload[key]?.remove(check.checkID)
            // An Error with no message reports a null error to the callback.
            when (result) {
                is UseCaseResult.Success -> function.invoke(true, null)
                is UseCaseResult.Error -> function.invoke(null, result.exception.message?.let { MPError(it) })
                else -> function.invoke(null, MPError("Unknown Error"))
            }
        }
    }

    /**
     * Reads "value" from the stored surcharge map and returns 0.0 when the map or value is
     * missing, is not a Double, or is not above 0.
     */
    fun getSurchargePercent(extraParams: Map<String, Any?>?): Double {
        val surcharge = extraParams?.get("surchargeObject") as? Map<*, *>
        return (surcharge?.get("value") as? Double)?.takeIf { it > 0 } ?: 0.0
    }
}
