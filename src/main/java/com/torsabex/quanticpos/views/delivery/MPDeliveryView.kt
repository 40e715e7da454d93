/*
 * Builds the delivery screen: a top bar, three tab buttons in a bottom bar, and panels for pending
 * delivery orders with a driver picker beside them, for assigned deliveries, and for third-party
 * partners. Tapping a tab restyles the three buttons, shows its panels and reloads their data.
 * Order and driver selection lives both in the panels' Pair lists and in MPAssignDriverManager's
 * selectedOrderID and selectedDriverID, which are cleared on construction, after an assignment and
 * on detach. The constructor builds the views, and setLayoutParams must run once this view's own
 * layoutParams carry a real width and height.
 */
package com.torsabex.quanticpos.views.delivery

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper4
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper8
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.MPOrderHelper3
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPAssignDriverManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBEmployee
import com.torsabex.quanticpos.utils.MPTheme

class MPDeliveryView(private val ctx: Context, private val listenersTopBar: MPCommonTopBar.MPCommonTopBarListener) : MPBaseView(ctx),DeliveryManagementListener {

    private lateinit var vwTopBar : MPCommonTopBar
    /**
     * Assigned-deliveries panel; shown only by its tab and reloaded by getDeliveryOrders whenever
     * it is shown or laid out.
     */
    lateinit var vwAssignedDrivers : MPAssignedDriversView
    private lateinit var vwDeliveryOrders : MPDeliveryOrdersView
    private lateinit var vwThirdPartyDelivery : MPThirdPartyDeliveryView
    /**
     * Holds the three tab TextViews, which setLayoutParams positions by hand inside it.
     */
    private lateinit var vwBottomBar: MPBaseView
    private lateinit var tvDeliveryOrders : TextView
    private lateinit var tvAssignedDelivery : TextView
    private lateinit var tvThirdDelivery : TextView
    /**
     * Driver picker that sits to the right of vwDeliveryOrders and is shown and hidden together
     * with it.
     */
    private lateinit var vwSelectDrivers : MPSelectDriversView

    /**
     * Clears any order and driver selection left in the shared manager by an earlier screen, so
     * that onAssignButtonClick cannot act on stale IDs.
     */
    init {
        MPAssignDriverManager.selectedOrderID = ""
        MPAssignDriverManager.selectedDriverID = ""
        MPAssignDriverManager.selectedDriverName = ""
        designViews()
    }

    /**
     * Creates every child view, styles the tabs with the delivery-orders tab active, wires the
     * click handlers and adds the children. The panels are sized only later, in setLayoutParams.
     */
    fun designViews()
    {
        vwTopBar = MPCommonTopBar(ctx, listenersTopBar)
        vwDeliveryOrders = MPDeliveryOrdersView(ctx, this)
        vwSelectDrivers = MPSelectDriversView(ctx,this)
        vwAssignedDrivers = MPAssignedDriversView(ctx,this)
        vwThirdPartyDelivery = MPThirdPartyDeliveryView(ctx)

        vwBottomBar = MPBaseView(ctx)
        tvDeliveryOrders = TextView(ctx)
        tvAssignedDelivery = TextView(ctx)
        tvThirdDelivery = TextView(ctx)

        vwBottomBar.addView(tvDeliveryOrders)
        vwBottomBar.addView(tvAssignedDelivery)
        vwBottomBar.addView(tvThirdDelivery)

        // getThirdPartyConfigurationDocument returns true when no configuration documents exist,
        // so the third-party tab is hidden in that case and shown when at least one exists.
        if(getThirdPartyConfigurationDocument())
        {
            hide(tvThirdDelivery)
        }
        else
        {
            show(tvThirdDelivery)
        }
        this.setBackgroundColor(MPTheme.extraLightGrayColor)

        vwTopBar.setTitleForHeader(localizedString(R.string.deliveries))
        vwTopBar.setLeftIcon(localizedString(R.string.icon_menu))

        // The subtitle is set only while an employee is logged in. The trim keeps a blank first or
        // last name from leaving a stray space.
        val currentEmployee = MPEmployeeManager.currentEmployee
        if (currentEmployee != null) {

            vwTopBar.setSubtitleName(formatName((currentEmployee.firstName + " " + currentEmployee.lastName).trim()))
        }

        // The plural is made by appending "s" to the localized singular, not by using a separate
        // plural string.
        tvDeliveryOrders.text =  localizedString(R.string.delivery_order) + "s"
        tvDeliveryOrders.setCustomTextSize(R.dimen._8ssp)
        tvDeliveryOrders.typeface = MPTheme.mediumFont
        tvDeliveryOrders.setTextColor(MPTheme.whiteColor)
        tvDeliveryOrders.setPadding(MPUtility.kDefaultExtraSmallPadding(),MPUtility.kDefaultInternalSmallPadding(),MPUtility.kDefaultExtraSmallPadding(),MPUtility.kDefaultInternalSmallPadding())
        // Integer division halves the border width in pixels and truncates it; for example, a 3 px
        // dimension gives a 1 px border. The same formula is repeated for each tab.
        val deliveryBorder = customSizeDimens(R.dimen._1sdp).toInt()/2
        // Active tab style: primary-colour fill with white text. The two inactive tabs below get a
        // white fill with primary-colour text.
        tvDeliveryOrders.addBorderWithBg(MPTheme.primaryColor, MPTheme.primaryColor,deliveryBorder,deliveryBorder,deliveryBorder,deliveryBorder,customSizeDimens(R.dimen._2sdp))
        tvDeliveryOrders.gravity = Gravity.CENTER

        tvAssignedDelivery.text = localizedString(R.string.assigned_delivery)
        tvAssignedDelivery.setCustomTextSize(R.dimen._8ssp)
        tvAssignedDelivery.typeface = MPTheme.mediumFont
        tvAssignedDelivery.setTextColor(MPTheme.primaryColor)
        tvAssignedDelivery.setPadding(MPUtility.kDefaultExtraSmallPadding(),MPUtility.kDefaultInternalSmallPadding(),MPUtility.kDefaultExtraSmallPadding(),MPUtility.kDefaultInternalSmallPadding())
        val assignedBorder = customSizeDimens(R.dimen._1sdp).toInt()/2
        tvAssignedDelivery.addBorderWithBg(MPTheme.primaryColor, MPTheme.whiteColor,assignedBorder,assignedBorder,assignedBorder,assignedBorder,customSizeDimens(R.dimen._2sdp))
        tvAssignedDelivery.gravity = Gravity.CENTER

        tvThirdDelivery.text = localizedString(R.string.third_party_delivery)
        tvThirdDelivery.setCustomTextSize(R.dimen._8ssp)
        tvThirdDelivery.typeface = MPTheme.mediumFont
        tvThirdDelivery.setTextColor(MPTheme.primaryColor)
        tvThirdDelivery.setPadding(MPUtility.kDefaultExtraSmallPadding(),MPUtility.kDefaultInternalSmallPadding(),MPUtility.kDefaultExtraSmallPadding(),MPUtility.kDefaultInternalSmallPadding())
        val thirdBorder = customSizeDimens(R.dimen._1sdp).toInt()/2
        tvThirdDelivery.addBorderWithBg(MPTheme.primaryColor, MPTheme.whiteColor,thirdBorder,thirdBorder,thirdBorder,thirdBorder,customSizeDimens(R.dimen._2sdp))
        tvThirdDelivery.gravity = Gravity.CENTER

        // Starts on the delivery-orders tab, so only the order list and driver picker are visible.
        hide(vwAssignedDrivers)
        hide(vwThirdPartyDelivery)
        vwBottomBar.setPadding(MPUtility.kDefaultMediumPadding(),MPUtility.kDefaultInternalSmallPadding(),MPUtility.kDefaultMediumPadding(),MPUtility.kDefaultInternalSmallPadding())
        val bottomBarBorder = customSizeDimens(R.dimen._1sdp).toInt()/2
        // Draws only a top border line (left, right and bottom widths are 0) with no corner
        // radius, separating the bar from the panels.
        vwBottomBar.addBorderWithBg(MPTheme.lightGrayColor,MPTheme.extraLightGrayColor,0,bottomBarBorder,0,0,0f)
        vwDeliveryOrders.setBackgroundColor(MPTheme.whiteColor)
        vwAssignedDrivers.setBackgroundColor(MPTheme.whiteColor)
        vwThirdPartyDelivery.setBackgroundColor(MPTheme.whiteColor)
        vwSelectDrivers.setBackgroundColor(MPTheme.extraLightGrayColor)

        // Listeners are attached before the views are added. Children added later draw above
        // earlier ones where they overlap, so the bottom bar is added last.
        onClick()
        addView( vwTopBar)
        addView(vwDeliveryOrders)
        addView(vwSelectDrivers)
        addView(vwAssignedDrivers)
        addView(vwThirdPartyDelivery)
        addView(vwBottomBar)

    }
    /**
     * Sets up the three tab buttons. Each one fills its own button, outlines the other two, shows
     * its panels, hides the rest and then reloads the data of the panels it shows.
     */
    fun onClick()
    {
        tvAssignedDelivery.setOnClickListener {

            tvAssignedDelivery.setTextColor(MPTheme.whiteColor)
            val deliveryBorder = customSizeDimens(R.dimen._1sdp).toInt()/2
            tvAssignedDelivery.addBorderWithBg(MPTheme.primaryColor, MPTheme.primaryColor,deliveryBorder,deliveryBorder,deliveryBorder,deliveryBorder,customSizeDimens(R.dimen._2sdp))

            tvDeliveryOrders.setTextColor(MPTheme.primaryColor)
            val assignedBorder = customSizeDimens(R.dimen._1sdp).toInt()/2
            tvDeliveryOrders.addBorderWithBg(MPTheme.primaryColor, MPTheme.whiteColor,assignedBorder,assignedBorder,assignedBorder,assignedBorder,customSizeDimens(R.dimen._2sdp))

            tvThirdDelivery.setTextColor(MPTheme.primaryColor)
            val thirdBorder = customSizeDimens(R.dimen._1sdp).toInt()/2
            tvThirdDelivery.addBorderWithBg(MPTheme.primaryColor, MPTheme.whiteColor,thirdBorder,thirdBorder,thirdBorder,thirdBorder,customSizeDimens(R.dimen._2sdp))

            show(vwAssignedDrivers)
            hide(vwDeliveryOrders)
            hide(vwSelectDrivers)
            hide(vwThirdPartyDelivery)
            // Reloads assigned orders each time the tab is opened, so assignments made on the
            // other tab appear.
            vwAssignedDrivers.getDeliveryOrders()
        }
        tvDeliveryOrders.setOnClickListener {

            tvAssignedDelivery.setTextColor(MPTheme.primaryColor)
            val deliveryBorder = customSizeDimens(R.dimen._1sdp).toInt()/2
            tvAssignedDelivery.addBorderWithBg(MPTheme.primaryColor, MPTheme.whiteColor,deliveryBorder,deliveryBorder,deliveryBorder,deliveryBorder,customSizeDimens(R.dimen._2sdp))

            tvThirdDelivery.setTextColor(MPTheme.primaryColor)
            val assignedBorder = customSizeDimens(R.dimen._1sdp).toInt()/2
            tvThirdDelivery.addBorderWithBg(MPTheme.primaryColor, MPTheme.whiteColor,assignedBorder,assignedBorder,assignedBorder,assignedBorder,customSizeDimens(R.dimen._2sdp))

            tvDeliveryOrders.setTextColor(MPTheme.whiteColor)
            val thirdBorder = customSizeDimens(R.dimen._1sdp).toInt()/2
            tvDeliveryOrders.addBorderWithBg(MPTheme.primaryColor, MPTheme.primaryColor,thirdBorder,thirdBorder,thirdBorder,thirdBorder,customSizeDimens(R.dimen._2sdp))

            hide(vwAssignedDrivers)
            hide(vwThirdPartyDelivery)
            show(vwDeliveryOrders)
            show(vwSelectDrivers)
            // Both lists are re-fetched, which rebuilds their Pair lists and so drops any earlier
            // selection flags.
            vwDeliveryOrders.getDeliveryOrders()
            vwSelectDrivers.getAllDrivers()
        }
        tvThirdDelivery.setOnClickListener {

            tvAssignedDelivery.setTextColor(MPTheme.primaryColor)
            val deliveryBorder = customSizeDimens(R.dimen._1sdp).toInt()/2
            tvAssignedDelivery.addBorderWithBg(MPTheme.primaryColor, MPTheme.whiteColor,deliveryBorder,deliveryBorder,deliveryBorder,deliveryBorder,customSizeDimens(R.dimen._2sdp))

            tvDeliveryOrders.setTextColor(MPTheme.primaryColor)
            val assignedBorder = customSizeDimens(R.dimen._1sdp).toInt()/2
            tvDeliveryOrders.addBorderWithBg(MPTheme.primaryColor, MPTheme.whiteColor,assignedBorder,assignedBorder,assignedBorder,assignedBorder,customSizeDimens(R.dimen._2sdp))

            tvThirdDelivery.setTextColor(MPTheme.whiteColor)
            val thirdBorder = customSizeDimens(R.dimen._1sdp).toInt()/2
            tvThirdDelivery.addBorderWithBg(MPTheme.primaryColor, MPTheme.primaryColor,thirdBorder,thirdBorder,thirdBorder,thirdBorder,customSizeDimens(R.dimen._2sdp))

            hide(vwAssignedDrivers)
            hide(vwDeliveryOrders)
            hide(vwSelectDrivers)
            show(vwThirdPartyDelivery)
            // Rebuilds the partner list from the configuration documents on every visit.
            getThirdPartyPartners()
        }

    }
    /**
     * Lays out all children from this view's own width and height. A panel that is hidden still
     * gets a frame, so switching tabs needs no new layout.
     */
    fun setLayoutParams()
    {
        val width = this.layoutParams.width
        val height = this.layoutParams.height

        val accountWidth = width - MPUtility.kDefaultMediumPadding() * 2

        val hasThirdParty = getThirdPartyConfigurationDocument()
        // Number of tab slots to centre: 2 when getThirdPartyConfigurationDocument reports no
        // documents (the third tab is hidden), otherwise 3.
        val tvMarginCount = if(hasThirdParty) { 2} else{3}

        vwTopBar.layoutParams =  MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()

        val tvDeliveryWidth = customSizeDimens(R.dimen._90sdp).toInt()
        // Measuring with 0,0 (unspecified) gives the bar its natural height, which pins it to the
        // bottom edge and is subtracted from the panel height below.
        vwBottomBar.measure(0,0)
        vwBottomBar.layoutParams =  MPUtility.getConstraintLayoutParam(0, height - vwBottomBar.measuredHeight, width)
        // Centres the tab row. For example, with width 1000, medium padding 20 and tab width 180,
        // accountWidth is 960 and the row is 3*180 + 2*20 = 580, so xPos = (960-580)/2 = 190. The
        // next tabs then start at 390 and 590.
        var xPos = (accountWidth - (tvDeliveryWidth * tvMarginCount + MPUtility.kDefaultMediumPadding() * (tvMarginCount - 1))) / 2

        tvDeliveryOrders.measure(0,0)
        tvDeliveryOrders.layoutParams = MPUtility.getConstraintLayoutParam(xPos ,0,tvDeliveryWidth,tvDeliveryOrders.measuredHeight)

        xPos += MPUtility.kDefaultMediumPadding() + tvDeliveryWidth

        tvAssignedDelivery.measure(0,0)
        tvAssignedDelivery.layoutParams = MPUtility.getConstraintLayoutParam(xPos ,0,tvDeliveryWidth,tvAssignedDelivery.measuredHeight)
        xPos += MPUtility.kDefaultMediumPadding() + tvDeliveryWidth
        tvThirdDelivery.measure(0,0)
        // With two slots, the hidden third tab still receives a frame one step to the right of the
        // second tab.
        tvThirdDelivery.layoutParams = MPUtility.getConstraintLayoutParam(xPos ,0,tvDeliveryWidth,tvThirdDelivery.measuredHeight)

        // Height left between the top bar and the bottom bar, shared by all panels.
        val remainingHeight = (height - (vwTopBar.getRequiredHeight() + vwBottomBar.measuredHeight))
        // Orders take 70% and the driver picker takes the rest; for a width of 1000, that is 700
        // and 300.
        val orderSectionWidth =  (width * 0.7).toInt()
        vwDeliveryOrders.measure(0,0)
        vwDeliveryOrders.layoutParams =  MPUtility.getConstraintLayoutParam(0, vwTopBar.getRequiredHeight(), orderSectionWidth, remainingHeight)
        vwDeliveryOrders.setLayoutParams()
        vwSelectDrivers.measure(0,0)
        vwSelectDrivers.layoutParams =  MPUtility.getConstraintLayoutParam(orderSectionWidth, vwTopBar.getRequiredHeight(), width - orderSectionWidth, remainingHeight)
        vwSelectDrivers.setLayoutParams()
        vwAssignedDrivers.measure(0,0)
        vwAssignedDrivers.layoutParams =  MPUtility.getConstraintLayoutParam(0, vwTopBar.getRequiredHeight() , width, remainingHeight )
        // This panel gets no setLayoutParams call here; loading its orders is the only follow-up
        // after it receives its frame.
        vwAssignedDrivers.getDeliveryOrders()
        vwThirdPartyDelivery.measure(0,0)
        vwThirdPartyDelivery.layoutParams = MPUtility.getConstraintLayoutParam(0, vwTopBar.getRequiredHeight() , width, remainingHeight)
        vwThirdPartyDelivery.setLayoutParams()
    }

    /**
     * Toggles the tapped order and clears every other row, so at most one order is selected at a
     * time. Tapping a selected order deselects it, while selecting one records its ID in the
     * shared manager.
     */
    override fun onDeliveryOrderClick(position: Int) {
        val orderSize = vwDeliveryOrders.deliveryOrderList.size
        for (i in 0 until(orderSize))
        {
            val obj = vwDeliveryOrders.deliveryOrderList[i]
            if(i == position)
            {
                if(obj.first)
                {
                    vwDeliveryOrders.deliveryOrderList[i] = Pair(false,obj.second)
                }
                else
                {
                    // A null order object stores an empty ID, which later blocks
                    // onAssignButtonClick.
                    MPAssignDriverManager.selectedOrderID = obj.second?.orderid ?: ""
                    vwDeliveryOrders.deliveryOrderList[i] = Pair(true,obj.second)
                }
            }
            else
            {
                vwDeliveryOrders.deliveryOrderList[i] = Pair(false,obj.second)

            }
            // Any driver chosen for an earlier order is unselected, so a driver has to be picked
            // again after the order selection changes.
            val empSize = vwSelectDrivers.driverList.size
            var empChanged = false
            for (j in 0 until(empSize))
            {
                if(vwSelectDrivers.driverList[j].first){
                    empChanged = true
                    vwSelectDrivers.driverList[j] = Pair(false, vwSelectDrivers.driverList[j].second)
                    break

                }
            }
            if(empChanged)
            {
                // Refreshes the driver list and the assign button only when a driver flag was
                // actually cleared.
                vwSelectDrivers.driverListAdapter.notifyDataSetChanged()
                vwSelectDrivers.setAssignButton()
            }

        }
        // One refresh after all rows are updated, instead of one per row.
        vwDeliveryOrders.orderListAdapter.notifyDataSetChanged()
    }

    /**
     * Finds the selected order and the selected driver; if more than one is flagged, the last one
     * wins. It assigns only when both shared IDs are non-empty and both lists still hold a
     * selected entry.
     */
    override fun onAssignButtonClick() {
        var selectedDeliveryOrder : Pair<Boolean, DeliveryOrders?>? = null
        for(obj in vwDeliveryOrders.deliveryOrderList)
        {
            if(obj.first)
            {
                selectedDeliveryOrder= obj
            }
        }
        var selectedDriver : Pair<Boolean, CBEmployee>? = null
        for(obj in vwSelectDrivers.driverList)
        {
            if(obj.first)
            {
                selectedDriver= obj
            }
        }
        if (MPAssignDriverManager.selectedOrderID.isNotEmpty() &&
            MPAssignDriverManager.selectedDriverID.isNotEmpty() && (selectedDeliveryOrder != null) && (selectedDriver != null))
        {
            clickDelegateToDriverSelected(selectedDeliveryOrder.second,selectedDriver.second)
        }
    }

    /**
     * Driver selection works only while some order is selected; otherwise a toast is shown and
     * nothing changes. The tapped driver toggles, every other driver is cleared, and the assign
     * button is enabled only for a fresh selection.
     */
    override fun onDriverClick(position: Int) {

        var orderSelected = false
        for (i in vwDeliveryOrders.deliveryOrderList)
        {
            if(i.first)
                orderSelected = true
        }
        if(orderSelected) {
            val empSize = vwSelectDrivers.driverList.size
            for (i in 0 until(empSize)) {
                val obj: Pair<Boolean, CBEmployee> = vwSelectDrivers.driverList[i]
                if (i == position) {
                    if (obj.first) {
                        vwSelectDrivers.driverList[i] = Pair(false, obj.second)
                        vwSelectDrivers.setAssignButton()
                    } else {
                        // Deselecting does not clear selectedDriverID here; onAssignButtonClick
                        // also requires a selected entry in the list, so a leftover ID alone does
                        // not trigger an assignment.
                        MPAssignDriverManager.selectedDriverID = obj.second.empID
                        vwSelectDrivers.driverList[i] = Pair(true, obj.second)
                        vwSelectDrivers.setAssignButton(true)
                    }
                } else
                    vwSelectDrivers.driverList[i] = Pair(false, obj.second)
            }
            vwSelectDrivers.driverListAdapter.notifyDataSetChanged()
        }
        else
        {
            QMessage.showToast("Select Order First")
        }
    }

    /////////ASSIGNED DRIVERS LIST DELIVERIES////////

    override fun onRemoveButtonClick(order: DeliveryOrders?) {
        // Asks for confirmation before removing; the listener receives the order and this view.
        clickDelegateToAssignedDriverCellRemoveDriver(order)
    }

    /**
     * Opens a picker of clocked-in drivers for an already assigned order.
     */
    override fun onChangeButtonClick(order: DeliveryOrders?) {
        clickDelegateToAssignedDriverCellChangeDriver(order)
    }
    /**
     * Saves a driver on the order. The full order is loaded by ID and location, and nothing
     * happens if it is not found, which also leaves the shared selection set. On success, the
     * driver and the employee fields are written to the order, its payments, its cart lines and
     * its order summaries, then the selection is cleared and both lists are reloaded.
     */
    private fun clickDelegateToDriverSelected(deliveryOrder: DeliveryOrders?, driver: CBEmployee?) {
        val tappedOrder = CouchbaseDBHelper.getOrderByOrderID(deliveryOrder?.orderid?:"", MPLocationManager.getLocationID())
        tappedOrder?.let {

            // Re-fetches the order list with this order's ID before any document is written.
            vwDeliveryOrders.getDeliveryOrders(it.orderID)

            vwSelectDrivers.getAllDrivers()

            tappedOrder.driverID = driver?.empID
            tappedOrder.driverName = driver?.firstName + " " + driver?.lastName

            // Runs before the writes below, all of which read tipReceivingEmp, saleReceivingEmp,
            // saleEmpName and tipEmpName from tappedOrder.
            MPOrderHelper3.updateOrderSaleTipReceivingEmployee(tappedOrder,null)


            CouchbaseDBHelper.updateSelectedKeysForOrderLevelDocument(tappedOrder.orderID?:"", hashMapOf(
                "driverID" to tappedOrder.driverID,"driverName" to tappedOrder.driverName, "tipReceivingEmp" to tappedOrder.tipReceivingEmp,"saleReceivingEmp" to tappedOrder.saleReceivingEmp,"saleEmpName" to tappedOrder.saleEmpName,"tipEmpName" to tappedOrder.tipEmpName
            ))

            // Payment updates are keyed by order ID, so every payment of this order receives the
            // same tip and sale employees.
            val paymentUpdateArr: HashMap<String, HashMap<String, Any?>> = hashMapOf(tappedOrder.orderID to hashMapOf("tipReceivingEmp" to tappedOrder.tipReceivingEmp,"saleReceivingEmp" to tappedOrder.saleReceivingEmp))

            CouchbaseDBHelper8.updatePaymentWithPartialDataInBulkByOrderID(tappedOrder.locationID,paymentUpdateArr)

            val cartArr = HashMap<String, HashMap<String, Any?>>()
            // Copies the order's sale employee onto each in-memory cart line and collects one
            // partial update per cartID; a repeated cartID keeps only the last entry.
            tappedOrder.checkList?.forEach { checkLevelDoc ->
                checkLevelDoc.cartList?.forEach {cartLevelDoc->
                    cartLevelDoc.saleEmpName = tappedOrder.saleEmpName
                    cartLevelDoc.saleReceivingEmp = tappedOrder.saleReceivingEmp
                    cartArr[cartLevelDoc.cartID] = hashMapOf("saleReceivingEmp" to cartLevelDoc.saleReceivingEmp,"saleEmpName" to cartLevelDoc.saleEmpName)
                }
            }

            // Skips the batch write when the order has no cart lines.
            if (cartArr.isNotEmpty()) {
                CouchbaseDBHelper.updateSelectedKeysForCartDocumentinBatch(cartArr)
            }

            // Every summary stored for this order receives the same driver fields and cart
            // updates; a summary with a missing or non-string ID is skipped.
            CouchbaseDBHelper4.getOrderSummary(tappedOrder.locationID,tappedOrder.orderID,null,null).forEach { orderSummary ->
                val orderSummaryID = orderSummary["orderSummaryID"] as? String ?: ""

                if (orderSummaryID.isNotEmpty()) {
                    CouchbaseDBHelper4.updateOrderSummaryDocumentWithPartialData(
                        orderSummaryID, hashMapOf("driverID" to tappedOrder.driverID,"driverName" to tappedOrder.driverName,
                        "tipReceivingEmp" to tappedOrder.tipReceivingEmp,"saleReceivingEmp" to tappedOrder.saleReceivingEmp,"saleEmpName" to tappedOrder.saleEmpName,"tipEmpName" to tappedOrder.tipEmpName)
                    )
                    CouchbaseDBHelper8.updateOrderSummaryCartWithPartialData(orderSummaryID,cartArr)
                }
            }
            //Order is currently set order //Edit current and save

            val currentOrder = MPAddOrderManager.getCurrentOrder()
            // If this order is the one open in the order manager, it is replaced with the updated
            // copy so the driver change is not lost on a later save of the open order.
            if (currentOrder?.orderID == tappedOrder.orderID)
            {
                MPAddOrderManager.setCurrentOrder(tappedOrder, false, true)
            }

            MPAssignDriverManager.selectedOrderID = ""
            MPAssignDriverManager.selectedDriverID = ""
            MPAssignDriverManager.selectedDriverName = ""

            vwSelectDrivers.reloadData()
            vwDeliveryOrders.refreshData()
        }
    }

    /**
     * The picker is offered only when at least one driver is clocked in; otherwise a toast is
     * shown.
     */
    private fun clickDelegateToAssignedDriverCellChangeDriver(orderObj: DeliveryOrders?) {

        val aryEmpl = MPAssignDriverManager.getClockedInDriver()
        if (aryEmpl.isNotEmpty())
        {
            showChangeDriverPopup(aryEmpl, orderObj)
        }
        else
        {
            QMessage.showToast("No Driver Clocked In")
        }
    }
    private fun clickDelegateToAssignedDriverCellRemoveDriver(obj: DeliveryOrders?) {
        MPDialogManager.showSmallConfirmationDialog(message = "Want to remove Driver?", title = localizedString(R.string.delivery), listener = MPDeliveryViewRemoveDriverListener(obj,this))
    }

    /**
     * Names are added in the same order as aryEmpl, so an index picked in the dialog maps straight
     * back to its employee in the listener.
     */
    private fun showChangeDriverPopup(aryEmpl: java.util.ArrayList<CBEmployee>, obj: DeliveryOrders?) {

        val dataArray = arrayListOf<String>()
        for (empl in aryEmpl)
        {
            dataArray.add(empl.firstName + " " + empl.lastName)
        }
        MPDialogManager.showCommonListDialog(dataArray,"Select Driver",ctx,MPDeliveryViewChangeDriverListener(obj,aryEmpl,this))

    }

    /**
     * Returns true when no DoorDash configuration documents exist. Both callers treat true as the
     * case where the third-party tab is hidden.
     */
    private fun getThirdPartyConfigurationDocument() : Boolean
    {

        val doorDashThirdPartyConfigurationDocument = CouchbaseDBHelper.getDoorDashThirdPartyConfigurationDocument()
        doorDashThirdPartyConfigurationDocument.firstOrNull()
        return doorDashThirdPartyConfigurationDocument.size == 0
    }

    /**
     * Flags each configuration document that has "doordashDrive" among its values (keys are not
     * checked), then hands every document with its flag to the third-party panel.
     */
    fun getThirdPartyPartners()
    {
        val doorDashThirdPartyConfigurationDocument = CouchbaseDBHelper.getDoorDashThirdPartyConfigurationDocument()
        val dataArray = arrayListOf<Pair<Boolean, HashMap<String, Any?>>>()
        for (obj in doorDashThirdPartyConfigurationDocument)
        {
           if(obj.containsValue("doordashDrive"))
               dataArray.add(Pair(true,obj))
           else
               dataArray.add(Pair(false,obj))
        }
        vwThirdPartyDelivery.setThirdPartyDeliveryArray(dataArray)
    }

    /**
     * Row model for the delivery lists. Every field is nullable and defaults to an empty string.
     */
    data class DeliveryOrders(
        val orderid: String? = "",
        val orderNumber: String? = "",
        val customer: String? = "",
        val elapsedtime: String? = "",
        val address: String? = "",
        val datetime: String? = "",
        val driverId: String? = ""
    )

    /**
     * Clears the shared selection when the screen leaves the window, so a later delivery screen
     * starts with no order or driver chosen.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        MPAssignDriverManager.selectedOrderID = ""
        MPAssignDriverManager.selectedDriverID = ""
        MPAssignDriverManager.selectedDriverName = ""

    }


}
