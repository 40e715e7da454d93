/*
 * Supplies a Dialog base with the default dialog theme that closes itself on the app's
 * "move_pin_screen" broadcast while attached to a window. Unlike the full-screen variant, it
 * offers every non-virtual hardware key, physical keyboard included, to an MPOrderScreen host
 * first. A short tap while a view has focus hides the soft keyboard, and every key and touch
 * resets Constants.screenInactivity.
 */
package com.torsabex.quanticpos.base

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.views.MPOrderScreen
import androidx.core.content.ContextCompat
import java.util.Calendar

//Base Dialog class that can be used for all dialogs
open class MPBaseFullXMLNoFullScreenDialog(private val ctx: Context): Dialog(ctx) {

    private var broadcastReceiver: BroadcastReceiver? = null
    private var startClickTime: Long = 0
    /**
     * Tap threshold in milliseconds: an UP that comes sooner than this after its DOWN hides the
     * soft keyboard.
     */
    private val MaxClickDuration = 100

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        initBroadCastReceiver()
    }

    private fun initBroadCastReceiver() {
        //Lock Screen Handling Broadcast Receiver
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                dismiss()
            }
        }
        val filter = IntentFilter("move_pin_screen")
        // Registered while attached to a window and not exported, so only this app's "move_pin_screen"
        // broadcast dismisses the dialog.
        ContextCompat.registerReceiver(ctx, broadcastReceiver!!, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onDetachedFromWindow() {
        broadcastReceiver?.let {
            ctx.unregisterReceiver(it)
        }
        // Cleared so that a detach without a new attach skips unregistering.
        broadcastReceiver = null
        super.onDetachedFromWindow()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        Constants.screenInactivity = 0L
        event.let {
            val isVirtualDevice = it.deviceId == KeyCharacterMap.VIRTUAL_KEYBOARD
            // The key is consumed only when the host is an MPOrderScreen with disableBarCodeHandle
            // set to true and its handler returns true; anything else goes to normal dispatch.
            if (!isVirtualDevice) {
                val orderScreen = ctx as? MPOrderScreen
                if (orderScreen?.disableBarCodeHandle == true && orderScreen.handleExternalScannerKeyEvent(it)) {
                    return true
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }


    override fun dispatchTouchEvent(ev: MotionEvent):Boolean{
        // With no focused view, touches pass through untimed. Otherwise the keyboard hides when UP
        // follows DOWN by less than 100 ms, for example 60 ms, but not after 200 ms.
        if (this.currentFocus != null) {
            if (ev.action == MotionEvent.ACTION_DOWN) {
                startClickTime = Calendar.getInstance().timeInMillis
            }
            if (ev.action == MotionEvent.ACTION_UP) {
                val clickDuration = Calendar.getInstance().timeInMillis - startClickTime
                if (clickDuration < MaxClickDuration) {
                    val imm = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(this.currentFocus!!.windowToken, 0)
                }
            }

        }
        Constants.screenInactivity = 0L
        return super.dispatchTouchEvent(ev)
    }

}
