package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper5
import com.torsabex.quanticpos.dialogs.batchpreauth.MPOpenPreAuthItemView
import com.torsabex.quanticpos.helpers.MPBatchCloseType
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.paymenthelpers.MPDejavooHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPValorHelper
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.cbmodels.CBBatchClose
import com.torsabex.quanticpos.receipts.MPPrintableData
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.batch.MPBatchFragment
import com.torsabex.quanticpos.views.reports.MPBatchReportDM
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object MPBatchCloseManager
{
    enum class MPBatchOptionType
    {
        NONE, CLOSE_BATCH, BATCH_ENQUIRY, LAST_BATCH, BATCH_REPORT, OPEN_PRE_AUTH
    }

    private var isClosingBatch = false
    private var oneShot = false
    // This single document is shared by every close that runs through this object. Each create
    // method overwrites its fields just before saving, and any field a method does not set keeps
    // the value from the previous close.
    private var cbBatchClose = CBBatchClose()

    interface BatchCloseListener
    {
        // The type is fully qualified because the imported MPBatchReportDM is the reports view
        // model, a different class.
        fun didCloseBatch(ctx : Context, batchType : MPBatchCloseType, response : com.torsabex.quanticpos.model.datamodels.MPBatchReportDM)
        fun didEnquiryBatch(response : MPBatchCloseManager.MPBatchEnqTransDM?, error : String?)

    }

    fun startClosingBatchOnValor(ctx : Context?, batchType : MPBatchCloseType, listener : BatchCloseListener?)
    {
        // The stored close type is 2 for AUTO, 3 for ONE_SHOT and 1 for every other type,
        // including MANUAL.
        val batchCloseType = when(batchType)
        {
            MPBatchCloseType.AUTO -> 2
            MPBatchCloseType.ONE_SHOT -> 3
            else -> 1
        }

        // With no credit gateway configured, this returns without calling the listener or showing
        // an error.
        if(MPPaymentGatewayManager.getCreditPaymentGateway() != null)
        {
            MPValorHelper.sendBatchCloseRequestValor { res, error ->

                if (res is Map<*, *>)
                {
                    val responseTimed = MPValorHelper.parseValorBatchResponse(res)

                    // If parsing gives null, nothing else happens: no error is shown and the
                    // listener is never called.
                    if (responseTimed != null)
                    {
                        responseTimed.apply {
                            batchOptionType = MPBatchOptionType.CLOSE_BATCH
                            processed = true
                            success = true
                            gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
                            terminalObj = MPTerminalManager.getTerminalObject()
                        }

                        calculateBatchTotals(true, object : BatchCloseListener
                        {
                            // This init block runs when the listener object is built, which is
                            // before calculateBatchTotals is called, so the close type is already
                            // on the shared document when totals come back.
                            init
                            {
                                cbBatchClose.batchCloseType = batchCloseType
                            }

                            override fun didEnquiryBatch(response : MPBatchEnqTransDM?, error : String?)
                            {
                                if(error != null)
                                {
                                    QMessage.showErrorMessagePrompt(error)

                                    if(batchType == MPBatchCloseType.AUTO)
                                    {
                                        // For AUTO closes, an error whose text contains "6676" is
                                        // shown in the batch screen as the localized
                                        // already-registered message. Any other error text is
                                        // passed through unchanged.
                                        val message = if(error.contains("6676"))
                                        {
                                            localizedString(R.string.mirefen_has_already_been_registered)
                                        } else
                                        {
                                            error
                                        }
                                        updateUIForAutoBatch(message)
                                    }
                                }
                                else
                                {
                                    // This passes the parsed Valor close response on, not the
                                    // enquiry response given to this callback.
                                    this@MPBatchCloseManager.didEnquiryBatchValor(ctx, batchType, responseTimed)
                                }
                            }

                            override fun didCloseBatch(ctx : Context, batchType : MPBatchCloseType, response : com.torsabex.quanticpos.model.datamodels.MPBatchReportDM)
                            {
                                // The response here is the datamodels report, so this call goes to
                                // the overload that takes that type, not the one that takes the
                                // nullable reports type.
                                createBatchCloseDocPrintReceiptValor(ctx, batchType, response)
                                listener?.didCloseBatch(ctx, batchType, response)
                            }
                        })
                    }
                }
                else
                {
                    // The gateway callback may arrive off the main thread, so the error is handled
                    // on Dispatchers.Main. This path runs only when the result is not a Map.
                    CoroutineScope(Dispatchers.Main).launch {

                        valorBatchCloseError(error)
                    }
                }
            }
        }
    }

    // The report may be null, but both print branches use !!. A null report therefore only works
    // when printing is skipped, for example an AUTO close with disableAutoBatchPrintReport set.
    private fun createBatchCloseDocPrintReceiptValor(ctx : Context, batchType : MPBatchCloseType , responseTimed : MPBatchReportDM?)
    {
        cbBatchClose.totalTransactions = responseTimed?.creditCount ?: 0
        cbBatchClose.batchNum = responseTimed?.batchNum
        cbBatchClose.message = responseTimed?.message
        cbBatchClose.mid = responseTimed?.mid
        cbBatchClose.success = 1

        if(batchType == MPBatchCloseType.MANUAL)
        {
            cbBatchClose.source = 1
        }

        // The print setting must be exactly 1 to print. The disable setting counts as on for any
        // non-zero value. A missing key reads as 0 for both.
        val printBatchCloseReceipt = MPConfigurationManager.getConfigurationIntValueForKey("printReceiptAfterBatchClose",0) == 1
        val disableAutoPrint = MPConfigurationManager.getConfigurationIntValueForKey("disableAutoBatchPrintReport",0) != 0


        // In one-shot mode the receipt needs the printReceiptAfterBatchClose opt-in. Otherwise it
        // prints whatever that setting is. In both modes an AUTO close with auto print disabled
        // shows nothing.
        if (oneShot)
        {
            if(printBatchCloseReceipt && !(batchType == MPBatchCloseType.AUTO && disableAutoPrint))
            {
                // Valor receipts are built from the single close response, wrapped in a one-item
                // list.
                val arg = MPPrintableData.getBatchReportPrintableValor(batchType, arrayListOf(responseTimed!!))
                val pair = MPPrintableData.createBatchReportReceipt(ctx, batchType, arg)

                MPDialogManager.showWebViewReportView("", pair.second, pair.first, localizedString(R.string.batch_detail))
            }
        }
        else
        {
            val disableAutoPrintInCaseOfAuto = (batchType == MPBatchCloseType.AUTO && disableAutoPrint)

            if(!disableAutoPrintInCaseOfAuto)
            {
                val arg = MPPrintableData.getBatchReportPrintableValor(batchType, arrayListOf(responseTimed!!))
                val pair = MPPrintableData.createBatchReportReceipt(ctx, batchType, arg)

                MPDialogManager.showWebViewReportView("", pair.second, pair.first, localizedString(R.string.batch_detail))
            }
        }

        // Enquiry and report runs only show data. Only real closes are saved as a batch close
        // document.
        if(batchType != MPBatchCloseType.BATCH_ENQUIRY && batchType != MPBatchCloseType.BATCH_REPORT)
        {
            CouchbaseDBHelper.saveBatchCloseDocument(cbBatchClose)
        }
    }

    ///////////////////////////////////// Dejavoo Batch Close ////////////////////////////////////////////////////

    fun startClosingBatchOnDejavoo(ctx : Context?, batchType: MPBatchCloseType, listener : BatchCloseListener? = null)
    {
        val batchCloseType = when (batchType)
        {
            MPBatchCloseType.AUTO -> 2
            MPBatchCloseType.ONE_SHOT -> 3
            else -> 1
        }

        // Unlike the Valor path, the close type is written before the request is sent, so the
        // failure document also carries it.
        cbBatchClose.batchCloseType = batchCloseType

        if (MPPaymentGatewayManager.getCreditPaymentGateway() != null)
        {
            MPDejavooHelper.startBatchCloseRequest(MPPaymentGatewayManager.getCreditPaymentGateway()!!) { res, error ->

                isClosingBatch = false

                // A null result counts as a failure even when no error is given. "Failed" is used
                // when there is no display message, and a failed-batch document is still written.
                if (error != null || res == null)
                {
                    QMessage.showErrorMessagePrompt(error?.displayMessage ?: "Failed")
                    createBatchCloseDocumentFailedBatchDejavoo(res, MPError(error?.displayMessage ?: "Failed"))
                }
                else
                {
                    val batchReport = MPDejavooHelper.parseDejavooBatchResponse(res)
                    batchReport.batchOptionType = MPBatchOptionType.CLOSE_BATCH
                    batchReport.processed = true
                    batchReport.success = true
                    batchReport.gatewayObj = MPPaymentGatewayManager.getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
                    batchReport.terminalObj = MPTerminalManager.getTerminalObject()

                    // true is passed so the totals run as part of a close. The listener decides
                    // what is saved and printed.
                    calculateBatchTotals(true, object : BatchCloseListener
                    {
                        override fun didEnquiryBatch(response : MPBatchEnqTransDM?, error : String?)
                        {
                            if(error != null)
                            {
                                QMessage.showErrorMessagePrompt(error)

                                // The Dejavoo path forwards the raw error text to the batch
                                // screen, with no message substitution.
                                if(batchType == MPBatchCloseType.AUTO)
                                {
                                    updateUIForAutoBatch(error)
                                }
                            }
                        }

                        override fun didCloseBatch(ctx : Context, batchType : MPBatchCloseType, response : com.torsabex.quanticpos.model.datamodels.MPBatchReportDM)
                        {
                            // The response passed in is ignored. The document, the receipt and the
                            // caller's listener all get the report parsed from the Dejavoo reply.
                            createBatchCloseDocPrintReceiptDejavoo(ctx, batchType, batchReport)
                            listener?.didCloseBatch(ctx, batchType, batchReport)
                        }
                    })
                }
            }
        }
    }

    fun createBatchCloseDocPrintReceiptDejavoo(ctx : Context?, batchType : MPBatchCloseType , responseTimed : com.torsabex.quanticpos.model.datamodels.MPBatchReportDM)
    {
        cbBatchClose.totalTransactions = responseTimed.creditCount
        cbBatchClose.batchNum = responseTimed.batchNum
        cbBatchClose.creditAmount = responseTimed.creditAmount
        cbBatchClose.totalAmount = responseTimed.totalAmount
        // Net deposit is recorded as the same value as totalAmount.
        cbBatchClose.totalNetDeposit = responseTimed.totalAmount
        cbBatchClose.totalRefund = responseTimed.totalRefund
        cbBatchClose.totalTip = responseTimed.totalTip
        cbBatchClose.authAmount = responseTimed.authAmount
        cbBatchClose.totalSurcharge = responseTimed.totalSurcharge

        cbBatchClose.message = responseTimed.message
        cbBatchClose.mid = responseTimed.mid
        cbBatchClose.success = 1

        if(batchType == MPBatchCloseType.MANUAL)
        {
            cbBatchClose.source = 1
        }

        val printBatchCloseReceipt = MPConfigurationManager.getConfigurationIntValueForKey("printReceiptAfterBatchClose",0) == 1
        val disableAutoPrint = MPConfigurationManager.getConfigurationIntValueForKey("disableAutoBatchPrintReport",0) != 0

        if (oneShot)
        {
            if(printBatchCloseReceipt && !(batchType == MPBatchCloseType.AUTO && disableAutoPrint))
            {
                val arg = MPPrintableData.getBatchReportPrintableDejavoo(batchType, arrayListOf(responseTimed))
                val pair = MPPrintableData.createBatchReportReceipt(ctx, batchType, arg)

                MPDialogManager.showWebViewReportView("", pair.second, pair.first, localizedString(R.string.batch_detail))
            }
        }
        else
        {
            val disableAutoPrintInCaseOfAuto = (batchType == MPBatchCloseType.AUTO && disableAutoPrint)

            if(!disableAutoPrintInCaseOfAuto)
            {
                val arg = MPPrintableData.getBatchReportPrintableDejavoo(batchType, arrayListOf(responseTimed))
                val pair = MPPrintableData.createBatchReportReceipt(ctx, batchType, arg)

                MPDialogManager.showWebViewReportView("", pair.second, pair.first, localizedString(R.string.batch_detail))
            }
        }

        if(batchType != MPBatchCloseType.BATCH_ENQUIRY && batchType != MPBatchCloseType.BATCH_REPORT)
        {
            CouchbaseDBHelper.saveBatchCloseDocument(cbBatchClose)
        }
    }

    // Same steps as the Dejavoo document method, but the receipt is built from the all-batch
    // enquiry printable and titled as a batch enquiry.
    fun createAllCloseBatchDocPrintReceipt(ctx : Context?, batchType : MPBatchCloseType , responseTimed : com.torsabex.quanticpos.model.datamodels.MPBatchReportDM)
    {
        cbBatchClose.totalTransactions = responseTimed.creditCount
        cbBatchClose.batchNum = responseTimed.batchNum
        cbBatchClose.creditAmount = responseTimed.creditAmount
        cbBatchClose.totalAmount = responseTimed.totalAmount
        cbBatchClose.totalNetDeposit = responseTimed.totalAmount
        cbBatchClose.totalRefund = responseTimed.totalRefund
        cbBatchClose.totalTip = responseTimed.totalTip
        cbBatchClose.authAmount = responseTimed.authAmount
        cbBatchClose.totalSurcharge = responseTimed.totalSurcharge

        cbBatchClose.message = responseTimed.message
        cbBatchClose.mid = responseTimed.mid
        cbBatchClose.success = 1

        if(batchType == MPBatchCloseType.MANUAL)
        {
            cbBatchClose.source = 1
        }

        val printBatchCloseReceipt = MPConfigurationManager.getConfigurationIntValueForKey("printReceiptAfterBatchClose",0) == 1
        val disableAutoPrint = MPConfigurationManager.getConfigurationIntValueForKey("disableAutoBatchPrintReport",0) != 0

        if (oneShot)
        {
            if(printBatchCloseReceipt && !(batchType == MPBatchCloseType.AUTO && disableAutoPrint))
            {
                val arg = MPPrintableData.getAllBatchEnquiryPrintable(batchType, arrayListOf(responseTimed))
                val pair = MPPrintableData.createAllBatchReportReceipt(ctx, batchType, arg)

                MPDialogManager.showWebViewReportView("", pair.second, pair.first, localizedString(R.string.batch_enquiry))
            }
        }
        else
        {
            val disableAutoPrintInCaseOfAuto = (batchType == MPBatchCloseType.AUTO && disableAutoPrint)

            if(!disableAutoPrintInCaseOfAuto)
            {
                val arg = MPPrintableData.getAllBatchEnquiryPrintable(batchType, arrayListOf(responseTimed))
                val pair = MPPrintableData.createAllBatchReportReceipt(ctx, batchType, arg)

                MPDialogManager.showWebViewReportView("", pair.second, pair.first, localizedString(R.string.batch_enquiry))
            }
        }

        if(batchType != MPBatchCloseType.BATCH_ENQUIRY && batchType != MPBatchCloseType.BATCH_REPORT)
        {
            CouchbaseDBHelper.saveBatchCloseDocument(cbBatchClose)
        }
    }

    private fun createBatchCloseDocPrintReceiptValor(ctx : Context, batchType : MPBatchCloseType , responseTimed : com.torsabex.quanticpos.model.datamodels.MPBatchReportDM)
    {
        cbBatchClose.totalTransactions = responseTimed.creditCount
        cbBatchClose.batchNum = responseTimed.batchNum
        cbBatchClose.creditAmount = responseTimed.creditAmount
        cbBatchClose.totalAmount = responseTimed.totalAmount
        cbBatchClose.totalNetDeposit = responseTimed.totalAmount
        cbBatchClose.totalRefund = responseTimed.totalRefund
        cbBatchClose.totalTip = responseTimed.totalTip
        cbBatchClose.authAmount = responseTimed.authAmount
        cbBatchClose.totalSurcharge = responseTimed.totalSurcharge

        cbBatchClose.message = responseTimed.message
        cbBatchClose.mid = responseTimed.mid
        cbBatchClose.success = 1

        if(batchType == MPBatchCloseType.MANUAL)
        {
            cbBatchClose.source = 1
        }

        val printBatchCloseReceipt = MPConfigurationManager.getConfigurationIntValueForKey("printReceiptAfterBatchClose",0) == 1
        val disableAutoPrint = MPConfigurationManager.getConfigurationIntValueForKey("disableAutoBatchPrintReport",0) != 0

        if (oneShot)
        {
            if(printBatchCloseReceipt && !(batchType == MPBatchCloseType.AUTO && disableAutoPrint))
            {
                val arg = MPPrintableData.getBatchReportPrintableDejavoo(batchType, arrayListOf(responseTimed))
                val pair = MPPrintableData.createBatchReportReceipt(ctx, batchType, arg)

                MPDialogManager.showWebViewReportView("", pair.second, pair.first, localizedString(R.string.batch_detail))
            }
        }
        else
        {
            val disableAutoPrintInCaseOfAuto = (batchType == MPBatchCloseType.AUTO && disableAutoPrint)

            if(!disableAutoPrintInCaseOfAuto)
            {
                val arg = MPPrintableData.getBatchReportPrintableDejavoo(batchType, arrayListOf(responseTimed))
                val pair = MPPrintableData.createBatchReportReceipt(ctx, batchType, arg)

                MPDialogManager.showWebViewReportView("", pair.second, pair.first, localizedString(R.string.batch_detail))
            }
        }

        if(batchType != MPBatchCloseType.BATCH_ENQUIRY && batchType != MPBatchCloseType.BATCH_REPORT)
        {
            CouchbaseDBHelper.saveBatchCloseDocument(cbBatchClose)
        }
    }

    // The message only reaches the batch screen if an MPOrderScreen is on top and its visible
    // fragment is MPBatchFragment. In any other case it is dropped.
    private fun updateUIForAutoBatch(msg : String)
    {
        val topActivity = MPUtility.getTopActivity()

        if(topActivity != null && topActivity is MPOrderScreen)
        {
            val contentFragment = topActivity.visibleFragment

            if(contentFragment is MPBatchFragment)
            {
                contentFragment.onBatchCloseCompleted(msg)
            }
        }
    }

    // Builds one dialog row per transaction in the report. A null transaction list opens the
    // dialog with an empty list.
    private fun createPreAuthListForAMP(ctx : Context, batchType : MPBatchCloseType , responseTimed : com.torsabex.quanticpos.model.datamodels.MPBatchReportDM)
    {
        val aryOpenPreAuths = ArrayList<MPOpenPreAuthItemView.MPOpenPreAuthItemDM>()

        responseTimed.aryTrans?.forEach { currentTransactionItem ->

            val openPreAuthItem = MPOpenPreAuthItemView.MPOpenPreAuthItemDM()
            openPreAuthItem.apply {
                amount = currentTransactionItem.transAmount

                // For example, cardType "VISA" and last4 "1234" give "VISA(1234)". An empty card
                // type shows just "1234".
                if(currentTransactionItem.cardType.isNotEmpty())
                {
                    cardType = "${currentTransactionItem.cardType}(${currentTransactionItem.last4})"
                }
                else
                {
                    cardType = currentTransactionItem.last4
                }

                invoiceNum = currentTransactionItem.invoiceNum
                referenceNumber = currentTransactionItem.referenceNumber

                var localTransaction = CouchbaseDBHelper5.getTransactionDetailByInvoiceNRefNumberNumber(currentTransactionItem.invoiceNum, currentTransactionItem.referenceNumber)

                localTransaction?.let {

                    val localOrder = CouchbaseDBHelper.getOrderByOrderID(localTransaction.orderID, MPLocationManager.locationID)

                    localOrder?.let {

                        // Order fields are filled only when the local transaction and order both
                        // exist and the tab amount is nil or zero. Otherwise the row is shown with
                        // amount, card and reference data only.
                        if(isNilOrZero(localOrder.tabAmountAdjusted))
                        {
                            orderID = localOrder.orderID
                            refNum = localOrder.refNumber
                            orderNum = localOrder.orderNumber
                            transactionDetailID = localTransaction.transactionID
                            // A missing gateway ID is stored as an empty string.
                            gatewayID = localTransaction.gatewayID ?: ""
                        }
                    }
                }
            }

            aryOpenPreAuths.add(openPreAuthItem)
        }

        MPDialogManager.showOpenPreAuthDialog(aryOpenPreAuths)
    }

}
