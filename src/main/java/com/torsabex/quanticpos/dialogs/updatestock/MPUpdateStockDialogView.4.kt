package com.torsabex.quanticpos.dialogs.updatestock

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.commonui.MPCheckMarkViewListner
import com.torsabex.quanticpos.commonui.MPSwitchCommon
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper9
import com.torsabex.quanticpos.dialogs.customer.addcustomeraddress.AddressListener
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.model.cbmodels.CBItem

class MPUpdateStockDialogView @JvmOverloads constructor(
    context: Context
) : CardView(context), AddressListener, AmountListener, MPCaseItemListViewDelegate, MPCheckMarkViewListner {

    private lateinit var tvQtyInHandValue: TextView
    private lateinit var tvAdjustQtyValue: TextView
    private lateinit var sbNegative: MPSwitchCommon
    private lateinit var switchCaseBreak: MPSwitchCommon
    private lateinit var changesModel: MPItnventoryDM
    private lateinit var sbTrack: MPSwitchCommon
    private lateinit var  lblCaseBreaking: MaterialTextView
    private lateinit var line7: View
    private lateinit var line8: View

    private var item: CBItem? = null
    private var enableCaseTracking = false
    private var isStock : Boolean? = false


   fun refreshDataForScreen() {
        // Reset on every refresh so the switch is on only for a case-tracked item.
        switchCaseBreak.setValueForSwitch(false)

        changesModel.let { changesModel ->
            val item = changesModel.item ?: return@let

            if (enableCaseTracking) {
                if (item?.caseTracking == 1) {
                    show(switchCaseBreak)
                    show(lblCaseBreaking)
                    show(line7)
                    show(line8)
                    switchCaseBreak.setValueForSwitch(true)
                } else {
                    hide(switchCaseBreak)
                    hide(lblCaseBreaking)
                    hide(line7)
                    hide(line8)
                }
            }

            // The inventory record is read only with case tracking on and a non-empty inventoryID;
            // otherwise the first stock entry's qtyInHand is used, or 0 when there is none.
            val inventory = if (enableCaseTracking && !item?.inventoryID.isNullOrEmpty()) {
                CouchbaseDBHelper9.getInventoryByInventoryID(item!!.inventoryID!!)
            } else null

            // Inventory quantity is scaled by the ratio between the inventory's min ratio and this item's size ratio
            val displayQty: Double = if (inventory != null) {
                val qty = inventory.qtyInHand ?: 0.0
                val sizeRatio = item?.sizeRatio ?: 1.0
                val minRatio = inventory.minRatio ?: 1.0
                // A zero minRatio is replaced by 1 so the division below never divides by zero.
                val safeMin = if (minRatio != 0.0) minRatio else 1.0
                // Same as qty * sizeRatio / safeMin, for example qtyInHand 24, minRatio 12 and
                // sizeRatio 1 display as 2.
                qty / (safeMin / sizeRatio)
            } else if (item?.stockList?.firstOrNull() != null) {
                (item?.stockList?.first()?.qtyInHand ?: 0.0)
            } else {
                0.0
            }

            // toInt() truncates toward zero, so 2.9 shows as 2.
            tvQtyInHandValue.text = displayQty.toInt().toString()

            val qtyinHand = displayQty
            val changedQty = changesModel.qtyInHand ?: 0.0
            val amountValue = qtyinHand - changedQty
            tvAdjustQtyValue.text = amountValue.toInt().toString()

            updateCaseTrackingItemQuantity(amountValue)

            if (item?.trackInventory == 1) {
                sbTrack.setChecked(this.item?.trackInventory == 1)
                changesModel.trackInventory = 1
            }

            if (item?.enableNegativeQty == 1) {
                sbNegative.setChecked(true)
                changesModel.enableNegativeQty = 1
            }

            // A non-null enableNegativeQty in changesModel decides the switch, after the item
            // default may have set it to 1.
            if (changesModel.enableNegativeQty != null) {
                sbNegative.setChecked(changesModel.enableNegativeQty == 1)
            }

            sbTrack.setChecked(item?.trackInventory == 1)

            // A stored qtyInHand replaces the computed difference on the adjust label.
            if (changesModel.qtyInHand != null) {
                tvAdjustQtyValue.text = changesModel.qtyInHand!!.toInt().toString()
            }

            // The case quantity is re-sent only when isStock is non-null and a stored qtyInHand
            // exists.
            if (isStock == true) {
                if (changesModel.qtyInHand != null)
                    updateCaseTrackingItemQuantity(changesModel.qtyInHand ?: 0.0)

            } else if (isStock == false) {
                if (changesModel.qtyInHand != null)
                updateCaseTrackingItemQuantity(changesModel.qtyInHand ?: 0.0)
            }

            // Case tracking view is built when the item has an inventory ID or case tracking enabled
            if (enableCaseTracking) {
                if (!item?.inventoryID.isNullOrBlank() || (this.item?.caseTracking == 1)) {
                    createCaseTrackingView()
                }
            }
        }
    }

}
