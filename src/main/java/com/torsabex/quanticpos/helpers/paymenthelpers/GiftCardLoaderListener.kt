/*
 * When the loader is cancelled, sets the shared cancel reference and then closes the swipe reader.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.bellera.app.invokekozen.swipereader.common.MsrReader
import com.torsabex.quanticpos.dialogs.loader.MPLoaderView
import kotlin.jvm.internal.Ref

class GiftCardLoaderListener(
    private val isUserCancelled: Ref.BooleanRef,
    private val msrReader: MsrReader,
) : MPLoaderView.LoaderListener {
    override fun onCancel() {
        // Set before closing so a result listener sharing this reference can report the read as
        // Cancelled.
        isUserCancelled.element = true
        msrReader.close()
    }
}
