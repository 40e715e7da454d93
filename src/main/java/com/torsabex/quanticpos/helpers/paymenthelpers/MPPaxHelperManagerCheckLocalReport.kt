/*
 * Runs a local report request on a PAX terminal and hands the outcome to a PaxGatewayListener on
 * the main thread. The request is set on the PosLink, and ProcessTrans then runs on the PAX thread
 * pool. The listener receives the report response with a null second argument when the transaction
 * is OK and a response exists. Otherwise it receives null together with either the
 * ProcessTransResult or the thrown exception.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.pax.poslink.PosLink
import com.pax.poslink.ProcessTransResult
import com.pax.poslink.ReportRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * This must be called from a coroutine: it suspends while the terminal processes and again while
 * switching to Main for the listener.
 */
suspend fun checkLocalReport(
    posLink: PosLink,
    request: ReportRequest?,
    listener: PaxGatewayListener
) {
    try {
        posLink.ReportRequest = request
        var result: ProcessTransResult?
        result = withContext(MPPaxHelperManager.threadPoolPax) {
            posLink.ProcessTrans()

        }
        // A null result matches none of the named codes and falls to the else branch, which
        // reports that null result.
        when (result?.Code) {
            ProcessTransResult.ProcessTransResultCode.OK -> {
                // ReportResponse is read back from the PosLink object rather than returned by
                // ProcessTrans.
                val response = posLink.ReportResponse
                if (response != null) {
                    // The coroutine suspends for 100 ms before delivering the response, without
                    // blocking a thread.
                    delay(100)

                    // Every terminal result code is reported back on the main thread
                    when (response.ResultCode) {
                        "000000" -> {
                            withContext(Dispatchers.Main) {
                                listener.onLocalReportResponse(response, null)
                            }
                        }

                        "000100" -> {
                            withContext(Dispatchers.Main) {
                                listener.onLocalReportResponse(response, null)
                            }
                        }

                        "100001" -> {
                            withContext(Dispatchers.Main) {
                                listener.onLocalReportResponse(response, null)
                            }
                        }

                        "100002" -> {
                            withContext(Dispatchers.Main) {
                                listener.onLocalReportResponse(response, null)
                            }

                        }

                        "100010" -> {

                            withContext(Dispatchers.Main) {
                                listener.onLocalReportResponse(response, null)
                            }
                        }

                        "100011" -> {
                            withContext(Dispatchers.Main) {
                                listener.onLocalReportResponse(response, null)
                            }
                        }

                        else -> {

                            withContext(Dispatchers.Main) {
                                listener.onLocalReportResponse(response, null)
                            }
                        }
                    }

                } else {
                    // An OK code without a ReportResponse is reported like a failure, and the
                    // ProcessTransResult is passed so the listener can read its code.
                    withContext(Dispatchers.Main) {
                        listener.onLocalReportResponse(null, result)
                    }

                }
            }

            ProcessTransResult.ProcessTransResultCode.ERROR -> {
                withContext(Dispatchers.Main) {
                    listener.onLocalReportResponse(null, result)
                }
            }

            ProcessTransResult.ProcessTransResultCode.TimeOut -> {
                withContext(Dispatchers.Main) {
                    listener.onLocalReportResponse(null, result)
                }
            }

            else -> {
                withContext(Dispatchers.Main) {
                    listener.onLocalReportResponse(null, result)
                }
            }
        }
    } catch (ex: Exception) {
        // Any exception from setting the request, ProcessTrans or the listener call itself lands
        // here and is passed in place of a ProcessTransResult.
        withContext(Dispatchers.Main) {
            listener.onLocalReportResponse(null, ex)
        }
    }
}
