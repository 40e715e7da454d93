/*
 * Handles the choice to enable a printer's cash drawer. Confirming marks the cell model as on,
 * gives it the printer's drawer ID and registers the printer with MPPrinterManager. It then points
 * the stored terminal record at the same drawer. Cancelling changes nothing.
 */
package com.torsabex.quanticpos.dialogs.printer.detail

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.datamodels.MPPrinterDetailCellDM

class CashDrawerEnableListener(
    val model: MPPrinterDetailCellDM,
    private val printer: CBPeripheral,
    private val dialog: MPPrinterDetailDialog
) : CommonListeners {

    override fun onPositive() {
        model.cashDrawerID = printer.cashDrawerID ?: ""
        model.value = "1"
        MPPrinterManager.setCashDrawerPrinter(printer)

        // If no terminal is found, the model and printer manager changes stay applied, but neither
        // the terminal nor the list row is updated.
        CouchbaseDBHelper.getTerminalForTerminalID(
            MPTerminalManager.getTerminalID(),
            MPTerminalManager.getTerminalObject()?.locationID ?: ""
        )?.let { terminalObject ->
            terminalObject.cashDrawerID = printer.cashDrawerID ?: ""
            MPTerminalManager.setTerminalObject(terminalObject)
            CouchbaseDBHelper.updateTerminalDocumentWithPartialData(
                terminalObject.terminalID, hashMapOf("cashDrawerID" to terminalObject.cashDrawerID)
            )
            dialog.contentView.clickDelegateToRefreshListObject(model)
        }
    }

    override fun onNegative() {
    }

}
