package com.torsabex.quanticpos.helpers

import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.model.cbmodels.CBCartDiscountAssociation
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

    /**
     * The loyalty rewards redeemed on items of the check (applyType "rewardItem"), one per reward;
     * null when there are none.
     */
    fun getAppliedRewardItemDiscount(order: CBOrder, checkID: String): ArrayList<CBCartDiscountAssociation>? {
        val carts = MPAddOrderManager.getCheckFromOrder(order, checkID)?.cartList ?: return null
        val rewards = ArrayList(carts.filter { it.isClosed != 1 }.flatMap { cart ->
            cart.discountList?.filter { it.associationType == MPPaidOrderMark.REWARD.rawValue && it.applyType == "rewardItem" } ?: emptyList()
        })
        return if (rewards.isEmpty()) null else rewards
    }
}
