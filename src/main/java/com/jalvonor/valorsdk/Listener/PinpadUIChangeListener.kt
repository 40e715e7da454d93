/*
 * Callback that receives a possibly null View on pinpad UI updates.
 */
package com.jalvonor.valorsdk.Listener

import android.view.View

interface PinpadUIChangeListener {
    fun onPinpadUIUpdate(view: View?)
}
