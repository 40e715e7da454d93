/*
 * Removes the secondary display through MPExecutionManager, doing nothing else.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.managers.MPExecutionManager

fun removeSecondaryDisplayForPreAuth() {
    MPExecutionManager.removeSecondaryDisplay()
}
