/*
 * Sends a manual reversal request and only logs the outcome, with no completion callback. It first
 * replaces the shared MPApiHelper.apiService with one built for the request's URL and timeout, so
 * later calls through that service use this base URL too. A success with canReload and a command
 * ID stores the ID on payRequestObject and reqLogObject and hands off to the pre-auth status call.
 * Other successes are logged with no error and the loader is hidden. Failures are logged with the
 * HTTP error-body message or the exception message. All result handling runs on the main
 * dispatcher.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

suspend fun runManualReversalTransaction(
    request: MPServiceRequest,
    payRequestObject: MPPaymentRequestObject,
    reqLogObject: HashMap<String, Any>
) {
    // The single timeoutInterval is used for the connect, read and write timeouts alike.
    MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(
        baseUrl = request.serviceURl,
        connectTimeoutInSec = request.timeoutInterval,
        readTimeoutInSec = request.timeoutInterval,
        writeTimeoutInSec = request.timeoutInterval
    )

    // Result types other than Success and Error fall to the empty else branch, so nothing is
    // logged and the loader stays up.
    when (val result = MPApiHelper.createAMPCloudCaptureRequest(data = request.requestParams, pathUrl = request.pathUrl)) {
        is UseCaseResult.Success -> {
            // Logging and hiding the loader are switched onto the main thread.
            withContext(Dispatchers.Main) {

                val resultRecevied = result.data
                val canReloadResult = resultRecevied["canReload"] as? Boolean ?: false
                val responseDic = if (canReloadResult && resultRecevied["result"] is LinkedTreeMap<*, *>) resultRecevied["result"] as MutableMap<String, Any> else null

                if (responseDic != null && !MPAMPHelper.parseCommandID(responseDic["commandId"]).isNullOrEmpty()) {
                    val commandID = MPAMPHelper.parseCommandID(responseDic["commandId"])!!
                    payRequestObject.ampCommandID = commandID
                    reqLogObject["ampCommandID"] = commandID
                    // Both callback values are ignored, and this function does not hide the loader
                    // on this path.
                    MPAMPHelper.doCodeToExecuteAMPCloudPreAuthStatusCall(payRequestObject, reqLogObject) { _, _ -> }
                } else if (resultRecevied["message"] is String) {
                    // Unlike handleCloseBatchSuccess, a "message" string is logged with a null
                    // error rather than as a failure.
                    MPDeviceLogManager.createTransactionResponseLoging(resultRecevied, reqLogObject, error = null)
                    QMessage.hideLoader()

                } else {
                    MPDeviceLogManager.createTransactionResponseLoging(resultRecevied, reqLogObject, error = null)
                    QMessage.hideLoader()
                }
            }
        }
        is UseCaseResult.Error -> {
            withContext(Dispatchers.Main) {

                val exeception = result.exception;
                val res: MutableMap<String, Any?>? = when (exeception) {
                    is HttpException -> MPUtility.getHashMapFromError(exeception)
                    else -> null
                }

                // This is nullable when the exception has no message; orEmpty below turns that
                // into "".
                var errMessage = exeception.message
                if (res != null && res["message"] is String && !(res["message"] as String).isNullOrEmpty()) {
                    errMessage = res["message"] as String
                }
                // The Error result itself is logged as the response, next to the derived MPError.
                MPDeviceLogManager.createTransactionResponseLoging(result, reqLogObject, error = MPError(errMessage.orEmpty()))
                QMessage.hideLoader()
            }
        }

        else -> {
        }
    }

}
