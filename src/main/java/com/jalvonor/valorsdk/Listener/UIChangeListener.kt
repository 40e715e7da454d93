/*
 * Callback that receives a possibly null View on each UI update.
 */
package com.jalvonor.valorsdk.Listener

import android.view.View

interface UIChangeListener {
    fun onUIUpdate(view: View?)
}
