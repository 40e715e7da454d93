/*
 * Handles an insufficient-quantity event by recording the item's prompt preference, storing the
 * sale quantity on the model and then starting age validation.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.datamodels.MPNegativeInventoryViewDM
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

class InsufficientQuantityCatalogueListener(private val model: MPAddItemModel) : CatalogueListener {

    override fun onInsufficientQty(newObj: MPNegativeInventoryViewDM) {
        val itemID = newObj.item?.itemID ?: ""
        // A true dontPrompt is sent as 0, and false as 1.
        val promptingOrNot = if (newObj.dontPrompt) 0 else 1
        MPItemManager.updatePromptInSufficientForItem(itemID, promptingOrNot)

        // A missing sale quantity becomes 0.0. The quantity is set before the popup call, which
        // receives this same model.
        model.quantity = newObj.saleQty ?: 0.0
        MPItemManager.performAgeValidationPopup(model)
    }
}
