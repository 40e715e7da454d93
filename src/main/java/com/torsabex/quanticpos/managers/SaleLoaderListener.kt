/*
 * Loader listener whose cancel does nothing, so the loader keeps running.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.dialogs.loader.MPLoaderView

class SaleLoaderListener : MPLoaderView.LoaderListener {
    override fun onCancel() {
    }
}
