/*
 * Timer task that asks MPFailedPrintManager to check whether peripherals have recovered.
 */
package com.torsabex.quanticpos.printer

import java.util.TimerTask

class RecoveryTimerTask : TimerTask() {
    override fun run() {
        // Exceptions are swallowed because an uncaught one would end the Timer's thread and cancel
        // its other tasks.
        try {
            MPFailedPrintManager.checkPeripheralStatusRecovery()
        } catch (_: Exception) {
        }
    }
}
