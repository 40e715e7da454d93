/*
 * Saves an entered whole-number quantity on order for the given item. The value is stored as a
 * Double in the document and on the in-memory item, and then refreshCurrentItem is called with
 * fromSync set.
 */
package com.torsabex.quanticpos.dialogs.productdetail

import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper7
import com.torsabex.quanticpos.model.cbmodels.CBItem

class SpecificationQtyOnOrderAmountListener(
    private val item: CBItem?,
    private val dialog: MPFullProductDetailDialog
) : AmountListener {
    /**
     * There is no range check here, so zero or negative values are saved as they are.
     */
    override fun onAmountEnter(amount: Int) {
        CouchbaseDBHelper7.updateSelectedKeysForItemDocument(
            item?.itemID ?: "",
            hashMapOf<String, Any?>(
                Pair("qtyOnOrder", amount.toDouble())
            ),
            source = "spcfctnUpdt4"
        )
        item?.qtyOnOrder=amount.toDouble()
        dialog.refreshCurrentItem(fromSync = true)
    }
}
