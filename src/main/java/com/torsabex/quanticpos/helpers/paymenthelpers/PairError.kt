/*
 * Turns a failed pairing result into a toast and hides the loading indicator.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import java.net.SocketTimeoutException

internal fun pairError(response: UseCaseResult.Error) {
    val exception = response.exception
    val message = exception.message ?: ""
    // A socket timeout without a message shows the localized timeout text; any other exception
    // shows its own message, which may be empty.
    val errorMessage = when {
        exception is SocketTimeoutException && message.isEmpty() -> localizedString(R.string.timeout)
        else -> message
    }
    QMessage.showToast(errorMessage)
    QMessage.hideLoader()
}
