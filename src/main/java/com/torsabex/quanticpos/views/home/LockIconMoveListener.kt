/*
 * Leaves the order screen with the lock-icon exit type, but only when the callback reports
 * failure; a success result leaves the screen in place.
 */
package com.torsabex.quanticpos.views.home

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.MPOrderScreenMovingOutType
import com.torsabex.quanticpos.managers.MPExecutionManager

class LockIconMoveListener: CommonListeners {
    override fun onCommonCallback(isSuccess: Boolean) {
        if (!isSuccess) {
            MPExecutionManager.moveFromOrderScreenWithType(MPOrderScreenMovingOutType.LOCK_ICON)
        }
    }
}
