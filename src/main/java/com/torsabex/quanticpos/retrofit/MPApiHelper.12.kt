package com.torsabex.quanticpos.retrofit

import com.torsabex.quanticpos.helpers.UseCaseResult
import retrofit2.Response

class MPApiHelper {

    /**
     * One ApiInterface is built when the companion is first accessed and then shared by every
     * MPApiHelper instance, so creating more helpers does not rebuild the Retrofit service.
     */
    companion object {
        private val apiService: ApiInterface =
            RetrofitUtil.createBaseApiService()
    }

    /**
     * Returns the whole Response rather than a parsed body, so callers check the status code and
     * read the body themselves. Only headers are sent.
     */
    suspend fun createQuestBatchDetailRequest(request: MPServiceRequest): UseCaseResult<Response<Any>> {
        return try {
            val result = apiService.createQuestBatchDetailRequest(
                requestHeaders = request.requestHeaders
            )
            // await() suspends until the call completes. An exception from it, or from building
            // the call, goes to the catch below.
            UseCaseResult.Success(result.await())
        } catch (e: Exception) {
            // Failures come back as UseCaseResult.Error instead of being thrown, so callers branch
            // on the result type rather than catching.
            UseCaseResult.Error(e)
        }
    }

    suspend fun createQuestSingleTransactionRequest(request: MPServiceRequest): UseCaseResult<Response<Any>> {
        return try {
            val result = apiService.createQuestSingleTransactionRequest(
                requestHeaders = request.requestHeaders,
                requestBody = request.requestParams
            )
            UseCaseResult.Success(result.await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createPaidYetLocalReportRequest(request: MPServiceRequest): UseCaseResult<Response<Any>> {
        return try {
            val result = apiService.createPaidYetLocalReportRequest(
                requestHeaders = request.requestHeaders,
                pathUrl = request.pathUrl
            )
            UseCaseResult.Success(result.await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * The HashMap variants all pass headers, params and a caller-supplied pathUrl. On success the
     * result holds the parsed body map, not the Response.
     */
    suspend fun createPaidYetTokenRequest(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
        return try {
            val result = apiService.createPaidYetTokenRequest(
                requestHeaders = request.requestHeaders,
                requestParams = request.requestParams,
                pathUrl = request.pathUrl
            )
            UseCaseResult.Success(result.await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createPaidYetCommonRequest(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
        return try {
            val result = apiService.createPaidYetCommonRequest(
                requestHeaders = request.requestHeaders,
                requestParams = request.requestParams,
                pathUrl = request.pathUrl
            )
            UseCaseResult.Success(result.await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createPOSTCommonRequest(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
        return try {
            val result = apiService.createPOSTCommonRequest(
                requestHeaders = request.requestHeaders,
                requestParams = request.requestParams,
                pathUrl = request.pathUrl
            )
            UseCaseResult.Success(result.await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createPaidYetPatchRequest(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
        return try {
            val result = apiService.createPaidYetPatchRequest(
                requestHeaders = request.requestHeaders,
                requestParams = request.requestParams,
                pathUrl = request.pathUrl
            )
            UseCaseResult.Success(result.await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createCommonPOSTPathRequest(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
        return try {
            val result = apiService.createCommonPOSPathRequest(
                requestHeaders = request.requestHeaders,
                requestBody = request.requestParams,
                pathUrl = request.pathUrl
            )
            UseCaseResult.Success(result.await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * Unlike the other PaidYet calls, no pathUrl is passed, so the endpoint is fixed by
     * ApiInterface.
     */
    suspend fun createPaidYetCommonGetRequest(request: MPServiceRequest): UseCaseResult<Response<Any>> {
        return try {
            val result = apiService.createPaidYetCommonGetRequest(
                requestHeaders = request.requestHeaders,
                requestParams = request.requestParams,
            )
            UseCaseResult.Success(result.await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun requestToGetLatestClockIn(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
        return try {
            // requestParams is passed to the service unchanged.
            val requestMap = request.requestParams
            val result = apiService.requestToGetLatestClockIn(
                requestHeaders = request.requestHeaders,
                requestParams = requestMap
            )
            UseCaseResult.Success(result.await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }
}
