/*
 * Hands the loaded orders and payments to the caller's handler as one Pair, then hides the loader.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.MPOrderPayment
import com.torsabex.quanticpos.model.datamodels.MPOrderDM

private fun notifyOrdersLoaded(
    completionHandler: (Pair<ArrayList<MPOrderDM>, ArrayList<MPOrderPayment>>) -> Unit,
    mpOrderDM: ArrayList<MPOrderDM>,
    orderList: ArrayList<MPOrderPayment>
) {
    // The handler runs first, and the loader is hidden only after it returns.
    completionHandler.invoke(Pair(mpOrderDM, orderList))
    QMessage.hideLoader()
}
