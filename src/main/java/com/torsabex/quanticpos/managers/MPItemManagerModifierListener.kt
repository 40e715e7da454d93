/*
 * Catalogue callbacks mark the passed-in item as a temporary or final addition, then hand the
 * constructor's model to MPItemManager.createModelToAddItemInToCart.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

class MPItemManagerModifierListener (private val model : MPAddItemModel) : CatalogueListener
{
    override fun clickDelegateToAddItemTemporary(addItem : MPAddItemModel?)
    {
        // Skipped when addItem is null; a non-empty updateCartID also pulls the cached cart entry
        // keyed by model.updateCartID and copies model.note onto it.
        addItem?.apply {
            forTempAddition = true

            if (updateCartID.length > 0)
            {
                forUpdate = true
                MPCacheManager.dictTempCartItem?.let { cart -> cartItem = cart[model.updateCartID] }

                cartItem?.itemNote = model.note
            }
            MPItemManager.createModelToAddItemInToCart(model)
        }
    }

    override fun clickDelegateToAddTempItems(addItem : MPAddItemModel)
    {
        addItem.forTempAddition = false
        addItem.forUpdate = false
        // While this cache stays null, the lookup on temporary updates leaves cartItem unchanged.
        MPCacheManager.dictTempCartItem = null

        MPItemManager.createModelToAddItemInToCart(model)
    }

    //--------------------------------------------------------------
    // Listen Single Modifier Done
    //--------------------------------------------------------------
    //region Listen Single Modifier Done

    override fun clickDelegateToSmallModifierDone(addItem: MPAddItemModel)
    {
        // Finishing a single modifier follows the same final-addition path.
        clickDelegateToAddTempItems(addItem)
    }

    //endregion
}
