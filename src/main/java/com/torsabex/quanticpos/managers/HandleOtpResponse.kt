/*
 * Turns an OTP response map into toasts and passes the OTP to the handler only when status is 1
 * and the OTP is non-empty; the loader is hidden on every path.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.localizedString

import java.util.HashMap

internal fun handleOtpResponse(result: UseCaseResult<HashMap<String, Any?>>, handler: (String?) -> Unit) {
    val resultVal = (result as UseCaseResult.Success).data as HashMap<String, Any>
    var message = ""
    var otp = ""
    if (resultVal.containsKey("status") && resultVal["status"] != null) {
        // Status arrives as a Double, so 1.0 becomes 1; any other value toasts the server message
        // if it is non-empty.
        val otpStatus = (resultVal["status"] as Double).toInt()
        message = resultVal["message"] as? String ?: ""
        otp = resultVal["otp"] as? String ?: ""
        if (otpStatus == 1) {
            if (otp.isNotEmpty()) {
                QMessage.showToast(localizedString(R.string.otp_has_been_sent_to_your_phone_number))
                handler(otp)
            }
        } else {
            if (message.isNotEmpty()) {
                QMessage.showToast(message)
            }
        }
    } else {
        // A missing or null status shows the generic localized failure toast instead.
        QMessage.showToast(localizedString(R.string.failed))
    }
    QMessage.hideLoader()
}
