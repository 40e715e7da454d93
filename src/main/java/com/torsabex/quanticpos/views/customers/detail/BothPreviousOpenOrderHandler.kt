/*
 * Hands the order list given at construction to the customer detail view's handleOrders each time
 * handle is called.
 */
package com.torsabex.quanticpos.views.customers.detail

import com.torsabex.quanticpos.model.cbmodels.CBOrder

class BothPreviousOpenOrderHandler(private var view: MPCustomerDetailFragmentView,
                                   private var orders: ArrayList<CBOrder>)
{
    fun handle() {
        this.view.handleOrders(orders)
    }
}
