package com.torsabex.quanticpos.retrofit

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsabex.quanticpos.helpers.UseCaseResult
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException

// Suspend request functions that call the API service for integration tokens, uploads and
// Dejavoo gift card requests, and map the results or errors to UseCaseResult.
class MPApiHelper {

    companion object {
        /**
         * One service instance is shared by every MPApiHelper.
         */
        private var apiService: ApiInterface = RetrofitUtil.createBaseApiService()
    }

    suspend fun requestToGetMirefenIntegrationToken(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
        return try {
            UseCaseResult.Success(
                apiService.requestToGetMirefenIntegrationToken(
                    request.requestHeaders,
                    request.requestParams,
                    request.pathUrl
                ).await()
            )
        } catch (e: Exception) {
            // All failures, including HTTP errors, are returned as Error rather than thrown.
            UseCaseResult.Error(e)
        }
    }

    suspend fun requestToGetRefreshIntegrationToken(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
        return try {
            UseCaseResult.Success(
                apiService.requestToGetRefreshIntegrationToken(
                    request.requestHeaders,
                    request.requestParams,
                    request.pathUrl
                ).await()
            )
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun requestToUploadIntegrationObject(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
        return try {
            UseCaseResult.Success(
                apiService.requestToUploadIntegrationObject(
                    request.requestHeaders,
                    request.requestParams,
                    request.pathUrl
                ).await()
            )
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun requestCommonDejavoo(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
        return try {
            val params = request.requestParams
            UseCaseResult.Success(
                apiService.requestCommonDejavoo(
                    request.requestHeaders,
                    params,
                    request.pathUrl
                ).await()
            )
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * This returns the raw response body as a String, with parameters sent as a query map.
     */
    suspend fun createDejavooGiftCardRequest(service: MPServiceRequest): UseCaseResult<String> {
        return try {
            UseCaseResult.Success(
                apiService.createDejavooGiftCardRequest(
                    service.requestHeaders,
                    service.pathUrl,
                    service.paramsQueryMap,
                ).await()
            )
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun dejavooGiftCard(service: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
        return try {
            // The params map is sent as a JSON body here, not as fields or a query map.
            val json = Gson().toJson(service.requestParams)
            val requestBody = json.toRequestBody("application/json".toMediaType())
            val response = apiService.createDejavooGiftCard(
                service.requestHeaders,
                service.pathUrl,
                requestBody
            ).await()
            // Gson reads untyped JSON numbers into this map as Double, so integer fields arrive
            // as, for example, 5.0.
            val result: HashMap<String, Any> = Gson().fromJson(
                response.string(),
                object : TypeToken<HashMap<String, Any>>() {}.type
            )
            UseCaseResult.Success(result)
        } catch (e: HttpException) {
            // Parse error body
            val errorResponse = e.response()?.errorBody()?.string()
            // A missing or empty error body makes fromJson yield null, which throws on this
            // non-null type and falls to the inner catch below.
            val gson = Gson()
            try {
                val errorMap: Map<String, Any> = gson.fromJson(
                    errorResponse,
                    object : TypeToken<Map<String, Any>>() {}.type
                )
                // A non-object GeneralResponse or a missing or non-string DetailedMessage gives
                // the "Unknown error" message with the HTTP status code.
                val generalResponse = errorMap["GeneralResponse"] as? Map<*, *>
                UseCaseResult.Error(
                    Exception(
                        generalResponse?.get("DetailedMessage") as? String
                            ?: "HTTP ${e.code()}: Unknown error"
                    )
                )
            } catch (parseException: Exception) {
                // Any failure to read or parse the error body still reports the status code.
                UseCaseResult.Error(Exception("HTTP ${e.code()}: Failed to parse error body"))
            }
        } catch (e: Exception) {
            // Network errors and failures to parse the success body are returned unchanged.
            UseCaseResult.Error(e)
        }
    }

}
