package com.torsabex.quanticpos.model

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString

/**
 * Shows the "no printer brand" error toast.
 */
internal fun showPrinterNoBrandError() {
    // Only shows a toast; the print job and queue are not touched here.
    QMessage.showToast(localizedString(R.string.printer_error_no_brand))
}
