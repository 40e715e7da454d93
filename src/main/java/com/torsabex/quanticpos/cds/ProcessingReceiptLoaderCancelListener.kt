/*
 * Cancelling the receipt loader clears the tip-processing flag, sends a cancel-receipt request
 * from POS, and hides the loader.
 */
package com.torsabex.quanticpos.cds

import com.torsabex.quanticpos.dialogs.loader.MPLoaderView
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager

class ProcessingReceiptLoaderCancelListener: MPLoaderView.LoaderListener  {
    override fun onCancel() {
        MPCDSManager.isTipProcessing = false
        MPCDSManager.sendCancelReceiptRequestFromPOS()
        QMessage.hideLoader()
        // The PAX request is cancelled only in direct PAX with CDS mode.
        if(MPPaxHelperManager.isRunningOnDirectPaxAndPaxCDS()){
            MPPaxHelperManager.cancelCurrentRequest()
        }
    }
}
