package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.datamodels.MPOrderDM

// Delivers the orders and their count to the pending callback once, then clears it.
internal fun notifyOrderListCallback(mpOrderDM: ArrayList<MPOrderDM>, orderList: ArrayList<CBOrder>) {
    MPServiceAreaManager.orderListCallback?.invoke(Pair(mpOrderDM, orderList.size))
    // Cleared after the invoke, so a callback registered from inside that invoke is also dropped.
    MPServiceAreaManager.orderListCallback = null
}
