package com.torsabex.quanticpos.helpers.paymenthelpers

import android.graphics.Bitmap
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Prints the bitmap through the agent service. Completion runs only on success, so it never fires
 * on an error or an empty URL; the loader is hidden either way.
 */
fun printImageFlow(
    bitmap: Bitmap,
    completion: () -> Unit
) {
    CoroutineScope(Dispatchers.IO).launch {
        withContext(Dispatchers.Main) {
            showPrintingLoader()
        }

        val serviceRequest = MPAMPAgentHelper.createAMPPrintRequest(bitmap)
        // An empty URL ends the flow here as an error: the loader is hidden and completion is not called.
        if (serviceRequest.serviceURl.isEmpty()) {
            withContext(Dispatchers.Main) {
                printImageError()
            }
            return@launch
        }

        // The API service is pointed at this request's URL before the call, replacing whatever
        // base URL was set before.
        MPApiHelper.setApiService(RetrofitUtil.createBaseApiServiceWithoutEndSlash(serviceRequest.serviceURl))
        val result = MPApiHelper.createAMPPrintRequest(serviceRequest.requestParams)
        if (result is UseCaseResult.Success) {
            withContext(Dispatchers.Main) {
                printImageSuccess(result as UseCaseResult.Success<HashMap<String, Any?>>, completion)
            }
        } else if (result is UseCaseResult.Error) {
            withContext(Dispatchers.Main) {
                printImageError()
            }
        }
    }
}
