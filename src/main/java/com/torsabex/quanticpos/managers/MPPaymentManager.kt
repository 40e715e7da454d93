package com.torsabex.quanticpos.managers

import android.content.Context
import android.app.Activity
import com.torsabex.quanticpos.helpers.MPGiftCardOption
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.helpers.MPPaymentHelper2
import com.torsabex.quanticpos.helpers.paymenthelpers.MPAMPAgentHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPCardConnectHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPConnectPayHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPDejavooHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaidYetHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPSyviViaHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.MPDynaFlexResponseParser
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPositiveWeblinkHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPQuestHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPRenbezaHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPValorHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPAuthNetHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPTSYSHelper
import com.torsabex.quanticpos.model.datamodels.MPTipDM
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.model.datamodels.MPPayModel
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.model.cbmodels.CBCartDiscountAssociation
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.CBConfigKeys
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaymentScreenOption
import com.torsabex.quanticpos.helpers.MPVoidCompViewType
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import kotlin.jvm.internal.Ref
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaidOrderMark
import com.torsabex.quanticpos.helpers.MPPaidOrderStamp
import com.torsabex.quanticpos.helpers.MPPaymentButtonType
import com.torsabex.quanticpos.helpers.MPPaymentCreditEntryType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPPrintingCopyTransaction
import com.torsabex.quanticpos.helpers.MPPrintingReceiptType
import com.torsabex.quanticpos.helpers.MPSaleScreenAction
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.cbmodels.CBUserDefinedPayment
import com.torsabex.quanticpos.model.datamodels.MPPrintReceiptDM
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.home.MPHomeView
import com.torsabex.quanticpos.views.home.MPOrderFragment
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.pax.poslink.PaymentRequest
import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.helpers.MPGlobalCache

/**
 * Payments of the current check: the pay screen's amounts, the cash tender with its change, the
 * transaction and payment documents, and closing the check and order once they are paid.
 */
object MPPaymentManager {

    /** Item ID to quantity to put back in stock if a payment fails. */
    @get:JvmName("dictReStockValue")
    @set:JvmName("dictReStockValueSet")
    var dictReStock: HashMap<String, Double>? = null

    /** The amount typed on the pay screen (the tendered amount). */
    @get:JvmName("enteredAmountValue")
    @set:JvmName("enteredAmountValueSet")
    var enteredAmount: Double? = 0.0

    /** The payment document of the current check, once it has one. */
    @get:JvmName("paymentObjectValue")
    @set:JvmName("paymentObjectValueSet")
    var paymentObject: CBPayment? = null

    @get:JvmName("creditCardEntryTypeValue")
    @set:JvmName("creditCardEntryTypeValueSet")
    var creditCardEntryType: MPPaymentCreditEntryType = MPPaymentCreditEntryType.NONE

    @get:JvmName("barTabAdjustingAmountValue")
    @set:JvmName("barTabAdjustingAmountValueSet")
    var barTabAdjustingAmount: Double = 0.0

    fun getDictReStock(): HashMap<String, Double>? = dictReStock
    fun setDictReStock(dict: HashMap<String, Double>?) { dictReStock = dict }
    fun getEnteredAmount(): Double? = enteredAmount
    fun setEnteredAmount(amount: Double?) { enteredAmount = amount }
    fun setPaymentObject(payment: CBPayment?) { paymentObject = payment }
    fun getCreditCardEntryType(): MPPaymentCreditEntryType = creditCardEntryType
    fun setCreditCardEntryType(type: MPPaymentCreditEntryType) { creditCardEntryType = type }
    fun setBarTabAdjustingAmount(amount: Double) { barTabAdjustingAmount = amount }

    // MARK: Pay screen

    private fun homeView(): MPHomeView? =
        ((MPUtility.getTopActivity() as? MPOrderScreen)?.visibleFragment as? MPOrderFragment)?.contentView

    /** The tendered amount on the pay screen, else (nothing tendered, or the pad cleared) the check's balance. */
    val payScreenTopViewAmount: Double
        @JvmName("payScreenTopViewAmountValue") get() = getPayScreenTopViewAmount()

    fun getPayScreenTopViewAmount(): Double {
        val shown = homeView()?.getPayScreenTopViewAmount() ?: 0.0
        return if (shown > 0.0) shown else MPAddOrderManager.getCurrentCheckBalance()
    }

    val payScreenTenderedAmount: Double
        get() = getPayScreenTopViewAmount()

    /** What is left to pay on the current check. */
    val payScreenTopBalanceAmount: Double
        get() = MPAddOrderManager.getCurrentCheckBalance()

    val payScreenSplitDevidentCount: Int
        get() = homeView()?.getPayScreenSplitDevidentCount() ?: 0

    /** The change the pay screen shows for the tendered amount. */
    fun getChangeAmount(): Double = homeView()?.getChangeAmount() ?: 0.0

    fun refreshPayScreenTenderedAmount() {
        MPUtility.runInMainThread { homeView()?.refreshPayScreenTenderedAmount() }
    }

    fun updatePayScreenTenderedAmount() {
        MPUtility.runInMainThread { homeView()?.updateTenderedAmountOnTopBar() }
    }

    // MARK: Payment state

    /** True when the current check (or the order) is closed: nothing is left to pay. */
    fun isOrderAlreadyPaid(): Boolean {
        val order = MPAddOrderManager.getCurrentOrder() ?: return false
        if (order.isClosed == 1) return true
        return MPAddOrderManager.getCurrentCheck()?.isClosed == 1
    }

    /** Loads the payment document of the current check into paymentObject. */
    fun getPaymentForOrder() {
        val order = MPAddOrderManager.getCurrentOrder() ?: run { paymentObject = null; return }
        val checkID = MPAddOrderManager.getCurrentCheckID() ?: ""
        paymentObject = CouchbaseDBHelper.getPaymentDocumentByOrderID(order.orderID, order.locationID, checkID)
    }

    // MARK: Cash

    /**
     * A pay button: cash pays the tendered amount (the whole balance when nothing is typed) after
     * the employee confirms; a card starts the card gateway's sale.
     */
    fun paymentTypeClickedWithType(type: MPPaymentButtonType, confirmCashPayment: Boolean, isPendingTransaction: Boolean = false) {
        if (isOrderAlreadyPaid()) {
            QMessage.showToast(localizedString(R.string.closed_order_can_not_be_modified))
            return
        }
        if (MPAddOrderManager.isCartEmpty()) {
            QMessage.showToast(localizedString(R.string.please_add_item_to_cart))
            return
        }
        val ctx: Context = MPUtility.getTopActivity() ?: return
        when (type) {
            MPPaymentButtonType.CASH -> checkEmployeeAccessibility(MPPaymentScreenOption.CASH_PAYMENT, confirmCashPayment)
            MPPaymentButtonType.CREDITCARD -> checkEmployeeAccessibility(MPPaymentScreenOption.CREDIT_PAYMENT) {
                initializePaymentGatway(ctx, MPOrderPayType.CREDIT_CARD, MPSaleScreenAction.SALE, MPPaymentGatewayManager.getCurrentGatewayTypeByType(MPPaymentGatewayType.CREDIT)) }
            MPPaymentButtonType.DEBITCARD -> initializePaymentGatway(ctx, MPOrderPayType.DEBIT_CARD, MPSaleScreenAction.SALE, MPPaymentGatewayManager.getCurrentGatewayTypeByType(MPPaymentGatewayType.CREDIT))
            MPPaymentButtonType.NONE -> {}
        }
    }

    // MARK: Pay screen options behind privileges

    /**
     * The privilege an option needs: "disable…" keys block the employee at 1, the others allow at
     * 1. Options without a key are open to everyone.
     */
    private fun getPrivilegeForOption(option: MPPaymentScreenOption): Pair<String, Int>? = when (option) {
        MPPaymentScreenOption.CASH_PAYMENT -> Pair(CBConfigKeys.Priv_DisableCashPayment, 0)
        MPPaymentScreenOption.CREDIT_PAYMENT -> Pair(CBConfigKeys.Priv_DisableCreditPayment, 0)
        MPPaymentScreenOption.MANUAL_CREDIT_PAYMENT -> Pair(CBConfigKeys.Priv_DisableManualCreditPayment, 0)
        MPPaymentScreenOption.RESALE -> Pair(CBConfigKeys.Priv_DisableResalePayment, 0)
        MPPaymentScreenOption.DISCOUNT -> Pair(CBConfigKeys.Priv_CanDoDiscount, 1)
        MPPaymentScreenOption.COMP -> Pair(CBConfigKeys.Priv_CanDoComp, 1)
        MPPaymentScreenOption.TAX_EXEMPT -> Pair(CBConfigKeys.Priv_EnableManualTaxExempt, 1)
        MPPaymentScreenOption.EXTRA_CHARGE -> Pair(CBConfigKeys.Priv_EnableManualExtraCharge, 1)
        MPPaymentScreenOption.REFUND -> Pair(CBConfigKeys.Priv_CanDoRefund, 1)
        MPPaymentScreenOption.INVOICE -> Pair(CBConfigKeys.Priv_EnableInvoicePayment, 1)
        else -> null
    }

    /**
     * Runs the option when the employee's role allows it; otherwise a manager's PIN is asked for
     * (ManagerPinScenarioListener runs it after the PIN).
     */
    fun checkEmployeeAccessibility(option: MPPaymentScreenOption, confirmCashPayment: Boolean = false, onAuthorizedCreditPayment: (() -> Unit)? = null) {
        val privilege = getPrivilegeForOption(option)
        val value = privilege?.let { MPEmployeeManager.getIntValueForKey(it.first) }
        val allowed = privilege == null || (privilege.second == 0 && value != 1) || (privilege.second == 1 && value == 1)
        if (!allowed) {
            performManagerPinScenario(option, confirmCashPayment, onAuthorizedCreditPayment)
            return
        }
        val emp = MPEmployeeManager.getEmpRoleAssociation()
        when (option) {
            MPPaymentScreenOption.CASH_PAYMENT -> {
                val balance = MPAddOrderManager.getCurrentCheckBalance()
                var tendered = getPayScreenTopViewAmount()
                if (tendered <= 0.0) tendered = balance
                val change = if (tendered > balance) (tendered - balance).roundTo2Decimal() else 0.0
                onCashPayment(MPUtility.getTopActivity() ?: return, MPSaleScreenAction.SALE, tendered, change, confirmCashPayment)
            }
            MPPaymentScreenOption.DISCOUNT -> performDiscountScenario(emp)
            MPPaymentScreenOption.COMP -> showOptionsForComp(emp)
            MPPaymentScreenOption.VOID -> showOptionsForVoid(emp)
            MPPaymentScreenOption.TAX_EXEMPT -> showConfirmationForTaxExempt()
            MPPaymentScreenOption.EXTRA_CHARGE -> showConfirmationForExtraCharge()
            MPPaymentScreenOption.INVOICE -> performInvoiceValidation()
            MPPaymentScreenOption.RESALE -> showResaleAmountPopup(MPUtility.getTopActivity() ?: return)
            MPPaymentScreenOption.REFUND -> showConfirmationPopupForRefund(emp) {}
            // A given callback takes the authorised card payment; else the gateway starts (ManagerPinScenarioListener does the same).
            MPPaymentScreenOption.CREDIT_PAYMENT -> onAuthorizedCreditPayment?.invoke() ?: startCreditGateway(MPPaymentCreditEntryType.CREDIT)
            MPPaymentScreenOption.MANUAL_CREDIT_PAYMENT -> startCreditGateway(MPPaymentCreditEntryType.CREDIT_MANUAL)
            else -> {}
        }
    }

    private fun startCreditGateway(entryType: MPPaymentCreditEntryType) {
        creditCardEntryType = entryType
        initializePaymentGatway(MPUtility.getTopActivity() ?: MPGlobalCache.globalContext, MPOrderPayType.CREDIT_CARD, MPSaleScreenAction.SALE,
            MPPaymentGatewayManager.getCurrentGatewayTypeByType(MPPaymentGatewayType.CREDIT))
    }

    /** Asks for a manager's PIN for the option, then runs it. */
    fun performManagerPinScenario(option: MPPaymentScreenOption, confirmCashPayment: Boolean = false, onAuthorizedCreditPayment: (() -> Unit)? = null) {
        val privilege = getPrivilegeForOption(option) ?: return
        val key = Ref.ObjectRef<String>().also { it.element = privilege.first }
        val type = Ref.IntRef().also { it.element = privilege.second }
        MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.manager_pin), localizedString(R.string.ok),
            localizedString(R.string.you_dont_have_permission_to_give_access_of_this_process), localizedString(R.string.manager_pin),
            ManagerPinScenarioListener(key, type, option, confirmCashPayment, onAuthorizedCreditPayment))
    }

    fun onDiscountClick() = checkEmployeeAccessibility(MPPaymentScreenOption.DISCOUNT)
    fun onCompClick() = checkEmployeeAccessibility(MPPaymentScreenOption.COMP)
    fun onVoidClick() = checkEmployeeAccessibility(MPPaymentScreenOption.VOID)
    fun onTaxExemptClick() = checkEmployeeAccessibility(MPPaymentScreenOption.TAX_EXEMPT)
    fun onExtraChargeClick() = checkEmployeeAccessibility(MPPaymentScreenOption.EXTRA_CHARGE)

    /** The discount dialog; the order is computed again when it closes. */
    fun performDiscountScenario(empRoleAssociation: CBEmpRoleAssociation?) {
        MPDialogManager.showDiscountDialog(empRoleAssociation) { afterOrderChange() }
    }

    fun showOptionsForComp(empRoleAssociation: CBEmpRoleAssociation?) {
        MPDialogManager.showVoidCompDialog(MPVoidCompViewType.COMP, empRoleAssociation, { type, params -> afterVoidComp(type, params, empRoleAssociation) }, {})
    }

    fun showOptionsForVoid(empRoleAssociation: CBEmpRoleAssociation?) {
        MPDialogManager.showVoidCompDialog(MPVoidCompViewType.VOID, empRoleAssociation, { type, params -> afterVoidComp(type, params, empRoleAssociation) }, {})
    }

    /** A check whose items are all voided or comped is closed with its void or comp entry (MPPaymentHelper2). */
    private fun afterVoidComp(type: MPVoidCompViewType, params: Map<String, Any>, empRoleAssociation: CBEmpRoleAssociation?) {
        afterOrderChange()
        when (type) {
            MPVoidCompViewType.VOID -> MPPaymentHelper2.addPaymentEntryIfAllCartItemsVoided(empRoleAssociation, params)
            MPVoidCompViewType.COMP -> MPPaymentHelper2.addPaymentEntryIfAllCartItemsComped(empRoleAssociation, params)
            else -> {}
        }
    }

    fun showConfirmationForTaxExempt() {
        MPDialogManager.showTaxExemptDialog(MPEmployeeManager.getEmpRoleAssociation()) { afterOrderChange() }
    }

    fun showConfirmationForExtraCharge() {
        MPDialogManager.showExtraChargeDialog { afterOrderChange() }
    }

    fun showGratuityPopup() {
        MPDialogManager.showGratuityDialog { afterOrderChange() }
    }

    private fun afterOrderChange() {
        MPAddOrderManager.refreshAllCalculation()
        refreshPayScreenTenderedAmount()
    }

    /**
     * A card payment goes on (true) at once when the location has no user-defined payment taken
     * by card; with some, the employee picks one (false) and it pays as an authorised card payment.
     */
    fun checkForUserdefinedCreditPayment(ctx: Context, callback: (Boolean) -> Unit) {
        val creditPayments = CouchbaseDBHelper.getUserDefinedPaymentMethod(MPLocationManager.getLocationID()).filter { it.isCreditPay == 1 && it.status == 1 }
        if (creditPayments.isEmpty()) {
            callback(true)
            return
        }
        val picked: (CBUserDefinedPayment) -> Unit = { tender ->
            callback(false)
            checkEmployeeAccessibility(MPPaymentScreenOption.CREDIT_PAYMENT) { doCodeToPerformUserDefinedPayment(ctx, tender) }
        }
        MPDialogManager.showUserDefinedPaymentDialog(true, picked, picked)
    }

    // MARK: User-defined payments

    /** The location's user-defined payment methods; choosing one pays with it. */
    fun showUserDefinedPaymentPopup(isFromCreditPay: Boolean, ctx: Context) {
        MPDialogManager.showUserDefinedPaymentDialog(isFromCreditPay, { userDefinedPaymentOptionClicked(ctx, it) }, { userDefinedPaymentOptionClicked(ctx, it) })
    }

    /** Pays with the method when the employee's role has "applyUserDefinedPayment", else after a manager's PIN. */
    fun userDefinedPaymentOptionClicked(ctx: Context, userDefined: CBUserDefinedPayment) {
        if (MPEmployeeManager.getIntValueForKey(CBConfigKeys.Priv_UserDefinedPayment) == 1) {
            doCodeToPerformUserDefinedPayment(ctx, userDefined)
        } else {
            MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.manager_pin), localizedString(R.string.ok),
                localizedString(R.string.you_dont_have_permission_to_give_access_of_this_process), userDefined.name,
                UserDefinedPaymentListener(ctx, userDefined))
        }
    }

    /**
     * Records the tendered amount (at most the balance; a fixed-amount method pays its amount)
     * under the method's name, as cash is recorded.
     */
    fun doCodeToPerformUserDefinedPayment(ctx: Context, userDefined: CBUserDefinedPayment) {
        val order = MPAddOrderManager.getCurrentOrder() ?: return
        // A method of a third-party loyalty programme is paid on the programme's page (createUserDefinedTransactionDocument).
        userDefined.integrationType?.takeIf { it.isNotEmpty() }?.let {
            return MPDialogManager.showGenericTpcDialog(ctx, mapOf("type" to it, "action" to "payment", "userDefined" to userDefined))
        }
        val balance = MPAddOrderManager.getCurrentCheckBalance()
        val fixed = userDefined.fixedAmount ?: 0.0
        val amount = (if (fixed > 0.0) fixed else getPayScreenTopViewAmount().takeIf { it > 0.0 } ?: balance).coerceAtMost(balance).roundTo2Decimal()
        if (amount <= 0.0) {
            QMessage.showToast(localizedString(R.string.please_enter_valid_amount))
            return
        }
        val transObject = MPTransactionObject()
        transObject.currentOrder = order
        transObject.checkID = MPAddOrderManager.getCurrentCheckID() ?: ""
        transObject.currentPayment = paymentObject
        transObject.currentAmount = amount
        transObject.actualPaidAmount = amount
        transObject.tenderedAmount = amount
        transObject.paymentType = MPOrderPayType.USER_DEFINED.rawValue
        transObject.gateway = MPPaymentGateway.USERDEFINED
        transObject.transactionType = MPTransactionType.PAY
        transObject.currentAction = MPTransactionAction.PAYMENT
        transObject.userDefinedPayment = userDefined
        val trans = createTransaction("", MPOrderPayType.USER_DEFINED.rawValue)
        trans.paymentTypeName = userDefined.name
        trans.userDefinedPayID = userDefined.userPaymentID
        transObject.transaction = trans
        val result = createATransactionDocument(transObject)
        paymentObject = result.currentPayment
        enteredAmount = 0.0
        handleCallBackAfterPayment(ctx, result)
    }

    /** Starts the card gateway's flow for the pay type (the gateway's pause and prompt first). */
    fun initializePaymentGatway(ctx: Context?, payType: MPOrderPayType, action: MPSaleScreenAction, gateway: MPPaymentGateway?, origTransID: String? = null, customField: HashMap<String, Any>? = null) {
        CoroutineScope(Dispatchers.Main).launch {
            com.torsabex.quanticpos.managers.initializePaymentGatway(ctx, gateway, action, payType, origTransID, customField)
        }
    }

    /**
     * Builds the cash request: the amount applied to the check is the tender less the change. With
     * confirmation the employee confirms the amounts first.
     */
    fun onCashPayment(ctx: Context, action: MPSaleScreenAction, tenderedAmount: Double, changeAmount: Double, confirmCashPayment: Boolean) {
        val order = MPAddOrderManager.getCurrentOrder() ?: return
        val request = MPPaymentRequestObject()
        request.ctx = ctx
        request.currentAction = action
        request.order = order
        request.orderID = order.orderID
        request.checkID = MPAddOrderManager.getCurrentCheckID() ?: ""
        request.locationID = order.locationID
        request.payTypeOrder = MPOrderPayType.CASH
        request.tenderedAmount = tenderedAmount.roundTo2Decimal()
        request.userTendered = tenderedAmount.roundTo2Decimal()
        request.cashChange = changeAmount.roundTo2Decimal()
        request.amount = (tenderedAmount - changeAmount).roundTo2Decimal()
        request.orderAmount = MPAddOrderManager.getCurrentCheck()?.total ?: 0.0
        request.currentBalAmount = MPAddOrderManager.getCurrentCheckBalance()
        request.payment = paymentObject
        if (request.amount <= 0.0) {
            QMessage.showToast(localizedString(R.string.please_enter_valid_amount))
            return
        }
        if (confirmCashPayment) {
            val message = localizedString(R.string.tendered) + ": " + tenderedAmount.getAmountWithCurrency() + "\n" +
                localizedString(R.string.change) + ": " + changeAmount.getAmountWithCurrency()
            MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.yes), localizedString(R.string.no), message,
                localizedString(R.string.do_you_want_to_pay), CashPaymentListener(request))
        } else {
            performCashPayment(request)
        }
    }

    fun performCashPayment(request: MPPaymentRequestObject) {
        performCashPaymentWithoutCharity(request)
    }

    /** Records the cash transaction on the check, stores it and finishes the payment. */
    fun performCashPaymentWithoutCharity(request: MPPaymentRequestObject) {
        val order = request.order ?: MPAddOrderManager.getCurrentOrder() ?: return
        val transObject = MPTransactionObject()
        transObject.currentOrder = order
        transObject.checkID = request.checkID.ifEmpty { MPAddOrderManager.getCurrentCheckID() ?: "" }
        transObject.currentPayment = paymentObject
        transObject.currentAmount = request.amount
        transObject.actualPaidAmount = request.amount
        transObject.tenderedAmount = request.tenderedAmount
        transObject.cashChange = request.cashChange
        transObject.charityRoundUp = request.charityRoundUp
        transObject.charitySurcharge = request.charitySurcharge
        transObject.paymentType = MPOrderPayType.CASH.rawValue
        transObject.gateway = MPPaymentGateway.CASH
        transObject.transactionType = MPTransactionType.PAY
        transObject.currentAction = MPTransactionAction.PAYMENT
        val result = createATransactionDocument(transObject)
        paymentObject = result.currentPayment
        enteredAmount = 0.0
        handleCallBackAfterPayment(request.ctx ?: MPUtility.getTopActivity() ?: return, result)
    }

    /** A transaction of the check's payment type, made by the current employee on this terminal. */
    fun createTransaction(parentTransactionID: String, paymentType: String): CBTransaction {
        val now = MPUtility.getCurrentMilliSecond()
        val trans = CBTransaction()
        trans.transactionID = UUID.randomUUID().toString()
        trans.parentTransactionID = parentTransactionID.ifEmpty { null }
        trans.paymentType = paymentType
        trans.createdBy = MPEmployeeManager.getCurrentEmployeeID()
        trans.cashierID = MPEmployeeManager.getCurrentEmployeeID()
        trans.roleID = MPEmployeeManager.getSelectedRole()?.roleID ?: ""
        trans.cashierRoleID = trans.roleID
        trans.terminalID = MPTerminalManager.getTerminalID()
        trans.commChannel = MPLocationManager.getCommChannel()
        trans.dateCreated = now
        trans.dateModified = now
        trans.cashDrawerID = MPCashDrawerManager.getCurrentCashDrawerStart()?.cashDrawerID ?: ""
        return trans
    }

    /**
     * Adds the transaction to the check's payment document (made for the first payment) and
     * applies it to the check: paid amount, balance, and closed with its stamp once nothing is
     * left. The order closes with its last check. Order and payment are stored.
     */
    fun createATransactionDocument(transObject: MPTransactionObject): MPTransactionObject {
        val order = transObject.currentOrder ?: return transObject
        val check = MPAddOrderManager.getCheckFromOrder(order, transObject.checkID) ?: return transObject
        val now = MPUtility.getCurrentMilliSecond()
        val payment = transObject.currentPayment
            ?: CouchbaseDBHelper.getPaymentDocumentByOrderID(order.orderID, order.locationID, check.checkID)
            ?: CBPayment().also {
                it.paymentID = UUID.randomUUID().toString()
                it.orderID = order.orderID
                it.checkID = check.checkID
                it.orderNumber = order.orderNumber
                it.refNumber = order.refNumber
                it.checkName = check.checkName
                it.locationID = order.locationID
                it.commChannel = order.commChannel
                it.terminalID = MPTerminalManager.getTerminalID()
                it.createdBy = MPEmployeeManager.getCurrentEmployeeID()
                it.roleID = MPEmployeeManager.getSelectedRole()?.roleID ?: ""
                it.empName = order.empName
                it.customerID = order.customerID
                it.dateCreated = now
                it.transactionList = ArrayList()
            }
        val trans = transObject.transaction ?: createTransaction(transObject.parentObject?.transaction?.transactionID ?: "", transObject.paymentType)
        transObject.transaction = trans
        // A gateway's answer is kept as the transaction's detail (card, approval, amounts).
        if (transObject.responseObject != null && transObject.transactionDetail == null) {
            createGlobalTransactionDetailDocument(transObject)?.let { detail ->
                detail.locationID = order.locationID
                detail.createdBy = MPEmployeeManager.getCurrentEmployeeID()
                transObject.transactionDetail = detail
                CouchbaseDBHelper.updateTransactionDetailDocument(detail)
            }
        }
        trans.checkID = check.checkID
        // A refund keeps the amount returned; it is taken off the check below.
        trans.paidAmount = kotlin.math.abs(transObject.currentAmount).roundTo2Decimal()
        trans.actualPaidAmount = transObject.actualPaidAmount.roundTo2Decimal()
        trans.changeAmount = transObject.cashChange.roundTo2Decimal()
        trans.gateWay = transObject.gateway.rawValue
        transObject.gtWayObject?.let { trans.gatewayID = it.gatewayID }
        transObject.transactionDetail?.let {
            trans.transactionRef = it.transactionRef
            trans.responseTransRef = it.responseTransRef
            // The gateway's trace number and batch name the transaction for its later refund or void.
            trans.traceNumber = it.traceNumber
            trans.batchID = it.batchID
            // A sale kept offline carries its stored request, for the offline run to send later.
            trans.isOffline = it.offline
            if (it.offline == 1) trans.responseText = it.responseText
        }
        trans.transactionType = transObject.transactionType.rawValue
        trans.customerID = order.customerID
        trans.customerName = order.customerName
        // Renbeza's reference (its posReferenceNumber) names the sale to its refund; the other gateways keep the order's.
        trans.referenceNumber = transObject.transactionDetail?.referenceNumber?.takeIf { it.isNotEmpty() && transObject.gateway == MPPaymentGateway.SOFT_PAY } ?: order.refNumber
        trans.taxAmount = check.tax
        val list = payment.transactionList ?: ArrayList<CBTransaction>().also { payment.transactionList = it }
        // An edited tip (TIPEDIT) takes the place of the tip the transaction holds.
        val oldTip = (if (transObject.currentAction == MPTransactionAction.TIPEDIT) getTipTransactions(list, trans.parentTransactionID ?: "")?.also { list.remove(it) }?.paidAmount else null) ?: 0.0
        list.add(trans)
        // A tip taken with the card sale (the tip prompt's) is a TIPADD of its own on the sale; tips count in the check's totalTip.
        val preTip = if (transObject.transactionType == MPTransactionType.PAY) (transObject.preTipAmount ?: 0.0).roundTo2Decimal() else 0.0
        if (preTip > 0.0) list.add(createTransaction(trans.transactionID, trans.paymentType).also {
            it.transactionType = MPTransactionType.TIPADD.rawValue; it.checkID = check.checkID; it.gateWay = trans.gateWay; it.gatewayID = trans.gatewayID
            it.transactionRef = trans.transactionRef; it.paidAmount = preTip; it.actualPaidAmount = preTip })
        check.totalTip = ((check.totalTip ?: 0.0) - oldTip + when (transObject.transactionType) {
            MPTransactionType.TIPADD -> transObject.currentAmount
            MPTransactionType.TIPREFUND -> -kotlin.math.abs(transObject.currentAmount)
            else -> preTip
        }).roundTo2Decimal()

        val refund = transObject.transactionType == MPTransactionType.REFUND || transObject.transactionType == MPTransactionType.TIPREFUND
        val applied = if (refund) -kotlin.math.abs(transObject.currentAmount) else transObject.currentAmount
        val paid = ((check.paidAmount ?: 0.0) + applied + preTip - oldTip).roundTo2Decimal()
        check.paidAmount = paid
        check.balanceAmount = (check.total + (check.totalTip ?: 0.0) - paid).roundTo2Decimal()
        if ((check.balanceAmount ?: 0.0) <= 0.0 || transObject.forceCloseOrder) {
            check.balanceAmount = 0.0
            check.isClosed = 1
            val stamp = if (transObject.orderCloseType == MPPaidOrderStamp.NONE) MPPaidOrderStamp.PAID else transObject.orderCloseType
            check.closeType = stamp.rawValue
            check.cartList?.forEach {
                if (it.isClosed != 1) {
                    it.isClosed = 1
                    // A comped or voided line keeps its mark.
                    if (it.closeType != MPPaidOrderMark.COMP.rawValue && it.closeType != MPPaidOrderMark.VOIDED.rawValue) it.closeType = MPPaidOrderMark.PAID.rawValue
                }
            }
        }
        if (!refund) updateCustomerHouseAccount(transObject, order, check.checkID, trans)
        MPAddOrderManager.calculateOrderPrice(order)
        // paidType lists the order's payment types, each once.
        val paidTypes = order.paidType ?: ArrayList()
        if (!paidTypes.contains(transObject.paymentType)) paidTypes.add(transObject.paymentType)
        order.paidType = paidTypes
        if (MPAddOrderManager.isAllCheckClosed(order)) {
            order.isClosed = 1
            order.closeType = check.closeType ?: MPPaidOrderStamp.PAID.rawValue
            order.dateClosed = now
        }
        order.dateModified = now

        payment.totalAmount = check.total
        payment.taxAmount = check.tax
        payment.discountAmount = check.totalDiscount
        payment.totalPaidAmount = paid
        payment.actualPaidAmount = list.sumOf { it.actualPaidAmount ?: 0.0 }.roundTo2Decimal()
        payment.tipAmount = check.totalTip
        payment.isClosed = check.isClosed
        payment.dateClosed = if (check.isClosed == 1) now else null
        payment.dateModified = now
        payment.splitCount = order.splitCount

        CouchbaseDBHelper.updateOnlyOrderWithCartItems(order)
        CouchbaseDBHelper.addUpdatePaymentDocument(payment)
        transObject.currentPayment = payment
        return transObject
    }

    /**
     * A house-account tender charges the payment to the check's customer (her balance rises, the
     * transaction is marked isHouseAccount); a payment of a house account item (its Pay button's
     * order) takes the amount off her balance.
     */
    private fun updateCustomerHouseAccount(transObject: MPTransactionObject, order: CBOrder, checkID: String, trans: CBTransaction) {
        val isHouseTender = transObject.userDefinedPayment?.isHouseAccount == 1
        if (!isHouseTender && !MPAddOrderManager.isOrderHavingHouseAccountItem(order, checkID)) return
        val customer = MPAddOrderManager.getCustomerObjectFromOrderCheck(order, checkID) ?: return
        val amount = if (isHouseTender) transObject.currentAmount else -transObject.currentAmount
        trans.isHouseAccount = if (isHouseTender) 1 else null
        trans.houseCashBalance = ((MPCustomerManager.getHouseCashBalance(customer) ?: 0.0) + amount).roundTo2Decimal()
        MPCustomerManager.updateHouseAccountBalance(trans.houseCashBalance ?: 0.0, customer, trans.paymentTypeName ?: trans.paymentType, "payment")
    }

    /**
     * After a payment: a closed check shows the payment success dialog (receipt choices), and once
     * the order is closed the screen moves on to a new order; otherwise the pay screen shows the
     * new balance.
     */
    fun handleCallBackAfterPayment(ctx: Context, transObject: MPTransactionObject) {
        // A card sale without a tip is tipped and signed on the POS first when the location asks for it.
        val sale = transObject.transaction
        if (MPConfigurationManager.getConfigurationIntValueForKey(CBConfigKeys.keyEnableTipSignature, 0) == 1 && sale != null
            && transObject.transactionType == MPTransactionType.PAY && sale.paymentType == MPOrderPayType.CREDIT_CARD.rawValue
            && getTipTransactions(transObject.currentPayment?.transactionList, sale.transactionID) == null) {
            MPDialogManager.showTipSignatureDialog(transObject, ctx, transObject.currentOrder, transObject.currentPayment, sale, transObject.checkID) { order, payment ->
                order?.let { transObject.currentOrder = it }
                payment?.let { transObject.currentPayment = it }
                showPaymentResult(ctx, transObject)
            }
            return
        }
        showPaymentResult(ctx, transObject)
    }

    private fun showPaymentResult(ctx: Context, transObject: MPTransactionObject) {
        // An invoiced check's entry (MPInvoicePaymentCommonListener) comes here unstored: it is stored first, under its pay type.
        if (transObject.isInvoiced == 1 && transObject.currentPayment?.transactionList?.any { it.transactionID == transObject.transaction?.transactionID } != true) {
            transObject.transaction?.apply { paymentType = transObject.paymentType; isInvoiced = 1 }
            transObject.currentOrder?.isInvoiced = 1
            createATransactionDocument(transObject)
        }
        val order = transObject.currentOrder ?: return
        val check = MPAddOrderManager.getCheckFromOrder(order, transObject.checkID)
        dictReStock = null
        MPAddOrderManager.setOnlyCurrentOrder(order)
        if (check?.isClosed == 1) {
            MPDocLockManager.releaseLockRequest(order.orderID)
            val receipt = MPPrintReceiptDM()
            receipt.receiptType = MPPrintingReceiptType.PAYTRANSACTION
            receipt.printType = MPPrintingCopyTransaction.LAST_TRANSACTION
            receipt.model = transObject
            receipt.paymentObject = transObject.currentPayment
            receipt.checkID = transObject.checkID
            receipt.order = order
            receipt.forceStopCashDrawer = transObject.forceStopCashDrawer
            MPDialogManager.showOrderSuccessDialog(receipt, order, transObject.currentPayment, order.orderID, transObject.checkID,
                transObject.transaction?.transactionID ?: "") {
                if (order.isClosed == 1) {
                    MPAddOrderManager.removeCurrentOrder()
                } else {
                    MPAddOrderManager.setCurrentOrder(order, false, true)
                }
            }
        }
        refreshPayScreenTenderedAmount()
        MPAddOrderManager.refreshCartUI()
    }

    // MARK: Transactions of a payment

    /** The tip (TIPADD) transaction added to the transaction, or null when it has none. */
    fun getTipTransactions(transactionList: List<CBTransaction>?, transactionID: String): CBTransaction? =
        transactionList?.firstOrNull { it.parentTransactionID == transactionID && it.transactionType == MPTransactionType.TIPADD.rawValue }

    fun getTipAddTransactions(transactionList: List<CBTransaction>?, transactionID: String): CBTransaction? =
        getTipTransactions(transactionList, transactionID)

    /** What the refunds of the transaction returned. */
    fun getRefundedAmountForTransIDFromTransList(transactionID: String, transactionList: List<CBTransaction>?): Double =
        (transactionList?.filter { it.parentTransactionID == transactionID && (it.transactionType == MPTransactionType.REFUND.rawValue || it.transactionType == MPTransactionType.RETURN.rawValue) }
            ?.sumOf { it.paidAmount ?: 0.0 } ?: 0.0).roundTo2Decimal()

    /** What is still refundable of the transaction: its amount less its refunds. */
    fun getRefundableAmountForTransaction(transactionID: String, transactionList: List<CBTransaction>?): Double {
        val trans = transactionList?.firstOrNull { it.transactionID == transactionID } ?: return 0.0
        return ((trans.paidAmount ?: 0.0) - getRefundedAmountForTransIDFromTransList(transactionID, transactionList)).roundTo2Decimal()
    }

    fun getAllRefundAmount(transaction: CBTransaction, payment: CBPayment?): Double =
        getRefundedAmountForTransIDFromTransList(transaction.transactionID, payment?.transactionList)

    fun getPaidAmountExludingGiftCardPayment(payment: CBPayment): Double =
        (payment.transactionList?.filter { it.paymentType != MPOrderPayType.GIFT.rawValue && it.paymentType != MPOrderPayType.METIS_GIFT.rawValue }
            ?.sumOf { it.actualPaidAmount ?: 0.0 } ?: 0.0).roundTo2Decimal()

    /** The surcharge of the transactions: all of it, that of the payments and that of the tips. */
    fun getOnlyTransactionSurcharge(transactionList: List<CBTransaction>?): Triple<Double, Double, Double> {
        val list = transactionList.orEmpty()
        val total = list.sumOf { it.surChargeFee ?: 0.0 }.roundTo2Decimal()
        val payments = list.filter { it.transactionType == MPTransactionType.PAY.rawValue }.sumOf { it.surChargeFee ?: 0.0 }.roundTo2Decimal()
        val tips = list.filter { it.transactionType == MPTransactionType.TIPADD.rawValue }.sumOf { it.surChargeFee ?: 0.0 }.roundTo2Decimal()
        return Triple(total, payments, tips)
    }

    fun getActualPaidAmountWithoutTipFromTransactionList(transactionList: List<CBTransaction>?): Double =
        (transactionList?.filter { it.transactionType == MPTransactionType.PAY.rawValue }?.sumOf { it.actualPaidAmount ?: 0.0 } ?: 0.0).roundTo2Decimal()

    /** The card transaction's paid amount, when it has no tip added yet. */
    fun getPaidAmountCreditTransactionWithoutTip(transactionID: String, transactionList: List<CBTransaction>?): Double {
        val trans = transactionList?.firstOrNull { it.transactionID == transactionID } ?: return 0.0
        if (trans.paymentType != MPOrderPayType.CREDIT_CARD.rawValue) return 0.0
        return if (getTipTransactions(transactionList, transactionID) == null) trans.paidAmount ?: 0.0 else 0.0
    }

    /** The word a cart row of the transaction starts with: the payment type's name. */
    fun getTransactionPrefixTextFromTrans(trans: CBTransaction): String = when (trans.paymentType) {
        MPOrderPayType.CASH.rawValue -> localizedString(R.string.cash)
        MPOrderPayType.CREDIT_CARD.rawValue -> localizedString(R.string.card)
        else -> trans.paymentTypeName ?: trans.paymentType
    }

    // MARK: Card payments

    /** Set by a card flow before validateSurchargeAmount; the flow goes on when it is called with true. */
    @get:JvmName("completionValidateSurchValue")
    @set:JvmName("completionValidateSurchValueSet")
    var completionValidateSurch: ((MPPaymentRequestObject, Boolean) -> Unit)? = null

    /**
     * Before a card payment: with the tip prompt on, the customer chooses the tip (on the customer
     * display when it is attached to this POS), which also works out the surcharge of the amount
     * and of the tip; otherwise the surcharge of the amount alone. [completion] gets the request
     * and whether to go on.
     */
    fun validateSurchargeAmount(payReq: MPPaymentRequestObject, completion: ((MPPaymentRequestObject, Boolean) -> Unit)?) {
        if (MPCommonFunctions.isTipPopEnabled() && !payReq.isNoTip) {
            val activity = MPUtility.getTopActivity() ?: return
            val internalCDS = if (MPCommonFunctions.isCDSInternallyAttachedToPOS()) (activity as? MPBaseScreen)?.customerDisplayView else null
            if (internalCDS != null) {
                internalCDS.showTipPrompt(payReq, CdsSurchargeTipListener(payReq, completion))
            } else {
                MPDialogManager.showTipPromptDialog(payReq, activity, CreditSurchargeTipListener(payReq, completion))
            }
            return
        }
        if (MPCommonFunctions.getEnableSurchargeOnProcessor() == 0 && payReq.applySurcharge) {
            payReq.surChargeAmount = MPCommonFunctions.getSurchargeAmount(payReq.amount, payReq.isDebitSelected, payReq.gateway?.gatewayID)
        }
        MPPaymentHelper2.checkForRewardPayDisclaimer { accepted -> completion?.invoke(payReq, accepted) }
    }

    /** The card flow of the gateway the pay screen chose, for the check's balance or the tendered amount. */
    fun startCreditFlow(model: MPPayModel, origTransID: String?, customField: HashMap<String, Any>?) {
        model.origTransID = origTransID ?: ""
        model.customField = customField
        val request = MPPaymentRequestObject().apply {
            ctx = model.ctx
            gateway = MPPaymentGatewayManager.getCreditPaymentGateway()
            originalTransID = origTransID ?: ""
            order = MPAddOrderManager.getCurrentOrder()
            orderID = order?.orderID ?: ""
            checkID = MPAddOrderManager.getCurrentCheckID() ?: ""
            payTypeOrder = model.payType
            currentAction = model.currentAction
            userTendered = model.userTendered
            locationID = MPLocationManager.getLocationID()
        }
        // A keyed card goes to the gateway's hosted card-entry page where the gateway has one.
        if (creditCardEntryType == MPPaymentCreditEntryType.CREDIT_MANUAL && model.ctx != null) when (model.type) {
            MPPaymentGateway.VALOR -> return MPValorHelper.valorManualPaymentOptionClicked(model.ctx!!, request)
            MPPaymentGateway.DEJAVOO -> return MPDejavooHelper.dejavooManualPaymentOptionClicked(model.ctx!!, request)
            else -> {}
        }
        when (model.type) {
            MPPaymentGateway.DEJAVOO -> MPDejavooHelper.onDejavooCreditPayment(model, request)
            MPPaymentGateway.QUEST -> MPQuestHelper.onQuestCreditPayment(model, request)
            MPPaymentGateway.VALOR -> MPValorHelper.onValorCreditPayment(model, request)
            MPPaymentGateway.PAIDYET -> MPPaidYetHelper.onPaidYetCreditPayment(model, request)
            MPPaymentGateway.MAGENSA -> MPSyviViaHelper.onMagensaCreditPayment(model, request)
            MPPaymentGateway.SOFT_PAY -> MPRenbezaHelper.onRenbezaCreditPayment(model, request)
            MPPaymentGateway.POSITIVEWEBLINK -> MPPositiveWeblinkHelper.onPositiveWeblinkCreditPayment(model)
            MPPaymentGateway.AMP -> MPAMPAgentHelper.onAmpCreditPayment(model)
            MPPaymentGateway.CARDCONNECT -> MPCardConnectHelper.cardConnectPaymentOptionClicked(model.ctx ?: return, request)
            MPPaymentGateway.PAX, MPPaymentGateway.DIRECT_PAX -> onPaxCreditPayment(model, request)
            // Auth.Net and TSYS take the card on their hosted pages, for the tendered amount or the balance.
            MPPaymentGateway.AUTHNET -> MPAuthNetHelper.createAuthNetManualCreditSaleRequest(model.ctx ?: return,
                request.also { enteredAmount = payScreenTopViewAmount.takeIf { it > 0.0 } ?: MPAddOrderManager.getCurrentCheckBalance() })
            MPPaymentGateway.TSYS -> MPTSYSHelper.createTsysManualCreditSaleRequest(model.ctx ?: return,
                request.also { enteredAmount = payScreenTopViewAmount.takeIf { it > 0.0 } ?: MPAddOrderManager.getCurrentCheckBalance() })
            else -> QMessage.showToast(localizedString(R.string.payment_gateway_not_assigned_with_this_terminal))
        }
    }

    /** A card transaction of the current check on the terminal's card gateway ([gatewayID] when given). */
    fun createTransactionObject(parentTransactionID: String, gatewayID: String? = null): MPTransactionObject? {
        val order = MPAddOrderManager.getCurrentOrder() ?: return null
        val gateway = gatewayID?.takeIf { it.isNotEmpty() }?.let { MPPaymentGatewayManager.getCurrentGatewayByID(it) }
            ?: MPPaymentGatewayManager.getCreditPaymentGateway()
        return MPTransactionObject().apply {
            currentOrder = order
            checkID = MPAddOrderManager.getCurrentCheckID() ?: ""
            currentPayment = paymentObject
            // With no amount entered by the flow, the pay screen's tendered amount, or the balance.
            currentAmount = enteredAmount?.takeIf { it > 0.0 } ?: MPAddOrderManager.getCurrentCheckBalance().let { balance ->
                payScreenTopViewAmount.takeIf { it > 0.0 && it <= balance } ?: balance
            }
            paymentType = MPOrderPayType.CREDIT_CARD.rawValue
            gtWayObject = gateway
            this.gateway = MPPaymentGateway.fromRawValue(gateway?.name)
            transactionType = MPTransactionType.PAY
            currentAction = MPTransactionAction.PAYMENT
            transaction = createTransaction(parentTransactionID, MPOrderPayType.CREDIT_CARD.rawValue)
        }
    }

    /** The gateway a transaction went through: its own, else the one of its transaction detail. */
    fun getTransactionGatewayObjectFromModel(model: MPTransactionObject): CBPaymentGateway? {
        model.gtWayObject?.let { return it }
        val gatewayID = model.transactionDetail?.gatewayID ?: model.parentObject?.transactionDetail?.gatewayID
            ?: model.parentObject?.gtWayObject?.gatewayID ?: model.parentObject?.transaction?.gatewayID
        return gatewayID?.let { MPPaymentGatewayManager.getCurrentGatewayByID(it) }
    }

    /** The transaction detail of a gateway's answer, parsed by the gateway's helper (the caller stores it). */
    fun createGlobalTransactionDetailDocument(model: MPTransactionObject): CBTransactionDetail? {
        val detail = model.transactionDetail ?: CBTransactionDetail()
        val parsed = when (model.gateway) {
            MPPaymentGateway.DEJAVOO -> MPDejavooHelper.getTransactionDetailDejavooResponse(model, detail).second
            MPPaymentGateway.QUEST -> MPQuestHelper.getTransactionDetailFromQuestResponse(model, detail).second
            MPPaymentGateway.PAIDYET -> MPPaidYetHelper.getTransactionDetailFromPaidYetResponse(model, detail).second
            MPPaymentGateway.VALOR -> MPValorHelper.getTransactionDetailValorResponse(model, detail).second
            MPPaymentGateway.AMP -> MPAMPAgentHelper.getTransactionDetailFromAMPResponse(model, detail).second
            MPPaymentGateway.POSITIVEWEBLINK -> MPPositiveWeblinkHelper.getTransactionDetailFromPositiveWeblinkResponse(model, detail).second
            MPPaymentGateway.CARDCONNECT -> MPCardConnectHelper.getTransactionDetailFromCardConnectResponse(model, detail).second
            MPPaymentGateway.CONNECT_PAY -> MPConnectPayHelper.getTransactionDetailFromConnectPayResponse(model, detail).second
            MPPaymentGateway.AUTHNET -> MPAuthNetHelper.createTransactionDetailFromAuthNetResponse(model, detail).second
            MPPaymentGateway.TSYS -> MPTSYSHelper.createTransactionDetailFromTSYSResponse(model, detail).second
            MPPaymentGateway.SOFT_PAY -> MPRenbezaHelper.getTransactionDetailRenbeZaResponse(model, detail).second
            MPPaymentGateway.MAGENSA -> MPDynaFlexResponseParser().parse(detail, model, (model.responseObject as? Map<String, Any?>)?.let { HashMap(it) }).first
            MPPaymentGateway.PAX, MPPaymentGateway.DIRECT_PAX -> MPPaxHelperManager.getTransactionDetailFromPaxResponse(model, detail).second
            else -> detail
        }
        if (parsed.transactionID.isEmpty()) parsed.transactionID = model.transaction?.transactionID ?: UUID.randomUUID().toString()
        parsed.orderID = parsed.orderID ?: model.currentOrder?.orderID
        parsed.gatewayID = parsed.gatewayID ?: getTransactionGatewayObjectFromModel(model)?.gatewayID
        if (parsed.gateWay.isNullOrEmpty() && model.gateway != MPPaymentGateway.NONE) parsed.gateWay = model.gateway.rawValue
        return parsed
    }

    fun createTransactionRequestDocument(request: CBTransactionRequest) {
        CouchbaseDBHelper.saveTransactionRequestDocument(request)
    }

    /** After a void: the order as it now stands, on the screen. */
    fun handleCallbackAfterVoid(ctx: Context) {
        QMessage.hideLoader()
        MPAddOrderManager.getCurrentOrder()?.let { order ->
            CouchbaseDBHelper.getOrderByOrderID(order.orderID, order.locationID)?.let { MPAddOrderManager.setOnlyCurrentOrder(it) }
        }
        getPaymentForOrder()
        refreshPayScreenTenderedAmount()
        MPAddOrderManager.refreshCartUI()
    }

    /**
     * After a tip was added to a card transaction: the listener hears of it and the screen shows the new totals. The
     * payment is kept as the current one only for the order on screen (a tip from the tips list is another order's).
     */
    fun handleCallbackAfterTipAddPayment(ctx: Context, model: MPTransactionObject, tipListener: TipPromptListener?) {
        QMessage.hideLoader()
        if (model.currentOrder?.orderID == MPAddOrderManager.getCurrentOrder()?.orderID) paymentObject = model.currentPayment ?: paymentObject
        tipListener?.onTipApplied(model)
        MPAddOrderManager.refreshCartUI()
    }

    /** A card transaction through the gateway, once the gateway's helper has recorded it: shown. */
    fun handleTransactionCompleted(ctx: Context, transObject: MPTransactionObject) {
        paymentObject = transObject.currentPayment
        enteredAmount = 0.0
        handleCallBackAfterPayment(ctx, transObject)
    }

    // MARK: Bar tabs

    private fun currentTabAuthorization(): CBTransactionDetail? {
        val order = MPAddOrderManager.getCurrentOrder() ?: return null
        val detailID = order.tabTransactionID?.takeIf { it.isNotEmpty() } ?: return null
        return CouchbaseDBHelper.getTransactionDetailForTransID(detailID, order.locationID)
    }

    /**
     * The open bar tab has a card authorised on it: the employee chooses whether to charge that
     * card. [callback] gets the choice and the pay model for the tab's card (false when there is
     * no authorised card).
     */
    fun promptToUseAuthorizedCardForBarTab(callback: (Boolean, MPPayModel?) -> Unit) {
        val detail = currentTabAuthorization()
        if (detail == null) {
            callback(false, null)
            return
        }
        val payModel = MPPayModel().apply {
            ctx = MPUtility.getTopActivity()
            type = MPPaymentGateway.fromRawValue(detail.gatewayID?.let { MPPaymentGatewayManager.getCurrentGatewayByID(it) }?.name)
            origTransID = detail.transactionID
        }
        val card = listOfNotNull(detail.cardType, detail.maskedCardNumber?.takeLast(4)).joinToString(" ")
        MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.yes), localizedString(R.string.no),
            localizedString(R.string.use_authorized_card_for_tab) + " " + card, localizedString(R.string.bar_tab_card),
            object : CommonListeners {
                override fun onPositive() = callback(true, payModel)
                override fun onNegative() = callback(false, payModel)
            })
    }

    /** Charges the balance to the card authorised on the bar tab, through the gateway that authorised it. */
    fun performTransactionByAlreadyAuthorizedTabCard(payModel: MPPayModel? = null) {
        val detail = currentTabAuthorization() ?: return
        val model = createTransactionObject(detail.transactionID, detail.gatewayID) ?: return
        model.isForBarTab = true
        // The tab's authorisation stands as the parent transaction: its trace number names it to the gateway, and it is
        // to carry the balance charged.
        model.parentObject = MPTransactionObject().apply {
            transactionDetail = detail
            gtWayObject = model.gtWayObject
            transaction = CBTransaction().getObjectFromDictonary(hashMapOf()).also {
                it.transactionID = detail.transactionID
                it.traceNumber = detail.traceNumber
                it.transactionRef = detail.transactionRef
                it.transactionNumber = detail.transactionNumber
                it.paidAmount = model.currentAmount
            }
        }
        when (MPPaymentGateway.fromRawValue(model.gtWayObject?.name)) {
            MPPaymentGateway.DEJAVOO -> MPDejavooHelper.createDejavooAlreadyAuthorizedRequest(model, payModel)
            MPPaymentGateway.QUEST -> MPQuestHelper.createQuestAlreadyAuthorizedRequest(model, payModel)
            MPPaymentGateway.VALOR -> MPValorHelper.createValorAlreadyAuthorizedRequest(model, payModel)
            MPPaymentGateway.PAIDYET -> MPPaidYetHelper.createPaidYetAlreadyAuthorizedRequest(model, payModel)
            MPPaymentGateway.AMP -> MPAMPAgentHelper.createAMPAlreadyAuthorizedRequest(model, payModel)
            else -> QMessage.showToast(localizedString(R.string.payment_gateway_not_assigned_with_this_terminal))
        }
    }

    /**
     * The bar tab is paid another way: the amount authorised on its card is given back first.
     * [callback] gets whether that worked (true when the tab has no authorised card).
     */
    fun doRefundForBarTab(ctx: Context, callback: (Boolean) -> Unit) {
        val detail = currentTabAuthorization()
        if (detail == null) {
            callback(true)
            return
        }
        MPExecutionManager.doRefundForTab(ctx, detail.transactionID) { status, _, _ -> callback(status) }
    }

    /** The card-price ratio (the surcharge percent) the webhook worked out for the check, or for the order. */
    fun getCardRatioForCheckIDFromExtraParams(extraParams: Map<String, Any?>?, checkID: String?): Double? {
        val params = if (checkID == null) extraParams else extraParams?.get(checkID) as? Map<*, *>
        return (params?.get("surchargePercentRatio") as? Number)?.toDouble()
    }

    /** The tip transaction already added to [transaction] on its payment. */
    fun getTipTransactionDocument(transaction: CBTransaction, payment: CBPayment): CBTransaction? =
        getTipTransactions(payment.transactionList, transaction.transactionID)

    /** An order closed without a tip: the card transaction gets a zero tip, so it counts as tipped. */
    fun addZeroTipInTransactionForForceCloseOrder(payment: CBPayment, transaction: CBTransaction) {
        if (getTipTransactionDocument(transaction, payment) != null) return
        val tip = createTransaction(transaction.transactionID, transaction.paymentType)
        tip.transactionType = MPTransactionType.TIPADD.rawValue
        tip.checkID = transaction.checkID
        tip.gateWay = transaction.gateWay
        tip.paidAmount = 0.0
        tip.actualPaidAmount = 0.0
        val list = payment.transactionList ?: ArrayList<CBTransaction>().also { payment.transactionList = it }
        list.add(tip)
        payment.dateModified = MPUtility.getCurrentMilliSecond()
        CouchbaseDBHelper.addUpdatePaymentDocument(payment)
    }

    /**
     * A tip chosen after the payment: added through the card gateway that took the payment, or
     * recorded on the payment for other payment types. [listener] hears onTipApplied.
     */
    fun onLeftTipOptionClicked(request: MPPaymentRequestObject, tipDM: MPTipDM, listener: TipPromptListener) {
        val trans = request.trans ?: tipDM.trans ?: return
        val detail = CouchbaseDBHelper.getTransactionDetailForTransID(trans.transactionID, MPLocationManager.getLocationID())
        request.gateway = request.gateway ?: detail?.gatewayID?.let { MPPaymentGatewayManager.getCurrentGatewayByID(it) }
        request.transDetail = request.transDetail ?: detail
        // A tip the transaction already holds is edited (TIPEDIT): the new one replaces it.
        request.olderTipExists = getTipTransactions(request.payment?.transactionList, trans.transactionID) != null
        if (trans.paymentType == MPOrderPayType.CREDIT_CARD.rawValue) {
            when (MPPaymentGateway.fromRawValue(request.gateway?.name)) {
                MPPaymentGateway.DEJAVOO -> return MPDejavooHelper.tipAdjustDejavooTransaction(request, listener)
                MPPaymentGateway.VALOR -> return MPValorHelper.tipAdjustTransaction(request, listener)
                MPPaymentGateway.AMP -> return MPAMPAgentHelper.tipAdjustTransaction(request, listener)
                MPPaymentGateway.QUEST -> return MPQuestHelper.tipAdjustTransaction(request, listener)
                MPPaymentGateway.AUTHNET -> return MPAuthNetHelper.createTipAdjustTransaction(request, listener)
                MPPaymentGateway.PAX, MPPaymentGateway.DIRECT_PAX -> return MPPaxHelperManager.tipAdjustTransaction(request, tipDM, listener)
                MPPaymentGateway.TSYS -> return MPTSYSHelper.createTipAdjustTransaction(request, listener)
                MPPaymentGateway.MAGENSA -> return MPSyviViaHelper.tipAdjustMagensaTransaction(request, listener)
                else -> {}
            }
        }
        val order = request.order ?: return
        val model = MPExecutionManager.createTipTransactionModel(order, request.checkID, trans) ?: return
        model.currentAmount = request.preTipAmount ?: 0.0
        model.totalTipAmount = model.currentAmount
        model.transaction = createTransaction(trans.transactionID, trans.paymentType)
        if (request.olderTipExists) model.currentAction = MPTransactionAction.TIPEDIT
        val result = createATransactionDocument(model)
        paymentObject = result.currentPayment
        listener.onTipApplied(result)
    }

    /**
     * A third-party loyalty page paid part of the check: a user-defined payment carrying the page's answer, of the
     * tendered amount (at most the balance; a fixed-amount method pays its amount), as doCodeToPerformUserDefinedPayment.
     */
    fun createUserDefinedTransactionDocument(context: Context, userDefinedPayment: CBUserDefinedPayment, userDefinedData: Map<String, Any?>) {
        val order = MPAddOrderManager.getCurrentOrder() ?: return
        val amount = (userDefinedPayment.fixedAmount?.takeIf { it > 0.0 } ?: getPayScreenTopViewAmount()).coerceAtMost(MPAddOrderManager.getCurrentCheckBalance()).roundTo2Decimal()
        val transObject = MPTransactionObject()
        transObject.currentOrder = order
        transObject.checkID = MPAddOrderManager.getCurrentCheckID() ?: ""
        transObject.currentPayment = paymentObject
        transObject.currentAmount = amount
        transObject.actualPaidAmount = amount
        transObject.paymentType = MPOrderPayType.USER_DEFINED.rawValue
        transObject.gateway = MPPaymentGateway.USERDEFINED
        transObject.transactionType = MPTransactionType.PAY
        transObject.currentAction = MPTransactionAction.PAYMENT
        transObject.userDefinedPayment = userDefinedPayment
        val trans = createTransaction("", MPOrderPayType.USER_DEFINED.rawValue)
        trans.paymentTypeName = userDefinedPayment.name
        trans.userDefinedPayID = userDefinedPayment.userPaymentID
        trans.extraData = HashMap<String, Any>().apply { userDefinedData.forEach { (k, v) -> if (v != null) put(k, if (v is org.json.JSONObject) v.toString() else v) } }
        transObject.transaction = trans
        val result = createATransactionDocument(transObject)
        paymentObject = result.currentPayment
        enteredAmount = 0.0
        handleCallBackAfterPayment(context, result)
    }

    /** The card can go as debit on this gateway: the customer chooses debit or credit; [callback] gets true for debit. */
    fun checkForDebitPrompt(request: MPPaymentRequestObject, callback: (Boolean) -> Unit) {
        val gateway = request.gateway ?: MPPaymentGatewayManager.getCreditPaymentGateway()
        if (gateway?.enableDebitPin != 1) {
            callback(false)
            return
        }
        val debitPrice = request.amount.roundTo2Decimal()
        val creditPrice = (request.amount + (request.surChargeAmount ?: 0.0)).roundTo2Decimal()
        MPPaxHelperManager.setInTransactionMode(true)
        MPDialogManager.showCreditDebitDialog(localizedString(R.string.debit) + " " + debitPrice.getAmountWithCurrency(),
            localizedString(R.string.credit) + " " + creditPrice.getAmountWithCurrency(), false, DebitPromptDialogListener(callback))
    }

    /** The order's open invoice is dropped: the order is no longer invoiced. */
    fun cancelInvoice() {
        val order = MPAddOrderManager.getCurrentOrder() ?: return
        order.isInvoiced = 0
        CouchbaseDBHelper.updateSelectedKeysForOrderLevelDocument(order.orderID, hashMapOf("isInvoiced" to 0), true)
        MPAddOrderManager.refreshCartUI()
    }

    // MARK: Pay screen options

    fun onInvoicePayment() = checkEmployeeAccessibility(MPPaymentScreenOption.INVOICE)

    /** The check is paid by invoice: the order needs a customer; the employee confirms first. */
    fun performInvoiceValidation() {
        val order = MPAddOrderManager.getCurrentOrder() ?: return
        if (order.customerID.isNullOrEmpty()) {
            QMessage.showToast(localizedString(R.string.please_select_customer_for_invoice))
            return
        }
        MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.yes), localizedString(R.string.no),
            localizedString(R.string.do_you_want_to_invoice_this_order), localizedString(R.string.invoice),
            MPInvoicePaymentCommonListener())
    }

    /** A card saved with an earlier transaction is charged again: the employee picks the transaction. */
    fun showResaleAmountPopup(ctx: Context) {
        MPDialogManager.showResaleDialog { cell ->
            cell ?: return@showResaleDialog
            initializePaymentGatway(ctx, MPOrderPayType.CREDIT_CARD, MPSaleScreenAction.SALE, MPPaymentGateway.fromRawValue(cell.gateWay), cell.transactionID,
                hashMapOf("isFromResale" to true))
        }
    }

    /** The refund window of the check's transactions. */
    fun showConfirmationPopupForRefund(empRoleAssociation: CBEmpRoleAssociation?, callback: (MPTransactionObject) -> Unit) {
        val activity = MPUtility.getTopActivity() ?: return
        MPDialogManager.showRefundDialog(activity, empRoleAssociation) { refund ->
            handleCallbackAfterVoid(activity)
            callback(refund)
        }
    }

    /** Pays with a gift card of the portal's gift cards once the check's stock is validated (GiftCardPaymentListener). */
    fun doCodeToPerformMetisGiftCardPayment(ctx: Context) {
        GiftCardPaymentListener().onPositive()
    }

    /** The gift card of the portal's gift cards is read, then redeemed. */
    fun createMetisGiftCard() {
        val ctx = MPUtility.getTopActivity() ?: return
        val model = MPAddItemModel().apply {
            amount = getPayScreenTopViewAmount().takeIf { it > 0.0 } ?: MPAddOrderManager.getCurrentCheckBalance()
            orderID = MPAddOrderManager.getCurrentOrder()?.orderID ?: ""
            checkID = MPAddOrderManager.getCurrentCheckID() ?: ""
            giftActionType = MPGiftCardOption.REDEEM
        }
        MPDialogManager.showGiftCardReaderDialog(ctx, MPGiftCardOption.REDEEM, model, GiftCardProcessedListener())
    }

    /** The customer's reward points pay part of the check: the points window. */
    fun performRedeemPointScenario() {
        val order = Ref.ObjectRef<CBOrder?>().also { it.element = MPAddOrderManager.getCurrentOrder() }
        if (order.element == null) return
        RedeemPointScenarioListener(order).onPositive()
    }

    /** The check's items on the label printer. */
    fun sendItemsToLabelPrinter() {
        val activity = MPUtility.getTopActivity() ?: return
        MPDialogManager.showPrintLabelDialog(activity, null, true) {}
    }

    /**
     * A gift card paid part of the check through the card reader: the payment is recorded with
     * the card's transaction detail and the screen moves on.
     */
    fun onGiftCardPayment(ctx: Context, amount: Double, token: HashMap<String, Any>, type: MPPaymentGatewayType, tDetail: CBTransactionDetail,
                          transObj: MPTransactionObject, balance: Double?, applyAmount: Double) {
        transObj.currentOrder = transObj.currentOrder ?: MPAddOrderManager.getCurrentOrder()
        transObj.checkID = transObj.checkID.ifEmpty { MPAddOrderManager.getCurrentCheckID() ?: "" }
        transObj.currentPayment = transObj.currentPayment ?: paymentObject
        transObj.currentAmount = amount
        transObj.actualPaidAmount = amount
        transObj.paymentType = transObj.paymentType.ifEmpty { MPOrderPayType.GIFT.rawValue }
        transObj.transactionDetail = tDetail
        transObj.transactionType = MPTransactionType.PAY
        transObj.currentAction = MPTransactionAction.PAYMENT
        val trans = createTransaction("", transObj.paymentType)
        trans.cardType = type.rawValue
        trans.cardNumber = tDetail.maskedCardNumber
        trans.extraData = HashMap(token)
        transObj.transaction = trans
        val result = createATransactionDocument(transObj)
        tDetail.transactionID = trans.transactionID
        tDetail.orderID = result.currentOrder?.orderID
        CouchbaseDBHelper.updateTransactionDetailDocument(tDetail)
        paymentObject = result.currentPayment
        enteredAmount = 0.0
        handleCallBackAfterPayment(ctx, result)
    }

    /** The customer's reward points window, for the current check. */
    fun showRedeemPointsPopup() {
        val activity = MPUtility.getTopActivity() ?: return
        MPDialogManager.showRewardDialog(MPRedeemPointsCustomerListener(activity))
    }

    /** A gift card of the portal's gift cards pays the amount read with it. */
    fun redeemMetisGiftCard(model: MPAddItemModel) {
        val activity = MPUtility.getTopActivity() ?: return
        QMessage.showLoader(localizedString(R.string.processing) + "...")
        CoroutineScope(Dispatchers.IO).launch {
            RedeemGiftCardCoroutine(model.giftCardNum, model, Ref.ObjectRef<String>().also { it.element = model.giftCardExpiry }, activity) {
                refreshPayScreenTenderedAmount()
            }.redeem()
        }
    }

    /**
     * A coupon code typed or scanned: the location's coupon with that code (or that printed code) becomes an
     * order-level discount of the current check ("PCT" a percentage, else an amount) while it is valid — a
     * current-day coupon, or one issued before now that has not expired — and redeemed fewer times than issued.
     */
    fun doCodeToPerformManualCouponCode(code: String) {
        val now = MPUtility.getCurrentMilliSecond()
        val coupon = CouchbaseDBHelper.getCouponsList(MPLocationManager.getLocationID(), MPLocationManager.getCommChannel())
            .firstOrNull { it.couponCode.equals(code, true) || it.couponList?.contains(code) == true }
        val valid = coupon != null && (coupon.isCurrentDay == 1 || ((coupon.issuedOn ?: 0.0) in 0.0..now && (coupon.expDate ?: 0.0) > now)) &&
            (coupon.qty == 0 || coupon.redeemQty < coupon.qty)
        if (coupon == null || !valid) {
            QMessage.showToast(localizedString(R.string.not_eligible_for_redeem_coupon))
            return
        }
        val amount = coupon.discountAmount ?: 0.0
        val isPercent = coupon.discountType == "PCT"
        MPAddOrderManager.addDiscountToAllCartItems(CBCartDiscountAssociation(discountType = coupon.discountType,
            discountPercent = if (isPercent) amount else 0.0, discountPrice = if (isPercent) 0.0 else amount,
            discountID = coupon.couponID, discountCode = code, name = coupon.name, associationType = "coupon"))
        coupon.redeemQty += 1
        CouchbaseDBHelper.updateCouponVoucherDocument(coupon)
    }

    // MARK: Pay link

    /** Pay link: a receipt with the QR code of the current check's payment link (PayLinkClickTask.kt). */
    fun onPayLinkClick() {
        val order = MPAddOrderManager.getCurrentOrder() ?: return
        val ctx = MPUtility.getTopActivity() ?: return
        CoroutineScope(Dispatchers.IO).launch { payLinkClickTask(order, ctx) }
    }

    /** While the link's QR code is made, the loader shows. */
    fun prepareLinkResources() {
        QMessage.showLoader(localizedString(R.string.pay_link))
    }

    /** The payment link's QR code, in the dialog that sends the link by text or e-mail (PayLinkLoaderDone.kt). */
    fun showPaymentLinkReceipt(qrCode: android.graphics.Bitmap?, ctx: Activity) {
        if (qrCode == null) QMessage.showToast(localizedString(R.string.payment_link_failed))
        hidePayLinkLoaderAndShowDialog(qrCode, ctx)
    }

    // MARK: PAX terminal answers (SalePaxListener, PostAuthGatewayListener, the PAX adjustment listeners)

    /** A payment that did not go through: the pending restock is dropped and the tendered amount zeroed. */
    fun resetStockTenderedAmount() {
        dictReStock = null
        enteredAmount = 0.0
        refreshPayScreenTenderedAmount()
    }

    /** An approved PAX sale or post-auth (the answer on [transObject]): recorded with its detail and shown. */
    fun handlePaxSaleNPostAuthResponse(payModel: MPPayModel, transObject: MPTransactionObject) {
        QMessage.hideLoader()
        MPExecutionManager.createPaxTransactionDocument(transObject.responseObject, transObject) { _, _, result ->
            paymentObject = result.currentPayment
            enteredAmount = 0.0
            handleCallBackAfterPayment(payModel.ctx ?: MPGlobalCache.globalContext, result)
        }
    }

    /** A PAX adjustment ("apiResponse", "requestModel") of the transaction [originalTransDID]: recorded under it and shown. */
    fun createPaxTransactionDocument(objData: HashMap<String, Any>, originalTransDID: String) {
        val payReq = objData["requestModel"] as? MPPaymentRequestObject
        val model = createTransactionObject(originalTransDID, payReq?.gateway?.gatewayID) ?: return
        model.originalTransDID = originalTransDID
        payReq?.let { model.currentAmount = it.amount }
        model.responseObject = objData["apiResponse"]
        handlePaxSaleNPostAuthResponse(MPPayModel().apply { ctx = payReq?.ctx }, model)
    }

    /**
     * A card payment on the PAX terminal, of the tendered amount up to the check's balance: the sale
     * is logged and sent after the terminal's local report check; SalePaxListener takes the answer.
     */
    private fun onPaxCreditPayment(model: MPPayModel, payReq: MPPaymentRequestObject) {
        val ctx = model.ctx ?: return
        val balance = MPAddOrderManager.getCurrentCheckBalance()
        enteredAmount = payScreenTopViewAmount.takeIf { it > 0.0 && it <= balance } ?: balance
        val transObject = createTransactionObject("", payReq.gateway?.gatewayID) ?: return
        payReq.amount = transObject.currentAmount
        payReq.tenderType = model.tenderType
        // Auto-capture or reward pay authorises first; PaxAuthGatewayListener captures it with a post-auth.
        val hold = payReq.gateway?.autoCapture == 1 || MPCommonFunctions.isRewardPayEnabled()
        val request = Ref.ObjectRef<PaymentRequest>().apply {
            element = MPPaxHelperManager.getSaleRequest(payReq).apply { if (hold) TransType = PaymentRequest.TRANS_AUTH }
        }
        transObject.requestObject = request.element
        val reqLog = Ref.ObjectRef<HashMap<String, Any>?>().apply {
            element = MPDeviceLogManager.createTransactionRequestLoging(transObject, request.element)
        }
        QMessage.showLoader(localizedString(R.string.please_wait_while_paying) + "...")
        val listener = if (hold) PaxAuthGatewayListener(HashMap<String, Any?>(reqLog.element.orEmpty()), transObject, model, request.element, ctx, payReq)
        else SalePaxListener(reqLog, transObject, request, payReq, model, ctx)
        MPPaxHelperManager.paxListner = listener
        MPPaxHelperManager.startPaxPaymentWithLocalReportCheck(ctx, payReq, request.element, listener)
    }

    /**
     * The card authorisation held on [order] is voided on the PAX terminal; [callback] runs once it is voided. A void the
     * terminal declines, cancels or can't be reached for ends with the terminal's message (MPPaxHelperManager shows it and
     * hides the loader); the message's Retry sends the void again.
     */
    fun onVoid(ctx: Context, order: CBOrder, tenderType: Int, disableManual: Boolean, callback: () -> Unit) {
        val detail = CouchbaseDBHelper.getTransactionDetailForOrderID(order.orderID, MPLocationManager.getLocationID()).lastOrNull()
        val payReq = MPPaymentRequestObject().apply {
            this.ctx = ctx
            gateway = MPPaymentGatewayManager.getCreditPaymentGateway()
            this.tenderType = tenderType
            this.order = order
            orderID = order.orderID
            locationID = MPLocationManager.getLocationID()
        }
        val request = PaymentRequest().apply {
            TenderType = tenderType
            TransType = PaymentRequest.TRANS_VOID
            OrigRefNum = detail?.transactionRef ?: detail?.referenceNumber ?: ""
            ECRRefNum = MPUtility.generateRandomNo()
        }
        MPPaxHelperManager.startPaxPayment(ctx, payReq, request, object : PaxGatewayListener {
            override fun onPaxPaymentApproved(response: Any) = callback()
            override fun onRetryTransaction() {
                QMessage.showLoader(localizedString(R.string.please_wait))
                onVoid(ctx, order, tenderType, disableManual, callback)
            }
        })
    }

    /**
     * A PAX sale or post-auth whose answer was lost to a communication error: voided on the terminal
     * under its reference numbers; VoidWithRefNumberListener shows the order as it then stands.
     */
    fun onVoidIfWithRefNumber(ctx: Context, refNum: String, ecrRefNum: String, tenderType: Int, disableManual: Boolean, isCardNotPresent: Boolean) {
        val payReq = MPPaymentRequestObject().apply {
            this.ctx = ctx
            gateway = MPPaymentGatewayManager.getCreditPaymentGateway()
            this.tenderType = tenderType
            order = MPAddOrderManager.getCurrentOrder()
            orderID = order?.orderID ?: ""
            checkID = MPAddOrderManager.getCurrentCheckID() ?: ""
            locationID = MPLocationManager.getLocationID()
        }
        val request = PaymentRequest().apply {
            TenderType = tenderType
            TransType = PaymentRequest.TRANS_VOID
            OrigRefNum = refNum
            ECRRefNum = ecrRefNum
        }
        val reqLog = MPDeviceLogManager.createTransactionRequestLoging(payReq, request)
        MPPaxHelperManager.startPaxPayment(ctx, payReq, request, VoidWithRefNumberListener(HashMap<String, Any?>(reqLog), ctx))
    }
}
