/*
 * Runs the follow-up action for a payment-screen option once a manager PIN check passes. When its
 * positive callback fires, it opens the manager PIN pad. If the PIN grants access, it hands the
 * option to the matching MPPaymentManager routine, passing the approving employee's role
 * association to the routines that take it. If the PIN is refused, it only shows a localized
 * toast. No payment step runs then.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentCreditEntryType
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPPaymentScreenOption
import com.torsabex.quanticpos.helpers.MPSaleScreenAction
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import kotlin.jvm.internal.Ref

/**
 * The key and type arrive as Ref holders, not plain values, so they are read when onPositive runs.
 * Whatever the caller stores in them after building the listener is what the PIN pad receives.
 */
class ManagerPinScenarioListener(
    private val privKey: Ref.ObjectRef<String>,
    private val privType: Ref.IntRef,
    private val type: MPPaymentScreenOption,
    private val confirmCashPayment: Boolean,
    private val onAuthorizedCreditPayment: (() -> Unit)?
) : CommonListeners {
    override fun onPositive() {
        // Nothing happens until the PIN pad reports back through one of the two callbacks below.
        // Every scenario action waits on that result.
        MPDialogManager.showManagerPinPadDialog(privKey.element, privType.element, object : ManagerPinListener {
            override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation) {
                // Options not listed here fall into the empty else branch. For those, an approved
                // PIN has no effect.
                when(type){
                    MPPaymentScreenOption.DISCOUNT -> {
                        MPPaymentManager.performDiscountScenario(empRoleAssociation)
                    }
                    MPPaymentScreenOption.INVOICE -> {
                        MPPaymentManager.performInvoiceValidation()
                    }
                    MPPaymentScreenOption.COMP -> {
                        MPPaymentManager.showOptionsForComp(empRoleAssociation)
                    }
                    MPPaymentScreenOption.VOID -> {
                        MPPaymentManager.showOptionsForVoid(empRoleAssociation)
                    }
                    MPPaymentScreenOption.TAX_EXEMPT -> {
                        MPPaymentManager.showConfirmationForTaxExempt()
                    }
                    MPPaymentScreenOption.REFUND -> {
                        // The refund popup gets an empty completion lambda. Nothing further
                        // happens here after the popup finishes.
                        MPPaymentManager.showConfirmationPopupForRefund(empRoleAssociation) {
                        }
                    }
                    MPPaymentScreenOption.CREDIT_PAYMENT -> {
                        // A caller-supplied callback replaces the default flow completely. When
                        // one is given, the entry type is left unchanged and no gateway is started
                        // here.
                        if(onAuthorizedCreditPayment != null){
                            onAuthorizedCreditPayment?.invoke()
                        }else {
                            MPPaymentManager.creditCardEntryType = MPPaymentCreditEntryType.CREDIT
                            // The gateway needs a Context. It uses the top activity if there is
                            // one and otherwise the app-wide global context. The cash and resale
                            // branches use the same fallback.
                            MPPaymentManager.initializePaymentGatway(
                                MPUtility.getTopActivity() ?: MPGlobalCache.globalContext,
                                MPOrderPayType.CREDIT_CARD,
                                MPSaleScreenAction.SALE,
                                MPPaymentGatewayManager.getCurrentGatewayTypeByType(MPPaymentGatewayType.CREDIT)
                            )
                        }
                    }
                    MPPaymentScreenOption.MANUAL_CREDIT_PAYMENT -> {
                        MPPaymentManager.creditCardEntryType = MPPaymentCreditEntryType.CREDIT_MANUAL
                        MPPaymentManager.initializePaymentGatway(
                            MPUtility.getTopActivity() ?: MPGlobalCache.globalContext,
                            MPOrderPayType.CREDIT_CARD,
                            MPSaleScreenAction.SALE,
                            MPPaymentGatewayManager.getCurrentGatewayTypeByType(
                                MPPaymentGatewayType.CREDIT
                            )
                        )
                    }
                    MPPaymentScreenOption.CASH_PAYMENT -> {
                        // The pay-screen amount and the change amount are read when the PIN is
                        // approved, not when the listener was built. confirmCashPayment is passed
                        // through unchanged.
                        MPPaymentManager.onCashPayment(MPUtility.getTopActivity() ?: MPGlobalCache.globalContext, MPSaleScreenAction.SALE, MPPaymentManager.getPayScreenTopViewAmount(), MPPaymentManager.getChangeAmount(), confirmCashPayment)
                    }
                    MPPaymentScreenOption.RESALE -> {
                        MPPaymentManager.showResaleAmountPopup(MPUtility.getTopActivity() ?: MPGlobalCache.globalContext)
                    }
                    MPPaymentScreenOption.EXTRA_CHARGE -> {
                        MPPaymentManager.showConfirmationForExtraCharge()
                    }
                    else -> {}
                }
            }

            override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
                // The role association is ignored on refusal. The only effect is the toast.
                QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_give_access_of_this_process))
            }
        })
    }
}
