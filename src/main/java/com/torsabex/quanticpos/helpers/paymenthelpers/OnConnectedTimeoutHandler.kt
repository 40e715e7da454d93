/*
 * Fails a pending serial request as a timeout: hides the loader, clears currentTime and, if a
 * callback is stored, hands it a null map with error code 1002.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.MPError

fun onConnectedTimeoutHandler(){
    QMessage.hideLoader()
    MPAMPSerialHelper.currentTime = 0
    MPAMPSerialHelper.currentCallback?.let {
        val error = MPError(localizedString(R.string.transaction_time_out))
        error.errorCode = "1002"
        it.invoke(null, error)
    }
}
