/*
 * Shows a card dialog that lists dining tables grouped by service area, so the user can pick a
 * table for a reservation. The constructor builds a top bar and a RecyclerView inside a base view.
 * The caller must assign layoutParams and then call setFrameOfActivityView, which sizes the
 * children and attaches the adapter. setReservationDate stores the reservation and, after a short
 * delay on the main looper, rebuilds aryDisplayTable as a flat list of header and table rows, then
 * refreshes the adapter. Tapping a table row passes its model to the listeners callback unless the
 * table is reserved or busy.
 */
package com.torsabex.quanticpos.dialogs.table.tableselect

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper3
import com.torsabex.quanticpos.dialogs.reservations.MPCreateReservationDialogView
import com.torsabex.quanticpos.dialogs.table.common.MPSelectTableLayoutCell
import com.torsabex.quanticpos.dialogs.table.common.MPSelectTableLayoutHeader
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.model.cbmodels.CBReservation
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout
import com.torsabex.quanticpos.utils.MPTheme

class MPSelectTableLayoutDialogView(
    private val ctx: Context,
    private val listeners: (MPSelectTableLayoutCell.MPSelectTableLayoutDM) -> Unit,
    private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : CardView(ctx) {

    private lateinit var vwTopBar: MPCommonDialogTopBar
    /**
     * Flat list shared with the adapter by index: each entry is either a service-area header or a
     * table row, in display order.
     */
    var aryDisplayTable = ArrayList<MPSelectTableLayoutParentDM>()
    private val contentViewMain = MPBaseView(ctx)
    private lateinit var rvList: RecyclerView

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)
        contentViewMain.addView(vwTopBar)
        rvList = RecyclerView(ctx)
        contentViewMain.addView(rvList)
        addView(contentViewMain)
        designActivityView()
    }

    private fun designActivityView() {
        vwTopBar.setTitleForHeader(localizedString(R.string.select_table))

        isFocusable = true
        isFocusableInTouchMode = true
        contentViewMain.isFocusable = true
        contentViewMain.isFocusableInTouchMode = true

        this.setCardBackgroundColor(MPTheme.whiteColor)
        this.radius = MPUtility.getDialogCornerRadius()
    }

    /**
     * Needs this view's layoutParams to be set before the call, because width and height are read
     * from them. The list fills the space under the top bar: with a height of 600 and a top bar of
     * 60, it starts at y 60 and is 540 high.
     */
    fun setFrameOfActivityView() {
        val width = this.layoutParams.width
        val height = this.layoutParams.height

        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            0,
            width,
            vwTopBar.getRequiredHeight()
        )
        vwTopBar.setFrameOfView()

        rvList.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            vwTopBar.getRequiredHeight(),
            width,
            height - vwTopBar.getRequiredHeight()
        )
        setRecyclerView()
    }

    /**
     * Each call installs a fresh adapter; no rows are lost because the adapter reads
     * aryDisplayTable directly.
     */
    fun setRecyclerView() {
        rvList.layoutManager = LinearLayoutManager(ctx)
        rvList.adapter = MPSelectTableAdapter()
    }
    private var currentReservedObject: MPCreateReservationDialogView.MPCreateReservationDM? = null

    /**
     * The reservation is always stored, but the table list is loaded only when selectedDate is
     * positive; otherwise the rows stay as they were. The load runs on the main thread 100 ms
     * after the call.
     */
    fun setReservationDate(selectedObject: MPCreateReservationDialogView.MPCreateReservationDM){
        currentReservedObject = selectedObject
        if (selectedObject.selectedDate > 0.0) {
            Handler(Looper.getMainLooper()).postDelayed(
                {
                getAllOccupiedTables()
                }, 100
            )
        }
    }

    /**
     * Rebuilds aryDisplayTable from the database for the current location and then notifies the
     * adapter, so the whole list redraws.
     */
    private fun getAllOccupiedTables(){
        val today = MPCommonFunctions.locationTodayStartEndTime

        //1. Find all the Reserved Obj
        var selectedDayReservationList = ArrayList<CBReservation>()
        // The reservation list stays empty when no reservation has been set. When one is set,
        // reservations are queried using the start of the location's current day, not the
        // reservation's selectedDate.
        if(currentReservedObject != null){
            selectedDayReservationList = CouchbaseDBHelper3.getAllReservedReservations(
                today.first.timeInMillis.toDouble(),
                MPLocationManager.getLocationID()
            )
        }

        // The list is cleared before rebuilding, so repeated calls do not duplicate rows.
        aryDisplayTable.clear()
        val saList = CouchbaseDBHelper.getAllServiceArea(MPLocationManager.getLocationID(), MPServiceAreaType.DINING)
        val saIDList = ArrayList<String>()
        for (sAreaObj in saList) {
            saIDList.add(sAreaObj.serviceAreaID)
        }
        val tlList = CouchbaseDBHelper.getTableLayoutForLocation(MPLocationManager.getLocationID(), saIDList)
        // Tables are sorted by sortingOrder, and that order carries into each area's rows. Service
        // areas keep the order the database returns.
        if (tlList.size > 1) {
            tlList.sortBy { obj -> obj.sortingOrder }
        }
        // Every service area gets a header row, even when it has no tables. For example, area A
        // with tables t1 and t2 plus an empty area B gives the rows [A header, t1, t2, B header].
        for (sArea in saList) {
            val filteredTLList = ArrayList<CBTableLayout>()
            for (tObj in tlList) {
                if (tObj.serviceAreaID == sArea.serviceAreaID) {
                    filteredTLList.add(tObj)
                }
            }
            val headerObj = MPSelectTableLayoutHeader.MPSelectTableLayoutHeaderDM()
            headerObj.saName = sArea.name
            headerObj.saID = sArea.serviceAreaID

            val headerParent = MPSelectTableLayoutParentDM()
            headerParent.headerDM = headerObj
            aryDisplayTable.add(headerParent)
            for (tableObj in filteredTLList) {
                // The cell model combines the area, the table, that day's reservations and the
                // current reservation; the reserved and busy flags checked on tap come from it.
                val tObjDM = MPServiceAreaManager.getTableObjectForReservation(sArea, tableObj, selectedDayReservationList, currentReservedObject)
                val tableParent = MPSelectTableLayoutParentDM()
                tableParent.tableDM = tObjDM
                aryDisplayTable.add(tableParent)
            }
        }

        (rvList.adapter as? MPSelectTableAdapter)?.notifyDataSetChanged()
    }

    /**
     * Reads aryDisplayTable live, so its item count and contents follow the last rebuild.
     */
    private inner class MPSelectTableAdapter :
        RecyclerView.Adapter<MPSelectTableAdapter.MyViewHolder>() {

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // Data is bound before the frame is applied, for both row kinds.
            holder.setDataForView(aryDisplayTable[position])
            holder.setFrameOfView(aryDisplayTable[position])
        }

        // 1 = service area header row, 2 = table row
        override fun getItemViewType(position: Int): Int {
            return if (aryDisplayTable[position].headerDM != null) {
                1
            } else {
                2
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): MyViewHolder {
            // View type 1 builds a header and any other type builds a table cell. Each view is as
            // wide as the parent and as tall as that view type requires.
            val viewGrp: MPBaseView = when (viewType) {
                1 -> {
                    val v = MPSelectTableLayoutHeader(parent.context)
                    v.layoutParams = MPUtility.getConstraintLayoutParam(
                        0,
                        0,
                        parent.width,
                        v.requiredHeightForItemView()
                    )
                    v
                }
                2 -> {
                    val v = MPSelectTableLayoutCell(parent.context)
                    v.layoutParams = MPUtility.getConstraintLayoutParam(
                        0,
                        0,
                        parent.width,
                        v.getRequiredHeight()
                    )
                    v
                }
                else -> {
                    val v = MPSelectTableLayoutCell(parent.context)
                    v.layoutParams = MPUtility.getConstraintLayoutParam(
                        0,
                        0,
                        parent.width,
                        v.getRequiredHeight()
                    )
                    v
                }
            }

            return MyViewHolder(viewGrp)
        }

        override fun getItemCount(): Int {
            return aryDisplayTable.size
        }

        inner class MyViewHolder(val viewGrp: MPBaseView ) :
            RecyclerView.ViewHolder(viewGrp) {
            var mainView = viewGrp

            /**
             * The safe casts make a mismatch between the row's model and its view do nothing
             * instead of throwing.
             */
            fun setDataForView(item: MPSelectTableLayoutParentDM) {
                if (item.headerDM != null) {
                    (mainView as? MPSelectTableLayoutHeader)?.setCurrentDatForHeader(item.headerDM!!)
                } else {
                    if (item.tableDM != null) {
                        (mainView as? MPSelectTableLayoutCell)?.setDataForView(item.tableDM!!)
                    }
                }
            }

            fun setFrameOfView(item: MPSelectTableLayoutParentDM) {
                if (item.headerDM != null) {
                    (mainView as? MPSelectTableLayoutHeader)?.setFrameForViews()
                } else {
                    if (item.tableDM != null) {
                        (mainView as? MPSelectTableLayoutCell)?.setFrameOfActivityView()
                    }
                }
            }

            /**
             * The listener is attached once per holder, so the row is looked up at click time
             * through bindingAdapterPosition; holders are reused for different rows. NO_POSITION
             * occurs while the row is being removed or updated, and such taps are ignored.
             */
            init {
                viewGrp.setOnClickListener {
                    val pos = bindingAdapterPosition
                    if (pos != RecyclerView.NO_POSITION) {
                        // Header rows have no tableDM, so tapping a header never reaches the
                        // callback.
                        val tDM = aryDisplayTable[pos].tableDM
                        if (tDM != null) {
                            // The reserved check comes before the busy check. A table counts as
                            // reserved whenever alreadyReserved is non-null, and as busy only when
                            // alreadyBusy is exactly true; null counts as not busy.
                            if(tDM.alreadyReserved != null){
                                QMessage.showToast(localizedString(R.string.this_table_is_already_reserved));
                                return@setOnClickListener
                            }

                            if(tDM.alreadyBusy == true){
                                QMessage.showToast(localizedString(R.string.table_is_busy))
                                return@setOnClickListener
                            }
                            listeners.invoke(tDM)
                        }
                    }
                }
            }
        }
    }

    /**
     * One row of the flat list. A row is expected to carry either a table or a header. If both
     * were set, getItemViewType and the holder would treat the row as a header.
     */
    class MPSelectTableLayoutParentDM {
        var tableDM: MPSelectTableLayoutCell.MPSelectTableLayoutDM? = null
        var headerDM: MPSelectTableLayoutHeader.MPSelectTableLayoutHeaderDM? = null
    }
}
