/*
 * Callbacks for tip prompts: a chosen, entered, added or predefined tip, no tip, errors, closing,
 * search, the drawer and a paged refresh with search text. All default to no-ops.
 */
package com.torsabex.quanticpos.callbacks

import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.datamodels.MPPredefinedTipDM
import com.torsabex.quanticpos.model.datamodels.MPTipDM

interface TipPromptListener {
    /**
     * A tip chosen here carries its surcharge, while onTipAmountEnter carries only the amount.
     */
    fun onTipSelected(tipAmount : Double, tipSurcharge: Double){}
    fun onTipAmountEnter(tipAmount : Double){}
    fun onTipAdd(tipDM: MPTipDM){}
    fun onNoTip(){}
    fun onError(){}
    fun onCloseTipSearchView(){}
    fun onCloseDialog(){}
    fun onSearchSelect(){}
    fun onDrawerClicked(){}
    fun onTipApplied(obj: MPTransactionObject){}
    fun onPreTipSelect(cbPredefinedTips: MPPredefinedTipDM){}
    fun onOrderRefresh(offSet: Int, searchTxt: String){}
}
