package com.torsabex.quanticpos.dialogs.productdetail

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper6
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper7
import com.torsabex.quanticpos.dialogs.additem.additemupc.MPAddItemTrackInventView
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.SpecificationsType
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.managers.ClickToMarkItemOutOfStockListener
import com.torsabex.quanticpos.managers.ClickToSetItemCountListener
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.model.datamodels.MPMultiSelectDM
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

/**
 * The item of itemID in full (MPFullProductDetailDialogView), with its edits: price, cost and margin,
 * MSRP, quantity on order, stock (add / set), track inventory, item count, out of stock (86),
 * online, serial numbers, printers and its label. Each edit is written to the item document and
 * the view shows the item again as stored; the catalogue's listener hears about specification
 * edits.
 */
class MPFullProductDetailDialog(
    private val ctx: Context,
    private val itemID: String,
    private val listener: CatalogueListener
) : MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener, CatalogueListener {

    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPFullProductDetailDialogView
    internal var cbItem: CBItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPFullProductDetailDialogView(ctx, this, this)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
        refreshCurrentItem()
    }

    private fun setFrameOfView() {
        val width = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }

    /** Reads the item again and shows it (fromSync: after an edit that was just stored). */
    fun refreshCurrentItem(fromSync: Boolean = false) {
        cbItem = CouchbaseDBHelper6.fetchItemByID(itemID)
        contentView.updateDetails(cbItem)
    }

    private fun save(keys: Map<String, Any?>, source: String) {
        CouchbaseDBHelper7.updateSelectedKeysForItemDocument(itemID, keys, source = source)
        refreshCurrentItem(fromSync = true)
    }

    /** The entered cost: its margin on the sale price follows, e.g. price 10, cost 4 gives 60 %. */
    fun calculateCogOnSalePriceChange(amount: Double, item: CBItem?): CBItem? {
        item ?: return null
        val price = item.price ?: 0.0
        item.cog = amount
        item.avgCog = amount
        item.margin = if (price > 0.0) ((price - amount) / price * 100).roundTo2Decimal() else 0.0
        return item
    }

    /** The entered margin: the sale price follows from the cost, e.g. cost 4 at 60 % gives 10. */
    fun calculateMarginOnSalePriceChange(amount: Double, item: CBItem?): CBItem? {
        item ?: return null
        val cog = item.cog ?: 0.0
        item.margin = amount
        if (amount < 100.0) item.price = (cog / (1 - amount / 100)).roundTo2Decimal()
        return item
    }

    fun openAddStockPopup() = openStockPopup(true)

    fun openEditStockPopup() = openStockPopup(false)

    /** Adds to the stock on hand, or sets it. */
    private fun openStockPopup(isAddStock: Boolean) {
        MPDialogManager.showUpdateStockDialog(ctx, cbItem) { inventory ->
            val item = cbItem ?: return@showUpdateStockDialog
            val modified = inventory.modifiedQty ?: 0.0
            val qty = (if (inventory.isAddStock ?: isAddStock) (item.qtyInHand ?: 0.0) + modified else modified).roundTo2Decimal()
            CouchbaseDBHelper7.updateStockKeysForItemDocument(itemID, hashMapOf("qtyInHand" to qty), item.stockList.firstOrNull()?.stockID)
            save(hashMapOf("qtyInHand" to qty), "prdctDtlStock")
        }
    }

    fun setItemCount() {
        MPDialogManager.showAmountEnterDialog(localizedString(R.string.set_count),
            ClickToSetItemCountListener(itemID) { refreshCurrentItem(fromSync = true) }, MPAmountPadType.NUMBER)
    }

    /** Marking 86 is confirmed and takes the allowMarkItem86 privilege or a manager's PIN; back in stock at once. */
    override fun onMarkItemOutOfStock(itemID: String) {
        if (cbItem?.markItem86 == 1) return save(hashMapOf("markItem86" to 0), "prdctDtl86")
        MPDialogManager.showSmallConfirmationDialog(message = localizedString(R.string.out_of_stock), title = cbItem?.name ?: "",
            listeners = ClickToMarkItemOutOfStockListener(itemID) { refreshCurrentItem(fromSync = true) })
    }

    override fun onEnableDisableOnline(itemID: String) =
        save(hashMapOf("ecom" to if (cbItem?.ecom == 1) 0 else 1), "prdctDtlEcom")

    override fun onTrackInventoryValueChanged(isEnabled: Boolean) =
        save(hashMapOf("trackInventory" to if (isEnabled) 1 else 0), "prdctDtlTrack")

    override fun onEnableCountValueChanged(isEnabled: Boolean) =
        save(hashMapOf("enableItemCount" to if (isEnabled) 1 else 0), "prdctDtlCountOn")

    override fun onSetItemCount(itemID: String) = setItemCount()

    override fun onAddStockQty() = openAddStockPopup()

    override fun onUpdateStockQty() = openEditStockPopup()

    override fun onShowEditPriceDialog() {
        MPDialogManager.showAmountEnterDialog(localizedString(R.string.item_price), EditItemPriceAmountListener(itemID) { price ->
            save(hashMapOf("price" to price), "prdctDtlPrice")
        }, MPAmountPadType.NUMBERDECIMAL)
    }

    override fun onPrintLabel(itemID: String) {
        MPDialogManager.showPrintLabelDialog(ctx, cbItem) {}
    }

    /** The location's printers, the item's checked; the choice is stored by PrinterPopupListener. */
    override fun onShowPrinterList() {
        val item = cbItem ?: return
        val list = ArrayList(CouchbaseDBHelper.getPrintersByLocationID(MPLocationManager.getLocationID()).map { printer ->
            MPMultiSelectDM().also {
                it.identifier = printer.peripheralID
                it.name = printer.peripheralName
                it.isSelected = item.printerList.contains(printer.peripheralID)
            }
        })
        MPDialogManager.showCommonMultiSelectListDialog(list, localizedString(R.string.printers), localizedString(R.string.save), ctx, PrinterPopupListener(this))
    }

    /** The stock's serial numbers, kept on its first stock entry. */
    override fun showSerialNumber() {
        val stock = cbItem?.stockList?.firstOrNull()
        val dm = MPAddItemTrackInventView.MPAddItemTrackInventViewDM().also { it.arySN = stock?.serialNumList }
        MPDialogManager.showAddSerialNumberDialog(dm, {}) { serials ->
            CouchbaseDBHelper7.updateStockKeysForItemDocument(itemID, hashMapOf("serialNumList" to ArrayList(serials.map { it.serialNum })), stock?.stockID)
            refreshCurrentItem(fromSync = true)
        }
    }

    /** Numeric specifications open the amount pad; the catalogue hears about every edit. */
    override fun onSpecificationUpdate(item: CBItem?, specifications: MPFullProductDetailDialogView.Specifications) {
        val title = specifications.key
        when (specifications.type) {
            SpecificationsType.COGS -> MPDialogManager.showAmountEnterDialog(title, SpecificationCogMarginAmountListener(this), MPAmountPadType.NUMBERDECIMAL)
            SpecificationsType.MARGIN -> MPDialogManager.showAmountEnterDialog(title, SpecificationMarginAmountListener(this), MPAmountPadType.NUMBERDECIMAL)
            SpecificationsType.MSRP -> MPDialogManager.showAmountEnterDialog(title, SpecificationMsrpAmountListener(item, this), MPAmountPadType.NUMBERDECIMAL)
            SpecificationsType.PO -> MPDialogManager.showAmountEnterDialog(title, SpecificationQtyOnOrderAmountListener(item, this), MPAmountPadType.NUMBER)
            else -> {}
        }
        listener.onSpecificationUpdate(item, specifications)
    }

    override fun onCloseDialog() {
        dismiss()
    }
}
