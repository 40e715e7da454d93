/*
 * Shows the cash management screen: a status bar on top and a MPCashManagementScreenView beneath
 * it, with this fragment acting as both its top-bar listener and its drawer delegate. Tapping
 * manage on a drawer may first start a drawer session, either by opening a till-amount popup or by
 * creating a default till document when media counting is bypassed. After that it goes on to the
 * drawer manage screen. The top bar's right icon opens the cash drawer, directly or after a
 * manager PIN, and both paths send an integration event and save an OPEN_DRAWER audit log.
 */
package com.torsabex.quanticpos.views.cashmanagement

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseFragment
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonStatusBarView
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.MPAuditLogType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPIntegrationAction
import com.torsabex.quanticpos.helpers.MPIntegrationType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPCashDrawerManager
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPIntegrationManager
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.views.MPOrderScreen

/**
 * Builds its views in onCreateView and drops the references in onDestroyView; the fields hold
 * views only while a view hierarchy exists.
 */
class MPCashManagementFragment :
    MPBaseFragment(),
    MPCommonTopBar.MPCommonTopBarListener,
    MPCashManagementScreenView.MPCashDrawerViewDelegate {

    /**
     * Held so that layout, data loading and the till-popup callback can reach the screen view; it
     * is null outside the view lifecycle.
     */
    private var contentView: MPCashManagementScreenView? = null
    override var mainLayout: MPBaseView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mainLayout = MPCommonUI.getFragmentActivityConstraintLayoutBackgroundView(requireActivity())
        mainLayout?.id = View.generateViewId()

        vwStatus = MPCommonStatusBarView(requireActivity())
        // The fragment is passed twice, once as the top-bar listener and once as the drawer
        // delegate, which is how the screen's callbacks reach the overrides below.
        contentView = MPCashManagementScreenView(requireActivity(), this,this)
        mainLayout?.addView(contentView)
        mainLayout?.addView(vwStatus)

        setFrameOfView()

        // Posting to the main looper with a 100 ms delay means the data load runs after this
        // method has returned the layout, not while the view is still being built.
        Handler(Looper.getMainLooper()).postDelayed({
            contentView?.getDataForScreen()
        }, 100)

        // Non-null here because it was assigned at the top of this method.
        return mainLayout!!
    }

    /**
     * Lays out the two child views inside mainLayout's measured size, using 0 for either dimension
     * when mainLayout is null.
     */
    private fun setFrameOfView() {
        val mainLayoutWidth = mainLayout?.measuredWidth ?: 0
        val mainLayoutHeight = mainLayout?.measuredHeight ?: 0

        vwStatus?.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            0,
            mainLayoutWidth,
            MPUtility.getScreenStatusBarHeight()
        )
        vwStatus?.setFrameOfView()

        // The content view sits directly under the status bar and takes the remaining height. For
        // example, with a measured height of 1000 and a status bar height of 50, it is placed at
        // y=50 with height 950.
        contentView?.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            MPUtility.getScreenStatusBarHeight(),
            mainLayoutWidth,
            mainLayoutHeight - MPUtility.getScreenStatusBarHeight()
        )
        contentView?.setFrameOfActivityView()
    }

    /**
     * Starts a drawer session when one is needed, then opens the manage screen for selectedDrawer.
     * When a start is needed and media counting is not bypassed, only the till popup opens and
     * navigation does not happen from this call.
     */
    override fun clickDelegateOnManageButton(view: MPCashManagementScreenView, selectedDrawer: CBPeripheral, reason: String?) {

        // isNext defaults to true, so navigation goes ahead whenever no drawer start was needed.
        // isStarted records that this call began a session, which decides whether the start-drawer
        // side effects below run.
        var isNext : Boolean = true
        var isStarted : Boolean = false

        // Terminal-based mode applies when the terminal has a cash drawer ID and employee-based
        // management is 0. Every other case, including a terminal without a drawer ID, falls to
        // the employee branch.
        if (!MPTerminalManager.getTerminalObject()?.cashDrawerID.isNullOrEmpty() && MPCommonFunctions.empBasedCashMangement == 0) {
            // A session is started when there is no current drawer start at all, or when the last
            // one is closed (isClosed == 1). An open session is left as it is.
            if (MPCashDrawerManager.getCurrentCashDrawerStart() == null){
                clickToStartDrawer()
                isStarted = true
                isNext = (MPCommonFunctions.bypassMediaCountOnStartDrawer == 1)
            }else if (MPCashDrawerManager.getCurrentCashDrawerStart()?.isClosed == 1) {
                clickToStartDrawer()
                isStarted = true
                isNext = (MPCommonFunctions.bypassMediaCountOnStartDrawer == 1)
            }
        } else {
            // When the current employee has no drawer ID, or employee-based management is not 1,
            // nothing is started and isNext stays true.
            if (MPEmployeeManager.getCurrentEmployee()?.cashDrawerID.isNullOrEmpty() || MPCommonFunctions.empBasedCashMangement != 1){

            }else if (MPCashDrawerManager.getCurrentCashDrawerStart() == null) {
                clickToStartDrawer()
                isStarted = true
                isNext = (MPCommonFunctions.bypassMediaCountOnStartDrawer == 1)

            }else if (MPCashDrawerManager.getCurrentCashDrawerStart()?.isClosed == 1) {
                clickToStartDrawer()
                isStarted = true
                isNext = (MPCommonFunctions.bypassMediaCountOnStartDrawer == 1)
            }
        }

        // Reached only when no start was needed, or when the start was done directly with the
        // default till amount.
        if (isNext){
            // The start-drawer side effects run only for a session this call began without a media
            // count. The popup path covers its own completion separately through its callback.
            if (MPCommonFunctions.bypassMediaCountOnStartDrawer == 1 && isStarted){
                MPCashDrawerManager.initializeCashDrawer()

                var cbPeripheral : CBPeripheral? = MPPrinterManager.getCashDrawerPrinter()
                if (cbPeripheral != null && MPIntegrationManager.integrationEnabled){
                    val integrationModel = MPIntegrationManager.initCommonIntegrationModel()
                    integrationModel.action = MPIntegrationAction.CASH_DRAWER_CASH_IN
                    integrationModel.setCashDrawerID(cbPeripheral.cashDrawerID ?: "")
                    integrationModel.setCashDrawerName(cbPeripheral.drawerName)
                    integrationModel.drawerReason = "Cash Drawer Start"
                    integrationModel.drawerReasonDescription = "Starting Cash Drawer"

                    MPIntegrationManager.callIntegrationAction(MPIntegrationType.CASH_OPERATION_EVENT, integrationModel)
                }

                //SAVE LOG
                val auditLog = MPCashDrawerManager.getCashDrawerAuditLog()
                auditLog.logType = MPAuditLogType.START_DRAWER.rawValue
                auditLog.reason = reason
                MPCashDrawerManager.saveCashDrawerOpenLog(auditLog)
            }
            val agrs  = Bundle()
            // The manage screen identifies the drawer by its peripheral ID under the
            // "PERIPHERAL_ID" key.
            agrs.putString("PERIPHERAL_ID", selectedDrawer.peripheralID)
            MPCommonFunctions.goToCashDrawerManageScreen(agrs)
        }
    }

    /**
     * When media counting is bypassed, a till document is created at once with the default till
     * amount. Otherwise the till-amount popup opens, and the screen's total is refreshed only when
     * the popup reports success.
     */
    private fun clickToStartDrawer(){
        if (MPCommonFunctions.bypassMediaCountOnStartDrawer == 1){
            MPCashDrawerManager.createTillAmountDocument(MPCommonFunctions.getDefaultCashDrawerTillAmount())
        }else{
            MPCashDrawerManager.openSetTillAmountPopup {
                if (it){
                    contentView?.refreshManageCashDrawerTotalAmount()
                }
            }
        }
    }

    /**
     * Back is handled only when the host is MPOrderScreen, by forwarding to its side-menu action;
     * with any other host activity it does nothing.
     */
    override fun onBackClicked() {
        if (requireActivity() is MPOrderScreen){
            val activity = requireActivity() as MPOrderScreen
            activity.onSideMenuButtonClicked()
        }
    }

    /**
     * Opens the cash drawer from the top bar. When the value for the "cashDrawerEnable" key is 1,
     * it opens straight away; otherwise the manager PIN flow is shown.
     */
    override fun onRightIconClicked(btnView: MaterialTextView) {
        if (MPEmployeeManager.getManagerIntValueForKey("cashDrawerEnable") == 1){
            MPCashDrawerManager.onCashDrawerClicked(btnView)

            val cashDrawerPrinter: CBPeripheral? = MPPrinterManager.getCashDrawerPrinter()
            // The integration event is sent only when a cash-drawer printer is configured and
            // integration is enabled. The audit log below is saved in either case.
            if (cashDrawerPrinter != null && MPIntegrationManager.integrationEnabled) {
                val integrationModel = MPIntegrationManager.initCommonIntegrationModel()
                integrationModel.setAction(MPIntegrationAction.CASH_DRAWER_CASH_OUT)
                integrationModel.setCashDrawerID(cashDrawerPrinter.getCashDrawerID() ?: "")
                integrationModel.setCashDrawerName(cashDrawerPrinter.getDrawerName())
                integrationModel.setDrawerReason("Manual Drawer Open")
                integrationModel.setDrawerReasonDescription("Drawer Open From Cash Management Top Bar")
                MPIntegrationManager.callIntegrationAction(
                    MPIntegrationType.CASH_OPERATION_EVENT,
                    integrationModel
                )
            }
            //SAVE LOG
            val auditLog = MPCashDrawerManager.getCashDrawerAuditLog()
            auditLog.logType = MPAuditLogType.OPEN_DRAWER.rawValue
            MPCashDrawerManager.saveCashDrawerOpenLog(auditLog)

            // Collects the employee, role, time, app type, version and action details for this
            // drawer open.
            var eventDetail = HashMap<String, Any?>()
            eventDetail["empID"] = MPEmployeeManager.getCurrentEmployee()?.empID
            eventDetail["empName"] =
                (MPEmployeeManager.getCurrentEmployee()?.firstName
                    ?: "") + " " + (MPEmployeeManager.getCurrentEmployee()?.lastName ?: "")
            eventDetail["roleID"] = MPEmployeeManager.getSelectedRole()?.roleID
            eventDetail["dateApplied"] = MPUtility.getCurrentMilliSecond()
            eventDetail["appType"] = MPUtility.getPosAppType()
            eventDetail["versionCode"] = MPDeviceSettingManager.getVersionCode()
            eventDetail["actionType"] = "opendrawer"
            eventDetail["level"] = "cashManagement"

        } else {
            performManagerPinScenario(btnView)
        }
    }

    /**
     * First asks for confirmation. On the positive button it shows a PIN pad that checks
     * "cashDrawerEnable" with value 1.
     */
    private fun performManagerPinScenario(btn: MaterialTextView){
        MPDialogManager.showSmallConfirmationDialog(
            headerMessage = localizedString(R.string.manager_pin),
            positiveBtnText = localizedString(R.string.ok),
            message = localizedString(R.string.you_are_not_authorized_to_manage_cash_drawer),
            negativeBtnText = localizedString(R.string.cash_drawer),
            dialogListener = object : CommonListeners {
                override fun onPositive() {
                    MPDialogManager.showManagerPinPadDialog(
                        "cashDrawerEnable", 1,
                        object : ManagerPinListener {
                            // Repeats the direct open path, but the description names the manager
                            // PIN and the reason comes from the PIN dialog.
                            override fun onAllowed(empRole: CBEmpRoleAssociation?, reason: String?) {
                                MPCashDrawerManager.onCashDrawerClicked(btn)

                                //INTEGRATION
                                val cashDrawerPrinter: CBPeripheral? =
                                    MPPrinterManager.getCashDrawerPrinter()
                                if (cashDrawerPrinter != null && MPIntegrationManager.integrationEnabled) {
                                    val integrationModel =
                                        MPIntegrationManager.initCommonIntegrationModel()
                                    integrationModel.setAction(MPIntegrationAction.CASH_DRAWER_CASH_OUT)
                                    integrationModel.setCashDrawerID(cashDrawerPrinter.getCashDrawerID() ?: "")
                                    integrationModel.setCashDrawerName(cashDrawerPrinter.getDrawerName())
                                    integrationModel.setDrawerReason("Manual Drawer Open")
                                    integrationModel.setDrawerReasonDescription("Drawer Open From Cash Management Top Bar With Manager Pin")
                                    MPIntegrationManager.callIntegrationAction(
                                        MPIntegrationType.CASH_OPERATION_EVENT,
                                        integrationModel
                                    )
                                }
                                //SAVE LOG
                                val auditLog = MPCashDrawerManager.getCashDrawerAuditLog()
                                auditLog.logType = MPAuditLogType.OPEN_DRAWER.rawValue
                                auditLog.reason = reason
                                MPCashDrawerManager.saveCashDrawerOpenLog(auditLog)

                                var eventDetail = HashMap<String, Any?>()
                                eventDetail["empID"] = MPEmployeeManager.getCurrentEmployee()?.empID
                                eventDetail["empName"] =
                                    (MPEmployeeManager.getCurrentEmployee()?.firstName
                                        ?: "") + " " + (MPEmployeeManager.getCurrentEmployee()?.lastName
                                        ?: "")
                                eventDetail["roleID"] =
                                    MPEmployeeManager.getSelectedRole()?.roleID
                                // Unlike the direct path, the details also record which manager's
                                // employee and role approved the open.
                                eventDetail["managerEmpID"] = empRole?.empID
                                eventDetail["managerRoleID"] = empRole?.roleID
                                eventDetail["dateApplied"] = MPUtility.getCurrentMilliSecond()
                                eventDetail["appType"] = MPUtility.getPosAppType()
                                eventDetail["versionCode"] = MPDeviceSettingManager.getVersionCode()
                                eventDetail["actionType"] = "opendrawer"
                                eventDetail["level"] = "cashManagement"
                            }

                            // A refused PIN only shows a toast; the drawer is not opened and no
                            // log is saved.
                            override fun onNotAllowed(empRole: CBEmpRoleAssociation?) {
                                QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_manage_cash_drawer))
                            }
                        })
                }
            }
        )
    }

    /**
     * Removes the child views and clears both references, so the fragment does not keep views from
     * a destroyed view hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mainLayout?.removeAllViews()
        mainLayout = null
        contentView = null
    }
}
