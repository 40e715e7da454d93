package com.torsabex.quanticpos.retrofit

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.OrderWebhookResponseObject

// Suspending request calls that forward requests to the API service and wrap
// each outcome in a UseCaseResult.
object MPApiHelper {

    /**
     * This is a var, so reassigning it changes the service used by every later call except
     * requestToPostOrderIfFound.
     */
    var apiService: ApiInterface = RetrofitUtil.createBaseApiService()

    suspend fun requestToPostOrderIfFound(request: MPServiceRequest) : UseCaseResult<OrderWebhookResponseObject> {
        // This local service shadows the shared apiService, so only this call goes through the
        // webhook service.
        val apiService = RetrofitUtil.createBaseApiServiceWebHook()
        return try {
            val baseUrl : String
            // A pathUrl that starts with "http" is used as the full URL. Any other value is not
            // sent, and the SSO base URL is used instead.
            if(request.pathUrl.startsWith("http") || request.pathUrl.startsWith("https")){
                baseUrl = request.pathUrl
            }else{
                // Only one trailing slash is dropped, so a base ending in "//" keeps one slash.
                baseUrl =  if (RetrofitUtil.BASE_URL_SSO.takeLast(1) == "/") {
                    RetrofitUtil.BASE_URL_SSO.dropLast(1)
                }else {
                    RetrofitUtil.BASE_URL_SSO
                }
            }
            val response = apiService.requestToPostOrderIfFoundWithFullUrl(request.requestHeaders, request.requestParams , baseUrl)
            // Failures from building the call or from await() both reach the catch and come back
            // as Error instead of being thrown.
            UseCaseResult.Success(response.await())

        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun requestToGenerateDTIQToken(request: MPServiceRequest) : UseCaseResult<HashMap<String, Any>?> {
        return try {
            val response = apiService.requestToGenerateDTIQToken(request.requestHeaders, request.requestParams,request.pathUrl)
            UseCaseResult.Success(response.await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }
    suspend fun requestToGenerateDTIQData(request: MPServiceRequest) : UseCaseResult<HashMap<String, Any>?> {
        return try {
            val response = apiService.requestToGenerateDTIQData(request.requestHeaders, request.requestParams,request.pathUrl)
            UseCaseResult.Success(response.await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun requestToPartnerLaunch(request: MPServiceRequest) : UseCaseResult<HashMap<String, Any>?> {
        return try {
            val response = apiService.requestToPartnerLaunch(request.requestHeaders, request.requestParams,request.pathUrl)
            UseCaseResult.Success(response.await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun magensaFenterioSaleEMVRequest(request: ArrayList<HashMap<String, Any>>) : UseCaseResult<HashMap<String, Any>?> {
        return try {
            val response = apiService.magensaFenterioSaleEMVRequest(request)
            UseCaseResult.Success(response.await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }
    suspend fun requestToresenddigittalGiftCard(request: MPServiceRequest) : UseCaseResult<HashMap<String, Any>?> {
        return try{
            // Unlike the other MPServiceRequest calls, this one does not pass pathUrl to the
            // service.
            val response = apiService.requestToresenddigittalGiftCard(request.requestHeaders, request.requestParams)
            UseCaseResult.Success(response.await())
        } catch (e: Exception) {
            return  UseCaseResult.Error(e)
        }
    }

    suspend fun magensaFenterioSaleSwipeRequest(request: ArrayList<HashMap<String, Any>>) : UseCaseResult<HashMap<String, Any>?> {
        return try {
            val response = apiService.magensaFenterioSaleSwipeRequest(request)
            UseCaseResult.Success(response.await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }


    suspend fun magensaFenterioRefundRequest(request: ArrayList<HashMap<String, Any>>) : UseCaseResult<HashMap<String, Any>?> {
        return try {
            val response = apiService.magensaFenterioRefundRequest(request)
            UseCaseResult.Success(response.await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun magensaTSYSSaleEMVRequest(request: ArrayList<HashMap<String, Any>>) : UseCaseResult<HashMap<String, Any>?> {
        return try {
            val response = apiService.magensaTSYSSaleEMVRequest(request)
            UseCaseResult.Success(response.await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }
}
