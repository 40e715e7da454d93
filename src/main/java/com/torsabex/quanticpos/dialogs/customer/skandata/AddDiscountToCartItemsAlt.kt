/*
 * Identical to AddDiscountToCartItems: it keeps one discount association and, when run, passes it
 * to the same order manager call.
 */
package com.torsabex.quanticpos.dialogs.customer.skandata

import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.model.cbmodels.CBCartDiscountAssociation

class AddDiscountToCartItemsAlt(private val discountAssociate: CBCartDiscountAssociation) {

    fun run() {

        MPAddOrderManager.addDiscountToAllCartItems(discountAssociate)
    }
}
