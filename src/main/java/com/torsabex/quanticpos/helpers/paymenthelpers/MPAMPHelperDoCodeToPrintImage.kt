/*
 * Sends a bitmap to be printed through an AMP print request on a background coroutine, logs
 * progress on the main thread, and calls completion only when the request succeeds.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import android.graphics.Bitmap

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Returns at once, and the launched job is not returned, so callers get no handle to the work.
 */
fun MPAMPHelper.doCodeToPrintImage(bitmap: Bitmap, completion: () -> Unit) {
    CoroutineScope(Dispatchers.IO).launch {
        withContext(Dispatchers.Main) {

            MPUtility.printInLongText("AMP Print Instance: Offline Printing")

        }

        val printRequest = createAMPPrintRequest(bitmap)
        // The shared API service is replaced with one based on this request's URL, so the call on
        // the next line goes there.
        MPApiHelper.setApiService(RetrofitUtil.createBaseApiServiceWithoutEndSlash(printRequest.serviceURl))

        val printResultObj = MPApiHelper.createAMPPrintRequest(printRequest.requestParams)

        // Empty and Error never call completion, so a caller waiting on it gets no signal for
        // those outcomes.
        when (printResultObj) {

            is UseCaseResult.Success -> {
                withContext(Dispatchers.Main) {
                    completion()

                    MPUtility.printInLongText("AMP: Offline Printing Success: $printResultObj")
                }

            }
            is UseCaseResult.Empty -> {

            }
            is UseCaseResult.Error -> {
                withContext(Dispatchers.Main) {
                    MPUtility.printInLongText("AMP Failure: Offline Printing")
                }

            }
            else -> {}
        }
    }
}
