/*
 * Shows the loader with a fixed "Processing OTP..." message.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.QMessage

internal fun showOtpProcessingLoader() {
    QMessage.showLoader("Processing OTP...")
}
