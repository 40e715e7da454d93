/*
 * Cancelling the loader clears the tip-processing flag, asks MPCDSManager to cancel the tip
 * process, then hides the loader.
 */
package com.torsabex.quanticpos.cds

import com.torsabex.quanticpos.dialogs.loader.MPLoaderView
import com.torsabex.quanticpos.helpers.QMessage

class ProcessingTipSignatureLoaderCancelListener: MPLoaderView.LoaderListener  {
    override fun onCancel() {
        MPCDSManager.isTipProcessing = false
        MPCDSManager.cancelTipProcessFromPOS()
        QMessage.hideLoader()
    }
}
