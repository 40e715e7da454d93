/*
 * Shows a dialog for adding an extra charge to the current order, either a predefined one for the
 * location or a manually typed amount or percent, and for removing charges already applied.
 * onCreate places an MPExtraChargeDialogView, with this dialog as its top-bar and void/comp
 * listener, inside a framed background, sizes it, then loads the location's non-item-level charges
 * and the order's applied charges into that view. Picking a predefined item sets currentObject.
 * Saving from either listener validates that choice or the typed value, plus a reason, then passes
 * the charge to MPOrderHelper.addExtraChargeOnOrder. Removing a charge refreshes the applied list
 * and may write an audit log on an IO coroutine.
 */
package com.torsabex.quanticpos.dialogs.extracharge

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper2
import com.torsabex.quanticpos.dialogs.voidcomp.VoidCompListener
import com.torsabex.quanticpos.helpers.MPAuditModuleType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPDocumentAppType
import com.torsabex.quanticpos.helpers.MPOrderHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPCacheManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.cbmodels.CBAuditLog
import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.torsabex.quanticpos.model.cbmodels.CBCheckCartExtraCharge
import com.torsabex.quanticpos.model.cbmodels.CBExtraCharge
import com.torsabex.quanticpos.model.cbmodels.CBPredefinedReason
import com.torsabex.quanticpos.model.datamodels.MPPredefinedDiscountItemDM

import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * listener is invoked only after a charge has been added and the dialog dismissed, not after a
 * removal or a close.
 */
class MPExtraChargeDialog(
    private val ctx: Activity,
    private val listener: () -> Unit
) : MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener, VoidCompListener {

    /**
     * mainLayout and contentView are lateinit and must be assigned before setFrameOfView runs,
     * because that method reads both of them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPExtraChargeDialogView(ctx,this,this)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
    }

    private lateinit var mainLayout: FrameLayout
    private fun setFrameOfView() {
        // The content size is the background's measured size scaled by the MPUtility ratios; for
        // example, a measured width of 1000 and a ratio of 0.8 give 800.
        val width = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
        val layoutParams = contentView.layoutParams as FrameLayout.LayoutParams
        // The params object assigned just above is edited in place, so setting its gravity centers
        // the content inside the background.
        layoutParams.gravity = Gravity.CENTER
        //Get All Extra Charge From Database
        getAllExtraChargeData()
        contentView.handleVisibility()
        contentView.setFrameOfActivityView()
    }

    private var reasonList: ArrayList<CBPredefinedReason>? = null
    private lateinit var contentView: MPExtraChargeDialogView
    private fun getAllExtraChargeData() {
        //Get All Extra Charge From List
        getAllExtraCharges()
    }

    override fun onStartVoidComp() {
        clickDelegateTopViewSave()
    }

    /**
     * aryExtraCharge holds the location's selectable charges and is what onPreDiscountSelect
     * searches; aryExistsCharge holds the charges already on the order and is what
     * onRemoveDiscount searches.
     */
    private var aryExtraCharge = ArrayList<CBExtraCharge>()
    private var aryExistsCharge = ArrayList<CBCheckCartExtraCharge>()
    private fun clickDelegateTopViewSave() {
        // With no current order, saving does nothing and shows no message.
        val order = MPAddOrderManager.getCurrentOrder() ?: return
        if (MPOrderHelper.isAnyCheckPartiallyPaid(order)) {
            QMessage.showToast(localizedString(R.string.order_is_in_transaction_mode))
            return
        } else {
            validateEnteredExtraCharge()
        }
    }

    private fun validateEnteredExtraCharge() {
        // A fresh charge object that either the predefined branch or the manual branch fills in
        // below.
        val selectedCharge = CBCheckCartExtraCharge().getObjectFromDictonary(hashMapOf(Pair("", "")))
        // The run branch runs only when no predefined charge is selected, because the let block
        // ends in an if statement and so never yields null.
        currentObject?.let { dm ->
            selectedCharge.chargeID = dm.chargeID
            selectedCharge.excludeSurcharge = dm.excludeSurcharge
            selectedCharge.value = 0.0
            selectedCharge.valueType = dm.valueType

            // Matching is case-insensitive, so a type of "pct" with value 10 copies 10; any other
            // type leaves the value at 0.0.
            if (dm.valueType.toUpper() == "PCT") {
                selectedCharge.value = dm.value
            } else if (dm.valueType.toUpper() == "AMT") {
                selectedCharge.value = dm.value
            }

            selectedCharge.valueType = dm.valueType
            selectedCharge.chargeName = dm.chargeName
            selectedCharge.applyType = "preDefined"
            selectedCharge.withTax = dm.isWithTax
            selectedCharge.chargeKey = dm.chargeKey

            // Tax fields are filled only when isWithTax is 1, the charge has a tax class ID and
            // the cache finds that class; otherwise they keep their defaults.
            if (dm.isWithTax == 1) {
                if (dm.taxClassID != null) {
                    MPCacheManager.getTaxClassFromID(dm.taxClassID!!)?.let { taxClass ->
                        selectedCharge.taxPercent = taxClass.taxValue
                        selectedCharge.taxClassName = taxClass.taxClassName
                    }
                }
            }

            // Only the current check is searched, and the lookup is by chargeID, so one predefined
            // charge can still be applied on a different check.
            if (isExtraChargeAlreadyAdded(dm.chargeID)) {
                QMessage.showToast(
                    (dm.chargeName ?: localizedString(R.string.extra_charge)) + " " +
                            localizedString(R.string.is_already_applied)
                )
                return
            }
        } ?: run {
            // The amount field is checked first, so when both fields have text the percent field
            // is ignored; text that does not parse as a number shows a toast and stops the save.
            if ((contentView.txtChargeAmt.text.toString().length > 0)) {
                val enteredValue = contentView.txtChargeAmt.text.toString().toDoubleOrNull() ?: run {
                    QMessage.showToast(localizedString(R.string.please_add_extra_charge_to_apply))
                    return
                }
                enteredValue?.let {
                    MPAddOrderManager.getCurrentOrder()?.let { order ->
                        selectedCharge.value = it
                        selectedCharge.valueType = "AMT"
                        selectedCharge.applyType = "manual"
                        selectedCharge.chargeName = localizedString(R.string.extra_charge)
                        // Each manual charge gets a new UUID, so the duplicate check above never
                        // matches it.
                        selectedCharge.chargeID = MPUtility.getUniqueUuid()
                    }
                }
            } else if (contentView.txtChargePercent.text.toString().isNotEmpty()) {
                val enteredValue = contentView.txtChargePercent.text.toString().toDoubleOrNull() ?: run {
                    QMessage.showToast(localizedString(R.string.please_add_extra_charge_to_apply))
                    return
                }
                enteredValue?.let {
                    // Exactly 100 is accepted; 150 shows the toast and nothing is saved.
                    if (it > 100) {
                        QMessage.showToast(localizedString(R.string.percent_charge_cannot_be_greater_than_100))
                        return
                    }
                    selectedCharge.value = it
                    selectedCharge.valueType = "PCT"
                    selectedCharge.applyType = "manual"
                    selectedCharge.chargeName = localizedString(R.string.extra_charge)
                    selectedCharge.chargeID = MPUtility.getUniqueUuid()
                }
            } else {
                QMessage.showToast(localizedString(R.string.please_add_extra_charge_to_apply))
                return
            }
        }

        // A typed reason is stored on the charge; without one, saving continues only if a reason
        // position other than -1 is selected, and that choice is not copied onto the charge here.
        if (contentView.txtReason.text.isNotEmpty()) {
            selectedCharge.reason = contentView.txtReason.text.toString()
        } else if (contentView.selectedReasonPosition == -1) {
            QMessage.showToast(localizedString(R.string.please_enter_reason))
            return
        }

        //	Check is Check Module Enabled Or Not
        val lstCheckIds: ArrayList<String>? = if (MPAddOrderManager.isCheckEnable()) {
            val list = ArrayList(MPAddOrderManager.getDictChecked().keys)
            list
        } else {
            null
        }
        MPOrderHelper.addExtraChargeOnOrder(
            selectedCharge,
            lstCheckIds,
            MPAddOrderManager.getCurrentCheckID() ?: ""
        )
        // The dialog closes before the listener runs, so the caller's refresh happens after the
        // dialog is gone.
        dismiss()
        listener()
    }

    // True if the current check already carries an extra charge with this ID
    private fun isExtraChargeAlreadyAdded(extraChargeID: String?): Boolean {
        // Returns false when there is no order or no check list, and compares only against the
        // check whose ID equals the current check ID.
        val currentOrder = MPAddOrderManager.getCurrentOrder() ?: return false
        currentOrder.checkList?.let { checkList ->
            for (check: CBCheck in checkList) {
                if (check.checkID == MPAddOrderManager.getCurrentCheckID()) {
                    if (check.extraChargeList?.firstOrNull { it.chargeID == extraChargeID } != null) {
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun getAllExtraCharges() {
        //Get By Location Id
        val lstDbAllExtraCharges = CouchbaseDBHelper2.getExtraChargeForLocationID(MPLocationManager.getLocationID())

        lstDbAllExtraCharges?.let { list ->
            aryExtraCharge.clear()
            // Item-level charges are left out, so only order- or check-level charges can be
            // selected here.
            val filterCheckList = list.filter { it.level != "item" }
            filterCheckList?.let { list ->
                aryExtraCharge.addAll(list)
            }

            // When the database returns null, neither the selectable list nor the applied list is
            // filled.
            contentView.createDiscountItemsFromArray(aryExtraCharge)
            getPreAppliedExtraCharge()

        }
    }

    private var currentObject: CBExtraCharge? = null
    override fun onPreDiscountSelect(dataModel: MPPredefinedDiscountItemDM?) {
        // A null dataModel, or an ID with no match, sets currentObject to null, which sends the
        // next save down the manual path.
        currentObject = aryExtraCharge.firstOrNull { it.chargeID == dataModel?.id }
    }

    private fun getPreAppliedExtraCharge() {
        MPAddOrderManager.getCurrentOrder()?.let { currentOrder ->
            aryExistsCharge.clear()
            val list = MPOrderHelper.getDistinctExtraChargeFromOrder(currentOrder)
            aryExistsCharge.addAll(list)
            contentView.addExistingECharge(aryExistsCharge)
        }
    }

    /**
     * The return for a partially paid order leaves the whole function, so the view is not
     * refreshed in that case.
     */
    override fun onRemoveDiscount(dataModel: MPPredefinedDiscountItemDM?) {
        MPAddOrderManager.getCurrentOrder()?.let { order ->
            if (MPOrderHelper.isAnyCheckPartiallyPaid(order)) {
                QMessage.showToast(localizedString(R.string.order_is_in_transaction_mode))
                return
            } else {
                aryExistsCharge.firstOrNull { it.chargeID == dataModel?.id }?.let { chargeObject ->
                    createLogForRemoveOfExtraCharge(chargeObject)
                    MPOrderHelper.removeExtraCharge(chargeObject)
                    getPreAppliedExtraCharge()
                }
            }

        }
        // The applied list is reloaded and the view reset even when no matching charge was found.
        getPreAppliedExtraCharge()
        contentView.handleVisibility()
        contentView.clearCustomBtns()
        contentView.setFrameOfActivityView()
    }

    private fun createLogForRemoveOfExtraCharge(extraCharge: CBCheckCartExtraCharge) {
        // Logging happens only when the removal-log setting equals 1.
        if (MPCommonFunctions.CommonFunctionsKotlinObject.getEnableExtraChargeRemovelog() == 1) {
            MPAddOrderManager.getCurrentOrder()?.let { currentOrder ->
                val currentTimeStamp = MPUtility.getCurrentMilliSecond()
                val currentEmployeeID = MPEmployeeManager.getCurrentEmployeeID()
                val strTerminalID = MPTerminalManager.getTerminalID()
                // This scope is not tied to the dialog, so the audit write continues after the
                // dialog is dismissed.
                CoroutineScope(Dispatchers.IO).launch {
                    val newAudit = CBAuditLog().getObjectFromDictonary(hashMapOf())
                    newAudit?.let { audit ->
                        audit.locationID = MPLocationManager.getLocationID()
                        audit.module = MPAuditModuleType.DELETED_EXTRA_CHARGE.rawValue
                        audit.source = MPUtility.getAndroidAppType()
                        // A self-ordering terminal overrides the app-type source set on the line
                        // above.
                        if (MPTerminalManager.isSelfOrderingTerminal()) {
                            audit.source = MPDocumentAppType.IOS_SELF_ORDERING.rawValue
                        }
                        audit.orderID = currentOrder.orderID
                        audit.checkID = MPAddOrderManager.getCurrentCheckID()
                        audit.dateCreated = currentTimeStamp
                        audit.createdBy = currentEmployeeID
                        audit.orderNumber = currentOrder.orderNumber
                        audit.refNumber = currentOrder.refNumber
                        audit.extraChargeID = extraCharge.chargeID
                        audit.amount = extraCharge.amount
                        audit.applyType = extraCharge.applyType
                        audit.terminalID = strTerminalID
                        CouchbaseDBHelper2.createAuditLogDocument(audit)
                    }
                }
            }
        }
    }

    /**
     * The top-bar save button follows the same path as onStartVoidComp, including the
     * partial-payment check.
     */
    override fun onSaveClicked() {
        onStartVoidComp()
    }

    /**
     * Closing the dialog does not call listener.
     */
    override fun onCloseDialog() {
        dismiss()
    }
}
