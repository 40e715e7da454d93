/*
 * Moves the selected cart items from a source check to the split view's drag target once the user
 * enters an amount. Carts with more than one unit move the entered amount, capped at their
 * quantity; other carts move the amount stored with the item. After all the drops, the checks are
 * renamed, the order is refreshed and the drag state is cleared.
 */
package com.torsabex.quanticpos.dialogs.splitcheck

import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.model.datamodels.MPSingleCheckCellItemDM

class MPSplitCheckViewPanGestureListener(
    private val selectedCartItem: ArrayList<Pair<MPSingleCheckCellItemDM, Double>>?,
    private val view: MPSplitCheckView,
    private val fromSelectedCheck: MPSingleCheckView?
) : AmountListener {
    override fun onAmountEnter(amount: Int) {
        var double = (amount).fromAnyToDouble() ?: 0.0

        // A zero or negative amount does nothing: no item moves and the drag state stays in place.
        if (double > 0) {
            selectedCartItem?.forEach { pair ->
                if (view.dragSelectedCheck?.currentObject != null && MPAddOrderManager.getCurrentOrder() != null) {
                    val inOrderCart = fromSelectedCheck?.currentObject
                        ?.cartList
                        ?.firstOrNull { cart ->
                            cart.cartID == pair.first.cartID
                        }

                    if (fromSelectedCheck?.currentObject != null && inOrderCart != null) {
                        // Only carts with a quantity above 1 are split by the typed amount; for
                        // example, typing 5 for a cart of 3 moves 3.
                        if ((inOrderCart.quantity ?: 0.0) > 1) {
                            // Never move more than the cart's quantity
                            if (double > (inOrderCart.quantity ?: 0.0)) {
                                double = (inOrderCart.quantity ?: 0.0)
                            }

                            view.dropCartOnDestination(double, pair.first, fromSelectedCheck)
                        } else {
                            view.dropCartOnDestination(pair.second, pair.first, fromSelectedCheck)
                        }
                    }
                }
            }

            MPAddOrderManager.renameAllChecks("panGestureClicked")
            view.refreshAndUpdateOrderDocument("panGestureClicked2")
            view.recreateOrRefreshChecks()
            // Clearing these fields ends the drag, so the next gesture starts with no floating
            // view or selected checks.
            view.floatingView = null
            view.selectedCheck = null
            view.dragSelectedCheck = null
        }
    }
}
