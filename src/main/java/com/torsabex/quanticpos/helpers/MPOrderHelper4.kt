package com.torsabex.quanticpos.helpers

import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.model.cbmodels.CBOrder

/**
 * Recomputing an order's discounts.
 */
object MPOrderHelper4 {

    /**
     * The order with its carts' discounts and totals computed again; the order documents hold no
     * promotion of their own, so the carts' discount lists are what is applied.
     */
    fun recalculteCartPromotionDiscount(order: CBOrder, checkID: String, extraParams: HashMap<String, Any>): CBOrder {
        MPAddOrderManager.calculateOrderPrice(order)
        return order
    }
}
