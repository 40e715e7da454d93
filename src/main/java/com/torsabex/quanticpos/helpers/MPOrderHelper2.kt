package com.torsabex.quanticpos.helpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper6
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper7
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.MPValidateInventoryObject
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.cbmodels.CBCartDiscountAssociation
import com.torsabex.quanticpos.model.cbmodels.CBOrder

/**
 * Stock checks and stock moves for items going into or out of the cart.
 */
object MPOrderHelper2 {

    /**
     * An item that tracks inventory and may not go negative is refused when its stock, less what
     * the open order already holds, is below the quantity added.
     */
    fun validateInventoryWhileAddingItemIntoCart(model: MPValidateInventoryObject): MPValidateInventoryObject {
        val item = model.item ?: return model.also { it.isSuccess = 1 }
        if (item.trackInventory != 1 || item.enableNegativeQty == 1) return model.also { it.isSuccess = 1 }
        val inStock = item.stockList.firstOrNull()?.qtyInHand ?: 0.0
        val inCart = MPAddOrderManager.getAllCartItemByOrder(MPAddOrderManager.getCurrentOrder())
            .filter { it.itemID == item.itemID && it.isClosed != 1 && it.cartID != model.addedCart?.cartID }
            .sumOf { it.quantity ?: 0.0 }
        if (inStock - inCart - model.addQuantity < 0.0) {
            model.isSuccess = 0
            model.restMessage = localizedString(R.string.this_item_is_out_of_stock)
        } else {
            model.isSuccess = 1
        }
        return model
    }

    /**
     * Moves the carts' quantities in or out of stock: "restock" puts them back (a void), anything
     * else takes them out. Items that track no inventory are left alone.
     */
    fun handlingInventoryOrCountWhileAdding(carts: List<CBCart>, payload: HashMap<String, Any>) {
        @Suppress("UNCHECKED_CAST")
        val action = (payload["actionType"] as? Map<String, Any?>)?.get("actionType") as? String ?: payload["actionType"] as? String
        val sign = if (action == "restock") 1.0 else -1.0
        carts.groupBy { it.itemID }.forEach { (itemID, itemCarts) ->
            val item = CouchbaseDBHelper6.getItemWith(itemID, MPLocationManager.getLocationID()) ?: return@forEach
            if (item.trackInventory != 1) return@forEach
            val stock = item.stockList.firstOrNull() ?: return@forEach
            val qty = itemCarts.sumOf { it.quantity ?: 0.0 }
            CouchbaseDBHelper7.updateStockKeysForItemDocument(itemID, mapOf("qtyInHand" to ((stock.qtyInHand ?: 0.0) + sign * qty).roundTo2Decimal()), calledFrom = "handlingInventoryOrCountWhileAdding")
        }
    }

    /**
     * The loyalty points discount redeemed on the check: the reward spread over its items, as one
     * association whose discountValue is the whole amount; null when none is applied. With
     * includeItemRewards, rewards redeemed on single items count too.
     */
    fun getAppliedRewardPointDiscount(order: CBOrder, checkID: String, includeItemRewards: Boolean = false): CBCartDiscountAssociation? {
        val carts = MPAddOrderManager.getCheckFromOrder(order, checkID)?.cartList ?: return null
        val rewards = carts.filter { it.isClosed != 1 }.flatMap { cart ->
            cart.discountList?.filter {
                it.associationType == MPPaidOrderMark.REWARD.rawValue && (includeItemRewards || it.applyType != "rewardItem")
            } ?: emptyList()
        }
        val first = rewards.firstOrNull() ?: return null
        return first.copy(discountValue = rewards.filter { it.discountID == first.discountID }.sumOf { it.discountValue ?: 0.0 }.roundTo2Decimal())
    }

    /** Loyalty points can't be redeemed on a discounted check when the location disables it. */
    fun isRedemptionNotAllowedWithDiscount(): Boolean =
        MPConfigurationManager.getConfigurationIntValueForKey(CBConfigKeys.disableLoyaltyRedemptionWithDiscount, 0) == 1 &&
            (MPAddOrderManager.getCurrentCheck()?.totalDiscount ?: 0.0) > 0.0

    /** The check whose name is the position's (seat) number; "" when the order has none. */
    fun getCheckIDToAddToCart(positionList: ArrayList<String>?): String {
        val position = positionList?.firstOrNull() ?: return ""
        return MPAddOrderManager.getCurrentOrder()?.checkList?.firstOrNull { it.checkName == position || it.checkName.endsWith(" $position") }?.checkID ?: ""
    }
}
