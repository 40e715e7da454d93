/*
 * Runs an employee clock-in flow inside a dialog. An employee is identified by a typed PIN, a
 * scanned PIN, or a QR code that arrives through a global barcode broadcast. The role is then
 * resolved and a clock-in/out dialog is shown. Identification fills the shared MPEmployeeManager
 * state (current employee, selected role, role association, other roles and privileges) before
 * validateForForceClockedIn decides the role. An employee whose last time entry is "clockIn" keeps
 * that entry's role; otherwise a single available role is picked automatically, and several roles
 * bring up a selection list. The chosen clock action closes this dialog and, unless only clock-in
 * is enabled, reports back through the constructor callback.
 */
package com.torsabex.quanticpos.dialogs

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Window
import android.widget.FrameLayout
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.callbacks.EmployeeListeners
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper4
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPEmployeeLoginMode
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.hideKeyboard
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPEmployeeManager.MPClockInActionType
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.model.cbmodels.CBClockInOut
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBJobRole
import com.torsabex.quanticpos.views.pin.MPPinPadView
import com.torsabex.quanticpos.views.pin.MPPinScreenView

/**
 * The callback is invoked only from dismissClockInVCAndGoNext, after the dialog has been closed,
 * and its flag is always true.
 */
class MPClockInDialog(private val ctx: Context, private val callback: (flag: Boolean, mode: MPClockInActionType)->Unit) :
    MPBaseDialog(ctx), EmployeeListeners, MPPinPadView.MPPinViewListener {

    private lateinit var contentView: MPPinScreenView
    private lateinit var mainLayout: FrameLayout

    /**
     * Holds the role associations for the current employee. validateForForceClockedIn loads it,
     * and both role-selection paths then read it to find the chosen association and the remaining
     * other roles. It stays null until an employee has been identified.
     */
    var aryEmpRoleAssocation: ArrayList<CBEmpRoleAssociation>? = null
    /**
     * Created in initBroadCastReceiver during onCreate and unregistered with a non-null assertion
     * in onCloseDialog.
     */
    private var broadcastReceiver: BroadcastReceiver? = null
    /**
     * The order matters here. The title feature is requested before setContentView, as Android
     * requires, and contentView is built before setFrameOfView reads it. The host screen's own
     * barcode handling is switched off, so scans reach only this dialog's receiver until
     * onCloseDialog switches it back on.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        (ctx as? MPBaseScreen)?.setDisableBarCodeHandle(true)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(ctx)
        initializeAllView()
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        setFrameOfView()
        initBroadCastReceiver()
    }

    private fun setFrameOfView() {
        // The size is a fixed fraction of the container's measured size, truncated toward zero by
        // toInt. The top margin is then set on the same params object that was just assigned.
        val width = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0,0,width,height)
        var layoutPara = contentView.layoutParams as? FrameLayout.LayoutParams
        layoutPara?.topMargin = MPUtility.kDefaultExtraSmallPadding()
        contentView.setFrameOfActivityView()
    }

    private fun initializeAllView() {
        // The dialog passes itself twice, once as the employee listener and once as the pin-pad
        // listener, so PIN completion, scan results and back presses all arrive at the overrides
        // below.
        contentView = MPPinScreenView(ctx, this, this, true)
        mainLayout.addView(contentView)
    }

    private fun initBroadCastReceiver() {
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Only intents that carry a "scan_result" string reach the handler; all other
                // intents are ignored.
                intent?.getStringExtra("scan_result")?.let {
                    handleBarCodeScanResult(it)
                }
            }
        }

        val filter = IntentFilter("BarCodeScanEventGlobal")
        // RECEIVER_NOT_EXPORTED, available from Android 13, stops other apps from delivering this
        // action to the receiver; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver( broadcastReceiver!!,filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            ctx.registerReceiver(broadcastReceiver!!, filter)
        }
    }

    override fun enteredPinValueCompleted(pin: String) {
        validateEmployee(pin)
    }

    override fun validateEmployee(pin: String) {
        // The pin field is cleared and re-enabled before the result is checked, so a wrong PIN
        // leaves the pad ready for a new entry. A found employee is accepted only while
        // application authentication has not expired. Before the new employee is stored, the
        // previous employee's cache, privileges and role association are reset, so role resolution
        // starts from empty state.
        val cbEmployee = CouchbaseDBHelper.getEmployeeForLocationByPin(MPLocationManager.getLocationID(), pin)
        contentView.clearPin()
        contentView.disableEnterPin = false
        cbEmployee?.let {
            if (!MPSSOManager.isApplicationAuthenticationExpired()) {
                MPEmployeeManager.removeCurrentEmployeeCache()
                MPEmployeeManager.setCurrentEmployee(it)
                MPEmployeeManager.aryPrivileges.clear()
                MPEmployeeManager.setEmpRoleAssociation(null)
                validateForForceClockedIn(it.empID)
            } else {
                MPDialogManager.showSmallMessageDialog(message = localizedString(R.string.your_subscription_has_expired))
            }
        } ?: run {
            QMessage.showToast(localizedString(R.string.wrong_pin))
        }
    }

    override fun clickDelegateToCode(pin: String) {
        // Handles a QR code from the barcode broadcast. If an employee is found but the stored
        // qrPin differs from the scanned text, no branch runs and the view is left unchanged. On
        // success, the view switches back to PIN entry before role resolution continues.
        val locationID = MPLocationManager.getLocationID()
        val cbEmployee = CouchbaseDBHelper4.getEmployeeForLocationByQRPin(locationID, pin)
        if(cbEmployee != null) {
            if(cbEmployee.qrPin == pin) {
                if(!MPSSOManager.isApplicationAuthenticationExpired()) {
                    MPEmployeeManager.removeCurrentEmployeeCache()
                    MPEmployeeManager.setCurrentEmployee(cbEmployee)
                    MPEmployeeManager.aryPrivileges.clear()
                    MPEmployeeManager.setEmpRoleAssociation(null)
                    contentView.showPinEnterMode()
                    contentView.clearPin()
                    contentView.qrCodeView.setBottomViewMode(MPEmployeeLoginMode.SCAN_PIN_MODE)
                    goToNextScreenCheck(cbEmployee.empID)
                }else {
                    MPDialogManager.showSmallMessageDialog(message = localizedString(R.string.your_subscription_has_expired))
                }
            }
        }else {
            QMessage.showToast(localizedString(R.string.wrong_pin))
            contentView.showPinEnterMode()
            contentView.qrCodeView.setBottomViewMode(MPEmployeeLoginMode.SCAN_PIN_MODE)
        }
    }

    private fun goToNextScreenCheck(employeeID: String) {
        validateForForceClockedIn(employeeID)
    }

    private fun validateForForceClockedIn(empID: String) {
        // Associations are looked up with the current employee's location and ID, so callers must
        // call setCurrentEmployee first; missing values fall back to empty strings.
        this.aryEmpRoleAssocation = CouchbaseDBHelper.getAllEmployeeRoleAssociation(MPEmployeeManager.getCurrentEmployee()?.locationID ?: "",MPEmployeeManager.getCurrentEmployee()?.empID ?: "")
        val lastTimeEntry = CouchbaseDBHelper.getEmployeeLastTimeEntryDocument(empID, MPLocationManager.getLocationID())
        if(lastTimeEntry != null) {
            if(lastTimeEntry.status == "clockIn") {
                // Already clocked in: continue with the role of the last time entry
                this.aryEmpRoleAssocation?.filter {item -> item.roleID != lastTimeEntry.roleID && item.empID == MPEmployeeManager.getCurrentEmployee()?.empID }?.let {
                    MPEmployeeManager.setAryOtherRoles(ArrayList(it))
                }
                // Example: an employee has associations for roles A and B, and the last entry is
                // clocked in under A. B becomes the other role, A becomes the selected role and
                // association, and the clock dialog opens. If no association matches A, the cached
                // employee is removed and a toast asks to fix the role or clock out.
                MPEmployeeManager.getPrivilegesForOtherRoles()
                this.aryEmpRoleAssocation?.find { item -> item.empID == lastTimeEntry.empID && item.roleID == lastTimeEntry.roleID }?.let { item ->
                    MPEmployeeManager.setEmpRoleAssociation(item)
                    CouchbaseDBHelper.getEmployeeJobRoleForRoleID(lastTimeEntry.locationID, lastTimeEntry.roleID)?.let {
                        MPEmployeeManager.setSelectedRole(it)
                    }
                    MPEmployeeManager.getPrivilegeForEmpID(lastTimeEntry.empID)
                    showClockInOutViewForEmployee()
                } ?: run {
                    QMessage.showToast(localizedString(R.string.role_is_not_setup_correctly_or_you_have_to_clockout))
                    MPEmployeeManager.removeCurrentEmployeeCache()
                }
            }else {
                // This branch covers an employee who is not clocked in; the else below covers one
                // with no time entry at all. In both cases every associated role ID goes to role
                // selection. With an empty or null list, nothing further happens and no clock
                // dialog opens.
                this.aryEmpRoleAssocation?.let {
                    if (it.isNotEmpty()) {
                        this.getRoleForSelectedEmployee(ArrayList(it.map { item -> item.roleID }))
                    }
                }
            }
        }else {
            this.aryEmpRoleAssocation?.let {
                if (it.isNotEmpty()) {
                    this.getRoleForSelectedEmployee(ArrayList(it.map { item -> item.roleID }))
                }
            }
        }
    }

    override fun inputScanResult(result: String) {
        // A scanned result on the pin screen is treated as a typed PIN, whereas the broadcast scan
        // takes the QR path.
        validateEmployee(result)
    }

    private fun getRoleForSelectedEmployee(aryRoles: ArrayList<String>) {
        // Resolves role IDs to job roles at the current location. Exactly one role is selected
        // automatically, two or more open a selection list, and zero stops the flow with nothing
        // shown.
        val aryJobRoles = CouchbaseDBHelper.getRolesForRolList(aryRoles, MPLocationManager.getLocationID())
        if(aryJobRoles.isNotEmpty()) {
            if(aryJobRoles.size == 1) {
                val selectedRole = aryJobRoles.lastOrNull()
                MPEmployeeManager.setSelectedRole(selectedRole)
                MPEmployeeManager.setEmpRoleAssociation(aryEmpRoleAssocation?.filter {qitem ->
                    qitem.roleID == selectedRole?.roleID &&
                            qitem.empID == MPEmployeeManager.getCurrentEmployee()?.empID
                }?.firstOrNull())

                // The other roles are every association of the current employee except the
                // selected one. They are computed after setEmpRoleAssociation, so the comparison
                // uses the new selection.
                this.aryEmpRoleAssocation?.filter {item -> item.roleID != MPEmployeeManager.getEmpRoleAssociation()?.roleID && item.empID == MPEmployeeManager.getCurrentEmployee()?.empID }?.let {
                    MPEmployeeManager.setAryOtherRoles(ArrayList(it))
                }
                MPEmployeeManager.getPrivilegesForOtherRoles()
                MPEmployeeManager.getPrivilegeForEmpID(empID = MPEmployeeManager.getCurrentEmployee()?.empID ?: "")

                showClockInOutViewForEmployee()
            }else {
                showEmployeeRolePopupWithRoles(aryJobRoles)
            }
        }
    }

    private fun showEmployeeRolePopupWithRoles(aryRoles: ArrayList<CBJobRole>) {
        val names = aryRoles.map { it.name }
        // The list shows role names in aryRoles order, so the position passed to onItemSelect
        // indexes straight back into aryRoles.
        MPDialogManager.showCommonListDialog(names,"Select Role",ctx, object : CommonListeners {
            override fun onItemSelect(position: Int, text: String) {
                val selectedRole = aryRoles[position]
                MPEmployeeManager.setSelectedRole(selectedRole)
                MPEmployeeManager.setEmpRoleAssociation(aryEmpRoleAssocation?.filter {qitem ->
                    qitem.roleID == selectedRole.roleID &&
                            qitem.empID == MPEmployeeManager.getCurrentEmployee()?.empID
                }?.firstOrNull())
                aryEmpRoleAssocation?.filter {item -> item.roleID != selectedRole.roleID && item.empID == MPEmployeeManager.getCurrentEmployee()?.empID }?.let {
                    MPEmployeeManager.setAryOtherRoles(ArrayList(it))
                }
                MPEmployeeManager.getPrivilegesForOtherRoles()
                MPEmployeeManager.getPrivilegeForEmpID(empID = MPEmployeeManager.getCurrentEmployee()?.empID ?: "")
                showClockInOutViewForEmployee()
            }
        })
    }

     private fun showClockInOutViewForEmployee() {
        // Nothing is shown when no current employee is set. The anonymous listener routes the
        // chosen action to performAfterClockAction.
        MPEmployeeManager.getCurrentEmployee()?.let {
            MPDialogManager.showClockInOutDialog(it, null, ctx, "", object : EmployeeListeners {
                override fun didSelectCallback(action: MPClockInActionType) {
                    // Handle action
                    performAfterClockAction(action)
                }
            })
        }
    }

    private fun performAfterClockAction(action: MPClockInActionType) {
        // Each of the four clock and break actions closes this dialog with a true flag; any other
        // action type does nothing, and the dialog stays open.
        when (action) {
            MPClockInActionType.CLOCK_IN -> {
                dismissClockInVCAndGoNext(true, MPClockInActionType.CLOCK_IN)
            }
            MPClockInActionType.CLOCK_OUT -> {
                dismissClockInVCAndGoNext(true, MPClockInActionType.CLOCK_OUT)
            }
            MPClockInActionType.BREAK_IN -> {
                dismissClockInVCAndGoNext(true, MPClockInActionType.BREAK_IN)
            }
            MPClockInActionType.BREAK_OUT -> {
                dismissClockInVCAndGoNext(true, MPClockInActionType.BREAK_OUT)
            }
            else -> {

            }
        }
    }

    private fun dismissClockInVCAndGoNext(isDelegateRequired: Boolean, mode: MPClockInActionType) {
        // The dialog is closed before the setting is checked, so it closes whatever the setting
        // holds. The callback fires only when "enableOnlyClockIn" reads 0; for example, a value of
        // 1 closes the dialog without reporting the action.
        val isOnlyClockIn = MPEmployeeManager.getIntValueForKey("enableOnlyClockIn")
        onCloseDialog()
        if (isOnlyClockIn == 0) {
            if(isDelegateRequired) {
                this.callback(true, mode)
            }
        }
    }

    override fun onBackClicked() {
        onCloseDialog()
    }

    override fun onShowClockInOut(roleID: String, cbClockInOut: CBClockInOut?, showFromEmpPinScreen: Boolean) {
        // Posting to the main looper puts the dialog creation on the UI thread, whichever thread
        // invoked this method. Here this dialog itself is passed as the listener, unlike in
        // showClockInOutViewForEmployee.
        Handler(Looper.getMainLooper()).post {
            val employee = MPEmployeeManager.getCurrentEmployee()
            if (employee != null) {
                MPDialogManager.showClockInOutDialog(
                    employee = employee,
                    cbClockInOut = cbClockInOut,
                    ctx = ctx,
                    clockFrom = "",
                    listener = this@MPClockInDialog
                )
            }
        }
    }

    private fun handleBarCodeScanResult(code: String) {
        // Empty scans are dropped before any database lookup.
        if (code.isNotEmpty()) {
            clickDelegateToCode(code)
        }
    }

    override fun onProceedToNextScreen() {
        MPCommonFunctions.goToServiceAreaScreen()
    }

    /**
     * Undoes the setDisableBarCodeHandle(true) call from onCreate, so the host screen handles
     * scans again.
     */
    private fun reassignBarCodeCallbackToOrderScreen() {
        (ctx as? MPBaseScreen)?.setDisableBarCodeHandle(false)
    }

    override fun onCloseDialog() {
        // Both the back press and a completed clock action close through here. This restores the
        // host's barcode handling and unregisters the receiver before dismissing.
        hideKeyboard(ctx)
        reassignBarCodeCallbackToOrderScreen()
        ctx.unregisterReceiver(broadcastReceiver!!)
        dismiss()
    }
}
