package com.torsabex.quanticpos.retrofit

import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPSSOManager
import retrofit2.Response

// Builds API requests and sends them through the API service, wrapping each
// outcome in a UseCaseResult.
class MPApiHelper {

    /**
     * Both services are built once, when the class is first loaded, and every MPApiHelper instance
     * shares them.
     */
    companion object {

        private val mirefenSearchServiceURL = "/api/v3/"
        private var searchApiService : ApiInterface = RetrofitUtil.createSearchApiService(mirefenSearchServiceURL)

        private var apiService: ApiInterface = RetrofitUtil.createBaseApiService()
    }

    /**
     * Only builds the request and never sends it. The base is Constants.mqttURL plus
     * "index.php/apis/", and pathUrl names the endpoint.
     */
    fun requestToGetMqttCredentials(serialNum:String): MPServiceRequest{
        return MPServiceRequest().apply {
            serviceURl = Constants.mqttURL + "index.php/apis/"
            pathUrl = "getqpsauth"
            requestParams = hashMapOf(
                "serialNumber" to serialNum,
                "partnerID" to MPCommonFunctions.portalAPIParterID,
                "connID" to MPCommonFunctions.bucketNameForAPIConnection
            )
            // The shared header map from MPSSOManager is assigned directly, so later changes to it
            // show up in this request.
            requestHeaders = MPSSOManager.commonApiHeader
        }
    }

    suspend fun tsysCommonPaymentRequest(
        request : MPServiceRequest
    ) : UseCaseResult<HashMap<String?,Any>?> {
        // Any Exception thrown while calling or awaiting comes back as UseCaseResult.Error, so
        // callers branch on the result instead of catching.
        return try {
            val responseBody = apiService.tsysCommonPaymentRequest(
                request.requestHeaders,
                request.requestParams
            ).await()
            UseCaseResult.Success(responseBody)
        } catch (exception : Exception) {
           UseCaseResult.Error(exception)
        }
    }

    suspend fun requestToUpdateOrderSummaryStatus(
        request : MPServiceRequest
    ) : UseCaseResult<HashMap<String?,Any>?> {
        return try {
            // pathUrl is passed as its own argument here, so it must be set on the request along
            // with headers and params.
            val responseBody = apiService.requestToUpdateOrderSummaryStatus(
                request.requestHeaders,
                request.requestParams,
                request.pathUrl
            ).await()
            UseCaseResult.Success(responseBody)
        } catch (exception : Exception) {
            UseCaseResult.Error(exception)
        }
    }

    /**
     * The result keeps the whole Response, so the caller reads the status and body itself.
     */
    suspend fun requestToPositiveWeblinkCommonGetRequest(
        request : MPServiceRequest
    ) : UseCaseResult<Response<Map<String, Any>>> {
        return try {
            val responseBody = apiService.createPositiveWeblinkCommonRequest(
                request.requestHeaders,
                request.requestParams
            ).await()
            UseCaseResult.Success(responseBody)
        } catch (exception : Exception) {
            UseCaseResult.Error(exception)
        }
    }
    /**
     * paramsQueryMap is sent next to requestParams, so both must be set on the request.
     */
    suspend fun createPositiveWeblinkCommonPOSTRequest(request : MPServiceRequest) : UseCaseResult<String?> {
        return try {
            val responseBody = apiService.createPositiveWeblinkCommonPOSTRequest(
                request.requestHeaders,
                request.requestParams,
                request.paramsQueryMap
            ).await()
            UseCaseResult.Success(responseBody)
        } catch (exception : Exception) {
            UseCaseResult.Error(exception)
        }
    }

    suspend fun clearentTransactionRequest(request : MPServiceRequest) : UseCaseResult<HashMap<String?,Any>?> {
        return try {
            val responseBody = apiService.clearentTransactionRequest(request.requestHeaders,
                request.requestParams).await()
            UseCaseResult.Success(responseBody)
        } catch (exception : Exception) {
            UseCaseResult.Error(exception)
        }
    }

    suspend fun clearentSearchTransactionRequest(request : MPServiceRequest) : UseCaseResult<HashMap<String?,Any>?> {
        return try {
            val responseBody = apiService.clearentSearchTransactionRequest(request.requestHeaders,
                request.requestParams).await()
            UseCaseResult.Success(responseBody)
        } catch (exception : Exception) {
            UseCaseResult.Error(exception)
        }
    }
    suspend fun clearentTransactionRequestTest(request : MPServiceRequest) : UseCaseResult<Response<String?>?> {
        return try {
            val responseBody = apiService.clearentTransactionRequestTest(request.requestHeaders,
                request.requestParams).await()
            UseCaseResult.Success(responseBody)
        } catch (exception : Exception) {
            UseCaseResult.Error(exception)
        }
    }

    suspend fun clearentAdjustTransactionRequest(request : MPServiceRequest) : UseCaseResult<HashMap<String?,Any>?> {
        return try {
            val responseBody = apiService.clearentAdjustTransactionRequest(
                request.requestHeaders,
                request.requestParams,
                request.pathUrl
            ).await()
            UseCaseResult.Success(responseBody)
        } catch (exception : Exception) {
            UseCaseResult.Error(exception)
        }
    }
    /**
     * Only the headers are sent. requestParams and pathUrl on the request are ignored.
     */
    suspend fun createQuestBatchCloseRequest(request : MPServiceRequest) : UseCaseResult<Response<Any>> {
        return try {
            val responseBody = apiService.createQuestBatchCloseRequest(request.requestHeaders).await()
            UseCaseResult.Success(responseBody)
        } catch (exception : Exception) {
            UseCaseResult.Error(exception)
        }
    }
}
