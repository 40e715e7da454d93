package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.dialogs.loader.MPLoaderView

/**
 * Loader listener for the Renbeza authorization loader whose cancel does nothing.
 */
class RenbezaAuthLoaderListener : MPLoaderView.LoaderListener {
    /** Ignores the cancel action. */
    override fun onCancel() {}
}
