package com.torsabex.quanticpos.retrofit

import com.torsabex.quanticpos.helpers.UseCaseResult

// Suspending API requests that call the shared API service and wrap each outcome in a UseCaseResult.
class MPApiHelper {
    companion object {
        /**
         * Built once when the companion is first used, so every MPApiHelper instance shares this
         * one service.
         */
        private var apiService: ApiInterface = RetrofitUtil.createBaseApiService()
    }

    /**
     * Each method below follows the same pattern: the request list, which may be null, goes to the
     * service call of the same name unchanged, and the result never throws an Exception to the
     * caller.
     */
    suspend fun magensaTSYSSaleSwipeRequest(request: ArrayList<HashMap<String, Any>>?): UseCaseResult<HashMap<String, Any>> {
        // Building the call sits inside the try, so a failure there also becomes Error, not only a
        // failure while awaiting.
        return try {
            UseCaseResult.Success(apiService.magensaTSYSSaleSwipeRequest(request).await())
        } catch (e: Exception) {
            // CancellationException is an Exception, so cancelling the calling coroutine also
            // yields Error here. Throwables that are not Exceptions still propagate.
            UseCaseResult.Error(e)
        }
    }

    suspend fun magensaTSYSTokenResaleRequest(request: ArrayList<HashMap<String, Any>>?): UseCaseResult<HashMap<String, Any>> {
        return try {
            UseCaseResult.Success(apiService.magensaTSYSTokenResaleRequest(request).await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun magensaTSYSCaptureRequest(request: ArrayList<HashMap<String, Any>>?): UseCaseResult<HashMap<String, Any>> {
        return try {
            UseCaseResult.Success(apiService.magensaTSYSCaptureRequest(request).await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun magensaTSYSRefundRequest(request: ArrayList<HashMap<String, Any>>?): UseCaseResult<HashMap<String, Any>> {
        return try {
            UseCaseResult.Success(apiService.magensaTSYSRefundRequest(request).await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun magensaTSYSVoidRequest(request: ArrayList<HashMap<String, Any>>?): UseCaseResult<HashMap<String, Any>> {
        return try {
            UseCaseResult.Success(apiService.magensaTSYSVoidRequest(request).await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun magensaFirstDataAuthEMVRequest(request: ArrayList<HashMap<String, Any>>?): UseCaseResult<HashMap<String, Any>> {
        return try {
            UseCaseResult.Success(apiService.magensaFirstDataAuthEMVRequest(request).await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun magensaFirstDataAuthSwipeRequest(request: ArrayList<HashMap<String, Any>>?): UseCaseResult<HashMap<String, Any>> {
        return try {
            UseCaseResult.Success(apiService.magensaFirstDataAuthSwipeRequest(request).await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun magensaFirstDataRefundRequest(request: ArrayList<HashMap<String, Any>>?): UseCaseResult<HashMap<String, Any>> {
        return try {
            UseCaseResult.Success(apiService.magensaFirstDataRefundRequest(request).await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun magensaFirstDataCaptureRequest(request: ArrayList<HashMap<String, Any>>?): UseCaseResult<HashMap<String, Any>> {
        return try {
            UseCaseResult.Success(apiService.magensaFirstDataCaptureRequest(request).await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }

    suspend fun magensaFirstDataVoidRequest(request: ArrayList<HashMap<String, Any>>?): UseCaseResult<HashMap<String, Any>> {
        return try {
            UseCaseResult.Success(apiService.magensaFirstDataVoidRequest(request).await())
        } catch (e: Exception) {
            UseCaseResult.Error(e)
        }
    }
}
