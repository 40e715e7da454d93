/*
 * The positive action is empty, so confirming runs no work here.
 */
package com.torsabex.quanticpos.helpers

import com.torsabex.quanticpos.callbacks.CommonListeners

class MPOrderHelper3RestrictedQuantityListener : CommonListeners {
    override fun onPositive() {}
}
