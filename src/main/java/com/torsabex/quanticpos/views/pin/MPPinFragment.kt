/*
 * Runs the employee login screen: it builds the PIN pad view, finds an employee by typed PIN, QR
 * pin or scanned code, and then passes through a chain of checks before leaving the screen. The
 * chain reads the employee's last clock entry, locally and, when the role forces clock-in, from
 * the server. It then settles the role, may show the clock-in dialog, validates the build and
 * picks a landing target, either a service area screen or the order screen. Cash-management
 * settings can add a drawer step on the way: a till amount prompt, a drawer choice, or closing a
 * drawer first. Role and employee state live in MPEmployeeManager and the aryEmpRoleAssocation
 * field, so setCurrentEmployee must run before the validation chain starts. onResume clears
 * per-session state and schedules the card reader connect, and onDestroy cancels pending work.
 */
package com.torsabex.quanticpos.views.pin

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseFragment
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.callbacks.EmployeeListeners
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.commonui.MPCommonStatusBarView
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper4
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPDeviceLogAction
import com.torsabex.quanticpos.helpers.MPDeviceLogModule
import com.torsabex.quanticpos.helpers.MPDeviceLogType
import com.torsabex.quanticpos.helpers.MPEmployeeLoginMode
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPPaymentGatewayNetworkType
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.toJsonString
import com.torsabex.quanticpos.helpers.paymenthelpers.MPSyviviaManager
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.managers.MPCacheManager
import com.torsabex.quanticpos.managers.MPCashDrawerManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.managers.MPForceUpdateManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.managers.socketmanager.MPCallerSocketDataManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.cbmodels.CBCashManagement
import com.torsabex.quanticpos.model.cbmodels.CBClockInOut
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBJobRole
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.cbmodels.CBReportLayoutAssoc
import com.torsabex.quanticpos.model.cbmodels.CBServiceArea
import com.torsabex.quanticpos.model.datamodels.MPMultiSelectDM
import com.torsabex.quanticpos.views.MPOrderScreen
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Screen: Employee pin and quick pin validation CS
 */
class MPPinFragment : MPBaseFragment(), MPPinPadView.MPPinViewListener, EmployeeListeners {
    /**
     * Root layout built in onCreateView and set to null again in onDestroyView.
     */
    override var mainLayout: MPBaseView? = null
    /**
     * The PIN screen view; every call on it goes through a safe call, so pin-pad actions do
     * nothing once onDestroyView has cleared it.
     */
    private var contentView: MPPinScreenView? = null
    /**
     * Main-thread handler for the delayed side-menu refresh and card reader connects; onDestroy
     * removes everything posted to it.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * With a SupervisorJob, a failing child coroutine does not cancel the scope or its siblings;
     * cancelling this job in onDestroy stops all of them.
     */
    private val job: CompletableJob = SupervisorJob()
    /**
     * Coroutines launched here run on the main dispatcher; only the drawer-close request uses this
     * scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Role associations of the current employee at that employee's location. Both validation
     * methods reload it before any role is chosen, and the later steps read it to find the
     * selected and the other roles.
     */
    var aryEmpRoleAssocation: ArrayList<CBEmpRoleAssociation>? = null

    /**
     * Registered as a property initializer, so it exists before the fragment is created, as the
     * result API requires. The result code is not read; instead the Bluetooth state is checked
     * again, so the connect runs only if the adapter is really on.
     */
    private val enableBluetoothLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // Bluetooth on after the system prompt: retry the same connect logic that onResume
        // schedules.
        if (MPSyviviaManager.isBluetoothEnabled()) {
            autoConnectSyviviaBluetoothDevice()
        } else {
            QMessage.showToast("Bluetooth is required to connect DynaFlex Go.")
        }
    }

    /**
     * Builds the screen from scratch on each view creation. The status bar is added after the
     * content view, so it sits above it in drawing order.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mainLayout = MPCommonUI.getFragmentActivityConstraintLayoutBackgroundView(requireActivity())
        mainLayout?.id = View.generateViewId()
        vwStatus = MPCommonStatusBarView(requireActivity())
        contentView = MPPinScreenView(requireActivity(), this@MPPinFragment, this@MPPinFragment)
        mainLayout?.addView(contentView)
        mainLayout?.addView(vwStatus)
        mainLayout?.clipChildren = false
        setFrameOfView()
        // Passes 0 to the idle time-out setting each time this view is created.
        Constants.setScreenIdealTimeOut(0)
        return mainLayout!!
    }

    /**
     * Places the status bar across the top at status-bar height and gives the content the rest.
     * For a height of 800 with a 24-pixel bar, the content starts at y 24 and is 776 high. The
     * fallback to 0 applies only when mainLayout is null.
     */
    private fun setFrameOfView() {
        val nScreenWidth = mainLayout?.measuredWidth ?: 0
        val nScreenHeight = mainLayout?.measuredHeight ?: 0
        vwStatus?.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, nScreenWidth, MPUtility.getScreenStatusBarHeight())
        vwStatus?.setFrameOfView()
        contentView?.layoutParams = MPUtility.getConstraintLayoutParam(0, MPUtility.getScreenStatusBarHeight(), nScreenWidth, nScreenHeight - MPUtility.getScreenStatusBarHeight())
        contentView?.setFrameOfActivityView()
    }

    /**
     * Entry point after an employee is found. A local "clockIn" entry goes to the
     * already-clocked-in path. A "clockOut" entry may be checked against the server when a role
     * forces clock-in and the network is up. No entry, or any other status, goes to role selection
     * with the "forceClockIn" tag.
     */
    private fun validateForForceClockedInUsingAPI(empID: String) {
        // Reads the current employee, so setCurrentEmployee must already hold this employee; the
        // field is set here before any later step reads it.
        aryEmpRoleAssocation = CouchbaseDBHelper.getAllEmployeeRoleAssociation(MPEmployeeManager.getCurrentEmployee()?.locationID ?: "", MPEmployeeManager.getCurrentEmployee()?.empID ?: "")
        val obj = MPEmployeeManager.getValidatedLastTimeEntry(empID, MPLocationManager.getLocationID())
        if (obj != null && obj.status == "clockIn") {
            // The tag travels on to the clock dialog; on this path validateForForceClockedIn sees
            // the same local clockIn entry and goes straight to the already-clocked-in handling.
            validateForForceClockedIn(empID, "alreadyclockin")
        } else if (obj?.status == "clockOut") {
            // Loaded by empID, so this list holds the roles of the employee being validated and is
            // used to match the server's clock entry to a role.
            val aryEmpRoles: ArrayList<CBEmpRoleAssociation> = CouchbaseDBHelper.getAllEmployeeRoleAssociation(MPEmployeeManager.getCurrentEmployee()?.locationID ?: "", empID)
            if (aryEmpRoles.isEmpty()) {
                QMessage.showToast("Role is not setup correctly.")
                return
            }
            if (aryEmpRoles.count() > 1) {
                // Only whether some role has forceClockIn equal to 1 matters; which one is found
                // is not used further.
                val empRole = aryEmpRoles.find { MPEmployeeManager.getIntValueForKeyAndEmpRole("forceClockIn", it) == 1 }
                // Without network the server is not asked and the local flow runs, so offline
                // logins rely on the local last entry alone.
                if (empRole != null && MPUtility.isNetworkAvailable(MPGlobalCache.getGlobalContext())) {
                    MPDeviceLogManager.makeMQTTDeviceLogEntry(MPDeviceLogType.EMPLOYEE, MPDeviceLogModule.TIME_MANAGEMENT, MPDeviceLogAction.CLOCKIN, "Going to validate clockin entry using api", params = hashMapOf<String, Any?>("empID" to empID))

                    MPEmployeeManager.validateClockInEntryUsingAPI(empID) { apiClockInOut ->
                        if (apiClockInOut != null) {
                            MPDeviceLogManager.makeMQTTDeviceLogEntry(MPDeviceLogType.EMPLOYEE, MPDeviceLogModule.TIME_MANAGEMENT, MPDeviceLogAction.CLOCKIN, "Got clockin entry using api", params = hashMapOf<String, Any?>("empID" to empID))
                            doCodeToPerformCodeAfterAlreadyClockedIn(apiClockInOut, aryEmpRoles)
                        } else {
                            MPDeviceLogManager.makeMQTTDeviceLogEntry(MPDeviceLogType.EMPLOYEE, MPDeviceLogModule.TIME_MANAGEMENT, MPDeviceLogAction.CLOCKIN, "Did not got clockin entry using api", params = hashMapOf<String, Any?>("empID" to empID))
                            // No server entry: fall back to the local role selection, which can
                            // lead to the clock-in dialog.
                            validateForForceClockedIn(empID, "forceClockIn")
                        }
                    }
                } else {
                    validateForForceClockedIn(empID, "forceClockIn")
                }
            } else {
                // Single-role case: the same server check as above, decided by that one role's
                // forceClockIn value.
                if (MPEmployeeManager.getIntValueForKeyAndEmpRole("forceClockIn", aryEmpRoles.firstOrNull() ?: return) == 1 && MPUtility.isNetworkAvailable(MPGlobalCache.getGlobalContext())) {
                    MPDeviceLogManager.makeMQTTDeviceLogEntry(MPDeviceLogType.EMPLOYEE, MPDeviceLogModule.TIME_MANAGEMENT, MPDeviceLogAction.CLOCKIN, "Going to validate clockin entry using api", params = hashMapOf<String, Any?>("empID" to empID))

                    MPEmployeeManager.validateClockInEntryUsingAPI(empID) { apiClockInOut ->
                        if (apiClockInOut != null) {
                            MPDeviceLogManager.makeMQTTDeviceLogEntry(MPDeviceLogType.EMPLOYEE, MPDeviceLogModule.TIME_MANAGEMENT, MPDeviceLogAction.CLOCKIN, "Got clockin entry using api", params = hashMapOf<String, Any?>("empID" to empID))
                            doCodeToPerformCodeAfterAlreadyClockedIn(apiClockInOut, aryEmpRoles)
                        } else {
                            MPDeviceLogManager.makeMQTTDeviceLogEntry(MPDeviceLogType.EMPLOYEE, MPDeviceLogModule.TIME_MANAGEMENT, MPDeviceLogAction.CLOCKIN, "Did not got clockin entry using api", params = hashMapOf<String, Any?>("empID" to empID))
                            validateForForceClockedIn(empID, "forceClockIn")
                        }
                    }
                } else {
                    validateForForceClockedIn(empID, "forceClockIn")
                }
            }
        } else {
            validateForForceClockedIn(empID, "forceClockIn")
        }
    }

    /**
     * Reloads role associations and the last entry, logs that entry to the local device log, and
     * then either resumes an open clock-in or starts role selection. The from tag is handed down
     * unchanged to the clock dialog on the single-role path.
     */
    private fun validateForForceClockedIn(empID: String, from: String) {
        val aryRoleAssociations = CouchbaseDBHelper.getAllEmployeeRoleAssociation(MPEmployeeManager.getCurrentEmployee()?.locationID ?: "", MPEmployeeManager.getCurrentEmployee()?.empID ?: "")
        aryEmpRoleAssocation = aryRoleAssociations
        val obj = MPEmployeeManager.getValidatedLastTimeEntry(empID, MPLocationManager.getLocationID())

        // Serialises the entry to JSON for the log; it stays null when there is no last entry,
        // which skips the log below.
        val jsonString = obj?.let { CBClockInOut().getHashMapFromObject(it).toJsonString() }

        // Device log entry
        if (obj != null && jsonString != null) {
            val param = hashMapOf("logType" to "timeManagement", "actionType" to "clockInValidation", "timeID" to obj.timeID, "empID" to obj.empID, "text" to jsonString)
            MPDeviceLogManager.addLogEntryInDatabase(param)
        }

        if (obj != null && obj.status == "clockIn") {
            doCodeToPerformCodeAfterAlreadyClockedIn(obj, aryRoleAssociations)
        } else {
            // Role IDs are collected in association order and resolved to job roles; an employee
            // with no associations gets the no-role dialog and stays on the PIN screen.
            if (!aryEmpRoleAssocation.isNullOrEmpty()) {
                val arrayList = ArrayList<String>()
                for (item in aryEmpRoleAssocation!!) {
                    arrayList.add(item.roleID)
                }
                getRoleForSelectedEmployee(arrayList, from)
            } else {
                noRoleAssociatedError()
            }
        }
    }

    /**
     * Restores role context for an employee who is already clocked in. Every other role of the
     * current employee becomes an "other role", and the clocked-in role becomes the selected one.
     * The screen then either leaves or, with breaks enabled, shows the clock dialog.
     */
    private fun doCodeToPerformCodeAfterAlreadyClockedIn(clockObj: CBClockInOut, aryAllEmpRolAssoc: ArrayList<CBEmpRoleAssociation>) {
        // Relies on aryEmpRoleAssocation, which both validation methods assign before they call
        // this method.
        val otherRoles = aryEmpRoleAssocation?.filter { it.roleID != clockObj.roleID && it.empID == MPEmployeeManager.getCurrentEmployeeID() }
        MPEmployeeManager.setAryOtherRoles(ArrayList(otherRoles))
        MPEmployeeManager.getPrivilegesForOtherRoles()

        // The role association is matched on both employee and role of the clock entry. If the
        // role is no longer associated, the employee cache is cleared and the screen stays on the
        // PIN pad.
        val selectedRole = aryAllEmpRolAssoc.firstOrNull { roleAssoc -> roleAssoc.empID == clockObj.empID && roleAssoc.roleID == clockObj.roleID }
        if (selectedRole != null) {
            MPEmployeeManager.setEmpRoleAssociation(selectedRole)
            CouchbaseDBHelper.getEmployeeJobRoleForRoleID(clockObj.locationID, clockObj.roleID)?.let { jobRole ->
                MPEmployeeManager.setSelectedRole(jobRole)
            }
            MPEmployeeManager.getPrivilegeForEmpID(clockObj.empID)

            // With the break feature on, any "breakIn" item in the entry's break list opens the
            // clock dialog tagged "breakin" so the break can be ended; otherwise the employee goes
            // on as clocked in.
            if (MPConfigurationManager.getConfigurationIntValueForKey("showBreakinBreakOutFeature", 0) == 1) {
                val breakIn = clockObj.breakList?.firstOrNull { it.type == "breakIn" }
                if (breakIn != null) {
                    showClockInOutViewForEmployee("breakin")
                } else {
                    performAfterClockAction(MPEmployeeManager.MPClockInActionType.CLOCK_IN)
                }
            } else {
                performAfterClockAction(MPEmployeeManager.MPClockInActionType.CLOCK_IN)
            }
        } else {
            QMessage.showToast(R.string.role_is_not_setup_correctly_or_you_have_to_clockout.localizedString())
            MPEmployeeManager.removeCurrentEmployeeCache()
        }
    }

    /**
     * Shown when an employee has no role associations or no association matches the chosen role;
     * the employee stays on the PIN screen.
     */
    private fun noRoleAssociatedError() {
        val errorTitle = R.string.opps.localizedString()
        val errorMessage = R.string.it_seems_like_you_are_not_assigned_to_any_role.localizedString()
        MPDialogManager.showSmallMessageDialog(R.string.ok.localizedString(), errorTitle, errorMessage)
    }

    /**
     * Resolves role IDs to job roles at the current location. None found: nothing happens, and no
     * message is shown. One found: it is selected directly. Several found: the employee picks one
     * from a list.
     */
    private fun getRoleForSelectedEmployee(aryRoles: ArrayList<String>, from: String) {
        val aryEmployeeRoles = CouchbaseDBHelper.getRolesForRolList(aryRoles, MPLocationManager.getLocationID())

        if (aryEmployeeRoles.isNotEmpty()) {
            if (aryEmployeeRoles.size == 1) {
                // With exactly one element, lastOrNull returns that element.
                val selectedRole = aryEmployeeRoles.lastOrNull()
                MPEmployeeManager.setSelectedRole(selectedRole)

                // May set null when no association matches the role and the current employee;
                // getPrivilegesForSelectedRole then shows the no-role dialog.
                MPEmployeeManager.setEmpRoleAssociation(aryEmpRoleAssocation?.filter { it.roleID == selectedRole?.roleID && it.empID == MPEmployeeManager.getCurrentEmployee()?.empID }?.firstOrNull())
                // Computed after setEmpRoleAssociation because it reads the association back;
                // swapping the two would compare against the previous selection.
                val list = aryEmpRoleAssocation?.filter { it.roleID != MPEmployeeManager.getEmpRoleAssociation()?.roleID && it.empID == MPEmployeeManager.getCurrentEmployee()?.empID }

                MPEmployeeManager.setAryOtherRoles(ArrayList(list))
                MPEmployeeManager.getPrivilegesForOtherRoles()
                MPEmployeeManager.getPrivilegeForEmpID(MPEmployeeManager.getCurrentEmployee()?.empID ?: "")

                getPrivilegesForSelectedRole(MPEmployeeManager.getEmpRoleAssociation(), from)
            } else {
                showEmployeeRolePopupWithRoles(aryEmployeeRoles)
            }
        }
    }

    /**
     * List titles are built in the same order as aryRoles, so the tapped position indexes straight
     * back into aryRoles.
     */
    private fun showEmployeeRolePopupWithRoles(aryRoles: ArrayList<CBJobRole>) {
        val aryEmployeeRoleTitle = aryRoles.map { it.name }
        val title = R.string.select_role.localizedString()

        MPDialogManager.showCommonListDialog(aryEmployeeRoleTitle, title, requireActivity(), object : CommonListeners {
            override fun onItemSelect(position: Int, value: String) {
                // Same sequence as the single-role path: role, association, other roles,
                // privileges. Here the tag passed on is empty rather than the caller's tag.
                MPEmployeeManager.setSelectedRole(aryRoles[position])

                MPEmployeeManager.setEmpRoleAssociation(aryEmpRoleAssocation?.filter { it.roleID == MPEmployeeManager.getSelectedRole()?.roleID && it.empID == MPEmployeeManager.getCurrentEmployee()?.empID }?.firstOrNull())
                val list = aryEmpRoleAssocation?.filter { it.roleID != MPEmployeeManager.getEmpRoleAssociation()?.roleID && it.empID == MPEmployeeManager.getCurrentEmployee()?.empID }
                MPEmployeeManager.setAryOtherRoles(ArrayList(list))
                MPEmployeeManager.getPrivilegesForOtherRoles()
                MPEmployeeManager.getPrivilegeForEmpID(MPEmployeeManager.getCurrentEmployee()?.empID ?: "")

                getPrivilegesForSelectedRole(MPEmployeeManager.getEmpRoleAssociation(), "")
            }
        })
    }

    /**
     * A role with forceClockIn equal to 1 must go through the clock dialog first; any other value
     * goes straight to build validation and navigation.
     */
    fun getPrivilegesForSelectedRole(empRoleAssoc: CBEmpRoleAssociation?, from: String) {
        if (empRoleAssoc != null) {
            val shouldForceClockIn = MPEmployeeManager.getIntValueForKeyAndEmpRole("forceClockIn", empRoleAssoc)

            if (shouldForceClockIn == 1) {
                showClockInOutViewForEmployee(from)
            } else {
                createSideMenuController()
            }
        } else {
            noRoleAssociatedError()
        }
    }

    /**
     * Routes after a clock action. CLOCK_OUT keeps the PIN screen and may show the shift summary.
     * BREAK_IN does nothing. Every other action, None included, continues to navigation, unlike
     * performAfterClockAction where None does nothing.
     */
    fun clockInVCDelegateToGoNext(action: MPEmployeeManager.MPClockInActionType) {
        if (action == MPEmployeeManager.MPClockInActionType.CLOCK_OUT) {
            val isShowSummarySetting = MPEmployeeManager.getIntValueForKey("clockOutSummary")
            val isEnableSalesDetailInSummary = MPEmployeeManager.getIntValueForKey("clockOutSaleWiseSummary")

            // The summary needs the location setting plus at least one of the two employee
            // settings; for example the setting 1 with clockOutSummary 0 and
            // clockOutSaleWiseSummary 1 still opens it.
            if (showEmployeeSummary()) {
                if (isShowSummarySetting != 0 || isEnableSalesDetailInSummary != 0) {
                    openEmployeeShiftSummary()
                }
            }
        } else if (action == MPEmployeeManager.MPClockInActionType.BREAK_IN) {
            // no need more to do
        } else {
            createSideMenuController()
        }
    }

    private fun showEmployeeSummary(): Boolean {
        // True only when the configuration value is exactly 1.
        return MPConfigurationManager.getConfigurationIntValueForKey("showEmployeeSummeryOnClockout") == 1
    }

    override fun onOpenClockScreen() {
        // The dialog's first callback value is ignored; only the chosen action decides what
        // follows.
        MPDialogManager.showClockInPinDialog { _, action ->
            clockInVCDelegateToGoNext(action)
        }
    }

    private fun openEmployeeShiftSummary() {
        MPDialogManager.showEmployeeSummaryDialog(requireActivity())
    }

    /**
     * Opens the clock dialog for the current employee with the from tag; with no current employee
     * nothing is shown.
     */
    private fun showClockInOutViewForEmployee(from: String) {
        MPEmployeeManager.getCurrentEmployee()?.let { emp ->
            MPDialogManager.showClockInOutDialog(emp, null, requireActivity(), from, object : EmployeeListeners {
                override fun didSelectCallback(action: MPEmployeeManager.MPClockInActionType) {
                    performAfterClockAction(action)
                }
            })
        }
    }

    /**
     * Only CLOCK_IN and BREAK_OUT leave the PIN screen; starting a break, clocking out and None
     * keep the employee here.
     */
    private fun performAfterClockAction(action: MPEmployeeManager.MPClockInActionType) {
        when (action) {
            MPEmployeeManager.MPClockInActionType.CLOCK_IN -> {
                createSideMenuController()
            }

            MPEmployeeManager.MPClockInActionType.BREAK_IN -> {

            }

            MPEmployeeManager.MPClockInActionType.BREAK_OUT -> createSideMenuController()

            MPEmployeeManager.MPClockInActionType.CLOCK_OUT -> {

            }

            MPEmployeeManager.MPClockInActionType.None -> {}
        }
    }

    /**
     * Navigation happens only after the build check for the PIN source passes; a failed check
     * leaves the screen as it is.
     */
    private fun createSideMenuController() {
        MPForceUpdateManager.validateBuild(MPForceUpdateManager.ScreenSource.PIN) { isValid ->
            if (isValid) {
                goToNextScreen()

                // One second after navigation the side menu is refreshed and online orders are
                // checked; onDestroy removes this task if it has not run yet.
                handler.postDelayed({
                    (requireActivity() as? MPOrderScreen)?.refreshSideMenu()
                    MPExecutionManager.checkAnyOnlineOrder()
                }, 1000L)
            }
        }
    }

    /**
     * Chooses where a logged-in employee lands. Landing and default service areas are first
     * cleared so no earlier value is carried over. The order screen cache is filled, clock-in-only
     * roles are stopped, and then the POS-terminal or the other branch picks a service area or the
     * order screen.
     */
    private fun goToNextScreen() {
        MPServiceAreaManager.setLandingServiceArea(null)
        MPServiceAreaManager.setDefaultServiceArea(null)

        MPExecutionManager.fetchDataInCacheForOrderScreen()
        // Requires an employee role association to be set by the role flow; a null association
        // throws here.
        val shouldCheckClockIn = MPEmployeeManager.getIntValueForKeyAndEmpRole("enableOnlyClockIn", MPEmployeeManager.getEmpRoleAssociation()!!)

        if (shouldCheckClockIn == 1) {
            QMessage.showToast(R.string.you_can_only_clock_in.localizedString())
            return
        }
        // Stays 0 when there is no terminal, which turns off every terminal-based service area
        // fallback below.
        var isEnabledBasedTerminalSArea = 0
        MPTerminalManager.getTerminalObject()?.let { terminalObj ->
            isEnabledBasedTerminalSArea = MPConfigurationManager.getConfigurationIntValueForKey("enableTerminalBasedServiceArea", 0, terminalObj.terminalID, "", "")
        }
        val terminalID = MPTerminalManager.getTerminalObject()?.terminalID ?: ""

        // Sets the default service area again right after it was cleared above.
        getDefaultServiceArea()
        // On a POS terminal the landing area decides first; a landing ID set on the terminal
        // overrides the employee's own.
        if (MPTerminalManager.isPOSTerminal()) {
            // POS Terminal
            var landingSAreaID = MPEmployeeManager.getCurrentEmployee()?.landingSAreaID
            if (!MPTerminalManager.getTerminalObject()?.landingSAreaID.isNullOrEmpty()) {
                landingSAreaID = MPTerminalManager.getTerminalObject()?.landingSAreaID
            }
            val landingSArea = landingSAreaID?.let { MPServiceAreaManager.getServiceAreaByID(it) }
            if (landingSArea != null) {
                // Landing area allowed: the default area must also exist and be allowed before the
                // employee lands on the landing area.
                if (MPCommonFunctions().canGoToLandingServiceArea(landingSArea, MPTerminalManager.getTerminalObject())) {
                    var defSerAreaID = MPEmployeeManager.getCurrentEmployee()?.defaultSAreaID
                    if (!MPTerminalManager.getTerminalObject()?.defaultSAreaID.isNullOrEmpty()) {
                        defSerAreaID = MPTerminalManager.getTerminalObject()?.defaultSAreaID
                    }

                    // An empty default ID counts as no default, so the lookup is skipped.
                    val defServiceArea = defSerAreaID?.takeIf { it.isNotEmpty() }?.let { MPServiceAreaManager.getServiceAreaByID(it) }

                    if (defServiceArea != null) {
                        if (MPCommonFunctions().canGoToDefaultServiceArea(defServiceArea, MPTerminalManager.getTerminalObject())) {
                            goToServiceAreaScreen(landingSArea)
                        } else {
                            // Default area not allowed: a terminal default of quick-serve type
                            // opens that area, and any other terminal default opens the order
                            // screen. Without a usable terminal default, and only with
                            // terminal-based areas on, the area listing this terminal with the
                            // lowest sortingOrder opens, otherwise nothing happens.
                            if (!MPTerminalManager.getTerminalObject()?.defaultSAreaID.isNullOrEmpty() && MPServiceAreaManager.getServiceAreaByID(MPTerminalManager.getTerminalObject()?.defaultSAreaID!!) != null) {
                                val defSArea = MPServiceAreaManager.getServiceAreaByID(MPTerminalManager.getTerminalObject()?.defaultSAreaID!!)
                                if (defSArea != null && defSArea.serviceAreaType == MPServiceAreaType.QUICK_SERVE.rawValue) {
                                    goToServiceAreaScreen(defSArea)
                                } else {
                                    goToOrderScreen()
                                }
                            } else {
                                if (isEnabledBasedTerminalSArea == 1) {
                                    // Example: areas listing this terminal with sortingOrder 3 and
                                    // 1 lead to the one with 1; if none lists the terminal, the
                                    // method returns without a message.
                                    MPServiceAreaManager.getAllServiceArea()?.filter { it.terminalIDList?.contains(terminalID) == true }?.minByOrNull { it.sortingOrder }?.let { serviceAreaObj ->
                                        goToServiceAreaScreen(serviceAreaObj)
                                    } ?: return
                                }
                            }
                        }
                    } else {
                        // No default area: the first validated service area wins; if there is
                        // none, the terminal-based fallback is tried and then the no-default
                        // message is shown.
                        val validatedServiceArea = MPServiceAreaManager.getValidatedServiceArea(MPServiceAreaManager.getAllServiceArea(), MPTerminalManager.getTerminalObject())

                        if (validatedServiceArea?.firstOrNull() != null) {
                            val validatedServiceArea = MPServiceAreaManager.getValidatedServiceArea(MPServiceAreaManager.getAllServiceArea(), MPTerminalManager.getTerminalObject())
                            goToServiceAreaScreen(validatedServiceArea!!.first())
                        } else {
                            if (isEnabledBasedTerminalSArea == 1) {
                                // The return after navigating prevents the no-default dialog below
                                // from also appearing.
                                MPServiceAreaManager.getAllServiceArea()?.filter { it.terminalIDList?.contains(terminalID) == true }?.let { arrSA ->
                                    arrSA.minByOrNull { it.sortingOrder }?.let { serviceAreaObj ->
                                        goToServiceAreaScreen(serviceAreaObj)
                                        return
                                    }
                                }
                            }

                            MPDialogManager.showSmallMessageDialog(heading = R.string.service_area.localizedString(), title = R.string.you_are_not_having_default_service_area.localizedString())
                        }
                    }
                } else {
                    // Landing area not allowed: the same terminal default rule as above, and the
                    // same terminal-based fallback.
                    if (!MPTerminalManager.getTerminalObject()?.defaultSAreaID.isNullOrEmpty() && MPServiceAreaManager.getServiceAreaByID(MPTerminalManager.getTerminalObject()?.defaultSAreaID!!) != null) {
                        val sArea = MPServiceAreaManager.getServiceAreaByID(MPTerminalManager.getTerminalObject()?.defaultSAreaID!!)!!
                        if (sArea.serviceAreaType == MPServiceAreaType.QUICK_SERVE.rawValue) {
                            goToServiceAreaScreen(sArea)
                        } else {
                            goToOrderScreen()
                        }
                    } else {
                        if (isEnabledBasedTerminalSArea == 1) {
                            MPServiceAreaManager.getAllServiceArea()?.filter { it.terminalIDList?.contains(terminalID) == true }?.minByOrNull { it.sortingOrder }?.let { serviceAreaObj ->
                                goToServiceAreaScreen(serviceAreaObj)
                                return
                            } ?: return
                        }
                    }
                }
            } else {
                // Get Default S Area
                var defSerAreaID = MPEmployeeManager.getCurrentEmployee()?.defaultSAreaID
                if (MPTerminalManager.getTerminalObject() != null) {
                    if (!MPTerminalManager.getTerminalObject()?.defaultSAreaID.isNullOrEmpty()) {
                        defSerAreaID = MPTerminalManager.getTerminalObject()?.defaultSAreaID
                    }
                }

                val defServiceArea = defSerAreaID?.takeIf { it.isNotEmpty() }?.let { value -> MPServiceAreaManager.getServiceAreaByID(value) }

                if (defServiceArea != null) {
                    // Allowed default: a non-quick-serve default prefers the first validated
                    // service area, and a quick-serve default or an empty validated list opens the
                    // order screen.
                    if (MPCommonFunctions().canGoToDefaultServiceArea(defServiceArea, MPTerminalManager.getTerminalObject())) {
                        if (defServiceArea.serviceAreaType != MPServiceAreaType.QUICK_SERVE.rawValue) {
                            val validatedServiceArea = MPServiceAreaManager.getValidatedServiceArea(MPServiceAreaManager.getAllServiceArea(), MPTerminalManager.getTerminalObject())

                            if (validatedServiceArea?.firstOrNull() != null) {
                                val validatedServiceArea = MPServiceAreaManager.getValidatedServiceArea(MPServiceAreaManager.getAllServiceArea(), MPTerminalManager.getTerminalObject())
                                goToServiceAreaScreen(validatedServiceArea!!.first())
                                return
                            }
                        }
                        goToOrderScreen()
                    } else {
                        // Default area not allowed: same terminal default and terminal-based
                        // fallback as in the POS branch.
                        if (!MPTerminalManager.getTerminalObject()?.defaultSAreaID.isNullOrEmpty() && MPServiceAreaManager.getServiceAreaByID(MPTerminalManager.getTerminalObject()?.defaultSAreaID!!) != null) {
                            val defSArea = MPServiceAreaManager.getServiceAreaByID(MPTerminalManager.getTerminalObject()?.defaultSAreaID!!)
                            if (defSArea != null && defSArea.serviceAreaType == MPServiceAreaType.QUICK_SERVE.rawValue) {
                                goToServiceAreaScreen(defSArea)
                            } else {
                                goToOrderScreen()
                            }
                        } else {
                            if (isEnabledBasedTerminalSArea == 1) {
                                MPServiceAreaManager.getAllServiceArea()?.filter { it.terminalIDList?.contains(terminalID) == true }?.minByOrNull { it.sortingOrder }?.let { serviceAreaObj ->
                                    goToServiceAreaScreen(serviceAreaObj)
                                    return
                                } ?: return
                            }
                        }
                    }
                } else {
                    // No default area: first validated area, else terminal-based fallback, else
                    // the no-default message.
                    val validatedServiceArea = MPServiceAreaManager.getValidatedServiceArea(MPServiceAreaManager.getAllServiceArea(), MPTerminalManager.getTerminalObject())

                    if (validatedServiceArea?.firstOrNull() != null) {
                        val validatedServiceArea = MPServiceAreaManager.getValidatedServiceArea(MPServiceAreaManager.getAllServiceArea(), MPTerminalManager.getTerminalObject())
                        goToServiceAreaScreen(validatedServiceArea!!.first())
                    } else {
                        if (isEnabledBasedTerminalSArea == 1) {
                            MPServiceAreaManager.getAllServiceArea()?.filter { it.terminalIDList?.contains(terminalID) == true }?.let { arrSA ->
                                arrSA.minByOrNull { it.sortingOrder }?.let { serviceAreaObj ->
                                    goToServiceAreaScreen(serviceAreaObj)
                                    return
                                }
                            }
                        }

                        MPDialogManager.showSmallMessageDialog(heading = R.string.service_area.localizedString(), title = R.string.you_are_not_having_default_service_area.localizedString())
                    }
                }
            }
        }
    }

    /**
     * Stores the default service area: the terminal's non-empty default ID overrides the
     * employee's. A null ID returns early, and an unknown ID leaves the default unset.
     */
    private fun getDefaultServiceArea() {
        var defSerAreaID = MPEmployeeManager.getCurrentEmployee()?.defaultSAreaID
        if (!MPTerminalManager.getTerminalObject()?.defaultSAreaID.isNullOrEmpty()) {
            defSerAreaID = MPTerminalManager.getTerminalObject()?.defaultSAreaID
        }
        MPServiceAreaManager.getServiceAreaByID(defSerAreaID ?: return)?.let { MPServiceAreaManager.setDefaultServiceArea(it) }
    }

    /**
     * Opens the given service area, but may first run a cash drawer step. With employee-based cash
     * management set to 0, it goes straight in. Otherwise the employee may resume a drawer already
     * theirs, be asked for a till amount or a drawer choice, or have to close another drawer
     * first.
     */
    fun goToServiceAreaScreen(serviceArea: CBServiceArea) {
        val printerObj = MPPrinterManager.getReceiptPrinter()
        val currentEmployeeObj = MPEmployeeManager.getCurrentEmployee()
        if ((MPCommonFunctions.getEmpBasedCashMangement() == 0)) {
            MPServiceAreaManager.setLandingServiceArea(serviceArea)
            MPCommonFunctions().goToServiceAreaScreenWithMenu()
        } else {
            if ((MPCommonFunctions.getEmpBasedCashMangement() == 1) && (getPrivCashManagement() == 1)) {
                // An employee whose drawer is the terminal's drawer, or either drawer of the
                // receipt printer, resumes that drawer's till document without a prompt.
                if (!currentEmployeeObj?.cashDrawerID.isNullOrEmpty() && ((currentEmployeeObj?.cashDrawerID == MPTerminalManager.getTerminalObject()?.cashDrawerID) || printerObj?.cashDrawerID == currentEmployeeObj?.cashDrawerID || printerObj?.secondCashDrawerID == currentEmployeeObj?.cashDrawerID)) {
                    // The till document is read by location and the employee's drawer and set as
                    // the current drawer start as returned.
                    val tillObj = CouchbaseDBHelper.getCashManagmentTillDocumentDocument(MPLocationManager.getLocationID(), currentEmployeeObj?.cashDrawerID ?: "")
                    MPCashDrawerManager.setCurrentCashDrawerStart(tillObj)
                    MPServiceAreaManager.setLandingServiceArea(serviceArea)
                    MPCommonFunctions().goToServiceAreaScreenWithMenu()
                    return
                }
            }

            // If the employee's drawer belongs to any printer, the first branch is left empty so
            // control falls through to the close-drawer check below.
            if ((MPCommonFunctions.getEmpBasedCashMangement() == 1) && (getPrivCashManagement() == 1)) {
                if (!currentEmployeeObj?.cashDrawerID.isNullOrEmpty() && (MPPrinterManager.getAryPrinters().firstOrNull { (it.cashDrawerID == currentEmployeeObj?.cashDrawerID) || (it.secondCashDrawerID == currentEmployeeObj?.cashDrawerID) } != null)) {
                    // Drawer is already assigned to a printer
                } else {
                    // A receipt printer with no enabled drawer that has an ID needs no till, so
                    // the service area opens directly.
                    if (printerObj == null || !((printerObj.enableDrawer == 1 && !printerObj.cashDrawerID.isNullOrEmpty()) || (printerObj.enableSecondDrawer == 1 && !printerObj.secondCashDrawerID.isNullOrEmpty()))) {
                        MPServiceAreaManager.setLandingServiceArea(serviceArea)
                        MPCommonFunctions().goToServiceAreaScreenWithMenu()
                        return
                    }

                    val drawerID = printerObj.cashDrawerID ?: ""
                    val secondDrawerID = printerObj.secondCashDrawerID ?: ""

                    // A drawer counts as taken when some employee is assigned to it; a missing
                    // drawer ID is looked up as an empty string.
                    val emp1 = CouchbaseDBHelper.getEmployeeByCashDrawerID(MPLocationManager.getLocationID(), drawerID)
                    val emp2 = CouchbaseDBHelper.getEmployeeByCashDrawerID(MPLocationManager.getLocationID(), secondDrawerID)

                    // Both drawers enabled and at least one free: the employee chooses a drawer.
                    // Otherwise a single free enabled drawer goes straight to the till prompt,
                    // primary first.
                    if (printerObj.enableDrawer == 1 && printerObj.enableSecondDrawer == 1 && (emp1 == null || emp2 == null)) {
                        showSelectDrawerPopup(printerObj, serviceArea)
                        return
                    }

                    if (printerObj.enableDrawer == 1 && emp1 == null) {
                        // Example: enableDrawer 1, enableSecondDrawer 0 and no employee on the
                        // primary drawer lead to this till prompt for the primary drawer.
                        setTillAmountPopup(serviceArea, hashMapOf<String, Any>("drawerID" to drawerID))
                        return
                    }

                    if (printerObj.enableSecondDrawer == 1 && emp2 == null) {
                        setTillAmountPopup(serviceArea, hashMapOf<String, Any>("drawerID" to secondDrawerID))
                        return
                    }

                    // Every enabled drawer is already taken, so the area opens without a till.
                    MPServiceAreaManager.setLandingServiceArea(serviceArea)
                    MPCommonFunctions().goToServiceAreaScreenWithMenu()
                    return
                }
            }

            // Allow Service Area Flow
            if ((MPCommonFunctions.getEmpBasedCashMangement() == 1) && (getPrivCashManagement() == 1) && (MPEmployeeManager.getCurrentEmployee()?.cashDrawerID != printerObj?.cashDrawerID) && (MPEmployeeManager.getCurrentEmployee()?.cashDrawerID != printerObj?.secondCashDrawerID)) {
                // The employee holds a drawer of another printer: it is closed first.
                showCloseDrawerWindow(serviceArea)
            } else {
                // Set Landing Service Area and Go to Menu Screen
                MPServiceAreaManager.setLandingServiceArea(serviceArea)
                MPCommonFunctions().goToServiceAreaScreenWithMenu()
            }
        }
    }

    /**
     * Order-screen twin of goToServiceAreaScreen with null passed as service area, so every drawer
     * step ends on the order screen. Unlike that method, a resumed drawer here must match the
     * receipt printer's drawers, with the terminal drawer not considered, and the receipt printer
     * is also set.
     */
    private fun goToOrderScreen() {
        val printerObj = MPPrinterManager.getReceiptPrinter()
        val currentEmployeeObj = MPEmployeeManager.getCurrentEmployee()
        if ((MPCommonFunctions.getEmpBasedCashMangement() == 0)) {
            // Without employee-based cash management the till amount document is loaded before the
            // order screen opens.
            MPCashDrawerManager.getTillAmountDocument()

            moveToOrderScreen()
        } else { // Allow CD Flow
            if ((MPCommonFunctions.getEmpBasedCashMangement() == 1) && (getPrivCashManagement() == 1) && (!currentEmployeeObj?.cashDrawerID.isNullOrEmpty() && ((currentEmployeeObj?.cashDrawerID == printerObj?.cashDrawerID) || currentEmployeeObj?.cashDrawerID == printerObj?.secondCashDrawerID))) {
                // The non-null assertion holds because the condition above has checked that the
                // drawer ID is not empty.
                val tillObj = CouchbaseDBHelper.getCashManagmentTillDocumentDocument(MPLocationManager.getLocationID(), currentEmployeeObj?.cashDrawerID!!)

                MPCashDrawerManager.setCurrentCashDrawerStart(tillObj)
                MPTerminalManager.setReceiptPrinter()
                moveToOrderScreen()
                return
            }

            if ((MPCommonFunctions.getEmpBasedCashMangement() == 1) && (getPrivCashManagement() == 1)) {
                if (!currentEmployeeObj?.cashDrawerID.isNullOrEmpty() && (MPPrinterManager.getAryPrinters().firstOrNull { (it.cashDrawerID == currentEmployeeObj?.cashDrawerID) || (it.secondCashDrawerID == currentEmployeeObj?.cashDrawerID) } != null)) {
                    // Drawer is already assigned to a printer
                } else {
                    // Same drawer rules as in goToServiceAreaScreen: no usable drawer means no
                    // till, a free drawer means a prompt, and all taken means continue.
                    if (printerObj == null || !((printerObj.enableDrawer == 1 && !printerObj.cashDrawerID.isNullOrEmpty()) || (printerObj.enableSecondDrawer == 1 && !printerObj.secondCashDrawerID.isNullOrEmpty()))) {
                        moveToOrderScreen()
                        return
                    }

                    val drawerID = printerObj.cashDrawerID ?: ""
                    val secondDrawerID = printerObj.secondCashDrawerID ?: ""

                    val emp1 = CouchbaseDBHelper.getEmployeeByCashDrawerID(MPLocationManager.getLocationID(), drawerID)
                    val emp2 = CouchbaseDBHelper.getEmployeeByCashDrawerID(MPLocationManager.getLocationID(), secondDrawerID)

                    if (printerObj.enableDrawer == 1 && printerObj.enableSecondDrawer == 1 && (emp1 == null || emp2 == null)) {
                        showSelectDrawerPopup(printerObj, null)
                        return
                    }

                    if (printerObj.enableDrawer == 1 && emp1 == null) {
                        setTillAmountPopup(null, hashMapOf<String, Any>("drawerID" to drawerID))
                        return
                    }

                    if (printerObj.enableSecondDrawer == 1 && emp2 == null) {
                        setTillAmountPopup(null, hashMapOf<String, Any>("drawerID" to secondDrawerID))
                        return
                    }

                    // Move To Order Screen
                    moveToOrderScreen()
                    return
                }
            }

            // The employee's drawer differs from both receipt printer drawers, so it must be
            // closed before going on.
            if ((MPCommonFunctions.getEmpBasedCashMangement() == 1) && (getPrivCashManagement() == 1) && (currentEmployeeObj?.cashDrawerID != printerObj?.cashDrawerID) && (currentEmployeeObj?.cashDrawerID != printerObj?.secondCashDrawerID)) {
                showCloseDrawerWindow(null)
            } else {
                moveToOrderScreen()
            }
        }
    }

    /**
     * Offers both drawers of the printer as a single-choice list, each identified by its drawer
     * ID. Blank names get the default labels. A drawer with an assigned employee shows that
     * employee and is marked inactive.
     */
    private fun showSelectDrawerPopup(periPheral: CBPeripheral, serviceArea: CBServiceArea?) {
        val selectDrawerArray = arrayListOf<MPMultiSelectDM>()
        val primaryDrawer = MPMultiSelectDM()
        primaryDrawer.identifier = periPheral.cashDrawerID ?: ""
        primaryDrawer.name = periPheral.drawerName ?: ""
        primaryDrawer.showCheckBox = false

        if (primaryDrawer.name.isEmpty()) {
            primaryDrawer.name = "Primary Drawer"
        }

        if (!periPheral.cashDrawerID.isNullOrEmpty()) {
            CouchbaseDBHelper.getEmployeeByCashDrawerID(MPLocationManager.getLocationID(), periPheral.cashDrawerID ?: "")?.let {
                primaryDrawer.subTitle = "Employee: " + MPCommonFunctions.getCombinedNameFromFirstLastName(it.firstName, it.lastName)
                primaryDrawer.inactive = true
            }
        }

        selectDrawerArray.add(primaryDrawer)

        val secondaryDrawer = MPMultiSelectDM()
        // Both entries are always added; picking an entry whose drawer ID is empty reaches
        // setTillAmountPopup with an empty ID, which then does nothing.
        secondaryDrawer.identifier = periPheral.secondCashDrawerID ?: ""
        secondaryDrawer.name = periPheral.secondDrawerName ?: ""

        if (secondaryDrawer.name.isEmpty()) {
            secondaryDrawer.name = "Secondary Drawer"
        }

        secondaryDrawer.showCheckBox = false

        if (!periPheral.secondCashDrawerID.isNullOrEmpty()) {
            CouchbaseDBHelper.getEmployeeByCashDrawerID(MPLocationManager.getLocationID(), periPheral.secondCashDrawerID ?: "")?.let {
                secondaryDrawer.subTitle = "Employee: " + MPCommonFunctions.getCombinedNameFromFirstLastName(it.firstName, it.lastName)
                secondaryDrawer.inactive = true
            }
        }

        selectDrawerArray.add(secondaryDrawer)

        MPDialogManager.showCommonSelectListDialog(selectDrawerArray, "Select Drawer", requireActivity(), listener = object : CommonListeners {
            override fun onSingleItemSelect(selectedObj: MPMultiSelectDM) {
                // The chosen drawer goes to the till prompt, with the same service area or null
                // carried through.
                setTillAmountPopup(serviceArea, hashMapOf<String, Any>("drawerID" to selectedObj.identifier))
            }
        })
    }

    /**
     * Logs the employee's entry to the device log and then opens the order screen.
     */
    private fun moveToOrderScreen() {
        val empName = MPCommonFunctions.getCurrentEmployeeCombinedName()

        val empID = MPEmployeeManager.getCurrentEmployee()?.empID

        // Device log entry
        MPDeviceLogManager.makeMQTTDeviceLogEntry(MPDeviceLogType.EMPLOYEE, MPDeviceLogModule.DOC_ENTRY, MPDeviceLogAction.EMPLOYEE_CREATE, params = hashMapOf<String, Any?>("name" to empName, "empID" to empID))

        // Go To Order Screen
        MPCommonFunctions().goToOrderScreenWithMenu()
    }

    /**
     * Privilege value for starting cash management; the callers treat only 1 as granted.
     */
    private fun getPrivCashManagement(): Int {
        return MPEmployeeManager.getIntValueForKey("canStartCashManagement")
    }

    private fun showCloseDrawerWindow(serviceArea: CBServiceArea?) {
        openConfirmationPopup(serviceArea)
    }

    /**
     * Asks for the till amount and opens or updates the drawer's cash management document. It then
     * marks that document as the current drawer start and navigates. A missing or empty drawer ID
     * ends it silently, and an amount that does not parse shows a format toast.
     */
    private fun setTillAmountPopup(serviceArea: CBServiceArea?, extraParams: HashMap<String, Any>? = null) {
        MPDialogManager.showPinSetTillDialog { price ->
            val enterAmount = price.toDoubleOrNull()
            if (enterAmount != null) {
                (extraParams?.get("drawerID") as? String)?.takeIf { it.isNotEmpty() }?.let { drawerID ->
                    // Create Cash Management Object when none exists for the drawer
                    var cashMgt = CouchbaseDBHelper.getCashManagmentTillDocumentDocument(MPLocationManager.getLocationID(), drawerID)
                    if (cashMgt == null) {
                        cashMgt = CBCashManagement().getObjectFromDictonary(hashMapOf())
                        cashMgt.cashManagementID = MPUtility.getUniqueUuid()
                        cashMgt.dateCreated = MPUtility.getCurrentMilliSecond()
                    }
                    cashMgt.amount = enterAmount
                    cashMgt.transactionType = 1
                    cashMgt.commChannel = MPLocationManager.getCommChannel()

                    MPEmployeeManager.getCurrentEmployee()?.let { currentEmpObj ->
                        cashMgt.employeeID = currentEmpObj.empID
                        cashMgt.employeeName = "${currentEmpObj.firstName} ${currentEmpObj.lastName}"
                    }

                    // Terminal
                    MPTerminalManager.getTerminalObject()?.let { terminalObj ->
                        cashMgt.locationID = terminalObj.locationID
                        // Location, terminal, peripheral and drawer ID are set only when a
                        // terminal exists, so without one a new document carries no drawer ID.
                        cashMgt.terminalID = terminalObj.terminalID
                        cashMgt.peripheralID = terminalObj.receiptPeripheralID
                        cashMgt.cashDrawerID = drawerID

                        // With employee-based cash management the drawer is also recorded on the
                        // employee, which is what later logins compare against.
                        if (MPCommonFunctions.getEmpBasedCashMangement() == 1) {
                            // update in emp
                            MPExecutionManager.updateCashDrawerIDToEmployee(cashMgt.cashDrawerID ?: "", cashMgt.employeeID)
                        }
                    }

                    cashMgt.reason = "tillAmount"
                    MPEmployeeManager.getEmpRoleAssociation()?.let { roleAssociation ->
                        cashMgt.roleID = roleAssociation.roleID
                    }
                    cashMgt.docType = CBModelObjects.getCB_DocType_CashManangement()
                    // Saved as open, with closed set to 0 and transaction type 1.
                    cashMgt.closed = 0

                    // Save Cash Management Object
                    CouchbaseDBHelper.createOrUpdateCashManagement(cashMgt)

                    MPCashDrawerManager.setCurrentCashDrawerStart(cashMgt)

                    MPTerminalManager.setReceiptPrinter()

                    // Navigation here uses the static screen helpers, not the instance helpers the
                    // other paths use.
                    if (serviceArea != null) {
                        MPServiceAreaManager.setLandingServiceArea(serviceArea)
                        MPCommonFunctions.goToServiceAreaScreen()
                    } else {
                        MPCommonFunctions.goToOrderScreen()
                    }
                }
            } else {
                QMessage.showToast(R.string.price_is_not_in_correct_format.localizedString())
            }
        }
    }

    /**
     * Confirmation with an amount of 0.0; only a confirmed dialog starts the close request, and
     * cancelling leaves the employee on the PIN screen.
     */
    private fun openConfirmationPopup(serviceArea: CBServiceArea?) {
        MPDialogManager.showCashDrawerCloseConfirmDialog(R.string.you_will_have_to_close_the_drawer_first.localizedString(), 0.0) { isDone ->
            if (isDone) {
                makeRequestToCloseDrawer(serviceArea)
            }
        }
    }

    private fun makeRequestToCloseDrawer(serviceArea: CBServiceArea?) {
        // Convert Current Date to String
        val strStartDate = MPUtility.getDateTimeByFormatExact(MPUtility.getCurrentMilliSecond(), "MM/dd/yyyy HH:mm:ss", MPLocationManager.getLocationObject()?.timezone)
        val strEndDate = MPUtility.getDateTimeByFormatExact(MPUtility.getCurrentMilliSecond(), "MM/dd/yyyy HH:mm:ss", MPLocationManager.getLocationObject()?.timezone)

        // The terminal's drawer ID is sent as the peripheral ID, or an empty string without a
        // terminal.
        requestToCloseCashDrawer(strStartDate, strEndDate, MPTerminalManager.getTerminalObject()?.cashDrawerID ?: "", serviceArea)
    }

    /**
     * Builds the drawer summary report request and runs it in the fragment scope, so onDestroy
     * cancels a request still in progress.
     */
    private fun requestToCloseCashDrawer(startDate: String, endDate: String, peripheralID: String, serviceArea: CBServiceArea?) {
        // Create Report Assoc Object
        val obj = CBReportLayoutAssoc()
        obj.reportURL = "cashdrawersummary"

        val params = MPCommonFunctions().requestToGetReportWithDate(startDate, endDate, obj, peripheralID)

        // Make Request
        scope.launch {
            closeCashDrawerRequest(obj, params, this@MPPinFragment, serviceArea)
        }
    }

    /** A device-log entry that the PIN screen is shown, written after its data refresh. */
    fun addDeviceLog() {
        // Writes a local device log entry tagged with the current employee ID.
        MPDeviceLogManager.addLogEntryInDatabase(hashMapOf("logType" to "pinScreen", "actionType" to "pinScreenRefresh",
            "empID" to MPEmployeeManager.getCurrentEmployeeID(), "text" to "PIN screen shown"))
    }

    /**
     * A non-empty scan is treated as a QR pin; an empty scan is ignored.
     */
    fun barCodeScanResult(result: String) {
        if (result.isEmpty()) return
        clickDelegateToCode(result)
    }

    // region -> Close Cash Drawer
    fun openCashDrawerReport(htmlString: String, serviceArea: CBServiceArea?) {
        MPDialogManager.showWebViewReportView(htmlString, onCloseClick = {
            if (serviceArea != null) {
                goToServiceAreaScreen(serviceArea)
            } else {
                goToOrderScreen()
            }
        })
    }

    /**
     * Closes all cash management documents for this location and terminal, with an empty terminal
     * ID when none is set.
     */
    fun closeAllCashManagementDocument() {
        val locationID = MPLocationManager.getLocationID()
        val terminalID = MPTerminalManager.getTerminalObject()?.terminalID ?: ""
        MPExecutionManager.closeAllCashManagementDocument(locationID, terminalID)
    }
    // endregion

    // region Action Listener
    override fun onCloseDialog() {

    }

    override fun onInfoIconClicked() {
        MPDialogManager.showWebViewReportView(MPCommonFunctions().getDeviceInfoHTML(), strTitle = R.string.account_info.localizedString(), isPdf = false, widthRatio = 0.75F, heightRatio = 0.9F)
    }

    /**
     * Back goes to the activity only when it is an MPOrderScreen; otherwise it does nothing.
     */
    override fun onBackClicked() {
        (requireActivity() as? MPOrderScreen)?.onBackPressed()
    }

    /**
     * Typed PIN login. The pad is cleared and re-enabled before the result is known, so it resets
     * on both success and failure. An expired subscription stops the login before the employee is
     * set.
     */
    override fun validateEmployee(pin: String) {
        val empObj = CouchbaseDBHelper.getEmployeeForLocationByPin(MPLocationManager.getLocationID(), pin)
        this@MPPinFragment.contentView?.clearPin()
        this@MPPinFragment.contentView?.setDisableEnterPin(false)

        if (empObj != null) {
            if (!MPSSOManager.isApplicationAuthenticationExpired()) {
                // Must come before the validation call, which reads the current employee's
                // location and ID.
                MPEmployeeManager.setCurrentEmployee(empObj)
                validateForForceClockedInUsingAPI(empObj.empID)
            } else {
                MPDialogManager.showSmallMessageDialog(title = R.string.your_subscription_has_expired.localizedString())
            }
        } else {
            QMessage.showToast(R.string.wrong_pin.localizedString())
        }
    }

    /**
     * QR pin login. The lookup result is checked again for an exact qrPin match, and a mismatch
     * ends silently without a toast. On success the view returns to PIN entry mode with the scan
     * mode shown at the bottom.
     */
    override fun clickDelegateToCode(pin: String) {
        // Get Employee by QR Pin
        val empObj = CouchbaseDBHelper4.getEmployeeForLocationByQRPin(MPLocationManager.getLocationID(), pin)

        if (empObj != null) {
            if (empObj.qrPin == pin) {
                if (!MPSSOManager.isApplicationAuthenticationExpired()) {
                    MPEmployeeManager.setCurrentEmployee(empObj)
                    contentView?.showPinEnterMode()
                    contentView?.clearPin()
                    contentView?.getQrCodeView()?.setBottomViewMode(MPEmployeeLoginMode.SCAN_PIN_MODE)
                    goToNextScreenCheck(empObj.empID)
                } else {
                    MPDialogManager.showSmallMessageDialog(title = R.string.your_subscription_has_expired.localizedString())
                }
            }
        } else {
            QMessage.showToast(R.string.wrong_pin.localizedString())
            contentView?.showPinEnterMode()
            contentView?.getQrCodeView()?.setBottomViewMode(MPEmployeeLoginMode.SCAN_PIN_MODE)
        }
    }

    /**
     * Scanned code matched against the regular PIN, with the same exact-match check and the same
     * silent mismatch as the QR path.
     */
    fun clickDelegateToScanCode(pin: String) {
        // Get Employee by Pin
        val empObj = CouchbaseDBHelper.getEmployeeForLocationByPin(MPLocationManager.getLocationID(), pin)

        if (empObj != null) {
            if (empObj.pin == pin) {
                if (!MPSSOManager.isApplicationAuthenticationExpired()) {
                    MPEmployeeManager.setCurrentEmployee(empObj)
                    goToNextScreenCheck(empObj.empID)
                } else {
                    MPDialogManager.showSmallMessageDialog(title = R.string.your_subscription_has_expired.localizedString())
                }
            }
        } else {
            QMessage.showToast(R.string.wrong_pin.localizedString())
        }
    }

    private fun showCustomerDisplayMessage() {
    }

    /**
     * Shared continuation for the QR and scanned logins; it runs the same validation chain as
     * typed PINs.
     */
    private fun goToNextScreenCheck(employeeID: String) {
        validateForForceClockedInUsingAPI(employeeID)
        showCustomerDisplayMessage()
    }

    // region -> Pax Dependency

    fun onPaxBackKeyPressed() {
        // Back key removes the last digit, delete clears the whole PIN, and digit keys add to it.
        contentView?.removePinByOne()
    }

    fun onPaxDeleteKeyPressed() {
        contentView?.clearPin()
    }

    fun onNumberKeyPress(number: Int) {
        contentView?.onPinSelect(number)
    }

    fun onRestart() {
        contentView?.clearPin()
    }

    // endregion

    // endregion

    override fun onResume() {
        super.onResume()

        // Each time the screen shows, the side-menu flag, transaction mode, entered amount, caller
        // ID and caller name are reset to these values.
        MPCacheManager.setSideMenuRefreshed(false)

        MPPaxHelperManager.setInTransactionMode(false)
        MPPaymentManager.setEnteredAmount(0.0)

        MPCallerSocketDataManager.resetCallerID()
        MPServiceAreaManager.setCallerName("")

        // Reloads all the data the PIN screen uses.
        MPExecutionManager.refreshAllDataOnPinScreen()

        (requireActivity() as? MPOrderScreen)?.showLogoOnCDS()

        (requireActivity() as? MPOrderScreen)?.getVisibleFragment()?.let { (it as? MPBaseFragment)?.observeSyviviaConnection() }

        // Hides the internal customer display loader.
        MPCDSManager.hideInternalCDSLoader()

        // The Syvivia connect waits 300 ms and is skipped if the fragment was removed in the
        // meantime. onDestroy also drops it.
        handler.postDelayed({
            if (isAdded) {
                autoConnectSyviviaBluetoothDevice()
            }
        }, 300L)
    }

    /**
     * Connects the card reader for the current credit gateway. A Bluetooth gateway with the reader
     * model checked here uses the connect-if-needed call, which may ask to turn Bluetooth on.
     * Other Bluetooth readers of the same gateway with an address set are connected only when not
     * yet connected. No gateway means no action.
     */
    private fun autoConnectSyviviaBluetoothDevice() {
        val gateway = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        // The model comparison ignores case; a null gateway fails the first test, so the whole
        // condition is false.
        if (gateway?.name == MPPaymentGateway.MAGENSA.rawValue &&
            gateway.ccTerminalModel.equals("DYNAFLEX", ignoreCase = true) &&
            gateway.networkType == MPPaymentGatewayNetworkType.BLUETOOTH.rawValue
        ) {
            MPSyviviaManager.connectDynaflexGoIfNeeded(this, gateway) {
                requestBluetoothForDynaflexGo()
            }
            return
        }

        if (gateway != null && gateway.name == MPPaymentGateway.MAGENSA.rawValue && gateway.ccTerminalIP.isNotEmpty()) {
            if (!MPSyviviaManager.deviceConnected && gateway.networkType == MPPaymentGatewayNetworkType.BLUETOOTH.rawValue) {
                // The swipe type is set up before the connect, which runs 100 ms later with the
                // address stored in the terminal IP field.
                val swipeType = MPSyviviaManager.getSwipeTypeFromTerminalModel(gateway.ccTerminalModel)
                MPSyviviaManager.setupDeviceWithBlueTooth(swipeType)
                handler.postDelayed({
                    MPSyviviaManager.connectDeviceWithBlueTooth(gateway.ccTerminalIP)
                }, 100L)
            }
        } else if (gateway?.name == MPPaymentGateway.MAGENSA.rawValue) {
        }
    }

    /**
     * The extra must be an exact MPClockInActionType constant name, because valueOf throws for any
     * other string; a missing or empty extra is ignored.
     */
    fun onActivityResultData(intent: Intent?) {
        val action = intent?.getStringExtra("clock_in_action")

        if (!action.isNullOrEmpty()) {
            clockInVCDelegateToGoNext(action = MPEmployeeManager.MPClockInActionType.valueOf(action))
        }
    }

    /**
     * Confirming launches the system request to enable Bluetooth; its result comes back to
     * enableBluetoothLauncher.
     */
    private fun requestBluetoothForDynaflexGo() {
        MPDialogManager.showSmallConfirmationDialog(
            "Turn On",
            "Cancel",
            "Bluetooth must be turned on to connect DynaFlex Go.",
            "Bluetooth Required",
            object : CommonListeners {
                override fun onPositive() {
                    enableBluetoothLauncher.launch(
                        Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    )
                }
            }
        )
    }

    fun refreshPinButtons() {
        contentView?.refreshPinButtons()
    }

    override fun onStop() {
        super.onStop()
    }

    // region -> Lifecycle Methods
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

    }

    /**
     * Detaches and drops the views so none is kept after the view is gone; the fragment object
     * itself can outlive them.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        mainLayout?.removeAllViews()
        mainLayout = null
        contentView = null
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels pending coroutines and delayed callbacks, including the Syvivia connect and the
        // side menu refresh.
        job.cancel()
        handler.removeCallbacksAndMessages(null)
    }
    // endregion
}
