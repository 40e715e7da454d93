/*
 * Passes an amount entered for an item's price on to the callback, but only when an item with the
 * given ID is found in the database; otherwise the amount is dropped silently.
 */
package com.torsabex.quanticpos.dialogs.productdetail

import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper6

class EditItemPriceAmountListener(private val itemID:String, private val callback: (price:Double) -> Unit)
    : AmountListener {

    override fun onAmountEnter(amount: Double) {
        CouchbaseDBHelper6.fetchItemByID(itemID)?.let {
            callback.invoke(amount)
        }
    }
}
