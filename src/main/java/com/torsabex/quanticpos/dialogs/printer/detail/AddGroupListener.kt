/*
 * Dialog callback that passes positive and negative presses to the CommonListeners defaults and
 * ignores item selection.
 */
package com.torsabex.quanticpos.dialogs.printer.detail

import com.torsabex.quanticpos.callbacks.CommonListeners

class AddGroupListener  : CommonListeners {
    override fun onPositive() {
        super.onPositive()
    }

    override fun onNegative() {
        super.onNegative()
    }

    override fun onItemSelect(position: Int, text: String) {
    }
}
