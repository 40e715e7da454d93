/*
 * Supplies a full-screen translucent Dialog base that closes itself when the app broadcasts
 * "move_pin_screen". It resets Constants.screenInactivity on every key and touch event it
 * dispatches.
 */
package com.torsabex.quanticpos.base

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.KeyEvent
import android.view.MotionEvent
import com.torsabex.quanticpos.helpers.Constants
import androidx.core.content.ContextCompat

open class MPBaseFullDialog(private val ctx: Context) : Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {

    private var broadcastReceiver: BroadcastReceiver? = null

    /**
     * Registered in onAttachedToWindow and released in onDetachedFromWindow.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        initBroadCastReceiver()
    }

    private fun initBroadCastReceiver() {
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                dismiss()
            }
        }
        val filter = IntentFilter("move_pin_screen")
        // Registered as not exported, so only broadcasts from within this app reach it. The
        // receiver calls dismiss, which removes the window and so leads to onDetachedFromWindow,
        // where the receiver is unregistered.
        ContextCompat.registerReceiver(ctx, broadcastReceiver!!, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onDetachedFromWindow() {
        broadcastReceiver?.let {
            ctx.unregisterReceiver(it)
        }
        // Cleared after unregistering, so a second detach without a new attach does not unregister
        // the same receiver twice.
        broadcastReceiver = null
        super.onDetachedFromWindow()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        Constants.screenInactivity = 0L
        return super.dispatchKeyEvent(event)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        Constants.screenInactivity = 0L
        return super.dispatchTouchEvent(ev)
    }
}
