/*
 * Shows a Zebra discovery failure as a toast, with fixed fallback text when the exception has no
 * message.
 */
package com.torsabex.quanticpos.dialogs.printer.scan

import com.torsabex.quanticpos.helpers.QMessage
import com.zebra.sdk.printer.discovery.DiscoveryException

//region show Zebra Error
internal fun showZebraWifiError(e: DiscoveryException) {
    QMessage.showToast(e.message ?: "Zebra Error")
}
//endregion
