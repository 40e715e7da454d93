/*
 * Lists the other tables at the current table's location and forwards a tapped table to the
 * callback once its order passes checks. A top bar and a RecyclerView are added at construction.
 * setFrameOfActivityView reads this view's own layoutParams width, so those params must be
 * assigned first; it also creates the adapter once. setCurrentTable then refills aryData from
 * Couchbase and refreshes the adapter. A tapped row goes through validateBeforeMergeTable, which
 * shows a toast for split orders or orders with payment transactions and otherwise invokes the
 * callback.
 */
package com.torsabex.quanticpos.dialogs.table.tablemerge

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar.MPCommonTopBarDialogListener
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.table.MPTableCellView

class MPDiningMergeTableDialogView(
    private val ctx: Context,
    private val callBack: ((CBTableLayout) -> Unit),
    private val listenersTopBar: MPCommonTopBarDialogListener

) : MPBaseView(ctx) {
    /**
     * Stays null until setCurrentTable is called; while it is null, nothing is loaded.
     */
    private var currentLayout: MPTableCellView? = null
    private lateinit var vwTopBar: MPCommonDialogTopBar
    private val rvList = RecyclerView(ctx)
    /**
     * Backs the adapter; it is cleared and refilled in place, so the adapter always reads this
     * same list.
     */
    private var aryData = ArrayList<CBTableLayout>()

    init {
        initializeAllView()
    }

    //Initialize Views
    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)
        addView(vwTopBar)
        addView(rvList)
        designActivityView()
    }

    /** Design View like set text, color etc attribute */
    private fun designActivityView() {
        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(localizedString(R.string.merge_table_with))
        isFocusable = true
        isFocusableInTouchMode = true
    }

    /** Set size and position of views after measuring the parent layout*/
    fun setFrameOfActivityView() {
        // The width comes from params the parent dialog sets, so this must run after those params
        // exist.
        val parentWidthAllowed = this.layoutParams.width

        vwTopBar.layoutParams =
            MPUtility.getConstraintLayoutParam(0, 0, parentWidthAllowed, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()

        // The list starts directly under the top bar, offset by the bar's height, and uses the
        // same width.
        rvList.layoutParams = (MPUtility.getConstraintLayoutParam(
            0, vwTopBar.getRequiredHeight(), parentWidthAllowed
        ))
        setRecyclerView()
    }

    fun setCurrentTable(tableView: MPTableCellView) {
        this.currentLayout = tableView
        getAllOccupiedTables()
    }

    private fun getAllOccupiedTables() {
        // With no current table, the existing list data is left untouched.
        val currentTable = currentLayout ?: return
        aryData.clear()
        //Check On Basis Of Couchbase
        val allTable = CouchbaseDBHelper.getAllTableLayoutForLocation(currentLayout?.currentItem?.locationID ?: "")
        allTable.forEach {
            // A table is kept only if it is not the current table and its service area ID resolves
            // in MPServiceAreaManager. The current table's own layoutID is always skipped.
            if (it.layoutID != currentTable.currentItem?.layoutID &&
                MPServiceAreaManager.getServiceAreaByID(it.serviceAreaID) != null
            ) {
                aryData.add(it)
            }
        }
        (rvList.adapter as? MPMergeTableListAdapter)?.notifyDataSetChanged()
    }

    /** Recycler View*/

    @SuppressLint("NotifyDataSetChanged")
    fun setRecyclerView() {
        // Creating the adapter only once lets repeated layout passes reuse the same adapter and
        // data.
        if (rvList.adapter == null) {
            rvList.layoutManager = LinearLayoutManager(ctx)
            rvList.adapter = MPMergeTableListAdapter()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun validateBeforeMergeTable(tbl: CBTableLayout) {
        // If no order is found for the table, the method returns quietly, with no toast and no
        // callback.
        val order =
            CouchbaseDBHelper.getOrderByOrderID(tbl.orderID, tbl.locationID) ?: return

        // if order splitted
        val spiltCheck = order.splitCount > 1
        if (spiltCheck) {
            QMessage.showToast(localizedString(R.string.selected_table_is_splitted))
            return
        }

        // Payment Check
        val payments = CouchbaseDBHelper.getAllPaymentDocumentForOrderID(order.locationID, order.orderID)
        // Only payment documents whose transaction list is non-empty count; null or empty lists do
        // not block the merge.
        val isInPaymentMode = payments.any { it.transactionList?.isNotEmpty() == true }
        if (isInPaymentMode) {
            QMessage.showToast(localizedString(R.string.selected_table_is_in_payment_mode))
            return
        }
        callBack.invoke(tbl)
    }

    inner class MPMergeTableListAdapter : RecyclerView.Adapter<MPMergeTableListAdapter.MyViewHolder>() {

        /** This Method onCreateViewHolder method is called when we need to create a new ViewHolder in order to represent an item.*/
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val view = MPMergeTableListCell(parent.context)
            // Each row takes the RecyclerView's measured width at the moment the row is created.
            view.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, parent.measuredWidth)
            return MyViewHolder(view)
        }

        /**
         * onBindViewHolder method called by RecyclerView to display the data at the specified position.
         * This method should update the contents of the ViewHolder's items.
         * Whenever we want to change the contents of an item, we'll do it in this method.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val value = aryData[position]
            holder.setDataForView(value)
            holder.setFrameOfView()
        }

        override fun getItemCount(): Int {
            return aryData.size
        }


        inner class MyViewHolder(val viewGrp: MPMergeTableListCell) : RecyclerView.ViewHolder(viewGrp) {
            var mainView = viewGrp

            init {
                viewGrp.setOnClickListener {
                    // Clicks on a row whose position is no longer valid, such as during a data
                    // change, are ignored.
                    if (bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    val obj = aryData[bindingAdapterPosition]
                    validateBeforeMergeTable(obj)
                    // The whole list is redrawn after every tap, whether or not validation passed.
                    notifyDataSetChanged()
                }
            }

            fun setDataForView(item: CBTableLayout) {
                mainView.setDataForView(item)
            }

            fun setFrameOfView() {
                mainView.setFrameOfActivityView()
            }
        }
    }
}
