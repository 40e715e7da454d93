package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import java.io.EOFException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Task responsible for sending DTIQ integration requests.
 *
 * This class sends the request using the provided [MPServiceRequest] data
 * and handles the success and error responses.
 *
 * @param request The service request object containing headers, body, and base URL.
 * @param metaId The identifier used to track the specific DTIQ integration request.
 */
internal class UploadDtiqRequestTask(
    private val request: MPServiceRequest,
    private val metaId: String
) {
    /**
     * Executes the DTIQ request.
     *
     * On success, an "Unauthorized" code triggers a new access token request.
     * On an HTTP error with a 2xx code, the stored request is deleted and uploading continues.
     */
    suspend fun run() {
        // The same interval applies to every timeout given to the service, including read and
        // write.
        val readWriteTimeout = request.timeoutInterval
        // Create the API service with the appropriate timeouts
        val apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(
            request.serviceURl,
            request.timeoutInterval,
            request.timeoutInterval,
            readWriteTimeout
        )
        MPApiHelper.setApiService(apiService)
        val useCaseResult = MPApiHelper.requestToGenerateDTIQData(request)
        if (useCaseResult is UseCaseResult.Success) {
            withContext(Dispatchers.Main) {
                // The flag is cleared on both outcomes before any follow-up call runs.
                MPIntegrationManager.isUploading = false
                val dataMap = useCaseResult.data as HashMap<*, *>
                // A missing or non-string code is null here, so no token request is made.
                val code = dataMap["code"] as? String
                if (code == "Unauthorized") {
                    // An "Unauthorized" reply fetches a new access token; the stored request is
                    // kept, not deleted.
                    MPIntegrationManager.getAccessTokenFromDTIQ()
                }
            }
        } else if (useCaseResult is UseCaseResult.Error) {
            withContext(Dispatchers.Main) {
                MPIntegrationManager.isUploading = false
                val exception = useCaseResult.exception
                if (exception is HttpException) {
                    when (exception.code()) {
                        // These HTTP errors carry success codes, so the request counts as
                        // delivered: its row is removed before uploading resumes. Any other code
                        // leaves the stored request in place.
                        200,
                        201,
                        202 -> {
                            MPIntegrationManager.deleteIntegrationRequestFromDatabase(metaId)
                            MPIntegrationManager.startUploadingDTIQRequests()
                        }
                    }
                } else if (exception is EOFException) {
                }
            }
        } else {
            UseCaseResult.Empty
        }
    }
}
