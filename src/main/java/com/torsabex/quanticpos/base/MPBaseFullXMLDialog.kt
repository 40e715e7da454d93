/*
 * Supplies a full-screen Dialog base, styled by R.style.CustomFullScreenDialog, that closes itself
 * on the app's "move_pin_screen" broadcast while attached to a window. Hardware keys that come
 * from neither the virtual keyboard nor a physical keyboard are first offered to an MPOrderScreen
 * host. A short tap hides the soft keyboard, and every key and touch resets
 * Constants.screenInactivity.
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
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.views.MPOrderScreen
import androidx.core.content.ContextCompat
import java.util.Calendar

//Base Dialog class that can be used for all dialogs
open class MPBaseFullXMLDialog(private val ctx: Context): Dialog(ctx, R.style.CustomFullScreenDialog) {

    private var broadcastReceiver: BroadcastReceiver? = null
    private var startClickTime: Long = 0
    /**
     * The longest press, in milliseconds, that still counts as a tap and hides the soft keyboard.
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
            val physicalKeyboard = MPUtility.isPhysicalKeyboard(it)
            // The key is forwarded only when the host is an MPOrderScreen whose
            // disableBarCodeHandle is true, and it is consumed only if that handler returns true;
            // otherwise normal dispatch goes on.
            if (!isVirtualDevice && !physicalKeyboard) {
                val orderScreen = ctx as? MPOrderScreen
                if (orderScreen?.disableBarCodeHandle == true && orderScreen.handleExternalScannerKeyEvent(it)) {
                    return true
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }


    override fun dispatchTouchEvent(ev: MotionEvent):Boolean{
        // Taps are timed only while a view has focus. Example: DOWN at 1000 ms and UP at 1080 ms
        // give 80 ms, which is below 100, so the keyboard hides; an UP at 1150 ms gives 150 ms and
        // the keyboard stays.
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
