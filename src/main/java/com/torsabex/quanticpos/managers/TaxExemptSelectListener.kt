/*
 * Sets the tax exemption chosen from a list on the pending item, then adds that item to the cart.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.cbmodels.CBPredefinedOption
import com.torsabex.quanticpos.model.datamodels.MPMultiSelectDM

internal class TaxExemptSelectListener constructor(
    private val cbTaxExempt: ArrayList<CBPredefinedOption>,
    private val adItemModel: MPAddItemModel
) : CommonListeners {
    override fun onSingleItemSelect(model: MPMultiSelectDM) {
        val identifier = model.identifier
        // Takes the first option whose predefinedOptionID matches the selection, or null if none
        // matches.
        val cbPredefinedOption = cbTaxExempt.find { option ->
            option.predefinedOptionID == identifier
        }
        cbPredefinedOption?.let {
            adItemModel.taxExempt = MPItemManager.createTaxExemptObject(it)
        }
        // This runs even without a match, leaving taxExempt unchanged.
        MPItemManager.performAdditionOfItemIntoCart(adItemModel)
    }
}
