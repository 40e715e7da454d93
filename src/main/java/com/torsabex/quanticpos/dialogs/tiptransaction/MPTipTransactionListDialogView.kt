/*
 * Shows the pay transactions of the current payment that can still take a tip, and returns the
 * tapped one through a callback. The caller sets this view's layout params and calls
 * setFrameForViews, which installs the adapter, then calls setTransactionList with the
 * transactions and the tip model. That call loads transaction details from Couchbase and filters
 * cash details by the enableCashTipApply setting, then createDisplayArray fills aryTransDM. A tap
 * reaches clickDelegateToTransactionList, which fills tipTransModel from the matching transaction
 * and detail and calls callBack unless a tip-prompt conflict stops it.
 */
package com.torsabex.quanticpos.dialogs.tiptransaction

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar.MPCommonTopBarDialogListener
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper2
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper3
import com.torsabex.quanticpos.dialogs.tiptransaction.MPTipTransactionListCell.MPTipTransactionListCellDM
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentHelper
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.model.cbmodels.CBUserDefinedPayment

/**
 * Root dialog view: callBack receives the filled tip model, and listenerTopBar goes to the top
 * bar.
 */
class MPTipTransactionListDialogView(private val ctx: Context,
                                     private val callBack: (model: MPTransactionObject) -> Unit,
                                     private val listenerTopBar: MPCommonTopBarDialogListener): MPBaseView(ctx) {
    val vwTopBar:MPCommonDialogTopBar = MPCommonDialogTopBar(ctx,listenerTopBar)
    val vwHeader:MPTipTransactionListHeader = MPTipTransactionListHeader(ctx)
    /**
     * Filled by getTransactionDetail and searched by transactionID when a row is tapped.
     */
    private val aryTransDetail = arrayListOf<CBTransactionDetail>()
    /**
     * Rows the adapter reads directly; createDisplayArray appends to it.
     */
    var aryTransDM = arrayListOf<MPTipTransactionListCellDM>()
    /**
     * Stays null until setTransactionList runs, and while it is null no rows are built.
     */
    private var aryTransaction: ArrayList<CBTransaction>? = null
    /**
     * Model from setTransactionList; the click handler writes into it and then passes it to
     * callBack.
     */
    private var tipTransModel: MPTransactionObject? = null
    private var tblTransactions: RecyclerView = RecyclerView(ctx)
    init {
        designViews()
    }
    /**
     * Child views are added here but get no position until setFrameForViews runs.
     */
    private fun designViews(){
        vwTopBar.setTitleForHeader(localizedString(R.string.apply_tips))
        addView(vwTopBar)
        val mLayoutManager = LinearLayoutManager(ctx)
        tblTransactions.layoutManager = mLayoutManager
        addView(tblTransactions)
        addView(vwHeader)
    }
    /**
     * Reads this view's layoutParams, so they must be set first. The top bar sits at y 0, the
     * header below it, and the list fills the rest: height 600, bar 60 and header 40 give the list
     * y 100 and height 500.
     */
    fun setFrameForViews(){
        val vwWidth = this.layoutParams.width
        val vwHeight = this.layoutParams.height
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, vwWidth, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()
        vwHeader.layoutParams = MPUtility.getConstraintLayoutParam(0, vwTopBar.getRequiredHeight(), vwWidth, vwHeader.getRequiredHeight())
        vwHeader.setFrameOfActivityView()
        tblTransactions.layoutParams = MPUtility.getConstraintLayoutParam(0, vwTopBar.getRequiredHeight() + vwHeader.getRequiredHeight(), vwWidth, vwHeight - (vwTopBar.getRequiredHeight() + vwHeader.getRequiredHeight()))
        setRecyclerView()
    }
    /**
     * Maps each user-defined payment's payType to its enableTip flag for this location; a later
     * entry with the same payType overwrites an earlier one.
     */
    fun createDisplayArray() {
        // A missing key defaults to 1, so cash counts as allowed unless the setting holds another
        // value.
        val isCashAllowed = MPConfigurationManager.getConfigurationIntValueForKey("enableCashTipApply", 1) == 1

        val arrUserPayment = CouchbaseDBHelper.getUserDefinedPaymentMethod(MPLocationManager.getLocationID())
        val paymentTipAllowed = HashMap<String?, Int?>()
        val userIDDicc = HashMap<String, CBUserDefinedPayment>()
        for (itemPay in arrUserPayment) {
            paymentTipAllowed[itemPay.payType] = itemPay.enableTip
            userIDDicc[itemPay.userPaymentID] = itemPay
        }

        aryTransaction?.let {
            for (transaction in it) {
                // A row needs a PAY transaction with an open batch and one of three payment cases:
                // credit card or EBT, a pay type whose tip flag is 1, or cash while cash is
                // allowed.
                if (transaction.transactionType == MPTransactionType.PAY.rawValue) {
                    val isCreditOrEBT = transaction.paymentType == MPOrderPayType.CREDIT_CARD.rawValue || transaction.paymentType == MPOrderPayType.EBT.rawValue
                    val isTipAllowedForPayment = paymentTipAllowed[transaction.paymentType] == 1
                    val isCreditAddEnable = (isCashAllowed && transaction.paymentType == MPOrderPayType.CASH.rawValue)

                    if (isCreditOrEBT || isTipAllowedForPayment || isCreditAddEnable) {
                        if (transaction.batchClosed == 0) {
                            // Get and round the remaining refund amount
                            val currentPayment = tipTransModel?.currentPayment ?: continue
                            val refundDetails = MPPaymentManager.getAllRefundAmount(transaction, currentPayment)
                            val remainingRefundAmt = refundDetails.roundTo2Decimal()
                            val totalPaidAmount = tipTransModel?.currentPayment?.totalAmount?.roundTo2Decimal() ?: 0.0
                            // Check if the transaction can still be refunded
                            if (remainingRefundAmt < totalPaidAmount) {
                                val transDataModel = MPTipTransactionListCell.MPTipTransactionListCellDM()
                                transDataModel.refundAmount = refundDetails
                                transDataModel.transID = transaction.transactionID
                                transDataModel.checkID = MPAddOrderManager.getCurrentCheckID() ?: ""
                                transDataModel.credit = transaction.paidAmount ?: 0.0
                                // Set transaction identifier if payment type is credit card or EBT
                                when (transaction.paymentType) {
                                    MPOrderPayType.CREDIT_CARD.rawValue -> transDataModel.last4 = transaction.cardNumber ?: ""
                                    MPOrderPayType.EBT.rawValue -> transDataModel.last4 = transaction.cardNumber ?: ""
                                    else -> transDataModel.last4 = "N/A"
                                }
                                // Get tip amount from related transaction if available
                                getTipTransactionDocument(transaction, currentPayment)?.let { tipTransaction ->
                                    val refundedAmount = MPPaymentManager.getRefundedAmountForTransIDFromTransList(
                                        tipTransaction.transactionID,
                                        currentPayment.transactionList
                                    )
                                    // Uses the tip-add transaction linked to this one in the
                                    // payment's list: tip = its paid amount minus what was
                                    // refunded against it. Paid 5.00 with 2.00 refunded gives tip
                                    // 3.00 and marks the row as tipped.
                                    transDataModel.tip = (tipTransaction.paidAmount ?: 0.0) - refundedAmount
                                    transDataModel.isTipApplied = 1
                                }
                                aryTransDM.add(transDataModel)
                            }
                        }
                    }
                }
            }
        }

        // The adapter is null if setFrameForViews has not run yet; the adapter installed later
        // still reads aryTransDM, so the rows still appear.
        val tblView = tblTransactions.adapter as? MPTipTransactionListAdapter
        tblView?.notifyDataSetChanged()
    }
    /**
     * Searches the payment's transactionList for the tip-add entry tied to this transaction's ID.
     */
    fun getTipTransactionDocument(transaction:CBTransaction, payment:CBPayment): CBTransaction? {
        return MPPaymentManager.getTipAddTransactions(payment.transactionList, transaction.transactionID)
    }
    /**
     * Each call installs a new adapter that reads the same aryTransDM.
     */
    fun setRecyclerView(){
        tblTransactions.adapter = MPTipTransactionListAdapter()
    }
    /**
     * Finds the tapped row's transaction and detail by transID; a missing match leaves the parent
     * fields null and the terminal strings empty.
     */
    fun clickDelegateToTransactionList(obj : MPTipTransactionListCellDM){
        val transAction = aryTransaction?.firstOrNull{ transaction -> transaction.transactionID == obj.transID}
        val transDetail = aryTransDetail.firstOrNull{transDetails -> transDetails.transactionID == obj.transID}

        // The parent object is created only on the first click. Every click replaces its
        // transaction, detail and terminal fields, and the terminal fields on tipTransModel itself.
        if (tipTransModel?.parentObject == null) {
            tipTransModel?.parentObject = MPTransactionObject()
        }
        tipTransModel?.parentObject?.ccTerminalModel = transDetail?.ccTerminalModel ?: ""
        tipTransModel?.parentObject?.ccTerminalType = transDetail?.ccTerminalType ?: ""
        tipTransModel?.parentObject?.transaction = transAction
        tipTransModel?.parentObject?.transactionDetail = transDetail

        tipTransModel?.refundedAmount = obj.refundAmount

        tipTransModel?.ccTerminalModel = transDetail?.ccTerminalModel ?: ""
        tipTransModel?.ccTerminalType = transDetail?.ccTerminalType ?: ""

        // Total is the row's tip plus its credit: credit 20.00 and tip 3.00 give 23.00.
        tipTransModel?.totalTransAmount = obj.tip + obj.credit

        val parentModel = this.tipTransModel?.parentObject?.transaction

        // For a user-defined gateway with a pay ID, the stored user-defined payment is loaded; a
        // failed lookup leaves the model's earlier value.
        if (parentModel?.gateWay == MPPaymentGateway.USERDEFINED.rawValue && !parentModel.userDefinedPayID.isNullOrEmpty()) {
            val userDefinedPayment = CouchbaseDBHelper2.getUserDefinedPayment(parentModel.userDefinedPayID ?: "", MPLocationManager.getLocationID())
            if (userDefinedPayment != null) {
                tipTransModel?.userDefinedPayment = userDefinedPayment
            }
        }

        // Needs setTransactionList to have run, since the !! throws when tipTransModel is null.
        // The same gateway object goes to both the model and its parent.
        val gatewayObject = MPPaymentManager.getTransactionGatewayObjectFromModel(tipTransModel!!)

        tipTransModel?.gtWayObject = gatewayObject
        tipTransModel?.parentObject?.gtWayObject = gatewayObject

        // Only a row that already has a tip is checked. tipApplied is set before the check, so it
        // stays true even when the method returns early.
        if (obj.tip > 0.0) {
            tipTransModel?.tipApplied = true
            var conflictingTransaction: CBTransaction? = null

            if (aryTransaction != null) {
                // A conflict is a TIPADD transaction whose response type is "sale" in any letter
                // case and whose checkID matches the tapped transaction's.
                conflictingTransaction = aryTransaction?.find { trans ->
                    trans.transactionType == MPTransactionType.TIPADD.rawValue &&
                            trans.responseTransType?.toLower() == "sale" && trans.checkID == (transAction?.checkID)
                }
            }

            // With no gateway object, the conflict check is skipped and the flow goes on to the
            // callback.
            if (gatewayObject != null) {
                val isTipPromptConflict = (MPPaymentHelper.isTipPromptEnabled(gatewayObject.gatewayID)) || (conflictingTransaction != null)
                val isNotQuest = gatewayObject.name != MPPaymentGateway.QUEST.rawValue

                // A gateway tip prompt or a conflicting sale blocks the adjustment unless the
                // gateway is QUEST; the toast shows and callBack is not called.
                if (isTipPromptConflict && isNotQuest) {
                    QMessage.showToast("Tip can not be adjusted with tip prompt.")
                    return
                }
            }
        }

        // Turns the raw transaction type into the enum, using NONE when nothing matches or no
        // transaction was found.
        tipTransModel?.let { it.transactionType = MPTransactionType.values().find { type -> type.rawValue == transAction?.transactionType } ?: MPTransactionType.NONE }

        tipTransModel?.let { callBack(it) }
    }
    /**
     * Stores the model and list, then loads details, which in turn builds the rows; a repeat call
     * adds to the existing arrays.
     */
    fun setTransactionList(transList: ArrayList<CBTransaction>,model : MPTransactionObject){
        this.tipTransModel = model
        aryTransaction = transList
        getTransactionDetail()
    }
    /**
     * Fetches details for every transaction ID at once. Non-cash details are always kept; cash
     * details are kept only when the setting equals 1.
     */
    private fun getTransactionDetail(){
        if(aryTransaction!=null){
        val transactionArr = aryTransaction!!.map { it.transactionID }
        val transactionDetails = CouchbaseDBHelper3.getTransactionDetailForTransIDList(ArrayList(transactionArr),
            MPLocationManager.getLocationID())
            // A missing key defaults to 1 here, as in createDisplayArray, so cash details are kept
            // unless the setting says otherwise.
            val isEnableCashTipApply =
                MPConfigurationManager.getConfigurationIntValueForKey("enableCashTipApply", 1)

        for (transDetails in transactionDetails) {
            val isCashTrans = transDetails.paymentType == MPOrderPayType.CASH.rawValue
            val isProceed = if (isCashTrans) {
                isCashTrans && isEnableCashTipApply == 1
            } else {
                true
            }
            if (isProceed) {
                this.aryTransDetail.add(transDetails)
            }
        }
        // Rows are built only after the details have been collected, and only when a list was set.
        createDisplayArray()
    }
    }
    /**
     * Inner class so it can read aryTransDM and send taps to the outer view.
     */
    inner class MPTipTransactionListAdapter :
        RecyclerView.Adapter<MPTipTransactionListAdapter.MyViewHolder>() {
        inner class MyViewHolder(val viewGrp: MPTipTransactionListCell) :
            RecyclerView.ViewHolder(viewGrp) {
            var mainView = viewGrp

            fun setDataForView(item: MPTipTransactionListCellDM) {
                mainView.setDisplayData(item)
            }

            fun setFrameOfView() {
                mainView.setFrameOfActivityView()
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): MyViewHolder {
            // Each cell sends its tapped data model to clickDelegateToTransactionList.
            val cell =
                MPTipTransactionListCell(parent.context) { item: MPTipTransactionListCellDM ->
                    clickDelegateToTransactionList(item)
                }
            // Width comes from the RecyclerView's measured width, height from the cell's own
            // required height.
            cell.layoutParams =
                MPUtility.getConstraintLayoutParam(0, 0, parent.measuredWidth, cell.getRequiredHeight())
            return MyViewHolder(cell)
        }

        override fun onBindViewHolder(
            holder: MyViewHolder,
            position: Int
        ) {  //set data for view
            // Position indexes aryTransDM directly; data is set before the frame is applied.
            val item = aryTransDM[position]
            holder.setDataForView(item)
            holder.setFrameOfView()
        }

        /**
         * Follows aryTransDM, so notifyDataSetChanged after createDisplayArray picks up the new
         * rows.
         */
        override fun getItemCount(): Int {
            return aryTransDM.size
        }
    }
}
