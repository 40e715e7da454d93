/*
 * Same behaviour as PaxErrorDialogListener: confirming the dialog hides the internal CDS loader.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.cds.MPCDSManager

internal class PaxErrorDialogListenerSecond : CommonListeners {
    override fun onPositive() {
        MPCDSManager.hideInternalCDSLoader()
    }
}
