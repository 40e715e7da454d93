package com.torsabex.quanticpos.retrofit

import com.torsabex.quanticpos.helpers.UseCaseResult
import java.util.HashMap

// Suspend calls to the cloud, display and status endpoints, each returning a UseCaseResult.
class MPApiHelper() {

    /**
     * path and request are forwarded unchanged, with no added fields or checks.
     */
    suspend fun createAMPCloudCaptureRequest(request: HashMap<String, Any>, path: String): UseCaseResult<HashMap<String, Any>?> {
        // Any exception from the call or from await is returned as UseCaseResult.Error rather than
        // thrown, so callers branch on the result type instead of catching. Every method here
        // follows this pattern.
        return try {
            var result: java.util.HashMap<String, Any>? =
                apiService.createAMPCloudCaptureRequest(
                    path = path,
                    request = request
                ).await()
            // Success can carry a null map, so a Success result does not guarantee a response
            // body.
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createAMPCloudRefundRequest(request: HashMap<String, Any>, path: String): UseCaseResult<HashMap<String, Any>?> {
        return try {
            var result: java.util.HashMap<String, Any>? =
                apiService.createAMPCloudRefundRequest(
                    path = path,
                    request = request
                ).await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createAMPCloudVoidRequest(request: HashMap<String, Any>, path: String): UseCaseResult<HashMap<String, Any>?> {
        return try {
            var result: java.util.HashMap<String, Any>? =
                apiService.createAMPCloudVoidRequest(
                    path = path,
                    request = request
                ).await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createAMPCloudBatchCloseRequest(request: HashMap<String, Any>, path: String): UseCaseResult<HashMap<String, Any>?> {
        return try {
            var result: java.util.HashMap<String, Any>? =
                apiService.createAMPCloudBatchCloseRequest(
                    path = path, request = request
                ).await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createAMPCloudCommonRequest(request: HashMap<String, Any>, path: String): UseCaseResult<HashMap<String, Any>?> {
        return try {
            var result: java.util.HashMap<String, Any>? =
                apiService.createAMPCloudCommonRequest(
                    path = path,
                    request = request
                ).await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * Takes no arguments, so nothing from the caller goes into this request. The same holds for
     * the two pre-auth status commands below.
     */
    suspend fun createAMPCloudTransactionStatusCommand(): UseCaseResult<HashMap<String, Any>?> {
        return try {
            var result: java.util.HashMap<String, Any>? =
                apiService.createAMPCloudTransactionStatusCommand().await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createAMPCloudPreAuthSmallStatusCommand(): UseCaseResult<HashMap<String, Any>?> {
        return try {
            var result: java.util.HashMap<String, Any>? =
                apiService.createAMPCloudPreAuthSmallStatusCommand().await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createAMPCloudPreAuthStatusCommand(): UseCaseResult<String> {
        return try {
            var preAuthStatusCommandResponse: String? =
                apiService.createAMPCloudPreAuthStatusCommand().await()
            UseCaseResult.Success(preAuthStatusCommandResponse)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * Only request.requestHeaders is passed to the service. Nothing else in the MPServiceRequest
     * is sent.
     */
    suspend fun createTrackThirdPartyDeliveryCommand(request: MPServiceRequest): UseCaseResult<HashMap<String, Any>?> {
        return try {
            var trackDeliveryCommandResponse: HashMap<String, Any>? =
                apiService.createTrackThirdPartyDeliveryCommand(requestHeaders = request.requestHeaders).await()
            UseCaseResult.Success(trackDeliveryCommandResponse)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * Unlike the cloud requests, no path is passed here. Only the request map goes to the service.
     */
    suspend fun createAMPDisplayRequest(request: HashMap<String, Any>): UseCaseResult<HashMap<String, Any>?> {
        return try {
            var result: java.util.HashMap<String, Any>? =
                apiService.createAMPDisplayRequest(
                    request = request
                ).await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    companion object {
        /**
         * Built once, when the class is first used, and shared by every MPApiHelper instance.
         * Reassigning it changes the service that all later calls use.
         */
        var apiService: ApiInterface = RetrofitUtil.createBaseApiService()
    }
}
