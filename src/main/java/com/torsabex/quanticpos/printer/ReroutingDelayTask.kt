/*
 * Timer task that calls MPFailedPrintManager.sendForReroutingWithDelay when the timer fires.
 */
package com.torsabex.quanticpos.printer

import java.util.TimerTask

class ReroutingDelayTask : TimerTask() {
    override fun run() {
        MPFailedPrintManager.sendForReroutingWithDelay()
    }
}
