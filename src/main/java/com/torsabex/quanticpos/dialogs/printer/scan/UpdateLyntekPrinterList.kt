package com.torsabex.quanticpos.dialogs.printer.scan

//region update device list
internal fun MPPrinterScanDialog.updateLyntekPrinterList() {
    // Unlike the Star list refreshes, this passes true to updateList.
    contentView.updateList(peripheralDMList, true)
}
//endregion
