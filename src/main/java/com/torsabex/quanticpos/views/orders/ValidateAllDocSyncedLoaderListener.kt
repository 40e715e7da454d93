package com.torsabex.quanticpos.views.orders

import com.torsabex.quanticpos.dialogs.loader.MPLoaderView

/**
 * ValidateAllDocSyncedLoaderListener: cancel listener for the order loader.
 *
 *   onCancel(): cancelTimer()
 */
class ValidateAllDocSyncedLoaderListener(private val view: MPOrderListView) : MPLoaderView.LoaderListener {

    override fun onCancel() {
        // Cancelling the loader also stops the view's running timer.
        view.cancelTimer()
    }
}
