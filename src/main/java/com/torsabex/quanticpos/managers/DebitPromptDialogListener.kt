/*
 * Bridges the debit-or-credit prompt to a caller's callback, leaving PAX transaction mode before
 * reporting the choice or closing.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager

class DebitPromptDialogListener(private val callBack: (isDebitSelected: Boolean) -> Unit) :
    MPCommonDialogTopBar.MPCommonTopBarDialogListener {
    override fun onSelectOption(action: MPOrderPayType) {
        // Cleared before the callback runs, so the callback sees transaction mode already off.
        MPPaxHelperManager.setInTransactionMode(false)
        callBack(action == MPOrderPayType.DEBIT_CARD)
    }

    override fun onCloseDialog() {
        MPPaxHelperManager.setInTransactionMode(false)
        // Closing never calls the callback; only the loader is hidden.
        QMessage.hideLoader()
    }
}
