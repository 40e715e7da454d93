/*
 * Supplies a Dialog base that closes itself on the app's "move_pin_screen" broadcast and turns
 * bursts of hardware key presses into scan results. show registers the receiver once. dismiss,
 * cancel, onStop and onDetachedFromWindow each run the same cleanup, which unregisters the
 * receiver and drops pending scan callbacks, so any of them may run first or more than once.
 * dispatchKeyEvent either hands hardware keys to an MPOrderScreen host or collects them in a
 * buffer that a 100 ms main-thread timer passes to inputScanResult.
 */
package com.torsabex.quanticpos.base

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import com.torsabex.quanticpos.dialogs.MPClockInDialog
import com.torsabex.quanticpos.dialogs.ageverification.MPAgeVerificationDialog
import com.torsabex.quanticpos.dialogs.employee.addemployee.MPAddEmployeeDialog
import com.torsabex.quanticpos.dialogs.giftcard.giftcardreader.MPGiftCardReaderDialog
import com.torsabex.quanticpos.dialogs.managerpin.MPManagerPinDialog
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.removeAllSpaces
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.views.MPOrderScreen
import androidx.core.content.ContextCompat

//Base Dialog class that can be used for all dialogs
open class MPBaseDialog(private val ctx: Context) : Dialog(ctx) {

    private val buffer = StringBuilder()
    private var scanTimeoutRunnable: Runnable? = null
    /**
     * Nullable because cleanup drops it; dispatchKeyEvent creates a new main-looper Handler before
     * any use, which is why the later !! calls hold.
     */
    private var handler: Handler? = Handler(Looper.getMainLooper())
    private var broadcastReceiver: BroadcastReceiver? = null
    private var isReceiverRegistered: Boolean = false

    override fun show() {
        // Calling show on a dialog that is already visible returns here, so the receiver is not
        // registered a second time.
        if (isShowing) {
            return
        }
        super.show()
        registerMovePinReceiverIfNeeded()
    }

    override fun dismiss() {
        cleanupBeforeClose()
        try {
            if (isShowing) {
                super.dismiss()
            } else {
                super.dismiss()
            }
        } catch (_: Exception) {
        }
    }

    override fun cancel() {
        cleanupBeforeClose()
        try {
            super.cancel()
        } catch (_: Exception) {
        }
    }

    override fun onStop() {
        cleanupBeforeClose()
        super.onStop()
    }

    override fun onDetachedFromWindow() {
        cleanupBeforeClose()
        super.onDetachedFromWindow()
    }

    private fun registerMovePinReceiverIfNeeded() {
        if (isReceiverRegistered || broadcastReceiver != null) {
            return
        }

        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                QMessage.showDebugToast("close from broadcast")
                // dismiss also runs cleanup, so the receiver unregisters itself from inside its
                // own onReceive.
                dismiss()
            }
        }
        val filter = IntentFilter("move_pin_screen")

        try {
            ContextCompat.registerReceiver(ctx, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
            broadcastReceiver = receiver
            isReceiverRegistered = true
        } catch (_: Exception) {
            broadcastReceiver = null
            isReceiverRegistered = false
        }
    }

    private fun unregisterMovePinReceiverIfNeeded() {
        // If nothing is registered, return. The finally block clears both fields even when
        // unregisterReceiver throws, so a later show can register again.
        val receiver = broadcastReceiver ?: return
        try {
            if (isReceiverRegistered) {
                ctx.unregisterReceiver(receiver)
            }
        } catch (_: Exception) {
        } finally {
            broadcastReceiver = null
            isReceiverRegistered = false
        }
    }

    private fun cleanupScannerCallbacks() {
        scanTimeoutRunnable?.let { handler?.removeCallbacks(it) }
        // Clearing every callback on this Handler also removes any older flush, and clearing the
        // buffer stops a half-read burst from carrying into the next showing.
        handler?.removeCallbacksAndMessages(null)
        scanTimeoutRunnable = null
        handler = null
        buffer.clear()
    }

    private fun cleanupBeforeClose() {
        unregisterMovePinReceiverIfNeeded()
        cleanupScannerCallbacks()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * API 30 and later hide the navigation bar through the insets controller and let a swipe show
     * it briefly; older versions set the immersive-sticky flags on the decor view.
     */
    open fun hideBottomNavigationBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window?.setDecorFitsSystemWindows(false)
            window?.insetsController?.let {
                it.hide(WindowInsets.Type.navigationBars())
                it.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    /**
     * Empty hook that subclasses override to receive the text of a finished scan burst on the main
     * thread.
     */
    open fun inputScanResult(result: String) {

    }

    //BarCode Handling For Dialogs
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        Constants.screenInactivity = 0L
        event.let {
            if (handler == null) {
                handler = Handler(Looper.getMainLooper())
            }

            // Keys from the virtual keyboard device match none of the branches below and go
            // straight to super.
            val isVirtualDevice = it.deviceId == KeyCharacterMap.VIRTUAL_KEYBOARD
            val physicalKeyboard = MPUtility.isPhysicalKeyboard(event)
            // True for five dialog types on any non-virtual device; for these the order-screen
            // hand-off below is skipped.
            val isGiftCardReaderRequest =
                (this is MPClockInDialog ||
                        this is MPManagerPinDialog ||
                        this is MPAddEmployeeDialog ||
                        this is MPGiftCardReaderDialog ||
                        this is MPAgeVerificationDialog) &&
                        !isVirtualDevice

            // Hardware keys not classed as a physical keyboard go first to an MPOrderScreen host,
            // but only when its disableBarCodeHandle is true; returning true stops further
            // dispatch.
            if (!isVirtualDevice && !physicalKeyboard && !isGiftCardReaderRequest) {
                // Let the order screen consume external scanner input while this dialog is open.
                val orderScreen = ctx as? MPOrderScreen
                if (orderScreen?.disableBarCodeHandle == true && orderScreen.handleExternalScannerKeyEvent(it)) {
                    return true
                }
            }

            // && binds tighter than ||, so the physical-keyboard exclusion applies only to
            // MPAddEmployeeDialog. Every matching ACTION_DOWN is consumed, even one with no
            // character; ACTION_UP events fall through to super.
            if (!isVirtualDevice
                && (this is MPClockInDialog
                        || this is MPManagerPinDialog
                        || this is MPAddEmployeeDialog && !physicalKeyboard)
                && it.action == KeyEvent.ACTION_DOWN
            ) {
                val c = it.unicodeChar.toChar()
                if (c != '\u0000') {
                    buffer.append(c)
                    scanTimeoutRunnable?.let { runnable ->
                        handler!!.removeCallbacks(runnable)
                    }
                    // Each new character cancels the previous flush and posts a new one 100 ms
                    // later, so keys that arrive 30 ms apart all end up in one result.
                    scanTimeoutRunnable = Runnable {
                        val scannedData = buffer.toString()
                        buffer.setLength(0)
                        // Example: ";12;34?\n" trims to ";12;34?". Dropping the leading ";" and
                        // the trailing "?" gives "12;34", and removing the inner ";" leaves
                        // "1234".
                        val bufferResult =
                            scannedData.trim().removeAllSpaces().removePrefix(";").removeSuffix("?")
                        val withoutSemicolon = if (bufferResult.contains(";")) {
                            bufferResult.replace(";", "")
                        } else {
                            bufferResult
                        }

                        val withoutQuestion = if (withoutSemicolon.contains("?")) {
                            withoutSemicolon.replace("?", "")
                        } else {
                            withoutSemicolon
                        }

                        // Remove any newline characters
                        val cleanResult = withoutQuestion.replace(Regex("\\r?\\n"), "")
                        showLogs("ScannerInput", "Scanned: $cleanResult")
                        this.inputScanResult(cleanResult)
                    }
                    handler!!.postDelayed(scanTimeoutRunnable!!, 100)
                }
                return true
            }

            // Gift-card reader dialogs buffer only non-keyboard hardware keys and receive the raw
            // text, without trimming or stripping; keys from a physical keyboard go on to super.
            if (!isVirtualDevice && !physicalKeyboard && this is MPGiftCardReaderDialog && it.action == KeyEvent.ACTION_DOWN) {
                val c = it.unicodeChar.toChar()
                if (c != '\u0000') {
                    buffer.append(c)
                    scanTimeoutRunnable?.let { runnable ->
                        handler!!.removeCallbacks(runnable)
                    }
                    scanTimeoutRunnable = Runnable {
                        val scannedData = buffer.toString()
                        buffer.setLength(0)
                        (this as MPGiftCardReaderDialog).inputScanResult(scannedData)
                    }
                    handler!!.postDelayed(scanTimeoutRunnable!!, 100)
                }
                return true
            }
        }

        return super.dispatchKeyEvent(event)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        Constants.screenInactivity = 0L
        return super.dispatchTouchEvent(ev)
    }


}
