/*
 * Declares the callbacks that customer screens use to report user actions: drawer and back taps,
 * customer selection, rewards, pending and previous orders, notes, and paging refreshes. Every
 * method has an empty default body, so an implementer overrides only the events it cares about.
 * Calls to methods it does not override are silently ignored. Several names are overloaded by
 * parameter type, so the argument at the call site decides which handler runs.
 */
package com.torsabex.quanticpos.views.customers

import com.torsabex.quanticpos.dialogs.customer.editcustomer.MPEditCustomerDialogView
import com.torsabex.quanticpos.dialogs.employee.addemployee.MPAddEmployeeDialogView
import com.torsabex.quanticpos.helpers.MPCustomerManageTab
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBRewardProgram
import com.torsabex.quanticpos.model.cbmodels.CBTransactionReward
import com.torsabex.quanticpos.model.datamodels.MPCustomerDM
import com.torsabex.quanticpos.model.datamodels.MPCustomerNoteDM
import com.torsabex.quanticpos.model.datamodels.MPCustomerOrderDM
import com.torsabex.quanticpos.views.customers.orders.MPCustPendingOrderItemView

interface CustomerListener {
    fun onDrawerClicked() {}
    fun onBackClicked() {}
    /**
     * onCustomerSelect has three overloads: CBCustomer, MPCustomerDM and a customer ID string.
     * Overriding one leaves the other two as no-ops.
     */
    fun onCustomerSelect(cbCustomer: CBCustomer){}
    fun onRewardCancel(){}
    fun onRedeemRewardClicked(redeemedObj: CBTransactionReward,rewardProgram: CBRewardProgram){}
    fun onFilterClicked() {}
    fun onMarkPickedUp(orderDM: MPCustPendingOrderItemView.MPCustomerMPendingOrderCellDM) {}
    fun onReorder(orderDM: MPCustomerOrderDM) {}
    fun onShowPreviousOrders() {}
    fun onPreviousOrderSelect(orderDM: MPCustomerOrderDM) {}
    fun onCustomerTabClicked(tab: MPCustomerManageTab) {}
    fun onRefreshSingleCustomer(customerDM: MPCustomerDM, cbCustomer: CBCustomer) {}
    fun onAddCustomerClicked(){}
    fun onCustomerSelect(customerDM: MPCustomerDM){}
    fun onRefreshCustomer(){}
    fun onCustomerSelect(customerID: String){}
    fun onAddEditCustomer(addCustomerDM: MPEditCustomerDialogView.MPCustomerAddDM){}
    /**
     * The parameter type differs from the overload above only by its enclosing dialog class, and
     * that type picks which handler runs.
     */
    fun onAddEditCustomer(addCustomerDM: MPAddEmployeeDialogView.MPCustomerAddDM) {}
    fun onEditCustomer(){}
    fun onCloseDialog(){}
    /**
     * Callers may omit noteID, and the declared default is then passed.
     */
    fun onShowAddEditCustomerNote(noteID:String = "") {}
    fun onShowCustomerNotes() {}
    fun onAddAddressSelect(customerID: String) {}
    fun onAddCustomerNote(isAddToOrder:Boolean,printReceipt:Boolean,isLookup:Boolean, title:String,description:String){}
    fun onRefreshCustomerNotes(){}
    fun clickToCustomerNoteDelete(noteDM: MPCustomerNoteDM){}
    fun clickToCustomerNotePrint(noteDM: MPCustomerNoteDM){}
    fun clickDelegateToNotePreviewCheckmark(obj:MPCustomerNoteDM){}
    fun onOrderRefresh(offSet: Int) {}
    /**
     * Callers may leave out filterStr; offSet goes to the implementer unchanged.
     */
    fun onCustomerRefresh(offSet: Int, filterStr:String = "") {}
    fun onCustomerDetailScreenSelect(type: Int) {}
}
