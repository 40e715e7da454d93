/*
 * Delivery screen click callbacks, each with an empty default body so implementers override only
 * the events they need.
 */
package com.torsabex.quanticpos.views.delivery

interface DeliveryManagementListener {
    fun onAssignButtonClick() {}
    fun onDeliveryOrderClick(position: Int) {}
    fun onRemoveButtonClick(order: MPDeliveryView.DeliveryOrders?) {}
    fun onChangeButtonClick(order: MPDeliveryView.DeliveryOrders?) {}
    fun onDriverClick(position: Int) {}
}
