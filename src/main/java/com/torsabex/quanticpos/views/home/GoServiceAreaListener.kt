/*
 * Sends the app to the service area through the execution manager only when the callback reports
 * failure.
 */
package com.torsabex.quanticpos.views.home

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.managers.MPExecutionManager

class GoServiceAreaListener: CommonListeners {
    override fun onCommonCallback(isSuccess: Boolean) {
        if (!isSuccess) {
            MPExecutionManager.clickDelegateToGoServiceArea()
        }
    }
}
