/*
 * TimerTask that reports a user-selection timeout to MPSyviviaManager when run.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import java.util.TimerTask

class MPSyviviaSelectionTimeoutTask : TimerTask() {
    override fun run() {
        MPSyviviaManager.selectionTimedOut()
    }
}
