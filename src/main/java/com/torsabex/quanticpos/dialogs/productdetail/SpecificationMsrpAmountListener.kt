/*
 * Saves an entered MSRP for the given item, both to its document and to the in-memory item, then
 * calls refreshCurrentItem on the dialog with fromSync set.
 */
package com.torsabex.quanticpos.dialogs.productdetail

import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper7
import com.torsabex.quanticpos.model.cbmodels.CBItem

class SpecificationMsrpAmountListener(
    private val item: CBItem?,
    private val dialog: MPFullProductDetailDialog
) : AmountListener {
    override fun onAmountEnter(amount: Double) {
        // Zero or negative amounts are ignored, with no save, no message and no refresh.
        if (amount > 0) {
            CouchbaseDBHelper7.updateSelectedKeysForItemDocument(
                item?.itemID ?: "",
                hashMapOf<String, Any?>(
                    Pair("msrp", amount)
                ),
                source = "spcfctnUpdt3"
            )
            item?.msrp=amount
            dialog.refreshCurrentItem(fromSync = true)
        }
    }
}
