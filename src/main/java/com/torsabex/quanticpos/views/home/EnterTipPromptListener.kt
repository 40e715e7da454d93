/*
 * Receives the tip-applied callback and takes no action on it.
 */
package com.torsabex.quanticpos.views.home

import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.model.MPTransactionObject

class EnterTipPromptListener: TipPromptListener {
    override fun onTipApplied(obj: MPTransactionObject) {

    }

}
