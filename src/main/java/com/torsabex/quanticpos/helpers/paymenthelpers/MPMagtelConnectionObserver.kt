/*
 * Forwards connection-state messages that the MTSCRA reader posts to its Handler into the caller's
 * callback.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context
import android.os.Handler
import android.os.Message

import com.syvivia.mobile.android.mtlib.MTConnectionState
import com.syvivia.mobile.android.mtlib.MTSCRA

class MPMagtelConnectionObserver(
    private val ctx: Context,
    private val callBack: (MTConnectionState) -> Unit
) {

    /**
     * Declared before mScra because initializers run in order and MTSCRA takes this handler.
     */
    private val m_scraHandler = Handler(SCRAHandlerCallback())
    val mScra: MTSCRA = MTSCRA(this.ctx, m_scraHandler)


    fun onDeviceConnectionStateChanged(deviceState:MTConnectionState) {
        this.callBack(deviceState)
    }


    inner class SCRAHandlerCallback : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            try {
                // Other what values are ignored.
                when(msg.what){
                    // 0: device connection state changed
                    0 -> onDeviceConnectionStateChanged(msg.obj as MTConnectionState)
                }
            } catch (ex: Exception) {
            }
            // True marks each message handled, so the Handler's own handleMessage never runs.
            return true
        }
    }


}
