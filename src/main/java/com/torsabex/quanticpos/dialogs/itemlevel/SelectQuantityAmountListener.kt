/*
 * Takes the quantity entered for a cart item. For comp, delete and void, it records the quantity
 * in the shared checked map under the item's cart ID before handing off to the item-level dialog's
 * next step.
 */
package com.torsabex.quanticpos.dialogs.itemlevel

import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.helpers.MPActionSelectOptions
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation

class SelectQuantityAmountListener(val clickType : MPActionSelectOptions, val cartItem : CBCart, private var dialogView: MPItemLevelDialogView, val empRoleAssoc: CBEmpRoleAssociation) : AmountListener {
    override fun onAmountEnter(amount : Int) {
        // Zero or negative amounts are ignored, as are any click types not listed below.
        if (amount > 0 ) {
            when {
                clickType == MPActionSelectOptions.MOVE_ITEM -> {
                    // Moving an item does nothing with the entered quantity
                }
                clickType == MPActionSelectOptions.COMP -> {
                    // The map stores quantities as doubles, so entering 3 stores 3.0 for this cart
                    // ID, replacing any earlier entry.
                    MPAddOrderManager.dictChecked[cartItem.cartID] = amount.toDouble()
                    dialogView.validateCartItemForComp(empRoleAssoc)
                }
                clickType == MPActionSelectOptions.DELETE -> {
                    MPAddOrderManager.dictChecked[cartItem.cartID] = amount.toDouble()
                    dialogView.showConfirmationPopupToDelete()
                }
                clickType == MPActionSelectOptions.VOID -> {
                    MPAddOrderManager.dictChecked[cartItem.cartID] = amount.toDouble()
                    dialogView.validatePopupForVoid(empRoleAssoc)
                }
            }

        }

    }
}
