/*
 * Shows the tables of a service area as cells placed at stored coordinates inside a frame that
 * scrolls both ways, because a vertical ScrollView is nested in this horizontal one.
 * refreshTablePositions rebuilds every cell from a list and attaches the matching reservation when
 * reservations are enabled. It then positions the cells through setFrameOfActivityView once
 * layoutParams exist. Each cell reports back to this view, which forwards taps, long taps,
 * reservation clicks and layout changes to the outer listener held by weak reference. It also
 * keeps tableList and dictTables in step with edits and deletes. setCurrentServiceArea should be
 * called before a refresh, since the reservation lookup reads it.
 */
package com.torsabex.quanticpos.views.table

import android.content.Context
import android.widget.HorizontalScrollView
import android.widget.ScrollView
import com.torsabex.quanticpos.commonui.MPBaseFrameLayoutView
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper4
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPModuleKey
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.model.cbmodels.CBReservation
import com.torsabex.quanticpos.model.cbmodels.CBServiceArea
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout
import java.lang.ref.WeakReference
import java.util.Calendar

class MPTableMainView(private val ctx: Context, private val listener: TableListener) : HorizontalScrollView(ctx), TableListener {
    var currentServiceArea: CBServiceArea? = null
        /**
         * Renamed on the JVM so the property setter does not clash with the explicit
         * setCurrentServiceArea function; the contentView getter is renamed for the same reason
         * against getContentView.
         */
        @JvmName("currentServiceAreaValue") set
    private var tableList = ArrayList<CBTableLayout>()
    /**
     * Cells keyed by layoutID; a later table with the same layoutID replaces the earlier map
     * entry, while both views stay in the frame.
     */
    var dictTables = HashMap<String, MPTableCellView>()
    private val scrollView = ScrollView(ctx)
    @get:JvmName("contentViewValue")
    val contentView = MPBaseFrameLayoutView(ctx)
    private val disableLiveQueryOnTable = MPCommonFunctions.getDisableLiveQueryOnTable()
    private val isReservationEnabled = MPCommonFunctions.getEnableTableReservations() == 1

    private val listenerRef = WeakReference(listener)

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        this.scrollView.addView(this.contentView)
        this.addView(scrollView)
        designActivityView()
    }

    private fun designActivityView() {
        this.isFillViewport = true
        this.scrollView.isFillViewport = true
    }

    fun getContentView(): MPBaseFrameLayoutView = contentView

    fun setCurrentServiceArea(serviceArea: CBServiceArea?) {
        currentServiceArea = serviceArea
    }

    fun setFrameOfActivityView() {
        // Reads layoutParams, so this must only run after they have been assigned.
        val contentHeight = this.layoutParams.height
        for (key in dictTables.keys) {
            val tableView = dictTables[key] ?: continue
            val table = tableView.currentItem ?: continue
            val xP = table.xPositon ?: 0.0
            // Stored coordinates default to 0 when missing, are truncated to Int, and are mapped
            // to screen offsets by MPUtility.
            val left = MPUtility.getTableXDiff(xP.toInt())
            val yP = table.yPosition ?: 0.0
            val top = MPUtility.getTableYDiff(yP.toInt())

            val shapeWidth = tableView.requiredWidth
            val shapeHeight = tableView.requiredHeight

            tableView.layoutParams = MPUtility.getFrameLayoutParam(left, top, shapeWidth, shapeHeight)
            tableView.setFrameOfActivityView()
        }
        scrollView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, height = contentHeight)
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0)
    }

    fun refreshTablePositions(tableList: ArrayList<CBTableLayout>) {
        this.tableList = tableList
        // Re-attaches the frame if onDetachedFromWindow removed it from the scroll view.
        if (contentView.parent == null) {
            scrollView.addView(contentView)
        }
        contentView.removeAllViews()
        dictTables.clear()
        val reservationList = ArrayList<CBReservation>()
        // Reservation display time of the service area, in minutes
        var reservTimeFilter = 0
        if (isReservationEnabled && currentServiceArea != null) {
            val (startTimeCalender, endTimeCalender) = MPCommonFunctions.locationTodayStartEndTime
            reservTimeFilter = currentServiceArea?.reservDisplayTime ?: 0
            // Moves the start of today's window back by the display time in seconds; for example,
            // 30 minutes moves it back 1800 seconds.
            val startTime = startTimeCalender.apply { this.add(Calendar.SECOND, -(reservTimeFilter * 60)) }.timeInMillis.toDouble()
            val endTime = endTimeCalender.timeInMillis.toDouble()
            reservationList.addAll(CouchbaseDBHelper4.getAllReservationsWithDateLimit(startTime, endTime, currentServiceArea!!.locationID, currentServiceArea!!.serviceAreaID))
        }
        val timeInMilliSecond = MPUtility.getCurrentMilliSecond()
        val isReservationSubscribed = MPConfigurationManager.isModuleSubscribed(MPModuleKey.RESERVATION.rawValue)
        for (dm in tableList) {
            val tableView = MPTableCellView(ctx)
            // The cell reports to this view, which relays each event to the outer listener.
            tableView.listener = WeakReference(this)
            // A cell shows the first reservation for its table whose date, less the display time
            // in milliseconds, is already past; with 30 minutes, a 19:00 reservation shows from
            // 18:30. Without the reservation module, every cell gets null.
            tableView.reservationObject = if (!isReservationSubscribed) null else reservationList.firstOrNull { it.tableLayoutID == dm.layoutID && it.reservDate - (reservTimeFilter * 1000 * 60) < timeInMilliSecond }
            tableView.setDataForView(dm)
            if (disableLiveQueryOnTable.not()) {
                tableView.addTableLayoutLiveQuery(dm)
            }
            dictTables[dm.layoutID] = tableView
            this.contentView.addView(tableView)
        }
        // Skipped while no layoutParams are set; the cells are then positioned by a later
        // setFrameOfActivityView call.
        if (this.layoutParams != null) {
            setFrameOfActivityView()
        }
    }

    override fun onTableClick(tableView: MPTableCellView) {
        listenerRef.get()?.onTableClick(tableView)
    }

    override fun onTableLongClick(layoutID: String, tableView: MPTableCellView) {
        listenerRef.get()?.onTableLongClick(layoutID, tableView)
    }

    override fun clickDelegateToReservationClick(table: CBTableLayout?, reservationObj: CBReservation?) {
        listenerRef.get()?.clickDelegateToReservationClick(table, reservationObj)
    }

    fun notifyTable(dm: CBTableLayout, index: Int) {
        // index must point at this table's slot in tableList, or the assignment throws.
        this@MPTableMainView.tableList[index] = dm
        this@MPTableMainView.dictTables[dm.layoutID]?.setDataForView(dm)
        this@MPTableMainView.dictTables[dm.layoutID]?.addTableLayoutLiveQuery(dm)
        this@MPTableMainView.dictTables[dm.layoutID]?.setFrameOfActivityView()
    }

    override fun clickDelegateToLayoutChanged(dm: CBTableLayout) {
        listenerRef.get()?.clickDelegateToLayoutChanged(dm)
        // Replaces the stored copy only when the table is already listed, then re-places every
        // cell so a moved or resized table takes its new frame.
        tableList.indexOfFirst {
            it.layoutID == dm.layoutID
        }.takeIf {
            it != -1
        }?.let {
            tableList[it] = dm
        }
        setFrameOfActivityView()
    }

    override fun clickDelegateToLayoutDeleted(tableView: MPTableCellView, model: CBTableLayout) {
        listenerRef.get()?.clickDelegateToLayoutDeleted(tableView, model)
        // Removes the cell view, its map entry and its list entry for the same layoutID, so later
        // layout passes no longer see the table.
        this@MPTableMainView.contentView.removeView(dictTables[model.layoutID])
        dictTables.remove(model.layoutID)
        tableList.indexOfFirst {
            it.layoutID == model.layoutID
        }.takeIf {
            it != -1
        }?.let {
            tableList.removeAt(it)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching the frame here is undone by refreshTablePositions, which adds it back when it
        // has no parent.
        scrollView.removeAllViews()
        contentView.removeAllViews()
        tableList.clear()
    }
}
