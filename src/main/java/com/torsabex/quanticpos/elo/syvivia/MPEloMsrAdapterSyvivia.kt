package com.torsabex.quanticpos.elo.syvivia

import android.content.Context

/**
 * The Elo station's magnetic stripe reader: its mode (keyboard, where a swipe arrives as typed
 * text in the focused field, or HID) and the swipe callback given to startMSR.
 */
class MPEloMsrAdapterSyvivia(private val ctx: Context) : MPMSRCallback {
    private var hidMode = false
    private var callback: MPMSRCallback.MsrCallback? = null

    override fun isMsrInKbMode(): Boolean = !hidMode

    override fun isMsrInHidMode(): Boolean = hidMode

    override fun setMsrHidMode() {
        hidMode = true
    }

    override fun setMsrKbMode() {
        hidMode = false
    }

    override fun startMSR(callback: MPMSRCallback.MsrCallback?) {
        this.callback = callback
    }

    override fun stopMSR() {
        callback = null
    }
}
