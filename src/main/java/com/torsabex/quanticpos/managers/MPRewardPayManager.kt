/*
 * Looks up whether a card payment carries a surcharge by asking the credit gateway's bin lookup
 * service, and records the outcome on an MPRewardPayModel before passing it to a completion
 * callback. callBinLookUpApiToCheckSurcharge is the entry point and picks the newer or the legacy
 * flow from the lookup URL. Each flow first fetches an access token with the gateway credentials
 * and stores it on the model. It then posts the card, amount and trader details to the surcharge
 * endpoint. Failures reset the model's surcharge fields and set binCancelled, and parseBinApiError
 * turns a precision error into a manual card entry dialog. Network work runs in fresh IO scopes
 * and UI work is switched to Main.
 */
package com.torsabex.quanticpos.managers

import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.isValidUrl
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.MPRewardPayModel
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds no state of its own; each step re-reads MPPaymentGatewayManager.creditPaymentGateway
 * instead of caching it, so a gateway change between the token step and the card step is seen by
 * the later step.
 */
object MPRewardPayManager {

    /**
     * The model is changed in place and handed back through completionHandler. Depending on the
     * path taken, the handler may run on the caller's thread, on Main or on an IO thread.
     */
    fun callBinLookUpApiToCheckSurcharge(rewardModel: MPRewardPayModel, completionHandler: (MPRewardPayModel) -> Unit) {

        val gateWayDetails = MPPaymentGatewayManager.creditPaymentGateway
        // A debit card skips the lookup unless the gateway sets enableSurchargeOnDebitCard to
        // exactly 1. A missing gateway also counts as not enabled, so the model comes back
        // untouched and no loader is shown.
        if (rewardModel.isDebitSelected && gateWayDetails?.enableSurchargeOnDebitCard != 1) {
            completionHandler.invoke(rewardModel)
            return
        }
        // The loader is posted to Main asynchronously, so the code below carries on without
        // waiting for it.
        CoroutineScope(Dispatchers.Main).launch {
            QMessage.showLoader(localizedString(R.string.please_wait_while_paying).toString())
        }

        // Lookup URLs ending in "v1/" go through the legacy flow
        val apiVersion = gateWayDetails?.binLookupURL?.dropLast(1)?.substringAfterLast("/")
        // Example: a URL ending in .../api/v1/ loses its trailing slash, which leaves v1 after the
        // last slash, so the legacy flow runs. A URL ending in .../api/v2/, or .../v1 with no
        // trailing slash (which yields v), takes the newer flow. A null URL gives null, which also
        // counts as not v1.
        if (apiVersion != "v1") {
            val baseUrl = gateWayDetails?.binLookupURL
            // Unusable gateway config ends the newer flow at once with binCancelled true. The same
            // check in the card request and in the legacy flow leaves binCancelled false.
            if (gateWayDetails == null || baseUrl == null || !isValidUrl(baseUrl)) {
                rewardModel.apply {
                    applySurcharge = false
                    responseStr = ""
                    binCancelled = true
                }
                completionHandler.invoke(rewardModel)
                return
            }
            CoroutineScope(Dispatchers.IO).launch {

                // Points the shared MPApiHelper.apiService at the lookup host before the token
                // request. The assignment stays on MPApiHelper after this call, not just for this
                // request.
                MPApiHelper.apiService = RetrofitUtil.createBaseApiService(gateWayDetails.binLookupURL ?: "")
                // Password-grant form; null credentials are sent as empty strings rather than left
                // out.
                val binLookupToken = hashMapOf(
                    "username" to (gateWayDetails.gatewayUser ?: ""),
                    "password" to (gateWayDetails.gatewayPassword ?: ""),
                    "grant_type" to "password"
                )

                when (val result = MPApiHelper.authBinLookUp(binLookupToken)) {
                    is UseCaseResult.Success -> {
                        val response = result.data
                        // A token that is missing, not a String, or empty is handled the same way
                        // as a failed login.
                        val token = response["access_token"] as? String
                        if (!token.isNullOrEmpty()) {
                            rewardModel.apply {
                                this.token = token
                            }
                            // Called from inside this IO coroutine. It launches its own IO
                            // coroutine and returns at once, so this coroutine ends while the card
                            // request carries on.
                            callCardInfoToCheckSurcharge(rewardModel, completionHandler)
                        } else {
                            withContext(Dispatchers.Main) {
                                rewardModel.apply {
                                    applySurcharge = false
                                    responseStr = ""
                                    binCancelled = true
                                }
                                completionHandler.invoke(rewardModel)
                            }
                        }
                    }
                    is UseCaseResult.Error -> {
                        // Auth errors show no dialog here; the model flags are the only report of
                        // them.
                        withContext(Dispatchers.Main) {
                            rewardModel.apply {
                                applySurcharge = false
                                responseStr = ""
                                binCancelled = true
                            }
                            completionHandler.invoke(rewardModel)
                        }
                    }
                    UseCaseResult.Empty -> Unit
                }
            }
        } else {
            callBinLookUpApiToCheckSurchargeOld(rewardModel, completionHandler)
        }
    }

    /**
     * Posts the card number and amount, together with the gateway's trader, site and country
     * values, to the surcharge endpoint. It uses the token already stored on rewardModel, so a
     * token step must have filled it first.
     */
    internal fun callCardInfoToCheckSurcharge(rewardModel: MPRewardPayModel, completionHandler: (MPRewardPayModel) -> Unit) {
        val gateWayDetails = MPPaymentGatewayManager.creditPaymentGateway
        val baseUrl = gateWayDetails?.binLookupURL
        if (gateWayDetails == null || baseUrl == null || !isValidUrl(baseUrl)) {
            rewardModel.apply {
                applySurcharge = false
                responseStr = ""
                binCancelled = false
            }
            completionHandler.invoke(rewardModel)
            return
        }

        CoroutineScope(Dispatchers.IO).launch {

            // The path is appended directly, so the lookup URL needs its trailing slash. For
            // example, base .../api/v2/ gives .../api/v2/cardapi/getsurchargefromcard.
            val getCardDetailsUrl = "${gateWayDetails.binLookupURL.orEmpty()}cardapi/getsurchargefromcard"
            val getCardSurchargeDetails = APIServiceParameters(
                url = getCardDetailsUrl,
                isPost = true,
                token = rewardModel.token.orEmpty(),
                authType = AuthBinLookUpCardNo,
                params1 = gateWayDetails.traderId.orEmpty(),
                params2 = rewardModel.amount,
                params3 = gateWayDetails.siteName.orEmpty(),
                params4 = gateWayDetails.countryCode.orEmpty(),
                params5 = rewardModel.cardNumber
            )

            when (val result = MPApiHelper.makeRequest(getCardSurchargeDetails)) {
                is UseCaseResult.Success -> {
                    // A successful body that carries a message key is treated as a failure
                    // reported by the service, not as a surcharge result.
                    val response = result.data as HashMap<String, Any>
                    if (response.containsKey("message")) {
                        val message = response["message"] as String
                        // A rejected token restarts from the entry point. That shows the loader
                        // again, re-reads the gateway, fetches a new token and then calls back
                        // into this method.
                        if (message.contains("Invalid authentication token")) {
                            CoroutineScope(Dispatchers.IO).launch {
                                callBinLookUpApiToCheckSurcharge(rewardModel,completionHandler)
                            }
                        } else {
                            withContext(Dispatchers.Main) {
                                rewardModel.apply {
                                    applySurcharge = false
                                    responseStr = ""
                                    binCancelled = false
                                }
                                completionHandler.invoke(rewardModel)
                            }
                        }
                    } else {
                        if (response.containsKey("SurchargeAmount")) {
                            // Numbers in this map are read as Double, which is what Gson produces
                            // for untyped JSON numbers. A surcharge of 0.0 records the amount but
                            // leaves applySurcharge false, and a missing key leaves both fields as
                            // they were.
                            val surchargeAmount = response["SurchargeAmount"] as Double
                            rewardModel.apply {
                                applySurcharge = surchargeAmount > 0.0
                                surchargeAmt = surchargeAmount
                            }
                            // GoodAddressToShip is read only when a surcharge amount was also
                            // present.
                            if (response.containsKey("GoodAddressToShip")) {
                                rewardModel.apply {
                                    addressToShip = response["GoodAddressToShip"] as Boolean
                                }
                            }
                        }
                        rewardModel.apply {
                            // The whole response is stored as JSON on the model, even when it held
                            // no surcharge.
                            responseStr = Gson().toJson(response)
                            binCancelled = false
                        }
                        // Called on the IO thread, unlike the failure paths, which switch to Main
                        // first.
                        completionHandler.invoke(rewardModel)
                    }
                }

                is UseCaseResult.Error -> {
                    // A non-empty error body is checked for the precision error. Otherwise the
                    // exception message, or a generic localized text, is shown in a cancel dialog
                    // and the lookup is marked cancelled.
                    val errorMap = result.errorModel
                    if (errorMap.isNotEmpty()) {
                        parseBinApiError(rewardModel, errorMap, completionHandler)
                    } else {
                        val errorMessage = result.exception?.message
                        withContext(Dispatchers.Main) {
                            // The loader is hidden before the dialog opens, so the two are not on
                            // screen together.
                            QMessage.hideLoader()
                            MPDialogManager.showTransactionCancelDialog(
                                "OK",
                                errorMessage ?: localizedString(R.string.something_went_wrong).orEmpty(),
                                object : CommonListeners {}
                            )
                            rewardModel.apply {
                                applySurcharge = false
                                responseStr = ""
                                binCancelled = true
                            }
                            completionHandler.invoke(rewardModel)
                        }
                    }
                }

                UseCaseResult.Empty -> Unit
            }
        }
    }

    /**
     * Legacy flow: it sends the same token request as the newer flow, but every failure leaves
     * binCancelled false, and the token goes to the legacy card request.
     */
    private fun callBinLookUpApiToCheckSurchargeOld(rewardModel: MPRewardPayModel, completionHandler: (MPRewardPayModel) -> Unit) {
        val gateWayDetails = MPPaymentGatewayManager.creditPaymentGateway

        val baseUrl = gateWayDetails?.binLookupURL
        if (gateWayDetails == null || baseUrl == null || !isValidUrl(baseUrl)) {
            rewardModel.apply {
                applySurcharge = false
                responseStr = ""
                binCancelled = false
            }
            completionHandler.invoke(rewardModel)
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            MPApiHelper.apiService = RetrofitUtil.createBaseApiService(gateWayDetails.binLookupURL ?: "")
            val binLookupToken = hashMapOf(
                "username" to (gateWayDetails.gatewayUser ?: ""),
                "password" to (gateWayDetails.gatewayPassword ?: ""),
                "grant_type" to "password"
            )

            when (val result = MPApiHelper.authBinLookUp(binLookupToken)) {
                is UseCaseResult.Success -> {
                    val response = result.data
                    val token = response["access_token"] as? String
                    if (!token.isNullOrEmpty()) {
                        rewardModel.apply {
                            this.token = token
                        }
                        // Continues with the legacy card request, which has no message-key check
                        // and no token retry.
                        callCardInfoToCheckSurchargeOld(rewardModel, completionHandler)
                    } else {
                        withContext(Dispatchers.Main) {
                            rewardModel.apply {
                                applySurcharge = false
                                responseStr = ""
                                binCancelled = false
                            }
                            completionHandler.invoke(rewardModel)
                        }
                    }
                }
                is UseCaseResult.Error -> {
                    withContext(Dispatchers.Main) {
                        rewardModel.apply {
                            applySurcharge = false
                            responseStr = ""
                            binCancelled = false
                        }
                        completionHandler.invoke(rewardModel)
                    }
                }
                UseCaseResult.Empty -> Unit
            }
        }
    }


    /**
     * Sends the same request as callCardInfoToCheckSurcharge, but a successful body is taken as a
     * surcharge result without checking for a message key, and GoodAddressToShip is never read.
     */
    internal fun callCardInfoToCheckSurchargeOld(
        rewardModel: MPRewardPayModel, completionHandler: (MPRewardPayModel) -> Unit
    ) {
        val gateWayDetails = MPPaymentGatewayManager.creditPaymentGateway

        val baseUrl = gateWayDetails?.binLookupURL
        if (gateWayDetails == null || baseUrl == null || !isValidUrl(baseUrl)) {
            rewardModel.apply {
                applySurcharge = false
                responseStr = ""
                binCancelled = false
            }
            completionHandler.invoke(rewardModel)
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            val getCardDetailsUrl = "${gateWayDetails.binLookupURL.orEmpty()}cardapi/getsurchargefromcard"
            val getCardSurchargeDetails = APIServiceParameters(
                url = getCardDetailsUrl,
                isPost = true,
                token = rewardModel.token.orEmpty(),
                authType = AuthBinLookUpCardNo,
                params1 = gateWayDetails.traderId.orEmpty(),
                params2 = rewardModel.amount,
                params3 = gateWayDetails.siteName.orEmpty(),
                params4 = gateWayDetails.countryCode.orEmpty(),
                params5 = rewardModel.cardNumber
            )

            when (val result = MPApiHelper.makeRequest(getCardSurchargeDetails)) {
                is UseCaseResult.Success -> {
                    val response = result.data as HashMap<String, Any>
                    if (response.containsKey("SurchargeAmount")) {
                        val surchargeAmount = response["SurchargeAmount"] as Double
                        rewardModel.apply {
                            applySurcharge = surchargeAmount > 0.0
                            surchargeAmt = surchargeAmount
                        }
                    }
                    rewardModel.apply {
                        responseStr = Gson().toJson(response)
                        binCancelled = false
                    }
                    // As in the newer flow, the success handler is called from the IO thread.
                    completionHandler.invoke(rewardModel)
                }

                is UseCaseResult.Error -> {
                    val errorMap = result.errorModel
                    if (errorMap.isNotEmpty()) {
                        // The precision error parsing is shared with the newer flow.
                        parseBinApiError(rewardModel, errorMap, completionHandler)
                    } else {
                        val errorMessage = result.exception?.message
                        withContext(Dispatchers.Main) {
                            QMessage.hideLoader()
                            MPDialogManager.showTransactionCancelDialog(
                                "OK",
                                errorMessage ?: localizedString(R.string.something_went_wrong).orEmpty(),
                                object : CommonListeners {}
                            )
                            rewardModel.apply {
                                applySurcharge = false
                                responseStr = ""
                                binCancelled = true
                            }
                            completionHandler.invoke(rewardModel)
                        }
                    }
                }

                UseCaseResult.Empty -> Unit
            }
        }
    }

    /**
     * Voids the current order through MPPaymentManager. Once the void callback fires, it hides the
     * loader and shows message in a cancel dialog. It does nothing when the model has no context.
     */
    fun voidTransaction(rewardModel: MPRewardPayModel, message: String) {
        rewardModel.ctx?.apply {
            MPPaymentManager.onVoid(this, MPAddOrderManager.currentOrder!!, rewardModel.tenderType, rewardModel.disableManual) {
                QMessage.hideLoader()
                MPDialogManager.showTransactionCancelDialog("OK", message, object : CommonListeners {})
            }
        }
    }

    /**
     * Looks inside ResponseStatus for an ErrorCode of Exception whose Message reports a required
     * card precision. Only that case opens the manual card entry dialog. Any other error, or a
     * precision that parses to zero or null, resets the surcharge fields with binCancelled false
     * and calls the handler on Main.
     */
    internal fun parseBinApiError(
        rewardModel: MPRewardPayModel,
        errorMap: Map<String, Any?>,
        completionHandler: (MPRewardPayModel) -> Unit
    ) {
        var requiredPrecision: Int? = null
        var showCardNoDialog = false
        val customErrorMap = errorMap["ResponseStatus"]
        if (errorMap.containsKey("ResponseStatus") && customErrorMap !== null) {
            // The nested object is cast to LinkedTreeMap, the type Gson uses for nested JSON
            // objects inside untyped maps.
            val responseStatus = customErrorMap as LinkedTreeMap<String, Any?>
            if (responseStatus.containsKey("ErrorCode")) {
                val errorCode = responseStatus["ErrorCode"] as? String
                if (errorCode == "Exception" && responseStatus.containsKey("Message")) {
                    val message = responseStatus["Message"] as? String
                    if (!message.isNullOrEmpty()) {
                        if (MPUtility.containsIgnoreCase(message, "Card entry cannot be resolved - required precision is")) {
                            // Example: a message ending in "required precision is 16." leaves "
                            // 16." after the phrase, the digit filter keeps 16, and the dialog
                            // asks for 16 digits. Text with no digits after the phrase gives null,
                            // and no dialog is shown.
                            val precisionStr = message.substringAfter("Card entry cannot be resolved - required precision is")
                            val extractedDigits = precisionStr.filter { it.isDigit() }
                            requiredPrecision = extractedDigits.toIntOrNull()
                            showCardNoDialog = !requiredPrecision.isNilOrZero()
                        }
                    }
                }
            }
        }
        if (showCardNoDialog) {
            // The manually entered card is always retried through the newer card request, even
            // when the lookup began in the legacy flow. It reuses the token already stored on
            // rewardModel.
            // The error arrives on the IO dispatcher; the dialog is shown on Main.
            CoroutineScope(Dispatchers.Main).launch {
                // requiredPrecision is non-null and non-zero here, because showCardNoDialog was
                // set from it. The listener receives the same model and handler that this call was
                // given.
                MPDialogManager.showEnterCardDialog(requiredPrecision ?: 0, rewardModel.ctx, CardInfoSurchargeListener(rewardModel, completionHandler))
            }
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                rewardModel.apply {
                    applySurcharge = false
                    responseStr = ""
                    binCancelled = false
                }
                completionHandler.invoke(rewardModel)
            }
        }
    }

}
