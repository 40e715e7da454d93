/*
 * Bridges a PAX terminal's EBT balance inquiry to one result callback. On approval it logs the raw
 * response and then, on the main thread, hides both loaders, parses the balance and reports it. On
 * a manage error it hides the loaders and reports failure with the gateway's error text.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.pax.poslink.ManageResponse
import com.pax.poslink.PaymentResponse

import java.util.HashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EbtBalanceListener(
    private val reqLogObject: HashMap<String, Any>,
    private val callback: (balanceFound: Boolean, balanceAmount: Double, posResponse: String) -> Unit
) : PaxGatewayListener {

    override fun onPaxPaymentApproved(response: Any) {
        MPDeviceLogManager.createTransactionResponseLoging(response, reqLogObject, error = null)
        CoroutineScope(Dispatchers.Main).launch {
            MPCDSManager.hideInternalCDSLoader()
            QMessage.hideLoader()

            // A null parse result means no balance could be read, so the callback gets false and
            // 0.0 but still carries the terminal's result text.
            val approvalAmount = MPPaxHelperManager.parseEBTBalanceResponse(response)
            // A response that is not a PaymentResponse, or has no ResultTxt, is reported as
            // "Failed".
            val posResponse = (response as? PaymentResponse)?.ResultTxt ?: "Failed"

            if (approvalAmount != null) {
                callback(true, approvalAmount, posResponse)
            } else {
                callback(false, 0.0, posResponse)
            }
        }
    }

    override fun onPaxManageResponse(response: ManageResponse) {
    }

    override fun onManageError(resp: Any) {
        // Unlike the approval path, this runs on whatever thread the gateway calls from, with no
        // switch to Main.
        val errorMsg = MPPaxHelperManager.getErrorMessageOnly(resp).ifEmpty { "Failed" }
        MPCDSManager.hideInternalCDSLoader()
        QMessage.hideLoader()
        callback(false, 0.0, errorMsg)
    }

    override fun onPaymentResponse(response: Any?) {
    }

}
