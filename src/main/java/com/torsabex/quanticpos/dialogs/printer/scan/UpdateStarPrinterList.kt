package com.torsabex.quanticpos.dialogs.printer.scan

//region update device list
internal fun MPPrinterScanDialog.updateStarPrinterList() {
    // Uses the single-argument updateList, unlike the Lyntek refresh.
    contentView.updateList(peripheralDMList)
}
//endregion
