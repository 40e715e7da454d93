/*
 * Signature dialog callbacks: implementers must handle capture and cancel, while closing is
 * optional.
 */
package com.torsabex.quanticpos.dialogs.signature

import android.graphics.Bitmap

interface SignatureListener {
    fun onSignatureTaken(bitmap: Bitmap?)
    fun onSignatureCancel()
    fun onCloseDialog() {}
}
