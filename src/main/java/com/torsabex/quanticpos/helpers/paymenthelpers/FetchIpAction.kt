/*
 * Looks up a reader's local IP address by serial number through a POSLink web service, from inside
 * a coroutine. The loader is shown on Main first. The result and each loader change are switched
 * back to Main. A "0" result code hands the address to DeliverIpAction, which drops null or empty
 * values.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.pax.poslink.WebService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FetchIpAction(
    private val serialNumber: String,
    private val completion: (String?) -> Unit
) {

    /**
     * The web service call is not wrapped in withContext, so it runs on the caller's dispatcher.
     */
    suspend operator fun invoke() {

        // Show loader on main thread
        withContext(Dispatchers.Main) {
            ShowLoaderAction().invoke()
        }

        try {
            val iPaddressWSLINK = "www.poslink.com/ws/process2.asmx/GetDeviceLocalIP"
            val iPaddressWS = WebService(iPaddressWSLINK)

            iPaddressWS.setRequestVar("TerminalId", "")
            iPaddressWS.setRequestVar("Token", "")
            iPaddressWS.setRequestVar("SerialNo", serialNumber)

            // If this or any later step throws, the completion is never called and only
            // HideLoaderOnError runs.
            iPaddressWS.process()

            // Any ResultCode other than "0" delivers null and still hides the loader.
            if (iPaddressWS.getResponseVar("ResultCode") == "0") {
                val ipAddress = iPaddressWS.getResponseVar("IPaddress")

                // Deliver result back on main thread
                withContext(Dispatchers.Main) {
                    DeliverIpAction(ipAddress, completion).invoke()
                }
            } else {
                withContext(Dispatchers.Main) {
                    completion(null)
                }
            }

            // Hide loader on success
            withContext(Dispatchers.Main) {
                // Reached after either result branch, so the loader is hidden whether or not an
                // address came back.
                HideLoaderOnSuccess().invoke()
            }

        } catch (e: Exception) {
            // Hide loader on error
            withContext(Dispatchers.Main) {
                HideLoaderOnError().invoke()
            }
        }
    }
}
