/*
 * Moves dragged cart items between split checks once a quantity is entered. For each selected item
 * that is still present in the source check, a quantity is dropped onto the destination through
 * the split-check view. Afterwards the order document is refreshed, the checks are rebuilt and the
 * view's drag state is cleared.
 */
package com.torsabex.quanticpos.dialogs.splitcheck.advancesplitcheck

import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.model.datamodels.MPSingleCheckCellItemDM

class PanGestureAmountListener(
    val selectedCartItem: ArrayList<Pair<MPSingleCheckCellItemDM, Double>>?,
    val splitCheckView: MPAdvanceSplitCheckView,
    val fromSelectedCheck: MPAdvanceSingleCheckView?
) :
    AmountListener {

    override fun onAmountEnter(amount: Int) {
        // A null conversion result falls back to 0.00, which the check below then rejects.
        var enteredAmount = amount.fromAnyToDouble() ?: 0.00

        // Zero or negative input skips everything, including clearing the drag state.
        if (enteredAmount > 0) {
            selectedCartItem?.forEach { item ->

                if (splitCheckView.dragSelectedCheck?.currentObject != null && MPAddOrderManager.currentOrder != null) {

                    val cart =
                        fromSelectedCheck?.currentObject?.cartList?.firstOrNull { it.cartID == item.first.cartID }

                    if (cart != null) {
                        // A null cart quantity counts as 0.0 and takes the else branch.
                        if ((cart.quantity ?: 0.0) > 1)
                        {

                            // The entered amount is capped at the cart's quantity. With quantity
                            // 5, entering 8 moves 5 and entering 2 moves 2.
                            var moveAmount = enteredAmount
                            if (moveAmount > (cart.quantity ?: 0.0)) {
                                moveAmount = (cart.quantity ?: 0.0)
                            }

                            splitCheckView.dropCartOnDestination(
                                moveAmount,
                                item.first,
                                fromSelectedCheck
                            )
                        } else {
                            // A quantity of 1 or less moves the amount stored with the selected
                            // item and ignores the entered number.
                            splitCheckView.dropCartOnDestination(
                                item.second,
                                item.first,
                                fromSelectedCheck
                            )
                        }
                    }

                }
            }

            splitCheckView.refreshAndUpdateOrderDocument("panGestureClicked")
            splitCheckView.recreateOrRefreshChecks(false)
            // The drag state is cleared only after the loop, because every iteration checks
            // dragSelectedCheck and would stop dropping once it became null.
            splitCheckView.floatingView = null
            splitCheckView.selectedCheck = null
            splitCheckView.dragSelectedCheck = null
        }
    }
}
