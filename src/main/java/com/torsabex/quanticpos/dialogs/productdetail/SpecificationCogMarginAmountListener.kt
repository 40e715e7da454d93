/*
 * Handles an amount entered in the specification section. The dialog turns it into a new cost of
 * goods and margin for the item, and both are written to the item document and to its first stock
 * entry. After that, refreshCurrentItem is called with fromSync set.
 */
package com.torsabex.quanticpos.dialogs.productdetail

import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper7

class SpecificationCogMarginAmountListener(val dialog: MPFullProductDetailDialog) : AmountListener {
    override fun onAmountEnter(amount: Double) {
        val cbItem = dialog.calculateCogOnSalePriceChange(amount, dialog.cbItem)
        // Only the first stock entry gets the new cog and margin, and other stock entries keep
        // their values.
        cbItem?.stockList?.firstOrNull()?.cog = cbItem?.cog
        cbItem?.stockList?.firstOrNull()?.margin = cbItem?.margin
        CouchbaseDBHelper7.updateSelectedKeysForItemDocument(
            dialog.cbItem?.itemID ?: "",
            hashMapOf<String, Any?>(
                Pair("cog", cbItem?.cog),
                Pair("margin", cbItem?.margin),
                Pair("avgCog", cbItem?.avgCog)
            ),
            source = "spcfctnUpdt1"
        )
        CouchbaseDBHelper7.updateStockKeysForItemDocument(
            dialog.cbItem?.itemID ?: "",
            hashMapOf<String, Any?>(
                Pair("cog", cbItem?.stockList?.firstOrNull()?.cog),
                Pair("margin", cbItem?.stockList?.firstOrNull()?.margin)
            ),
            cbItem?.stockList?.firstOrNull()?.stockID
        )
        dialog.refreshCurrentItem(fromSync = true)
    }
}
