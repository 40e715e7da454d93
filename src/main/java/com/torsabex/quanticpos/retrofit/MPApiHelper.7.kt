package com.torsabex.quanticpos.retrofit

import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPSSOManager

object MPApiHelper {

    /**
     * This one service is built when the object is first used and is shared by every call.
     */
    private var apiService: ApiInterface = RetrofitUtil.createBaseApiService()

    /**
     * Each call here turns any exception thrown while making or awaiting the request into
     * UseCaseResult.Error, so callers check the result instead of catching.
     */
    suspend fun authBinLookUp(request: HashMap<String, Any>): UseCaseResult<HashMap<String, Any>> {
        return try {
            val binResponse = apiService.authBinLookUp(body = request).await()
            UseCaseResult.Success(binResponse)
        } catch (ex: Exception) {
            UseCaseResult.Error(ex)
        }
    }

    suspend fun cardInfoBinLookUp(
        token: String,
        cardNumber: String,
        request: HashMap<String, Any>
    ): UseCaseResult<HashMap<String, Any>> {
        return try {
            val binResponse =
                apiService.cardInfoBinLookUp(
                    token = "Bearer ".plus(token),
                    body = request,
                    bin = cardNumber
                ).await()
            UseCaseResult.Success(binResponse)
        } catch (ex: Exception) {
            UseCaseResult.Error(ex)
        }
    }

    suspend fun authBinLookUpOld(request: HashMap<String, Any>): UseCaseResult<HashMap<String, Any>> {
        return try {
            val binResponse = apiService.authBinLookUpOld(body = request).await()
            UseCaseResult.Success(binResponse)
        } catch (ex: Exception) {
            UseCaseResult.Error(ex)
        }
    }

    suspend fun cardInfoBinLookUpOld(
            token: String,
            request: HashMap<String, Any>
    ): UseCaseResult<HashMap<String, Any>> {
        return try {
            // This takes the same bare token as cardInfoBinLookUp; the prefix is added here.
            val binResponse =
                    apiService.cardInfoBinLookUpOld("Bearer $token", body = request).await()
            UseCaseResult.Success(binResponse)
        } catch (ex: Exception) {
            UseCaseResult.Error(ex)
        }
    }

    suspend fun sendEmailReceipt(
        request: HashMap<String, Any>,
        headerMap: HashMap<String, Any>
    ): UseCaseResult<HashMap<String, Any>> {
        return try {
            val emailReceipt = apiService.sendEmailReceipt(headerMap, request).await()
            UseCaseResult.Success(emailReceipt)
        } catch (ex: Exception) {
            UseCaseResult.Error(ex)
        }
    }

    suspend fun sendSMSReceipt(
        request: HashMap<String, Any>,
        headerMap: HashMap<String, Any>
    ): UseCaseResult<HashMap<String, Any>> {
        return try {
            val smsReceipt = apiService.sendSmsReceipt(headerMap, request).await()
            UseCaseResult.Success(smsReceipt)
        } catch (ex: Exception) {
            UseCaseResult.Error(ex)
        }
    }

    suspend fun giftCard(request: HashMap<String, Any>): UseCaseResult<HashMap<String, Any>> {
        return try {
            val giftCardResponse =
                apiService.giftCard(MPSSOManager.getCommonApiHeader(), request).await()
            UseCaseResult.Success(giftCardResponse)
        } catch (ex: Exception) {
            UseCaseResult.Error(ex)
        }
    }

    suspend fun sendGiftCardSms(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
        return try {
            // These puts change the caller's MPServiceRequest in place and replace any
            // Content-Type or token header it already held, so reusing the request keeps both
            // values.
            request.requestHeaders.put("Content-Type", "application/json")
            request.requestHeaders.put("token", Constants.TOKEN)
            val jsonBody = request.requestParams
            val giftCardSmsResponse =
                apiService.sendGiftCardSms(request.requestHeaders, jsonBody).await()
            UseCaseResult.Success(giftCardSmsResponse)
        } catch (ex : Exception) {
            UseCaseResult.Error(ex)
        }
    }

    suspend fun authNetRefundRequest(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
        return try {
            val jsonBody = request.requestParams
            // request.pathUrl supplies the variable part of the endpoint; the tip call below uses
            // the same headers, body and path layout.
            val authNetRefundResponse =
                apiService.authNetRefundRequest(
                    request.requestHeaders,
                    jsonBody,
                    request.pathUrl
                ).await()
            UseCaseResult.Success(authNetRefundResponse)
        } catch (ex : Exception) {
            UseCaseResult.Error(ex)
        }
    }

    suspend fun authNetTipRequest(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
        return try {
            val jsonBody = request.requestParams
            val authNetTipResponse =
                apiService.authNetTipRequest(request.requestHeaders, jsonBody, request.pathUrl)
                    .await()
            UseCaseResult.Success(authNetTipResponse)
        } catch (ex : Exception) {
            UseCaseResult.Error(ex)
        }
    }
}
