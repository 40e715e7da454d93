/*
 * Takes the IDs of all given carts, clears their hold ticket entries through the socket manager,
 * and marks those cart items for clear-hold against the order and current check. It then refreshes
 * the cart view; declining does nothing.
 */
package com.torsabex.quanticpos.views.holdsend

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.socketmanager.MPCBSocketManager
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.cbmodels.CBOrder

class CartClearHoldListener (private val aryAllCarts: List<CBCart>,private val ord: CBOrder): CommonListeners {
    override fun onPositive() {
        val aryIDs = aryAllCarts.map { it.cartID }
        MPCBSocketManager.clearHoldTicketEntryFor(aryIDs)
        MPAddOrderManager.markCartItemForClearHold(aryIDs, ord, MPAddOrderManager.getCurrentCheckID())
        // The refresh runs last so the view shows the marks just made.
        MPAddOrderManager.updateCurrentOrderCartView()
    }

    override fun onNegative() {}

}
