/*
 * Callbacks for a confirmation choice, closing, going back and single, multiple or positional item
 * selection. Every method has an empty default, so unhandled events are ignored.
 */
package com.torsabex.quanticpos.callbacks

import com.torsabex.quanticpos.model.datamodels.MPMultiSelectDM

interface ConfirmationListeners{
    /**
     * Unlike in CommonListeners, these do not forward to okPressed or cancelPressed, so an
     * implementer that overrides neither drops the choice.
     */
    fun onPositive(){}
    fun onNegative(){}
    fun onMarkToGo(){}
    fun onCommonCallback(isSuccess: Boolean){}
    fun onCloseDialog(){}
    fun onBackClicked(){}

    fun onSingleItemSelect(model : MPMultiSelectDM){}
    fun onMultiItemSelect(aryModel : ArrayList<MPMultiSelectDM>){}

    fun onItemSelect(position: Int, text : String){}

}
