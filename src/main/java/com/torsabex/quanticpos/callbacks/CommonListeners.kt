package com.torsabex.quanticpos.callbacks

import com.torsabex.quanticpos.model.datamodels.MPMultiSelectDM

/**
 * Every method has an empty default body, so implementers override only the events they handle.
 */
interface CommonListeners{
    // The confirmation's choice: implementers that handle it as okPressed/cancelPressed get it
    // through these defaults.
    fun onPositive(){ okPressed() }
    fun onNegative(){ cancelPressed() }
    fun okPressed(){}
    fun cancelPressed(){}
    fun onCommonCallback(isSuccess: Boolean){}
    fun onCloseDialog(){}
    fun onBackClicked(){}

    fun onSingleItemSelect(model : MPMultiSelectDM){}
    fun onMultiItemSelect(aryModel : ArrayList<MPMultiSelectDM>){}

    fun onItemSelect(position: Int, text : String){}

}
