/*
 * Shows a dialog where staff apply or remove discounts on the current order, either on the whole
 * check or on the ticked cart items. When the dialog opens, it loads discount reasons, predefined
 * discounts and the discounts already applied into the content view, in that order. Saving runs
 * validateEnteredDiscount, which builds one CBCartDiscountAssociation from a preset or from typed
 * values and checks it against the check balance, item prices and the reason setting. It then
 * hands the association to MPAddOrderManager, refreshes the order, closes the dialog and reports
 * the amount to the listener. Most of the shared state is read from MPAddOrderManager's current
 * order, check and ticked items.
 */
package com.torsabex.quanticpos.dialogs.discount

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.dialogs.voidcomp.VoidCompListener
import com.torsabex.quanticpos.helpers.MPPaidOrderStamp
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.hideKeyboard
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.phoneHeight
import com.torsabex.quanticpos.helpers.phoneWidth
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.cbmodels.CBCartDiscountAssociation
import com.torsabex.quanticpos.model.cbmodels.CBDiscount
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBPredefinedReason
import com.torsabex.quanticpos.model.datamodels.MPPredefineReasonDM
import com.torsabex.quanticpos.model.datamodels.MPPredefinedDiscountItemDM
import com.torsabex.quanticpos.utils.MPTheme

/**
 * Acts as both the top-bar listener and the VoidCompListener of its own content view, so save,
 * close, preset selection and removal from the view all come back here. The listener gets a map
 * with "amount" and, on some removals, also "discountObj" and "isForRemove".
 */
class MPDiscountDialog(
    private val ctx:Context,
    private val empManagerAssoc: CBEmpRoleAssociation?,
    private val listener: (HashMap<String, Any?>) -> Unit
) :
    MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener, VoidCompListener {
    /**
     * Raw reasons for the location, kept after being turned into view models.
     */
    private var reasonList: ArrayList<CBPredefinedReason>? = null
    /**
     * Discounts for the location sorted by sortingOrder; onPreDiscountSelect looks up presets here
     * by ID.
     */
    private val aryDiscounts = arrayListOf<CBDiscount>()
    /**
     * Discounts already on the order or ticked items, with duplicates dropped; onRemoveDiscount
     * looks up entries here by ID.
     */
    private val aryExistsDiscounts = arrayListOf<CBCartDiscountAssociation>()
    /**
     * The chosen preset, or null when the typed amount or percent fields should be used on save.
     */
    private var currentDiscount: CBDiscount? = null
    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPDiscountDialogView

    /**
     * The view is attached before setFrameOfView, which also starts the data loading that fills
     * the view's lists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window?.setLayout(phoneWidth, phoneHeight)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPDiscountDialogView(ctx, this, this)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()
    }

    /**
     * Sizes the content view from the frame's measured size times the default dialog ratios and
     * centres it. The view calls at the end run after getDiscountData, so they see the reason,
     * discount and existing-discount lists already filled.
     */
    private fun setFrameOfView() {
        val width = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
        val params = contentView.layoutParams as FrameLayout.LayoutParams
        params.gravity = Gravity.CENTER
        getDiscountData()
        contentView.handleVisibility()
        contentView.setFrameOfActivityView()
    }

    /**
     * Converts each stored reason into a view model, falling back to white for an empty background
     * colour and to the dark colour for an empty font colour. It then replaces the view's reason
     * list and continues the load chain with getAllDiscounts.
     */
    private fun getDiscountData() {
        reasonList = CouchbaseDBHelper.getDiscountReasonsForLocationID(MPLocationManager.locationID)
        val tempList = arrayListOf<MPPredefineReasonDM>()
        reasonList?.forEach { reason: CBPredefinedReason ->
            val dataModel = MPPredefineReasonDM()
            dataModel.bgColor =
                if (reason.bgColor.isNotEmpty()) MPTheme.getParsedColor(reason.bgColor) else MPTheme.whiteColor
            dataModel.fontColor =
                if (reason.fontColor.isNotEmpty()) MPTheme.getParsedColor(reason.fontColor) else MPTheme.darkColor
            dataModel.reason = formatName(reason.reason)
            dataModel.reasonID = reason.reasonID
            dataModel.reasonType = reason.reasonType
            tempList.add(dataModel)
        }

        contentView.arrayReasons.clear()
        contentView.arrayReasons.addAll(tempList)
        getAllDiscounts()
    }
    /**
     * Both the save button and this callback lead to validateEnteredDiscount.
     */
    override fun onStartVoidComp() {
        clickDelegateTopViewSave()
    }
    private fun clickDelegateTopViewSave() {
        validateEnteredDiscount()
    }

    /**
     * Runs the checks in a fixed order: the check balance, then the preset or manual values, then
     * the reason rule, then who applied it, then item or order level. Any failed check shows a
     * toast and returns without changing the order. Only a path that reaches the end applies the
     * discount, refreshes the order, hides the keyboard, dismisses and calls the listener.
     */
    private fun validateEnteredDiscount() {
        var itemList: java.util.ArrayList<CBCart> = arrayListOf()
        val checkFromOrder = MPAddOrderManager.currentCheck
        // A check whose balance the helper reports as nil or zero ends the save silently, with no
        // toast.
        if (checkFromOrder?.balanceAmount.isNilOrZero())
            return
        val cartObj = CBCartDiscountAssociation()
        val discountObj = cartObj.getObjectFromDictonary(hashMapOf(Pair("" , "")))
        discountObj.associationType = MPPaidOrderStamp.DISCOUNT.rawValue
        // Preset path. PCT copies the preset value into discountPercent, and AMT copies it into
        // discountPrice. Only AMT is checked against the balance and the item price.
        if (currentDiscount != null) {
            discountObj.discountID = currentDiscount!!.discountID
            discountObj.discountValue = 0.0
            discountObj.discountType = currentDiscount!!.discountType
            if(currentDiscount?.discountType?.toUpper().toString() == "PCT"){
                discountObj.discountPercent = currentDiscount?.value
            }else if(currentDiscount?.discountType?.toUpper().toString() == "AMT"){
                discountObj.discountPrice = currentDiscount?.value
                discountObj.isGroupWise = currentDiscount?.isGroupWise
                val currentOrder = MPAddOrderManager.currentOrder
                if(currentOrder!=null){
                    val check = MPAddOrderManager.getCheckFromOrder(currentOrder, MPAddOrderManager.currentCheckID.orEmpty())
                    if(check!=null){
                        // The tax still owed is taken off the balance before comparing. Example:
                        // tax 10, subTotal 100, paid 40 gives a ratio of 0.1 and remaining tax 10
                        // − 4 = 6. With a balance of 70 the cap is 64, so a preset of 65 is
                        // rejected.
                        var totalAmt = check.tax
                        if ((check.paidAmount ?: 0.0) > 0 && check.tax > 0){
                            val taxDiff = check.tax / check.subTotal
                            totalAmt = check.tax - (taxDiff * (check.paidAmount ?: 0.0))
                        }
                        if (((check.balanceAmount ?: 0.0) - totalAmt) < (currentDiscount!!.value ?: 0.0)) {
                            QMessage.showToast(localizedString(R.string.discount_cannot_be_greater_than_total_order_amt))
                            return
                        }
                        // A group-wise amount may cover only one item. That means at most one
                        // ticked key when item checking is on, or at most one cart line otherwise.
                        // When this fails, the view's group checkmark is cleared.
                        if(currentDiscount!!.isGroupWise == 1){
                            if (MPAddOrderManager.isCheckEnable){
                                if(MPAddOrderManager.dictChecked.keys.size > 1){
                                    QMessage.showToast("Group discount will work for single item at a time.")
                                    contentView.makeGroupCheckmarkSelected(false)
                                    return
                                }
                            }
                            else {
                                if(MPAddOrderManager.currentCheck?.cartList?.size ?: 0 > 1){
                                    QMessage.showToast("Group discount will work for single item at a time.")
                                    contentView.makeGroupCheckmarkSelected(false)
                                    return
                                }
                            }
                            MPAddOrderManager.currentCheck?.cartList?.firstOrNull {
                                MPAddOrderManager.dictChecked.keys.contains(it.cartID)
                            }?.let {
                                // Only the extra charge is divided by quantity; the item and
                                // modifier prices are added whole. Example: price 10, modifier 2,
                                // extra 4, quantity 2 gives 10 + 2 + 2 = 14.
                                val unitTotal = ((it.itemPrice
                                    ?: 0.0) + (it.modifierPrice ?: 0.0) + ((it.totalExtraCharge
                                    ?: 0.0)) / (it.quantity ?: 1.0))
                                if(unitTotal < (currentDiscount!!.value ?: 0.0)){
                                    QMessage.showToast(localizedString(R.string.DV_DISCOUNT_CANT_GREATER_ITEM_AMOUNT))
                                    return
                                }
                            }
                        }
                    }
                }

            }
            discountObj.name = currentDiscount!!.discountLabel
            discountObj.applyType =  "preDefined"
        }
        else{
            // Manual path. A non-empty amount field takes precedence, and the percent field is
            // read only when the amount field is empty. Text that does not parse as a number is
            // rejected with the same toast as an empty entry.
            if (contentView.txtDiscountAmt.text.isNotEmpty()) {
                val discountPrice: Double? =
                    contentView.txtDiscountAmt.text.toString().toDoubleOrNull()
                if (discountPrice == null) {
                    QMessage.showToast(localizedString(R.string.please_add_discount_to_apply))
                    return
                }

                if (discountPrice != null) {
                    val currentOrder = MPAddOrderManager.currentOrder
                    if(currentOrder!=null){
                        val check = MPAddOrderManager.getCheckFromOrder(currentOrder, MPAddOrderManager.currentCheckID.orEmpty())
                        if(check!=null){
                            var totalAmt = check.tax
                            if ((check.paidAmount ?: 0.0) > 0 && check.tax > 0){
                                val taxDiff = check.tax / check.subTotal
                                totalAmt = check.tax - (taxDiff * (check.paidAmount ?: 0.0))
                            }
                            // Uses the same remaining-tax cap as the preset path. The cap is
                            // skipped when there is no current order or check.
                            if (((check.balanceAmount ?: 0.0) - totalAmt) < discountPrice) {
                                QMessage.showToast(localizedString(R.string.discount_cannot_be_greater_than_total_order_amt))
                                return
                            }
                        }
                    }

                    // Applies the same single-item and unit-price limits as the preset path, but
                    // triggered by the group checkbox instead of the preset's isGroupWise flag.
                    if(contentView.groupChkBox.isChecked){
                        if (MPAddOrderManager.isCheckEnable){
                            if(MPAddOrderManager.dictChecked.keys.size > 1){
                                QMessage.showToast("Group discount will work for single item at a time.")
                                contentView.makeGroupCheckmarkSelected(false)
                                return
                            }
                        }
                        else {
                            if(MPAddOrderManager.currentCheck?.cartList?.size ?: 0 > 1){
                                QMessage.showToast("Group discount will work for single item at a time.")
                                contentView.makeGroupCheckmarkSelected(false)
                                return
                            }
                        }
                        MPAddOrderManager.currentCheck?.cartList?.firstOrNull {
                            MPAddOrderManager.dictChecked.keys.contains(it.cartID)
                        }?.let {
                            val unitTotal = ((it.itemPrice
                                ?: 0.0) + (it.modifierPrice ?: 0.0) + ((it.totalExtraCharge
                                ?: 0.0)) / (it.quantity ?: 1.0))
                            if(unitTotal < discountPrice){
                                QMessage.showToast(localizedString(R.string.DV_DISCOUNT_CANT_GREATER_ITEM_AMOUNT))
                                return
                            }
                        }
                    }


                    discountObj.discountPrice = discountPrice
                    discountObj.discountType = "AMT"
                    discountObj.isGroupWise = if(contentView.groupChkBox.isChecked) 1 else 0
                    discountObj.applyType =  "manual"
                    // The label is the rounded amount. Each manual entry gets a fresh discount ID,
                    // so two equal manual amounts stay separate discounts.
                    discountObj.name =  MPUtility.getFormattedQty(discountPrice.roundTo2Decimal()).toString()
                    discountObj.discountID =  MPUtility.uniqueUuid
                }
            } else {
                if (contentView.txtDiscountPercent.text.isNotEmpty()) {
                    val percentValue: Double? =
                        contentView.txtDiscountPercent.text.toString().toDoubleOrNull()
                    if (percentValue == null) {
                        QMessage.showToast(localizedString(R.string.please_add_discount_to_apply))
                        return
                    }

                    if (percentValue != null) {
                        // Exactly 100 is accepted, and only values above 100 are refused. The
                        // label gets a percent sign, for example 12.5 becomes "12.5%" if
                        // getFormattedQty keeps the decimals.
                        if (percentValue > 100.0) {
                            QMessage.showToast(localizedString(R.string.percent_discount_cannot_be_greater_than_100))
                            return
                        }
                        discountObj.discountPercent = percentValue
                        discountObj.discountType = "PCT"
                        discountObj.applyType =  "manual"
                        discountObj.name =  "${MPUtility.getFormattedQty(percentValue.roundTo2Decimal())}%"
                        discountObj.discountID =  MPUtility.uniqueUuid
                    }
                } else {
                    QMessage.showToast(localizedString(R.string.please_add_discount_to_apply))
                    return
                }
            }
        }
        // Typed reason text is copied into the association. A preset reason selected in the list
        // (position other than -1) satisfies the required-reason setting, but this method copies
        // only the typed text. With no text and no selection, the save is blocked only when
        // discountReasonRequired is 1.
        if (contentView.txtReason.text.isNotEmpty()) {
            discountObj.reason = contentView.txtReason.text.toString()
        } else {
            if (contentView.selectedReasonPosition == -1) {
                if (MPConfigurationManager.getConfigurationIntValueForKey("discountReasonRequired",0) == 1) {
                    QMessage.showToast(localizedString(R.string.please_enter_discount_reason))
                    return
                }
            }
        }
        discountObj.employeeID = MPEmployeeManager.currentEmployeeID
        discountObj.roleID = MPEmployeeManager.currentEmployeeRoleID
        // With a manager association, the current employee applies the discount and the manager
        // approves it. Without one, when someone other than the order's creator is signed in, the
        // discount is credited to the creator and the signed-in employee is recorded as manager.
        if (empManagerAssoc != null) {
            discountObj.managerEmpID = empManagerAssoc.empID
            discountObj.managerRoleID = empManagerAssoc.roleID
        } else {
            if (MPAddOrderManager.currentOrder?.createdBy != MPEmployeeManager.currentEmployeeID) {
                if (MPEmployeeManager.currentEmployeeID.isNotEmpty()) {
                    discountObj.employeeID = MPAddOrderManager.currentOrder?.createdBy.orEmpty()
                    discountObj.roleID = MPAddOrderManager.currentOrder?.roleID.orEmpty()
                    discountObj.managerEmpID = MPEmployeeManager.currentEmployeeID
                    discountObj.managerRoleID = MPEmployeeManager.currentEmployeeRoleID
                }
            }
        }
        // Stays 0.0 for item-level discounts. For order-level discounts it is set to the check
        // balance read before the discount is applied.
        var amount = 0.0
        if (MPAddOrderManager.isCheckEnable) {
            discountObj.level = "item"
            // Item level: only ticked cart IDs of the current check are used. Items whose
            // discountAllowed is nil or zero are named in a list, and the others add to an
            // eligible subtotal.
            val keys = ArrayList(MPAddOrderManager.dictChecked.keys)
            itemList = MPAddOrderManager.getAllCartItemByCartID(keys, MPAddOrderManager.currentCheckID.orEmpty())
            var item = ""
            var isDiscountauthorise = false
            var subTotal = 0.0
            itemList.let {
                it.forEach {
                    if(it.discountAllowed.isNilOrZero()){
                        if(item.isNotEmpty())
                            item +=  ", "
                        item +=  it.name.toString()
                        isDiscountauthorise = true
                    }
                    else{
                        subTotal += it.subTotal ?: 0.0
                    }
                }
            }
            // An amount larger than the eligible subtotal is refused. This is not checked when the
            // subtotal is zero, which the next branches handle.
            if(discountObj.discountType == "AMT" && (discountObj.discountPrice ?: 0.0) > subTotal && (!subTotal.isNilOrZero())){
                QMessage.showToast(localizedString(R.string.discount_cannot_be_greater_than_total_amount))
                return
            }
            // When some items forbid discounts, the user must confirm first. On continue, the
            // whole ticked list goes to addItemLevelDiscount and the same finishing steps run
            // inside the callback. The return stops the code below from applying the discount a
            // second time.
            if (item.isNotEmpty()) {
                MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.continue_txt),localizedString(R.string.cancel),localizedString(R.string.discount_is_not_allowed_for_items) + " " + item + ". " + localizedString(R.string.do_you_still_want_to_continue) + "?",localizedString(R.string.discount_not_allowed),object : CommonListeners {
                    override fun onPositive() {
                            MPAddOrderManager.addItemLevelDiscount(discountObj,itemList,MPAddOrderManager.currentCheckID.orEmpty())
                            MPAddOrderManager.currentOrder?.let { MPAddOrderManager.setCurrentOrder(it, false, false) }
                            ctx.hideKeyboard()
                            dismiss()
                            listener.invoke(hashMapOf("amount" to amount))
                    }
                    override fun onNegative() {}
                })
                return
            } else {
                // Reached only when no ticked item forbids discounts. A zero eligible subtotal
                // then means there is nothing to discount.
                if(subTotal.isNilOrZero() && isDiscountauthorise) {
                    QMessage.showToast(localizedString(R.string.discount_not_allowed))
                    return
                }
                else if (subTotal.isNilOrZero()){
                    QMessage.showToast(localizedString(R.string.DV_DISCOUNT_NOT_APPLICABLE))
                    return
                }
                MPAddOrderManager.addItemLevelDiscount(discountObj,itemList,MPAddOrderManager.currentCheckID ?: "")
            }
        }
        else{
            // Order level: the !! below makes a current order a precondition here. Items that
            // forbid discounts are only listed for confirmation, not left out of the call.
            discountObj.level = "order"
            val count = MPAddOrderManager.currentOrder?.let {
                MPAddOrderManager.getCheckFromOrder(it, MPAddOrderManager.currentCheckID.orEmpty())?.balanceAmount
            } ?: 0.0
            amount = count
            var item = ""
            MPAddOrderManager.getAllCartItemByOrder(MPAddOrderManager.currentOrder!!).forEach {
                if(it.discountAllowed.isNilOrZero()){
                    if(item.isNotEmpty())
                        item +=  ", "
                    item +=  it.name.toString()
                }
            }
            // Same confirm-then-apply pattern as the item-level branch. The return prevents the
            // discount from being applied twice.
            if (item.isNotEmpty()) {
                MPDialogManager.showSmallConfirmationDialog(
                    localizedString(R.string.continue_txt),
                    localizedString(R.string.cancel),
                    localizedString(R.string.discount_is_not_allowed_for_items) + " " + item + ". " + localizedString(R.string.do_you_still_want_to_continue) + "?",
                    localizedString(R.string.discount_not_allowed),
                    object : CommonListeners {
                        override fun onPositive() {
                            MPAddOrderManager.addDiscountToAllCartItems(discountObj)
                            MPAddOrderManager.currentOrder?.let { MPAddOrderManager.setCurrentOrder(it, false, false) }
                            ctx.hideKeyboard()
                            dismiss()
                            listener.invoke(hashMapOf("amount" to amount))
                        }
                        override fun onNegative() {}
                    })
                return
            } else {
                MPAddOrderManager.addDiscountToAllCartItems(discountObj)
            }
        }

        // Refreshes the current order so totals reflect the new discount, then closes the dialog
        // and reports the amount.
        MPAddOrderManager.currentOrder?.let { MPAddOrderManager.setCurrentOrder(it, false, false) }
        ctx.hideKeyboard()
        dismiss()
        listener.invoke(hashMapOf("amount" to amount))
    }

    /**
     * Stable sort by sortingOrder, so presets with the same order keep the order the database
     * returned. It passes them to the view and then loads the discounts already applied.
     */
    private fun getAllDiscounts() {
        val dictDiscounts = CouchbaseDBHelper.getDiscountsForLocation(MPLocationManager.locationID)
        aryDiscounts.clear()
        aryDiscounts.addAll(dictDiscounts)
        aryDiscounts.sortBy { it.sortingOrder }
        contentView.createDiscountItemsFromArray(aryDiscounts)
        getPreAppliedDiscounts()
    }

    /**
     * A null or unknown ID sets currentDiscount to null, which sends the next save down the manual
     * path.
     */
    override fun onPreDiscountSelect(dataModel: MPPredefinedDiscountItemDM?) {
        currentDiscount = aryDiscounts.firstOrNull { it.discountID == dataModel?.id }
    }

    /**
     * With item checking on, it shows the discounts on the ticked items of the current check.
     * Otherwise it shows the order-level discounts of the current check, or leaves the list
     * untouched when there is no current order.
     */
    private fun getPreAppliedDiscounts() {
        if (MPAddOrderManager.isCheckEnable) {
            val keys = ArrayList(MPAddOrderManager.dictChecked.keys)
            val itemList = MPAddOrderManager.getAllCartItemByCartID(keys, MPAddOrderManager.currentCheckID.orEmpty())
            val dictExistDiscounts = filterDuplicateDiscount(MPAddOrderManager.getAllItemLevelDiscountsForItems(itemList))
            aryExistsDiscounts.clear()
            aryExistsDiscounts.addAll(dictExistDiscounts)
            contentView.addExistingDiscounts(aryExistsDiscounts)
        } else {
            MPAddOrderManager.currentOrder?.let {
                val dictExistingDiscount = filterDuplicateDiscount(
                    MPAddOrderManager.getDistinctOrderLevelDiscountFromOrder(
                        it,
                        MPAddOrderManager.currentCheckID.orEmpty()
                    )
                )
                aryExistsDiscounts.clear()
                aryExistsDiscounts.addAll(dictExistingDiscount)
                contentView.addExistingDiscounts(aryExistsDiscounts)
            }
        }
    }

    // Keeps one entry per discount ID and applied second.
    private fun filterDuplicateDiscount(aryDiscounts: ArrayList<CBCartDiscountAssociation>): ArrayList<CBCartDiscountAssociation> {
        // The key is discountID plus dateApplied divided by 1000 and truncated, with null dates
        // counting as 0. Example: dates 1500 and 1999 for the same ID both give "id:1", so the
        // second is dropped. A date of 2000 gives "id:2" and is kept. The first occurrence in
        // input order wins, and an empty input is returned as the same list.
        if (aryDiscounts.isNotEmpty()) {
            var timeStamp: Int?
            val aryCheckedDiscounts: ArrayList<CBCartDiscountAssociation> = arrayListOf()
            val dictCheckedDiscounts = hashMapOf<String, CBCartDiscountAssociation>()
            aryDiscounts.forEach { discount ->
                timeStamp = ((discount.dateApplied?.toLong() ?: 0L) / 1000).toInt()
                val key = "${discount.discountID}:$timeStamp"
                if (dictCheckedDiscounts[key] == null) {
                    dictCheckedDiscounts[key] = discount
                    aryCheckedDiscounts.add(discount)
                }
            }
            return aryCheckedDiscounts
        }
        return aryDiscounts
    }

    /**
     * Matches the tapped entry by discount ID, so the first applied discount with that ID is the
     * one removed.
     */
    override fun onRemoveDiscount(dataModel: MPPredefinedDiscountItemDM?) {
        val selectedDiscount = aryExistsDiscounts.firstOrNull { it.discountID == dataModel?.id }
        if (MPAddOrderManager.isCheckEnable) {
            selectedDiscount?.let { MPAddOrderManager.removeItemLevelDiscountFromCart(it,MPAddOrderManager.currentCheckID.orEmpty() )}
        } else {
            val dictCheck = MPAddOrderManager.currentCheck
            // A check closed by a discount is handled differently: the discount is removed, its
            // value is reported with "isForRemove" set to true, and the dialog closes without
            // refreshing. If there is no current check ID, nothing is removed, but the method
            // still returns.
            if (dictCheck?.closeType == MPPaidOrderStamp.DISCOUNT.rawValue) {
                MPAddOrderManager.currentCheckID?.let { checkID ->
                    selectedDiscount?.let { MPAddOrderManager.removeDiscountFromCart(it, checkID) }
                    val amount = selectedDiscount?.discountValue ?: 0.0
                    listener.invoke(hashMapOf("amount" to amount , "discountObj" to selectedDiscount , "isForRemove" to true))
                    dismiss()
                }
                return
            }
            selectedDiscount?.let { MPAddOrderManager.removeDiscountFromCart(it, MPAddOrderManager.currentCheckID.orEmpty() ) }
        }
        // Otherwise the dialog stays open, reloading the existing discounts and redrawing the view
        // so the removed entry disappears.
        getPreAppliedDiscounts()
        contentView.handleVisibility()
        contentView.clearCustomBtns()
        contentView.setFrameOfActivityView()
    }
    override fun onSaveClicked() {
        onStartVoidComp()
    }
    /**
     * Returns false only when no preset reason is selected and the view's reasonTxt is empty.
     */
    private fun isReasonSelected(): Boolean {
        if (contentView.selectedReasonPosition == -1) {
            if (contentView.reasonTxt.isEmpty()) {
                return false
            }
        }
        return true
    }

    override fun onCloseDialog() {
        dismiss()
    }
}
