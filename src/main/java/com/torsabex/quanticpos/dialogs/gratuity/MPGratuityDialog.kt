/*
 * Shows a dialog for applying or removing a gratuity on the current check of the current order.
 * Building the dialog loads the location's predefined gratuities and any existing gratuity on the
 * check into MPGratuityDialogView, and picking a predefined item stores it in currentGratuity.
 * Saving and removing both go through the "disableApplyRemoveGratuity" privilege, which can
 * require a manager PIN. Applying or removing then writes the gratuity fields onto the in-memory
 * check and its Couchbase document before recalculating the order.
 */
package com.torsabex.quanticpos.dialogs.gratuity

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.dialogs.voidcomp.VoidCompListener
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBPredefinedGratuity
import com.torsabex.quanticpos.model.cbmodels.CBPrivilege
import com.torsabex.quanticpos.model.datamodels.MPExistingGratuityItemDM
import com.torsabex.quanticpos.model.datamodels.MPPredefinedGratuityItemDM

@Suppress("NAME_SHADOWING")
class MPGratuityDialog (val ctx: Activity,private val listener:() -> Unit):
    MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener, VoidCompListener {

    private lateinit var contentView : MPGratuityDialogView
    private lateinit var mainLayout : FrameLayout
    /**
     * Holds the predefined gratuities for the current location, and onPreGratuitySelect looks
     * selections up here by gratuityID.
     */
    private val aryGratuity = ArrayList<CBPredefinedGratuity>()
    /**
     * Stays null until a predefined item is picked, and is only read when both text fields are
     * empty.
     */
    private var currentGratuity : CBPredefinedGratuity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The background frame is set as the content view first, and the gratuity view is added
        // inside it.
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPGratuityDialogView(ctx,this,this)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
    }

    private fun setFrameOfView() {
        val width = mainLayout.measuredWidth
        val height = mainLayout.measuredHeight

        // Each side is scaled by the default dialog ratio and truncated by toInt, so with a ratio
        // of 0.5 a width of 1001 becomes 500.
        val wView = (width * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val hView = (height * MPUtility.kDefaultHeightRatioForDialog()).toInt()

        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, wView, hView)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER

        // The data is loaded before handleVisibility and setFrameOfActivityView run on the view.
        getDiscountData()
        contentView.handleVisibility()
        contentView.setFrameOfActivityView()

    }

    private fun getDiscountData() {
        getAllPredefinedGratuity()
    }

    //MARK: Voidcomp Listener
    override fun onStartVoidComp() {
        clickDelegateTopViewSave()
    }


    //On Done clicked apply the gratuity, asking for a manager PIN when required
    private fun clickDelegateTopViewSave() {
        // A missing privilege, or any value other than 1, applies the gratuity directly without a
        // PIN.
        val disable: CBPrivilege? = MPEmployeeManager.findPrivilege("disableApplyRemoveGratuity")

        if(disable != null && disable.value == 1) { //Ask for access
            addGratuitymanagerPinAccess()
        }
        else
        {
            performCustomGratuity()
        }

        // These run as soon as either branch returns, without waiting for the callbacks of the PIN
        // dialogs.
        dismiss()
        listener()
    }

    private fun addGratuitymanagerPinAccess() {

        // The confirmation only handles a positive answer, which opens the PIN pad for the same
        // privilege key; an allowed PIN applies the gratuity and a refused one only shows a toast.
        MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.manager_pin),localizedString(R.string.ok),localizedString(R.string.you_are_not_authorized_to_apply_these_payment_method)
            ,"",object:CommonListeners{
                override fun onPositive() {

                    MPDialogManager.showManagerPinPadDialog("disableApplyRemoveGratuity",0,object:ManagerPinListener{
                        override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation) {
                            performCustomGratuity()
                        }

                        override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
                            QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_give_access_of_this_process))
                        }
                    })

                }

            })


    }

    /**
     * Mirrors addGratuitymanagerPinAccess, but an allowed PIN runs performRemoveGratuity instead.
     */
    private fun removeGratuityManagerPinAccess() {
        MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.manager_pin),localizedString(R.string.ok),localizedString(R.string.you_are_not_authorized_to_apply_these_payment_method)
            ,"",object:CommonListeners{
                override fun onPositive() {

                    MPDialogManager.showManagerPinPadDialog("disableApplyRemoveGratuity",0,object:ManagerPinListener{
                        override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation) {
                            performRemoveGratuity()
                        }

                        override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
                            QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_give_access_of_this_process))
                        }
                    })

                }

            })

    }

    fun performCustomGratuity() {

        // Proceeds only when either text field has text or the selected predefined value is above
        // zero, and a null selection counts as 0.0.
        if (contentView.txtPriceGratuity.text.isEmpty() && contentView.txtPercentGratuity.text.isEmpty() && (currentGratuity?.value ?: 0.0) <= 0.0) {
            QMessage.showToast(localizedString(R.string.please_enter_gratuity))
            return
        }

        // The amount field wins over the percent field, which wins over the predefined selection;
        // text that doesn't parse, such as "abc" in the amount field, applies nothing even if the
        // percent field holds a number.
        if (contentView.txtPriceGratuity.text.isNotEmpty()) {
            val gratVal = contentView.txtPriceGratuity.text.toString().toDoubleOrNull()
            gratVal?.let { applyGrautityOnCurrentCheck("AMT", it) }

        } else if (contentView.txtPercentGratuity.text.isNotEmpty()) {
            val gratVal = contentView.txtPercentGratuity.text.toString().toDoubleOrNull()
            gratVal?.let { applyGrautityOnCurrentCheck("PCT", it) }

        } else {
            when {
                // "PCT" must match exactly, while the type is upper-cased before the "AMT" test,
                // so "amt" also matches; any other type applies nothing.
                currentGratuity?.gratuityType == "PCT" -> {
                    currentGratuity?.value?.let {
                        applyGrautityOnCurrentCheck("PCT", it)
                    }
                }

                currentGratuity?.gratuityType?.toUpper() == "AMT" -> {
                    currentGratuity?.value?.let {
                        applyGrautityOnCurrentCheck("AMT", it)
                    }
                }
            }

        }

    }

    private fun applyGrautityOnCurrentCheck(grautityType: String, gratuityVal: Double) {
        // With no current order the method returns before dismissing or calling listener.
        val order = MPAddOrderManager.getCurrentOrder() ?: return
        // When the current check ID is null an empty string is looked up, and if no check is found
        // nothing is written but the recalculation, dismiss and listener still run.
        if (order.checkList?.isNotEmpty() == true && MPAddOrderManager.getCheckFromOrder(order, MPAddOrderManager.getCurrentCheckID() ?: "") != null) {
            val check = MPAddOrderManager.getCheckFromOrder(order, MPAddOrderManager.getCurrentCheckID() ?: "")

            check?.gratuityType = grautityType
            check?.gratuityVal = gratuityVal
            check?.gratuityLevel = "custom"

            // The stored document receives the same three keys just set on the in-memory check,
            // with the level fixed to "custom".
            CouchbaseDBHelper.updateSelectedKeysForCheckDocument(check?.checkID ?: "", hashMapOf("gratuityType" to grautityType, "gratuityVal" to gratuityVal, "gratuityLevel" to "custom"))
        }

        MPAddOrderManager.refreshAllCalculation()
        dismiss()
        listener()
    }

    //MARK: Get All predefine gratuites
    private fun getAllPredefinedGratuity() {
        val predefinedGratuityForLocation = CouchbaseDBHelper.getPredefinedGratuityForLocation(MPLocationManager.getLocationID())
        // The list is cleared first so that a reload does not duplicate items.
        aryGratuity.clear()
        aryGratuity.addAll(predefinedGratuityForLocation)
        contentView.createDiscountItemsFromArray(aryGratuity)
        // The existing gratuity is added to the view after the predefined items.
        getExistingGratuity()
    }

    override fun onPreGratuitySelect(predefinedDisc: MPPredefinedGratuityItemDM?) {
        // A null argument or an ID with no match sets currentGratuity back to null.
        this.currentGratuity = aryGratuity.find { it.gratuityID == predefinedDisc?.id }
    }

    private fun getExistingGratuity() {
        val order = MPAddOrderManager.getCurrentOrder() ?: return
        if (order.checkList?.isNotEmpty() == true && MPAddOrderManager.getCheckFromOrder(order, MPAddOrderManager.getCurrentCheckID() ?: "") != null) {
            val check = MPAddOrderManager.getCheckFromOrder(order, MPAddOrderManager.getCurrentCheckID() ?: "") ?: return
            // A row is only shown when the check's gratuityAmount is above zero, and it gets a
            // fresh UUID on every load.
            if ((check.gratuityAmount ?: 0.0) > 0.0) {
                val model = MPExistingGratuityItemDM()
                model.id = MPUtility.getUniqueUuid()
                model.gratuityAmount = check.gratuityAmount ?: 0.0
                model.gratuityVal = check.gratuityVal ?: 0.0
                model.gratuityType = check.gratuityType ?: ""
                contentView.addExistingDiscounts(arrayListOf(model))
            }
        }
    }

    /**
     * Uses the same privilege gate as saving, but does not dismiss or call listener itself.
     */
    override fun onRemoveGratuity(disc: MPExistingGratuityItemDM?) {
        val disable: CBPrivilege? = MPEmployeeManager.findPrivilege("disableApplyRemoveGratuity")

        if(disable != null && disable.value == 1) { //Ask for access
            removeGratuityManagerPinAccess()
        }
        else
        {
            performRemoveGratuity()
        }
    }

    internal fun performRemoveGratuity() {
        val order = MPAddOrderManager.getCurrentOrder() ?: return
        if (order.checkList?.isNotEmpty() == true && MPAddOrderManager.getCheckFromOrder(order, MPAddOrderManager.getCurrentCheckID() ?: "") != null) {
            val check = MPAddOrderManager.getCheckFromOrder(order, MPAddOrderManager.getCurrentCheckID() ?: "")
            check?.gratuityType = null
            check?.gratuityVal = null
            check?.gratuityAmount = null
            // A level of "amount" or "auto" becomes "remove", and any other level, for example
            // "custom", becomes null.
            check?.gratuityLevel = if(check?.gratuityLevel == "amount" || check?.gratuityLevel == "auto")  "remove" else null
            // All four keys are written with the values just set, so the stored document receives
            // nulls for type, value and amount.
            CouchbaseDBHelper.updateSelectedKeysForCheckDocument(check?.checkID ?: "", hashMapOf("gratuityType" to check?.gratuityType, "gratuityVal" to check?.gratuityVal, "gratuityAmount" to check?.gratuityAmount, "gratuityLevel" to check?.gratuityLevel))

            MPAddOrderManager.refreshAllCalculation()
            // Unlike the apply path, listener is not called here.
            dismiss()
        }
    }

    /**
     * The top bar's save button takes the same path as onStartVoidComp.
     */
    override fun onSaveClicked() {
        onStartVoidComp()
    }

    override fun onCloseDialog() {
        dismiss()
    }

}
