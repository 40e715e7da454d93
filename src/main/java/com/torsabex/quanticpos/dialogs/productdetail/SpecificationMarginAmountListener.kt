/*
 * Passes an entered amount and the current item to the dialog's margin calculation. It then saves
 * price, margin and avgCog on the item document and the margin on its first stock entry, and calls
 * refreshCurrentItem with fromSync set.
 */
package com.torsabex.quanticpos.dialogs.productdetail

import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper7

class SpecificationMarginAmountListener(val dialog: MPFullProductDetailDialog) : AmountListener {
    override fun onAmountEnter(amount: Double) {
        val cbItem = dialog.calculateMarginOnSalePriceChange(amount, dialog.cbItem)
        // The first stock entry is made to mirror the item margin so that the stock update below
        // writes the same value.
        cbItem?.stockList?.firstOrNull()?.margin = cbItem?.margin
        CouchbaseDBHelper7.updateSelectedKeysForItemDocument(
            dialog.cbItem?.itemID ?: "",
            hashMapOf<String, Any?>(
                Pair("price", cbItem?.price),
                Pair("margin", cbItem?.margin),
                Pair("avgCog", cbItem?.avgCog)
            ),
            source = "spcfctnUpdt2"
        )
        CouchbaseDBHelper7.updateStockKeysForItemDocument(
            dialog.cbItem?.itemID ?: "",
            hashMapOf<String, Any?>(
                Pair("margin", cbItem?.stockList?.firstOrNull()?.margin)
            ),
            cbItem?.stockList?.firstOrNull()?.stockID
        )
        dialog.refreshCurrentItem(fromSync = true)
    }
}
