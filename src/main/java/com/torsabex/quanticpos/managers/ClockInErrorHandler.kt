/*
 * Turns a failed clock-in result into a call to the completion callback with an MPError, then
 * hides the loader. The HTTP status picks the error code: a 400 whose body has a non-empty
 * "message" gives code "3" with that message, and any other 400 gives code "200". A 201 counts as
 * success, and any other status gives code "2". A non-HTTP exception gives an MPError with no code
 * set.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError

import retrofit2.HttpException

internal class ClockInErrorHandler(
    private val result: UseCaseResult<HashMap<String, Any>>,
    private val completion: (Boolean, MPError?) -> Unit
) {

    suspend fun run() {
        // The cast throws if the result is not an Error; ClockInRequest only builds this handler
        // for Error results.
        val httpException = (result as UseCaseResult.Error).exception
        if (httpException is HttpException) {
            when (httpException.code()) {
                400 -> {
                    val errorResponse = MPUtility.getHashMapFromError(httpException)
                    if (errorResponse != null) {
                        val errorMessage = errorResponse["message"] as? String
                        if (!errorMessage.isNullOrEmpty()) {
                            completion(false, MPError(errorMessage).apply {
                                errorCode = "3"
                            })
                            QMessage.hideLoader()
                            // Returning here keeps the fallback completion below from also firing
                            // and hides the loader only once.
                            return
                        }
                    }
                    completion(false, MPError("${httpException.localizedMessage ?: "Unknown Error"}").apply {
                        errorCode = "200"
                    })
                }
                // A 201 that arrives as an HttpException is still reported as success, with no
                // error.
                201 -> {
                    completion(true, null)
                }
                else -> {
                    completion(false, MPError("${httpException.localizedMessage ?: "Unknown Error"}").apply {
                        errorCode = "2"
                    })
                }
            }
        } else {
            completion(false, MPError("${result.exception.localizedMessage ?: "Unknown Error"}"))
        }
        QMessage.hideLoader()
    }
}
