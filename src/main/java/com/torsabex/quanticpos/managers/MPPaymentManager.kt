package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.R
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

    /** The tendered amount on the pay screen, else the typed amount. */
    val payScreenTopViewAmount: Double
        @JvmName("payScreenTopViewAmountValue") get() = getPayScreenTopViewAmount()

    fun getPayScreenTopViewAmount(): Double {
        val shown = homeView()?.getPayScreenTopViewAmount() ?: 0.0
        return if (shown > 0.0) shown else enteredAmount ?: 0.0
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
            MPPaymentButtonType.CREDITCARD -> initializePaymentGatway(ctx, MPOrderPayType.CREDIT_CARD, MPSaleScreenAction.SALE, MPPaymentGatewayManager.getCurrentGatewayTypeByType(MPPaymentGatewayType.CREDIT))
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
            else -> {}
        }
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
        MPDialogManager.showVoidCompDialog(MPVoidCompViewType.COMP, empRoleAssociation, { _, _ -> afterOrderChange() }, {})
    }

    fun showOptionsForVoid(empRoleAssociation: CBEmpRoleAssociation?) {
        MPDialogManager.showVoidCompDialog(MPVoidCompViewType.VOID, empRoleAssociation, { _, _ -> afterOrderChange() }, {})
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
     * by card; with some, the employee picks one first and the card flow then starts.
     */
    fun checkForUserdefinedCreditPayment(ctx: Context, callback: (Boolean) -> Unit) {
        val creditPayments = CouchbaseDBHelper.getUserDefinedPaymentMethod(MPLocationManager.getLocationID()).filter { it.isCreditPay == 1 && it.status == 1 }
        if (creditPayments.isEmpty()) {
            callback(true)
            return
        }
        MPDialogManager.showUserDefinedPaymentDialog(true, { callback(true) }, { callback(true) })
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
        val trans = createTransactionObject("", MPOrderPayType.USER_DEFINED.rawValue)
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
    fun createTransactionObject(parentTransactionID: String, paymentType: String): CBTransaction {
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
        val trans = transObject.transaction ?: createTransactionObject("", transObject.paymentType)
        trans.checkID = check.checkID
        trans.paidAmount = transObject.currentAmount.roundTo2Decimal()
        trans.actualPaidAmount = transObject.actualPaidAmount.roundTo2Decimal()
        trans.changeAmount = transObject.cashChange.roundTo2Decimal()
        trans.gateWay = transObject.gateway.rawValue
        trans.transactionType = transObject.transactionType.rawValue
        trans.customerID = order.customerID
        trans.customerName = order.customerName
        trans.referenceNumber = order.refNumber
        trans.taxAmount = check.tax
        transObject.transaction = trans
        val list = payment.transactionList ?: ArrayList<CBTransaction>().also { payment.transactionList = it }
        list.add(trans)

        val paid = ((check.paidAmount ?: 0.0) + transObject.currentAmount).roundTo2Decimal()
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
                    it.closeType = MPPaidOrderMark.PAID.rawValue
                }
            }
        }
        MPAddOrderManager.calculateOrderPrice(order)
        order.paidType = transObject.paymentType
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
     * After a payment: a closed check shows the payment success dialog (receipt choices), and once
     * the order is closed the screen moves on to a new order; otherwise the pay screen shows the
     * new balance.
     */
    fun handleCallBackAfterPayment(ctx: Context, transObject: MPTransactionObject) {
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

    /** The tip transactions added to the transaction. */
    fun getTipTransactions(transactionList: List<CBTransaction>?, transactionID: String): ArrayList<CBTransaction>? {
        val tips = transactionList?.filter { it.parentTransactionID == transactionID && it.transactionType == MPTransactionType.TIPADD.rawValue }
        return if (tips.isNullOrEmpty()) null else ArrayList(tips)
    }

    fun getTipAddTransactions(transactionList: List<CBTransaction>?, transactionID: String): ArrayList<CBTransaction> =
        ArrayList(transactionList?.filter { it.parentTransactionID == transactionID && it.transactionType == MPTransactionType.TIPADD.rawValue } ?: emptyList())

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

    fun getOnlyTransactionSurcharge(transactionList: List<CBTransaction>?): Double =
        (transactionList?.sumOf { it.surChargeFee ?: 0.0 } ?: 0.0).roundTo2Decimal()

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
}
