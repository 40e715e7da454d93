/*
 * Hides the loader, then suspends while the execution manager reattaches the secondary display.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPExecutionManager

suspend fun reattachSecondaryDisplayCall() {
    QMessage.hideLoader()
    MPExecutionManager.reattachSecondaryDisplay()
}
