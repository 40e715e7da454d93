package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.dialogs.loader.MPLoaderView

/**
 * TipPromptLoaderListener — MPLoaderView cancel callback for tip prompt.
 */
class TipPromptLoaderListener : MPLoaderView.LoaderListener {
    /**
     * Cancelling the loader also cancels the current terminal request.
     */
    override fun onCancel() {
        MPPaxHelperManager.cancelCurrentRequest()
    }
}
