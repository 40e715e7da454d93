/*
 * Shows a service-area screen with three parts: a top bar, a bottom strip of service-area buttons,
 * and a middle area that holds either an order list or a table view for the chosen area. Picking a
 * bottom-bar button records the area's ID and type and refreshes the top bar.
 * loadOrderListServiceArea and loadTableServiceArea each rebuild the middle view from scratch.
 * Turning edit mode on swaps the bottom bar for an MPDeliveryEditView. That view's delegate
 * callbacks mark orders, notify customers or open a message dialog, and then bring the bottom bar
 * back. Every visibility change ends in setFrameOfActivityView, and network calls run on an IO
 * scope that is cancelled when the view detaches.
 */
package com.torsabex.quanticpos.views.servicearea.listing

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.HorizontalScrollView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.callbacks.OrderListeners
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper3
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.phoneHeight
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPCustomerManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.model.MPDeliveryEditView
import com.torsabex.quanticpos.model.cbmodels.CBServiceArea
import com.torsabex.quanticpos.model.datamodels.MPServiceAreaDM
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.servicearea.MPServiceAreaBottomBar
import com.torsabex.quanticpos.views.servicearea.ServiceAreaListener
import com.torsabex.quanticpos.views.table.MPTableView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

/**
 * Passes itself as the delegate to every MPDeliveryEditView it creates, and as the second argument
 * to every MPServiceAreaOrderFragmentView it creates.
 */
class MPServiceAreaView(
    private val ctx: Context,
    private val listeners: ServiceAreaListener
) : MPBaseView(ctx), MPDeliveryEditView.MPDeliveryEditViewDelegate, OrderListeners {

    //Custom view Local
    private val vwBottomBar: MPServiceAreaBottomBar
    /**
     * Assigned in initializeAllView during init. designActivityView and the bottom-bar callback
     * both read it, so designActivityView has to run after the assignment, as initializeAllView
     * arranges.
     */
    lateinit var vwTopBar: MPServiceAreaTopBar
    /**
     * After either load method runs, at most one of orderListView and tableOrderView is non-null,
     * because each load removes both and creates only its own kind.
     */
    var orderListView: MPServiceAreaOrderFragmentView? = null
    var tableOrderView: MPTableView? = null
    /**
     * Non-null only while edit mode is open. Every close path removes it from contentView and sets
     * it back to null.
     */
    private var vwDeliveryEdit: MPDeliveryEditView? = null
    /**
     * Private copy of the last list given to updateList, so the caller can change its own list
     * without affecting the buttons built from this one.
     */
    private val itemList: ArrayList<MPServiceAreaDM> = ArrayList()
    /**
     * The JvmName rename is needed because the generated setter would have the same JVM signature
     * as the explicit setCustomerID function below.
     */
    var customerID: String? = null
        @JvmName("customerIDValue") set

    /**
     * Renamed for the same reason as customerID's setter: its getter would otherwise clash with
     * the getTopBar function at the end of the class.
     */
    val topBar: MPServiceAreaTopBar @JvmName("topBarValue") get() = vwTopBar

    /**
     * loadTableServiceArea reads this value when it configures the table, so a change only reaches
     * the next table load.
     */
    fun setCustomerID(id: String?) {
        customerID = id
    }

    //Variable Related
    var currentServiceAreaType: MPServiceAreaType = MPServiceAreaType.NONE
    /**
     * Empty until a bottom-bar selection or an initial load sets it. While it matches no stored
     * area, showDeliveryEdit returns without doing anything.
     */
    var currentServiceAreaID: String = ""

    //Scrollview
    private val scrollView: HorizontalScrollView = HorizontalScrollView(ctx)
    private val contentView: MPBaseView = MPBaseView(ctx)

    //Listeners
    private val listenerRef = WeakReference(listeners)
    /**
     * Posts delayed work to the main thread. onDetachedFromWindow clears every pending post.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * With a SupervisorJob, one failed child launch does not cancel the others. Once the scope is
     * cancelled on detach, any later launch is cancelled immediately.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.IO + job)

    init {
        // Forwards the selection first, then updates local state. A null area yields an empty ID
        // and type NONE.
        vwBottomBar = MPServiceAreaBottomBar(ctx, object : ServiceAreaListener {
            override fun onServiceSelect(serviceArea: MPServiceAreaDM?) {
                listenerRef.get()?.onServiceSelect(serviceArea)

                currentServiceAreaID = serviceArea?.serviceAreaID ?: ""
                // Finds the enum constant whose rawValue equals the area's serviceAreaType. When
                // no constant matches, the type becomes NONE.
                currentServiceAreaType = MPServiceAreaType.values().firstOrNull { it.rawValue == serviceArea?.serviceAreaType } ?: MPServiceAreaType.NONE
                vwTopBar.refreshTopBarByServiceArea(currentServiceAreaType)
                vwTopBar.setFrameOfView()
            }
        })

        // Has to run after vwBottomBar is assigned above, because it adds that bar to contentView.
        initializeAllView()
    }


    /**
     * Builds this nesting: bottom bar inside contentView, contentView inside scrollView,
     * scrollView inside this view. The top bar is added last, so it is the final child and draws
     * over the scroll view wherever they overlap.
     */
    private fun initializeAllView() {
        contentView.addView(vwBottomBar)
        scrollView.addView(contentView)
        // Stretches contentView to fill the scroll view's viewport whenever it would otherwise be
        // narrower.
        scrollView.isFillViewport = true
        addView(scrollView)

        vwTopBar = MPServiceAreaTopBar(ctx, listeners).also { addView(it) }
        orderListView?.hide()
        tableOrderView?.hide()

        designActivityView()

        isFocusable = true
        isFocusableInTouchMode = true
    }

    /**
     * The flavor checks run in order and the first match sets the background. Only the EPAY flavor
     * also gets a bordered contentView.
     */
    private fun designActivityView() {
        if (MPUtility.isJustkbPOSFlavor()) {
            setBackgroundColor(MPTheme.primaryColor)
        } else if (MPUtility.isEPAYPOSFlavor()) {
            setBackgroundColor(MPTheme.whiteColor)
        } else if(MPUtility.isNextEraPOSFlavor()){
            setBackgroundColor(MPTheme.darkColor)
        } else {
            setBackgroundColor(MPTheme.highlightColor)
        }

        if (MPUtility.isEPAYPOSFlavor()) {
            contentView.addBorderWithBg(MPTheme.borderGrayColor, MPTheme.whiteColor, borderWidth = MPUtility.kDefaultBorderWidth())
        }

        vwTopBar.setTitleForHeader(localizedString(R.string.service_area))
    }

    /**
     * Positions every child from this view's own layoutParams width and height, so a caller must
     * set those params before calling. Example: width 1000, height 800, top bar height 100 and
     * peek height 64. The top bar then sits at 0,0 with size 1000x100, the scroll strip at y 736
     * with height 64, and a visible middle view at y 100 with size 1000x636.
     */
    fun setFrameOfActivityView() {
        val topViewX = 0
        val topViewY = 0
        val topWidth = layoutParams.width
        val topHeight = layoutParams.height
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(topViewX, topViewY, topWidth, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()

        val bottomViewPeekHeight = vwBottomBar.requiredServiceAreaItemHeight
        val bottomBarNeedWidth = vwBottomBar.requiredWidth
        // If the bar needs more width than is available (for example 1200 against 1000), it starts
        // at the small default padding. Otherwise MPUtility.centerOrigin positions it.
        val bottomBarViewX = if (bottomBarNeedWidth > topWidth) MPUtility.kDefaultInternalSmallPadding()
                else MPUtility.centerOrigin(topWidth, bottomBarNeedWidth)
        // Pins the strip to the bottom edge: total height minus the bar's item height.
        val bottomBarViewY = topHeight - bottomViewPeekHeight
        val bottomWidth = topWidth
        val bottomHeight = bottomViewPeekHeight

        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(0, bottomBarViewY, bottomWidth, bottomHeight)
        // HorizontalScrollView is a FrameLayout, so its child takes FrameLayout params. Here they
        // span the full strip.
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, bottomWidth, bottomHeight)

        // The bottom bar is hidden while editing, so it is only laid out when visible.
        if (vwBottomBar.visibility == VISIBLE) {
            //Bottom
            vwBottomBar.layoutParams = MPUtility.getConstraintLayoutParam(bottomBarViewX, 0, bottomBarNeedWidth, bottomViewPeekHeight)
            vwBottomBar.setFrameOfActivityView()
        }

        // The edit view takes the whole strip at x 0, in the space the bottom bar would otherwise
        // use.
        if (vwDeliveryEdit?.visibility == VISIBLE) {
            vwDeliveryEdit?.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, bottomWidth, bottomViewPeekHeight)
            vwDeliveryEdit?.setLayoutParamsForViews()
        }

        // The middle view fills the space between the top bar and the bottom strip. If both middle
        // views were visible, only the order list would be laid out.
        if (orderListView?.visibility == VISIBLE) {
            val middleViewX = 0
            val middleViewY = topViewY + vwTopBar.requiredHeight
            val middleWidth = topWidth
            val middleHeight = topHeight - vwTopBar.requiredHeight - bottomViewPeekHeight
            orderListView?.layoutParams = MPUtility.getConstraintLayoutParam(middleViewX, middleViewY, middleWidth, middleHeight)
            orderListView?.setFrameOfActivityView()
        } else if (tableOrderView?.visibility == VISIBLE) {
            val middleViewX = 0
            val middleViewY = topViewY + vwTopBar.requiredHeight
            val middleWidth = topWidth
            val middleHeight = topHeight - vwTopBar.requiredHeight - bottomViewPeekHeight
            tableOrderView?.layoutParams = MPUtility.getConstraintLayoutParam(middleViewX, middleViewY, middleWidth, middleHeight)
            tableOrderView?.setFrameOfActivityView()
        }
    }

    /**
     * 8 percent of phoneHeight, truncated to an Int. For example, 1920 gives 153.6, which becomes
     * 153.
     */
    fun getRequiredServiceAreaItemHeight(): Int = (0.08 * phoneHeight).toInt()

    //List
    fun updateList(newList: ArrayList<MPServiceAreaDM>) {
        itemList.clear()
        itemList.addAll(newList)
        createBottomButtons()
    }

    /**
     * Discards both middle views and creates a fresh order list every time it is called. Only the
     * initial load sets the current ID and type here; at other times they come from the bottom-bar
     * callback.
     */
    fun loadOrderListServiceArea(mpServiceAreaDM: MPServiceAreaDM, isInitial: Boolean = false) {
        vwTopBar.setTitleForHeader(formatName(mpServiceAreaDM.name))

        tableOrderView?.removeAllViews()
        orderListView?.removeAllViews()

        removeView(tableOrderView)
        removeView(orderListView)

        orderListView = null
        orderListView = MPServiceAreaOrderFragmentView(ctx, this)

        // Clearing the table reference means setFrameOfActivityView lays out only the new order
        // list.
        tableOrderView?.hide()
        tableOrderView = null

        addView(orderListView)
        orderListView?.show()

        if (isInitial) {
            currentServiceAreaID = mpServiceAreaDM.serviceAreaID
            currentServiceAreaType = MPServiceAreaType.values().firstOrNull { it.rawValue == mpServiceAreaDM.serviceAreaType } ?: MPServiceAreaType.NONE
            vwTopBar.refreshTopBarByServiceArea(currentServiceAreaType)

            // The posted load runs after setFrameOfActivityView below has sized the new view. It
            // fills the view created by this call, and only while that view is still the current
            // one, so an area picked meanwhile keeps its own orders.
            val createdOrderListView = orderListView
            handler.postDelayed({
                if (createdOrderListView === orderListView) createdOrderListView?.loadServiceAreaOrders(mpServiceAreaDM)
            }, 300)
        } else {
            // The non-initial path loads immediately, before setFrameOfActivityView below has
            // sized the new view.
            orderListView?.loadServiceAreaOrders(mpServiceAreaDM)
        }

        setFrameOfActivityView()
    }

    /**
     * Mirrors loadOrderListServiceArea but builds a new MPTableView instead. It passes the stored
     * customerID when it sets the area.
     */
    fun loadTableServiceArea(mpServiceAreaDM: MPServiceAreaDM, isInitial: Boolean = false) {
        vwTopBar.setTitleForHeader(formatName(mpServiceAreaDM.name))

        tableOrderView?.removeAllViews()
        orderListView?.removeAllViews()

        removeView(tableOrderView)
        removeView(orderListView)

        orderListView?.hide()
        orderListView = null
        tableOrderView = null

        tableOrderView = MPTableView(ctx)
        addView(tableOrderView)
        tableOrderView?.show()

        if (isInitial) {
            this@MPServiceAreaView.currentServiceAreaID = mpServiceAreaDM.serviceAreaID
            this@MPServiceAreaView.currentServiceAreaType = MPServiceAreaType.values().firstOrNull { it.rawValue == mpServiceAreaDM.serviceAreaType } ?: MPServiceAreaType.NONE
            vwTopBar.refreshTopBarByServiceArea(this@MPServiceAreaView.currentServiceAreaType)

            // The posted block reads tableOrderView when it runs 10 ms later. It therefore acts on
            // whichever table view is current at that moment, which is not necessarily the one
            // created here.
            handler.postDelayed({
                tableOrderView?.setCurrentServiceArea(mpServiceAreaDM, customerID)
                tableOrderView?.onTableRefresh()
                tableOrderView?.reattachLostTablesFromOrder()

            }, 10)
        } else {
            tableOrderView?.setCurrentServiceArea(mpServiceAreaDM, customerID)
            tableOrderView?.onTableRefresh()
            tableOrderView?.reattachLostTablesFromOrder()
        }

        setFrameOfActivityView()
    }

    // ------------------------------------------------------------
    // Delivery | Edit View Delegate
    // ------------------------------------------------------------
    override fun clickDelegateToShowEditDeliveryView(serviceAreaDM: MPServiceAreaDM?, status: Boolean) {
        // A null area is ignored. The stored CBServiceArea is looked up by ID, and if nothing
        // matches, nothing happens. This path uses the default isFromLocal false, so closing also
        // resets the top bar and refreshes the orders.
        if (serviceAreaDM == null) return
        MPServiceAreaManager.getAllServiceArea()?.firstOrNull { it.serviceAreaID == serviceAreaDM.serviceAreaID }?.let { serviceArea ->
            doCodeToShowHideEditButtonOnTopForTakeoutDelivery(status, serviceArea)
        }
    }

    /**
     * Same lookup rules as the delivery variant, but routed to the takeout helper.
     */
    override fun clickDelegateToShowEditTakeOutView(serviceAreaDM: MPServiceAreaDM?, status: Boolean) {
        if (serviceAreaDM == null) return
        MPServiceAreaManager.getAllServiceArea()?.firstOrNull { it.serviceAreaID == serviceAreaDM.serviceAreaID }?.let { serviceArea ->
            doCodeToShowHideEditButtonOnTopForTakeout(status, serviceArea)
        }
    }

    /**
     * Passes the current ID along with the list, then relays out because the bar's required width
     * may have changed.
     */
    private fun createBottomButtons() {
        vwBottomBar.refreshBtns(currentServiceAreaID, itemList)
        setFrameOfActivityView()
    }


    // ------------------------------------------------------------

    fun hideDelEdit() {
        // Only hides the edit view and keeps the instance. The next time edit mode opens, it
        // removes this instance and replaces it.
        vwDeliveryEdit?.hide()
        vwBottomBar.show()

        setFrameOfActivityView()
    }

    /**
     * Applies only to DELIVERY, TAKEOUT and QUICK_SERVE; any other current type does nothing. It
     * passes isFromLocal true, so closing from here skips the top-bar reset and the order refresh.
     */
    fun showDeliveryEdit(status: Boolean) {
        var mpServiceAreaDM: CBServiceArea = MPServiceAreaManager.getAllServiceArea()?.firstOrNull { it.serviceAreaID == currentServiceAreaID } ?: return

        if (currentServiceAreaType == MPServiceAreaType.DELIVERY) {
            orderListView?.setShowHideDelivery(status)
            doCodeToShowHideEditButtonOnTopForTakeoutDelivery(status, mpServiceAreaDM, true)
        } else if (currentServiceAreaType == MPServiceAreaType.TAKEOUT) {
            orderListView?.setShowHideDelivery(status)
            doCodeToShowHideEditButtonOnTopForTakeout(status, mpServiceAreaDM, true)
        } else if (currentServiceAreaType == MPServiceAreaType.QUICK_SERVE) {
            orderListView?.setShowHideDelivery(status)
            doCodeToShowHideEditButtonOnTopForQuickServe(status, mpServiceAreaDM, true)
        }
    }

    /**
     * Opening (status true) swaps in a fresh edit view and hides the bottom bar. Closing removes
     * and clears the edit view and shows the bottom bar again. The order list is toggled here only
     * when the current type is TAKEOUT.
     */
    private fun doCodeToShowHideEditButtonOnTopForTakeout(
        status: Boolean,
        serviceArea: CBServiceArea,
        isFromLocal: Boolean = false
    ) {
        if (status) {
            // Removes any previous edit view before adding the new one, so contentView never holds
            // two.
            contentView.removeView(vwDeliveryEdit)
            vwDeliveryEdit = MPDeliveryEditView(ctx, this)
            contentView.addView(vwDeliveryEdit)
            vwDeliveryEdit?.show()

            vwBottomBar.hide()

            if (currentServiceAreaType == MPServiceAreaType.TAKEOUT) {
                orderListView?.setShowHideDelivery(isShow = true)
            }

            vwDeliveryEdit?.currentServiceArea(serviceArea)

            vwDeliveryEdit?.setButtonTitle(localizedString(R.string.mark_as_closed), localizedString(R.string.send_message))
            val defaultTextMsg = serviceArea.defaultTextMsg
            // Hides the order-ready button when the area's default message is null or empty.
            vwDeliveryEdit?.hideOrderReadyButton(defaultTextMsg.isNullOrEmpty())
        } else {
            contentView.removeView(vwDeliveryEdit)
            vwDeliveryEdit?.hide()
            vwDeliveryEdit = null
            vwBottomBar.show()

            if (currentServiceAreaType == MPServiceAreaType.TAKEOUT) {
                orderListView?.setShowHideDelivery(isShow = false)
            }

            // A false value (the default used by the delegate paths) also turns off the top bar's
            // edit mode and refreshes the order list. showDeliveryEdit passes true to skip both.
            if (!isFromLocal) {
                vwTopBar.updateEditMode(false)
                orderListView?.setShowHideDelivery(isShow = false)
                orderListView?.refreshOrder()
            }
        }

        setFrameOfActivityView()
    }

    /**
     * Same steps as the takeout helper, except the order list is toggled only when the current
     * type is QUICK_SERVE.
     */
    private fun doCodeToShowHideEditButtonOnTopForQuickServe(
        status: Boolean,
        serviceArea: CBServiceArea,
        isFromLocal: Boolean = false
    ) {
        if (status) {
            contentView.removeView(vwDeliveryEdit)
            vwDeliveryEdit = MPDeliveryEditView(ctx, this)
            contentView.addView(vwDeliveryEdit)
            vwDeliveryEdit?.show()

            vwBottomBar.hide()

            if (currentServiceAreaType == MPServiceAreaType.QUICK_SERVE) {
                orderListView?.setShowHideDelivery(isShow = true)
            }

            vwDeliveryEdit?.currentServiceArea(serviceArea)

            vwDeliveryEdit?.setButtonTitle(localizedString(R.string.mark_as_closed), localizedString(R.string.send_message))
            val defaultTextMsg = serviceArea.defaultTextMsg
            vwDeliveryEdit?.hideOrderReadyButton(defaultTextMsg.isNullOrEmpty())
        } else {
            contentView.removeView(vwDeliveryEdit)
            vwDeliveryEdit?.hide()
            vwDeliveryEdit = null
            vwBottomBar.show()

            if (currentServiceAreaType == MPServiceAreaType.QUICK_SERVE) {
                orderListView?.setShowHideDelivery(isShow = false)
            }

            if (!isFromLocal) {
                vwTopBar.updateEditMode(false)
                orderListView?.setShowHideDelivery(isShow = false)
                orderListView?.refreshOrder()
            }
        }

        setFrameOfActivityView()
    }

    /**
     * Same steps as the takeout helper, except the order list is toggled only when the current
     * type is DELIVERY.
     */
    private fun doCodeToShowHideEditButtonOnTopForTakeoutDelivery(
        status: Boolean,
        serviceArea: CBServiceArea,
        isFromLocal: Boolean = false
    ) {
        if (status) {
            contentView.removeView(vwDeliveryEdit)
            vwDeliveryEdit = MPDeliveryEditView(ctx, this)
            contentView.addView(vwDeliveryEdit)
            vwDeliveryEdit?.show()

            vwBottomBar.hide()

            if (currentServiceAreaType == MPServiceAreaType.DELIVERY) {
                orderListView?.setShowHideDelivery(isShow = true)
            }

            vwDeliveryEdit?.currentServiceArea(serviceArea)
            vwDeliveryEdit?.setButtonTitle(localizedString(R.string.mark_as_closed), localizedString(R.string.send_message))

            val defaultTextMsg = serviceArea.defaultTextMsg
            vwDeliveryEdit?.hideOrderReadyButton(defaultTextMsg.isNullOrEmpty())
        } else {
            contentView.removeView(vwDeliveryEdit)
            vwDeliveryEdit?.hide()
            vwDeliveryEdit = null
            vwBottomBar.show()

            if (currentServiceAreaType == MPServiceAreaType.DELIVERY) {
                orderListView?.setShowHideDelivery(isShow = false)
            }

            if (!isFromLocal) {
                vwTopBar.updateEditMode(false)
                orderListView?.setShowHideDelivery(isShow = false)
                orderListView?.refreshOrder()
            }
        }

        setFrameOfActivityView()
    }


    /**
     * Always closes the edit view and shows the bottom bar first. The manager then marks orders
     * according to the type. With a null serviceArea, or a type outside the three listed, only the
     * close and the relayout happen.
     */
    override fun clickDelegateToButtonDeliveredButton(
        vw: MPDeliveryEditView,
        serviceAreaType: MPServiceAreaType
    ) {
        contentView.removeView(vwDeliveryEdit)
        vwDeliveryEdit?.hide()
        vwDeliveryEdit = null

        vwBottomBar.show()

        if (serviceAreaType == MPServiceAreaType.DELIVERY && vw.serviceArea != null) {
            MPServiceAreaManager.markDeliveryOrderDelivered()

            vwTopBar.updateEditMode(false)
            orderListView?.setShowHideDelivery(isShow = false)
            orderListView?.refreshOrder()

        } else if (serviceAreaType == MPServiceAreaType.TAKEOUT && vw.serviceArea != null) {
            MPServiceAreaManager.markTakeOutOrderPickedUp()
            vwTopBar.updateEditMode(false)
            orderListView?.setShowHideDelivery(isShow = false)
            orderListView?.refreshOrder()


        } else if (serviceAreaType == MPServiceAreaType.QUICK_SERVE && vw.serviceArea != null) {
            MPServiceAreaManager.markQuickServeOrderPickedUp()
            vwTopBar.updateEditMode(false)
            orderListView?.setShowHideDelivery(isShow = false)
            orderListView?.refreshOrder()
        }

        setFrameOfActivityView()
    }

    /**
     * Closes the edit view. hideDeliveryBottomView then turns off the order list's delivery mode
     * whatever the type, before the per-type top-bar reset and refresh.
     */
    override fun clickDelegateToButtonCancel(vw: MPDeliveryEditView, serviceAreaType: MPServiceAreaType) {
        contentView.removeView(vwDeliveryEdit)
        vwDeliveryEdit?.hide()
        vwDeliveryEdit = null

        vwBottomBar.show()

        hideDeliveryBottomView()

        if (serviceAreaType == MPServiceAreaType.DELIVERY && vw.serviceArea != null) {
            vwTopBar.updateEditMode(false)
            orderListView?.setShowHideDelivery(isShow = false)
            orderListView?.refreshOrder()

        } else if (serviceAreaType == MPServiceAreaType.TAKEOUT && vw.serviceArea != null) {
            vwTopBar.updateEditMode(false)
            orderListView?.setShowHideDelivery(isShow = false)
            orderListView?.refreshOrder()

        } else if (serviceAreaType == MPServiceAreaType.QUICK_SERVE && vw.serviceArea != null) {
            vwTopBar.updateEditMode(false)
            orderListView?.setShowHideDelivery(isShow = false)
            orderListView?.refreshOrder()
        }

        setFrameOfActivityView()
    }

    /**
     * For each of the three types, copies the manager's marked-order IDs before opening the
     * message dialog. The IDs sent when the user confirms are therefore the ones marked at this
     * moment.
     */
    override fun clickDelegateToButtonOrderReady(
        vw: MPDeliveryEditView,
        serviceAreaType: MPServiceAreaType
    ) {
        contentView.removeView(vwDeliveryEdit)
        vwDeliveryEdit?.hide()
        vwDeliveryEdit = null

        vwBottomBar.show()

        if (serviceAreaType == MPServiceAreaType.DELIVERY && vw.serviceArea != null) {
            //CALL API TO NOTIFY USERS
            val aryOrderID = ArrayList(MPServiceAreaManager.aryMarkDeliveredOrder)

            // Sends one notify request per stored user. A missing or non-string "Phone" value is
            // sent as an empty string.
            MPServiceAreaManager.dictNotifyUser.forEach { user ->
                val mobile = user["Phone"] as? String ?: ""
                requestToNotifyCustomer(mobile, serviceAreaType)
            }

            // The !! relies on the non-null check of vw.serviceArea in this branch's condition.
            showSendPickupMessageWindow(vw.serviceArea!!, aryOrderID)

            vwTopBar.updateEditMode(false)
            orderListView?.setShowHideDelivery(isShow = false)
            orderListView?.refreshOrder()

        } else if (serviceAreaType == MPServiceAreaType.TAKEOUT && vw.serviceArea != null) {
            val aryOrderID = ArrayList(MPServiceAreaManager.aryMarkPickedUpOrder)
            showSendPickupMessageWindow(vw.serviceArea!!, aryOrderID)

            vwTopBar.updateEditMode(false)
            orderListView?.setShowHideDelivery(isShow = false)
            orderListView?.refreshOrder()
        } else if (serviceAreaType == MPServiceAreaType.QUICK_SERVE && vw.serviceArea != null) {
            val aryOrderID = ArrayList(MPServiceAreaManager.aryMarkQuickServeOrder)
            showSendPickupMessageWindow(vw.serviceArea!!, aryOrderID)

            vwTopBar.updateEditMode(false)
            orderListView?.setShowHideDelivery(isShow = false)
            orderListView?.refreshOrder()
        }

        hideDeliveryBottomView()

        setFrameOfActivityView()
    }

    /**
     * Runs on the IO scope. Before the call, it points MPApiHelper at a service built from the
     * request's own serviceURl. The loader is hidden on Success and on Error; any other result is
     * ignored.
     */
    private fun requestToNotifyCustomer(mobile: String, serviceAreaType: MPServiceAreaType) {
        this.scope.launch {
            withContext(Dispatchers.Main) {
            }

            val request = MPCustomerManager.requestToNotifyCustomer(mobile, serviceAreaType)
            MPApiHelper.setApiService(
                RetrofitUtil.createBaseApiServiceWithoutEndSlash(
                    request.serviceURl
                )
            )
            when (val result = MPApiHelper.notifyCustomer(request)) {
                is UseCaseResult.Success -> {
                    val dict = result.data
                    withContext(Dispatchers.Main) {
                        // A toast appears only when "status" is present and converts to a number
                        // whose Int value is 1. A missing or non-numeric status only hides the
                        // loader.
                        if (dict.containsKey("status") && dict["status"].fromAnyToDouble() != null) {
                            if (dict["status"].fromAnyToDouble()?.toInt() == 1) {
                                QMessage.showToast(localizedString(R.string.notified_user))
                            }
                        }
                        QMessage.hideLoader()
                    }
                }

                is UseCaseResult.Error -> {
                    withContext(Dispatchers.Main) {
                        QMessage.hideLoader()
                    }
                }

                else -> {

                }
            }
        }
    }

    //Send pickup msg
    private fun showSendPickupMessageWindow(serviceArea: CBServiceArea, aryOrderID: ArrayList<String>) {
        showMessageBoxFor(serviceArea, aryOrderID)
    }

    /**
     * Opens the dialog prefilled with the area's default message, or an empty one when there is
     * none. Whatever text the user confirms is sent for the captured order IDs.
     */
    private fun showMessageBoxFor(serviceArea: CBServiceArea, aryOrderID: ArrayList<String>) {
        val message = serviceArea.defaultTextMsg ?: ""
        MPDialogManager.showEnterTextDialog(1, localizedString(R.string.send), "", message, localizedString(R.string.message), object : CommonListeners {
            override fun onItemSelect(position: Int, text: String) {
                requestToSendOrderReadyMessage(aryOrderID, text)
            }
        })
    }

    /**
     * Queries Couchbase on the calling thread, fetching only the listed fields. Each order with a
     * non-empty phone number becomes one entry; for example, 3 IDs where one order has no phone
     * give 2 entries. With no entries, no request is made.
     */
    private fun requestToSendOrderReadyMessage(aryOrderID: ArrayList<String>, message: String) {
        val ary: ArrayList<HashMap<String, Any?>> = ArrayList()

        val dealingOrders = CouchbaseDBHelper3.getOrdersByOrderIDList(aryOrderID, MPLocationManager.getLocationID(), arrayListOf("orderID", "customerID", "custPhoneNum", "serviceAreaID"))
        dealingOrders.forEach {
            val phoneNumber = it.custPhoneNum
            if (!phoneNumber.isNullOrEmpty()) {
                val detail: HashMap<String, Any?> = HashMap()
                detail["phoneNumber"] = phoneNumber
                detail["orderID"] = it.orderID
                detail["msg"] = message
                detail["serviceAreaID"] = it.serviceAreaID
                ary.add(detail)
            }
        }

        if (ary.isNotEmpty()) {
            this.scope.launch {
                val request = MPCustomerManager.requestToSendOrderCompleteMessage(ary)
                MPApiHelper.setApiService(
                    RetrofitUtil.createBaseApiServiceWithoutEndSlash(
                        request.serviceURl
                    )
                )
                when (val result = MPApiHelper.requestToSendOrderCompleteMessage(request)) {
                    is UseCaseResult.Success -> {
                        val dict = result.data
                        withContext(Dispatchers.Main) {
                            // Status 1 shows the sent toast. Otherwise the server's "msg" is
                            // shown, but only when it is a String. Non-Success results are
                            // ignored.
                            if (dict["status"].fromAnyToDouble()?.toInt() == 1) {
                                QMessage.showToast(localizedString(R.string.message_sent))
                            } else {
                                if (dict["msg"] is String) {
                                    QMessage.showToast(dict["msg"] as String)
                                }
                            }
                        }
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * Closes edit mode unconditionally: clears the edit view, shows the bottom bar, turns off the
     * order list's delivery mode and relays out.
     */
    private fun hideDeliveryBottomView() {
        contentView.removeView(vwDeliveryEdit)
        vwDeliveryEdit?.hide()
        vwDeliveryEdit = null
        vwBottomBar.show()

        orderListView?.setShowHideDelivery(isShow = false)
        setFrameOfActivityView()
    }

    // ------------------------------------------------------------

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A null token removes every pending post, so the delayed loads never run on a detached
        // view. Because the scope is cancelled, this view cannot launch network calls again if it
        // is reattached.
        handler.removeCallbacksAndMessages(null)
        scope.cancel()
    }

    /**
     * Returns the same bar as the topBar property. The JvmName on that property lets both exist.
     */
    fun getTopBar(): MPServiceAreaTopBar = vwTopBar
}
