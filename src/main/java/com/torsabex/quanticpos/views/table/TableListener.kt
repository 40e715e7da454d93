/*
 * Callback interface for table-layout screens, covering clicks, long-clicks, option choices,
 * refresh, reservations and layout create, update and delete events. Every method has an empty
 * default body, so an implementer overrides only the events it handles.
 */
package com.torsabex.quanticpos.views.table

import com.torsabex.quanticpos.helpers.MPTableOption
import com.torsabex.quanticpos.model.cbmodels.CBReservation
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout

interface TableListener {

    fun onTableClick(tableView: MPTableCellView) {}
    fun onTableLongClick(layoutID: String, view: MPTableCellView) {}
    fun onTableOptionSelect(option: MPTableOption) {}
    fun onBackClicked() {}
    fun onCloseDialog() {}
    fun onTableRefresh() {}
    fun clickDelegateToSideView(shape: MPTableEditView.MPTableShapeDM) {}
    fun clickToTableCreateButton(layout: CBTableLayout) {}
    fun clickToTableUpdateButton(layout: CBTableLayout) {}
    /**
     * The cell is nullable, so implementers must handle a call that passes no item.
     */
    fun clickToTableDeleteButton(currentMovingItem: MPTableCellView?) {}
    fun clickDelegateToLayoutChanged(layout: CBTableLayout) {}
    fun clickDelegateToLayoutDeleted(tableView: MPTableCellView, model: CBTableLayout) {}
    fun clickDelegateToReservationClick(layout: CBTableLayout?, reservation: CBReservation?) {}
}
