/*
 * Removes the secondary display through the execution manager after a pre-authorization.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.managers.MPExecutionManager

internal fun removeSecondaryDisplayAfterPreAuth() {
    MPExecutionManager.removeSecondaryDisplay()
}
