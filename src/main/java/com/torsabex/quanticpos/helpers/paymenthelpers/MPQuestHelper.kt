package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * This function will only process payment through Quest Manual
 */
suspend fun sendQuestManualPaymentRequest(
	request: MPServiceRequest,
	transRequest: CBTransactionRequest?,
	payReq: MPPaymentRequestObject,
	reqLogObject: HashMap<String, Any>,
	completion: (Any?, MPError?) -> Unit,
	bin: Any?,
	last4: Any?,
	cardType: Any?,
	expDate: Any?,
	jwt: String
) {
	// Create service instance
	MPApiHelper.setApiService(
		RetrofitUtil.createBaseApiServiceWithoutEndSlash(
			serviceURL = request.serviceURl,
			timeoutIn = request.timeoutInterval,
			writeTimeout = request.timeoutInterval
		)
	)
	var apiRes: UseCaseResult<*>? = null
	//  Save to couchbase
	transRequest?.let { t ->
		MPUtility.convertToHashMap(request)?.also {
			// Runs only when transRequest is non-null and the request converts to a map; otherwise
			// the payment call still goes out with no log or document saved.
			MPQuestHelper.createTransactionRequestLog(it, t)
			// Save couchbase Transaction request document
			CouchbaseDBHelper.saveTransactionRequestDocument(transactionRequest = t)
		}
	}
	// Send manual transaction request
	apiRes = MPApiHelper.clearentTransactionRequest(request = request)
	// Any result other than Success or Error never calls completion.
	when (apiRes) {
		is UseCaseResult.Success -> {
			// Both outcome handlers, and so completion, run on the main thread.
			withContext(Dispatchers.Main) {
				apiRes.also {  res ->
					onTransactionSuccess(
						res = res,
						payReq = payReq,
						transRequest = transRequest,
						reqLogObject = reqLogObject,
						completion = completion,
						bin = bin,
						last4 = last4,
						cardType = cardType,
						expDate = expDate,
						jwt = jwt
					)
				}
			}
		}
		is UseCaseResult.Error -> {
			// Cleared only on the error path, before the switch to the main thread; the success
			// path leaves this flag unchanged here.
			MPPaxHelperManager.inTransactionMode = false
			withContext(Dispatchers.Main) {
					apiRes.also { res ->
						onTransactionError(
							res = res,
							transRequest = transRequest,
							reqLogObject = reqLogObject
						) { error -> completion(null, error) }
					}
			}
		}
		else -> Unit
	}

}
