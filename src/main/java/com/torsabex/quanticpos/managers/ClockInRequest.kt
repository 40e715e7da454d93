/*
 * Sends the clock-in request as a POST and passes the outcome to the success or error handler. The
 * switch to Dispatchers.Main makes the completion callback and hiding the loader run on the main
 * thread.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ClockInRequest(
    private val request: MPServiceRequest,
    private val completion: (Boolean, MPError?) -> Unit
) {

    suspend fun run() {
        val result = MPApiHelper.createPOSTCommonRequest(request)
        when (result) {
            is UseCaseResult.Success -> {
                withContext(Dispatchers.Main) {
                    ClockInSuccessHandler(completion).run()
                }
            }
            is UseCaseResult.Error -> {
                withContext(Dispatchers.Main) {
                    ClockInErrorHandler(result, completion).run()
                }
            }
            else -> UseCaseResult.Empty
        }
    }
}
