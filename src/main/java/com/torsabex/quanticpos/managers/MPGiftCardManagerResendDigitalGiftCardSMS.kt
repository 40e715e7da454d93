/*
 * Handles a successful resend-SMS response. Status 1 shows a localized sent toast, any other
 * status shows the server message if it is non-empty, and the loader is always hidden.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString

internal fun resendDigitalGiftCardSmsSuccess(response: UseCaseResult<HashMap<String, Any>>) {
    // The caller must pass a Success; any other result makes this cast throw.
    val jsonResponse = (response as UseCaseResult.Success<HashMap<String, Any>>).data
    if (jsonResponse.containsKey("status") &&
        jsonResponse["status"] != null
    ) {
        val status = (jsonResponse["status"] as Double).toInt()
        val message = jsonResponse["message"] as? String ?: ""
        if (status == 1) {
            QMessage.showToast(localizedString(R.string.gift_card_has_been_sent_on_phone))
        } else {
            if (message.isNotEmpty()) {
                QMessage.showToast(message)
            }
        }
    }
    QMessage.hideLoader()
}
