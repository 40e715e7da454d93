/*
 * Only removes the secondary display through MPExecutionManager and takes no input.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.managers.MPExecutionManager

class RefundApiTransactionCoroutine {
    operator fun invoke() {
        MPExecutionManager.removeSecondaryDisplay()
    }
}
