package com.torsabex.quanticpos.retrofit

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPSSOManager
import retrofit2.Response

// Suspend wrappers that call the API service and return a UseCaseResult for each request.
object MPApiHelper {

    /**
     * Built once, the first time MPApiHelper is used, and shared by every call below.
     */
    private var apiService: ApiInterface = RetrofitUtil.createBaseApiService()

    /**
     * Headers come from MPSSOManager.commonApiHeader, read at call time. Callers cannot pass their
     * own headers here.
     */
    suspend fun giftCardVerify(request: HashMap<String, Any>): UseCaseResult<HashMap<String, Any>> {
        // Any Exception from the call or from await comes back as Error rather than being thrown.
        // Throwables that are not Exceptions still propagate. Every method below follows this
        // pattern.
        return try {
            val response: HashMap<String, Any> =
                apiService.giftCardVerify(MPSSOManager.commonApiHeader, request).await()
            UseCaseResult.Success(response)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun getInvoice(
        request: HashMap<String, Any>, headerMap: HashMap<String, Any>
    ): UseCaseResult<String> {
        return try {
            val response: String = apiService.getInvoice(headerMap, request).await()
            UseCaseResult.Success(response)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun sendInvoiceByPhoneNo(
        request: HashMap<String, Any>, headerMap: HashMap<String, Any>
    ): UseCaseResult<HashMap<String, Any>> {
        return try {
            val response: HashMap<String, Any> =
                apiService.sendInvoiceByPhoneNo(headerMap, request).await()
            UseCaseResult.Success(response)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun sendInvoiceByEmailID(
        request: HashMap<String, Any>, headerMap: HashMap<String, Any>
    ): UseCaseResult<HashMap<String, Any>> {
        return try {
            val response: HashMap<String, Any> =
                apiService.sendInvoiceByEmailID(headerMap, request).await()
            UseCaseResult.Success(response)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * Headers, path and params all come from the MPServiceRequest and are passed through
     * unchanged.
     */
    suspend fun sendPaymentLink(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>> {
        return try {
            val response: HashMap<String, Any> = apiService.sendPaymentLink(
                request.requestHeaders, request.pathUrl, request.requestParams
            ).await()
            UseCaseResult.Success(response)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun uploadLogs(
        request: HashMap<String, ArrayList<HashMap<String, Any>>>,
        headerMap: HashMap<String, Any>
    ): UseCaseResult<HashMap<String, Any>> {
        return try {
            // This writes into the caller's map, so deviceID stays in headerMap after the call and
            // replaces any deviceID entry already there. Because it sits inside the try, a failure
            // reading it also comes back as Error.
            headerMap["deviceID"] = MPUtility.deviceID
            val response: HashMap<String, Any> =
                apiService.uploadLogs(headerMap, request).await()
            UseCaseResult.Success(response)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun getDynamicReport(
        url: String,
        request : HashMap<String, Any>,
        headerMap: HashMap<String, Any>
    ):UseCaseResult<String> {
        return try {
            val response: String =
                apiService.getDynamicReport(headerMap, url, request).await()
            UseCaseResult.Success(response)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * The whole Response is returned with no body, so the caller reads the status code and headers
     * itself.
     */
    suspend fun cardConnectSessionRequest(
        apiKey: String, request: HashMap<String, String>
    ): UseCaseResult<Response<Void>> {
        return try {
            // The service's first parameter keeps its default value
            val response: Response<Void> =
                apiService.cardConnectSessionRequest(apiKey = apiKey, request = request).await()
            UseCaseResult.Success(response)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun cardConnectAuthRequest(
        requestHeader: HashMap<String, Any>, request: HashMap<String, Any>
    ): UseCaseResult<java.util.HashMap<String, Any>> {
        return try {
            val response: HashMap<String, Any> =
                apiService.cardConnectAuthRequest(requestHeader, request).await()
            UseCaseResult.Success(response)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun cardConnectTransactionReadManual(
        requestHeader: HashMap<String, Any>, request: HashMap<String, Any>
    ): UseCaseResult<java.util.HashMap<String, Any>> {
        return try {
            val response: HashMap<String, Any> =
                apiService.cardConnectTransactionReadManual(requestHeader, request).await()
            UseCaseResult.Success(response)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }


}
