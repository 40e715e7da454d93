/*
 * Builds the delivery-management panel that lists deliveries already assigned to drivers, grouped
 * under one header per driver. refreshData reads delivery orders from Couchbase, keeps those with
 * a driver that are not voided or no-sale, groups them by driver and resolves driver names. It
 * then rebuilds the child views and positions them. Only one of two bodies is attached at a time:
 * a single list-header row when nothing is assigned, or a scroll view holding each driver's
 * header, column header and order rows. Row buttons forward the clicked order to the
 * DeliveryManagementListener.
 */
package com.torsabex.quanticpos.views.delivery

import android.content.Context
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaidOrderMark
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.utils.MPTheme
import java.util.Calendar

class MPAssignedDriversView(private val ctx: Context, private val listener: DeliveryManagementListener): MPBaseView(ctx){
    private lateinit var tvHeader: MPBaseView
    private lateinit var tvHeaderTxt: TextView
    private lateinit var scrollView: ScrollView
    private lateinit var contentView: MPBaseView

    /**
     * Driver name paired with that driver's orders, in display order; filled only by refreshData.
     */
    private var assignedOrders = ArrayList<Pair<String, ArrayList<MPDeliveryView.DeliveryOrders>>>()
    /**
     * Views built from assignedOrders in the same order: driver header, column-header row, and one
     * row per order. setLayoutParams walks this list to stack them.
     */
    private var assignedOrdersView = ArrayList<Pair<MPAssignedDriverHeaderView, Pair<MPAssignedDeliveryItemView, ArrayList<MPAssignedDeliveryItemView>>>>()

    private lateinit var tvListHeader: MPAssignedDeliveryItemView

    init {
        designViews()
    }

    /**
     * Creates the fixed views once; none are sized here, and the scroll view is attached to this
     * view only later, by setList.
     */
    fun designViews() {

        // Header
        tvHeader = MPBaseView(ctx)
        tvHeaderTxt = TextView(ctx)
        tvHeader.addView(tvHeaderTxt)
        // The border call passes half of one scaled dp through its bb argument, using integer
        // division.
        addBorderWithBg(tvHeader, MPTheme.lightGrayColor, MPTheme.whiteColor, bb = customSizeDimens(R.dimen._1sdp).toInt() / 2)
        tvHeader.setPadding(MPUtility.kDefaultMediumPadding(), 0, MPUtility.kDefaultMediumPadding(), 0)
        tvHeaderTxt.text = "Assigned Deliveries"
        tvHeaderTxt.setCustomTextSize(R.dimen._12ssp)
        tvHeaderTxt.typeface = MPTheme.semiBoldFont
        tvHeaderTxt.setTextColor(if(MPUtility.isPOSLauncherFlavor()) MPTheme.darkColor else MPTheme.highlightColor)
        addView(tvHeader)

        // Stands alone as the only body when there are no assigned orders.
        tvListHeader = MPAssignedDeliveryItemView(ctx)
        addBorderWithBg(tvListHeader, MPTheme.lightGrayColor, MPTheme.whiteColor, bb = customSizeDimens(R.dimen._1sdp).toInt() / 2)

        // Center View
        scrollView = ScrollView(ctx)
        contentView = MPBaseView(ctx)
        scrollView.addView(contentView)
    }

    /**
     * Expects neither tvListHeader nor scrollView to be attached already, because refreshData
     * removes both first; adding a view that already has a parent would throw.
     */
    private fun setList() {
        if(this.assignedOrders.isEmpty()){
            addView(tvListHeader)
        } else{
            addView(scrollView)
            assignedOrdersView = ArrayList()
            for(i in this.assignedOrders){
                // The driver header gets the driver name and the number of orders in the group.
                val header = MPAssignedDriverHeaderView(ctx, Pair(i.first, i.second.size))
                addBorderWithBg(header, MPTheme.lightGrayColor, MPTheme.colorLightBGBlue, bb = customSizeDimens(R.dimen._1sdp).toInt() / 2)
                val itemHeader = MPAssignedDeliveryItemView(ctx)
                addBorderWithBg(itemHeader, MPTheme.lightGrayColor, MPTheme.whiteColor, bb = customSizeDimens(R.dimen._1sdp).toInt() / 2)

                contentView.addView(header)
                contentView.addView(itemHeader)

                val list = ArrayList<MPAssignedDeliveryItemView>()
                for(order in i.second){
                    val view = MPAssignedDeliveryItemView(ctx, order)
                    // Each click handler captures its own order, so the listener learns which row
                    // was pressed.
                    view.tvRemoveDriver.setOnClickListener {
                        listener.onRemoveButtonClick(order)
                    }
                    view.tvChangeDriver.setOnClickListener {
                        listener.onChangeButtonClick(order)
                    }
                    list.add(view)
                    addBorderWithBg(view, MPTheme.lightGrayColor, MPTheme.whiteColor, bb = customSizeDimens(R.dimen._1sdp).toInt() / 2)
                    contentView.addView(view)
                }
                assignedOrdersView.add(Pair(header, Pair(itemHeader, list)))
            }
        }
    }

    /**
     * Reads this view's own layoutParams, so they must be set before this is called. Children are
     * placed at absolute offsets below a top bar of getScreenTopBarHeight2.
     */
    fun setLayoutParams(){

        val width = layoutParams.width
        val height = layoutParams.height

        tvHeader.measure(0, 0)
        tvHeader.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, MPUtility.getScreenTopBarHeight2())

        tvHeaderTxt.measure(0, 0)
        tvHeaderTxt.layoutParams = MPUtility.getConstraintLayoutParam(0, MPUtility.centerOrigin(MPUtility.getScreenTopBarHeight2(), tvHeaderTxt.measuredHeight))

        if(this.assignedOrders.isEmpty()) {

            tvListHeader.measure(0, 0)
            tvListHeader.layoutParams = MPUtility.getConstraintLayoutParam(0, MPUtility.getScreenTopBarHeight2(), width, MPUtility.getScreenTopBarHeight())
            tvListHeader.setLayoutParams()

        } else {

            scrollView.measure(0, 0)
            // The scroll view fills the height left under the header bar.
            scrollView.layoutParams = MPUtility.getConstraintLayoutParam(0, MPUtility.getScreenTopBarHeight2(), width, height - MPUtility.getScreenTopBarHeight2())

            contentView.measure(0, 0)
            contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height - MPUtility.getScreenTopBarHeight2())

            // Running y offset inside contentView. Example: with a 30px driver header and a 40px
            // row height, a driver with two orders takes 30 + 40 + 2×40 = 150px, so the next
            // driver starts at 150.
            var currentY = 0
            for(i in this.assignedOrdersView){
                i.first.measure(0, 0)
                i.first.layoutParams = MPUtility.getConstraintLayoutParam(0, currentY, width)
                i.first.setLayoutParams()
                // The driver header is measured again, limited to the full width, so that its real
                // height can be added to currentY.
                i.first.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
                currentY += i.first.measuredHeight
                i.second.first.measure(0, 0)
                i.second.first.layoutParams = MPUtility.getConstraintLayoutParam(0, currentY, width, MPUtility.getScreenTopBarHeight())
                i.second.first.setLayoutParams()
                currentY += MPUtility.getScreenTopBarHeight()
                for(j in i.second.second){
                    j.measure(0, 0)
                    j.layoutParams = MPUtility.getConstraintLayoutParam(0, currentY, width, MPUtility.getScreenTopBarHeight())
                    j.setLayoutParams()
                    currentY += MPUtility.getScreenTopBarHeight()
                }
            }

        }

    }

    /**
     * Only delegates to refreshData.
     */
    fun getDeliveryOrders(){
        refreshData()
    }

    /**
     * Rebuilds everything from the database on each call, clearing the old data and views first.
     */
    fun refreshData(){
        // Sorting
        val custOdrList = CouchbaseDBHelper.getOnlyDeliveryOrderForAssignDriver()
        // Sorting by deliveryDate, newest first, decides the driver order later: a driver's index
        // comes from the first order seen for them.
        if(custOdrList.size > 1)
            custOdrList.sortByDescending { i -> i.deliveryDate }
        this.assignedOrders.clear()
        this.assignedOrdersView.clear()
        contentView.removeAllViews()
        val countMap = HashMap<String, Pair<Int, ArrayList<CBOrder>>>()
        var index = 0
        val driverIDs = ArrayList<String>()
        for(o in custOdrList) {
            // Only orders that are not voided or no-sale and that carry a driver ID are grouped.
            // One ID is added to driverIDs for each such order.
            if(o.closeType != MPPaidOrderMark.VOIDED.rawValue && o.closeType != MPPaidOrderMark.NOSALE.rawValue && !o.driverID.isNullOrEmpty()) {
                driverIDs.add(o.driverID!!)
                // Existing driver: the order is appended and the list is re-sorted newest first.
                // The driver keeps the index from their first order.
                if(countMap.containsKey(o.driverID!!)) {
                    val list = countMap[o.driverID!!]!!.second
                    list.add(o)
                    if(list.size > 1)
                        list.sortByDescending { i -> i.deliveryDate }
                    countMap[o.driverID!!] = Pair(countMap[o.driverID!!]!!.first, list)
                } else {
                    val list = ArrayList<CBOrder>()
                    list.add(o)
                    if(list.size > 1)
                        list.sortByDescending { i -> i.deliveryDate }
                    // New driver: gets the next index. Example: sorted orders A(d2), B(d1), C(d2)
                    // give d2→0 with [A, C] and d1→1 with [B].
                    countMap[o.driverID!!] = Pair(index, list)
                    index += 1
                }
            }
        }

        // Map from driver ID to name for this location.
        val driverList = CouchbaseDBHelper.getEmployeeNameFromEmplIDList(MPLocationManager.getLocationID(), driverIDs)
        val list = ArrayList<Pair<Int, Pair<String, ArrayList<MPDeliveryView.DeliveryOrders>>>>()
        for(d in countMap) {
            val name = driverList[d.key]
            // Drivers with no name in the map are dropped with all their orders.
            if(name != null) {
                val pair = d.key
                val orders = ArrayList<MPDeliveryView.DeliveryOrders>()
                for(order in d.value.second){
                    val orderID = order.orderID
                    val orderNumber = order.orderNumber
                    val customerName = order.customerName
                    // The wait time is measured from creation to now and stays empty when
                    // dateCreated is missing or not positive.
                    val waitTime = if(order.dateCreated != null && order.dateCreated!! > 0.0)
                        MPUtility.differenceBtnTimeStamps(order.dateCreated!!, Calendar.getInstance().timeInMillis)
                    else
                        ""
                    val deliverycharge = order.custAddress
                    // A missing deliveryDate is formatted as 0.0. The time part is left out when
                    // disableOnlyPickupDeliveryTime is 1.
                    val date = MPUtility.getDateTimeByFormat(order.deliveryDate?:0.0, if(MPCommonFunctions.disableOnlyPickupDeliveryTime == 1) "dd MMM" else "dd MMM hh:mm a", null)
                    // The customer address fills the fifth slot, and the driver ID fills the last.
                    orders.add(MPDeliveryView.DeliveryOrders(
                        orderID,
                        orderNumber,
                        customerName,
                        waitTime,
                        deliverycharge,
                        date,
                        pair
                    ))
                }

                list.add(Pair(
                    d.value.first,
                    Pair(
                        name,
                        orders
                    )
                ))
            }
        }

        // A HashMap does not keep insertion order, so groups are put back in first-seen index
        // order here.
        if(list.size > 1)
            list.sortBy { i -> i.first }
        for(s in list) {
            assignedOrders.add(s.second)
        }
        // Both bodies are detached so that setList can attach exactly one of them.
        removeView(tvListHeader)
        removeView(scrollView)
        setList()

        // Repositions the new children, so this view needs layout params before refreshData runs.
        setLayoutParams()
    }
}
