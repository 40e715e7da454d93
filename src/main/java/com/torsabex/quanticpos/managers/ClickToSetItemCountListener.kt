/*
 * Takes an entered amount, writes it as the itemCount of one item document, then notifies the
 * caller.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper6
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper7

class ClickToSetItemCountListener(
    private val itemID: String,
    private val callback: () -> Unit
) : AmountListener {

    override fun onAmountEnter(amount: Int) {
        val itemData = CouchbaseDBHelper6.fetchItemByID(itemID)

        // If no item exists for this ID, nothing is written and the callback is skipped.
        if (itemData != null) {
            val updateMap = HashMap<String, Any>()
            // Only this one key goes into the update map.
            updateMap["itemCount"] = amount

            // The third parameter keeps its default value
            CouchbaseDBHelper7.updateSelectedKeysForItemDocument(
                itemID,
                updateMap,
                tag = "clkTStItmC"
            )

            callback()
        }
    }
}
