/*
 * Routes a confirmed price-change prompt by the size of the selection list; declining does
 * nothing.
 */
package com.torsabex.quanticpos.dialogs.itemlevel

import com.torsabex.quanticpos.callbacks.CommonListeners

class ChangePriceSelectionListener(private var arySelected: ArrayList<String>, private val dialogView: MPItemLevelDialogView) : CommonListeners {

    override fun onPositive() {
        // Two or more entries need a multi-item confirmation, while one or none opens the single
        // price popup.
        if (arySelected.size > 1) {
            dialogView.confirmForMultipleItemPriceChange()

        } else {
            dialogView.showChangePricePopup()
        }
    }


    override fun onNegative() {

    }
}
