/*
 * Builds the service-area screen from a status bar stacked above a service-area content view. It
 * then picks a starting area, either from a one-shot bundle or from a landing or quick-serve
 * fallback, and shows an order list or a table layout for it. The content view calls back into
 * this fragment through ServiceAreaListener for area selection, edit, refresh, info, back and cash
 * drawer taps. currentServiceAreaID and currentServiceAreaType record the area on screen and
 * decide which sub-view later actions reach. Search text from the top bar is debounced and passed
 * to the order list, and the destroy callbacks release views, subscriptions and the manager's live
 * query.
 */
package com.torsabex.quanticpos.views.servicearea

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseFragment
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonStatusBarView
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.MPAuditLogType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPIntegrationAction
import com.torsabex.quanticpos.helpers.MPIntegrationType
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.textChangesFlow
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPCashDrawerManager
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.managers.MPIntegrationManager
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.managers.MPTableManager
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.datamodels.MPServiceAreaDM
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.servicearea.listing.MPServiceAreaView
import com.torsabex.quanticpos.views.servicearea.listing.MPServiceAreaTopBar
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class MPServiceAreaFragment : MPBaseFragment(), ServiceAreaListener {

    private var contentView: MPServiceAreaView? = null
    override var mainLayout: MPBaseView? = null
    private var disposable: Disposable? = null
    /**
     * An empty value means no area has been resolved yet, which sends loadDefaultServiceArea down
     * its landing-area fallback. onServiceSelect compares against this value so that picking the
     * area already shown does nothing.
     */
    private var currentServiceAreaID = ""
    private var customerID = ""
    /**
     * Kept in step with currentServiceAreaID and read by onEditClicked. It holds NONE when an
     * area's raw type matches no enum value.
     */
    private var currentServiceAreaType: MPServiceAreaType = MPServiceAreaType.NONE
    private var disposableList = CompositeDisposable()
    /**
     * Both the search lambda and initSearching read the fragment through this reference.
     */
    private val weak = WeakReference(this)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The generated id gives the root layout an id at runtime.
        mainLayout = MPCommonUI.getFragmentActivityConstraintLayoutBackgroundView(requireActivity())
        mainLayout?.id = View.generateViewId()

        vwStatus = MPCommonStatusBarView(requireActivity())
        contentView = MPServiceAreaView(requireActivity(), this)
        mainLayout?.addView(contentView)
        mainLayout?.addView(vwStatus)
        // Frames are computed from mainLayout's measured size as it stands at this point, with 0
        // used if the layout is null.
        setFrameOfView()
        // The bundle values are read and then the shared bundle is cleared. They therefore apply
        // to this creation only, and a later creation without a new bundle falls back to the
        // default area.
        currentServiceAreaID = MPUtility.getCurrentBundle()?.getString("serviceAreaID", "") ?: ""
        customerID = MPUtility.getCurrentBundle()?.getString("customerID", "") ?: ""
        contentView?.setCustomerID(customerID)
        MPUtility.setCurrentBundle(null)

        // The content view must already exist here, because the default area loads into it and
        // initSearching reaches its top bar's search field.
        loadDefaultServiceArea()
        onRefreshItems()
        initSearching()
        return mainLayout!!
    }

    private fun setFrameOfView() {
        val width = mainLayout?.measuredWidth ?: 0
        val height = mainLayout?.measuredHeight ?: 0

        // The status bar takes the full width at the top, with the screen's status-bar height.
        vwStatus?.layoutParams =
            MPUtility.getConstraintLayoutParam(0, 0, width, MPUtility.getScreenStatusBarHeight())
        vwStatus?.setFrameOfView()

        // The content view sits below the status bar. For example, a layout 800 high with a status
        // bar of 24 gives y = 24 and a height of 776.
        contentView?.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            MPUtility.getScreenStatusBarHeight(),
            width,
            height - MPUtility.getScreenStatusBarHeight()
        )
        contentView?.setFrameOfActivityView()
    }

    override fun onCashDrawerClicked(btnView: MaterialTextView) {
        //"cashDrawerEnable" -> 1 grants drawer access, otherwise a manager PIN is required
        if (MPEmployeeManager.getManagerIntValueForKey("cashDrawerEnable") == 1) {
            // The integration event is sent only when a cash drawer printer exists and integration
            // is enabled. The drawer open and the audit log below run in every case.
            val drawerModel = MPPrinterManager.getCashDrawerPrinter()
            if (drawerModel != null) {
                if (MPIntegrationManager.integrationEnabled) {
                    val model = MPIntegrationManager.initCommonIntegrationModel()
                    model.action = MPIntegrationAction.CASH_DRAWER_OPEN
                    model.cashDrawerID = drawerModel.cashDrawerID ?: ""
                    model.cashDrawerName = drawerModel.drawerName
                    model.drawerReason = "Manual Drawer Open"
                    model.drawerReasonDescription = "Drawer Open From Service Area Top Bar"
                    MPIntegrationManager.callIntegrationAction(
                        MPIntegrationType.CASH_OPERATION_EVENT,
                        model
                    )
                }
            }
            MPCashDrawerManager.onCashDrawerClicked(btnView)
            val cashDrawerCBAuditLog = MPCashDrawerManager.getCashDrawerAuditLog()
            cashDrawerCBAuditLog.logType = MPAuditLogType.OPEN_DRAWER.rawValue
            // The audit log is tagged OPEN_DRAWER and saved without a reason on this path.
            MPCashDrawerManager.saveCashDrawerOpenLog(cashDrawerCBAuditLog)
        } else {
            performManagerPinScenario(btnView)
        }
    }

    /**
     * Access is checked in two steps: first a confirmation dialog, then, on its positive button, a
     * manager PIN pad that checks "cashDrawerEnable" at level 1.
     */
    private fun performManagerPinScenario(btn: MaterialTextView) {
        MPDialogManager.showSmallConfirmationDialog(
            localizedString(R.string.manager_pin),
            localizedString(R.string.ok),
            localizedString(R.string.you_are_not_authorized_to_manage_cash_drawer),
            localizedString(R.string.cash_drawer),
            object : CommonListeners {
                override fun onPositive() {

                    MPDialogManager.showManagerPinPadDialog(
                        "cashDrawerEnable", 1,
                        object : ManagerPinListener {
                            override fun onAllowed(
                                empRoleAssociation: CBEmpRoleAssociation?, reason: String
                            ) {
                                // This path repeats the direct path in onCashDrawerClicked, using
                                // the btn passed in.
                                val drawerModel = MPPrinterManager.getCashDrawerPrinter()
                                if (drawerModel != null) {
                                    if (MPIntegrationManager.integrationEnabled) {
                                        val model =
                                            MPIntegrationManager.initCommonIntegrationModel()
                                        model.action = MPIntegrationAction.CASH_DRAWER_OPEN
                                        model.cashDrawerID = drawerModel.cashDrawerID ?: ""
                                        model.cashDrawerName = drawerModel.drawerName
                                        model.drawerReason = "Manual Drawer Open"
                                        model.drawerReasonDescription =
                                            "Drawer Open From Service Area Top Bar"
                                        MPIntegrationManager.callIntegrationAction(
                                            MPIntegrationType.CASH_OPERATION_EVENT, model
                                        )
                                    }
                                }
                                MPCashDrawerManager.onCashDrawerClicked(btn)
                                val cashDrawerCBAuditLog = MPCashDrawerManager.getCashDrawerAuditLog()
                                cashDrawerCBAuditLog.logType = MPAuditLogType.OPEN_DRAWER.rawValue
                                // Unlike the direct path, the audit log also records the reason
                                // given with the manager PIN.
                                cashDrawerCBAuditLog.reason = reason
                                MPCashDrawerManager.saveCashDrawerOpenLog(cashDrawerCBAuditLog)
                            }

                            // On denial only a toast is shown; the drawer is not opened and no log
                            // is written.
                            override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation?) {
                                QMessage.showToast(
                                    localizedString(R.string.you_dont_have_permission_to_manage_cash_drawer)
                                )
                            }
                        }
                    )
                }
            }
        )
    }

    /**
     * Fetches every service area through a callback. When it fires, the list is filled and the
     * loader is hidden.
     */
    private fun onRefreshItems() {
        MPServiceAreaManager.getAllServiceAreaDms {
            contentView?.updateList(it)
            QMessage.hideLoader()
        }
    }

    /**
     * The area is resolved in this order: the bundle ID, then the landing area, then the first
     * area of type QUICK_SERVE. If none is found, nothing loads and the ID stays empty. DINING
     * areas open the table layout and every other type opens the order list, with true as the
     * second argument in both cases.
     */
    private fun loadDefaultServiceArea() {
        val area: MPServiceAreaDM
        if (currentServiceAreaID.isEmpty()) {
            var currentServiceAreaModelTemp = MPServiceAreaManager.getLandingServiceArea()
            if (currentServiceAreaModelTemp == null)
                currentServiceAreaModelTemp = MPServiceAreaManager.getAllServiceArea()?.firstOrNull {
                    it.serviceAreaType == MPServiceAreaType.QUICK_SERVE.rawValue
                }
            if (currentServiceAreaModelTemp != null) {
                area = MPServiceAreaDM()
                // A fresh model is built with a formatted name instead of passing the manager's
                // object on.
                area.name = currentServiceAreaModelTemp.name.formatName()
                area.serviceAreaType = currentServiceAreaModelTemp.serviceAreaType
                area.serviceAreaID = currentServiceAreaModelTemp.serviceAreaID
                // Only this fallback branch writes the ID back, since the bundle branch already
                // holds it.
                currentServiceAreaID = area.serviceAreaID
                // Any raw type with no matching enum value becomes NONE. onEditClicked then falls
                // to its empty branch.
                currentServiceAreaType =
                    MPServiceAreaType.values()
                        .find { it.rawValue == area.serviceAreaType }
                        ?: MPServiceAreaType.NONE
                if (area.serviceAreaType != MPServiceAreaType.DINING.rawValue) {
                    contentView?.loadOrderListServiceArea(area, true)
                } else {
                    contentView?.loadTableServiceArea(area, true)
                }
            }
        } else {
            // If the bundle ID does not resolve to an area, nothing loads but the ID is kept.
            val currentServiceAreaModel =
                MPServiceAreaManager.getServiceAreaByID(currentServiceAreaID)
            if (currentServiceAreaModel != null) {
                area = MPServiceAreaDM()
                area.name = currentServiceAreaModel.name.formatName()
                area.serviceAreaType = currentServiceAreaModel.serviceAreaType
                area.serviceAreaID = currentServiceAreaModel.serviceAreaID
                currentServiceAreaType =
                    MPServiceAreaType.values()
                        .find { it.rawValue == area.serviceAreaType }
                        ?: MPServiceAreaType.NONE
                if (area.serviceAreaType != MPServiceAreaType.DINING.rawValue) {
                    contentView?.loadOrderListServiceArea(area, true)
                } else {
                    contentView?.loadTableServiceArea(area, true)
                }
            }
        }
    }

    override fun onServiceSelect(serviceArea: MPServiceAreaDM?) {
        // Selecting the area already current is a no-op. A null serviceArea set against a
        // non-empty ID resets the ID to "" and the type to NONE, and then matches no branch below.
        if (currentServiceAreaID != serviceArea?.serviceAreaID) {
            currentServiceAreaID = serviceArea?.serviceAreaID ?: ""
            currentServiceAreaType =
                MPServiceAreaType.values()
                    .find { it.rawValue == serviceArea?.serviceAreaType }
                    ?: MPServiceAreaType.NONE

            // Area types outside the five listed here still update the ID and type but load no
            // view. This call passes no second argument, unlike loadDefaultServiceArea.
            when (serviceArea?.serviceAreaType) {
                MPServiceAreaType.QUICK_SERVE.rawValue,
                MPServiceAreaType.BAR.rawValue,
                MPServiceAreaType.TAKEOUT.rawValue,
                MPServiceAreaType.DELIVERY.rawValue -> {
                    // Order-list types receive the selected object itself.
                    contentView?.loadOrderListServiceArea(serviceArea)
                }

                MPServiceAreaType.DINING.rawValue -> {
                    contentView?.apply {
                        // For DINING, a copy with a formatted name is made, as in
                        // loadDefaultServiceArea.
                        val serviceAreaModel = MPServiceAreaDM()
                        serviceAreaModel.name = serviceArea.name.formatName()
                        serviceAreaModel.serviceAreaType = serviceArea.serviceAreaType
                        serviceAreaModel.serviceAreaID = serviceArea.serviceAreaID
                        loadTableServiceArea(serviceAreaModel)
                    }
                }
            }
        }
    }

    override fun onEditClicked(isEdit: Boolean) {
        // Edit acts only when the matching sub-view is visible. BAR and NONE reach the empty
        // branch.
        when (currentServiceAreaType) {
            MPServiceAreaType.QUICK_SERVE,
            MPServiceAreaType.TAKEOUT,
            MPServiceAreaType.DELIVERY -> {
                // The quick-serve, takeout and delivery types toggle edit mode through
                // showDeliveryEdit and pass isEdit along.
                if (contentView?.orderListView?.visibility == View.VISIBLE)
                    contentView?.showDeliveryEdit(isEdit)
            }

            MPServiceAreaType.DINING -> {
                if (contentView?.tableOrderView?.visibility == View.VISIBLE)
                    // The dining table view toggles its own edit state and ignores isEdit.
                    contentView?.tableOrderView?.onEditClicked()
            }

            else -> {}
        }
    }

    override fun onInfoIconClicked() {
        // Shows the device-info HTML in a web-view dialog titled with the account-info string.
        MPDialogManager.showWebViewReportView(
            MPCommonFunctions().getDeviceInfoHTML(),
            null, null,
            localizedString(R.string.account_info),
            false,
            0.75f,
            0.9f, null
        )
    }

    override fun onRefreshClicked() {
        // After the replicator sync finishes, only the visible sub-view is refreshed: the table
        // view is pinged when it shows, and otherwise the order list reloads.
        MPDeviceLogManager.refreshSyncing()
        MPExecutionManager.refreshReplicatorSync {
            if (contentView?.tableOrderView?.visibility == View.VISIBLE) {
                contentView?.tableOrderView?.onTableCouchbasePing()
            } else {
                contentView?.orderListView?.refreshOrder()
            }
        }
    }

    /**
     * Callable from outside the fragment. It reloads the order list only while the table view is
     * not visible, and does nothing once contentView is null.
     */
    fun refreshOrders() {
        contentView?.let {
            if (it.tableOrderView?.visibility != View.VISIBLE)
                it.orderListView?.refreshOrder()
        }
    }

    /**
     * Goes through the side menu only when the host activity is an MPOrderScreen; otherwise the
     * tap does nothing.
     */
    override fun onBackButtonClicked() {
        (requireActivity() as? MPOrderScreen)?.onSideMenuButtonClicked()
    }

    /**
     * Each return to this screen unlocks the table, deletes an empty order and clears the current
     * order, so the screen shows with no active order.
     */
    override fun onResume() {
        super.onResume()
        MPTableManager.unlockTableIfValid()
        MPAddOrderManager.deleteOrderIfEmpty("serviceAreaResume")
        MPAddOrderManager.removeCurrentOrder()
    }

    /**
     * Kept nullable so that onDestroy can drop it. Because it reaches contentView through the weak
     * reference, an emission after the view is gone does nothing.
     */
    private var subcribe: ((String) -> Unit)? = {
        weak.get()?.contentView?.orderListView?.filterBySearch(it)
    }

    private fun initSearching() {
        // If the reference is cleared, searching is not wired up. With no search field, the
        // safe-call chain also makes this a no-op.
        val fragment = weak.get() ?: return
        // Keystrokes are debounced by 400 ms. Typing "abc" within that window filters once with
        // "abc". The flow is tied to the view's lifecycleScope and stops when the view is
        // destroyed.
        WeakReference(fragment.contentView?.vwTopBar?.searchTxt).get()?.textChangesFlow()
            ?.debounce(400)
            ?.onEach { fragment.subcribe?.invoke(it) }
            ?.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Returns null after onDestroyView, when contentView has been cleared.
     */
    fun getTopBar(): MPServiceAreaTopBar? {
        return contentView?.topBar
    }

    /**
     * Subscriptions are released and views detached first, then the fields are nulled. Later
     * callbacks that go through ?. on contentView or mainLayout then do nothing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposableList.clear()
        disposable?.dispose()
        disposable = null
        MPServiceAreaManager.removeDictLiveQuery()
        mainLayout?.removeAllViews()
        mainLayout = null
        contentView?.removeAllViews()
        contentView = null
    }

    /**
     * removeDictLiveQuery runs here again as well as in onDestroyView. Nulling subcribe makes any
     * later search emission skip.
     */
    override fun onDestroy() {
        super.onDestroy()
        subcribe = null
        MPServiceAreaManager.removeDictLiveQuery()
    }
}
