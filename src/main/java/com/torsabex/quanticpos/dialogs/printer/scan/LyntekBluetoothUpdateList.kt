/*
 * Redraws the dialog's printer list from its current display model entries.
 */
package com.torsabex.quanticpos.dialogs.printer.scan

internal class LyntekBluetoothUpdateList(
    private val dialog: MPPrinterScanDialog
) {
    operator fun invoke() {
        dialog.contentView.updateList(dialog.peripheralDMList)
    }
}
