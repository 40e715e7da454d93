/*
 * Lists the other tables at the current table's location that the user can merge with, and checks
 * the picked table before reporting it. The dialog must call setFrameOfActivityView first: it lays
 * out the top bar and list and creates the adapter. Only then should it call setCurrentTable,
 * which fills aryData from Couchbase and refreshes the list. The adapter and the click handler
 * both read aryData directly. A tap runs validateBeforeMergeTable. That calls callBack only if the
 * table has no order, or if its order is not split and none of its payments has transactions.
 */
package com.torsabex.quanticpos.dialogs.table.tablemerge.advance

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar.MPCommonTopBarDialogListener
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.table.tablemerge.MPMergeTableListCell
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.table.MPTableCellView

class MPAdvanceDiningMergeTableDialogView(
    private val ctx: Context,
    private val callBack: (CBTableLayout) -> Unit,
    private val listenersTopBar: MPCommonTopBarDialogListener
) :
    MPBaseView(ctx) {
    /**
     * Table being merged from. It stays null until setCurrentTable, and while it is null,
     * getAllOccupiedTables returns without loading anything.
     */
    private var currentLayout: MPTableCellView? = null
    private lateinit var vwTopBar: MPCommonDialogTopBar
    private val rvList = RecyclerView(ctx)
    /**
     * Cleared and refilled in place, so the adapter always reads the same list object.
     */
    private var aryData: ArrayList<CBTableLayout> = ArrayList()
    init {

        initializeAllView()
    }


    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)
        addView(vwTopBar)
        addView(rvList)
        designActivityView()
    }

    private fun designActivityView() {
        this.setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(localizedString(R.string.merge_table_with))
        this.isFocusable = true
        this.isFocusableInTouchMode = true
    }

    fun setFrameOfActivityView() {
        // Relies on layoutParams already being set; the dialog assigns them just before calling
        // this.
        val width = this.layoutParams.width
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            0,
            width,
            vwTopBar.getRequiredHeight()
        )
        vwTopBar.setFrameOfView()

        // The list starts directly under the top bar and spans the full width.
        rvList.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            vwTopBar.getRequiredHeight(),
            width
        )
        setRecyclerView()

    }

    fun setCurrentTable(tableView: MPTableCellView) {
        currentLayout = tableView
        getAllOccupiedTables()
    }

    /**
     * Keeps every table at the location except the current one and those whose service area is not
     * found. Example: with A as the current table, B in a known area and C in a missing area, the
     * list ends up holding only B.
     */
    fun getAllOccupiedTables() {
        val currentLayout = currentLayout ?: return
        this.aryData.clear()
        CouchbaseDBHelper.getAllTableLayoutForLocation(currentLayout.currentItem?.locationID ?: "").forEach {
            //Skip tables whose service area no longer exists, and the current table itself.
            if (MPServiceAreaManager.getServiceAreaByID(it.serviceAreaID) == null
            ) {
                // Skips just this table and continues with the next, like continue in a loop.
                return@forEach
            }

            if (it.layoutID != currentLayout.currentItem?.layoutID) {
                aryData.add(it)
            }

        }
        (rvList.adapter as? MPMergeTableListAdapter)?.notifyDataSetChanged()
    }

    fun setRecyclerView() {

        // Checking for an existing adapter means repeated layout calls do not replace the adapter
        // or its layout manager.
        if (rvList.adapter == null) {
            rvList.layoutManager = LinearLayoutManager(ctx)
            rvList.adapter = MPMergeTableListAdapter()

        }
    }

    inner class MPMergeTableListAdapter :
        RecyclerView.Adapter<MPMergeTableListAdapter.MyViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val subCat = MPMergeTableListCell(parent.context)
            // Each row takes the parent's measured width.
            subCat.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, parent.measuredWidth)
            return MyViewHolder(subCat)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val item: CBTableLayout = aryData[position]
            holder.setDataForView(item)
            holder.setFrameOfView()

        }

        override fun getItemCount(): Int {
            return aryData.size
        }

        inner class MyViewHolder(val viewGrp: MPMergeTableListCell) :
            RecyclerView.ViewHolder(viewGrp) {
            var mainView: MPMergeTableListCell = viewGrp
            init {
                viewGrp.setOnClickListener {
                    val position = bindingAdapterPosition
                    // Position is unknown while the list is being refreshed
                    if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                    val item = aryData[position]
                    validateBeforeMergeTable(item)
                    // Redraws the list after every tap, whether or not the merge was accepted.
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

    /**
     * Looks up the picked table's order by its order ID and location. If there is no order, the
     * table is reported straight away.
     */
    private fun validateBeforeMergeTable(tbl: CBTableLayout) {
        val order = CouchbaseDBHelper.getOrderByOrderID(
            tbl.orderID,
            tbl.locationID
        )
        if (order == null) {
            callBack(tbl)
            return
        }
        // A splitCount of 2 or more rejects the table; 0 or 1 moves on to the payment check.
        if (order.splitCount > 1) {
            //Merging with a split table is not allowed
            QMessage.showToast(localizedString(R.string.selected_table_is_splitted))
            return
        } else {
            val aryPayment = CouchbaseDBHelper.getAllPaymentDocumentForOrderID(
                order.locationID,
                order.orderID
            )
            // A single payment document with a non-empty transactionList blocks the merge; null or
            // empty lists pass.
            for (payment in aryPayment) {

                if (!payment.transactionList.isNullOrEmpty()) {
                    //Already payment mode selected
                    QMessage.showToast(localizedString(R.string.selected_table_is_in_payment_mode))
                    return
                }
            }
        }
        // Reached only when the order exists, is not split, and none of its payments has
        // transactions.
        callBack(tbl)
    }
}
