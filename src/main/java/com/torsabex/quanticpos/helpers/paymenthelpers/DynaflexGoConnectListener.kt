/*
 * Confirmation-dialog listener whose positive action asks MPSyviviaManager to show the DynaFlex Go
 * scan dialog for the held caller and gateway.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import androidx.activity.result.ActivityResultCaller

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway

class DynaflexGoConnectListener(private val caller: ActivityResultCaller, private val gateway: CBPaymentGateway) :
    CommonListeners {
    override fun onPositive() {
        MPSyviviaManager.showDynaflexGoConnectionDialog(caller, this.gateway)
    }
}
