package com.torsabex.quanticpos.views.customers.orders

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPCustomerManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.datamodels.MPCustomerOrderDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.customers.CustomerListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The customer's previous orders, newest first, a page at a time; each row can start a new order with the same
 * items (reorder).
 */
class MPCustomerPreviousOrderView(private val ctx: Context) : MPBaseView(ctx), CustomerListener {

    private val tvTitle = MaterialTextView(ctx)
    private val rvList = RecyclerView(ctx)
    private val orderList = ArrayList<MPCustomerOrderDM>()
    private val cbOrders = ArrayList<CBOrder>()
    private val adapter = MPAdapterCustomerOrder(orderList, this)
    private var customerID: String = ""
    private var isLoading = false
    private var allLoaded = false
    private val pageLimit = 20

    init {
        addView(tvTitle)
        addView(rvList)
        setBackgroundColor(MPTheme.whiteColor)
        tvTitle.typeface = MPTheme.mediumFont
        tvTitle.setCustomTextSize(R.dimen._8ssp)
        tvTitle.setTextColor(MPTheme.darkColor)
        tvTitle.text = localizedString(R.string.previous_orders)
        rvList.clipToPadding = false
        rvList.setPadding(0, 0, 0, MPUtility.kDefaultInternalSmallPadding())
        rvList.layoutManager = LinearLayoutManager(ctx)
        rvList.adapter = adapter
        // The next page loads when the last row comes into view.
        rvList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val lastVisible = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                if (dy > 0 && !isLoading && !allLoaded && lastVisible >= orderList.size - 1) {
                    onOrderRefresh(orderList.size)
                }
            }
        })
    }

    /** Needs layoutParams with pixel sizes. */
    fun setFrameOfActivityView() {
        val w = layoutParams.width
        val h = layoutParams.height
        var y = MPUtility.kDefaultInternalSmallPadding()
        tvTitle.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        tvTitle.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(), y, tvTitle.measuredWidth, tvTitle.measuredHeight)
        y += tvTitle.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        rvList.layoutParams = MPUtility.getConstraintLayoutParam(0, y, w, h - y)
    }

    /** Setting the ID reloads the list from its first page. */
    fun setCustomerID(custID: String) {
        customerID = custID
        onOrderRefresh(0)
    }

    override fun onOrderRefresh(offSet: Int) {
        isLoading = true
        if (offSet == 0) {
            allLoaded = false
            orderList.clear()
            cbOrders.clear()
            adapter.notifyDataSetChanged()
        }
        val forCustomer = customerID
        MPCustomerManager.getCustomerOrdersForCustomerID(forCustomer, pageLimit, offSet) { newList, orders ->
            CoroutineScope(Dispatchers.Main).launch {
                // A reply for a customer no longer shown is dropped.
                if (forCustomer == customerID) {
                    orderList.addAll(newList)
                    cbOrders.addAll(orders)
                    allLoaded = newList.size < pageLimit
                    adapter.notifyDataSetChanged()
                }
                isLoading = false
                QMessage.hideLoader()
            }
        }
    }

    override fun onReorder(orderDM: MPCustomerOrderDM) {
        val order = cbOrders.firstOrNull { it.orderID == orderDM.orderID } ?: return
        MPDialogManager.showReorderDialogView(order) { reorderVDM ->
            val reorder = reorderVDM.order
            if (reorder == null) {
                QMessage.showToast(localizedString(R.string.order_is_not_setup_properly))
                return@showReorderDialogView
            }
            MPAddOrderManager.startNewOrderWithExistingOrder(reorder)
            MPAddOrderManager.setReorderObject(reorderVDM)
            MPCommonFunctions.goToOrderScreen()
        }
    }
}
