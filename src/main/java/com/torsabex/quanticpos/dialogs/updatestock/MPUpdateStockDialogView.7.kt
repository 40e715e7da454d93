package com.torsabex.quanticpos.dialogs.updatestock

import android.content.Context
import androidx.cardview.widget.CardView
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.commonui.MPCheckMarkViewListner
import com.torsabex.quanticpos.commonui.MPSwitchCommon
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper6
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper9
import com.torsabex.quanticpos.dialogs.customer.addcustomeraddress.AddressListener
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBInventory
import com.torsabex.quanticpos.model.cbmodels.CBItem

/*
 * Handles the case-tracking list: builds and shows the list for the item, and responds to the
 * case-item callbacks (adding rows, marking a parent, selecting a ratio, and unmapping items).
 */
class MPUpdateStockDialogView(
    private val ctx: Context,
    private val switchCaseBreak: MPSwitchCommon
) : CardView(ctx), AddressListener, AmountListener, MPCaseItemListViewDelegate, MPCheckMarkViewListner {
    private var vwCaseTracking: MPCaseItemListView? = null
    private var item: CBItem? = null
    private lateinit var changesModel: MPItnventoryDM
    lateinit var contentView: MPBaseView

    private fun createCaseTrackingView() {
        var inventory: CBInventory? = null
        if (item?.inventoryID.isNullOrEmpty().not()) {
            inventory = CouchbaseDBHelper9.getInventoryByInventoryID(item?.inventoryID!!)
        }

        if (inventory != null) {
            val arrSelectList = arrayListOf("name", "upc", "stockList", "sizeRatio", "caseParent", "inventoryID", "inventType", "caseTracking", "itemID", "inventType")
            val itemsList = CouchbaseDBHelper9.getItemsByInventoryID(item?.inventoryID!!, arrSelectList, MPLocationManager.locationID)
            val aryCaseItems = arrayListOf<MPCaseItemView.MPCaseItemViewDM>()
            val mainInventoryQtyInHand = inventory.qtyInHand ?: 0.0
            var minRatio = inventory.minRatio ?: 1.0

            // A stored minRatio of 0 would make the divisor below 0 and the quantity infinite or
            // NaN, so it is treated as 1.
            if (minRatio == 0.0) {
                minRatio = 1.0
            }

            itemsList.forEach {
                // The dialog's own item is left out, so the list holds only the other items
                // sharing its inventory.
                if (it.itemID != item?.itemID) {
                    val obj = MPCaseItemView.MPCaseItemViewDM()
                    obj.itemName = it.name
                    obj.itemRatio = it.sizeRatio ?: 1.0
                    obj.itemUPC = it.upc
                    obj.parent = 0
                    obj.minRatio = minRatio

                    // An inventType of 1, null or 0 marks the parent row. A parent ratio of 0 is
                    // raised to 1 so the quantity below stays finite.
                    if (it.inventType == 1 || it.inventType.isNilOrZero()) {
                        obj.parent = 1
                        if (obj.itemRatio == 0.0) obj.itemRatio = 1.0
                    }

                    // A non-empty UPC on the first stock entry takes precedence over the item's
                    // own UPC.
                    if (it.stockList.firstOrNull()?.upc.isNullOrEmpty().not()) {
                        obj.itemUPC = it.stockList.first().upc
                    }
                    // Worked example: qtyInHand 24, minRatio 2, itemRatio 6 gives 24 / (2 / 6) =
                    // 72. A non-parent ratio of 0 makes the divisor infinite, so the quantity
                    // becomes 0.0 rather than throwing.
                    obj.itemQuantity = mainInventoryQtyInHand / (minRatio / obj.itemRatio)
                    obj.itemID = it.itemID

                    aryCaseItems.add(obj)
                }
            }

            // The list view is created and attached only once. Later calls reuse it and just
            // replace its rows.
            if (vwCaseTracking == null) {
                vwCaseTracking = MPCaseItemListView(ctx)
                vwCaseTracking?.apply {
                    setListner(this@MPUpdateStockDialogView)
                }
                vwCaseTracking?.show()

                contentView.addView(vwCaseTracking!!)
            }

            // This compares against the stored inventory.minRatio, not the adjusted minRatio
            // above. A non-case-tracked item whose ratio differs from it keeps the list hidden.
            if (item?.caseTracking.isNilOrZero() && item?.sizeRatio != inventory.minRatio) {
                vwCaseTracking?.hide()
            } else if (item?.caseTracking.isNilOrZero()) {
                // Without any case item larger than a single unit there is nothing to track
                if (aryCaseItems.firstOrNull { it.itemRatio > 1.0 } == null) {
                    vwCaseTracking?.hide()
                }
            }

            vwCaseTracking?.setDataForView(aryCaseItems, item)
        }
        else if (switchCaseBreak.isChecked) {
            if (vwCaseTracking == null) {
                vwCaseTracking = MPCaseItemListView(ctx)
                vwCaseTracking?.apply {
                    setListner(this@MPUpdateStockDialogView)
                }
                vwCaseTracking?.show()

                contentView.addView(vwCaseTracking!!)
            }
            val arrAllObjects: ArrayList<MPCaseItemView.MPCaseItemViewDM> = vwCaseTracking!!.getAllObjects()
            vwCaseTracking?.setDataForView(arrAllObjects, item)
        }

        setFrameOfActivityView()
    }

    override fun clickToAddNewRow(vw: MPCaseItemListView) {
        // Rows can be added only when trackInventory is exactly 1. A null or any other value shows
        // a toast instead.
        if (item?.trackInventory != 1) {
            QMessage.showToast("Case breaking need track inventory to be enabled.")
            return
        }

        val arrAllObjects: ArrayList<MPCaseItemView.MPCaseItemViewDM> = vw.getAllObjects()
        arrAllObjects.add(MPCaseItemView.MPCaseItemViewDM())
        vw.setDataForView(arrAllObjects, item)
        setFrameOfActivityView()
    }

    override fun clickToMarkCaseParent(vw: MPCaseItemListView, obj: MPCaseItemView.MPCaseItemViewDM) {
        // This local item shadows the property. The checks below use this.item for the dialog's
        // own item.
        val item = CouchbaseDBHelper6.fetchItemByID(obj.itemID)

        // A row backed by a stored parent item keeps its parent role, so the checkmark is
        // reverted.
        if (item != null && (item.inventType == 1 || item.inventType.isNilOrZero())) {
            QMessage.showToast("Parent can not be changed.")
            vwCaseTracking?.getCaseViewByItemID(obj.itemID)?.markSelectedForParent(false)
            return
        }

        if ((this.item?.inventType == 1 || this.item?.inventType.isNilOrZero()) && this.item?.name.isNullOrEmpty() == false) {
            QMessage.showToast("${this.item?.name} is case parent.")
            vwCaseTracking?.getCaseViewByItemID(obj.itemID)?.markSelectedForParent(false)
            return
        }

        // All marks are cleared first, so at most one row ends up marked as parent.
        vwCaseTracking!!.getAllObjects().forEach {
            val vwCase = vwCaseTracking?.getCaseViewByItemID(it.itemID)
            vwCase?.markSelectedForParent(false)
        }

        val vwCase = vwCaseTracking?.getCaseViewByItemID(obj.itemID)
        vwCase?.markSelectedForParent(true)
        // The new parent becomes the one-unit reference and takes the dialog item's quantity on
        // hand.
        obj.itemRatio = 1.0
        obj.itemQuantity = this.item?.qtyInHand ?:0.0
        obj.parent = 1
        vw.updateDataForCaseItemView(obj)

    }

    override fun clickToSelectRatio(vw: MPCaseItemListView, obj: MPCaseItemView.MPCaseItemViewDM, ratio: Double) {
        obj.itemRatio = ratio
        vw.updateDataForCaseItemView(obj)
    }

    override fun clickToUnmapItems(vw: MPCaseItemListView, obj: CBItem?) {
        // Unmapping runs only for an item that belongs to an inventory. Otherwise nothing changes.
        if (obj?.inventoryID != null) {

            val employeeObject = MPEmployeeManager.getEmployeeObject()
            val mainInventoryDictionary = HashMap<String, HashMap<String, Any?>>()
            val inventoryDictionary = HashMap<String, Any?>()
            inventoryDictionary["isPurged"] = 1
            inventoryDictionary["datePurged"] = MPUtility.getCurrentMilliSecond()
            inventoryDictionary["purgedBy"] = employeeObject?.empID
            mainInventoryDictionary["inventID"] = inventoryDictionary
            CouchbaseDBHelper9.updateSelectedFieldInInventoryDocument(mainInventoryDictionary)

            val arrSelectList = arrayListOf("itemID", "caseTracking", "sizeRatio")
            val itemsList = CouchbaseDBHelper9.getItemsByInventoryID(obj.inventoryID!!, arrSelectList, MPLocationManager.locationID)
            var marrItems = HashMap<String, HashMap<String, Any?>>()

            itemsList.forEach {
                // Non-case-tracked items with a ratio of 1.0 (after rounding to two decimals) are
                // detached from the inventory. Any other ratio purges the item with reason
                // "caseUnmapped".
                if (it.caseTracking.isNilOrZero()) {
                    if (it.sizeRatio?.roundTo2Decimal() == 1.0) {
                        var update = hashMapOf<String, Any?>(Pair("caseTracking", null), Pair("inventType", null), Pair("sizeRatio", null), Pair("inventoryID", null))
                        marrItems[it.itemID] = update

                    } else {

                        val employee = MPEmployeeManager.currentEmployee


                        var itemsDictionary = HashMap<String, Any?>()
                        itemsDictionary["isPurged"] = 1
                        itemsDictionary["purgedBy"] = employee?.empID
                        itemsDictionary["purgeReason"] = "caseUnmapped"
                        itemsDictionary["datePurged"] = MPUtility.getCurrentMilliSecond()

                        marrItems[it.itemID] = itemsDictionary
                    }


                } else {
                    // Case-tracked items stay case-tracked but lose their inventory link, type and
                    // ratio.
                    var data = hashMapOf<String, Any?>(
                        Pair("caseTracking", 1),
                        Pair("inventType", null),
                        Pair("sizeRatio", null),
                        Pair("inventoryID", null)
                    )
                    marrItems[it.itemID] = data
                }
            }
            CouchbaseDBHelper6.updateItemListDocumentDynamicValues(marrItems, false, "clckTUnmpItm")

            // The view is removed and set to null, so the next build creates a fresh list from the
            // reloaded item.
            changesModel.aryCaseItems = null
            val updatedItem = if (obj.itemID.isNotEmpty()) CouchbaseDBHelper6.fetchItemByID(obj.itemID) else null
            if (updatedItem != null) {
                item = updatedItem
                changesModel.item = updatedItem
            }
            contentView.removeView(vwCaseTracking)
            vwCaseTracking = null
            refreshDataForScreen()
            setFrameOfActivityView()
        }
    }
}
