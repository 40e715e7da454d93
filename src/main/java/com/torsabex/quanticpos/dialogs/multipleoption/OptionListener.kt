/*
 * Callbacks for option dialogs, with empty default bodies so implementers override only what they
 * handle; onSelectOption is overloaded by argument type.
 */
package com.torsabex.quanticpos.dialogs.multipleoption

import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentAction

interface OptionListener {
    fun onSelectOption(action: MPPaymentAction) {}

    fun onCloseDialog() {}

    fun onSelectOption(action: MPOrderPayType) {}
}
