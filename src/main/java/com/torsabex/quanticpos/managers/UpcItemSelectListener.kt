/*
 * Handles a pick from a UPC-matched item list, sending the chosen item to a price-check dialog or
 * into the cart, passing its entry from matchedModIds (null if absent).
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.model.cbmodels.CBItem

class UpcItemSelectListener(
    private val itemArray: ArrayList<CBItem>,
    private val upc: String,
    private val matchedModIds: HashMap<String, String>
) : CommonListeners {
    override fun onItemSelect(position: Int, text: String) {
        val item = itemArray[position]
        // In price-check mode only the dialog is shown; nothing is added.
        if (MPItemManager.isPriceCheckEnabled()) {
            MPDialogManager.showPriceCheckDialog(item, upc)
        } else {
            // A null or blank privilege skips the lookup and adds the item straight away.
            if (item.addCartPrivilege?.trim()
                    .isNullOrEmpty()
            ) MPItemManager.performAddItemForUPCBased(item, upc, matchedModIds[item.itemID])
            else {
                val privilege = MPEmployeeManager.findPrivilege(item.addCartPrivilege ?: "")

                // Only a found privilege with value 1 needs the manager PIN first; an unknown
                // privilege or any other value adds directly.
                if (privilege != null && privilege.value == 1)
                    MPItemManager.performManagerPinScenarioForAddingItem(
                        item,
                        item.addCartPrivilege ?: "",
                        upc,
                        matchedModIds[item.itemID]
                    )
                else MPItemManager.performAddItemForUPCBased(
                    item,
                    upc,
                    matchedModIds[item.itemID]
                )

            }
        }
    }
}
