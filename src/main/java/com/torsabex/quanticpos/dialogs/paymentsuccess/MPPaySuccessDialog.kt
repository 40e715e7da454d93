/*
 * Shows the confirmation dialog after a payment and carries out the receipt and cash-drawer
 * actions chosen in it. onCreate builds a transparent frame and adds MPPaySuccessView, passing
 * this dialog as both its pay-success and top-bar listener. It then sizes the view and loads the
 * order, payment and transaction detail before handing them to the view. The view calls back here
 * to email, text or print a receipt, or to close; closing may open the cash drawer before
 * dismissing. currentOrder, currentPayment and transactionDetail are filled by getOrder and read
 * by those later callbacks.
 */
package com.torsabex.quanticpos.dialogs.paymentsuccess

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.PaySuccessListener
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPAuditLogType
import com.torsabex.quanticpos.helpers.MPIntegrationAction
import com.torsabex.quanticpos.helpers.MPIntegrationType
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPrintCopy
import com.torsabex.quanticpos.helpers.MPPrintingCopyTransaction
import com.torsabex.quanticpos.helpers.MPPrintingReceiptType
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.managers.MPCashDrawerManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.managers.MPIntegrationManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPrintTriggerManager
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.model.datamodels.MPPrintReceiptDM
import com.torsabex.quanticpos.receipts.MPPrintableData

/**
 * receiptOptionObject is shared with the print managers and is changed in place by onPrintReceipt.
 * currentOrder and payment may be null; getOrder then loads them from the database.
 */
class MPPaySuccessDialog(
    private val receiptOptionObject: MPPrintReceiptDM,
    private val ctx: Context,
    private var currentOrder: CBOrder?,
    private val payment: CBPayment?,
    private val orderID: String,
    private val checkID: String,
    private val transID: String
) : MPBaseDialog(ctx),
    PaySuccessListener,
    MPCommonDialogTopBar.MPCommonTopBarDialogListener {
    /**
     * Taken from the payment argument when one is given, otherwise looked up by order ID; stays
     * null if neither yields a document.
     */
    private var currentPayment: CBPayment? = null
    lateinit var mainLayout: FrameLayout
    private lateinit var mpPaymentSuccessView: MPPaySuccessView
    /**
     * Copied from orderID in onCreate. An empty value makes getOrder show a toast and load
     * nothing.
     */
    private var currentOrderID: String = ""
    /**
     * Loaded by transID in getOrder and later passed to the view and to the void-receipt builder.
     */
    private var transactionDetail: CBTransactionDetail? = null

    /// region Activity Overrides Methods

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order of these steps matters: setFrameOfView reads mainLayout's size, and getOrder
        // needs mpPaymentSuccessView to exist because it ends by updating that view.
        currentOrderID = orderID
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        mpPaymentSuccessView = MPPaySuccessView(ctx, this, this)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(mpPaymentSuccessView)
        setFrameOfView()
        getOrder()
    }

    /// endregion

    /// region Private Methods
    private fun getOrder() {
        if (currentOrderID.isNotEmpty()) {
            // A passed-in order is kept; the database is queried only when none was supplied.
            if (currentOrder == null) {
                currentOrder = CouchbaseDBHelper.getOrderByOrderID(
                    currentOrderID, MPLocationManager.getLocationID()
                )
            }
            if (payment != null) {
                currentPayment = payment
            }
            if (currentPayment == null) {
                // The find yields checkID itself only if the order has a check with that ID, and
                // "" otherwise. For example, checkID "C1" with no such check in checkList queries
                // with "".
                currentPayment = CouchbaseDBHelper.getPaymentDocumentByOrderID(currentOrderID, MPLocationManager.getLocationID(), currentOrder?.checkList?.find {
                    checkID == it.checkID
                }?.checkID ?: "" )
            }
            // Fetched even when the order and payment were passed in, because nothing else
            // supplies the transaction detail.
            transactionDetail = CouchbaseDBHelper
                .getTransactionDetailForTransID(
                    transID, MPLocationManager.getLocationID()
                )
            mpPaymentSuccessView.updateUiWithOrder(currentOrder, currentPayment, checkID, transactionDetail)
        } else {
            QMessage.showToast("Order ID not found!")
        }
    }

    override fun onSendEmailReceipt(email: String?) {
        // A null address returns at once, without dismissing the dialog.
        email ?: return
        MPExecutionManager
            .sendReceiptOnEmail(email, currentOrderID,
                currentOrder?.checkList?.find {
                    checkID == it.checkID
                }?.checkID ?: "", currentOrder?.customerID ?: "" ) { message ->
                QMessage.hideLoader()
                // A non-empty callback message is shown as it stands; only an empty one counts as
                // success.
                if (message.isNotEmpty()) {
                    QMessage.showToast(message)
                } else {
                    QMessage.showToast("Email sent")
                }
            }
    }

    override fun onSendSmsReceipt(phone: String?) {
        // Works like email: a null number returns at once, and an empty callback message means
        // success. The customer name is formatted before sending.
        phone ?: return
        MPExecutionManager
            .sendReceiptBySms(
                phone, currentOrderID, currentOrder?.checkList?.find {
                    checkID == it.checkID
                }?.checkID ?: "",
                currentOrder?.customerID ?: "",
                (currentOrder?.customerName ?: "").formatName()
            ) { message ->
                QMessage.hideLoader()
                if (message.isNotEmpty()) {
                    QMessage.showToast(message)
                } else {
                    QMessage.showToast("SMS sent")
                }
            }
    }

    override fun onPrintReceipt(copyType: MPPrintCopy?) {
        // A null copy type returns without printing or dismissing.
        copyType ?: return
        // Null when there is no payment or no transaction with this transID.
        val transaction = currentPayment?.transactionList?.find {
            it.transactionID == transID
        }

        // These fields are written into the shared options object before any print call reads it.
        receiptOptionObject.copyType = copyType
        receiptOptionObject.customTrans = transaction
        // The signature receipt is used unless the options are for a refund or the matched
        // transaction is a refund. A null transaction passes this test, so it takes the signature
        // path.
        if (receiptOptionObject.receiptType != MPPrintingReceiptType.REFUNDTRANSACTION && transaction?.transactionType != MPTransactionType.REFUND.rawValue) {
            MPPrintTriggerManager.startPrintingSignatureReceiptWithLastTransactionOnly(ctx, receiptOptionObject)
        } else {
            if (receiptOptionObject.receiptType != MPPrintingReceiptType.REFUNDTRANSACTION && transaction?.transactionType != MPTransactionType.REFUND.rawValue){
                MPPrintableData.createVoidReceipt(
                    context,
                    copyType,
                    currentOrder!!,
                    currentPayment,
                    transactionDetail,
                    currentPayment?.transactionList?.find {
                        transID == it.transactionID
                    },
                    checkID)
            } else {
               // Reached when either the options or the transaction mark a refund. Nothing prints
               // here if currentOrder is null.
               currentOrder?.let {
                   MPPrintTriggerManager.startPrintingRefundReceipt(it
                       , currentPayment, transaction, copyType, checkID, true)
               }
            }
        }

        // Runs after every print path, so the dialog closes once a receipt is requested.
        dismiss()
    }

    override fun onCloseDialog() {
        // The drawer logic applies only to last-transaction and custom-transaction print types;
        // other types just dismiss.
        if (receiptOptionObject.printType == MPPrintingCopyTransaction.LAST_TRANSACTION
            || receiptOptionObject.printType == MPPrintingCopyTransaction.CUSTOM_TRANSACTION
        ) {
            // True only when the configuration enables the drawer on card payments and the last
            // transaction of the options' payment is a credit card.
            var hasCreditCardTrx: Boolean =
            if (MPConfigurationManager.enableDrawerOnCCPayment) {
                receiptOptionObject.paymentObject?.transactionList?.lastOrNull()?.paymentType == MPOrderPayType.CREDIT_CARD.rawValue
            } else {
                false
            }
            // Checks the options' paymentObject, not currentPayment. For example, a last
            // transaction in cash opens the drawer, while a card payment with the setting off does
            // not.
            if (receiptOptionObject.paymentObject?.transactionList?.lastOrNull()?.paymentType == MPOrderPayType.CASH.rawValue || hasCreditCardTrx) {
                // When forceStopCashDrawer is set, the drawer is not opened and no audit log is
                // written.
                if (!receiptOptionObject.forceStopCashDrawer) {
                    MPCashDrawerManager.initializeCashDrawer()

                    val drawerPrinter = MPPrinterManager.getCashDrawerPrinter()
                    // The integration event is sent only when a drawer printer exists and
                    // integration is enabled. The drawer still opens without it.
                    if (drawerPrinter != null && MPIntegrationManager.integrationEnabled) {
                        val integrationModel = MPIntegrationManager.initCommonIntegrationModel()
                        integrationModel.action = MPIntegrationAction.CASH_DRAWER_OPEN
                        integrationModel.cashDrawerID = drawerPrinter.cashDrawerID ?: ""
                        integrationModel.cashDrawerName = drawerPrinter.drawerName
                        integrationModel.drawerReason = "Auto Drawer Open"
                        integrationModel.drawerReasonDescription = "Drawer Open After Cash Payment"
                        MPIntegrationManager.callIntegrationAction(
                            MPIntegrationType.CASH_OPERATION_EVENT,
                            integrationModel
                        )
                    }

                    // The manager's shared audit-log object is filled with this order's
                    // identifiers and saved. The order fields become null when the options carry
                    // no order.
                    val cashDrawerAuditLog = MPCashDrawerManager.cashDrawerAuditLog
                    cashDrawerAuditLog.logType =
                        MPAuditLogType.CASH_TRANSACTION_DRAWER.rawValue
                    cashDrawerAuditLog.orderID = receiptOptionObject.order?.orderID
                    cashDrawerAuditLog.orderNumber = receiptOptionObject.order?.orderNumber
                    cashDrawerAuditLog.refNumber = receiptOptionObject.order?.refNumber
                    cashDrawerAuditLog.checkID = receiptOptionObject.checkID
                    MPCashDrawerManager.saveCashDrawerOpenLog(cashDrawerAuditLog)
                }
            }
        }
        // Runs whether or not the drawer was opened.
        dismiss()
    }

    private fun setFrameOfView() {
        // The content is scaled from mainLayout's measured size. For instance, a measured width of
        // 1000 and a ratio of 0.8 give 800.
        val width = (mainLayout.measuredWidth.toFloat() *
                MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val height = (mainLayout.measuredHeight.toFloat() *
                MPUtility.kDefaultHeightRatioForDialog()).toInt()
        mpPaymentSuccessView.layoutParams = MPUtility.getFrameLayoutParam(
            0, 0, width, height
        ) as ViewGroup.LayoutParams
        (mpPaymentSuccessView.layoutParams as FrameLayout.LayoutParams).gravity =
            Gravity.CENTER
        (mpPaymentSuccessView.layoutParams as FrameLayout.LayoutParams).topMargin =
            MPUtility.kDefaultExtraSmallPadding()
        // Called after the centered layout params are set, so the view lays out its children
        // inside the final frame.
        mpPaymentSuccessView.setFrameOfActivityView()
    }
    /// endregion
}
