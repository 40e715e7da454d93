/*
 * Turns the outcome of a PAX manage request into a success flag: any response reports true and any
 * error reports false.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.pax.poslink.ManageResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SetVarListener(private val callback: (Boolean)->Unit): PaxGatewayListener {

    override fun onPaxManageResponse(response: ManageResponse) {
        CoroutineScope(Dispatchers.Main).launch { callback(true) }
    }

    override fun onManageError(resp: Any) {
        // Unlike the response path, this calls the callback directly on whichever thread reports
        // the error, not on the main dispatcher.
        callback(false)
    }
}
