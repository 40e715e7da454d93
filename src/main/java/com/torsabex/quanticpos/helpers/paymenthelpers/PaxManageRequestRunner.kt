/*
 * Sends one manage request to the PAX terminal and routes the outcome. run assigns the request,
 * calls ProcessTrans and dispatches on the result code. ERROR and TimeOut go to their handler
 * classes. OK goes through handleOkResult, which logs the response, hands it to the listener and
 * branches on its ResultCode. Every branch handler is switched to Dispatchers.Main, and any
 * exception thrown along the way is handled on Main too.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context

import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.helpers.MPGlobals
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.pax.poslink.ManageRequest
import com.pax.poslink.PosLink
import com.pax.poslink.ProcessTransResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class PaxManageRequestRunner(
	private val posLink: PosLink,
	private val request: ManageRequest,
	private val listener: PaxGatewayListener,
	private val topActivity: Context?
) {
	suspend fun run() {
		try {
			posLink.ManageRequest = request
			val result = posLink.ProcessTrans()
			delay(100)
			handleProcessResult(result)
		} catch (e: Exception) {
			withContext(Dispatchers.Main) {
				handleManageException(listener, e, topActivity)
			}
		}
	}

	private suspend fun handleProcessResult(result: ProcessTransResult?) {
		// A null result gives a null code and falls to the else branch, so the !! in the ERROR and
		// TimeOut branches only ever sees a non-null result.
		when (result?.Code) {
			ProcessTransResult.ProcessTransResultCode.OK -> handleOkResult(result)
			ProcessTransResult.ProcessTransResultCode.ERROR -> withContext(Dispatchers.Main) {
				PaxErrorResultHandler(
					transResult = result!!,
					topActivity = topActivity,
					listener = listener
				).run()
			}

			ProcessTransResult.ProcessTransResultCode.TimeOut -> withContext(Dispatchers.Main) {
				PaxTimeoutResultHandler(
					transResult = result!!,
					topActivity = topActivity,
					listener = listener
				).run()
			}

			else -> withContext(Dispatchers.Main) {
				handleOtherResult(result, topActivity, listener)
			}
		}
	}

	private suspend fun handleOkResult(result: ProcessTransResult?) {
		MPPaxHelperManager.setInTransactionMode(false)
		val response = posLink.ManageResponse
		// If serializing yields null, the !! throws inside the try below, so the log entry is
		// skipped and the flow carries on.
		val resultString = MPGlobals.mpJsonParser.toJson(response)
		try {
			MPDeviceLogManager.createCommonTransactionResultDocument(
				resultString!!
			)
		} catch (ignored: Exception) {
		}
		// The listener gets the response, even a null one, before the result-code branch and on
		// the calling dispatcher rather than Main.
		listener.onPaymentResponse(response)
		// A prompt's answer (the button pressed) also goes to listeners that wait for the choice.
		response?.let { listener.onTransactionResponse(it.ButtonNum.toIntOrNull() ?: 0, it.ResultCode == "000000", it, request) }

		if (response == null) {
			withContext(Dispatchers.Main) {
				handleMissingResponse(result, topActivity, listener)
			}
		} else {
			// Each listed ResultCode has its own handler, for example 000000 goes to the
			// approved-payment path; any other code goes to handlePaxResponseUnknown.
			when (response.ResultCode) {
				"000000" -> withContext(Dispatchers.Main) {
					handleApprovedPayment(listener, response)
				}

				"000100" -> withContext(Dispatchers.Main) {
					handlePaxCode000100(
						request,
						response,
						topActivity,
						listener
					)
				}

				"100001" -> withContext(Dispatchers.Main) {
					handlePaxCode100001(
						request,
						topActivity,
						listener,
						response
					)
				}

				"100002" -> withContext(Dispatchers.Main) {
					handlePaxCode100002(
						request,
						topActivity,
						listener,
						response
					)
				}

				"100011" -> withContext(Dispatchers.Main) {
					handlePaxCode100011(
						request,
						topActivity,
						listener,
						response
					)
				}

				else -> withContext(Dispatchers.Main) {
					handlePaxResponseUnknown(
						request,
						response,
						topActivity,
						listener
					)
				}
			}
		}
	}
}
