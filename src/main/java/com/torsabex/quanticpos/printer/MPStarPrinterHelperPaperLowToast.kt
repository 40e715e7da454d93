/*
 * Shows a toast warning that the named printer is nearly out of paper. The text puts two localized
 * strings around its peripheralName, joined by spaces.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.MPPrinterObject

internal fun showPaperLowToast(mpPrinterObject: MPPrinterObject) {
    QMessage.showToast(localizedString(R.string.the_printer) + " " + mpPrinterObject.printer.peripheralName + " " + localizedString(
        R.string.is_almost_out_of_paper))
}
