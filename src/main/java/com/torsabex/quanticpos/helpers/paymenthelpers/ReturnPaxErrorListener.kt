/*
 * Hides the internal CDS loader when the user confirms the error dialog.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.cds.MPCDSManager

class ReturnPaxErrorListener : CommonListeners {

    override fun onPositive() {
        MPCDSManager.hideInternalCDSLoader()
    }
}
