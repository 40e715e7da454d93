/*
 * When the user confirms a dialog, this opens the manager PIN pad for privName. It hands the view
 * and item on to AddItemPinListener, which handles the result.
 */
package com.torsabex.quanticpos.views.catalogue.items

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.cbmodels.CBItem

class AddItemCommonListener(
    private val privName: String,
    private val view: MPCatalogueView,
    private val item: CBItem
) : CommonListeners {

    override fun onPositive() {
        MPDialogManager.showManagerPinPadDialog(privName, 0, AddItemPinListener(view, item))
    }
}
