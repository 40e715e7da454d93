/*
 * Callbacks for order screens: opening or selecting orders, paging, transfer, take-out and
 * delivery editing, tabs, advanced filtering, text search and printing. All have empty defaults.
 */
package com.torsabex.quanticpos.callbacks

import com.torsabex.quanticpos.dialogs.advancesearchorder.MPAdvSearchOrderDialogView
import com.torsabex.quanticpos.model.datamodels.MPOrderDM
import com.torsabex.quanticpos.model.datamodels.MPServiceAreaDM

interface OrderListeners {
    fun onOpenServiceAreaOrder(){}
    fun onClosedOrderSelected(orderID : String){}
    fun onDrawerClicked(){}
    fun onBackClicked(){}
    fun onLongPressedOrder(orderDM : MPOrderDM){}
    fun onOrderRefresh(offSet: Int){}
    fun onTransferOrder(isSelected: Boolean){}

    /**
     * Both edit views share this signature, with a service area that may be null and a status
     * flag.
     */
    fun clickDelegateToShowEditTakeOutView(serviceAreaDM: MPServiceAreaDM?, status : Boolean){}
    fun clickDelegateToShowEditDeliveryView(serviceAreaDM: MPServiceAreaDM?, status : Boolean){}

    fun onOrderTabClicked(position: Int){}
    /**
     * Values in filterParams may be null, and the filter object type is nested in the
     * advanced-search dialog view.
     */
    fun applyFilter(filterParams: HashMap<String, Any?>, mpOrderFilterObject: MPAdvSearchOrderDialogView.MPOrderFilterObject){}
    fun clickToAdvanceSearch(){}
    fun removeAdvanceSearch(){}
    fun searchByText(text: String){}
    fun onPrintOptionClicked(orderDM: MPOrderDM){}
}
