/*
 * Stands in for UsbDataBinder by calling a BinderListener directly with caller-given values,
 * without any USB device. setFakeListener must run first, since until then every simulate call
 * does nothing. simulateTwoCallsWithDelay delivers both calls on the main thread, whereas the real
 * binder calls its listener from its reader thread.
 */
package com.torsabex.quanticpos.managers.socketmanager

import android.os.Handler
import android.os.Looper
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.showLogs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UsbDataBinderFake {
    private var listener: UsbDataBinder.BinderListener? = null
    private val mainHandler = Handler(Looper.getMainLooper())


    /**
     * Configura el listener falso
     */
    fun setFakeListener(l: UsbDataBinder.BinderListener) {
        listener = l
    }

    /**
     * Simula un evento CLI
     */
    fun simulateCaller(
        caller: String,
        port: Char = 'A',
        dateTime: String = "01/01 01:01 PM",
        callee: String = ""
    ) {
        showLogs(
            "UsbDataBinderFake",
            "simulateCaller → caller=$caller, port=$port, dateTime=$dateTime, callee=$callee"
        )
        // Runs on the thread that called simulateCaller; the defaults supply what the device would
        // otherwise parse.
        listener?.onBinderCliReceived(port, dateTime, caller, callee)
    }

    /**
     * Simula un evento de línea STA
     */
    fun simulateLineEvent(event: String, port: Char = 'A') {
        showLogs("UsbDataBinderFake", "simulateLineEvent → port=$port, event=$event")
        listener?.onBinderLineEvent(port, event)
    }

    /**
     * Simula dos llamadas con un intervalo entre ellas.
     */
    fun simulateTwoCallsWithDelay(
        firstCaller: String,
        secondCaller: String,
        delayMs: Long = 5000L,
        firstPort: Char = 'A',
        secondPort: Char = 'B',
        firstDateTime: String = "01/01 01:01 PM",
        secondDateTime: String = "01/01 01:06 PM",
        firstCallee: String = "",
        secondCallee: String = ""
    ) {
        showLogs(
            "UsbDataBinderFake",
            "simulateTwoCallsWithDelay → firstCaller=$firstCaller, secondCaller=$secondCaller, delayMs=$delayMs"
        )

        // Primera llamada de inmediato
        CoroutineScope(Dispatchers.Main).launch {
            // Dispatchers.Main dispatches rather than running inline, so this first call happens
            // after the current main-thread work, not before the method returns.
            QMessage.showDebugToast("Simulating first fake call: $firstCaller")
            simulateCaller(firstCaller, firstPort, firstDateTime, firstCallee)
        }

        // Segunda llamada con delay
        mainHandler.postDelayed({
            // delayMs / 1000 is integer division, so 1500 shows as 1s. The delay counts from this
            // method's call, not from the first simulated call.
            QMessage.showDebugToast(
                "Simulating second fake call after ${delayMs / 1000}s: $secondCaller"
            )
            simulateCaller(secondCaller, secondPort, secondDateTime, secondCallee)
        }, delayMs)
    }
}
