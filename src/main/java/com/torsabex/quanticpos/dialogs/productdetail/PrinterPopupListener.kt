/*
 * Applies a multi-select printer choice to the dialog's item. It reloads the item from the
 * database and brings its printer list in line with the selection. It saves and reloads the
 * dialog's item only when the list changed, and an empty selection does nothing.
 */
package com.torsabex.quanticpos.dialogs.productdetail

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper6
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper7
import com.torsabex.quanticpos.model.datamodels.MPMultiSelectDM

class PrinterPopupListener(private val dialog: MPFullProductDetailDialog)
    : CommonListeners {
    override fun onMultiItemSelect(aryModel: ArrayList<MPMultiSelectDM>) {
        if (aryModel.isNotEmpty()) {
            // A dialog with no item looks up an empty ID, and if no item is found the selection is
            // ignored.
            val item = CouchbaseDBHelper6.fetchItemByID(dialog.cbItem?.itemID
                ?: "")
            item?.let {
                var isChange = false
                // Only printers present in aryModel are touched, and IDs on the item that are not
                // in the selection stay. For example, a list of A and B, with A deselected and C
                // selected, becomes B and C.
                aryModel.forEach { dm ->
                    if (!dm.isSelected && it.printerList.contains(dm.identifier)) {
                        isChange = true
                        it.printerList.removeAt(
                            it.printerList.indexOfFirst { id -> id == dm.identifier }
                        )
                    } else if (dm.isSelected && !it.printerList.contains(dm.identifier)) {
                        isChange = true
                        it.printerList.add(dm.identifier)
                    }
                }
                if (isChange) {
                    CouchbaseDBHelper7.updateSelectedKeysForItemDocument(
                        dialog.cbItem?.itemID ?: "",
                        hashMapOf<String, Any>(
                            Pair("printerList", item.printerList)
                        ),
                        source = "shwPrntrPop"
                    )
                    dialog.cbItem = CouchbaseDBHelper6.fetchItemByID(dialog.cbItem?.itemID
                        ?: "")
                }
            }
        }
    }
}
