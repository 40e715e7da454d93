/*
 * Maps the reroute dialog's positive and negative answers to finishReroutePrompts(true) and
 * finishReroutePrompts(false).
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.callbacks.CommonListeners

internal class RerouteDecisionListener : CommonListeners {
    override fun onPositive() {
        MPFailedPrintManager.finishReroutePrompts(true)
    }

    override fun onNegative() {
        MPFailedPrintManager.finishReroutePrompts(false)
    }
}
