/*
 * Asks the server to resend a digital gift card to a phone number and email, then reports the
 * outcome on the main dispatcher. A success goes to resendDigitalGiftCardSmsSuccess, and an error
 * only hides the loader.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ResendDigitalGiftCardSmsBlock(
    private val phoneNum: String,
    private val email: String
) {

    suspend fun run() {
        val request = MPGiftCardManager.requestToresenddigittalGiftCard(phoneNum, email)
        // The shared MPApiHelper.apiService is replaced before each call, so the request goes to
        // the URL that the request carries.
        MPApiHelper.apiService = RetrofitUtil.createBaseApiService(request.serviceURl)
        when (val result = MPApiHelper.requestToresenddigittalGiftCard(request)) {
            is UseCaseResult.Success -> {
                withContext(Dispatchers.Main) {
                    resendDigitalGiftCardSmsSuccess(result)
                }
            }
            is UseCaseResult.Error -> {
                withContext(Dispatchers.Main) {
                    QMessage.hideLoader()
                }
            }
            else -> UseCaseResult.Empty
        }
    }
}
