package com.torsabex.quanticpos.views.home

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import com.elo.device.peripherals.BarCodeReader
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseFragment
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonStatusBarView
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper6
import com.torsabex.quanticpos.elo.MPEloHelper
import com.torsabex.quanticpos.helpers.CBConfigKeys
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.HomeTopBarIcon
import com.torsabex.quanticpos.helpers.MPAuditLogType
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaidOrderStamp
import com.torsabex.quanticpos.helpers.MPPaymentButtonType
import com.torsabex.quanticpos.helpers.MPPaymentCreditEntryType
import com.torsabex.quanticpos.helpers.MPPaymentHelper2
import com.torsabex.quanticpos.helpers.MPPrintingCopy
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.OrderTabSelected
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.MPOrderPayment
import com.torsabex.quanticpos.model.datamodels.MPTipDM
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.textChangesFlow
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPCashDrawerManager
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPDocLockManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.managers.MPKitchenManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.managers.MPPrintTriggerManager
import com.torsabex.quanticpos.managers.UpcItemSelectListener
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.views.MPOrderScreen
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import java.lang.ref.WeakReference

/**
 * Screen: the order screen. The home view holds the top bar, the cart, the catalogue or pay screen
 * on the right and the bottom bar; this fragment answers the top and bottom bar actions.
 */
class MPOrderFragment : MPBaseFragment(), HomeListener, BarCodeReader.BarcodeReadCallback {

    override var mainLayout: MPBaseView? = null
    var contentView: MPHomeView? = null
    private val weak = WeakReference(this)
    private val handler = Handler(Looper.getMainLooper())

    // The pending-transaction check holds its listener weakly, so the fragment keeps them.
    private val cashPaymentListener = CashPaymentListener(this)
    private val creditCardPaymentListener = CreditCardPaymentListener(this)
    private val goServiceAreaListener = GoServiceAreaListener()
    private val lockIconMoveListener = LockIconMoveListener()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mainLayout = MPCommonUI.getFragmentActivityConstraintLayoutBackgroundView(requireActivity())
        mainLayout?.id = View.generateViewId()
        vwStatus = MPCommonStatusBarView(requireActivity())
        contentView = MPHomeView(requireActivity(), WeakReference<HomeListener>(this))
        mainLayout?.addView(contentView)
        mainLayout?.addView(vwStatus)
        setFrameOfView()
        // The bundle a caller left (e.g. after a service area change) is read once and cleared.
        MPUtility.setCurrentBundle(null)
        initSearching()
        // The catalogue lists the items matching what is typed in the top bar's item search field.
        (activity as? MPOrderScreen)?.searchTxt = contentView?.getSearchTxt()
        return mainLayout!!
    }

    private fun setFrameOfView() {
        val width = mainLayout?.measuredWidth ?: 0
        val height = mainLayout?.measuredHeight ?: 0
        vwStatus?.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, MPUtility.getScreenStatusBarHeight())
        vwStatus?.setFrameOfView()
        contentView?.layoutParams = MPUtility.getConstraintLayoutParam(0, MPUtility.getScreenStatusBarHeight(), width, height - MPUtility.getScreenStatusBarHeight())
        contentView?.setFrameOfActivityView()
    }

    @OptIn(FlowPreview::class)
    private fun initSearching() {
        val fragment = weak.get() ?: return
        // Typing in the order search field is debounced by 400 ms before the search runs.
        fragment.contentView?.vwTopBar?.getOrderSearchTxt()?.textChangesFlow()
            ?.debounce(400)
            ?.onEach { searchTextChanged(weak, it) }
            ?.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /** Refreshes the top bar, cart, right view and bottom buttons from the current order. */
    fun refreshOrderScreen() {
        contentView?.refreshOrderScreen()
    }

    // MARK: HomeListener

    override fun onSideMenuButtonClicked() {
        (activity as? MPOrderScreen)?.onSideMenuButtonClicked()
    }

    override fun onTopBarButtonSelected(type: HomeTopBarIcon) {
        when (type) {
            HomeTopBarIcon.SERVICE_AREA -> MPPaymentHelper2.showPendingTransactionAlert(MPAddOrderManager.getCurrentOrder(), MPAddOrderManager.getCurrentCheckID() ?: "", WeakReference(goServiceAreaListener))
            HomeTopBarIcon.PIN -> MPPaymentHelper2.showPendingTransactionAlert(MPAddOrderManager.getCurrentOrder(), MPAddOrderManager.getCurrentCheckID() ?: "", WeakReference(lockIconMoveListener))
            HomeTopBarIcon.REFRESH -> onRefreshClicked()
            HomeTopBarIcon.PRINT_LAST_CHECK -> MPPrintTriggerManager.printLastCheck()
            else -> {}
        }
    }

    override fun onRefreshClicked() {
        MPDeviceLogManager.refreshSyncing()
        MPExecutionManager.refreshReplicatorSync {
            weak.get()?.refreshOrderScreen()
        }
    }

    /** Edit mode: cart lines are picked for the line actions; a second tap leaves it. */
    override fun onEditBtnClicked() {
        val enable = !MPAddOrderManager.isCheckEnable()
        MPAddOrderManager.setCheckEnable(enable)
        if (!enable) MPAddOrderManager.dictChecked.clear()
        contentView?.rightView?.onEditClicked(enable)
        MPAddOrderManager.refreshCartUI()
    }

    override fun onCashDrawerClicked(btnView: AppCompatTextView) {
        // "cashDrawerEnable" 1 opens the drawer at once; otherwise a manager PIN is asked for.
        if (MPEmployeeManager.getIntValueForKey("cashDrawerEnable") == 1) {
            MPCashDrawerManager.onCashDrawerClicked(btnView)
            val cashDrawerAuditLog = MPCashDrawerManager.getCashDrawerAuditLog()
            cashDrawerAuditLog.logType = MPAuditLogType.OPEN_DRAWER.rawValue
            MPCashDrawerManager.saveCashDrawerOpenLog(cashDrawerAuditLog)
        } else {
            MPDialogManager.showSmallConfirmationDialog(
                localizedString(R.string.manager_pin),
                localizedString(R.string.ok),
                localizedString(R.string.you_are_not_authorized_to_manage_cash_drawer),
                localizedString(R.string.cash_drawer),
                CashDrawerPinPadListener(btnView)
            )
        }
    }

    override fun onBottomBarButtonClicked(textView: MaterialTextView, type: OrderTabSelected) {
        if (MPDocLockManager.isOrderOutdated(MPAddOrderManager.getCurrentOrder())) {
            MPDocLockManager.showOrderNotUpdatedMessage()
            return
        }
        when (type) {
            OrderTabSelected.Cash -> MPPaymentHelper2.showPendingTransactionAlert(MPAddOrderManager.getCurrentOrder(), MPAddOrderManager.getCurrentCheckID() ?: "", WeakReference(cashPaymentListener))
            OrderTabSelected.Credit -> MPPaymentHelper2.showPendingTransactionAlert(MPAddOrderManager.getCurrentOrder(), MPAddOrderManager.getCurrentCheckID() ?: "", WeakReference(creditCardPaymentListener))
            OrderTabSelected.Pay -> {
                // The button reads Refund while the check's balance is owed to the customer (MPHomeView.refreshOnlyPayButton).
                if (textView.text == localizedString(R.string.refund)) return contentView?.showReturnRefundScreenWithPrivilege() ?: Unit
                if (!MPAddOrderManager.shouldOpenPaymentScreen()) {
                    QMessage.showToast(localizedString(R.string.please_add_item_to_cart))
                    return
                }
                contentView?.showPayScreen()
            }
            OrderTabSelected.Send -> MPKitchenManager.validateManagerPinForSendTicket(MPAddOrderManager.getKitchenResendStatus(), OrderTabSelected.Send, "cartScreenSendClicked")
            OrderTabSelected.SendAndStay -> CartScreenSendStayListener(MPAddOrderManager.getKitchenResendStatus()).onPositive()
            OrderTabSelected.HoldAndSend -> contentView?.rightView?.showHoldandSendScreen()
            OrderTabSelected.SaveAndNew -> onSaveAndNewClicked()
            OrderTabSelected.NoSale -> onNoSaleClicked()
            OrderTabSelected.Return -> onReturnClicked()
            OrderTabSelected.Select -> contentView?.onSelectClicked(textView)
            OrderTabSelected.TipApply -> onTipApplyClicked()
            // The current check's bill, as the split screen prints each check.
            OrderTabSelected.Print -> MPAddOrderManager.getCurrentOrder()?.let {
                MPPrintTriggerManager.startPrintingReceiptInMultipleTransation(it, CouchbaseDBHelper.getAllPaymentDocumentForOrderID(MPLocationManager.getLocationID(), it.orderID),
                    MPPrintingCopy.CUSTOMER, MPAddOrderManager.getCurrentCheckID() ?: "", false)
            }
            else -> {}
        }
    }

    /** Tip Apply: the check's payments are listed; the chosen one is tipped in the tip adjust dialog, through its gateway. */
    private fun onTipApplyClicked() {
        val order = MPAddOrderManager.getCurrentOrder() ?: return
        val payment = CouchbaseDBHelper.getPaymentDocumentByOrderID(order.orderID, order.locationID, MPAddOrderManager.getCurrentCheckID() ?: "")
        val sales = payment?.transactionList?.filter { it.transactionType == MPTransactionType.PAY.rawValue }
        if (payment == null || sales.isNullOrEmpty()) return QMessage.showToast(localizedString(R.string.there_are_no_transactions_in_batch))
        val model = MPTransactionObject().apply { currentOrder = order; currentPayment = payment; checkID = payment.checkID }
        MPDialogManager.showTipTransactionDialog(ArrayList(sales), model) { chosen ->
            val trans = chosen.parentObject?.transaction ?: return@showTipTransactionDialog
            val tip = MPPaymentManager.getTipTransactions(payment.transactionList, trans.transactionID)
            val tipDM = MPTipDM().apply {
                orderID = order.orderID; checkID = trans.checkID; transID = trans.transactionID; gatewayID = trans.gatewayID ?: ""
                amount = trans.paidAmount ?: 0.0; paidAmount = amount; tipAmount = tip?.paidAmount ?: 0.0; isTipped = if (tip == null) 0 else 1; this.trans = trans
            }
            MPDialogManager.showTipAdjustDialog(MPOrderPayment(order, listOf(payment)), tipDM, tipDM.isTipped == 1, requireContext(), EnterTipPromptListener())
        }
    }

    // MARK: Payment

    /** Pays the current check's whole balance with cash or card from the bottom bar. */
    fun onStartTransaction(payType: MPOrderPayType) {
        if (!MPAddOrderManager.shouldOpenPaymentScreen()) {
            QMessage.showToast(localizedString(R.string.please_add_item_to_cart))
            return
        }
        if (MPPaymentManager.isOrderAlreadyPaid()) {
            QMessage.showToast(localizedString(R.string.closed_order_cannot_be_modified))
            return
        }
        MPPaymentManager.setEnteredAmount(MPAddOrderManager.getCurrentCheckBalance())
        if (payType == MPOrderPayType.CREDIT_CARD) {
            MPPaymentManager.setCreditCardEntryType(MPPaymentCreditEntryType.CREDIT)
            MPPaymentManager.paymentTypeClickedWithType(MPPaymentButtonType.CREDITCARD, false)
        } else {
            MPPaymentManager.paymentTypeClickedWithType(MPPaymentButtonType.CASH, true)
        }
    }

    // MARK: Save and new

    /** The order stays stored as it is, and the screen starts the next one. */
    private fun onSaveAndNewClicked() {
        val order = MPAddOrderManager.getCurrentOrder()
        if (order == null || MPAddOrderManager.isCartEmpty()) {
            QMessage.showToast(localizedString(R.string.please_add_item_to_cart))
            return
        }
        CouchbaseDBHelper.updateOnlyOrderWithCartItems(order)
        MPDocLockManager.releaseLockRequest(order.orderID)
        MPAddOrderManager.removeCurrentOrder()
        refreshOrderScreen()
    }

    // MARK: No sale

    private fun onNoSaleClicked() {
        if (MPAddOrderManager.isCartEmpty()) {
            QMessage.showToast(localizedString(R.string.please_add_item_to_cart))
            return
        }
        // A value of 1 blocks the employee, who then needs a manager's PIN.
        if (MPEmployeeManager.getIntValueForKey(CBConfigKeys.Priv_DisableClearSaleAccess) == 1) {
            MPDialogManager.showManagerPinPadDialog(CBConfigKeys.Priv_DisableClearSaleAccess, 0, NoSaleManagerPinListener(this))
        } else {
            showConfirmationPopupToNoSale("")
        }
    }

    /**
     * On confirmation every item of the current check is closed as no sale, the order is closed
     * with the no-sale stamp and stored, and a new order starts.
     */
    fun showConfirmationPopupToNoSale(reason: String) {
        MPDialogManager.showSmallConfirmationDialog(
            localizedString(R.string.yes),
            localizedString(R.string.no),
            localizedString(R.string.are_you_sure_you_want_to_clear_this_sale),
            localizedString(R.string.no_sale),
            object : CommonListeners {
                override fun onPositive() {
                    val order = MPAddOrderManager.getCurrentOrder() ?: return
                    val now = MPUtility.getCurrentMilliSecond()
                    order.checkList?.forEach { check ->
                        check.cartList?.forEach {
                            it.isClosed = 1
                            it.closeType = MPPaidOrderStamp.NOSALE.rawValue
                        }
                        check.isClosed = 1
                        check.closeType = MPPaidOrderStamp.NOSALE.rawValue
                    }
                    order.isClosed = 1
                    order.closeType = MPPaidOrderStamp.NOSALE.rawValue
                    order.dateClosed = now
                    if (reason.isNotEmpty()) MPAddOrderManager.addValueInExtraData(order, "noSaleReason", reason)
                    CouchbaseDBHelper.updateOnlyOrderWithCartItems(order)
                    MPDocLockManager.releaseLockRequest(order.orderID)
                    MPAddOrderManager.removeCurrentOrder()
                    weak.get()?.refreshOrderScreen()
                }
            })
    }

    // MARK: Return

    private fun onReturnClicked() {
        if (MPEmployeeManager.getIntValueForKey(CBConfigKeys.Priv_DisableReturnRefund) == 1) {
            MPDialogManager.showManagerPinPadDialog(CBConfigKeys.Priv_DisableReturnRefund, 0, ReturnScreenPinListener(this))
        } else {
            showReturnScreenView()
        }
    }

    fun showReturnScreenView() {
        MPDialogManager.showReturnDialog {
            weak.get()?.refreshOrderScreen()
        }
    }

    // MARK: Barcode

    /**
     * A scanned code adds the item whose UPC it is (in price check mode, shows its price); when several items
     * share the code, one is picked from a list.
     */
    fun barCodeScanResult(upc: String) {
        if (upc.isEmpty()) return
        val items = CouchbaseDBHelper6.getItemWithUPCCode(upc, MPLocationManager.getLocationID())
        if (items.isEmpty()) {
            QMessage.showToast(localizedString(R.string.item_does_not_exist))
            return
        }
        val listener = UpcItemSelectListener(items, upc, HashMap())
        if (items.size == 1) listener.onItemSelect(0, items[0].name)
        else MPDialogManager.showCommonListDialog(items.map { it.name }, localizedString(R.string.select_item), requireActivity(), listener)
    }

    override fun onBarcodeRead(bytes: ByteArray?) {
        bytes ?: return
        handler.post { weak.get()?.barCodeScanResult(String(bytes).trim()) }
    }

    override fun onResume() {
        super.onResume()
        Constants.setScreenIdealTimeOut(1)
        MPEloHelper.eloHelperInstance?.turnBcrOn(this)
        contentView?.refreshOrderScreen()
    }

    override fun onPause() {
        super.onPause()
        MPEloHelper.eloHelperInstance?.turnBcrOff()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacksAndMessages(null)
        contentView?.onDestroyView()
        mainLayout?.removeAllViews()
        mainLayout = null
        contentView = null
    }
}
