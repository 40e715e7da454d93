/*
 * Applies a void or comp to the current order, either to the selected cart items or to the whole
 * check, and can remove one already applied. onCreate builds the view, loads the location's
 * predefined reasons and fills the shared preAppliedCompVoid list with any void or comp already
 * present. Saving goes through clickDelegateTopViewSave: it builds a 100% percentage discount
 * association, applies it through MPAddOrderManager, restocks inventory for voids, sends an order
 * notification, dismisses the dialog and passes the type and amount to listener.
 * onRemoveVoidCompExempt reverses an association, recalculates promotions, refreshes the view and
 * sets shouldClose so that closing also calls listenerClose.
 */
package com.torsabex.quanticpos.dialogs.voidcomp

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper8
import com.torsabex.quanticpos.helpers.MPOrderHelper2
import com.torsabex.quanticpos.helpers.MPOrderHelper4
import com.torsabex.quanticpos.helpers.MPPaidOrderMark
import com.torsabex.quanticpos.helpers.MPPaidOrderStamp
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.MPVoidCompViewType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPExecutionManager2
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBCartDiscountAssociation
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBPredefinedReason
import com.torsabex.quanticpos.model.datamodels.MPPredefineReasonDM
import com.torsabex.quanticpos.model.datamodels.MPPredefinedDiscountItemDM
import com.torsabex.quanticpos.utils.MPTheme

/**
 * type is a var because saving a partly paid check switches it to VOID_BALANCE or COMP_BALANCE
 * before it is passed to listener. When empManagerAssoc is non-null, its employee and role are
 * recorded as the approving manager on the new association.
 */
class MPVoidCompDialog(
    private val ctx: Activity,
    private var type: MPVoidCompViewType,
    private val empManagerAssoc: CBEmpRoleAssociation?,
    private val listener: (type: MPVoidCompViewType, params: Map<String, Any>) -> Unit,
    private val listenerClose: () -> Unit
) : MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener, VoidCompListener {
    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPVoidCompDialogView
    /**
     * Kept in the same order as the reason buttons, so contentView.selectedReasonPosition can
     * index it directly when saving.
     */
    private var reasonList: ArrayList<CBPredefinedReason>? = null
    /**
     * Set only after a successful removal, so onCloseDialog calls listenerClose only when the
     * order was changed by this dialog.
     */
    private var shouldClose: Boolean = false
    /**
     * Holds at most one association, because each loader clears it and then adds only the single
     * item- or check-level result.
     */
    private var preAppliedCompVoid = ArrayList<CBCartDiscountAssociation>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPVoidCompDialogView(ctx, this,type,this)

        setContentView(mainLayout)
        mainLayout.addView(contentView)
        // Sizing and reason loading both call into contentView, so they run only after it has been
        // created and added to mainLayout.
        setFrameOfView()
        getReasons()
    }

    private fun setFrameOfView() {
        // The size is mainLayout's measured size scaled by the default dialog ratios; for example,
        // a measured width of 1000 with a ratio of 0.8 gives 800.
        val width = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()

        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
        contentView.setFrameOfActivityView()
        (contentView.layoutParams as FrameLayout.LayoutParams).apply {
            gravity = Gravity.CENTER
        }
    }

    private fun getReasons() {
        // COMP loads comp reasons; every other type loads void reasons.
        reasonList = if (type == MPVoidCompViewType.COMP) {
            CouchbaseDBHelper.getCompReasonsForLocationID(MPLocationManager.getLocationID())
        } else {
            CouchbaseDBHelper.getVoidReasonsForLocationID(MPLocationManager.getLocationID())
        }
        val mPReasonList = ArrayList<MPPredefineReasonDM>()
        // map is used only for its side effect of appending to mPReasonList, which keeps each
        // display model at the same index as its source in reasonList.
        reasonList?.map { r->
            val predefineReasonDM = MPPredefineReasonDM()
            // An empty colour string falls back to white for the background and to the dark colour
            // for the text.
            predefineReasonDM.bgColor= if (r.bgColor.isNotEmpty()) MPTheme.getParsedColor(r.bgColor) else MPTheme.getWhiteColor()
            predefineReasonDM.fontColor = if (r.fontColor.isNotEmpty()) MPTheme.getParsedColor(
                r.fontColor
            ) else MPTheme.getDarkColor()
            predefineReasonDM.reason= r.reason.formatName()
            predefineReasonDM.reasonID = r.reasonID
            predefineReasonDM.reasonType = r.reasonType

            mPReasonList.add(predefineReasonDM)
        }
        // The existing association is loaded before the buttons are built and before
        // handleVisibility runs, so the view can reflect it.
        if (type == MPVoidCompViewType.COMP){
            getPreAppliedComp()
        }else{
            getPreAppliedVoid()
        }
        contentView.createReasonButtons(mPReasonList)
        contentView.handleVisibility()


        contentView.setFrameOfActivityView()
    }
    override fun onStartVoidComp(){
        clickDelegateTopViewSave()
    }
    /**
     * Runs the whole apply flow. It validates the reason, fills the association, picks item or
     * check level, then either applies the association or takes the partly paid balance path. Each
     * path ends by notifying, dismissing and calling listener.
     */
    private fun clickDelegateTopViewSave() {
        val check = MPAddOrderManager.getCurrentCheck()
        // A null or zero balance on the current check ends the save silently, with no toast.
        if(check?.balanceAmount.isNilOrZero()){
            return
        }
        val association = CBCartDiscountAssociation().getObjectFromDictonary(hashMapOf("" to ""))
        if (type == MPVoidCompViewType.VOID) {
            // The reason is required only when the configuration value is 1; the default of 0 lets
            // a void proceed with no reason.
            if (MPConfigurationManager.getConfigurationIntValueForKey("voidReasonRequired", 0) == 1) {
                if (!isReasonSelected()) {
                    QMessage.showToast(localizedString(R.string.please_enter_a_valid_void_reason))
                    return
                }
            }
        } else if (type == MPVoidCompViewType.COMP) {
            if (MPConfigurationManager.getConfigurationIntValueForKey("compReasonRequired",0) == 1 && !isReasonSelected()) {
                QMessage.showToast(localizedString(R.string.please_enter_a_valid_comp_reason))
                return
            }
        }

        // With no predefined reasons or no selected button, the typed text becomes a manual
        // reason. If reasons are not required, that text may be empty.
        if (reasonList.isNullOrEmpty() || contentView.selectedReasonPosition == -1) {
            association.applyType ="manual"
            association.reason =contentView.getReasonTxt()
        } else {
            // The position indexes reasonList, which depends on the buttons having been created in
            // the same order as that list.
            reasonList?.get(contentView.selectedReasonPosition)?.apply {
                association.reasonID = this.reasonID
                association.reason= this.reason
                association.applyType ="preDefined"
            }

        }
        if (type == MPVoidCompViewType.VOID) {
            association.associationType =  MPPaidOrderMark.VOIDED.rawValue
            association.name  = localizedString(R.string.voidtxt)
        } else if (type == MPVoidCompViewType.COMP) {
            association.associationType= MPPaidOrderMark.COMP.rawValue
            association.name= localizedString(R.string.comp)
        }


        // A void or comp is stored as a full percentage discount, so it cancels the whole value of
        // whatever it applies to.
        association.discountPercent = 100.00
        association.discountType = "PCT"
        association.employeeID = MPEmployeeManager.getCurrentEmployeeID()
        MPEmployeeManager.getEmpRoleAssociation()?.let {
            association.roleID= it.roleID
        }
        if (empManagerAssoc != null) {
           association.managerEmpID = empManagerAssoc.empID
           association.managerRoleID = empManagerAssoc.roleID
        }else {
            // With no manager passed in, a different logged-in employee is recorded as the
            // manager, and the order's creator stays as the employee. For example, an order
            // created by A and voided by B gives employeeID A and managerEmpID B.
            if (MPAddOrderManager.getCurrentOrder()?.createdBy != MPEmployeeManager.getCurrentEmployeeID()  && !MPEmployeeManager.getCurrentEmployeeID().isNullOrEmpty()) {
                association.employeeID = MPAddOrderManager.getCurrentOrder()?.createdBy ?: ""
                association.roleID = MPAddOrderManager.getCurrentOrder()?.roleID ?: ""
                association.managerEmpID = MPEmployeeManager.getCurrentEmployeeID()
                association.managerRoleID = MPEmployeeManager.getEmpRoleAssociation()?.roleID
            }
        }

       association.dateApplied = MPUtility.getCurrentMilliSecond()
       // The fresh discountID is the key onRemoveVoidCompExempt later matches against
       // dataModel.id.
       association.discountID = MPUtility.getUniqueUuid()

        val payload = hashMapOf<String, Any?>()


        payload["orderID"] = MPAddOrderManager.getCurrentOrder()?.orderID
        payload["checkID"] = MPAddOrderManager.getCurrentCheckID()
        // Only the first, second and fourth components of the returned customer data are used; the
        // third is ignored.
        val (first, second, _, fourth) = MPAddOrderManager.getCustomerIDFromOrderCheck(
            MPAddOrderManager.getCurrentOrder(),
            MPAddOrderManager.getCurrentCheckID() ?: "")

        payload["customerID"] = first
        payload["custPhoneNum"] =second
        payload["custEmail"] = fourth
        // The keys of the checked map are the cart IDs of the selected items, which the item-level
        // path acts on.
        payload["cartIDList"] = ArrayList(MPAddOrderManager.getDictChecked().keys)

        payload["empID"]= association.employeeID
        payload["empName"] = MPAddOrderManager.getCurrentOrder()?.empName
        payload["managerEmpID"] = association.managerEmpID
        payload["managerRoleID"] = association.managerRoleID
        payload["dateApplied"] = association.dateApplied
        payload["appType"] = MPUtility.getAndroidAppType()
        payload["versionCode"] = MPDeviceSettingManager.getVersionCode()
        payload["orderNumber"] = MPAddOrderManager.getCurrentOrder()?.orderNumber
        payload["refNumber"] = MPAddOrderManager.getCurrentOrder()?.refNumber

        // Always true at this point, because discountType was set to "PCT" just above.
        if (association.discountType == "PCT") {
            payload["discountPer"] = association.discountPercent
        }
        // Stays 0.0 on the item-level path, so listener receives an amount of 0.0 there.
        var balanceAmount =0.0
        if (MPAddOrderManager.isCheckEnable()) {
            association.level="item"
            // Item level: the association is attached to each checked cart item of the current
            // check.
            MPAddOrderManager.addVoidCompToCartItems(
                association,
                    MPAddOrderManager.getDictChecked(),MPAddOrderManager.getCurrentCheckID() ?: "")
            if(type==MPVoidCompViewType.VOID){
                payload["actionType"] = "void"
            }else if(type==MPVoidCompViewType.COMP) {
                payload["actionType"] = "comp"
            }
            payload["level"]= "item"
            if(type== MPVoidCompViewType.VOID){
                // Only a void restocks the affected items' inventory; a comp leaves the counts as
                // they are.
                MPOrderHelper2.handlingInventoryOrCountWhileAdding( MPAddOrderManager.getAllCartItemByCartID(
                    ArrayList(MPAddOrderManager.getDictChecked().keys)
                        ,MPAddOrderManager.getCurrentCheckID() ?: ""
                    ), hashMapOf(
                    "actionType" to hashMapOf("actionType" to "restock")))
            }

        } else {
            association.level="order"
            val currentOrder = MPAddOrderManager.getCurrentOrder()
            if (currentOrder != null) {
                    // The balance is read before any change, so it is the amount the check owed
                    // when save was pressed.
                    balanceAmount=  MPAddOrderManager.getCheckFromOrder(currentOrder, MPAddOrderManager.getCurrentCheckID() ?: "")?.balanceAmount ?: 0.0
                 payload["balanceAmount"] = balanceAmount
            }

            val checkFromOrder = MPAddOrderManager.getCurrentOrder()?.let {
                MPAddOrderManager.getCheckFromOrder(it, MPAddOrderManager.getCurrentCheckID() ?: "")
            }
            val paidAmount = checkFromOrder?.paidAmount ?: 0.0
            val balAmt = checkFromOrder?.balanceAmount ?: 0.0
            // On a partly paid check, no association is applied here. The type becomes the
            // matching balance variant and the unpaid balance goes to listener. For example, paid
            // 20 with a balance of 15 sends VOID_BALANCE with amount 15.
            if (paidAmount>0.0 && balAmt>0.0) {
                if (type == MPVoidCompViewType.VOID) {
                    type =MPVoidCompViewType.VOID_BALANCE
                    payload["actionType"] = "voidbalance"
                } else if (type == MPVoidCompViewType.COMP) {
                    type = MPVoidCompViewType.COMP_BALANCE
                    payload["actionType"] = "compbalance"
                }
            payload["level"]= "check"
                MPExecutionManager2.sendOrderNotificationForPayload(payload)
                dismiss()
                listener(type, hashMapOf("amount" to balanceAmount))
                return
            }
            // Check level with nothing paid: the association covers the whole check.
            MPAddOrderManager.addVoidCompToWholeOrder(association, MPAddOrderManager.getCurrentCheckID() ?: "")
            if(type==MPVoidCompViewType.VOID){
                payload["actionType"] = "void"
            }else if(type==MPVoidCompViewType.COMP){
                payload["actionType"] = "comp"
            }
            payload["level"]= "check"
            // The check is read again after the association is applied, so the restock uses its
            // current cart list.
            val updatedCheck = MPAddOrderManager.getCurrentOrder()?.let {
                MPAddOrderManager.getCheckFromOrder(it, MPAddOrderManager.getCurrentCheckID() ?: "")
            }
            val cartlist = updatedCheck?.cartList

            if(type== MPVoidCompViewType.VOID && cartlist!=null){
                MPOrderHelper2.handlingInventoryOrCountWhileAdding( cartlist, hashMapOf(
                    "actionType" to hashMapOf("actionType" to "restock")))
            }
        }

        // For check level, the amount sent is the balance captured before the void or comp was
        // applied.
        MPExecutionManager2.sendOrderNotificationForPayload(payload)
        dismiss()
        listener(type, hashMapOf("amount" to balanceAmount))
    }

    /**
     * Removes the listed void or comp whose discountID matches the tapped item; with no match, or
     * a null model, nothing happens. After removal, it recalculates promotions on the order and
     * refreshes the view.
     */
    override fun onRemoveVoidCompExempt(dataModel: MPPredefinedDiscountItemDM?) {
        val association =  preAppliedCompVoid.firstOrNull { it.discountID ==  dataModel?.id}
        if(association !=null) {
            if (MPAddOrderManager.isCheckEnable()) {
                if (type == MPVoidCompViewType.COMP) {
                    MPAddOrderManager.removeItemLevelComp(
                        association,
                        ArrayList(MPAddOrderManager.getDictChecked().keys),
                        MPAddOrderManager.getCurrentCheckID() ?: ""
                    )
                } else if (type == MPVoidCompViewType.VOID) {
                    MPAddOrderManager.getCurrentOrder()?.apply {
                        // Removing an item-level void first reopens the checked items' KDS
                        // documents, but only when the order has KDS entries. It then deducts
                        // inventory, reversing the restock done when the void was applied.
                        if(!this.kdsList.isNullOrEmpty()) {
                            CouchbaseDBHelper8.updateKDSDocumentFromOrderCheckIDCartID(
                                this.orderID ?: "",
                                ArrayList(MPAddOrderManager.getDictChecked().keys),
                                this.locationID,
                                hashMapOf("isClosed" to 0, "closeType" to "")
                            )
                        }
                    }
                    MPAddOrderManager.removeItemLevelVoid(
                        association,
                        ArrayList(MPAddOrderManager.getDictChecked().keys),
                        MPAddOrderManager.getCurrentCheckID() ?: ""
                    )
                    MPOrderHelper2.handlingInventoryOrCountWhileAdding( MPAddOrderManager.getAllCartItemByCartID(
                        ArrayList(MPAddOrderManager.getDictChecked().keys)
                            ,MPAddOrderManager.getCurrentCheckID() ?: ""
                    ), hashMapOf(
                        "actionType" to hashMapOf("actionType" to "deduct")))

                }
            }else {

                // The check's close type shows whether the check was closed as fully comped or
                // voided. In that case the association is not removed here: a REVERSAL with the
                // check-level discount value goes to listener and the dialog closes.
                val mpaidOrderStamp = MPAddOrderManager.getCurrentCheck()?.closeType
                if (type == MPVoidCompViewType.COMP) {
                    if (mpaidOrderStamp == MPPaidOrderStamp.COMP.rawValue) {
                        // If there is no current order, this block is skipped and the flow goes on
                        // to the promotion recalculation without removing anything.
                        MPAddOrderManager.getCurrentOrder()?.let { currentOrder ->
                            val balanceAmount = MPAddOrderManager.getCheckLevelComp(currentOrder, MPAddOrderManager.getCurrentCheckID() ?: "")?.discountValue ?: 0.0
                            listener(MPVoidCompViewType.REVERSAL, hashMapOf("amount" to balanceAmount))
                            dismiss()
                            return
                        }
                    } else {
                        MPAddOrderManager.removeOrderLevelComp(
                            association,
                            MPAddOrderManager.getCurrentCheckID() ?: ""
                        )
                    }
                } else if (type == MPVoidCompViewType.VOID) {
                    if (mpaidOrderStamp == MPPaidOrderStamp.VOIDED.rawValue) {
                        MPAddOrderManager.getCurrentOrder()?.let { currentOrder ->
                            val balanceAmount = MPAddOrderManager.getCheckLevelVoid(currentOrder, MPAddOrderManager.getCurrentCheckID() ?: "")?.discountValue ?: 0.0
                            listener(MPVoidCompViewType.REVERSAL, hashMapOf("amount" to balanceAmount))
                            dismiss()
                            return
                        }
                    } else {
                        MPAddOrderManager.removeOrderLevelVoid(
                            association,
                            MPAddOrderManager.getCurrentCheckID() ?: ""
                        )
                    }
                }
            }

            // Cart promotion discounts are recalculated after removal. The current order is
            // replaced only when a recalculated order is returned.
            MPAddOrderManager.getCurrentOrder()?.apply {
                val order = MPOrderHelper4.recalculteCartPromotionDiscount(
                    this,MPAddOrderManager.getCurrentCheckID() ?: "", hashMapOf()
                )
                order?.let {
                    MPAddOrderManager.setOnlyCurrentOrder(it)
                }

            }
            // Reloads the existing association, which after removal may be absent, so the view
            // shows the current state.
            if(type==MPVoidCompViewType.COMP){
                getPreAppliedComp()
            }else{
                getPreAppliedVoid()
            }
            contentView.handleVisibility()
            contentView.clearCustomBtns()
            contentView.setFrameOfActivityView()
            shouldClose=true
        }
    }
    /**
     * Collects the existing comp: item level for the checked items, or check level for the current
     * check. The view is updated only at item level or when a current order exists.
     */
    private fun getPreAppliedComp(){
        preAppliedCompVoid.clear()
        if (MPAddOrderManager.isCheckEnable()) {
            val association=MPAddOrderManager.getItemLevelCompForItems(
                MPAddOrderManager.getAllCartItemByCartID(
                    ArrayList(MPAddOrderManager.getDictChecked().keys)
                        ,MPAddOrderManager.getCurrentCheckID() ?: "")
            )
            association?.apply { preAppliedCompVoid.add(this) }
            contentView.addExistingVoidComp(preAppliedCompVoid)
        }else {
            MPAddOrderManager.getCurrentOrder()?.apply {
                val association= MPAddOrderManager.getCheckLevelComp(this, MPAddOrderManager.getCurrentCheckID() ?: "")
                association?.apply { preAppliedCompVoid.add(this) }
                contentView.addExistingVoidComp(preAppliedCompVoid)
            }
        }
    }
    /**
     * Same as getPreAppliedComp, but for the existing void.
     */
    private fun getPreAppliedVoid(){
        preAppliedCompVoid.clear()
        if (MPAddOrderManager.isCheckEnable()) {
            val association=MPAddOrderManager.getItemLevelVoidForItems(
                MPAddOrderManager.getAllCartItemByCartID(
                    ArrayList(MPAddOrderManager.getDictChecked().keys)
                    ,MPAddOrderManager.getCurrentCheckID() ?: "")
            )
            association?.apply { preAppliedCompVoid.add(this) }
            contentView.addExistingVoidComp(preAppliedCompVoid)
        }else{
            MPAddOrderManager.getCurrentOrder()?.apply {
                val association= MPAddOrderManager.getCheckLevelVoid(this, MPAddOrderManager.getCurrentCheckID() ?: "")
                association?.apply { preAppliedCompVoid.add(this) }
                contentView.addExistingVoidComp(preAppliedCompVoid)
            }
        }
    }
    /**
     * A reason counts as selected when a predefined button is chosen or the typed text is
     * non-empty; whitespace-only text passes.
     */
    private fun isReasonSelected(): Boolean {
        if (contentView.selectedReasonPosition == -1) {
            if (contentView.getReasonTxt().isEmpty()) {
                return false
            }
        }

        return true
    }

    override fun onSaveClicked() {
        onStartVoidComp()
    }

    /**
     * Always dismisses; the extra close callback fires only after a removal has changed the order.
     */
    override fun onCloseDialog() {
        this.dismiss()
        if (shouldClose) {
            listenerClose()
        }
    }


}
