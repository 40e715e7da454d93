/*
 * Passes the given order models and raw orders straight to the callback, unchanged, on the calling
 * thread.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.datamodels.MPCustomerOrderDM

fun notifyCustomerOrders(
    completionHandler: (ArrayList<MPCustomerOrderDM>, ArrayList<CBOrder>) -> Unit,
    arrDM: ArrayList<MPCustomerOrderDM>,
    arrOrder: ArrayList<CBOrder>
) {
    completionHandler.invoke(arrDM, arrOrder)
}
