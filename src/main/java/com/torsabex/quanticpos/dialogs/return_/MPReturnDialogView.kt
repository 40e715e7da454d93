package com.torsabex.quanticpos.dialogs.return_

import android.annotation.SuppressLint
import android.content.Context
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.ScrollView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.couchbase.CBQuery
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper5
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.cbmodels.CBItemReturn
import com.torsabex.quanticpos.model.cbmodels.CBPredefinedReason
import com.torsabex.quanticpos.utils.MPTheme

/**
 * Returns items of a past order: the order is found by its reference number (typed or scanned),
 * its items are listed with the quantity to return (up to what was bought) and a return reason.
 * Save records an item return document for each returned line and puts the lines into the current
 * order with a negative quantity at their price, so the order's balance becomes the refund.
 */
@SuppressLint("ViewConstructor")
class MPReturnDialogView(
    private val ctx: Context,
    topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    private val callback: () -> Unit
) : MPBaseView(ctx), MPReturnViewCell.MPReturnViewCellDelegate {

    private val vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
    private val txtSearch = MPIconTextField(ctx)
    private val vwHeader = MPReturnViewHeader(ctx)
    private val scrollView = ScrollView(ctx)
    private val listView = LinearLayout(ctx)
    private val items = ArrayList<MPReturnViewCell.MPReturnViewCellDM>()
    private var reasons = ArrayList<CBPredefinedReason>()

    init {
        addView(vwTopBar)
        addView(txtSearch)
        addView(vwHeader)
        listView.orientation = LinearLayout.VERTICAL
        scrollView.addView(listView)
        addView(scrollView)
        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(localizedString(R.string.return_items), localizedString(R.string.save))
        txtSearch.setPlaceholderText(localizedString(R.string.ref_num))
        txtSearch.getEditText().imeOptions = EditorInfo.IME_ACTION_SEARCH
        txtSearch.getEditText().setSingleLine()
        txtSearch.getEditText().setOnEditorActionListener { _, _, _ ->
            searchOrder(txtSearch.getText().trim())
            true
        }
    }

    fun fetchReasons() {
        reasons = CouchbaseDBHelper.getPayInOutReasonsForLocationID(MPLocationManager.getLocationID(), "return")
    }

    /** The order of that reference number: its open (not yet returned) items become the rows. */
    fun searchOrder(refNumber: String) {
        if (refNumber.isEmpty()) return
        val locationID = MPLocationManager.getLocationID()
        val found = CouchbaseDBHelper.searchOrderByRefNum(MPUtility.getFinalBarcode(refNumber), locationID).firstOrNull()
        val order = found?.let { CouchbaseDBHelper.getOrderByOrderID(it.orderID, locationID) }
        items.clear()
        if (order == null) {
            QMessage.showToast(localizedString(R.string.order_not_found))
            return reloadList()
        }
        for (cart in order.checkList.orEmpty().flatMap { it.cartList.orEmpty() }) {
            val quantity = cart.quantity ?: 0.0
            if (quantity <= 0.0) continue
            val item = CouchbaseDBHelper5.getItem(arrayListOf(cart.itemID))?.firstOrNull()
            items.add(MPReturnViewCell.MPReturnViewCellDM().also {
                it.cartID = cart.cartID
                it.orderID = order.orderID
                it.itemID = cart.itemID
                it.itemName = cart.name ?: ""
                it.totalQuantity = quantity
                it.price = ((cart.itemPrice ?: 0.0) + (cart.modifierPrice ?: 0.0)).roundTo2Decimal()
                it.itemPrice = cart.itemPrice ?: 0.0
                it.tax = ((cart.tax ?: 0.0) / quantity).roundTo2Decimal()
                it.upc = item?.upc ?: ""
                it.enableWeight = item?.enableWeight ?: 0
                it.trackInventory = item?.trackInventory ?: 0
                it.dateCreated = order.dateCreated ?: 0.0
            })
        }
        reloadList()
    }

    private fun reloadList() {
        listView.removeAllViews()
        val width = scrollView.layoutParams?.width ?: return
        for (item in items) {
            val cell = MPReturnViewCell(ctx, this)
            cell.layoutParams = LinearLayout.LayoutParams(width, cell.getRequiredHeight(width))
            listView.addView(cell)
            cell.setDataForCellWith(item)
        }
    }

    private fun refreshCell(cell: MPReturnViewCell, dataObj: MPReturnViewCell.MPReturnViewCellDM) {
        dataObj.refundAmount = ((dataObj.price + dataObj.tax) * dataObj.selectedQuantity).roundTo2Decimal()
        cell.setDataForCellWith(dataObj)
    }

    override fun clickToReturnViewCellQuantityChange(obj: MPReturnViewCell, dataObj: MPReturnViewCell.MPReturnViewCellDM) {
        if (dataObj.selectedQuantity > dataObj.totalQuantity) dataObj.selectedQuantity = dataObj.totalQuantity
        refreshCell(obj, dataObj)
    }

    override fun clickToReturnViewCellQuantityEdit(obj: MPReturnViewCell, dataObj: MPReturnViewCell.MPReturnViewCellDM) =
        clickToReturnViewCellQuantityChange(obj, dataObj)

    override fun clickToReturnViewReason(obj: MPReturnViewCell, dataObj: MPReturnViewCell.MPReturnViewCellDM) {
        if (reasons.isEmpty()) fetchReasons()
        MPDialogManager.showCommonListDialog(reasons.map { it.reason }, localizedString(R.string.select_reason), ctx, object : CommonListeners {
            override fun onItemSelect(position: Int, text: String) {
                val reason = reasons.getOrNull(position) ?: return
                dataObj.reasonID = reason.reasonID
                dataObj.reasonText = reason.reason
                refreshCell(obj, dataObj)
            }
        })
    }

    override fun clickToRemoveReason(view: MPReturnViewCell, dataObj: MPReturnViewCell.MPReturnViewCellDM) {
        dataObj.reasonID = ""
        dataObj.reasonText = ""
        refreshCell(view, dataObj)
    }

    /** Lines with a quantity need a reason; each is recorded and goes into the order negated. */
    fun clickDelegateTopViewSave() {
        val returned = items.filter { it.selectedQuantity > 0.0 }
        if (returned.isEmpty()) return QMessage.showToast(localizedString(R.string.please_select))
        if (returned.any { it.reasonText.isEmpty() }) return QMessage.showToast(localizedString(R.string.select_reason))
        val now = MPUtility.getCurrentMilliSecond()
        for (line in returned) {
            val itemReturn = CBItemReturn()
            itemReturn.returnID = MPUtility.getUniqueUuid()
            itemReturn.dateCreated = now
            itemReturn.locationID = MPLocationManager.getLocationID()
            itemReturn.itemID = line.itemID
            itemReturn.reasonID = line.reasonID
            itemReturn.reasonText = line.reasonText
            itemReturn.returnQuantity = line.selectedQuantity
            itemReturn.price = line.price
            itemReturn.tax = line.tax
            itemReturn.upc = line.upc
            itemReturn.trackInventory = line.trackInventory
            itemReturn.returnInventory = line.returnInventory
            itemReturn.orderID = line.orderID
            itemReturn.cartID = line.cartID
            itemReturn.enableWeight = line.enableWeight
            CBQuery.upsert(CBModelObjects.CB_DocType_ItemReturn, "returnID", itemReturn.returnID, CBItemReturn().getHashMapFromObject(itemReturn))
            val item = CouchbaseDBHelper5.getItem(arrayListOf(line.itemID))?.firstOrNull() ?: continue
            MPAddOrderManager.addItemToCart(MPAddItemModel().also {
                it.currentItem = item
                it.quantity = -line.selectedQuantity
                it.itemPrice = line.price
                it.returnRefund = true
            })
        }
        callback()
    }

    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height
        val padding = MPUtility.kDefaultMediumPadding()
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        var y = vwTopBar.requiredHeight + padding
        txtSearch.layoutParams = MPUtility.getConstraintLayoutParam(padding, y, width - padding * 2, txtSearch.getRequiredHeight())
        txtSearch.setFrameOfView()
        y += txtSearch.getRequiredHeight() + padding
        val headerHeight = MPUtility.kDefaultButtonHeight()
        vwHeader.layoutParams = MPUtility.getConstraintLayoutParam(0, y, width, headerHeight)
        vwHeader.setFrameForViews()
        y += headerHeight
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(0, y, width, height - y)
        reloadList()
    }
}
