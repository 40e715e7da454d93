package com.torsabex.quanticpos.retrofit

import com.torsabex.quanticpos.helpers.UseCaseResult
import java.util.HashMap

/**
 * Each wrapper returns a UseCaseResult, so callers branch on Success or Error instead of catching
 * exceptions themselves.
 */
object MPApiHelper {
    /**
     * Built once, when this object is first accessed, and shared by every call below.
     */
    private val apiService = RetrofitUtil.createBaseApiService()
    /**
     * The request map is passed to the service as given, without being read or checked here.
     */
    suspend fun createAMPResultCaptureRequest(
        request: HashMap<String, Any>
    ): UseCaseResult<HashMap<String, Any>> {
        return try {
            val result = apiService.createAMPResultCaptureRequest(request = request).await()
            UseCaseResult.Success(result)

        } catch (e: Exception) {
            // Any Exception from the call or from await() ends up here as Error, so this function
            // never throws one to its caller.
            UseCaseResult.Error(e)
        }
    }

    suspend fun createAMPPreAuthRequest(
        request: HashMap<String, Any>
    ): UseCaseResult<HashMap<String, Any>> {
        return try {
            val result = apiService.createAMPPreAuthRequest(request = request).await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createAMPTipAdjustRequest(
        request: HashMap<String, Any>
    ): UseCaseResult<HashMap<String, Any>> {
        return try {
            val result = apiService.createAMPTipAdjustRequest(request = request).await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createAMPCaptureRequest(
        request: HashMap<String, Any>
    ): UseCaseResult<HashMap<String, Any>> {
        return try {
            val result = apiService.createAMPCaptureRequest(request = request).await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createAMPRefundRequest(
        request: HashMap<String, Any>
    ): UseCaseResult<HashMap<String, Any>> {
        return try {
            val result = apiService.createAMPRefundRequest(request = request).await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createAMPVoidRequest(
        request: HashMap<String, Any>
    ): UseCaseResult<HashMap<String, Any>> {
        return try {
            val result = apiService.createAMPVoidRequest(request = request).await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createAMPBatchCloseRequest(
        request: HashMap<String, Any>
    ): UseCaseResult<HashMap<String, Any>> {
        return try {
            val result = apiService.createAMPBatchCloseRequest(request = request).await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    /**
     * The status commands send no request body; only the service call decides what is queried.
     */
    suspend fun createAMPTransactionStatusCommand(): UseCaseResult<HashMap<String, Any>> {
        return try {
            val result = apiService.createAMPTransactionStatusCommand().await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createAMPPreAuthSmallStatusCommand(): UseCaseResult<HashMap<String, Any>> {
        return try {
            val result = apiService.createAMPPreAuthSmallStatusCommand().await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun createAMPPreAuthStatusCommand(): UseCaseResult<HashMap<String, Any>> {
        return try {
            val result = apiService.createAMPPreAuthStatusCommand().await()
            UseCaseResult.Success(result)
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

}
