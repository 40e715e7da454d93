/*
 * Closes the current payment batch through a GET request and reports the outcome. It shows a
 * loader on the main thread and points MPApiHelper.apiService at the batch-close URL. It then
 * sends the request and switches to the main thread, where it hands a non-empty response map to
 * the callback or shows a toast, hiding the loader for both success and error results.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import java.net.SocketTimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MPPositiveWeblinkHelper.sendBatchCloseRequest(
    callback: (response: Map<String, Any>) -> Unit
) {
    withContext(Dispatchers.Main) {
        QMessage.showLoader(localizedString(R.string.closing_batch).toString())
    }

    val batchCloseRequest = getBatchCloseRequest()
    // Replaces the shared apiService with one built for this request's URL, so later calls through
    // MPApiHelper use it until it is set again.
    MPApiHelper.apiService = RetrofitUtil.createUnformattedApiServiceUnsafe(batchCloseRequest.serviceURl)

    when (val result = MPApiHelper.requestToPositiveWeblinkCommonGetRequest(batchCloseRequest)) {
        is UseCaseResult.Success -> {
            withContext(Dispatchers.Main) {
                val response = result.data
                // The callback runs only for a successful 200 response with a non-null, non-empty
                // body; every other outcome shows the same Failed toast instead.
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val responsMap = response.body()
                        if (responsMap != null && responsMap.isNotEmpty()) {
                            callback(responsMap)
                        } else {
                            QMessage.showToast("Failed")
                        }
                    } else {
                        QMessage.showToast("Failed")
                    }
                } else {
                    QMessage.showToast("Failed")
                }

                QMessage.hideLoader()
            }

        }
        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {
                // A missing message becomes an empty string; only a SocketTimeoutException swaps
                // it for the localized timeout text, others pass it through unchanged.
                var message: String? = result.exception.message ?: ""
                if (result.exception is SocketTimeoutException && message.isNullOrEmpty()) {
                    message = localizedString(R.string.timeout)
                }
                QMessage.showToast(message)
                QMessage.hideLoader()
            }

        }
        else -> {}
    }
}
