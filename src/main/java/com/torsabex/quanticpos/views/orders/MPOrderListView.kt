package com.torsabex.quanticpos.views.orders

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.EmployeeListeners
import com.torsabex.quanticpos.callbacks.OrderListeners
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.advancesearchorder.MPAdvSearchOrderDialogView
import com.torsabex.quanticpos.helpers.CBConfigKeys
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPOrderType
import com.torsabex.quanticpos.helpers.MPPrintCopy
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPrintTriggerManager
import com.torsabex.quanticpos.model.MPOrderPayment
import com.torsabex.quanticpos.model.datamodels.DMChangeServer
import com.torsabex.quanticpos.model.datamodels.MPOrderDM
import com.torsabex.quanticpos.model.datamodels.MPPrintReceiptDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.orders.order.MPOrderView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.util.Calendar

/**
 * The orders screen: tabs (my, open, closed, search, offline orders), the search bar with its totals, the list header,
 * the order list a page at a time, and the bar that transfers the selected orders to another server.
 */
class MPOrderListView(private val ctx: Context, topBarListener: MPCommonTopBar.MPCommonTopBarListener) : MPBaseView(ctx),
    OrderListeners, MPManageOrderActionBar.MPManageOrderActionBarDelegate {

    private val vwTopBar = MPCommonTopBar(ctx, topBarListener)
    private val vwTabs = MPManageOrderTab(ctx, this)
    val searchView = MPManageOrderSearchBar(ctx, this)
    private val vwListHeader = MPManageOrderListHeader(ctx)
    val vwOrderView = MPOrderView(ctx, this)
    val vwBottomActionBar = MPManageOrderActionBar(ctx, this)

    /** The orders and payments of the pages loaded so far. */
    val orderPaymentList = ArrayList<MPOrderPayment>()
    var currentOrderType = MPOrderType.MYORDERS
    var currentSearchText = ""
    var filterParam: HashMap<String, Any?>? = null
    private var filterObject: MPAdvSearchOrderDialogView.MPOrderFilterObject? = null
    var orderFetchRetryCount = 0
    val showOrdersTerminalWise: Int
        get() = MPConfigurationManager.getConfigurationIntValueForKey(CBConfigKeys.keyShowOrdersTerminalWise, 0)

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var loadJob: Job? = null

    init {
        addView(vwTopBar)
        addView(vwTabs)
        addView(searchView)
        addView(vwListHeader)
        addView(vwOrderView)
        addView(vwBottomActionBar)
        hide(vwBottomActionBar)
        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(localizedString(R.string.orders))
    }

    /** Needs layoutParams with pixel sizes. */
    fun setFrameOfActivityView() {
        val w = layoutParams.width
        val h = layoutParams.height
        var y = 0
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, y, w, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()
        y += vwTopBar.getRequiredHeight()
        vwTabs.layoutParams = MPUtility.getConstraintLayoutParam(0, y, w, vwTabs.getRequiredHeight())
        vwTabs.setFrameOfActivityView()
        y += vwTabs.getRequiredHeight()
        searchView.layoutParams = MPUtility.getConstraintLayoutParam(0, y, w, searchView.getRequiredHeight())
        searchView.setFrameOfActivityView()
        y += searchView.getRequiredHeight()
        vwListHeader.layoutParams = MPUtility.getConstraintLayoutParam(0, y, w, vwListHeader.getRequiredHeight())
        vwListHeader.setFrameOfActivityView()
        y += vwListHeader.getRequiredHeight()
        // The transfer bar, while shown, takes the bottom of the screen.
        val barHeight = if (vwBottomActionBar.visibility == VISIBLE) vwBottomActionBar.getRequiredHeight() else 0
        vwOrderView.layoutParams = MPUtility.getConstraintLayoutParam(0, y, w, h - y - barHeight)
        vwOrderView.setFrameOfActivityView()
        if (barHeight > 0) {
            vwBottomActionBar.layoutParams = MPUtility.getConstraintLayoutParam(0, h - barHeight, w, barHeight)
            vwBottomActionBar.setLayoutParams()
        }
    }

    /** The start of the business day: today at 5 am, or yesterday's when it is earlier than that. */
    fun currentDateWith5amInTimeStamp(): Double {
        val cal = Calendar.getInstance()
        if (cal.get(Calendar.HOUR_OF_DAY) < 5) cal.add(Calendar.DAY_OF_YEAR, -1)
        cal.set(Calendar.HOUR_OF_DAY, 5)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal.timeInMillis.toDouble()
    }

    /** Loads the page at offSet of the current tab (MPOrderView.refreshOrder clears the list for offSet 0). */
    override fun onOrderRefresh(offSet: Int) {
        if (offSet == 0) {
            orderPaymentList.clear()
        }
        vwListHeader.refreshHeaderLabel(currentOrderType)
        // A page still loading belongs to the tab or search before: its rows must not join this list.
        loadJob?.cancel()
        loadJob = scope.launch {
            when {
                filterParam != null -> searchOrderWhenFilterActivePage(offSet)
                currentOrderType == MPOrderType.OPENORDERS -> loadOpenOrdersPage(offSet)
                currentOrderType == MPOrderType.CLOSEDORDERS -> loadClosedOrdersPage(offSet)
                currentOrderType == MPOrderType.OFFLINE_ORDERS -> loadOfflineOrdersPage(offSet)
                else -> loadMyOrdersPage(MPEmployeeManager.getEmpCurrentClockInOut()?.clockIn ?: currentDateWith5amInTimeStamp(), offSet)
            }
            QMessage.hideLoader()
        }
    }

    override fun searchByText(text: String) {
        currentSearchText = text
        vwOrderView.refreshOrder(0)
    }

    /** Loads the current tab again from its first page. */
    fun callValidateSyncing(dictJson: HashMap<String, Any>) {
        cancelTimer()
        vwOrderView.refreshOrder(0)
    }

    fun cancelTimer() {
        loadJob?.cancel()
        loadJob = null
    }

    override fun onOrderTabClicked(position: Int) {
        currentOrderType = when {
            vwTabs.isOpenOrdersPosition(position) -> MPOrderType.OPENORDERS
            vwTabs.isClosedOrdersPosition(position) -> MPOrderType.CLOSEDORDERS
            vwTabs.isSearchOrdersPosition(position) -> MPOrderType.FILTEREDORDERS
            vwTabs.isOfflineOrdersPosition(position) -> MPOrderType.OFFLINE_ORDERS
            else -> MPOrderType.MYORDERS
        }
        // Leaving the search tab drops its filter.
        if (currentOrderType != MPOrderType.FILTEREDORDERS) {
            filterParam = null
        }
        vwOrderView.refreshOrder(0)
    }

    override fun clickToAdvanceSearch() {
        MPDialogManager.showAdvSearchOrderDialog(filterObject, this)
    }

    override fun applyFilter(filterParams: HashMap<String, Any?>, mpOrderFilterObject: MPAdvSearchOrderDialogView.MPOrderFilterObject) {
        filterParam = filterParams
        filterObject = mpOrderFilterObject
        searchView.createRemoveAdvancedSearchBtn()
        vwTabs.showSearchOrdersTab(true)
        vwTabs.refreshSelectedPosition(vwTabs.getSearchOrdersPosition())
    }

    override fun removeAdvanceSearch() {
        filterParam = null
        filterObject = null
        searchView.hideRemoveAdvancedSearchBtn()
        vwTabs.showSearchOrdersTab(false)
        vwTabs.refreshSelectedPosition(0)
    }

    /** Opens the tapped order on the order screen, locked against the other terminals as the service area opens one. */
    override fun onClosedOrderSelected(orderID: String) {
        MPAddOrderManager.setCurrentOrderCombined(orderID) { MPCommonFunctions.goToOrderScreen() }
    }

    /**
     * The row's print button: the order's payments and refunds to choose from; the chosen one's receipt prints (the
     * dialog's own printer button prints one receipt with all of them).
     */
    override fun onPrintOptionClicked(orderDM: MPOrderDM) {
        val locationID = MPLocationManager.getLocationID()
        val order = CouchbaseDBHelper.getOrderByOrderID(orderDM.orderID, locationID) ?: return
        MPDialogManager.showPrintTransactionDialog(order) { transID, checkID ->
            val payment = CouchbaseDBHelper.getAllPaymentDocumentForOrderID(locationID, order.orderID)
                .firstOrNull { p -> p.transactionList?.any { it.transactionID == transID } == true }
            MPPrintTriggerManager.startPrintingSignatureReceiptWithLastTransactionOnly(ctx, MPPrintReceiptDM().apply {
                this.order = order
                this.checkID = checkID
                paymentObject = payment
                customTrans = payment?.transactionList?.firstOrNull { it.transactionID == transID }
                copyType = MPPrintCopy.CUSTOMER
            })
        }
    }

    // Transfer of the selected orders to another server

    override fun onTransferOrder(isSelected: Boolean) {
        if (!isSelected) {
            clickDelegateToCloseTransferOrder()
            return
        }
        // A value of 1 blocks the employee, who then needs a manager's PIN.
        if (MPEmployeeManager.getIntValueForKey(CBConfigKeys.Priv_DisableBulkTransferSale) == 1) {
            MPDialogManager.showManagerPinPadDialog(CBConfigKeys.Priv_DisableBulkTransferSale, 0, TransferSaleManagerPinListener(this))
        } else {
            show(vwBottomActionBar)
            setFrameOfActivityView()
        }
    }

    override fun clickDelegateToManageOrderSelectServer() {
        val selected = vwOrderView.currentList.filter { it.isSelected }
        if (selected.isEmpty()) {
            QMessage.showToast(localizedString(R.string.please_select_one_option_to_proceed))
            return
        }
        MPDialogManager.showChangServerDialog(object : EmployeeListeners {
            override fun onEmployeeSelect(dm: DMChangeServer?) {
                val employee = dm?.employee ?: return
                selected.forEach {
                    CouchbaseDBHelper.updateSelectedKeysForOrderLevelDocument(it.orderID, hashMapOf(
                        "saleReceivingEmp" to employee.empID,
                        "saleEmpName" to MPCommonFunctions.getCombinedNameFromFirstLastName(employee.firstName, employee.lastName)
                    ), true)
                }
                clickDelegateToCloseTransferOrder()
                vwOrderView.refreshOrder(0)
            }
        })
    }

    override fun clickDelegateToCloseTransferOrder() {
        vwOrderView.resetTransferOrder()
        vwBottomActionBar.resetSelection()
        searchView.resetTransferOrder()
        hide(vwBottomActionBar)
        setFrameOfActivityView()
    }

    override fun clickDelegateToActionBarSelectAll(shouldSelect: Boolean) {
        vwOrderView.clickDelegateToActionBarSelectAll(shouldSelect)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        scope.cancel()
    }
}
