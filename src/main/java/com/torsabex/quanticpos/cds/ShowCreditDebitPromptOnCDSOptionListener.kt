/*
 * Handles the credit/debit choice dialog. Choosing an option or closing the dialog first clears
 * PAX transaction mode. An option then starts a card payment through MPPaymentManager, passing
 * false as the second argument. Closing also hides the loader.
 */
package com.torsabex.quanticpos.cds

import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentButtonType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.managers.MPPaymentManager

class ShowCreditDebitPromptOnCDSOptionListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener {
    override fun onSelectOption(action: MPOrderPayType) {
        MPPaxHelperManager.isInTransactionMode = false
        // Only DEBIT_CARD picks the debit path. Every other MPOrderPayType value, not only a
        // credit choice, falls through to CREDITCARD.
        if (action == MPOrderPayType.DEBIT_CARD) {
            MPPaymentManager.paymentTypeClickedWithType(MPPaymentButtonType.DEBITCARD, false)
        } else {
            MPPaymentManager.paymentTypeClickedWithType(MPPaymentButtonType.CREDITCARD, false)
        }
    }

    /**
     * Closing without a choice starts no payment.
     */
    override fun onCloseDialog() {
        MPPaxHelperManager.isInTransactionMode = false
        QMessage.hideLoader()
    }

}
