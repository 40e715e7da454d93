/*
 * Handles the confirm or cancel choice for switching a printer to its second cash drawer.
 * Confirming gives the cell the second drawer ID. It sets the dialog's peripheral and the matching
 * MPPrinterManager.aryPrinters entry to second drawer on and first drawer off. It then registers
 * the printer, updates and saves the terminal's drawer ID, and rebuilds the dialog list.
 */
package com.torsabex.quanticpos.dialogs.printer.detail

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPSwitchCommon
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.datamodels.MPPrinterDetailCellDM

class SecondCashDrawerEnableListener(
    private val obj: MPPrinterDetailCellDM,
    private val printer: CBPeripheral,
    private val dialog: MPPrinterDetailDialog,
    private val switchCommon: MPSwitchCommon
) : CommonListeners {

    override fun onPositive() {
        obj.cashDrawerID = printer.secondCashDrawerID ?: ""
        obj.value = "1"
        // The flags are set as a pair so that only the second drawer is enabled.
        dialog.cbPeripheral.enableSecondDrawer = 1
        dialog.cbPeripheral.enableDrawer = 0
        MPPrinterManager.aryPrinters.find { it.peripheralID == obj.printerID }?.apply {
            this.enableSecondDrawer = 1
            this.enableDrawer = 0
        }

        MPPrinterManager.setCashDrawerPrinter(printer)

        if (MPTerminalManager.getTerminalObject() != null) {
            val terminalObject = MPTerminalManager.getTerminalObject()!!

            val theTerminal = CouchbaseDBHelper.getTerminalForTerminalID(
                terminalObject.terminalID,
                terminalObject.locationID
            )

            theTerminal?.cashDrawerID = printer.secondCashDrawerID ?: ""

            theTerminal?.let { MPTerminalManager.setTerminalObject(it) }

            // This write also runs when the lookup returned null, and then it sends an empty
            // terminal ID and a null drawer ID.
            CouchbaseDBHelper.updateTerminalDocumentWithPartialData(
                theTerminal?.terminalID.orEmpty(),
                hashMapOf("cashDrawerID" to theTerminal?.cashDrawerID)
            )
        }

        // The whole list is rebuilt from the updated peripheral instead of refreshing a single
        // row.
        dialog.contentView.cbPeripheral = dialog.cbPeripheral
        dialog.contentView.setUpRecyclerView()
    }

    override fun onNegative() {
        // Turns the switch back off; no stored data has been changed at this point.
        switchCommon.setValueForSwitch(false)
    }

}
