/*
 * On confirmation, validates the cart's stock and records items that need restocking. It creates
 * the gift card when validation passes or is bypassed. Otherwise it flags the item error and shows
 * an out-of-stock toast.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString

class GiftCardPaymentListener : CommonListeners {
    override fun onPositive() {
        MPPaymentManager.dictReStock = null
        val (inventoryValidationStatus: Boolean, errorMessage: String?, stockValidationItems) = MPCommonFunctions().validateCartItems()
        val isUndoChecks =
            MPAddOrderManager.getCurrentOrder()?.isInvoiced == 1
        var validationStatus = inventoryValidationStatus
        if (stockValidationItems != null) {
            MPPaymentManager.dictReStock = stockValidationItems
        } else {
            MPPaymentManager.dictReStock = null
        }

        // Either bypass forces success and clears the restock list, so dictReStock is null for the
        // call below.
        if (isUndoChecks
            ||
            MPCommonFunctions.handleInventoryOnAddToCart == 1
        ) {
            validationStatus = true
            MPPaymentManager.dictReStock = null
        }
        if (validationStatus) {
            MPPaymentManager.createMetisGiftCard()
        } else if (errorMessage != null) {
            MPAddOrderManager.setInventoryErrorMessageForItem(errorMessage)
            QMessage.showToast(localizedString(R.string.some_items_are_not_available_in_stock))
        }
    }
}
