/*
 * Requests a gift-card OTP for a phone number. It shows a loader on the main thread, points the
 * shared API service at the POS or portal URL, posts the request, and reports success or error
 * back on the main thread.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MPGiftCardManager.requestToGetOTPForNumber(number: String, handler: ((String) -> Unit)?) {
    withContext(Dispatchers.Main) { MPGiftCardManager.showOTPRequestLoader() }
    // A non-empty SSO posApiURL is used; a null or empty one falls back to the custom portal's
    // index.php.
    val url = if (MPSSOManager.ssoAuthObject?.posApiURL != null && MPSSOManager.ssoAuthObject?.posApiURL?.isNotEmpty() == true) {
        MPCommonFunctions.appendBaseURLSlashIfNotExist(MPSSOManager.ssoAuthObject?.posApiURL!!)
    } else {
        "${CBConstants.customPortalURL}index.php"
    }
    // Reassigns the shared MPApiHelper.apiService, so this base URL stays set after the call
    // returns.
    MPApiHelper.apiService = RetrofitUtil.createBaseApiService(url)
    val postData = MPGiftCardManager.requestToMetisGiftOTP(number, "")
    when (val response = MPApiHelper.giftCardVerify(postData)) {
        is UseCaseResult.Success -> withContext(Dispatchers.Main) { MPGiftCardManager.showOTPSentSuccess(response, handler) }
        is UseCaseResult.Error -> withContext(Dispatchers.Main) { MPGiftCardManager.showOTPError() }
        // Nothing is done for an Empty result, including hiding the loader.
        UseCaseResult.Empty -> {}
    }
}
