package com.torsabex.quanticpos.views.cart

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.EmployeeListeners
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCartDeleteSource
import com.torsabex.quanticpos.helpers.MPOrderHelper3
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPItemManager
import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.datamodels.CBCartTableCellItemDM
import com.torsabex.quanticpos.model.datamodels.DMChangeServer
import com.torsabex.quanticpos.model.datamodels.MPCartCourseDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.MPOrderScreenOnAddCustomerOnOrderListener
import com.torsabex.quanticpos.views.catalogue.CatalogueListener
import com.torsabex.quanticpos.views.home.MPOrderFragment

/**
 * The order screen's cart: the order header, the current check's items (newest last) and the
 * check's totals (subtotal, discount, tax, total, balance) at the bottom.
 */
@SuppressLint("ViewConstructor")
class MPCartView(private val ctx: Context) : MPBaseView(ctx), CatalogueListener {

    private val headerView = MPCartListHeaderView(ctx, this)
    private val rvItems = RecyclerView(ctx)
    private val vwTotals = MPBaseView(ctx)
    private val vwSeparator = MPBaseView(ctx)
    private val itemList = ArrayList<MPCartCourseDM>()
    private var adapter: MPAdapterCart? = null

    // Label and value of each total line, in the order they are drawn.
    private val totalLines = ArrayList<Pair<MaterialTextView, MaterialTextView>>()

    init {
        addView(headerView)
        addView(rvItems)
        addView(vwSeparator)
        addView(vwTotals)
        repeat(5) {
            val label = MaterialTextView(ctx)
            val value = MaterialTextView(ctx)
            label.setCustomTextSize(R.dimen._7ssp)
            value.setCustomTextSize(R.dimen._7ssp)
            label.setTextColor(MPTheme.darkGrayColor)
            value.setTextColor(MPTheme.darkGrayColor)
            value.gravity = Gravity.END
            vwTotals.addView(label)
            vwTotals.addView(value)
            totalLines.add(Pair(label, value))
        }
        totalLines[3].first.typeface = MPTheme.boldFont
        totalLines[3].second.typeface = MPTheme.boldFont
        setBackgroundColor(MPTheme.whiteColor)
        vwSeparator.setBackgroundColor(MPTheme.borderGrayColor)
        rvItems.layoutManager = LinearLayoutManager(ctx)
        rvItems.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        adapter = MPAdapterCart()
        rvItems.adapter = adapter
    }

    fun setFrameOfActivityView() {
        val params = layoutParams ?: return
        val width = params.width
        val height = params.height
        if (width <= 0) return
        val headerHeight = headerView.getRequiredHeight(width)
        headerView.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, headerHeight)
        headerView.setFrameOfActivityView()

        // The totals take as many lines as they have, stacked from the bottom edge.
        val padding = MPUtility.kDefaultInternalSmallPadding()
        var lineTop = padding
        totalLines.forEach { (label, value) ->
            label.measure(0, 0)
            value.measure(0, 0)
            val lineHeight = maxOf(label.measuredHeight, value.measuredHeight)
            label.layoutParams = MPUtility.getConstraintLayoutParam(padding, lineTop, width / 2 - padding, lineHeight)
            value.layoutParams = MPUtility.getConstraintLayoutParam(width / 2, lineTop, width / 2 - padding, lineHeight)
            lineTop += lineHeight + MPUtility.kDefaultExtraSmallPadding()
        }
        val totalsHeight = lineTop + padding
        vwTotals.layoutParams = MPUtility.getConstraintLayoutParam(0, height - totalsHeight, width, totalsHeight)
        vwSeparator.layoutParams = MPUtility.getConstraintLayoutParam(0, height - totalsHeight - 1, width, 1)
        rvItems.layoutParams = MPUtility.getConstraintLayoutParam(0, headerHeight, width, height - headerHeight - totalsHeight - 1)
    }

    /** Rebuilds the rows and the totals from the current check. */
    override fun onRefreshCartItems() {
        headerView.refreshData()
        val check = MPAddOrderManager.getCurrentCheck()
        val previousSize = itemList.size
        itemList.clear()
        // Without an order the check is empty, but an item waiting in the modifier window shows.
        itemList.addAll(MPItemManager.getCartItemsSortedList(check ?: CBCheck(), forPreview = false, showCheckWisePriceAbove = false).first)
        adapter?.notifyDataSetChanged()
        if (itemList.isNotEmpty() && previousSize != itemList.size) {
            rvItems.post { rvItems.scrollToPosition(itemList.size - 1) }
        }
        refreshTotals()
        setFrameOfActivityView()
    }

    private fun refreshTotals() {
        val check = MPAddOrderManager.getCurrentCheck()
        val values = listOf(
            localizedString(R.string.subtotal) to (check?.subTotal ?: 0.0),
            localizedString(R.string.discount) to -(check?.totalDiscount ?: 0.0),
            localizedString(R.string.tax) to (check?.tax ?: 0.0),
            localizedString(R.string.total) to (check?.total ?: 0.0),
            localizedString(R.string.balance_due) to (check?.balanceAmount ?: 0.0)
        )
        values.forEachIndexed { index, (label, amount) ->
            totalLines[index].first.text = label
            totalLines[index].second.text = amount.getAmountWithCurrency()
        }
    }

    // MARK: Row actions

    override fun onDeleteCartItem(item: CBCartTableCellItemDM?) {
        item ?: return
        if (item.isTempItem == 1) {
            MPItemManager.removeProductModifierView()
            return
        }
        MPAddOrderManager.removeCartItemListFromOrder(listOf(item.cartID), MPAddOrderManager.getCurrentCheckID() ?: "", null, MPCartDeleteSource.ItemLevelDelete)
    }

    /** The row's note: written on its cart line, and the order is stored with it. */
    override fun onAddNoteCartItem(item: CBCartTableCellItemDM?) {
        item ?: return
        MPDialogManager.showAddOrderNoteDialog(item.note ?: "") { note ->
            val order = MPAddOrderManager.getCurrentOrder() ?: return@showAddOrderNoteDialog
            MPAddOrderManager.getCurrentCheck()?.cartList?.firstOrNull { it.cartID == item.cartID }?.itemNote = note
            CouchbaseDBHelper.updateOnlyOrderWithCartItems(order)
            onRefreshCartItems()
        }
    }

    /** A double tap picks the line and opens the line actions, as the edit button does. */
    override fun clickDelegateToDoubleTapCell(item: CBCartTableCellItemDM) {
        val orderScreen = (MPUtility.getTopActivity() as? MPOrderScreen)?.visibleFragment as? MPOrderFragment ?: return
        if (!MPAddOrderManager.isCheckEnable()) orderScreen.onEditBtnClicked()
        MPAddOrderManager.dictChecked[item.cartID] = item.quantity ?: 1.0
        onRefreshCartItems()
    }

    /** The header's customer button: the customer picked (or added) in the list goes on the order. */
    override fun onAddCustomerOnOrder(customer: CBCustomer?) {
        MPDialogManager.showCustomerListDialog(ctx, hashMapOf("isFromOrderScreen" to true), MPOrderScreenOnAddCustomerOnOrderListener())
    }

    /** The header's server name: the server picked among those clocked in takes the order's sale and tip. */
    override fun delegateToServerNameChangeClick() {
        MPDialogManager.showChangServerDialog(object : EmployeeListeners {
            override fun onEmployeeSelect(dm: DMChangeServer?) {
                val order = MPAddOrderManager.getCurrentOrder() ?: return
                MPOrderHelper3.updateOrderSaleTipReceivingEmployee(order, dm?.employee ?: return)
                MPAddOrderManager.refreshAllCalculation()
            }
        })
    }

    override fun onCartItemCheckedChanged(item: CBCartTableCellItemDM) {
        adapter?.notifyDataSetChanged()
    }

    override fun itemFadedCompleted(cartID: String) {}

    inner class MPAdapterCart : RecyclerView.Adapter<MPAdapterCart.MyViewHolder>() {

        inner class MyViewHolder(val row: MPCartItemView) : RecyclerView.ViewHolder(row)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val row = MPCartItemView(true, parent.context, this@MPCartView)
            row.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, parent.measuredWidth.coerceAtLeast(1), 1)
            return MyViewHolder(row)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val dm = itemList[position].cartItemDM ?: return
            val width = rvItems.measuredWidth.takeIf { it > 0 } ?: (layoutParams?.width ?: 0)
            holder.row.setDataForView(dm)
            holder.row.layoutParams = RecyclerView.LayoutParams(width, holder.row.getRequiredHeight(width))
            holder.row.setFrameOfActivityView()
        }

        override fun getItemCount() = itemList.size
    }
}
