/*
 * Lists the delivery orders that are still waiting for a driver, under a header that shows a title
 * and an order count. The constructor builds the child views and loads the orders from Couchbase
 * into the shared deliveryOrderList. setLayoutParams must run after this view has its own
 * layoutParams, because it sizes the header bar, the column header row and the RecyclerView from
 * them and stacks them vertically. refreshData clears and refills that same list object in place,
 * then tells the adapter to rebind.
 */
package com.torsabex.quanticpos.views.delivery

import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaidOrderMark
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme
import java.util.Calendar

class MPDeliveryOrdersView(private val ctx: Context, private val listener: DeliveryManagementListener) : MPBaseView(ctx) {

    private lateinit var tvHeader: MPBaseView
    private lateinit var tvHeaderTxt: TextView
    private lateinit var tvDeliveryCount: TextView
    private lateinit var tvTotalDeliveries: TextView
    private lateinit var tvListHeader: MPOrderDetailItemView
    private lateinit var rvOrdersList: RecyclerView
    lateinit var orderListAdapter: MPDeliveryOrderAdapter
    /**
     * Each entry pairs a Boolean, which refreshData always sets to false, with an order. The
     * adapter receives this very list object, so it must be cleared and refilled rather than
     * reassigned.
     */
    var deliveryOrderList = arrayListOf<Pair<Boolean, MPDeliveryView.DeliveryOrders>>()

    init {
        designViews()
    }

    fun designViews() {
        tvHeader = MPBaseView(ctx)
        tvHeaderTxt = TextView(ctx)
        tvTotalDeliveries = TextView(ctx)
        tvDeliveryCount = TextView(ctx)

        tvListHeader = MPOrderDetailItemView(ctx)
        tvListHeader.setData() // List Header View
        rvOrdersList = RecyclerView(ctx)
        rvOrdersList.layoutManager = LinearLayoutManager(ctx)
        // The adapter has to exist before getDeliveryOrders runs below, because refreshData calls
        // notifyDataSetChanged on this lateinit property.
        orderListAdapter = MPDeliveryOrderAdapter(deliveryOrderList, listener)
        rvOrdersList.adapter = orderListAdapter

        getDeliveryOrders()

        // This is half of one _1sdp dimension, using integer division, so a 3px dimension gives a
        // 1px bottom border.
        val bWidth = customSizeDimens(R.dimen._1sdp).toInt() / 2
        tvListHeader.addBorderWithBg(MPTheme.lightGrayColor, MPTheme.whiteColor, 0, 0, 0, bWidth, 0f)

        tvHeader.addView(tvHeaderTxt)
        tvHeader.addView(tvTotalDeliveries)
        tvHeader.addView(tvDeliveryCount)

        tvHeader.addBorderWithBg(MPTheme.lightGrayColor, MPTheme.whiteColor, 0, 0, 0, bWidth, 0f)
        tvHeader.setPadding(MPUtility.kDefaultMediumPadding(), 0, MPUtility.kDefaultMediumPadding(), 0)
        tvHeaderTxt.text = "Select Deliveries"
        tvHeaderTxt.setCustomTextSize(R.dimen._12ssp)
        tvHeaderTxt.typeface = MPTheme.semiBoldFont
        tvHeaderTxt.setTextColor(if (MPUtility.isPOSLauncherFlavor) MPTheme.darkColor else MPTheme.highlightColor)

        // The count is written only here, from the list loaded by getDeliveryOrders above.
        tvDeliveryCount.text = "${deliveryOrderList.size}"
        tvDeliveryCount.setCustomTextSize(R.dimen._9ssp)
        tvDeliveryCount.typeface = MPTheme.semiBoldFont
        tvDeliveryCount.setTextColor(if (MPUtility.isPOSLauncherFlavor) MPTheme.darkColor else MPTheme.highlightColor)

        tvTotalDeliveries.text = "Total Deliveries"
        tvTotalDeliveries.setCustomTextSize(R.dimen._6ssp)
        tvTotalDeliveries.typeface = MPTheme.mediumFont
        tvTotalDeliveries.setTextColor(if (MPUtility.isPOSLauncherFlavor) MPTheme.darkColor else MPTheme.highlightColor)

        addView(tvHeader)
        addView(tvListHeader)
        addView(rvOrdersList)
    }

    fun setLayoutParams() {

        // This reads this view's own layoutParams, so the caller must assign them before calling
        // this method.
        val mWidth = this.layoutParams.width
        val mHeight = this.layoutParams.height

        tvHeader.measure(0, 0)
        tvHeader.layoutParams = MPUtility.getConstraintLayoutParam(
            0, 0, mWidth, MPUtility.getScreenTopBarHeight2()
        )
        tvHeaderTxt.measure(0, 0)
        tvHeaderTxt.layoutParams = MPUtility.getConstraintLayoutParam(
            0, MPUtility.centerOrigin(MPUtility.getScreenTopBarHeight2(), tvHeaderTxt.measuredHeight)
        )

        // The right-hand labels are right-aligned inside the horizontal padding. For example, a
        // width of 400 with a padding of 16 gives 368, so a 40px-wide count label sits at x 328.
        val wPadding = mWidth - (MPUtility.kDefaultMediumPadding() * 2)
        tvDeliveryCount.measure(0, 0)
        val deliveryCountX = wPadding - (tvDeliveryCount.measuredWidth)
        tvDeliveryCount.layoutParams = MPUtility.getConstraintLayoutParam(
            deliveryCountX, MPUtility.centerOrigin(MPUtility.getScreenTopBarHeight2(), tvDeliveryCount.measuredHeight) - ((tvDeliveryCount.measuredHeight / 2))
        )
        tvTotalDeliveries.measure(0, 0)
        val totalDeliveriesX = wPadding - (tvTotalDeliveries.measuredWidth)
        tvTotalDeliveries.layoutParams = MPUtility.getConstraintLayoutParam(
            totalDeliveriesX, MPUtility.centerOrigin(MPUtility.getScreenTopBarHeight2(), tvTotalDeliveries.measuredHeight) + ((tvTotalDeliveries.measuredHeight / 2))
        )

        tvListHeader.measure(0, 0)
        tvListHeader.layoutParams = MPUtility.getConstraintLayoutParam(
            0, MPUtility.getScreenTopBarHeight2(), mWidth, MPUtility.getScreenTopBarHeight()
        )
        tvListHeader.setLayoutParams()
        rvOrdersList.measure(0, 0)
        // The list starts below both bars and takes whatever height remains.
        rvOrdersList.layoutParams = MPUtility.getConstraintLayoutParam(
            0, (MPUtility.getScreenTopBarHeight() + MPUtility.getScreenTopBarHeight2()), mWidth, mHeight - (MPUtility.getScreenTopBarHeight() + MPUtility.getScreenTopBarHeight2())
        )
    }

    /**
     * This only forwards to refreshData with the same optional order ID.
     */
    fun getDeliveryOrders(orderID: String? = null) {
        refreshData(orderID)
    }

    fun refreshData(orderId: String? = null) {
        var list = CouchbaseDBHelper.getOnlyDeliveryOrderForAssignDriver()
        // The orders are sorted ascending by deliveryDate. Kotlin's sortBy places null dates
        // first.
        if (list.size > 1) {
            list.sortBy { it.deliveryDate }
        }
        deliveryOrderList.clear()
        for (obj in list) {
            // Voided and no-sale orders are skipped entirely.
            val isOrderVoided = (obj.closeType == MPPaidOrderMark.VOIDED.rawValue || obj.closeType == MPPaidOrderMark.NOSALE.rawValue)
            if (!isOrderVoided) {
                // Despite its name, this is true when a driver ID is present, so the branch below
                // keeps only orders whose driverID is null or empty.
                val driverIDIsEmpty = (obj.driverID?.length ?: 0) > 0
                if (!driverIDIsEmpty) {
                    val address = if (obj.custAddress != null) obj.custAddress!! else ""
                    val addons = if (obj.custLandMark != null) obj.custLandMark!! else ""
                    val customerName = if (obj.customerName != null) obj.customerName!! else ""
                    val submitDate = (obj.deliveryDate ?: 0.0)
                    val createdDate = (obj.dateCreated ?: 0.0)
                    val orderNo = if (obj.orderNumber != null) obj.orderNumber!! else ""
                    val refNo = if (obj.refNumber != null) obj.refNumber!! else ""
                    val orderID = if (obj.orderID != null) obj.orderID!! else ""

                    // When the flag equals 1, only the day and month are shown. Otherwise the time
                    // is appended as well.
                    var strDate = if (MPCommonFunctions.disableOnlyPickupDeliveryTime == 1) MPUtility.getDateTimeByFormat(submitDate, "dd MMM", null)
                    else MPUtility.getDateTimeByFormat(submitDate, "dd MMM hh:mm a", null)
                    var diff = ""
                    // The age text stays empty when the creation timestamp is missing or zero.
                    if (createdDate > 0) {
                        diff = MPUtility.differenceBtnTimeStamps(createdDate, Calendar.getInstance().timeInMillis)
                    }

                    val dObj = MPDeliveryView.DeliveryOrders(orderID, orderNo, customerName, diff, address, strDate)

                    // With no orderId, every order is kept. Passing an ID drops just the matching
                    // order, so refreshData("A12") omits order A12.
                    if ((orderId != null && orderId != orderID) || orderId == null) {
                        deliveryOrderList.add(Pair(false, dObj))
                    }
                }
            }
        }
        // The whole list is rebound, because entries may have been added, removed or reordered.
        orderListAdapter.notifyDataSetChanged()
    }
}
