/*
 * Builds an add/edit employee form inside a dialog: a top bar above a scrolling area with first
 * name, last name, role and PIN fields. The constructor creates and styles the fields. The host
 * must then set this view's layoutParams and call setFrameOfActivityView to position the children.
 * updateCustomerUI switches to edit mode by loading an employee and its role associations from
 * Couchbase. Picking roles in a multi-select dialog replaces currentObjectRA, the list that
 * onAddEmployee and onUpdateEmployee pass to MPEmployeeManager, while validateFields checks the
 * name and PIN and hands an MPEmployeeDM to the CustomerListener.
 */
package com.torsabex.quanticpos.dialogs.employee.addemployee

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.widget.ScrollView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.customer.addcustomeraddress.AddressListener
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBEmployee
import com.torsabex.quanticpos.model.cbmodels.CBEmployeeDetail
import com.torsabex.quanticpos.model.datamodels.MPAddressDM
import com.torsabex.quanticpos.model.datamodels.MPEmployeeDM
import com.torsabex.quanticpos.model.datamodels.MPEmployeeRoleDM
import com.torsabex.quanticpos.model.datamodels.MPMultiSelectDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.customers.CustomerListener

/**
 * Dialog content view for one employee. listenersTopBar receives the top bar's actions, and
 * listeners receives the checked form through onAddEditCustomer.
 */
class MPAddEmployeeDialogView(
    ctx: Context,
    private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    private val listeners: CustomerListener
) : MPBaseView(ctx), AddressListener {

    /**
     * Payload sent to onAddEditCustomer. validateFields always fills addressList with a new empty
     * list.
     */
    class MPCustomerAddDM(var customerDM: MPEmployeeDM? = null, var addressList: ArrayList<MPAddressDM>? = null)

    /**
     * Kept as a property so the field constructors and the role dialog all use the same context.
     */
    var ctx: Context = ctx

    private lateinit var vwTopBar: MPCommonDialogTopBar

    lateinit var scrollView: ScrollView
    lateinit var contentView: MPBaseView

    /**
     * These fields are created by property initializers, which run before the init block, so
     * initializeAllView can add them to contentView.
     */
    private val txtFirstName = MPIconTextField(this.ctx)
    private val txtLastName = MPIconTextField(this.ctx)
    private val txtPin = MPIconTextField(this.ctx)
    private val txtRoleList = MPIconTextField(this.ctx)

    private var isHouseAccountEnabled = false

    /**
     * Becomes true only in updateCustomerUI and decides when validateFields checks the PIN against
     * other employees.
     */
    private var isEdit = false
    /**
     * Employee being edited. In add mode it is a fresh CBEmployee, and its empID is still copied
     * into each new role association.
     */
    private var currentObject = CBEmployee()
    /**
     * Detail record loaded in edit mode. Its roleAssociationList is sent as MPEmployeeDM.roles.
     */
    private var currentObjectD = CBEmployeeDetail()
    /**
     * Working list of role associations. The role dialog rebuilds it, and add/update require it to
     * be non-empty.
     */
    private var currentObjectRA = arrayListOf<CBEmpRoleAssociation>()
    /**
     * Snapshot of the associations as first loaded, passed to updateEmployee next to the edited
     * list.
     */
    private var currentObjectRAPre = arrayListOf<CBEmpRoleAssociation>()
    private var currentObjectR = arrayListOf<CBEmpRoleAssociation>()
    /**
     * Guards the snapshot so that only the first updateCustomerUI call fills currentObjectRAPre.
     */
    private var isPrimaryFetch: Boolean = false

    init {

        initializeAllView()
    }

    /**
     * The top bar and the scroll view are both direct children of this view. The fields sit inside
     * contentView, which is the scroll view's only child, so they scroll under a fixed top bar.
     * Styling runs last, after every view exists.
     */
    private fun initializeAllView() {

        vwTopBar = MPCommonDialogTopBar(this.ctx, listenersTopBar)
        addView(vwTopBar)
        this.contentView = MPBaseView(this.ctx)
        this.scrollView = ScrollView(this.ctx)
        this.scrollView.addView(this.contentView)

        this.contentView.addView(this.txtFirstName)
        this.contentView.addView(this.txtLastName)
        this.contentView.addView(this.txtPin)
        this.contentView.addView(this.txtRoleList)
        // Stretches contentView to the scroll view's height when the fields are shorter than the
        // visible area.
        this.scrollView.setFillViewport(true)
        this.addView(this.scrollView)
        this.addCornerRadius(MPTheme.whiteColor, customSizeDimens(R.dimen._2sdp))
        this.designActivityView()
    }

    private fun designActivityView() {
        this.setBackgroundColor(MPTheme.whiteColor)

        this.isHouseAccountEnabled = MPCommonFunctions.enableCustomerHouseAccount == 1

        this.vwTopBar.setTitleForHeader(localizedString(R.string.add_employee), localizedString(R.string.done))
        this.txtFirstName.setPlaceholderText(localizedString(R.string.first_name) + "*")
        this.txtLastName.setPlaceholderText(localizedString(R.string.last_name))
        this.txtPin.setPlaceholderText(localizedString(R.string.pin))
        this.txtRoleList.setPlaceholderText(localizedString(R.string.role))
        // Enables error text on the name and PIN fields so validateFields can show messages under
        // them. The role field never shows one.
        this.txtFirstName.textInputLayout.isErrorEnabled = true
        this.txtLastName.textInputLayout.isErrorEnabled = true
        txtPin.textInputLayout.isErrorEnabled = true
        txtFirstName.setLeftText(localizedString(R.string.icon_user))
        txtLastName.setLeftText(localizedString(R.string.icon_user))
        txtPin.setLeftText(localizedString(R.string.icon_phone))
        txtRoleList.setLeftText(localizedString(R.string.icon_user))

        this.txtFirstName.showLeftSideIcon()
        this.txtLastName.showLeftSideIcon()
        txtPin.showLeftSideIcon()
        txtRoleList.showLeftSideIcon()

        this.txtFirstName.showLeftSideTextSize(R.dimen._9ssp)
        this.txtLastName.showLeftSideTextSize(R.dimen._9ssp)
        txtPin.showLeftSideTextSize(R.dimen._9ssp)
        txtRoleList.showLeftSideTextSize(R.dimen._9ssp)

        // Names are capped at 50 characters.
        this.txtFirstName.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        this.txtLastName.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        this.txtFirstName.editText.maxLines = 1
        this.txtLastName.editText.maxLines = 1
        txtPin.editText.maxLines = 1
        txtRoleList.editText.maxLines = 1
        this.txtFirstName.editText.isSingleLine = true
        this.txtLastName.editText.isSingleLine = true
        txtPin.editText.isSingleLine = true
        txtRoleList.editText.isSingleLine = true

        // The PIN's maximum length comes from the "loginPinLength" configuration value, falling
        // back to 4 when the key is absent. This filter replaces the field's filter list.
        val max = MPConfigurationManager.getConfigurationIntValueForKey("loginPinLength", 4)
        txtPin.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(max))
        this.txtFirstName.setTextInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        this.txtLastName.setTextInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        txtPin.setTextInputType(195)
        // The role field can't take focus, so a tap opens the role picker instead of the keyboard,
        // and only code sets its text.
        txtRoleList.editText.isClickable = true
        txtRoleList.editText.isFocusable = false
        txtRoleList.editText.isFocusableInTouchMode = false
        txtRoleList.editText.setOnClickListener {
            showPriceListPopup()
        }

        this.contentView.setPadding(0, 0, 0, MPUtility.kDefaultInternalMediumPadding())
        // Lets the root view hold focus itself.
        setFocusable(true)
        setFocusableInTouchMode(true)
    }

    /**
     * Reads this view's own layoutParams width and height, so the host must set concrete pixel
     * sizes first. The top bar sits at the top and the scroll view fills the rest. First and last
     * name share a row, and role and PIN take full-width rows below.
     */
    fun setFrameOfActivityView() {
        val contentWidth = this.layoutParams.width
        val contentHeight = this.layoutParams.height

        this.vwTopBar.layoutParams =
            MPUtility.getConstraintLayoutParam(0, 0, contentWidth, this.vwTopBar.getRequiredHeight())
        this.vwTopBar.setFrameOfView()


        this.scrollView.layoutParams =
            MPUtility.getConstraintLayoutParam(0, vwTopBar.getRequiredHeight(), contentWidth, contentHeight - this.vwTopBar.getRequiredHeight())
        this.contentView.layoutParams =
            MPUtility.getFrameLayoutParam(0, 0, contentWidth, contentHeight - this.vwTopBar.getRequiredHeight())

        // Measuring with zero (unspecified) specs gives each field its natural height, which is
        // used as its row height.
        this.txtFirstName.measure(0, 0)
        this.txtLastName.measure(0, 0)
        txtPin.measure(0, 0)
        txtRoleList.measure(0, 0)
        val y = MPUtility.kDefaultInternalSmallPadding()

        val leftPadding = MPUtility.kDefaultInternalSmallPadding()
        // Two equal columns between side paddings. For example, a width of 600 and padding of 10
        // give colWidth 290 and xMid 300, so last name spans 300 to 590 and leaves 10 on the
        // right.
        val colWidth =
            (contentWidth - MPUtility.kDefaultInternalSmallPadding() * 2) / 2
        val xMid = MPUtility.kDefaultInternalSmallPadding() + colWidth

        this.txtFirstName.layoutParams = MPUtility.getConstraintLayoutParam(
            leftPadding,
            y,
            colWidth,
            this.txtFirstName.measuredHeight
        )
        this.txtFirstName.setFrameOfView()

        this.txtLastName.layoutParams = MPUtility.getConstraintLayoutParam(xMid, y, colWidth, this.txtLastName.measuredHeight)
        this.txtLastName.setFrameOfView()
        val fullWidth = contentWidth - MPUtility.kDefaultInternalSmallPadding() * 2
        // Half a padding separates the name row from the role row, and a full padding separates
        // role from PIN. For example, y 10, name height 80 and padding 10 give yNext 95.
        val yNext = y + (this.txtFirstName.measuredHeight + MPUtility.kDefaultInternalSmallPadding() / 2)
        txtRoleList.layoutParams = MPUtility.getConstraintLayoutParam(leftPadding, yNext, fullWidth, txtRoleList.measuredHeight)
        txtRoleList.setFrameOfView()
        val yNext2 = yNext + (txtRoleList.measuredHeight + MPUtility.kDefaultInternalSmallPadding())
        txtPin.layoutParams = MPUtility.getConstraintLayoutParam( leftPadding,yNext2, fullWidth, txtPin.measuredHeight)
        txtPin.setFrameOfView()

        val yNext3 = yNext2 + txtPin.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
    }

    /**
     * Stops at the first failing check, showing the field's error and requesting focus. First name
     * is required. The PIN may be empty, but a non-empty PIN needs at least 4 characters, so "12"
     * fails and "1234" passes.
     */
    fun validateFields() {
        if (this.txtFirstName.getText().isEmpty()) {

            this.txtFirstName.textInputLayout.error =
                localizedString(R.string.please_enter_first_name)
            this.txtFirstName.textInputLayout.requestFocus()
            return
        } else {

            this.txtFirstName.textInputLayout.error = null
        }
        if (txtPin.getText().isNotEmpty() && txtPin.getText().length < 4) {
            txtPin.textInputLayout.error =
                localizedString(R.string.please_enter_valid_pin)
            txtPin.textInputLayout.requestFocus()
            return
        } else {
            txtPin.textInputLayout.error = null
        }
        if (!isEdit) {
            if (txtPin.getText().isNotEmpty()) {
                txtPin.textInputLayout.error = null
            }
        } else if (txtPin.getText().isNotEmpty() && !currentObject.pin.isNullOrEmpty()) {
            if (currentObject.pin !=txtPin.getText()){
                txtPin.textInputLayout.error = null
            }
        }
        val newPin= txtPin.getText()
        // The PIN uniqueness lookup is by current location and PIN. When editing, it runs only if
        // the PIN differs from the stored one. When adding, it always runs. A match shows an error
        // prompt and returns before the listener is called.
        if (isEdit && newPin != currentObject.pin) {
            val customerEmployee:CBEmployee? =
                CouchbaseDBHelper.getEmployeeForLocationByPin(MPLocationManager.locationID, newPin)
            if (customerEmployee != null) {
                QMessage.showErrorMessagePrompt(localizedString(R.string.pin_is_already_taken_please_enter_different_pin))
                return
            }
        } else if (!isEdit) {
            val customerEmployee:CBEmployee? =
                CouchbaseDBHelper.getEmployeeForLocationByPin(MPLocationManager.locationID, newPin)
            if (customerEmployee != null) {
                QMessage.showErrorMessagePrompt(localizedString(R.string.pin_is_already_taken_please_enter_different_pin))
                return
            }
        }

        // Names go through formatName, while the PIN is sent as typed.
        val customer = MPEmployeeDM()
        customer.firstName = this.txtFirstName.getText().formatName()
        customer.lastName = this.txtLastName.getText().formatName()
        customer.pin = txtPin.getText()
        customer.roles = currentObjectD.roleAssociationList
        customer.rolesAssociations = currentObjectR

        val addressList = ArrayList<MPAddressDM>()

        this.listeners.onAddEditCustomer(MPCustomerAddDM(customer, addressList))
    }

    /**
     * Loads the detail record, keeping the default one when the lookup returns null, and the
     * employee's associations. It fills the fields and re-lays out the view, so layoutParams must
     * already be set.
     */
    fun updateCustomerUI(cbCustomer: CBEmployee) {
        isEdit = true
        currentObject = cbCustomer
        val cd = CouchbaseDBHelper.getEmployeeDetailWith(cbCustomer.empID,MPLocationManager.locationID)
        if (cd != null) currentObjectD = cd
        currentObjectRA = CouchbaseDBHelper.getAssociationListEmpID(cbCustomer.empID)
        if (!isPrimaryFetch) {
            currentObjectRAPre.clear()
            currentObjectRAPre.addAll(currentObjectRA)
            isPrimaryFetch = true
        }

        vwTopBar.setTitleForHeader(localizedString(R.string.edit_employee), localizedString(R.string.done))
        txtFirstName.setText(cbCustomer.firstName)
        txtLastName.setText(cbCustomer.lastName)
        txtPin.setText(cbCustomer.pin)
        // If MPEmployeeManager.allRolesListDM.first is null, the role field keeps its current
        // text.
        MPEmployeeManager.allRolesListDM.first?.let { txtRoleList.setText(createPriceListNameFromArray(it, currentObjectRA)) }
        setFrameOfActivityView()
    }
    /**
     * The return inside the inline apply leaves this method, so an empty role list shows a toast
     * and no dialog. A null list still reaches showOptionForPriceList, which then opens a dialog
     * with no entries.
     */
    private fun showPriceListPopup() {
        MPEmployeeManager.allRolesListDM.apply {
            this.first?.apply {
                if (this.isEmpty()) {
                    QMessage.showToast("No job roles found.")
                    return
                }
            }
            showOptionForPriceList(this.first)
        }
    }
    /**
     * Builds one entry per role, marked selected when currentObjectRA already holds an association
     * with the same roleID. return@forEach ends only the current lambda call, not the loop.
     */
    private fun showOptionForPriceList(aryPriceList: java.util.ArrayList<MPEmployeeRoleDM>?) {
        val aryMultiple = arrayListOf<MPMultiSelectDM>()
        aryPriceList?.let {
            it.forEachIndexed { index, priceList ->
                val multiSelect = MPMultiSelectDM()
                multiSelect.identifier = priceList.roleID
                multiSelect.name = priceList.name

                if (currentObjectRA.isNotEmpty()) {
                    currentObjectRA.forEach {
                        if (it.roleID == multiSelect.identifier) {
                            multiSelect.isSelected = true
                            return@forEach
                        }
                    }
                }
                // "5" tags the entries of the role selection list
                multiSelect.superIdentifier = "5"
                aryMultiple.add(multiSelect)
            }
        }
        MPDialogManager.showCommonMultiSelectListDialog(
            aryMultiple,
            "Select Employee Role",
            localizedString(R.string.save),
            ctx,
            object : CommonListeners {

                // Acts only when the first returned entry carries the "5" tag. It then discards
                // the current associations and builds a new one for each selected entry. An empty
                // result leaves the earlier selection as it was.
                override fun onMultiItemSelect(aryModel: ArrayList<MPMultiSelectDM>) {

                    if (aryModel.isNotEmpty()) {
                        val first = aryModel.firstOrNull()
                        if (first != null) {
                            if (first.superIdentifier == "5") {
                                currentObjectRA.clear()
                                aryModel.forEachIndexed { index, multiSelectDM ->
                                    if (multiSelectDM.isSelected) {

                                        val role = CouchbaseDBHelper.getRoleForEmployee(multiSelectDM.identifier)
                                        // Each new association gets a fresh UUID, the current
                                        // location, and default and status both set to 1. It also
                                        // copies the report list from the role record.
                                        val eroleAssociation = CBEmpRoleAssociation()
                                        eroleAssociation.empID = currentObject.empID
                                        eroleAssociation.locationID = MPLocationManager.locationID
                                        eroleAssociation.docType = CBModelObjects.CB_DocType_EmpRoleAssociation
                                        eroleAssociation.empRoleAssocID = MPUtility.getUniqueUuid()
                                        // An empty string stands in when the role record has no
                                        // roleID.
                                        eroleAssociation.roleID = role.roleID ?: ""
                                        eroleAssociation.default = 1
                                        eroleAssociation.reportList = role.reportList
                                        // Privileges are copied only when the role has some.
                                        // Otherwise the association keeps its own default.
                                        if (role.privilegeList.isNullOrEmpty().not()){
                                            eroleAssociation.privilegeList = role.privilegeList
                                        }
                                        eroleAssociation.status = 1
                                        currentObjectRA.add(eroleAssociation)
                                    }
                                }
                                // Refreshes the role field from the same list the dialog was built
                                // from.
                                aryPriceList?.let { this@MPAddEmployeeDialogView.txtRoleList.setText(createPriceListNameFromArray(it, currentObjectRA)) }
                            }
                        }
                    }
                }
            }
        )

    }
    /**
     * Joins, in aryPriceList order, the names of roles that have an association in selectedID,
     * separated by commas without spaces. For example, roles Cashier, Manager and Cook with Cook
     * and Cashier selected give "Cashier,Cook". No matches give "". Since the loop runs over
     * roles, duplicate associations don't repeat a name.
     */
    fun createPriceListNameFromArray(aryPriceList: ArrayList<MPEmployeeRoleDM>, selectedID:  ArrayList<CBEmpRoleAssociation>): String {
        var priceListName = ""
        for (priceList in aryPriceList) {
            val option = priceList
            selectedID.find {
                it.roleID == option.roleID
            }?.let {
                var comma = ","
                if (priceListName.isEmpty()) {
                    comma = ""
                }
                priceListName += comma + option.name
            }
        }
        return priceListName
    }

    /**
     * Requires at least one role association. It doesn't run validateFields and passes the raw
     * field text to createNewEmployee, then gives the new employee's empID to onSuccess.
     */
    fun onAddEmployee(onSuccess: (String) -> Unit) {
        if (currentObjectRA.isNotEmpty()) {
            val id = MPEmployeeManager.createNewEmployee(this.txtFirstName.getText(), this.txtLastName.getText(), txtPin.getText(),currentObjectRA)
            onSuccess(id.empID)
        }else{
            QMessage.showToast("No role list found")
        }

    }
    /**
     * Sends both the edited association list and the first-load snapshot to updateEmployee.
     * onSuccess runs before the confirmation toast.
     */
    fun onUpdateEmployee(onSuccess : () -> Unit) {
        if (currentObjectRA.isNotEmpty()) {

            MPEmployeeManager.updateEmployee(this.currentObject.empID, this.txtFirstName.getText(), this.txtLastName.getText(), this.txtPin.getText(), currentObjectRA,currentObjectRAPre)
            onSuccess()
            QMessage.showToast("Employee Updated")
        }else{
            QMessage.showToast("No roles assigned")
        }
    }

    /**
     * Puts a swiped PIN into the field and moves the cursor to the end of the text the field
     * actually holds.
     */
    fun setSwipedEmployeePin(swipedPin: String) {

        this.txtPin.setText(swipedPin)
        txtPin.editText.setSelection(txtPin.getText().length)

    }

}
