/*
 * Hosts the safe-deposit cash-management screen: it builds a background layout holding a status
 * bar and an MPSafeDepositFragmentView, sizes both, and asks the content view to load drawer data
 * a moment later. It also acts as the top-bar listener: back returns to the side menu of
 * MPOrderScreen, and the right icon opens the cash drawer. If the current employee's
 * "cashDrawerEnable" value is 1, the drawer opens at once; otherwise a confirmation dialog and
 * then a manager PIN pad gate the same steps. Opening the drawer can also send an integration
 * event, and it saves an OPEN_DRAWER audit log. The views are released in onDestroyView.
 */
package com.torsabex.quanticpos.views.cashmanagement.safedeposit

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
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.views.MPOrderScreen

/**
 * The fragment passes itself to the content view as its SafeDepositListener and handles the
 * top-bar callbacks.
 */
class MPSafeDepositFragment : MPBaseFragment(), MPCommonTopBar.MPCommonTopBarListener, SafeDepositListener {

    //region Views
    override var mainLayout: MPBaseView? = null
    /**
     * Set in onCreateView and cleared in onDestroyView, so callers reach it only through safe
     * calls.
     */
    private var contentView: MPSafeDepositFragmentView? = null
    //endregion

    //region OnCreateView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mainLayout = MPCommonUI.getFragmentActivityConstraintLayoutBackgroundView(requireActivity())
        mainLayout?.id = View.generateViewId()
        // vwStatus is not declared in this class. It must be assigned here before setFrameOfView
        // reads it.
        vwStatus = MPCommonStatusBarView(requireActivity())
        contentView = MPSafeDepositFragmentView(requireActivity(), this)
        // The status bar is added after the content view, so it is drawn above it where they
        // overlap.
        mainLayout?.addView(contentView)
        mainLayout?.addView(vwStatus)
        // This must run after both child views exist, because it sets their layout params.
        setFrameOfView()
        // The load is posted to the main thread 300 ms later. If the view is destroyed first,
        // contentView is null and the call is skipped.
        Handler(Looper.getMainLooper()).postDelayed({
            contentView?.getDataForDrawer()
        }, 300)
        // The non-null assertion throws if the layout factory returned null.
        return mainLayout!!
    }

    //endregion

    //region Set Frame Of View
    private fun setFrameOfView() {
        // Falls back to 0 when mainLayout is null.
        val width = mainLayout?.measuredWidth ?: 0
        val height = mainLayout?.measuredHeight ?: 0
        vwStatus?.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, MPUtility.screenStatusBarHeight)
        vwStatus?.setFrameOfView()

        // The content sits directly under the status bar. For example, with a height of 1200 and a
        // status bar of 48, it starts at y 48 and is 1152 tall.
        contentView?.layoutParams = MPUtility.getConstraintLayoutParam(0, MPUtility.screenStatusBarHeight, width, height - MPUtility.screenStatusBarHeight)
        contentView?.setLayoutParams()
    }
    //endregion

    //region On Destroy View
    override fun onDestroyView() {
        super.onDestroyView()
        // Removing the children and dropping both references lets the views be released while the
        // fragment instance stays alive.
        mainLayout?.removeAllViews()
        mainLayout = null
        contentView = null
    }
    //endregion

    //region On Back Clicked
    override fun onBackClicked() {
        (requireActivity() as? MPOrderScreen)?.onSideMenuButtonClicked()
    }
    //endregion

    //region On Right Clicked
    override fun onRightIconClicked(btnView: MaterialTextView) {
        // Only a value of exactly 1 opens the drawer directly. Any other value goes to the
        // manager-PIN path.
        if (MPEmployeeManager.getManagerIntValueForKey("cashDrawerEnable") == 1) {
            MPCashDrawerManager.onCashDrawerClicked(btnView)
            val generalPrinter = MPPrinterManager.getCashDrawerPrinter()
            // The integration event needs both a cash-drawer printer and enabled integration.
            // Without them, the drawer still opens and the audit log is still saved.
            if (generalPrinter != null && MPIntegrationManager.getIntegrationEnabled()) {
                val integrationModel = MPIntegrationManager.initCommonIntegrationModel()
                integrationModel?.action = MPIntegrationAction.CASH_DRAWER_CASH_OUT
                // Uses an empty string when the printer has no cashDrawerID.
                integrationModel?.cashDrawerID = generalPrinter.cashDrawerID?:""
                integrationModel?.cashDrawerName = generalPrinter.drawerName
                integrationModel?.drawerReason = "Manual Drawer Open"
                integrationModel?.drawerReasonDescription = "Drawer Open From Cash Management Top Bar"
                MPIntegrationManager.callIntegrationAction(MPIntegrationType.CASH_OPERATION_EVENT, integrationModel)
            }
            // The audit log is saved on every direct open, whether or not an integration event was
            // sent.
            val log = MPCashDrawerManager.getCashDrawerAuditLog()
            log.logType = MPAuditLogType.OPEN_DRAWER.rawValue
            MPCashDrawerManager.saveCashDrawerOpenLog(log)

            //Log Event
            val logEventModel: MutableMap<String, Any?> = HashMap()
            logEventModel["empID"] = MPEmployeeManager.getCurrentEmployee()?.empID
            logEventModel["empName"] = (MPEmployeeManager.getCurrentEmployee()?.firstName?:"") + " " + (MPEmployeeManager.getCurrentEmployee()?.lastName?:"")
            logEventModel["roleID"] = MPEmployeeManager.getSelectedRole()?.roleID
            logEventModel["dateApplied"] = MPUtility.getCurrentMilliSecond()
            logEventModel["appType"] = MPUtility.getPosAppType()
            logEventModel["versionCode"] = MPDeviceSettingManager.getVersionCode()
            logEventModel["actionType"] = "opendrawer"
            logEventModel["level"] = "cashManagement"
        } else {
            performManagerPinScenario(btnView)
        }
    }
    //endregion

    //region Manager Pin Scenario
    private fun performManagerPinScenario(btn: MaterialTextView) {
        // Only a positive answer leads on to the PIN pad. Any other outcome of this dialog does
        // nothing here.
        MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.manager_pin),
            localizedString(R.string.ok),
            localizedString(R.string.you_are_not_authorized_to_manage_cash_drawer),
            localizedString(R.string.cash_drawer),
            object : CommonListeners {
                override fun onPositive() {
                    // The PIN pad checks the same "cashDrawerEnable" key and value 1 as the direct
                    // path, but against the manager who enters the PIN.
                    MPDialogManager.showManagerPinPadDialog("cashDrawerEnable", 1, object : ManagerPinListener {
                        // Repeats the direct-open steps, with a different integration description
                        // and the manager's reason stored on the log.
                        override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation?, reason: String?) {
                            MPCashDrawerManager.onCashDrawerClicked(btn)
                            val generalPrinter = MPPrinterManager.getCashDrawerPrinter()
                            if (generalPrinter != null && MPIntegrationManager.getIntegrationEnabled()) {
                                val integrationModel = MPIntegrationManager.initCommonIntegrationModel()
                                integrationModel?.action = MPIntegrationAction.CASH_DRAWER_CASH_OUT
                                integrationModel?.cashDrawerID = generalPrinter.cashDrawerID ?:""
                                integrationModel?.cashDrawerName = generalPrinter.drawerName
                                integrationModel?.drawerReason = "Manual Drawer Open"
                                integrationModel?.drawerReasonDescription = "Drawer Open From Cash Management Top Bar With Manager Pin"
                                MPIntegrationManager.callIntegrationAction(MPIntegrationType.CASH_OPERATION_EVENT, integrationModel)
                            }
                            val log = MPCashDrawerManager.getCashDrawerAuditLog()
                            log.logType = MPAuditLogType.OPEN_DRAWER.rawValue
                            // The reason comes from the PIN entry, so only manager-approved opens
                            // carry one.
                            log.reason = reason
                            MPCashDrawerManager.saveCashDrawerOpenLog(log)

                            //Log Event
                            val logEventModel: MutableMap<String, Any?> = HashMap()
                            logEventModel["empID"] = MPEmployeeManager.getCurrentEmployee()?.empID
                            logEventModel["empName"] = (MPEmployeeManager.getCurrentEmployee()?.firstName?:"") + " " + (MPEmployeeManager.getCurrentEmployee()?.lastName?:"")
                            logEventModel["roleID"] = MPEmployeeManager.getSelectedRole()?.roleID
                            logEventModel["managerEmpID"] = empRoleAssociation?.empID
                            logEventModel["managerRoleID"] = empRoleAssociation?.roleID
                            logEventModel["dateApplied"] = MPUtility.getCurrentMilliSecond()
                            logEventModel["appType"] = MPUtility.getPosAppType()
                            logEventModel["versionCode"] = MPDeviceSettingManager.getVersionCode()
                            logEventModel["actionType"] = "opendrawer"
                            logEventModel["level"] = "cashManagement"
                        }

                        // The drawer stays closed and no log is written; only a toast is shown.
                        override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation?) {
                            QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_manage_cash_drawer))
                        }
                    })
                }
            })
    }
    //endregion
}
