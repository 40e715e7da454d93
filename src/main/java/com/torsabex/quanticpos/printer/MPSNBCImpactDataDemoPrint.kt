/*
 * Builds a demo receipt on a JALDAZA_2 printer object. It sets standard-mode alignment 1 and
 * prints the current white-label text in black. It then adds the current date and time in
 * MM/dd/yyyy hh:mm a form and a test item priced at zero in the local currency. It finishes by
 * issuing a paper cut and a page-mode print command.
 */
package com.torsabex.quanticpos.printer

import JALDAZA.JALDAZA_2

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPSNBCTextColor
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString

private fun MPSNBCImpactData.createImpactDemoPrintActionImpl(printerObj: JALDAZA_2) {
    val data = CBConstants.currentWhiteLabel
    printerObj.textStandardModeAlignment(1)
    MPSNBCImpactData.addImpactText(printerObj, data, MPSNBCTextColor.Black)

    val dateNow = MPUtility.getDateTimeByFormat(MPUtility.getCurrentMilliSecond(), "MM/dd/yyyy hh:mm a", null)

    // Each label and its value are separated by a fixed run of spaces, not by column alignment.
    MPSNBCImpactData.addImpactText(printerObj, "${localizedString(R.string.current_date_time)}           $dateNow")
    MPSNBCImpactData.addImpactText(printerObj, "${localizedString(R.string.test_item)}           ${getAmountWithCurrency(0.00)}")

    printerObj.systemCutPaper(66, 20)
    printerObj.pageModePrint()
}
