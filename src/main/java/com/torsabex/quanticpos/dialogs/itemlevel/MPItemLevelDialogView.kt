package com.torsabex.quanticpos.dialogs.itemlevel

import android.annotation.SuppressLint
import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.CBConfigKeys
import com.torsabex.quanticpos.helpers.MPActionSelectOptions
import com.torsabex.quanticpos.helpers.MPPaymentScreenOption
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.MPVoidCompViewType
import com.torsabex.quanticpos.helpers.OrderTabSelected
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPKitchenManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.datamodels.MPSelectOptionsCellDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

/**
 * The cart-line actions over the catalogue (edit mode): the lines are picked on the cart, then
 * deleted, voided, comped or moved from here. Deleting and changing prices go through the
 * employee's privileges or a manager's PIN.
 */
@SuppressLint("ViewConstructor")
class MPItemLevelDialogView(
    private val ctx: Context,
    val listener: CatalogueListener,
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx) {

    private val topBar = MPCommonDialogTopBar(ctx, topBarListener)
    private val rvOptions = RecyclerView(ctx)
    private val adapter = MPAdapterItemLevelOption(getOptions()) { onOptionSelected(it) }

    init {
        addView(topBar)
        addView(rvOptions)
        setBackgroundColor(MPTheme.offWhiteColor)
        topBar.setTitleForHeader(localizedString(R.string.edit_items))
        rvOptions.layoutManager = LinearLayoutManager(ctx)
        rvOptions.adapter = adapter
    }

    private fun getOptions(): ArrayList<MPSelectOptionsCellDM> {
        fun option(name: Int, icon: Int, action: MPActionSelectOptions) = MPSelectOptionsCellDM().also {
            it.optionName = localizedString(name)
            it.iconName = localizedString(icon)
            it.arrowName = localizedString(R.string.icon_arrow_right)
            it.actionOption = action
        }
        return arrayListOf(
            option(R.string.delete, R.string.icon_delete, MPActionSelectOptions.DELETE),
            option(R.string.void_text, R.string.icon_no_stop, MPActionSelectOptions.VOID),
            option(R.string.comp, R.string.icon_discount, MPActionSelectOptions.COMP),
            option(R.string.move_item, R.string.icon_return, MPActionSelectOptions.MOVE_ITEM),
            option(R.string.cost_above_cog, R.string.icon_edit, MPActionSelectOptions.CHANGE_PRICE)
        )
    }

    fun setFrameOfActivityView() {
        val params = layoutParams ?: return
        val width = params.width
        topBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, topBar.getRequiredHeight())
        topBar.setFrameOfView()
        rvOptions.layoutParams = MPUtility.getConstraintLayoutParam(0, topBar.getRequiredHeight(), width, params.height - topBar.getRequiredHeight())
    }

    private fun selectedCartIDs(): ArrayList<String> = ArrayList(MPAddOrderManager.dictChecked.keys)

    private fun onOptionSelected(action: MPActionSelectOptions) {
        if (selectedCartIDs().isEmpty()) {
            QMessage.showToast(localizedString(R.string.please_select_item))
            return
        }
        val emp = MPEmployeeManager.getEmpRoleAssociation()
        when (action) {
            MPActionSelectOptions.DELETE -> {
                if (MPEmployeeManager.getIntValueForKey(CBConfigKeys.Priv_CanDeleteCartItem) == 1) validateCartItemToDelete()
                else MPDialogManager.showManagerPinPadDialog(CBConfigKeys.Priv_CanDeleteCartItem, 1, DeleteCartItemPinListener(this))
            }
            MPActionSelectOptions.VOID -> if (MPEmployeeManager.getIntValueForKey(CBConfigKeys.Priv_CanDoVoid) == 1) showConfirmationPopupToVoid(emp)
                else askManagerPin(MPPaymentScreenOption.VOID)
            MPActionSelectOptions.COMP -> if (MPEmployeeManager.getIntValueForKey(CBConfigKeys.Priv_CanDoComp) == 1) showConfirmationPopupToComp(emp)
                else askManagerPin(MPPaymentScreenOption.COMP)
            MPActionSelectOptions.MOVE_ITEM -> validateMoveItem()
            MPActionSelectOptions.CHANGE_PRICE -> ChangePriceSelectionListener(selectedCartIDs(), this).onPositive()
            MPActionSelectOptions.NONE -> {}
        }
    }

    /** Without the privilege, a manager's PIN allows the void or comp (ManagerPinScenarioListener). */
    private fun askManagerPin(option: MPPaymentScreenOption) {
        MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.manager_pin), localizedString(R.string.ok),
            localizedString(R.string.you_dont_have_permission_to_give_access_of_this_process), localizedString(R.string.manager_pin),
            ManagerPinScenarioListener(option, this))
    }

    /** Items the kitchen has are voided, not deleted. */
    fun validateCartItemToDelete() {
        val carts = MPAddOrderManager.getAllCartItemByCartID(selectedCartIDs(), MPAddOrderManager.getCurrentCheckID() ?: "")
        if (carts.any { it.sentToKitchen == 1 }) {
            QMessage.showToast(localizedString(R.string.sent_items_can_not_be_deleted_please_void))
            return
        }
        showConfirmationPopupToDelete()
    }

    fun showConfirmationPopupToDelete() {
        MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.yes), localizedString(R.string.no),
            localizedString(R.string.are_you_sure_you_want_to_delete_selected_items), localizedString(R.string.delete),
            DeleteConfirmationListener(selectedCartIDs(), this))
    }

    fun showConfirmationPopupToVoid(empRoleAssociation: CBEmpRoleAssociation?) = validatePopupForVoid(empRoleAssociation)

    fun validatePopupForVoid(empRoleAssociation: CBEmpRoleAssociation?) {
        MPDialogManager.showVoidCompDialog(MPVoidCompViewType.VOID, empRoleAssociation, { _, _ -> afterChange() }, {})
    }

    fun showConfirmationPopupToComp(empRoleAssociation: CBEmpRoleAssociation?) = validateCartItemForComp(empRoleAssociation)

    fun validateCartItemForComp(empRoleAssociation: CBEmpRoleAssociation?) {
        MPDialogManager.showVoidCompDialog(MPVoidCompViewType.COMP, empRoleAssociation, { _, _ -> afterChange() }, {})
    }

    fun showDiscountView(empRoleAssociation: CBEmpRoleAssociation?) = MPPaymentManager.performDiscountScenario(empRoleAssociation)

    fun showConfirmationForTaxExempt() = MPPaymentManager.showConfirmationForTaxExempt()

    /** Moving lines to another check is the split check's work. */
    fun validateMoveItem() = listener.onSplitCheckPopup()

    fun doCodeToResendTicket(resendStatus: Int) =
        MPKitchenManager.doCodeToResendTicket(resendStatus, OrderTabSelected.SendAndStay, "itemLevelResend")

    /** The selected lines' new price is entered in the cost-above dialog. */
    fun showChangePricePopup() = MPDialogManager.showCostAboveDialog()

    fun confirmForMultipleItemPriceChange() = showChangePricePopup()

    fun validateCostAbovePricePopup() = showChangePricePopup()

    fun validateChangePricePopup() = showChangePricePopup()

    private fun afterChange() {
        MPAddOrderManager.dictChecked.clear()
        MPAddOrderManager.refreshAllCalculation()
        listener.onCloseDialog()
    }
}
