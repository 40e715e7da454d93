/*
 * Shows a PIN dialog and checks one employee's privilege. The PIN can come from the on-screen pad,
 * a hardware keypad, or a QR scan delivered by broadcast. The employee is looked up for the
 * current location, the job roles are loaded and one is chosen, and the role's privileges are
 * searched for the required name. The result is reported as allowed, with an optional reason, or
 * not allowed. The association, role and privilege lists are filled in that order and share state
 * across steps. The exit paths shown here go through closeDialogDismiss, which undoes the barcode
 * and receiver setup done in onCreate.
 */
package com.torsabex.quanticpos.dialogs.managerpin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.Window
import android.widget.FrameLayout
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper4
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBEmployee
import com.torsabex.quanticpos.model.cbmodels.CBJobRole
import com.torsabex.quanticpos.model.cbmodels.CBPrivilege
import com.torsabex.quanticpos.views.pin.MPPinPadView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * priv is the privilege name searched for, compared case-insensitively against each CBPrivilege
 * name; ctx must be the same Context on which the receiver is registered and later unregistered.
 */
class MPManagerPinDialog(
    private val priv: String,
    private val type: Int,// type = 1 allows only when the employee has the privilege, type = 0 allows only when the employee lacks it
    private val ctx: Context,
    private val listener: ManagerPinListener
) : MPBaseDialog(ctx), MPPinPadView.MPPinViewListener, MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var mainLayout: FrameLayout
    /**
     * Evaluated once at construction, so keypad support is fixed for the dialog's lifetime.
     */
    private val isHavingKeyPad = MPUtility.isHavingKeypad();
    private lateinit var contentView: MPManagerPinDialogView
    private var broadcastReceiver: BroadcastReceiver? = null
    private var listOfPrivileges: java.util.ArrayList<CBPrivilege>? = null
    /**
     * Set to the association of the chosen role and passed to every listener callback; stays null
     * if no association matches that role.
     */
    var empRoleAssociation: CBEmpRoleAssociation? = null
    private var employeeAssocList: ArrayList<CBEmpRoleAssociation>? = null
    /**
     * Filled in the same order as employeeAssocList, so a position in the role picker maps
     * directly to roleList.
     */
    private var roleList: ArrayList<CBJobRole>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val baseScreen = ctx as? MPBaseScreen
        // Turns off the host screen's barcode handling so scans reach this dialog's receiver;
        // closeDialogDismiss turns it back on.
        baseScreen?.setDisableBarCodeHandle(true)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPManagerPinDialogView(context, this, this)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        // Sizing runs after the content view is attached, because it replaces that view's layout
        // params.
        setFrameOfView()
        checkForKeyPad()
        initBroadCastReceiver()
    }

    /**
     * Sizes the content as mainLayout's measured width and height multiplied by the utility's
     * dialog ratios, and centres it by setting gravity.
     */
    private fun setFrameOfView() {
        val defaultWidth = mainLayout.measuredWidth
        val defaultHeight = mainLayout.measuredHeight
        val viewWidth = (defaultWidth * MPUtility.kDefaultWidthLargeRatioForDialog()).toInt()
        val viewHeight = (defaultHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, viewWidth, viewHeight)
        (contentView.layoutParams as? FrameLayout.LayoutParams)?.gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()    //Frame Of inside view..
    }

    /**
     * Listens for the "BarCodeScanEventGlobal" action and reads its "scan_result" extra; a missing
     * or empty value is ignored, and any other value is treated as a QR pin.
     */
    private fun initBroadCastReceiver() {
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                intent?.let {
                    it.getStringExtra("scan_result")?.let {
                        if (it.isNotEmpty()) {
                            clickDelegateToCode(it)
                        }
                    }
                }
            }
        }
        val filter = IntentFilter("BarCodeScanEventGlobal") // name of custom action
        // From Android 13 a receiver for non-system broadcasts must declare whether it is
        // exported; older versions use the two-argument overload.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(broadcastReceiver!!, filter, Context.RECEIVER_EXPORTED)
        } else {
            ctx.registerReceiver(broadcastReceiver!!, filter)
        }
    }

    /**
     * Clears the pad first so a wrong PIN leaves it empty for the next try. The lookup and
     * getRoles run on the IO dispatcher, and selectCBJobRole switches to Main because it may show
     * dialogs or close this one.
     */
    override fun validateEmployee(pin: String) {
        contentView.clearPin()
        CoroutineScope(Dispatchers.IO).launch {

            val empForPin = CouchbaseDBHelper.getEmployeeForLocationByPin(
                MPLocationManager.getLocationID(),
                pin
            )
            if (empForPin != null) {
                getRoles(empForPin)
                withContext(Dispatchers.Main) {
                    selectCBJobRole()
                }
            } else {
                withContext(Dispatchers.Main) {
                    QMessage.showToast("Incorrect Pin")
                }
            }
        }

    }

    /**
     * A scan routed through the pin view is checked as a typed PIN, not as a QR pin.
     */
    override fun inputScanResult(result: String) {
        validateEmployee(result)
    }

    /**
     * Replaces, rather than appends to, both lists on each call, so a second PIN attempt does not
     * keep roles from the first. Each association adds one role, keeping the two lists
     * index-aligned.
     */
    fun getRoles(emp: CBEmployee) {
        val associationList = CouchbaseDBHelper.getAssociationListEmpID(emp.empID)

        if (employeeAssocList.isNullOrEmpty()) {
            employeeAssocList = ArrayList()
        }
        employeeAssocList?.clear()
        employeeAssocList?.addAll(associationList)

        if (roleList.isNullOrEmpty()) {
            roleList = ArrayList()
        }

        roleList?.clear()
        employeeAssocList?.let {
            for (assoc in it) {
                roleList?.add(CouchbaseDBHelper.getRoleForEmployee(assoc.roleID))
            }
        }
    }

    /**
     * With no roles nothing happens and the dialog stays open. With two or more roles, a picker of
     * role names is shown on the top activity, and nothing is shown if there is none. With exactly
     * one role, that role is used directly.
     */
    fun selectCBJobRole() {
        if ((listOfPrivileges == null)) {
            listOfPrivileges = ArrayList()
        }
        // Emptied before each role choice so findPrivilege sees only the privileges of the role
        // about to be selected.
        listOfPrivileges?.clear()

        if (!roleList.isNullOrEmpty()) {
            if (roleList?.size!! > 1) {
                val activity = MPUtility.getTopActivity()
                if(activity != null){
                    MPDialogManager.showCommonListDialog(roleList!!.map { it.name }, "Select Role", activity, object : CommonListeners {
                        override fun onItemSelect(position: Int, text: String) {
                            onRoleSelect(roleList!![position])
                        }
                    })
                }
            } else {
                onRoleSelect(roleList!!.first())
            }
        }
    }

    /**
     * Goes through every association, so if several share the chosen role ID (ignoring case), the
     * last one supplies the privileges and empRoleAssociation.
     */
    private fun onRoleSelect(role: CBJobRole) {
        val selectedRoleID = role.roleID

        var privListForEmployee: ArrayList<String> = arrayListOf()
        for (assoc in employeeAssocList!!) {
            if (selectedRoleID.equals(other = assoc.roleID, ignoreCase = true)) {
                privListForEmployee = assoc.privilegeList!!
                val assocModuleList: java.util.ArrayList<String>? =
                    assoc.modulePrivilegeList
                // Module privileges are merged into the same name list, so they count when the
                // required privilege is searched for.
                if (assocModuleList != null && assocModuleList.size > 0) {
                    privListForEmployee.addAll(assocModuleList)
                }
                empRoleAssociation = assoc
            }
        }


        // Name-to-privilege resolution happens here; the decision then depends on type. For
        // example, with type 1 and the privilege found, the employee is allowed. With type 0 and
        // the privilege found, they are not allowed. A type other than 0 or 1 always ends in not
        // allowed.
        listOfPrivileges?.addAll(CouchbaseDBHelper.getQueryForPrivilegeNew(privListForEmployee))
        val requiredPrivObj = findPrivilege(priv)
        // Any exception thrown while closing or calling the listener is swallowed here.
        try {
            if(requiredPrivObj != null && type == 1){
                allowWithRequiredReason()
            }else  if(requiredPrivObj == null && type == 0){
                allowWithRequiredReason()
            }else{
                closeDialogDismiss()
                listener.onNotAllowed(empRoleAssociation)
            }
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * If a reason is required, this dialog stays open until the reason dialog is submitted, and
     * the entered text is passed to onAllowed.
     */
    private fun allowWithRequiredReason() {
        if(reasonRequiredForPrivilege()){
            MPDialogManager.showEnterTextDialog(1, localizedString(R.string.submit),
                hint = localizedString(R.string.reason), title = localizedString(R.string.enter_reason),
                listeners = object: CommonListeners{
                    override fun onItemSelect(position: Int, text: String) {
                        closeDialogDismiss()
                        listener.onAllowed(empRoleAssociation,text)
                    }

                })
        }else{
            // clear sale and cash drawer are reported with an explicit empty reason
            if(priv == "disableClearSaleAccess" || priv == "cashDrawerEnable"){
                closeDialogDismiss()
                listener.onAllowed(empRoleAssociation,"")
            }else{
                closeDialogDismiss()
                listener.onAllowed(empRoleAssociation)
            }

        }
    }

    /**
     * A reason can only be required for these two privilege names, and only when their
     * configuration value equals 1; 0 is passed as the fallback value.
     */
    private fun reasonRequiredForPrivilege(): Boolean {
        if (priv == "disableClearSaleAccess") {
            val configValue = MPConfigurationManager.getConfigurationIntValueForKey("clearSaleReasonRequired", 0)
            return configValue == 1
        } else if(priv == "cashDrawerEnable"){
            val configValue = MPConfigurationManager.getConfigurationIntValueForKey("openCashDrawerReasonRequired", 0)
            return configValue == 1
        }
        return false
    }

    /**
     * Returns the first privilege whose name matches, ignoring case, or null when the list is
     * unset or has no match.
     */
    private fun findPrivilege(privlegeName: String): CBPrivilege? {
        if (listOfPrivileges != null) {
            for (p in listOfPrivileges!!) {
                if (p.name.equals(privlegeName, ignoreCase = true)) {
                    return p
                }
            }
        }
        return null
    }

    // configure for key pad
    private fun checkForKeyPad() {
        if (isHavingKeyPad) {
            // The layout must hold focus for hardware key events to reach the dialog's key
            // listener.
            mainLayout.setFocusableInTouchMode(true)
            mainLayout.requestFocus()
            setOnKeyListener(object : DialogInterface.OnKeyListener {
                // Only key-down events are handled; anything else returns false and keeps its
                // default handling.
                override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
                    when (event.action) {
                        KeyEvent.ACTION_DOWN -> when (keyCode) {
                            KeyEvent.KEYCODE_0 -> {
                                // Digit 0 is sent as pad index 11, not 0; clear is 10 and delete
                                // is 12, matching the indexes the pin view uses.
                                contentView.onPinSelect(11)
                                return true
                            }
                            KeyEvent.KEYCODE_1 -> {
                                contentView.onPinSelect(1)
                                return true
                            }
                            KeyEvent.KEYCODE_2  -> {
                                contentView.onPinSelect(2)
                                return true
                            }
                            KeyEvent.KEYCODE_3 -> {
                                contentView.onPinSelect(3)
                                return true
                            }
                            KeyEvent.KEYCODE_4  -> {
                                contentView.onPinSelect(4)
                                return true
                            }
                            KeyEvent.KEYCODE_5 -> {
                                contentView.onPinSelect(5)
                                return true
                            }
                            KeyEvent.KEYCODE_6 -> {
                                contentView.onPinSelect(6)
                                return true
                            }
                            KeyEvent.KEYCODE_7 -> {
                                contentView.onPinSelect(7)
                                return true
                            }
                            KeyEvent.KEYCODE_8  -> {
                                contentView.onPinSelect(8)
                                return true
                            }
                            KeyEvent.KEYCODE_9 -> {
                                contentView.onPinSelect(9)
                                return true
                            }
                            KeyEvent.KEYCODE_CLEAR -> {
                                contentView.onPinSelect(10)
                                return true
                            }
                            // Enter is consumed without any pin action
                            KeyEvent.KEYCODE_ENTER -> {
                                return true
                            }
                            // Back is consumed as a delete, so pressing it erases a digit instead
                            // of leaving through this listener.
                            KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_BACK -> {
                                contentView.onPinSelect(12)
                                return true
                            }
                        }
                    }
                    return false
                }
            })
        }
    }

    /**
     * Looks up the employee by QR pin and checks that the stored qrPin matches exactly. On a
     * mismatch no message is shown. Unlike validateEmployee, this work runs on the calling thread.
     */
    override fun clickDelegateToCode(pin: String) {
        val locid = MPLocationManager.getLocationID()

        val selectedEmp: CBEmployee? = CouchbaseDBHelper4.getEmployeeForLocationByQRPin(locid, pin)
        if (selectedEmp != null) {
            val empPinFromQR = selectedEmp.qrPin
            if (empPinFromQR == pin) {
                // When authentication has expired, only the expiry message is shown and the roles
                // are not loaded.
                if (MPSSOManager.isApplicationAuthenticationExpired()) {
                    MPDialogManager.showSmallMessageDialog(message = localizedString(R.string.your_subscription_has_expired))
                } else {
                    getRoles(selectedEmp)
                    selectCBJobRole()
                }
            }
        } else {
            QMessage.showToast(localizedString(R.string.wrong_pin))
        }
    }

    /**
     * Must run at most once per dialog, because unregistering a receiver that is already
     * unregistered throws IllegalArgumentException.
     */
    private fun closeDialogDismiss() {
        (ctx as? MPBaseScreen)?.setDisableBarCodeHandle(false)
        ctx.unregisterReceiver(broadcastReceiver!!)
        dismiss()
    }

    /**
     * Called from the top bar's close action; cleans up first and then tells the listener that the
     * dialog was closed without a decision.
     */
    override fun onCloseDialog() {
        closeDialogDismiss()
        listener.onCloseDialog()
    }
}
