/*
 * Shows a customer's pending orders as a title, a header row and a scrolling list. Construction
 * builds and styles the child views and binds an adapter to `orderList`. `setCustomerID` stores
 * the ID and fetches orders through `MPCustomerManager`; the callback refills `orderList` and
 * notifies the adapter. Each row gets this view as its listener, so marking an order picked up
 * comes back to `onMarkPickedUp`. That method asks for confirmation, updates the in-memory row and
 * writes the change to Couchbase on a background thread.
 */
package com.torsabex.quanticpos.views.customers.orders

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPCustomerManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.customers.CustomerListener

class MPCustomerPendingOrderView(private val ctx:Context): MPBaseView(ctx),CustomerListener{

    private val tvTitle = MaterialTextView(ctx)
    private lateinit var rvList : RecyclerView
    private val vwHeader = MPCustomerPendingOrderHeader(ctx)
    /**
     * The adapter holds this same list instance, so it is changed in place with clear/addAll and
     * never reassigned; a new list would not reach the adapter.
     */
    private val orderList = ArrayList<MPCustPendingOrderItemView.MPCustomerMPendingOrderCellDM>()
    private var adapter: MPCustPendingOrderAdapter? = null
    private fun initializeAllView(){
        this.addView(tvTitle)

        rvList = RecyclerView(ctx)
        this.addView(rvList)

        this.addView(vwHeader)

        this.setBackgroundColor(MPTheme.whiteColor)
        designActivityView()
    }
    /**
     * Initializers run in source order, so this block runs before `customerID` is set to ""
     * further down; nothing called during construction may read `customerID`.
     */
    init {
        initializeAllView()
    }

    private fun designActivityView(){
        tvTitle.typeface = MPTheme.mediumFont
        tvTitle.setCustomTextSize(R.dimen._8ssp)
        tvTitle.setTextColor(MPTheme.darkColor)
        tvTitle.text = localizedString(R.string.pending_orders)

        setupRecyclerView()
    }

    /**
     * Needs `layoutParams` already set, because width and height come from them. Rows stack
     * downward with a running y: if the small padding were 8 and the title 30 tall, the header
     * starts at 46; with a 40-tall header, the list starts at 86.
     */
    fun setFrameOfActivityView(){
        val w = layoutParams.width
        val h = layoutParams.height

        var y = MPUtility.kDefaultInternalSmallPadding()

        tvTitle.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED)
        tvTitle.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(), y, tvTitle.measuredWidth, tvTitle.measuredHeight)
        y += (tvTitle.measuredHeight + MPUtility.kDefaultInternalSmallPadding())

        val headerHeight = vwHeader.requiredHeight
        vwHeader.layoutParams = MPUtility.getConstraintLayoutParam(0, y, w, headerHeight)
        vwHeader.setFrameOfActivityView()
        y += headerHeight

        // The list fills whatever height is left below the header.
        rvList.layoutParams = MPUtility.getConstraintLayoutParam(0, y, w, h - y)
    }

    private fun setupRecyclerView() {
        // This guard stops a second call from replacing the adapter and dropping its link to
        // `orderList`.
        if (rvList.adapter == null) {
            // With padding not clipped, rows scroll through the bottom padding, and the last row
            // still gets space after it.
            rvList.clipToPadding=false
            rvList.setPadding(0,0,0,MPUtility.kDefaultInternalSmallPadding())
            rvList.layoutManager = LinearLayoutManager(ctx)
            adapter = MPCustPendingOrderAdapter(orderList)
            rvList.adapter = adapter
        }
    }

    fun refreshOrder(offSet:Int){
        onOrderRefresh(offSet)
    }

    fun updateList(newList:ArrayList<MPCustPendingOrderItemView.MPCustomerMPendingOrderCellDM>) {
        orderList.clear()
        orderList.addAll(newList)
        adapter?.notifyDataSetChanged()
    }

    override fun onOrderRefresh(offSet: Int) {
        // Each response replaces the whole list instead of merging with rows already shown, then
        // hides the loading indicator.
        MPCustomerManager.getCustomerPendingOrderForCustomerID(customerID) { newList, cbOrders ->
            updateList(newList)
            QMessage.hideLoader()
        }
    }

    private var customerID: String = ""
    /**
     * Setting the customer starts a fetch right away.
     */
    fun setCustomerID(custID: String) {
        customerID = custID
        refreshOrder(0)
    }

    inner class MPCustPendingOrderAdapter(val aryData: ArrayList<MPCustPendingOrderItemView.MPCustomerMPendingOrderCellDM>): RecyclerView.Adapter<MPCustPendingOrderAdapter.MyViewHolder>(){

        inner class MyViewHolder(val viewGrp: MPCustPendingOrderItemView): RecyclerView.ViewHolder(viewGrp){
            var mainView: MPCustPendingOrderItemView = viewGrp

            fun setDataForView(item: MPCustPendingOrderItemView.MPCustomerMPendingOrderCellDM) {
                mainView.setDataForView(item)
            }

            fun setFrameOfView(){
                mainView.setFrameOfActivityView()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            // Passing the outer view as listener lets row actions reach `onMarkPickedUp`.
            val view = MPCustPendingOrderItemView(parent.context, this@MPCustomerPendingOrderView)
            // Row width is the parent's width when the holder is created; height is the row's own
            // `requiredHeight`.
            view.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, parent.width, view.requiredHeight)
            return MyViewHolder(view)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            holder.setDataForView(aryData[position])
            // The frame is set after binding, so the layout uses the new data.
            holder.setFrameOfView()
        }

        override fun getItemCount(): Int {
            return aryData.size
        }
    }

    override fun onMarkPickedUp(orderDM: MPCustPendingOrderItemView.MPCustomerMPendingOrderCellDM) {
        MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.yes), localizedString(R.string.no), localizedString(R.string.do_you_really_want_to_mark_this_order_picked_up), localizedString(R.string.mark_pickup), object : CommonListeners {
            override fun onPositive() {
                // The order is found by `orderID`, not by position, because the list may be
                // replaced while the dialog is open. If the ID is no longer present (-1), nothing
                // is changed or saved.
                val index = orderList.indexOfFirst { it.orderID == orderDM.orderID }
                if (index != -1) {
                    orderList[index].pickedUp = 1
                    adapter?.notifyDataSetChanged()
                    // Persist the picked-up state off the UI thread
                    Thread {
                        // Saves the picked-up flag with the current time in milliseconds on the
                        // order document; the list row was already updated above, without waiting
                        // for this write.
                        CouchbaseDBHelper.updateSelectedKeysForOrderLevelDocument(orderDM.orderID, hashMapOf("isPickedUp" to 1, "pickedUpDate" to MPUtility.currentMilliSecond))
                    }.start()
                }
            }
        })
    }
}
