/*
 * Callbacks for printer setup screens: choosing a model and network type, scanning, adding USB or
 * scanned printers, editing a printer's detail cells and managing cash drawers. Every method has
 * an empty default body, so each screen overrides only what it raises.
 */
package com.torsabex.quanticpos.callbacks

import com.torsabex.quanticpos.commonui.MPSwitchCommon
import com.torsabex.quanticpos.helpers.MPPrinterType
import com.torsabex.quanticpos.helpers.NetworkType
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.datamodels.MPMultiSelectDM
import com.torsabex.quanticpos.model.datamodels.MPPrinterDM
import com.torsabex.quanticpos.model.datamodels.MPPrinterDetailCellDM
import com.torsabex.quanticpos.model.datamodels.MPPrinterScanDM

interface MPPrinterListener {
    fun onCloseDialog(){}
    fun onSaveNewPeripheral(item: CBPeripheral?){}
    fun onBackClicked(){}

    fun onPrinterModelSelect(type: MPPrinterType, networkType: NetworkType) {}
    fun onScanClicked() {}
    fun onAddGroupClick() {}
    fun onAddUSBPrinterClicked() {}
    fun onAddPrinterClicked(item: MPPrinterScanDM?) {}
    fun onPrinterItemClicked(item: MPPrinterDM.MPPrinterItemDM?) {}
    /**
     * status is the switch's new state for this cash drawer, and item is non-null here, unlike in
     * the delete callback.
     */
    fun onCashDrawerStatusChanged(status: Boolean, item: MPPrinterDM.MPPrinterItemDM) {}
    fun onCashDrawerDeleteClicked(item: MPPrinterDM.MPPrinterItemDM?) {}

    /**
     * Each detail-cell callback carries the cell model that raised it, so the implementer can tell
     * the rows apart.
     */
    fun onDropDownSelect(position: Int, model: MPPrinterDetailCellDM) {}
    fun onEditTextClicked(model: MPPrinterDetailCellDM) {}
    fun onMultipleListPopupClicked(model: MPPrinterDetailCellDM) {}
    fun onMultipleListSave(aryModel: ArrayList<MPMultiSelectDM>) {}
    fun onCheckedChanged(switch: MPSwitchCommon, isChecked: Boolean, model: MPPrinterDetailCellDM) {}
    /**
     * These completion notices carry no arguments and report only that an add or an update
     * finished.
     */
    fun onNewPrinterAdded() {}
    fun onPrinterUpdated() {}

}
