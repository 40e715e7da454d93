/*
 * Implements the common listener with a positive action that does nothing.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.CommonListeners

class VoidTransactionListener : CommonListeners {

    override fun onPositive() {
    }

}
