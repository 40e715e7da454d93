/*
 * Shows the current location's tables that are busy or free and belong to a known service area,
 * and lets the user pick one. The constructor builds a top bar and a RecyclerView.
 * setFrameOfActivityView sizes them from this view's layoutParams and attaches the adapter.
 * fetchDataToDisplay refills aryDisplayTable, which the adapter reads by position. A tapped row
 * goes through validateBeforeMergeTable, which passes the table to didUpdateCallBack only if its
 * order is up to date, not split, has no payment transactions and is not payment-locked.
 */
package com.torsabex.quanticpos.dialogs.table.busytablelist

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.table.tablemerge.MPMergeTableListCell
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.managers.MPDocLockManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.managers.MPTableManager
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout
import com.torsabex.quanticpos.utils.MPTheme

/**
 * didUpdateCallBack receives the selected table only after validation passes; listenersTopBar is
 * handed straight to the top bar.
 */
class MPBusyTableListDialogView(private val ctx: Context, private val didUpdateCallBack: (tableLayout: CBTableLayout) -> Unit, private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener) : MPBaseView(ctx) {
    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var rvList: RecyclerView

    /**
     * Filled by getAllUnPaidTables and read by the adapter, so row positions index directly into
     * this list.
     */
    var aryDisplayTable: ArrayList<CBTableLayout> = arrayListOf()

    //Init. View
    init {
        initializeAllView()
    }

    //Initialize all view
    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)
        addView(vwTopBar)

        rvList = RecyclerView(ctx)
        addView(rvList)

        designActivityView()
    }

    //Design activity view
    private fun designActivityView() {
        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader("")

        isFocusable = true
        isFocusableInTouchMode = true
    }

    /**
     * This view's layoutParams must already be set, because the child frames are computed from
     * their width and height.
     */
    fun setFrameOfActivityView() {
        val aWidth = this.layoutParams.width
        val aHeight = this.layoutParams.height

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, aWidth, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()

        // The list fills the space below the bar, e.g. aHeight 600 and bar height 80 put the list
        // at y 80 with height 520.
        rvList.layoutParams = MPUtility.getConstraintLayoutParam(0, vwTopBar.getRequiredHeight(), aWidth, aHeight - vwTopBar.getRequiredHeight())
        setRecyclerView()
    }

    /**
     * Each call installs a new layout manager and adapter, which reads whatever aryDisplayTable
     * holds at that moment.
     */
    fun setRecyclerView() {
        rvList.layoutManager = LinearLayoutManager(ctx)
        rvList.adapter = MPMergeTableListAdapter()
    }

    private fun validateBeforeMergeTable(tbl: CBTableLayout) {
        // A table with an empty orderID has no order to check and is accepted directly in the else
        // branch.
        val order = if (tbl.orderID.isNotEmpty()) CouchbaseDBHelper.getOrderByOrderID(tbl.orderID!!, tbl.locationID)
        else null

        if (order != null) {
            // An outdated order only shows the not-updated message, and the callback is not
            // called.
            if (MPDocLockManager.isOrderOutdated(order)) {
                MPDocLockManager.showOrderNotUpdatedMessage()
                return
            } else if (order.splitCount > 1) {
                QMessage.showToast(localizedString(R.string.selected_table_is_splitted))
                return
            } else {
                val payments = CouchbaseDBHelper.getAllPaymentDocumentForOrderID(order.locationID, order.orderID)
                // If any payment document already holds transactions, the table counts as being in
                // payment and is rejected.
                for(aPayment in payments) {
                    if (!aPayment.transactionList.isNullOrEmpty()) {
                        QMessage.showToast(localizedString(R.string.selected_table_is_in_payment_mode))
                        return
                    }
                }

                // The lock check answers through a callback; when the order is locked, nothing is
                // called and no message is shown here.
                MPDocLockManager.isPaymentLocked(order.orderID) { isLocked ->
                    if (!isLocked) {
                        didUpdateCallBack(tbl)
                    }
                }
            }
        } else {
            didUpdateCallBack(tbl)
        }
    }

    //Get data to display
    fun fetchDataToDisplay(specialSAID: String? = null) {
        getAllUnPaidTables()
    }

    //Busy or free tables of known service areas, sorted by table number
    private fun getAllUnPaidTables() {
        // Clearing first keeps repeated fetches from adding duplicate rows.
        aryDisplayTable.clear()

        val aLayouts = CouchbaseDBHelper.getAllTableLayoutForLocation(MPLocationManager.locationID)
        // Sorting is by lower-cased text, so "T10" comes before "t2".
        aLayouts.sortBy { toLower(it.tableNum)}

        for (aTable in aLayouts) {
            // Tables whose service area lookup returns null are left out.
            when (MPServiceAreaManager.getServiceAreaByID(aTable.serviceAreaID)) {
                null -> {}
                else -> {
                    if ((aTable.tableState == MPTableManager.MPTableLayoutState.BUSY.rawValue) || (aTable.tableState == MPTableManager.MPTableLayoutState.FREE.rawValue)) {
                        aryDisplayTable.add(aTable)
                    }
                }
            }
        }

        (rvList.adapter as? MPMergeTableListAdapter)?.notifyDataSetChanged()
    }

    //Adapter
    inner class MPMergeTableListAdapter : RecyclerView.Adapter<MPMergeTableListAdapter.MyViewHolder>() {
        inner class MyViewHolder(val viewGrp: MPMergeTableListCell) : RecyclerView.ViewHolder(viewGrp) {
            var mainView: MPMergeTableListCell

            init {
                mainView = viewGrp
                viewGrp.setOnClickListener {
                    // The holder may be detached or waiting for a layout pass, so NO_POSITION is
                    // checked before indexing the list.
                    val position = bindingAdapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        val aTable = aryDisplayTable[position]
                        validateBeforeMergeTable(aTable)
                    }
                }
            }

            fun setDataForView(item: CBTableLayout) {
                mainView.setDataForView(item)
            }

            fun setFrameOfView() {
                mainView.setFrameOfActivityView()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val aView = MPMergeTableListCell(parent.context)
            // Each cell takes the parent's measured width.
            aView.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, parent.measuredWidth)
            return MyViewHolder(aView)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            holder.setDataForView(aryDisplayTable[position])
            // The frame is set after the data, so each cell lays out with the current row's
            // content.
            holder.setFrameOfView()
        }

        override fun getItemCount(): Int {
            return aryDisplayTable.size
        }
    }
}
