/*
 * Loader listener whose onCancel ignores the cancel event.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.dialogs.loader.MPLoaderView

class TipAdjustLoaderListener: MPLoaderView.LoaderListener {
    override fun onCancel() {
        // Do nothing
    }
}
