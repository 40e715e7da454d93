/*
 * Hides the receipt loader, then shows the error's exception message in a snackbar; a null message
 * shows as "null".
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult

internal fun emailReceiptError(result: UseCaseResult.Error) {
    QMessage.hideLoader()
    val errorMessage = result.exception.message.toString()
    QMessage.showSnackBar(errorMessage)
}
