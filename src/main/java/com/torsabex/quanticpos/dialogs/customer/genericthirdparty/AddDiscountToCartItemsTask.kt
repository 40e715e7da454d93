/*
 * Keeps one cart discount association and, on run(), passes it to
 * MPAddOrderManager.addDiscountToAllCartItems. Nothing else is done with it.
 */
package com.torsabex.quanticpos.dialogs.customer.genericthirdparty

import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.model.cbmodels.CBCartDiscountAssociation

class AddDiscountToCartItemsTask(private val discountAssociate: CBCartDiscountAssociation) {

    fun run() {
        MPAddOrderManager.addDiscountToAllCartItems(discountAssociate)
    }
}
