/*
 * Cancels the manager's current PAX request when the user cancels the loader.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.dialogs.loader.MPLoaderView

class SendCashCardLoaderListener() : MPLoaderView.LoaderListener {

    override fun onCancel() {
        MPPaxHelperManager.cancelCurrentRequest()
    }
}
