/*
 * Gates a payment-screen action behind a manager PIN. When the prompt is confirmed, it maps the
 * action type to a permission key and opens the PIN pad with that key. On approval, it sends the
 * approving employee's role association to the matching item-level dialog step. A refusal shows a
 * localized no-permission toast.
 */
package com.torsabex.quanticpos.dialogs.itemlevel

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.MPPaymentScreenOption
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation

class ManagerPinScenarioListener(private var type: MPPaymentScreenOption, private var dialogView: MPItemLevelDialogView) : CommonListeners {

    override fun onPositive() {

        // Permission key the manager PIN is checked against
        val strRole =
            when (type) {
                MPPaymentScreenOption.COMP -> "canDoComp"
                MPPaymentScreenOption.VOID -> "canDoVoid"
                MPPaymentScreenOption.DISCOUNT -> "canDoDiscount"
                MPPaymentScreenOption.TAX_EXEMPT -> "enableManualTaxExempt"
                else -> return
            }

        // Any other option type has already returned above, so the PIN pad opens only for comp,
        // void, discount and tax exempt.
        MPDialogManager.showManagerPinPadDialog(strRole, 1, object : ManagerPinListener {
            override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation) {
                when (type) {
                    MPPaymentScreenOption.COMP -> dialogView.showConfirmationPopupToComp(empRoleAssociation)
                    MPPaymentScreenOption.VOID -> dialogView.showConfirmationPopupToVoid(empRoleAssociation)
                    MPPaymentScreenOption.DISCOUNT -> dialogView.showDiscountView(empRoleAssociation)
                    // Tax exempt does not pass the role association on, unlike the other three
                    // cases.
                    MPPaymentScreenOption.TAX_EXEMPT -> dialogView.showConfirmationForTaxExempt()
                    else ->{

                    }
                }

            }

            override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
                QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_give_access_of_this_process))
            }
        })

    }

}
