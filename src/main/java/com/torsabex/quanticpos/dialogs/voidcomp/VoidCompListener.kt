/*
 * Declares callbacks for void/comp actions on discounts, gratuities and exemptions; only
 * onStartVoidComp must be implemented, and the others default to empty bodies, so implementers
 * override just those they handle.
 */
package com.torsabex.quanticpos.dialogs.voidcomp

import com.torsabex.quanticpos.model.datamodels.MPExistingGratuityItemDM
import com.torsabex.quanticpos.model.datamodels.MPPredefinedDiscountItemDM
import com.torsabex.quanticpos.model.datamodels.MPPredefinedGratuityItemDM

interface VoidCompListener {
    fun onStartVoidComp()
    /**
     * Each removal and selection callback takes a nullable data model, so implementers must handle
     * null.
     */
    fun onRemoveVoidCompExempt(dataModel: MPPredefinedDiscountItemDM?) {}
    fun onRemoveGratuity(dataModel: MPExistingGratuityItemDM?) {}
    fun onRemoveDiscount(dataModel: MPPredefinedDiscountItemDM?) {}
    fun onRemoveTaxExempt(dataModel: MPPredefinedDiscountItemDM?) {}
    fun onPreGratuitySelect(dataModel: MPPredefinedGratuityItemDM?) {}
    fun onPreDiscountSelect(dataModel: MPPredefinedDiscountItemDM?) {}
}
