/*
 * Shows the orders of one selected service area in a paged grid, with a floating plus button that
 * starts a new order of the matching kind. Taps and long presses are routed to opening an order,
 * status menus, tab actions and service-area changes. loadServiceAreaOrders stores the area, then
 * onOrderRefresh and loadMoreItems register a callback on MPServiceAreaManager and request pages;
 * a page of fewer than 50 is treated as the last, and setItems or addItems put the results into
 * itemList for the inner adapter. Selection mode, toggled by showHideDelivery, writes picked order
 * IDs into lists held on MPServiceAreaManager. Service-area changes reload the stored order,
 * overwrite its fields, recalculate charges and move its cart items before going to the order
 * screen.
 */
package com.torsabex.quanticpos.views.servicearea.listing

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.callbacks.OrderListeners
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.ship.ShipListener
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPOrderHelper
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCircleView
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPCustomerManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPDocLockManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.managers.MPTableManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.MPDeliveryEnterInfoPopupDM
import com.torsabex.quanticpos.model.MPServiceAreaSelectedModel
import com.torsabex.quanticpos.model.cbmodels.CBAddress
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBServiceArea
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout
import com.torsabex.quanticpos.model.datamodels.MPAddressDM
import com.torsabex.quanticpos.model.datamodels.MPMultiSelectDM
import com.torsabex.quanticpos.model.datamodels.MPOrderDM
import com.torsabex.quanticpos.model.datamodels.MPServiceAreaDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.servicearea.ServiceAreaListener
import com.torsabex.quanticpos.views.servicearea.orders.MPServiceAreaOrderItemView
import java.lang.ref.WeakReference

/**
 * The view acts as its own OrderListeners, ShipListener and ServiceAreaListener. The adapter, the
 * dialogs and the item views call back into it, while listner is the outer receiver for edit-view
 * requests.
 */
class MPServiceAreaOrderFragmentView(private val ctx: Context, private val listner: OrderListeners) : MPBaseView(ctx),
    OrderListeners,ShipListener,
    ServiceAreaListener {
    private lateinit var rvItems: RecyclerView
    /**
     * The plus button is a text view drawn in the icon font, not an image, so its size comes from
     * text size and padding.
     */
    private lateinit var ivRightIcon: MaterialTextView

    /**
     * Null until the first setupRecyclerView call. It is kept when the view detaches so the same
     * instance can be reattached later.
     */
    private var adapter: MPServiceAreaOrderAdapter? = null
    /**
     * Offset sent with the next page request. It is set by onOrderRefresh and advanced by each
     * callback by the number of orders returned.
     */
    private var currentOffset = 0
    /**
     * Set from the last page's count: true once a page returns fewer than 50 orders, which stops
     * scroll-triggered loading until a later page result sets it again.
     */
    private var allItemsLoaded = false
    /**
     * True from the moment a page is requested until its callback runs, so the scroll listener
     * does not request the same page twice.
     */
    private var isLoading = false
    /**
     * Selection mode for marking orders as delivered or picked up. While it is true, a tap toggles
     * an order's selection instead of opening it.
     */
    var showHideDelivery: Boolean = false
        /**
         * The JvmName gives the generated setter a different JVM name, because the explicit
         * setShowHideDelivery function below would otherwise have the same JVM signature.
         */
        @JvmName("showHideDeliveryValue") set(value) {
            field = value
            // Turning selection mode off clears every item's selected flag, the shared
            // picked-up and delivered lists and the customers to notify before the grid redraws.
            if (!value){
                unselectAllItems()
            }
            // Redraws in both directions, so cells reflect the mode change whether selection was
            // turned on or off.
            adapter?.notifyDataSetChanged()
        }

    /**
     * Same effect as assigning the property, so the setter logic above runs.
     */
    fun setShowHideDelivery(isShow: Boolean) {
        showHideDelivery = isShow
    }

    /**
     * The area's type, name and ID are copied from the MPServiceAreaDM passed to
     * loadServiceAreaOrders. Until then they stay at 0 and empty strings. Every page request and
     * every new pre-order uses these values.
     */
    internal var serviceAreaType: Int = 0
    internal var serviceAreaName: String = ""
    internal var serviceAreaID: String = ""
    /**
     * The display model of the selected area; onLongPressedOrder and the selection toggle branch
     * on its serviceAreaType.
     */
    private var currentServiceArea: MPServiceAreaDM? = null
    /**
     * The stored area document found by ID. When it is null, long-press menus for bar, delivery
     * and takeout do nothing, and the plus button does nothing for takeout.
     */
    private var cbServiceArea: CBServiceArea? = null
    /**
     * Backing list that the adapter reads directly. Every change is followed by a notify call so
     * the grid stays in step with it.
     */
    private var itemList = ArrayList<MPOrderDM>()
    /**
     * Search text sent with every page request. It is cleared when a new area is loaded and
     * replaced by filterBySearch.
     */
    private var currentSearchText = ""
    /**
     * Raised only while resetSearchBar clears the screen's search field.
     */
    private var disableSearch = false

    /**
     * Edit-view requests from the adapter are forwarded through this reference. If the referent
     * has been cleared, the request is dropped.
     */
    private val listenerRef = WeakReference<OrderListeners>(listner)

    /**
     * Main-thread handler for the delayed cart refresh. Its pending messages are removed on
     * detach.
     */
    private val handler = Handler(Looper.getMainLooper())

    init {
        initializeAllView()
    }

    /**
     * The recycler is added before the icon, and later children draw on top, so the plus button
     * floats over the grid.
     */
    private fun initializeAllView() {
        rvItems = RecyclerView(ctx)
        addView(rvItems)

        ivRightIcon = MaterialTextView(ctx)
        addView(ivRightIcon)

        designActivityView()
    }

    /**
     * Sets fixed styling only. Sizes and positions are applied later by setFrameOfActivityView.
     */
    private fun designActivityView() {
        setBackgroundColor(MPTheme.whiteColor)
        ivRightIcon.text = localizedString(R.string.icon_plus_light)
        ivRightIcon.typeface = MPTheme.fontIcon
        ivRightIcon.setCustomTextSize(R.dimen._14ssp)
        ivRightIcon.setTextColor(MPTheme.whiteColor)
        ivRightIcon.gravity = Gravity.CENTER
        ivRightIcon.setPadding(MPUtility.kDefaultInternalSmallPadding(),MPUtility.kDefaultInternalSmallPadding(),MPUtility.kDefaultInternalSmallPadding(),MPUtility.kDefaultInternalSmallPadding())
        // Measuring with a zero spec (unspecified mode) gives the icon its natural size from its
        // text and padding, which setCircleView and the later layout read.
        ivRightIcon.measure(0, 0)

        ivRightIcon.setCircleView(MPTheme.highlightColor)

        // The plus button runs the same new-order path as the ServiceAreaListener callback.
        ivRightIcon.setOnClickListener {
            onOpenServiceAreaOrder()
        }

        isFocusable = true
        isFocusableInTouchMode = true
    }

    /**
     * Must be called after the parent has set layoutParams with concrete width and height, since
     * both children are sized from them. It also creates or reattaches the adapter.
     */
    fun setFrameOfActivityView() {
        val rootLayoutWidth = layoutParams.width
        val rootLayoutHeight = layoutParams.height

        ivRightIcon.measure(0, 0)
        // The icon is placed one medium padding in from the bottom-right corner. For example, a
        // 1080x1920 root, a 120x120 icon and a 20 padding give a position of 940, 1780.
        ivRightIcon.layoutParams = MPUtility.getConstraintLayoutParam(rootLayoutWidth - ivRightIcon.measuredWidth  - MPUtility.kDefaultMediumPadding(), rootLayoutHeight - ivRightIcon.measuredHeight - MPUtility.kDefaultMediumPadding(), ivRightIcon.measuredWidth, ivRightIcon.measuredHeight)


        rvItems.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, rootLayoutWidth, rootLayoutHeight)

        // The adapter is set up only after the recycler has its size, because onCreateViewHolder
        // divides the parent's measured width into columns.
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        // The adapter and scroll listener are created only on the first call. Later calls
        // reattach the adapter if it was released and redraw the current items.
        if (adapter == null) {
            // Only the top and right edges get padding. With clipToPadding off, items can scroll
            // through the padded strip instead of being cut at it.
            rvItems.setPadding(0, MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.kDefaultInternalSmallPadding(), 0)
            rvItems.clipToPadding = false
            rvItems.layoutManager = GridLayoutManager(ctx, Constants.serviceAreaSpanCount)

            // Integer arithmetic makes this span × span. For a span count of 3 it is 3*3*2/2 = 9,
            // so the next page is requested once the last visible position is within 9 items of
            // the end.
            val visibilityThreshold = Constants.serviceAreaSpanCount * Constants.serviceAreaSpanCount * 2/2

            rvItems.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Upward scrolls and horizontal deltas never trigger paging.
                    if (dy > 0) { // Only when scrolling down
                        val layoutManager = recyclerView.layoutManager as GridLayoutManager
                        val totalItemCount = layoutManager.itemCount
                        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()

                        // A load starts only when none is running and the last page was full. For
                        // example, with 50 items and a threshold of 9, it starts when position 41
                        // becomes visible.
                        if (!isLoading && !allItemsLoaded &&
                            lastVisibleItem >= totalItemCount - visibilityThreshold
                        ) {
                            loadMoreItems()
                        }
                    }
                }
            })

            // The adapter receives this view as its OrderListeners, so item views call back into
            // the long-press and open handlers here.
            adapter = MPServiceAreaOrderAdapter(this)
            rvItems.adapter = adapter
        } else {
            // Covers the case where onDetachedFromWindow set the recycler's adapter to null and
            // the view is shown again.
            if (rvItems.adapter == null) rvItems.adapter = adapter
            adapter?.notifyDataSetChanged()
        }
    }
    /**
     * Reloads from offset 0 with the current search text, replacing the whole list.
     */
    fun refreshOrder(){
        onOrderRefresh(0)
    }

    /**
     * The search field is cleared only when the context is an MPOrderScreen; otherwise only the
     * local search text is reset.
     */
    private fun resetSearchBar(){
        disableSearch = true
        (ctx as? MPOrderScreen)?.searchTxt?.setText("")
        currentSearchText = ""
        disableSearch = false
    }
    /**
     * A null area is ignored, and the previous area and its orders stay on screen.
     */
    fun loadServiceAreaOrders(serviceAreaDM: MPServiceAreaDM?) {
        serviceAreaDM?.let {
            resetSearchBar()
            serviceAreaName = it.name.formatName()
            serviceAreaID = it.serviceAreaID
            serviceAreaType = it.serviceAreaType
            currentServiceArea = it
            // Looked up by ID in the manager's stored areas; an empty ID is used when none is set.
            cbServiceArea = MPServiceAreaManager.getServiceAreaByID(currentServiceArea?.serviceAreaID ?: "")
            onOrderRefresh(0)
        }
    }

    /**
     * Called by the delivery dialog opened from the plus button. Any current order and pre-order
     * are cleared before a fresh pre-order is filled with this area's fields and the customer's
     * delivery address, then the new-order screen opens.
     */
    override fun onCreateDeliveryOrder(
        cbCustomer: CBCustomer?,
        address: MPAddressDM,
        deliveryDate: Double,
        isCustomerAlreadyExists: Boolean
    ) {
        MPAddOrderManager.removeCurrentOrder()
        MPAddOrderManager.clearPreOrder()
        MPAddOrderManager.createPreOrder()
        MPAddOrderManager.preOrder?.serviceAreaID = serviceAreaID
        MPAddOrderManager.preOrder?.serviceAreaName = serviceAreaName
        MPAddOrderManager.preOrder?.serviceAreaType = serviceAreaType
        // The last name is added only when it is non-empty. For example, "ann" and "lee" become a
        // formatted "ann lee", "ann" and "" give "ann", and a null customer leaves the name null.
        MPAddOrderManager.preOrder?.customerName = (if (cbCustomer?.lastName?.isNotEmpty() == true) {
            "${cbCustomer.firstName} ${cbCustomer.lastName}"
        } else cbCustomer?.firstName)?.formatName()
        MPAddOrderManager.preOrder?.custPhoneNum = cbCustomer?.mobilePhone
        MPAddOrderManager.preOrder?.customerID = cbCustomer?.customerID
        MPAddOrderManager.preOrder?.deliveryDate = deliveryDate
        MPAddOrderManager.preOrder?.custState = address.state
        MPAddOrderManager.preOrder?.custCity = address.city
        MPAddOrderManager.preOrder?.custZip = address.zipcode
        MPAddOrderManager.preOrder?.custAddress = address.address1
        MPAddOrderManager.preOrder?.deliveryZoneID = address.deliveryZoneID
        MPAddOrderManager.preOrder?.custLandMark = address.address2
        // Without a customer the pre-order has no customer ID, and no current customer or notes
        // are loaded.
        if(cbCustomer != null) {
            MPOrderHelper.setCurrentCustomer(cbCustomer)
            MPCustomerManager.getCustomerNotesByCustomerID(cbCustomer.customerID ?: "")
        }
        MPServiceAreaManager.goToOrderScreenFromNewOrderStart()
    }
    /**
     * Unlike the quick-serve path, the bar tab name is set and startANewOrder runs before
     * navigation, so the order exists when the screen opens.
     */
    override fun onStartBarTabOrder(tabName: String) {
        MPAddOrderManager.removeCurrentOrder()
        MPAddOrderManager.clearPreOrder()
        MPAddOrderManager.createPreOrder()
        MPAddOrderManager.preOrder?.serviceAreaID = serviceAreaID
        MPAddOrderManager.preOrder?.serviceAreaName = serviceAreaName
        MPAddOrderManager.preOrder?.serviceAreaType = serviceAreaType
        MPAddOrderManager.preOrder?.tabName = tabName
        MPAddOrderManager.startANewOrder()
        MPServiceAreaManager.goToOrderScreenFromNewOrderStart()
    }

    /**
     * Navigation waits for the manager's callback, so the order screen opens only after the order
     * has been set as current.
     */
    override fun onClosedOrderSelected(orderID: String) {
        MPAddOrderManager.setCurrentOrderCombined(orderID){
            navigateToOrderScreen()
        }

    }

    /**
     * The menu shown depends on the selected area's type, not on the order's own type. Types
     * without a branch here, such as dining, ignore the long press.
     */
    override fun onLongPressedOrder(orderDM: MPOrderDM) {
        when(currentServiceArea?.serviceAreaType){
            MPServiceAreaType.BAR.rawValue -> {
                if(cbServiceArea != null) clickToLongPressTab(orderDM)
            }
            MPServiceAreaType.DELIVERY.rawValue -> {
                if(cbServiceArea != null) {
                    // The order is reread from the database so the outdated check and the menu
                    // work on the stored copy rather than the list's display model.
                    val order = CouchbaseDBHelper.getOrderByOrderID(orderDM.orderID,MPLocationManager.locationID)
                    order?.let {
                        if(MPDocLockManager.isOrderOutdated(order)){
                            MPDocLockManager.showOrderNotUpdatedMessage()
                            // This return leaves onLongPressedOrder entirely, so no menu appears
                            // for a stale order.
                            return
                        }
                        // The payment-lock check answers through a callback; the menu opens only
                        // when the order is not locked.
                        MPDocLockManager.isPaymentLocked(it.orderID){
                            if (!it){
                                clickToLongPressForDelivery(order)
                            }
                        }
                    }
                }
            }
            MPServiceAreaType.TAKEOUT.rawValue -> {
                if(cbServiceArea != null) {
                    val order = CouchbaseDBHelper.getOrderByOrderID(orderDM.orderID,MPLocationManager.locationID)
                    order?.let {
                        if(MPDocLockManager.isOrderOutdated(order)){
                            MPDocLockManager.showOrderNotUpdatedMessage()
                            return
                        }
                        MPDocLockManager.isPaymentLocked(it.orderID){
                            if (!it){
                                clickToLongPressForTakeout(order)
                            }
                        }

                    }
                }
            }
            MPServiceAreaType.QUICK_SERVE.rawValue -> {
                // The order is looked up again in itemList by ID; if it is no longer listed,
                // nothing happens.
                val item = itemList.firstOrNull { it.orderID == orderDM.orderID }
                if(item != null){
                    val cbTabAwareOrder = CouchbaseDBHelper.getOnlyOrderByOrderID(item.orderID,MPLocationManager.locationID)
                    if(!item.tabName.isNullOrEmpty() && cbTabAwareOrder != null){
                        // A display model is built from the stored order so the tab menu gets
                        // current tab, payment and refund values instead of the listed ones, with
                        // merge and transfer enabled.
                        val orderFakeDM = MPOrderDM()
                        orderFakeDM.orderID = cbTabAwareOrder.orderID
                        orderFakeDM.orderNum = cbTabAwareOrder.orderNumber
                        orderFakeDM.refNum = cbTabAwareOrder.refNumber
                        orderFakeDM.customerName = cbTabAwareOrder.customerName?:""
                        orderFakeDM.tabName = cbTabAwareOrder.tabName?:""
                        orderFakeDM.tabTransID = cbTabAwareOrder.tabTransactionID?:""
                        orderFakeDM.dateCreated = cbTabAwareOrder.dateCreated?:0.0
                        orderFakeDM.serviceAreaID = cbTabAwareOrder.serviceAreaID
                        orderFakeDM.serviceAreaType = cbTabAwareOrder.serviceAreaType
                        orderFakeDM.refunded = cbTabAwareOrder.tabAmountAdjusted?:0
                        orderFakeDM.paidAmount = cbTabAwareOrder.paidAmount
                        orderFakeDM.balanceAmount = cbTabAwareOrder.balanceAmount
                        orderFakeDM.shouldEnableMerge = true
                        orderFakeDM.shouldEnableTransfer = true
                        // Any non-empty paid type marks the tab as partially paid.
                        if (cbTabAwareOrder.paidType?.isNotEmpty() == true){
                            orderFakeDM.partiallyPaid = true
                        }
                        clickToLongPressTab(orderFakeDM)
                    }
                    else{
                        // Orders without a tab name go to the change-service-area dialog, but only
                        // if the full order can be loaded.
                        val cbOrder = CouchbaseDBHelper.getOrderByOrderID(item.orderID,MPLocationManager.locationID)
                        if(cbOrder != null) {
                            if(MPDocLockManager.isOrderOutdated(cbTabAwareOrder)){
                                MPDocLockManager.showOrderNotUpdatedMessage()
                                return
                            }
                            MPDocLockManager.isPaymentLocked(cbTabAwareOrder?.orderID){
                                if (!it){
                                    clickToChangeServiceAreaQuickServe(cbOrder)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the takeout status menu. Transfer Order is always listed and always active;
     * ClickToLongPressForTakeoutListener receives the order and this view to act on the choice.
     */
    private fun clickToLongPressForTakeout(fromOrder: CBOrder){
        val selectionList = ArrayList<MPMultiSelectDM>()
        var selection = MPMultiSelectDM()
        selection.identifier = "transferorder"
        selection.name = "Transfer Order"
        selection.showCheckBox = false
        selectionList.add(selection)
        selection = MPMultiSelectDM()
        selection.identifier = "readyforpickup"
        selection.name = "Ready For Pickup"
        selection.showCheckBox = false
        selectionList.add(selection)
        // References to the options are kept so they can be disabled after the list is built.
        var readyForPickedUpOption = selection

        selection = MPMultiSelectDM()
        selection.identifier = "completed"
        selection.name = "Completed"
        selection.showCheckBox = false
        var completedOption = selection

        // Completed is listed only for closed orders.
        if (fromOrder.isClosed() == 1) {
            selectionList.add(selection)
        }

        // A picked-up state of 1 disables both status options. A state of 2 disables only Ready
        // For Pickup, leaving Completed available if it is listed.
        if(fromOrder.isPickedUp()==1) {
            readyForPickedUpOption.inactive = true
            completedOption.inactive = true
        }
        else if (fromOrder.isPickedUp()==2) {
            readyForPickedUpOption.inactive = true
        }

        val callback = ClickToLongPressForTakeoutListener(fromOrder,this)
        MPDialogManager.showCommonSelectListDialog(selectionList,localizedString(R.string.select_option),ctx,null,callback)
    }

    /**
     * Delivery version of the takeout menu: the same three options, with isDelivered in place of
     * isPickedUp deciding which are disabled.
     */
    private fun clickToLongPressForDelivery(fromOrder: CBOrder){
        val selectionList = ArrayList<MPMultiSelectDM>()
        var selection = MPMultiSelectDM()
        selection.identifier = "transferorder"
        selection.name = "Transfer Order"
        selection.showCheckBox = false
        selectionList.add(selection)

        selection = MPMultiSelectDM()
        selection.identifier = "readyfordelivery"
        selection.name = "Ready For Delivery"
        selection.showCheckBox = false
        selectionList.add(selection)

        var readyForDeliveryOption = selection

        selection = MPMultiSelectDM()
        selection.identifier = "completed"
        selection.name = "Completed"
        selection.showCheckBox = false
        val callback = ClickToLongPressForDeliveryListener(fromOrder,this)
        var completedOption = selection

        // Completed is listed only for closed orders.
        if (fromOrder.isClosed() == 1) {
            selectionList.add(selection)
        }

        // A delivered state of 1 disables both status options; a state of 2 disables only Ready
        // For Delivery.
        if(fromOrder.isDelivered()==1) {
            readyForDeliveryOption.inactive = true
            completedOption.inactive = true
        }
        else if (fromOrder.isDelivered()==2) {
            readyForDeliveryOption.inactive = true
        }

        MPDialogManager.showCommonSelectListDialog(selectionList,localizedString(R.string.select_option),ctx,null,callback)
    }

    /**
     * Shows the bar tab menu for an order model, which may be the built model from the quick-serve
     * branch.
     */
    private fun clickToLongPressTab(orderDM: MPOrderDM) {
        // The callbacks are positional. In order they handle: an ignored first action, renaming
        // the tab, deleting the tab (refunding first when it has a transaction), transferring it
        // to a table, merging it after refunding its authorised amount, and reopening the bar tab
        // dialog for editing. Transfer and merge refresh the list when they finish.
        MPDialogManager.showTabOptionListDialog(orderDM,{},{status, tabName ->
        changeTabNameForOrder(orderDM.orderID, tabName)
        },{status,cellDM->
            if (orderDM.tabTransID.isNotEmpty()){
                // A tab with a card transaction is refunded first, and the order is deleted only
                // after a successful refund.
                doCodeToRefundForBarTab(orderDM.tabTransID)
            }
            else{
                clickToDeleteOrder(orderDM.orderID,"serviceAreaLongPress")
            }
        },{
            // For the transfer action the order is reread, and the transfer is skipped when the
            // order is outdated or payment-locked.
            status, cbTable ->
            val order = CouchbaseDBHelper.getOrderByOrderID(orderDM.orderID,MPLocationManager.locationID)
            order?.let {
                if(MPDocLockManager.isOrderOutdated(order)){
                    MPDocLockManager.showOrderNotUpdatedMessage()
                    return@let
                }
                MPDocLockManager.isPaymentLocked(it.orderID){
                    if (!it){
                        MPServiceAreaManager.doCodeToTransferTabToTableLayout(order,cbTable){
                                _,_ ->
                            refreshOrder()
                        }
                    }
                }
            }
        },{ _, cbOrder ->
            MPServiceAreaManager.refundAuthAmountBeforeTabMerge(orderDM,cbOrder.orderID){_,_ ->
                refreshOrder()
            }
        },{status, cbOrder ->
            showStartBarTabPopup(cbOrder)
        })
    }

    /**
     * The order deleted is the one named in the refund response, not the list item, and only when
     * the refund reports success with a response.
     */
    private fun doCodeToRefundForBarTab(transID: String) {
        MPExecutionManager.doRefundForTab(ctx,transID){
            status, transactionID, response ->
            if(status && response != null)
                clickToDeleteOrder(response.transactionDetail!!.orderID,"serviceAreaRefundTab")
        }
    }

    /**
     * When the order being deleted is the one held by MPAddOrderManager, its local updating is
     * stopped and it is released first, so the manager no longer holds it. The list reloads
     * afterwards.
     */
    private fun clickToDeleteOrder(orderID : String?,fromSource : String){
        if(MPAddOrderManager.currentOrder?.orderID == orderID){
            MPAddOrderManager.stopLocalOrderUpdation()
            MPAddOrderManager.removeCurrentOrder()
        }
        // The source tag is passed through with the delete, so refund-driven and menu-driven
        // deletions can be told apart.
        CouchbaseDBHelper.deleteOrderByOrderID(orderID ?: "",fromSource)
        refreshOrder()
    }

    /**
     * A missing order is ignored. Only the tabName key is written, not the whole document.
     */
    private fun changeTabNameForOrder(orderID: String, name: String) {
        val order = CouchbaseDBHelper.getOrderByOrderID(orderID,MPLocationManager.locationID) ?: return
        order.tabName = name
        CouchbaseDBHelper.updateSelectedKeysForOrderLevelDocument(order.orderID, hashMapOf("tabName" to order.tabName))
        refreshOrder()
    }

    /**
     * Invoiced orders cannot change area. If the current area is not among the manager's areas,
     * nothing is shown.
     */
    private fun clickToChangeServiceAreaQuickServe(fromOrder: CBOrder){
        if(fromOrder.isInvoiced()==1){
            QMessage.showToast(localizedString(R.string.invoiced_order_can_not_be_modified))
            return
        }
        // The dialog is seeded with the area currently shown, found by ID in the manager's list.
        val serviceArea = MPServiceAreaManager.allServiceArea?.firstOrNull { it.serviceAreaID == serviceAreaID } ?: return

        // Moving from quick serve, the chosen area's type picks the conversion. A quick-serve
        // target is applied directly, while delivery, takeout and dining open their info or table
        // dialogs first. Other types do nothing.
        val callback: (CBServiceArea) -> Unit = {
            when (it.serviceAreaType){
                MPServiceAreaType.QUICK_SERVE.rawValue -> {
                    changeServiceAreaToQuickServe(fromOrder,it)
                }
                MPServiceAreaType.DELIVERY.rawValue -> {
                    changeServiceAreaToDelivery(fromOrder,it)
                }
                MPServiceAreaType.TAKEOUT.rawValue -> {
                    changeServiceAreaToTakeout(fromOrder,it)
                }
                MPServiceAreaType.DINING.rawValue -> {
                    changeServiceAreaToDining(fromOrder,it)
                }
            }
        }

        MPDialogManager.showServiceAreaListDialog(serviceArea,callback)
    }

    /**
     * Takeout version of the area-change entry. A takeout target keeps the order's delivery date
     * and skips the takeout dialog.
     */
    internal fun clickToChangeServiceAreaTakeOut(fromOrder: CBOrder){
        if(fromOrder.isInvoiced()==1){
            QMessage.showToast(localizedString(R.string.invoiced_order_can_not_be_modified))
            return
        }
        val serviceArea = MPServiceAreaManager.allServiceArea?.firstOrNull { it.serviceAreaID == serviceAreaID } ?: return
        val callback: (CBServiceArea) -> Unit = {
            when (it.serviceAreaType){
                MPServiceAreaType.DELIVERY.rawValue -> {
                    changeServiceAreaToDelivery(fromOrder,it)
                }
                MPServiceAreaType.TAKEOUT.rawValue -> {
                    changeServiceAreaFromTakeouttoTakeout(fromOrder,it)
                }
                MPServiceAreaType.QUICK_SERVE.rawValue -> {
                    changeServiceAreaToQuickServe(fromOrder,it)
                }
                MPServiceAreaType.DINING.rawValue -> {
                    changeServiceAreaToDining(fromOrder,it)
                }
            }
        }
        MPDialogManager.showServiceAreaListDialog(serviceArea,callback)
    }

    /**
     * Delivery version of the area-change entry. A delivery target reuses the stored delivery
     * details without reopening the delivery dialog.
     */
    internal fun clickToChangeServiceAreaDelivery(fromOrder: CBOrder){
        if(fromOrder.isInvoiced()==1){
            QMessage.showToast(localizedString(R.string.invoiced_order_can_not_be_modified))
            return
        }
        val serviceArea = MPServiceAreaManager.allServiceArea?.firstOrNull { it.serviceAreaID == serviceAreaID } ?: return
        val callback: (CBServiceArea) -> Unit = {

            when (it.serviceAreaType){
                MPServiceAreaType.QUICK_SERVE.rawValue -> {
                    changeServiceAreaToQuickServe(fromOrder,it)
                }
                MPServiceAreaType.TAKEOUT.rawValue -> {
                    changeServiceAreaToTakeout(fromOrder,it)
                }
                MPServiceAreaType.DINING.rawValue -> {
                    changeServiceAreaToDining(fromOrder,it)
                }
                MPServiceAreaType.DELIVERY.rawValue -> {
                    changeServiceAreaDeliveryToDelivery(fromOrder,it)
                }
            }
        }
        MPDialogManager.showServiceAreaListDialog(serviceArea,callback)
    }

    /**
     * Builds the change model from the stored order, then points it at the chosen area with the
     * QUICK_SERVE type before applying it.
     */
    private fun changeServiceAreaToQuickServe(fromOrder: CBOrder,forServiceArea : CBServiceArea){
        val orderModel = MPServiceAreaManager.getDisplayModelForQuickServe(fromOrder)
        orderModel.orderID = fromOrder.orderID
        orderModel.serviceAreaName = forServiceArea.name
        orderModel.serviceAreaID = forServiceArea.serviceAreaID
        orderModel.serviceAreaType = MPServiceAreaType.QUICK_SERVE
        changeServiceAreaToQuickServe(orderModel)
    }
    /**
     * Applies a change model to the stored order. A missing order is ignored.
     */
    private fun changeServiceAreaToQuickServe(model: MPServiceAreaSelectedModel){
        val order = CouchbaseDBHelper.getOrderByOrderID(model.orderID ?: "", MPLocationManager.locationID) ?: return
        // The previous area ID is captured before it is overwritten, because the cart-item step
        // needs both the old and the new area.
        val oldServiceAreaID = order.serviceAreaID

        // Empty parts are trimmed away. For example, "Ann" and "" give "Ann".
        order.customerName = "${model.firstName} ${model.lastName}".trim()
        order.serviceAreaType = model.serviceAreaType.rawValue
        order.serviceAreaID = model.serviceAreaID
        order.custAddress = model.street
        order.custCity = model.city
        order.custState = model.state
        order.custZip = model.zipCode
        order.custLandMark = model.landmark
        order.custPhoneNum = model.phoneNum
        order.sendTextAfterComplete = model.sendTextAfterComplete
        order.deliveryDate = model.deliveryDate
        order.serviceAreaName = model.serviceAreaName
        // For delivery models, a customer with no saved address first gets one created from the
        // model, and the order then takes the customer's first address ID.
        model.customerObj?.let { cust ->
            order.customerID = cust.customerID
            if(cust.addressList.isEmpty() && model.serviceAreaType == MPServiceAreaType.DELIVERY){
                createAddressModel(model,cust)
                order.custAddressID = cust.addressList.firstOrNull()
            }
            else if(model.serviceAreaType == MPServiceAreaType.DELIVERY){
                order.custAddressID = cust.addressList.firstOrNull()
            }
        }
        // Extra charges are recalculated for the new area before cart items are moved. The
        // navigation after it receives whatever handleCartItemOnChangeServiceArea returns.
        order.checkList = MPOrderHelper.setExtraChargeOnChangeServiceArea(order).checkList
        MPOrderHelper.handleCartItemOnChangeServiceArea(order, oldServiceAreaID).also { update ->
            MPCommonFunctions.goToOrderScreenAfterChangeServiceArea(update)
        }

    }

    /**
     * Same update as the quick-serve apply, plus guest count, table number and table layout. Guest
     * and table listeners outside this view call it.
     */
    fun changeServiceAreaToDining(model: MPServiceAreaSelectedModel){
        val order = CouchbaseDBHelper.getOrderByOrderID(model.orderID ?: "", MPLocationManager.locationID) ?: return
        val oldServiceAreaID = order.serviceAreaID

        order.customerName = "${model.firstName} ${model.lastName}".trim()
        order.serviceAreaType = model.serviceAreaType.rawValue
        order.serviceAreaID = model.serviceAreaID
        order.custAddress = model.street
        order.custLandMark = model.landmark
        order.custCity = model.city
        order.custState = model.state
        order.custZip = model.zipCode
        order.custPhoneNum = model.phoneNum
        order.sendTextAfterComplete = model.sendTextAfterComplete
        order.deliveryDate = model.deliveryDate
        order.serviceAreaName = model.serviceAreaName
        order.guest = model.guestCount
        order.tableNum = model.tableNum
        order.tableLayoutID = model.tableLayoutID

        model.customerObj?.let { cust ->
            order.customerID = cust.customerID
            if(cust.addressList.isEmpty() && model.serviceAreaType == MPServiceAreaType.DELIVERY){
                order.custAddressID = cust.addressList.firstOrNull()
            }
            else if(model.serviceAreaType == MPServiceAreaType.DELIVERY){
                order.custAddressID = cust.addressList.firstOrNull()
            }
        }

        // The table layout document gets this order's ID, linking the chosen table to the order.
        // Without a layout ID, no table is touched.
        if(model.tableLayoutID.isNotEmpty()){
            MPTableManager.updatePartialFieldsInLayoutID(model.tableLayoutID, hashMapOf<String, Any?>(
                Pair("orderID", order.orderID)
            ))
        }
        order.checkList = MPOrderHelper.setExtraChargeOnChangeServiceArea(order).checkList
        MPOrderHelper.handleCartItemOnChangeServiceArea(order, oldServiceAreaID).also { update ->
            MPCommonFunctions.goToOrderScreenAfterChangeServiceArea(update)
        }

    }

    /**
     * Dining needs a table, so the table picker opens instead of applying the change straight
     * away.
     */
    private fun changeServiceAreaToDining(fromOrder: CBOrder,forServiceArea : CBServiceArea){
        val orderModel = MPServiceAreaManager.getDisplayModelForQuickServe(fromOrder)
        orderModel.orderID = fromOrder.orderID
        orderModel.serviceAreaName = forServiceArea.name
        orderModel.serviceAreaID = forServiceArea.serviceAreaID
        orderModel.serviceAreaType = MPServiceAreaType.DINING
        showSelectTablePopup(orderModel)
    }
    /**
     * On table pick, the model takes the table and either the guest-count flow runs or the table
     * is reserved with one guest and the change is applied at once.
     */
    private fun showSelectTablePopup(model: MPServiceAreaSelectedModel) {
        MPDialogManager.showFreeTableDialog(model.serviceAreaID,localizedString(R.string.transfer_table), null){
            model.tableNum = it.tableNum
            model.tableLayoutID = it.layoutID
            // The configuration key defaults to 1, so the guest-count flow runs unless it is set
            // to another value.
            if(MPConfigurationManager.getConfigurationIntValueForKey("showGuestCountPopupForTable", 1) == 1){
                validateGuestCountPopup(model,it)
            }
            else{
                // The reservation marks the table busy and locked to this employee and terminal,
                // stamps the time and links the order.
                val data = hashMapOf<String, Any?>(
                    Pair("employeeID", MPEmployeeManager.getCurrentEmployee()?.empID),
                    Pair("empName", MPCommonFunctions.getCurrentEmployeeCombinedName()),
                    Pair("terminalID", MPTerminalManager.terminalID),
                    Pair("isLocked", 1),
                    Pair("guestCount", 1),
                    Pair("tableState", MPTableManager.MPTableLayoutState.BUSY.rawValue),
                    Pair("reservedAt", MPUtility.getCurrentMilliSecond()),
                    Pair("orderID",model.orderID),
                )
                MPTableManager.updatePartialFieldsInLayoutID(it.layoutID,data)
                // With the guest prompt turned off, the guest count is fixed at 1.
                val newModel = startTableAfterGuest(it,model,1)
                changeServiceAreaToDining(newModel)
            }
        }
    }

    /**
     * When table start is restricted for the employee, a manager PIN is asked for first; closing
     * the confirmation without accepting starts nothing.
     */
    private fun validateGuestCountPopup(model : MPServiceAreaSelectedModel,tableLayout: CBTableLayout) {
        if (MPCommonFunctions.getDisableTableStartPrivilage() == 1) {
            MPDialogManager.showSmallConfirmationDialog(
                localizedString(R.string.manager_pin),
                localizedString(R.string.ok),
                localizedString(R.string.you_are_not_authorized_to_start_table
                ), "", object : CommonListeners {
                    override fun onPositive() {
                        MPDialogManager.showManagerPinPadDialog(
                            "disableTableStart",
                            0,
                            ValidateGuestCountManagerPinListener(
                                this@MPServiceAreaOrderFragmentView,
                                tableLayout,
                                model
                            ))
                    }
                }
            )
        } else {
            // Unrestricted employees go straight to the guest-count prompt.
            showGuestCountPopup(tableLayout, model)
        }
    }

    /**
     * The table is reserved with one guest before the guest-count dialog opens;
     * ShowGuestCountPopupListener receives the layout, this view and the model.
     */
    fun showGuestCountPopup(
        layout: CBTableLayout,
        model: MPServiceAreaSelectedModel
    ) {
        val data = hashMapOf<String, Any?>(
            Pair("employeeID", MPEmployeeManager.getCurrentEmployee()?.empID),
            Pair("empName", MPCommonFunctions.getCurrentEmployeeCombinedName()),
            Pair("terminalID", MPTerminalManager.terminalID),
            Pair("isLocked", 1),
            Pair("guestCount", 1),
            Pair("tableState", MPTableManager.MPTableLayoutState.BUSY.rawValue),
            Pair("reservedAt", MPUtility.getCurrentMilliSecond()),
            Pair("orderID",model.orderID)
        )
        MPTableManager.updatePartialFieldsInLayoutID(layout.layoutID,data)
        // The dialog listener gets this view so it can continue the dining change after a count is
        // chosen.
        MPDialogManager.showSelectGuestCountDialog(ShowGuestCountPopupListener(layout, this@MPServiceAreaOrderFragmentView, model))
    }

    /**
     * Mutates the given model and returns the same instance, set to dining with the chosen table
     * and guest count.
     */
    internal fun startTableAfterGuest(layout : CBTableLayout,model: MPServiceAreaSelectedModel,guestCount : Int) : MPServiceAreaSelectedModel{
        model.serviceAreaType = MPServiceAreaType.DINING
        model.guestCount = guestCount
        model.tableNum = layout.tableNum
        model.tableLayoutID = layout.layoutID
        return model
    }

    /**
     * The delivery display model prefills the delivery dialog; the order changes only when that
     * dialog confirms.
     */
    private fun changeServiceAreaToDelivery(fromOrder: CBOrder,forServiceArea : CBServiceArea){
        val orderModel = MPServiceAreaManager.getDisplayModelForDeliveryServiceArea(fromOrder)
        showEnterDeliveryInfoView(orderModel,forServiceArea)
    }

    /**
     * Builds a change model straight from the stored delivery details and applies it without a
     * dialog.
     */
    private fun changeServiceAreaDeliveryToDelivery(fromOrder: CBOrder, forServiceArea: CBServiceArea) {
        val orderModel = MPServiceAreaManager.getDisplayModelForDeliveryServiceArea(fromOrder)
        val serviceObject = MPServiceAreaSelectedModel().apply {
            this.serviceAreaID = forServiceArea.serviceAreaID
            // The target's raw type is matched against MPServiceAreaType values; an unknown value
            // becomes NONE.
            this.serviceAreaType = MPServiceAreaType.values().firstOrNull { it.rawValue == forServiceArea.serviceAreaType }
                ?: MPServiceAreaType.NONE
            this.revCenterID = ""
            this.firstName = orderModel.customerObj?.firstName ?: ""
            this.lastName = orderModel.customerObj?.lastName ?: ""
            this.city = orderModel.city
            this.state = orderModel.state
            this.landmark = orderModel.landMark
            this.street = orderModel.street
            this.deliveryZoneID = orderModel.deliveryZoneID
            this.customerID = orderModel.customerObj?.customerID
            this.phoneNum = orderModel.phoneNumber
            this.addressID = orderModel.addressID
            this.zipCode = orderModel.zipCode
            this.orderID = orderModel.orderID
            this.deliveryDate = orderModel.deliveryDate
            this.serviceAreaName = forServiceArea.name.formatName()
        }
        // The conversion rereads the order by the orderID copied from the display model.
        changeQuickServeOrderToDeliveryOrder(serviceObject)
    }

    /**
     * The takeout display model, pointed at the chosen area, prefills the takeout dialog.
     */
    private fun changeServiceAreaToTakeout(fromOrder: CBOrder,forServiceArea : CBServiceArea){
        val orderModel = MPServiceAreaManager.getDisplayModelForTakeOutServiceArea(fromOrder)
        orderModel.orderID = fromOrder.orderID
        orderModel.serviceAreaName = forServiceArea.name
        orderModel.serviceAreaID = forServiceArea.serviceAreaID
        orderModel.serviceAreaType = MPServiceAreaType.TAKEOUT
        showEnterTakeoutInfoView(orderModel,forServiceArea)
    }

    /**
     * Takeout to takeout keeps the stored delivery date and applies without a dialog; a null date
     * becomes 0.0.
     */
    private fun changeServiceAreaFromTakeouttoTakeout(fromOrder: CBOrder,forServiceArea : CBServiceArea){
        val orderModel = MPServiceAreaManager.getDisplayModelForTakeOutServiceArea(fromOrder)
        orderModel.orderID = fromOrder.orderID
        orderModel.serviceAreaName = forServiceArea.name
        orderModel.serviceAreaID = forServiceArea.serviceAreaID
        orderModel.serviceAreaType = MPServiceAreaType.TAKEOUT
        orderModel.deliveryDate = fromOrder.deliveryDate
        changeQuickServeOrderToTakeoutOrder(orderModel,orderModel.customerObj,orderModel.deliveryDate ?: 0.0,forServiceArea)
    }

    /**
     * Opens the takeout dialog with no model for a brand-new order. On confirm, a fresh pre-order
     * is filled with this area and the customer, without any address.
     */
    private fun createServiceAreaTakeout(serviceArea: CBServiceArea){
        val callback = object : ShipListener{
            override fun onCreateTakeoutOrder(
                cbCustomer: CBCustomer?,
                currentModel: MPServiceAreaSelectedModel
            ) {
                MPAddOrderManager.removeCurrentOrder()
                MPAddOrderManager.clearPreOrder()
                MPAddOrderManager.createPreOrder()
                MPAddOrderManager.preOrder?.serviceAreaID = serviceAreaID
                MPAddOrderManager.preOrder?.serviceAreaName = serviceAreaName
                MPAddOrderManager.preOrder?.serviceAreaType = serviceAreaType
                MPAddOrderManager.preOrder?.customerName =
                    (if (cbCustomer?.lastName?.isNotEmpty() == true) {
                        "${cbCustomer.firstName} ${cbCustomer.lastName}"
                    } else cbCustomer?.firstName)?.formatName()
                MPAddOrderManager.preOrder?.custPhoneNum = cbCustomer?.mobilePhone
                MPAddOrderManager.preOrder?.customerID = cbCustomer?.customerID
                MPAddOrderManager.preOrder?.deliveryDate = currentModel.deliveryDate
                if(cbCustomer != null) {
                    MPOrderHelper.setCurrentCustomer(cbCustomer)
                    MPCustomerManager.getCustomerNotesByCustomerID(cbCustomer.customerID ?: "")
                }
                MPServiceAreaManager.goToOrderScreenFromNewOrderStart()
            }
        }
        // A null model tells the dialog there is no existing order to prefill.
        MPDialogManager.showTakeoutDialog(null,serviceArea,callback)
    }

    /**
     * Opens the takeout dialog prefilled with the existing order. On confirm, the order converts
     * using the chosen customer and date; a missing date becomes 0.0.
     */
    private fun showEnterTakeoutInfoView(dm : MPServiceAreaSelectedModel,serviceArea: CBServiceArea){
        val callback = object : ShipListener{
            override fun onCreateTakeoutOrder(
                cbCustomer: CBCustomer?,
                currentModel: MPServiceAreaSelectedModel
            ) {
                changeQuickServeOrderToTakeoutOrder(dm,cbCustomer,currentModel.deliveryDate ?: 0.0,serviceArea)
            }
        }
        MPDialogManager.showTakeoutDialog(dm,serviceArea,callback)
    }
    /**
     * Rewrites the stored order as a takeout or other-area order using the dialog's customer and
     * date. A missing order is ignored. Also called from outside this view.
     */
    fun changeQuickServeOrderToTakeoutOrder(dm: MPServiceAreaSelectedModel, cbCustomer: CBCustomer?, deliveryDate : Double,serviceArea: CBServiceArea){
        val order = CouchbaseDBHelper.getOrderByOrderID(dm.orderID ?: "", MPLocationManager.locationID) ?: return
        val oldServiceAreaID = order.serviceAreaID
        // Each name part is formatted separately and empty ones are trimmed; a null customer gives
        // an empty name and leaves the customer ID as it was.
        order.customerName = "${cbCustomer?.firstName?.formatName() ?: ""} ${cbCustomer?.lastName?.formatName() ?: ""}".trim()
        order.serviceAreaType = serviceArea.serviceAreaType
        order.serviceAreaID = serviceArea.serviceAreaID
        order.custAddress = dm.street
        order.custCity = dm.city
        order.custState = dm.state
        order.custZip = dm.zipCode
        order.custLandMark = dm.landmark
        order.custPhoneNum = dm.phoneNum
        order.deliveryDate = deliveryDate
        order.serviceAreaName = serviceArea.name.formatName()

        // The address ID is set only when the target area is a delivery area; it is then the
        // customer's first address, or null when there is none.
        cbCustomer?.let { cust ->
            order.customerID = cust.customerID
            if(cust.addressList.isEmpty() && serviceArea.serviceAreaType == MPServiceAreaType.DELIVERY.rawValue){
                order.custAddressID = cust.addressList.firstOrNull()
            }
            else if(serviceArea.serviceAreaType == MPServiceAreaType.DELIVERY.rawValue){
                order.custAddressID = cust.addressList.firstOrNull()
            }
        }
        order.checkList = MPOrderHelper.setExtraChargeOnChangeServiceArea(order).checkList
        MPOrderHelper.handleCartItemOnChangeServiceArea(order, oldServiceAreaID).also { update ->
            MPCommonFunctions.goToOrderScreenAfterChangeServiceArea(update)
        }

    }

    /**
     * ShowEnterDeliveryInfoListener gets the prefilled model, the area and this view, and finishes
     * the conversion when the dialog confirms.
     */
    private fun showEnterDeliveryInfoView(dm : MPDeliveryEnterInfoPopupDM,serviceArea: CBServiceArea){
        MPDialogManager.showShipOrDeliveryDialog(serviceArea.serviceAreaID,dm,ShowEnterDeliveryInfoListener(dm, serviceArea,this))
    }

    /**
     * Rewrites the stored order from a delivery change model, formatting each name part. A missing
     * order is ignored.
     */
    fun changeQuickServeOrderToDeliveryOrder(model: MPServiceAreaSelectedModel) {
        val order = CouchbaseDBHelper.getOrderByOrderID(model.orderID ?: "", MPLocationManager.locationID) ?: return
        val oldServiceAreaID = order.serviceAreaID
        order.customerName = "${(model.firstName.formatName())} ${(model.lastName.formatName())}".trim()
        order.serviceAreaType = model.serviceAreaType.rawValue
        order.serviceAreaID = model.serviceAreaID
        order.custAddress = model.street
        order.custCity = model.city
        order.custLandMark = model.landmark
        order.custState = model.state
        order.custZip = model.zipCode
        order.custPhoneNum = model.phoneNum
        order.deliveryDate = model.deliveryDate
        order.serviceAreaName = model.serviceAreaName
        model.customerObj?.let { cust ->
            order.customerID = cust.customerID
            if(cust.addressList.isEmpty() && model.serviceAreaType == MPServiceAreaType.DELIVERY){
                order.custAddressID = cust.addressList.firstOrNull()
            }
            else if(model.serviceAreaType == MPServiceAreaType.DELIVERY){
                order.custAddressID = cust.addressList.firstOrNull()
            }
        }
        order.checkList = MPOrderHelper.setExtraChargeOnChangeServiceArea(order).checkList
        MPOrderHelper.handleCartItemOnChangeServiceArea(order, oldServiceAreaID).also { update ->
            MPCommonFunctions.goToOrderScreenAfterChangeServiceArea(update)
        }
    }

    /**
     * Creates and saves a delivery address from the model, then appends its ID to the customer
     * object's address list, so the caller can read it with firstOrNull.
     */
    private fun createAddressModel(model: MPServiceAreaSelectedModel, cust: CBCustomer) {
        // Starts from an object built from an empty map so all other fields get their defaults.
        val addressDataMap = CBAddress().getObjectFromDictonary(hashMapOf())
        addressDataMap.address1 = model.street ?: ""
        addressDataMap.address2 = model.addressLine2 ?: ""
        addressDataMap.city = model.city ?: ""
        addressDataMap.state = model.state ?: ""
        addressDataMap.zip = model.zipCode ?: ""
        addressDataMap.landMark = model.landmark
        addressDataMap.createdBy = MPEmployeeManager.getCurrentEmployee()?.empID ?: ""
        addressDataMap.locationID = MPLocationManager.locationID
        addressDataMap.status = 1
        addressDataMap.type = "delivery"
        val address = MPCustomerManager.createSingleAddress(addressDataMap)
        // Only the in-memory customer's list is extended here.
        cust.addressList.add(address.addressID)
    }

    /**
     * The cart refresh is posted 100 ms after navigation, on the main thread. Detaching the view
     * cancels it.
     */
    private fun navigateToOrderScreen(){
        MPCommonFunctions.goToOrderScreen()
        handler.postDelayed({
            MPAddOrderManager.refreshCartUI()
        }, 100)
    }

    /**
     * Loads a full page and replaces the list. The previous callback is cleared and a new one set,
     * so results for an older request reach only the newest callback. Example: a refresh from 0
     * that returns 50 leaves the offset at 50 and more pages allowed.
     */
    override fun onOrderRefresh(offSet: Int) {
        currentOffset = offSet
        isLoading = true
        MPServiceAreaManager.setOrderListCallback(null)
        MPServiceAreaManager.setOrderListCallback { data ->
            setItems(data.first)
            isLoading = false
            currentOffset += data.second
            // A page with fewer than 50 orders, for example 37, marks the list as complete.
            allItemsLoaded = data.second < 50
        }

        // The request carries the area, the search text and the offset; results come back through
        // the callback set above.
        MPServiceAreaManager.getOrdersListForServiceArea(serviceAreaType,serviceAreaID,serviceAreaName,currentSearchText,currentOffset)

    }
    /**
     * Appends the next page at currentOffset. At most the last 50 orders of the result are added.
     */
    private fun loadMoreItems() {
        isLoading = true
        MPServiceAreaManager.setOrderListCallback(null)
        MPServiceAreaManager.setOrderListCallback { data ->
            val newItems = data.first.takeLast(50)
            isLoading = false
            allItemsLoaded = data.second < 50
            currentOffset += data.second
            showLogs("MPCATALOGUEVIEW","new size: ${newItems.size}  / 50 total ${itemList.size}")
            addItems(newItems)
        }
        MPServiceAreaManager.getOrdersListForServiceArea(serviceAreaType,serviceAreaID,serviceAreaName,currentSearchText,currentOffset)
    }

    /**
     * Replaces every item with separate remove and insert notifications. An empty result clears
     * the grid.
     */
    private fun setItems(newItems: List<MPOrderDM>) {
        val oldSize = itemList.size
        itemList.clear()
        // The removal is announced with the size from before clearing, so the adapter's count
        // matches the list at each step.
        adapter?.notifyItemRangeRemoved(0, oldSize)

        itemList.addAll(newItems)
        adapter?.notifyItemRangeInserted(0, itemList.size)
    }
    /**
     * Appends after the current last item and announces only that new range, leaving existing
     * cells alone.
     */
    private fun addItems(newItems: List<MPOrderDM>) {
        val start = itemList.size
        itemList.addAll(newItems)
        val newCount = newItems.size
        adapter?.notifyItemRangeInserted(start, newCount)
    }

    /**
     * Starts a new order of the selected area's kind. Quick serve opens the order screen with a
     * fresh pre-order, bar opens the tab dialog, delivery opens the delivery dialog and takeout
     * the takeout dialog. Other types do nothing.
     */
    override fun onOpenServiceAreaOrder() {
        when {
            serviceAreaType == MPServiceAreaType.QUICK_SERVE.rawValue -> {
                MPAddOrderManager.removeCurrentOrder()
                MPAddOrderManager.clearPreOrder()
                MPAddOrderManager.createPreOrder()
                MPAddOrderManager.preOrder?.serviceAreaID = serviceAreaID
                MPAddOrderManager.preOrder?.serviceAreaName = serviceAreaName
                MPAddOrderManager.preOrder?.serviceAreaType = serviceAreaType
                MPServiceAreaManager.goToOrderScreenFromNewOrderStart()
            }
            serviceAreaType == MPServiceAreaType.BAR.rawValue -> {
                showStartBarTabPopup(null)
            }
            serviceAreaType == MPServiceAreaType.DELIVERY.rawValue -> {
                // This view is the dialog's ShipListener, so a confirmed delivery reaches
                // onCreateDeliveryOrder.
                MPDialogManager.showShipOrDeliveryDialog(serviceAreaID,null,this)
            }
            serviceAreaType == MPServiceAreaType.TAKEOUT.rawValue -> {
                // Takeout needs the stored area document; without it the button does nothing.
                cbServiceArea?.let { createServiceAreaTakeout(it) }
            }
        }
    }

    /**
     * A null order opens the dialog for a new tab; an order opens it for editing that tab.
     */
    private fun showStartBarTabPopup(order : CBOrder?) {
        MPDialogManager.showBarTabDialog(order,ShowStartBarTabListener(order, this))
    }

    /**
     * Adapter selection taps arrive here and pass to the outer listener through the weak
     * reference.
     */
    override fun clickDelegateToShowEditDeliveryView(serviceAreaDM: MPServiceAreaDM?, status: Boolean) {
        val listener = listenerRef.get()
        listener?.clickDelegateToShowEditDeliveryView(serviceAreaDM,status)
    }

    /**
     * Clears the local selected flags and all four selection lists on MPServiceAreaManager, so any
     * other code reading those lists sees them empty too.
     */
    private fun unselectAllItems(){
        itemList.forEach { it.selected = false }
        MPServiceAreaManager.aryMarkPickedUpOrder.clear()
        MPServiceAreaManager.aryMarkDeliveredOrder.clear()
        MPServiceAreaManager.aryMarkQuickServeOrder.clear()
        MPServiceAreaManager.dictNotifyUser.clear()
    }

    /**
     * Every search restarts from the first page, replacing the list.
     */
    fun filterBySearch(text: String) {
        currentOffset = 0
        currentSearchText = text
        onOrderRefresh(currentOffset)
    }

    /**
     * Releases the grid's adapter, the items, pending order requests and the delayed cart refresh.
     * setupRecyclerView can reattach the same adapter later, and a refresh reloads the items.
     */
    override fun onDetachedFromWindow() {
        rvItems.adapter = null
        itemList.clear()
        MPServiceAreaManager.cancelAllOrders()
        handler.removeCallbacksAndMessages(null)

        super.onDetachedFromWindow()
    }

    /**
     * Back presses are ignored by this view.
     */
    override fun onBackButtonClicked() {

    }

    /**
     * Inner adapter that reads itemList, showHideDelivery and currentServiceArea from the
     * enclosing view. Its listener receives edit-view requests and order opens.
     */
    inner class MPServiceAreaOrderAdapter(private val listener: OrderListeners) : RecyclerView.Adapter<MPServiceAreaOrderAdapter.MyViewHolder>(){

        /**
         * Click and long-click handlers are set once per holder and read the current binding
         * position on each event.
         */
        inner class MyViewHolder(val viewGrp: MPServiceAreaOrderItemView) : RecyclerView.ViewHolder(viewGrp){
            var mainView: MPServiceAreaOrderItemView = viewGrp

            init {
                viewGrp.setOnClickListener{
                    // During removal animations the position can be NO_POSITION; such taps are
                    // ignored.
                    val adapterPosition = bindingAdapterPosition
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        val curr = itemList[adapterPosition]
                        // In selection mode a tap toggles the order in the list that matches the
                        // area type: delivered for delivery, picked-up for takeout, and the
                        // quick-serve list for quick serve. Edit-view requests go to the listener.
                        if (showHideDelivery){
                            if (currentServiceArea != null && MPServiceAreaType.DELIVERY.rawValue == currentServiceArea?.serviceAreaType) {
                                // Delivery orders that report they cannot be selected show a
                                // balance-pending message and stay unselected.
                                if (!curr.canBeSelected){
                                    QMessage.showToast(localizedString(R.string.balance_pending))
                                    return@setOnClickListener
                                }
                                // Whether the order is already marked decides between removing and
                                // adding it.
                                val find = MPServiceAreaManager.aryMarkDeliveredOrder.firstOrNull {
                                    it == curr.orderID
                                }
                                if (find != null) {
                                    // The size is checked before removal. Example: select A (size
                                    // 1, show), select B (size 2, no call), deselect A (size 2,
                                    // true), deselect B (size 1, false, so the edit view hides).
                                    if (MPServiceAreaManager.aryMarkDeliveredOrder.size == 1) {
                                        listener.clickDelegateToShowEditDeliveryView(currentServiceArea, false)
                                    } else {
                                        listener.clickDelegateToShowEditDeliveryView(currentServiceArea, true)
                                    }
                                    curr.selected = false
                                    val index = MPServiceAreaManager.aryMarkDeliveredOrder.indexOfFirst {
                                        it == curr.orderID
                                    }
                                    if (index != -1) {
                                        MPServiceAreaManager.aryMarkDeliveredOrder.removeAt(index)
                                    }
                                    val i = MPServiceAreaManager.dictNotifyUser.indexOfFirst { notifyy ->
                                        notifyy["orderId"] == curr.orderID
                                    }
                                    if (i != -1) {
                                        MPServiceAreaManager.dictNotifyUser.removeAt(i)
                                    }
                                } else {
                                    // Marking an order adds it to the shared delivered list. It
                                    // appends an entry for this order to dictNotifyUser.
                                    MPServiceAreaManager.aryMarkDeliveredOrder.add(curr.orderID)
                                    MPServiceAreaManager.dictNotifyUser.add(hashMapOf("orderId" to curr.orderID, "Phone" to curr.phone))
                                    curr.selected = true
                                    // The edit view is requested to show only when this selection
                                    // is the first one.
                                    if (MPServiceAreaManager.aryMarkDeliveredOrder.size == 1) {
                                        listener.clickDelegateToShowEditDeliveryView(currentServiceArea, true)
                                    }
                                }
                                notifyDataSetChanged()
                            }
                            else if(currentServiceArea != null && MPServiceAreaType.TAKEOUT.rawValue == currentServiceArea?.serviceAreaType) {
                                val find = MPServiceAreaManager.aryMarkPickedUpOrder.firstOrNull {
                                    it == curr.orderID
                                }
                                if (find != null) {
                                    if (MPServiceAreaManager.aryMarkPickedUpOrder.size == 1) {
                                        listener.clickDelegateToShowEditTakeOutView(currentServiceArea, false)
                                    } else {
                                        listener.clickDelegateToShowEditTakeOutView(currentServiceArea, true)
                                    }
                                    curr.selected = false
                                    val index = MPServiceAreaManager.aryMarkPickedUpOrder.indexOfFirst {
                                        it == curr.orderID
                                    }
                                    if (index != -1) {
                                        MPServiceAreaManager.aryMarkPickedUpOrder.removeAt(index)
                                    }
                                    val i = MPServiceAreaManager.dictNotifyUser.indexOfFirst { notifyy ->
                                        notifyy["orderId"] == curr.orderID
                                    }
                                    if (i != -1) {
                                        MPServiceAreaManager.dictNotifyUser.removeAt(i)
                                    }
                                } else {
                                    MPServiceAreaManager.aryMarkPickedUpOrder.add(curr.orderID)
                                    MPServiceAreaManager.dictNotifyUser.add(hashMapOf("orderId" to curr.orderID, "Phone" to curr.phone))
                                    curr.selected = true
                                    if (MPServiceAreaManager.aryMarkPickedUpOrder.size == 1) {
                                        listener.clickDelegateToShowEditTakeOutView(currentServiceArea, true)
                                    }
                                }
                                notifyDataSetChanged()
                            }
                            else if(currentServiceArea != null && MPServiceAreaType.QUICK_SERVE.rawValue == currentServiceArea?.serviceAreaType) {
                                val find = MPServiceAreaManager.aryMarkQuickServeOrder.firstOrNull {
                                    it == curr.orderID
                                }
                                if (find != null) {
                                    if (MPServiceAreaManager.aryMarkQuickServeOrder.size == 1) {
                                        listener.clickDelegateToShowEditTakeOutView(currentServiceArea, false)
                                    } else {
                                        listener.clickDelegateToShowEditTakeOutView(currentServiceArea, true)
                                    }
                                    curr.selected = false
                                    val index = MPServiceAreaManager.aryMarkQuickServeOrder.indexOfFirst {
                                        it == curr.orderID
                                    }
                                    if (index != -1) {
                                        MPServiceAreaManager.aryMarkQuickServeOrder.removeAt(index)
                                    }
                                    val i = MPServiceAreaManager.dictNotifyUser.indexOfFirst { notifyy ->
                                        notifyy["orderId"] == curr.orderID
                                    }
                                    if (i != -1) {
                                        MPServiceAreaManager.dictNotifyUser.removeAt(i)
                                    }
                                } else {
                                    MPServiceAreaManager.aryMarkQuickServeOrder.add(curr.orderID)
                                    // Here dictNotifyUser is replaced by a new list with just this
                                    // order's entry, rather than appended to as in the other
                                    // branches.
                                    MPServiceAreaManager.dictNotifyUser = arrayListOf(hashMapOf("orderId" to curr.orderID, "Phone" to curr.phone))
                                    curr.selected = true
                                    if (MPServiceAreaManager.aryMarkQuickServeOrder.size == 1) {
                                        listener.clickDelegateToShowEditTakeOutView(currentServiceArea, true)
                                    }
                                }
                                notifyDataSetChanged()
                            }
                        }
                        else{
                            // Outside selection mode the order opens only if the lock check
                            // reports it open; the check answers through a callback.
                            MPDocLockManager.isOrderLockOpen(curr.orderID){
                                status, _ ->
                                if (status) listener.onClosedOrderSelected(curr.orderID)
                            }
                            // The customer display's temporary customer info is cleared right
                            // away, without waiting for the lock result.
                            if (MPCommonFunctions.getEnableViewRewardsOnCDSHome() == 1) {
                                MPCDSManager.clearTempCustomerInfo()
                            }
                        }
                    }
                }
                // A long press passes the listed model to onLongPressedOrder. Returning true
                // consumes the event, so the click listener does not also fire.
                mainView.setOnLongClickListener{
                    val adapterPosition = bindingAdapterPosition
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        onLongPressedOrder(itemList[adapterPosition])
                    }
                    true
                }
            }

            fun setDataForView(item: MPOrderDM){
                mainView.setDataForView(item)
            }

            fun setFrameOfView(){
                mainView.setFrameOfActivityView()
            }
        }

        /**
         * Each cell's width splits the parent's measured width after span + 1 small gaps. For
         * example, 1000 px, a 10 px gap and 4 columns give (1000 - 50) / 4 = 237 px.
         */
        override fun onCreateViewHolder (parent: ViewGroup, viewType: Int): MyViewHolder {
            val v = MPServiceAreaOrderItemView(parent.context, listener)
            v.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalSmallPadding(),
                0,
                (parent.measuredWidth - MPUtility.kDefaultInternalSmallPadding()*(Constants.serviceAreaSpanCount + 1)) / Constants.serviceAreaSpanCount
            )
            // The minimum height comes from MPUtility, so short orders keep the same cell height.
            v.minimumHeight = MPUtility.getRequiredServiceAreaOrderHeight()
            val params = v.layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = MPUtility.kDefaultInternalSmallPadding()

            return MyViewHolder(v)
        }

        /**
         * Each bind sets the data first and then the cell's frame, since the frame step runs on
         * the cell after its data is in place.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val data = itemList[position]
            holder.setDataForView(data)
            holder.setFrameOfView()
        }

        /**
         * Counts directly from itemList, so list changes must be announced through the notify
         * calls in setItems and addItems.
         */
        override fun getItemCount(): Int {
            return itemList.size
        }

    }


}
