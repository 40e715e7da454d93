package com.torsabex.quanticpos.dialogs.additem.additemupc

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType
import android.widget.ScrollView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.model.cbmodels.CBStock
import com.torsabex.quanticpos.utils.MPTheme

/**
 * A new item for a scanned code: name, price and UPC, in the category the screen had open, with the
 * inventory fields (vendor, UPC, SKU, ALU, quantity, reorder point) and the weight fields (tare,
 * unit) behind their headers. Shown in a dialog (its top bar, dialogTopBarListener) or as a screen
 * (isScreen, the screen's top bar, screenTopBarListener). Save stores the item document and hands
 * the item to callback.
 */
@SuppressLint("ViewConstructor")
class MPAddItemUPCDialogView(
    private val ctx: Context,
    private val isScreen: Boolean,
    dialogTopBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener?,
    screenTopBarListener: MPCommonTopBar.MPCommonTopBarListener?,
    private val callback: (CBItem) -> Unit
) : MPBaseView(ctx), MPAddItemTrackInventView.MPAddItemTrackInventViewDelegate,
    MPAddItemEnableWeightView.MPAddItemEnableWeightViewDelegate {

    private val vwTopBar: MPBaseView? = dialogTopBarListener?.let { MPCommonDialogTopBar(ctx, it) }
        ?: screenTopBarListener?.let { MPCommonTopBar(ctx, it) }
    private val scrollView = ScrollView(ctx)
    private val contentView = MPBaseView(ctx)
    private val txtItemName = MPIconTextField(ctx)
    private val txtPrice = MPIconTextField(ctx)
    private val txtUPC = MPIconTextField(ctx)
    private val vwTrackInvent = MPAddItemTrackInventView(ctx, this)
    private val vwEnableWeight = MPAddItemEnableWeightView(ctx, this)
    private var categoryID: String? = null

    init {
        contentView.addView(txtItemName)
        contentView.addView(txtPrice)
        contentView.addView(txtUPC)
        contentView.addView(vwTrackInvent)
        contentView.addView(vwEnableWeight)
        scrollView.addView(contentView)
        vwTopBar?.let { addView(it) }
        addView(scrollView)
        setBackgroundColor(MPTheme.whiteColor)
        (vwTopBar as? MPCommonDialogTopBar)?.setTitleForHeader(localizedString(R.string.add_item), localizedString(R.string.save))
        (vwTopBar as? MPCommonTopBar)?.setTitleAndRightBtnHeader(localizedString(R.string.add_item), localizedString(R.string.save))
        txtItemName.setPlaceholderText("${localizedString(R.string.item_name)}*")
        txtPrice.setPlaceholderText("${localizedString(R.string.item_price)}*")
        txtPrice.setTextInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        txtUPC.setPlaceholderText(localizedString(R.string.upc))
        txtItemName.getTextInputLayout().isErrorEnabled = true
        txtPrice.getTextInputLayout().isErrorEnabled = true
    }

    /** The scanned code, into the UPC field. */
    fun setItemUPC(upc: String) {
        txtUPC.setText(upc)
    }

    /** The category the item goes in (the one open on the screen); null or empty leaves it out. */
    fun setDefaultCategory(categoryID: String?) {
        if (!categoryID.isNullOrEmpty()) this.categoryID = categoryID
    }

    override fun clickDelegateTrackInventory() {
        vwTrackInvent.isOpen = !vwTrackInvent.isOpen
        setFrameOfActivityView()
    }

    override fun clickDelegateToEnableWeight() {
        vwEnableWeight.isOpen = !vwEnableWeight.isOpen
        setFrameOfActivityView()
    }

    // The data layer keeps no vendor or unit lists, so these fields are typed.
    override fun clickToVendorGesture(textVw: MPIconTextField) {}

    override fun clickDelegateToUnitGesture(txtView: MPIconTextField) {}

    fun clickToSave() {
        val name = txtItemName.getText().trim()
        val price = txtPrice.getText().trim().toDoubleOrNull()
        txtItemName.getTextInputLayout().error = if (name.isEmpty()) localizedString(R.string.enter_item_name) else null
        txtPrice.getTextInputLayout().error = if (price == null) localizedString(R.string.item_price) else null
        if (name.isEmpty() || price == null) return
        val now = MPUtility.getCurrentMilliSecond()
        val item = CBItem(itemID = MPUtility.getUniqueUuid())
        item.name = name
        item.itemName = name
        item.nameOnReceipt = name
        item.price = price
        item.upc = txtUPC.getText().trim()
        item.catID = categoryID
        item.locationID = MPLocationManager.getLocationID()
        item.trackInventory = if (vwTrackInvent.isOpen) 1 else 0
        item.enableWeight = if (vwEnableWeight.isOpen) 1 else 0
        if (vwEnableWeight.isOpen && vwEnableWeight.currentObject.unitID.isNotEmpty()) item.unitID = vwEnableWeight.currentObject.unitID
        if (vwTrackInvent.isOpen) {
            val stock = vwTrackInvent.currentObject
            item.qtyInHand = stock.qty
            item.stockList = arrayListOf(CBStock(stockID = MPUtility.getUniqueUuid(), upc = stock.upc.ifEmpty { item.upc },
                sku = stock.sku, alu = stock.alu, qtyInHand = stock.qty, price = price, serialNumList = stock.arySN))
        }
        item.dateCreated = now
        item.dateModified = now
        CBQuery.upsert(CBModelObjects.CB_DocType_Item, "itemID", item.itemID, CBItem().getHashMapFromObject(item))
        callback(item)
    }

    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height
        val padding = MPUtility.kDefaultMediumPadding()
        val topBar = vwTopBar
        val barHeight = when (topBar) {
            is MPCommonDialogTopBar -> topBar.requiredHeight
            is MPCommonTopBar -> topBar.requiredHeight
            else -> 0
        }
        topBar?.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, barHeight)
        (topBar as? MPCommonDialogTopBar)?.setFrameOfView()
        (topBar as? MPCommonTopBar)?.setFrameOfView()
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(0, barHeight, width, height - barHeight)
        val fieldWidth = width - padding * 2
        var y = padding
        for (field in listOf(txtItemName, txtPrice, txtUPC)) {
            field.layoutParams = MPUtility.getConstraintLayoutParam(padding, y, fieldWidth, field.getRequiredHeight())
            field.setFrameOfView()
            y += field.getRequiredHeight() + padding
        }
        vwTrackInvent.layoutParams = MPUtility.getConstraintLayoutParam(padding, y, fieldWidth, vwTrackInvent.getRequiredHeight())
        vwTrackInvent.setFrameOfActivityView()
        y += vwTrackInvent.getRequiredHeight() + padding
        vwEnableWeight.layoutParams = MPUtility.getConstraintLayoutParam(padding, y, fieldWidth, vwEnableWeight.getRequiredHeight())
        vwEnableWeight.setFrameOfActivityView()
        y += vwEnableWeight.getRequiredHeight() + padding
        contentView.layoutParams = android.widget.FrameLayout.LayoutParams(width, y)
    }
}
