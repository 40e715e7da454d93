/*
 * Ends a failed token sale by clearing the shared transaction-mode flag, then showing the error's
 * display message in a small dialog.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.mirefen.valorsdk.model.MPError
import com.torsabex.quanticpos.managers.MPDialogManager

/**
 * Shows error messages for failed token sale operations.
 */
internal class TokenSaleErrorDialog(
    private val error: MPError
) {

    fun execute() {
        MPPaxHelperManager.inTransactionMode = false
        MPDialogManager.showSmallMessageDialog(message = error.displayMessage)
    }
}
