/*
 * Shows one customer's deposits as a scrolling list under a fixed header. setCustomerID stores the
 * ID and reloads that customer's deposits for the current location into orderList, which the inner
 * adapter reads for its count and rows. Layout is manual, and setFrameOfActivityView sizes
 * children from this view's own layoutParams, so those must be set before calling it.
 */
package com.torsabex.quanticpos.views.customers.deposit

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper8
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addRippleEffect
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBCustomerDeposit
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.customers.CustomerListener
import java.util.ArrayList

class MPCustomerDepositListView(private val ctx: Context) : MPBaseView(ctx), CustomerListener {
    private val vwHeader = MPCustomerDepositHeader(ctx)

    private lateinit var rvList: RecyclerView
    private lateinit var adapter: MPCustomerDepositAdapter

    /**
     * Shared with the adapter, and replaced with a new list on each refresh rather than changed in
     * place.
     */
    private var orderList: ArrayList<CBCustomerDeposit> = arrayListOf()
    /**
     * Stays empty until setCustomerID runs, so a refreshOrder before then queries with an empty
     * ID.
     */
    private var customerID = ""

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        rvList = RecyclerView(ctx)

        // The list is added first so the header, added later, draws above it.
        addView(rvList)
        addView(vwHeader)

        setBackgroundColor(MPTheme.getWhiteColor())
        designActivityView()
    }

    private fun designActivityView() {
        setupRecyclerView()
    }

    fun setFrameOfActivityView() {
        val contentWidth = layoutParams.width
        val contentHeight = layoutParams.height
        var top = 0

        // The header sits at the top and the list fills the rest, e.g. content height 600 with
        // header 80 gives the list top 80 and height 520.
        val headerHeight = vwHeader.requiredHeight
        vwHeader.layoutParams =
            MPUtility.getConstraintLayoutParam(0, top, contentWidth, headerHeight)
        vwHeader.setFrameOfActivityView()
        top += headerHeight

        rvList.layoutParams =
            MPUtility.getConstraintLayoutParam(0, top, contentWidth, contentHeight - top)
    }

    private fun setupRecyclerView() {
        // The guard keeps repeated setup calls from replacing an adapter that is already attached.
        if (rvList.adapter == null) {
            // With clipping off, rows scroll through the bottom padding.
            rvList.clipToPadding = false
            rvList.setPadding(0, 0, 0, MPUtility.kDefaultInternalSmallPadding())
            rvList.layoutManager = LinearLayoutManager(ctx)
            adapter = MPCustomerDepositAdapter()
            rvList.adapter = adapter
        }
    }

    fun refreshOrder() {
        orderList =
            CouchbaseDBHelper8.getCustomerDeposits(MPLocationManager.getLocationID(), customerID)

        val adapter = rvList.adapter as? MPCustomerDepositAdapter
        // Needed because orderList now points to a new list that the adapter must re-read.
        adapter?.notifyDataSetChanged()
    }

    fun setCustomerID(custID: String) {
        customerID = custID
        refreshOrder()
    }

    inner class MPCustomerDepositAdapter :
        RecyclerView.Adapter<MPCustomerDepositAdapter.MyViewHolder>() {

        override fun getItemCount(): Int {
            return orderList.size
        }

        override fun onBindViewHolder(holder: MPCustomerDepositAdapter.MyViewHolder, position: Int) {
            // Each bind sets the row's data and then re-runs its manual layout.
            holder.setDataForView(orderList[position])
            holder.setFrameOfView()
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): MyViewHolder {
            // Rows take the list's current width and the height the item view reports.
            val itemWidth = parent.width
            val itemView = MPCustomerDepositItemView(parent.context, {})
            itemView.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, itemWidth, itemView.getRequiredHeight())
            return MyViewHolder(itemView)
        }

        inner class MyViewHolder(val viewGrp: MPCustomerDepositItemView) :
            RecyclerView.ViewHolder(viewGrp) {
            var mainView: MPCustomerDepositItemView = viewGrp

            init {
                // The ripple is added once when a holder is created, not on every bind.
                viewGrp.addRippleEffect(MPTheme.getPrimaryColor(), MPTheme.getWhiteColor())
            }

            fun setDataForView(data: CBCustomerDeposit) {
                mainView.setDataForView(data)
            }

            fun setFrameOfView() {
                mainView.setFrameOfActivityView()
            }
        }

    }
}
