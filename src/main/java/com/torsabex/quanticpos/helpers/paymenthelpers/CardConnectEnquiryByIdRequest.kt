/*
 * Asks the CardConnect gateway for the status of an earlier transaction and records the outcome on
 * that stored transaction request. The shared API service is replaced with one built for the
 * gateway's URL before the inquiry is sent. Results are handled on the main thread, and an empty
 * result reaches no completion.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

suspend fun cardConnectEnquiryByIdRequest(paymentGateway: CBPaymentGateway?, rqstPair: Pair<HashMap<String, Any?>, String>,
                                          reqLogObject: HashMap<String, Any>, previousRequest: CBTransactionRequest, completion: (response: Any?, error: MPError?) -> Unit){
    // A null gateway or URL gives an empty base URL.
    val gateWayURL = paymentGateway?.gateWayURL ?: ""
    MPApiHelper.setApiService(RetrofitUtil.createBaseApiService(gateWayURL))
    when (val result = MPApiHelper.cardConnectInquiryRequest(rqstPair.first, rqstPair.second)) {
        is UseCaseResult.Success -> withContext(Dispatchers.Main) {
            // The success payload must be a HashMap; any other type makes this cast throw.
            val inquiryResultHashMap = result.data as HashMap<String, Any?>
            MPDeviceLogManager.createTransactionResponseLoging(inquiryResultHashMap, reqLogObject)
            // isApproved picks the branch; body is used only when approved, and it must then be a
            // String, because it is logged with the response.
            val (isApproved, body) = MPCardConnectHelper.isCardConnectTransactionApproved(inquiryResultHashMap, "orderEnquiry")
            if (isApproved) {
                // Setting progressStatus to 2 and saving the document stores the approved state
                // before the caller is told.
                previousRequest.progressStatus = 2
                MPCardConnectHelper.createTransactionResponseLog(inquiryResultHashMap, previousRequest, body as String)
                CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
                completion(inquiryResultHashMap, null)
            }else {
                // The gateway's resptext becomes the error text when it is a String, otherwise a
                // localized unknown-error message is used; the map is still passed back as the
                // response.
                val errMessage = inquiryResultHashMap["resptext"]
                when {
                    errMessage is String -> completion(inquiryResultHashMap, MPError(errMessage))
                    else -> completion(inquiryResultHashMap, MPError(localizedString(R.string.unknown_error)))
                }
            }

        }
        is UseCaseResult.Error -> withContext(Dispatchers.Main) {

            QMessage.hideLoader()
            // Starts from the exception message, or empty if that is null, and is replaced by a
            // non-empty errorMessage String from an HTTP error body.
            var errMessage = result.exception.message ?: ""
            if (result.exception is HttpException) {
                val error  = MPUtility.getHashMapFromError(result.exception)
                if(error?.get("errorMessage") is String && (error!!["errorMessage"] as String).length!=0)
                    errMessage = error!!["errorMessage"] as String
            }
            // The previous request is logged with the error text, prefixed by a space, and saved
            // with its progressStatus unchanged.
            MPCardConnectHelper.createTransactionResponseLog(null,previousRequest, " $errMessage")
            CouchbaseDBHelper.saveTransactionRequestDocument(previousRequest)
            MPDeviceLogManager.createTransactionResponseLoging(result, reqLogObject)
            // Unlike the success path, no response object is passed here, only the error.
            completion(null, MPError(errMessage))
        }
        is UseCaseResult.Empty -> {}
        else -> {}
    }
}
