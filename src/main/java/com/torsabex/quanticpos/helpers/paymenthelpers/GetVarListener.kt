/*
 * Turns the outcome of a PAX manage request into one nullable-string callback: a response gives
 * its VarValue, and an error gives null.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.pax.poslink.ManageResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GetVarListener(private val callback: (String?)->Unit): PaxGatewayListener {

    override fun onPaxManageResponse(response: ManageResponse) {
        // Each call starts a new coroutine on the main dispatcher, so the callback runs later on
        // the main thread and not inside this method.
        CoroutineScope(Dispatchers.Main).launch { callback(response.VarValue) }
    }

    override fun onManageError(resp: Any) {
        CoroutineScope(Dispatchers.Main).launch { callback(null) }
    }
}
