/*
 * Holds one discount association and, when run, passes it to the order manager's
 * add-discount-to-all-cart-items call.
 */
package com.torsabex.quanticpos.dialogs.customer.skandata

import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.model.cbmodels.CBCartDiscountAssociation

class AddDiscountToCartItems(private val discountAssociate: CBCartDiscountAssociation) {

    fun run() {
        MPAddOrderManager.addDiscountToAllCartItems(discountAssociate)
    }
}
