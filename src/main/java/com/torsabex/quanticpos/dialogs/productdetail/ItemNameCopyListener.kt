/*
 * Saves an item name edited from the product detail dialog, along with whether that name is copied
 * into the kitchen, receipt and web names. Blank input is refused with a toast. Otherwise the
 * trimmed name and options are compared with the dialog's current item and written only when
 * something differs, after which the dialog reloads the item.
 */
package com.torsabex.quanticpos.dialogs.productdetail

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper7
import com.torsabex.quanticpos.dialogs.entertext.MPItemNameCopyOptions
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString

class ItemNameCopyListener(private var dialog: MPFullProductDetailDialog
    , private val copyOptions: MPItemNameCopyOptions) : CommonListeners {
    override fun onItemSelect(position: Int, text: String) {
        // Spaces are trimmed before both the empty check and the save, so input made only of
        // spaces counts as empty.
        text.trim().let { name ->
            when {
                name.isEmpty() -> QMessage.showToast(R.string.enter_item_name.localizedString())
                else -> {
                    // With no item loaded in the dialog, nothing is saved and no message is shown.
                    dialog.cbItem?.let { item ->
                        // Only save when the name or one of the copy options actually changed
                        if(name != item.name
                            || copyOptions.kitchenName != (item.sm_kitname != 0)
                            || copyOptions.receiptName != (item.sm_receipt != 0)
                            || copyOptions.webName != (item.sm_webname != 0)
                            || (copyOptions.kitchenName && name != item.kitchenName)
                            || (copyOptions.receiptName && name != item.nameOnReceipt)
                            || (copyOptions.webName && name != item.webName)
                        ) {
                            // The flags sm_kitname, sm_receipt and sm_webname are stored as 1 or
                            // 0. The matching name fields are overwritten only for options that
                            // are on, so turning an option off leaves the earlier copied name in
                            // place.
                            val map = hashMapOf<String, Any>()
                            map["name"] = name
                            map["sm_kitname"] = if(copyOptions.kitchenName) 1 else 0
                            map["sm_receipt"] = if(copyOptions.receiptName) 1 else 0
                            map["sm_webname"] = if(copyOptions.webName) 1 else 0

                            if(copyOptions.kitchenName) map["kitchenName"] = name
                            if(copyOptions.receiptName) map["nameOnReceipt"] = name
                            if(copyOptions.webName) map["webName"] = name

                            CouchbaseDBHelper7.updateSelectedKeysForItemDocument(
                                item.itemID,
                                map,
                                source = "editItemNameFromPOS"
                            )
                            dialog.refreshCurrentItem()
                        }
                    }
                }
            }
        }
    }

}
