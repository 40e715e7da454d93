package com.torsabex.quanticpos.commonui

import com.torsabex.quanticpos.dialogs.loader.MPLoaderView
import com.torsabex.quanticpos.model.MPTransactionObject

/**
 * [MPLoaderView.LoaderListener] that, on cancel, hides the tip signature prompt view and calls the listener with a null value
 */
class TipSignaturePromptListener(private val presentation: CustomerPresentation, val listener: (MPTransactionObject?) -> Unit) : MPLoaderView.LoaderListener {
    override fun onCancel() {
        presentation.hideTipSignaturePromptView()
        // The prompt is already hidden when the listener receives null.
        listener.invoke(null)
    }
}
