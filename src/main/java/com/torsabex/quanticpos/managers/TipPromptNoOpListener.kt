package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.model.MPTransactionObject

/**
 * A completion listener that ignores both outcomes.
 */
private class TipPromptNoOpListener : TipPromptListener {
    /**
     * Both outcomes are dropped, so the caller never learns the tip result or error.
     */
    override fun onTipApplied(obj: MPTransactionObject) = Unit
    override fun onError() = Unit
}
