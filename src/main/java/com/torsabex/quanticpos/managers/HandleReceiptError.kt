/*
 * Hides the loader and shows the error's exception message in a snackbar.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult

import java.util.HashMap

private suspend fun handleReceiptError(result: UseCaseResult<HashMap<String, Any>>) {
    QMessage.hideLoader()
    // The cast fails for any result that is not an Error.
    QMessage.showSnackBar((result as UseCaseResult.Error).exception.message.toString())
}
