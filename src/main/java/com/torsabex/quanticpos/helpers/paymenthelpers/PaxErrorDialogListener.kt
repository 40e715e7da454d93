/*
 * Dialog callback that hides the internal CDS loader when the error dialog is confirmed.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.cds.MPCDSManager

internal class PaxErrorDialogListener : CommonListeners {
    override fun onPositive() {
        MPCDSManager.hideInternalCDSLoader()
    }
}
