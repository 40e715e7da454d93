/*
 * Shows the refund dialog for the current order: one row per payment transaction that can be
 * refunded, plus the order's remaining refundable total, and it starts the refund when a row is
 * tapped. setDataForUI takes the current order and loads its payment document.
 * createDisplayArrayFromPayment then builds the rows in aryItems and computes refundableAmount,
 * and setFrameOfActivityView lays out the views and attaches or refreshes the list adapter. A tap
 * comes back through clickToRefundTransactionCell, which checks the gateway, pay type and deposit
 * status, may ask for a reason and an amount, and hands an MPRefundTransactionModel to
 * MPExecutionManager. A completed refund goes through handleCallBackAfterRefund, which stores the
 * returned payment and passes the result to the caller's listener. The adapter reads aryItems
 * directly, so every change to that list must be followed by notifyDataSetChanged.
 */
package com.torsabex.quanticpos.dialogs.refund

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper9
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPCustomerDepositRedeemStatus
import com.torsabex.quanticpos.helpers.MPOrderHelper
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPRefundTransactionType
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPTransactionAction
import com.torsabex.quanticpos.helpers.MPTransactionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPPrintTransactionDM
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBCustomerDeposit
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.model.cbmodels.CBPredefinedReason
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.model.datamodels.MPMultiSelectDM
import com.torsabex.quanticpos.utils.MPTheme
import kotlin.math.abs
import kotlin.math.max

/**
 * empManager is attached to every refund model built here, listener receives the transaction
 * object after each completed refund, and listenersTopBar is passed to the top bar; implementing
 * the cell delegate lets each row send its taps back to this view.
 */
class MPRefundTransactionDialogView(private val ctx: Context, private val empManager: CBEmpRoleAssociation?, private val listener:(cbTransactionObject:MPTransactionObject)->Unit, private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener): MPBaseView(ctx), MPRefundTransactionCell.MPRefundTransactionCellDelegate {

    //region //Variables
    val aryTransactions = ArrayList<MPPrintTransactionDM>()
    var allPayments = ArrayList<CBPayment>()
    /**
     * Maps transactionID to its detail record; it stays null until createDataForRefundScreen runs,
     * and a later detail with the same ID overwrites an earlier one.
     */
    private var dictTransDetail: HashMap<String, CBTransactionDetail>? = null
    /**
     * Order-level amount still open for refund, recomputed by createDisplayArrayFromPayment; it
     * caps the partial-refund entry and is copied into every refund model.
     */
    private var refundableAmount: Double = 0.0
    //endregion

    //region //Private Variable
    private val tvOrderNumValue = MaterialTextView(ctx)
    private val tvOrderNumTitle = MaterialTextView(ctx)
    private val tvRefNumValue = MaterialTextView(ctx)
    private val tvRefNumTitle = MaterialTextView(ctx)
    private val tvRefundableValue = MaterialTextView(ctx)
    private val tvRefundableTitle = MaterialTextView(ctx)
    private lateinit var vwTopBar: MPCommonDialogTopBar
    /**
     * Payment document of the current order and check; handleCallBackAfterRefund replaces it with
     * the payment returned by a refund.
     */
    private var currentPayment: CBPayment? = null
    private var currentOrder: CBOrder? = null
    /**
     * Rows shown by the adapter; position in this list is the row position on screen.
     */
    private var aryItems = ArrayList<MPRefundTransactionCell.MPRefundTransactionCellDM>()
    private var tblTransaction = RecyclerView(ctx)
    private var vwRefundHeader = MPRefundHeaderView(ctx)
    /**
     * Plain container holding the order, reference and refundable labels, measured as one block in
     * setFrameOfActivityView.
     */
    private val headerView = MPBaseView(ctx)
    //endregion

    //region //Init
    init {
        // Views are only built and styled here; sizes are set later because they depend on this
        // view's layoutParams.
        initializeAllView()

    }
    //endregion

    private fun initializeAllView(){
        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)
        addView(vwTopBar)
        headerView.addView(tvOrderNumTitle)
        headerView.addView(tvOrderNumValue)
        headerView.addView(tvRefNumTitle)
        headerView.addView(tvRefNumValue)
        headerView.addView(tvRefundableTitle)
        headerView.addView(tvRefundableValue)
        addView(headerView)
        addView(vwRefundHeader)
        addView(tblTransaction)
        designActivityView()
    }

    /**
     * The order and reference numbers are read once from the current order here, while the
     * refundable label shows zero until createDisplayArrayFromPayment writes the real total.
     */
    private fun designActivityView(){
        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(R.string.refund.localizedString())
        tvOrderNumTitle.typeface = MPTheme.regularFont
        tvOrderNumTitle.setCustomTextSize(R.dimen._7ssp)
        tvOrderNumTitle.text = "${R.string.order.localizedString()} #"
        tvOrderNumTitle.setTextColor(MPTheme.darkGrayColor)
        tvOrderNumValue.typeface = MPTheme.boldFont
        tvOrderNumValue.setCustomTextSize(R.dimen._15ssp)
        tvOrderNumValue.setTextColor(MPTheme.primaryColor)
        tvOrderNumValue.text = MPAddOrderManager.getCurrentOrder()?.orderNumber
        tvRefNumTitle.typeface = MPTheme.regularFont
        tvRefNumTitle.setCustomTextSize(R.dimen._7ssp)
        tvRefNumTitle.text = "${R.string.ref.localizedString()} #"
        tvRefNumTitle.setTextColor(MPTheme.darkGrayColor)
        tvRefNumValue.typeface = MPTheme.boldFont
        tvRefNumValue.setCustomTextSize(R.dimen._15ssp)
        tvRefNumValue.setTextColor(MPTheme.darkColor)
        tvRefNumValue.text = MPAddOrderManager.getCurrentOrder()?.refNumber
        tvRefundableTitle.typeface = MPTheme.regularFont
        tvRefundableTitle.setCustomTextSize(R.dimen._7ssp)
        tvRefundableTitle.text = R.string.refundable_amount.localizedString()
        tvRefundableTitle.setTextColor(MPTheme.darkGrayColor)
        tvRefundableValue.typeface = MPTheme.boldFont
        tvRefundableValue.setCustomTextSize(R.dimen._15ssp)
        tvRefundableValue.text = 0.0.getAmountWithCurrency()
        tvRefundableValue.setTextColor(MPTheme.darkColor)
        headerView.setPadding(MPUtility.kDefaultInternalMediumPadding(), MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.kDefaultInternalMediumPadding(), MPUtility.kDefaultInternalSmallPadding())
        headerView.setBackgroundColor(MPTheme.whiteColor)
        // Lets the dialog view itself take focus, including in touch mode.
        this.isFocusable = true
        this.isFocusableInTouchMode = true
    }

    /**
     * this.layoutParams must already hold the dialog's width and height, because they are read
     * directly. Sections stack vertically: with a top bar of 60, a measured header of 80 and a
     * refund header of 40, the list starts at y 180 and is fullHeight minus 180 tall.
     */
    fun setFrameOfActivityView() {
        val fullWidth = this.layoutParams.width
        val fullHeight = this.layoutParams.height

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0,
                0, fullWidth, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()

        // Running y offset; each section placed below adds its height to it.
        var refViewHeight: Int = vwTopBar.getRequiredHeight()
        tvOrderNumValue.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        tvOrderNumValue.layoutParams = MPUtility.getConstraintLayoutParam(0, 0,
                tvOrderNumValue.measuredWidth, tvOrderNumValue.measuredHeight)

        tvOrderNumTitle.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // Each label column puts the small title directly under its large value.
        tvOrderNumTitle.layoutParams = MPUtility.getConstraintLayoutParam(0,
                tvOrderNumValue.measuredHeight, tvOrderNumTitle.measuredWidth, tvOrderNumTitle.measuredHeight)

        // The header gets no height here; its height comes from the measure pass below.
        headerView.layoutParams = MPUtility.getConstraintLayoutParam(0, refViewHeight, fullWidth)

        // The reference column starts after the wider of the two order labels plus small padding,
        // e.g. widths 90 and 120 with padding 8 give x 128.
        val refHorMove = max(tvOrderNumTitle.measuredWidth, tvOrderNumValue.measuredWidth) + MPUtility.kDefaultInternalSmallPadding()
        tvRefNumValue.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        tvRefNumValue.layoutParams = MPUtility.getConstraintLayoutParam(refHorMove,
                0, tvRefNumValue.measuredWidth, tvRefNumValue.measuredHeight)

        tvRefNumTitle.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        tvRefNumTitle.layoutParams = MPUtility.getConstraintLayoutParam(refHorMove,
                tvRefNumValue.measuredHeight, tvRefNumTitle.measuredWidth, tvRefNumTitle.measuredHeight)

        tvRefundableValue.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // Right-aligns the value inside headerView by taking off the medium padding it has on both
        // sides; e.g. width 800, padding 16 and label 100 give x 668, ending at the 768 inner
        // width.
        tvRefundableValue.layoutParams = MPUtility.getConstraintLayoutParam(fullWidth - tvRefundableValue.measuredWidth - (2 * MPUtility.kDefaultInternalMediumPadding()),
                0, tvRefundableValue.measuredWidth, tvRefundableValue.measuredHeight)

        tvRefundableTitle.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        tvRefundableTitle.layoutParams = MPUtility.getConstraintLayoutParam(fullWidth - tvRefundableTitle.measuredWidth - (2 * MPUtility.kDefaultInternalMediumPadding()),
                tvRefundableValue.measuredHeight, tvRefundableTitle.measuredWidth, tvRefundableTitle.measuredHeight)

        // Width capped at the dialog width and height left open, so the header takes the height
        // its labels need.
        var widthMeasureSpecHead = View.MeasureSpec.makeMeasureSpec(fullWidth, View.MeasureSpec.AT_MOST)
        var heightMeasureSpecSpecHead = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        headerView.measure(widthMeasureSpecHead, heightMeasureSpecSpecHead)

        refViewHeight += headerView.measuredHeight

        val refViewReq: Int = vwRefundHeader.getRequiredHeight()
        vwRefundHeader.layoutParams = MPUtility.getConstraintLayoutParam(0, refViewHeight, fullWidth, refViewReq)
        vwRefundHeader.setFrameOfActivityView()

        refViewHeight += refViewReq

        // The list takes whatever height remains below the fixed sections.
        tblTransaction.layoutParams = MPUtility.getConstraintLayoutParam(0, refViewHeight, fullWidth, fullHeight - refViewHeight)
        setupRecyclerView()
    }

    /**
     * The first call configures the list and creates the adapter; later calls only refresh it, so
     * the layout manager and flags are set once.
     */
    private fun setupRecyclerView(){
        if(tblTransaction.adapter == null){
            tblTransaction.clipToPadding = false
            tblTransaction.isNestedScrollingEnabled = false
            // Rows do not take focus, so focus stays with the dialog view.
            tblTransaction.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            tblTransaction.layoutManager = LinearLayoutManager(ctx)
            tblTransaction.adapter = MPRefundTransactionAdapter(this)
        } else {
            (tblTransaction.adapter as? MPRefundTransactionAdapter)?.notifyDataSetChanged()
        }
    }

    /**
     * Missing order, location or check IDs are passed as empty strings. If no payment is found,
     * rows stay empty and currentPayment keeps its earlier value, but layout still runs.
     */
    private fun getAllTransactionList(){
        aryItems.clear()
        CouchbaseDBHelper.getPaymentDocumentByOrderID(currentOrder?.orderID ?: "", currentOrder?.locationID
                ?: "", MPAddOrderManager.getCurrentCheckID()
                ?: "")?.let { it ->
                currentPayment = it
                // Runs only when a payment document was found.
                createDataForRefundScreen()
        }
        setFrameOfActivityView()
    }

    /**
     * Rows and the refundable total are built first; the detail lookup is skipped when the payment
     * has no transaction list.
     */
    private fun createDataForRefundScreen(){
        createDisplayArrayFromPayment(currentPayment, currentOrder)
        val transactionList = currentPayment?.transactionList ?: return
        // All IDs are gathered so the details come back in a single query.
        val aryTransIDS = ArrayList<String>()
        transactionList.forEach { action ->
            aryTransIDS.add(action.transactionID)
        }
        dictTransDetail = HashMap()
        CouchbaseDBHelper.getTransactionDetailListByID(aryTransIDS, currentPayment?.locationID
                ?: "").forEach { action ->
                dictTransDetail!![action.transactionID] = action
        }
    }

    /**
     * Produces one row per PAY transaction that is not for settle and tallies paid amount,
     * surcharge and refunds. Example: PAY 50 with surcharge 2 and a linked REFUND 10 with
     * surcharge 0.5 give amount 50, surcharge 2 minus 0.5 = 1.5, refunded 10, total 41.5.
     */
    private fun createDisplayArrayFromPayment(payment: CBPayment?, order: CBOrder?) {
        aryItems.clear()
        val transactionList = payment?.transactionList
        var totalRefunded = 0.0
        var surCharge = 0.0
        var amount = 0.0
        // With no payment or transaction list nothing is tallied and the refundable total becomes
        // zero.
        if (payment != null && transactionList != null) {
            for (transaction in transactionList) {
                if (transaction.transactionType == MPTransactionType.PAY.rawValue &&
                    transaction.isForSettle == 0) {
                    val transModel = MPRefundTransactionCell.MPRefundTransactionCellDM().apply {
                        orderID = payment.orderID
                        transactionID = transaction.transactionID
                        totalAmount = transaction.paidAmount ?: 0.0
                        transSurcharge = transaction.surChargeFee
                        roundOfDiff = transaction.roundUpDiff
                        ccDigit = transaction.cardNumber ?: ""
                        batchClosed = transaction.batchClosed
                        dateTime = transaction.dateCreated ?: 0.0
                        // A raw payment type with no matching enum value falls back to NONE; the
                        // gateway lookup below works the same way.
                        payType = MPOrderPayType.values().firstOrNull {
                            it.rawValue == transaction.paymentType
                        } ?: MPOrderPayType.NONE
                        refNum = order?.refNumber ?: ""
                        orderNum = order?.orderNumber ?: ""
                        isClosed = order?.isClosed ?: 0
                        batchClosed = transaction.batchClosed
                        userDefinePayID = transaction.userDefinedPayID ?: ""
                        gateWay = MPPaymentGateway.values().firstOrNull {
                            it.rawValue == transaction.gateWay
                        } ?: MPPaymentGateway.NONE

                        // The surcharge label comes from the gateway's surcharge name, else its
                        // reward name; it stays unset when the gateway is not found.
                        if (transaction.gatewayID != null) {
                            MPPaymentGatewayManager.getCurrentGatewayByID(
                                transaction.gatewayID!!
                            )?.let { gateway ->
                                if (gateway.surCharge != null) {
                                    surchargeLabel = gateway.surCharge?.displayName
                                } else if (gateway.rewardObject != null) {
                                    surchargeLabel = gateway.rewardObject?.displayName
                                }
                            }
                        }
                    }

                    var refAmnt = 0.0
                    var refSurcharge = 0.0
                    // Only REFUND transactions whose parent is this payment count against this
                    // row.
                    transactionList.filter { action ->
                        action.parentTransactionID == transaction.transactionID &&
                                action.transactionType == MPTransactionType.REFUND.rawValue
                    }.forEach { it1 ->
                        refAmnt += it1.paidAmount ?: 0.0
                        refSurcharge += it1.surChargeFee ?: 0.0
                    }

                    // The cash-discount flag is looked up only for cash payments, using the check
                    // named by the payment's checkID.
                    if (transaction.paymentType == MPOrderPayType.CASH.rawValue && order != null) {
                        MPAddOrderManager.getCheckFromOrder(order, payment.checkID)?.let {
                            transModel.cashDiscountApplied = MPOrderHelper.isCashDiscountApplied(it)
                        }
                    }

                    transModel.refundedAmount = refAmnt
                    totalRefunded += refAmnt

                    val roundOfDiff = transaction.roundUpDiff ?: 0.0
                    val surChargeFee = transaction.surChargeFee ?: 0.0
                    // Per-row remaining amount, e.g. 50 paid plus 2 surcharge, minus 0.5 refunded
                    // surcharge and 10 refunded, plus 0 rounding, gives 41.5.
                    transModel.refundableAmnt =
                        transModel.totalAmount + surChargeFee - refSurcharge - refAmnt + roundOfDiff

                    //region //Deposit Handling
                    if (MPCommonFunctions.isCustomerDepostEnabled() == 1) {
                        if (MPAddOrderManager.getDepositCartItemFromOrder(order) != null) {
                            transModel.isForDeposit = 1
                            transModel.payType = MPOrderPayType.DEPOSIT
                            var customerDeposit: CBCustomerDeposit? = null

                            // The deposit record is only looked up for an order with a customer
                            // ID.
                            if (order?.customerID?.isNotEmpty() == true) {
                                customerDeposit = CouchbaseDBHelper.getCustomerDepositFor(
                                    order.locationID
                                        ?: "", order.orderID ?: "", order.customerID ?: ""
                                )
                            }
                            if (customerDeposit != null) {
                                transModel.customerDeposit = customerDeposit
                                // This replaces the running refunded total with the deposit amount
                                // minus its balance, e.g. 100 and 30 give 70, rather than adding
                                // to it.
                                totalRefunded = (customerDeposit.amount
                                        ?: 0.0) - (customerDeposit.balanceAmount ?: 0.0)
                            }
                        }
                    }
                    //endregion

                    amount += (transaction.roundUpDiff ?: 0.0) + (transaction.paidAmount ?: 0.0)
                    // The order total counts the paid amount plus the rounding difference, with
                    // surcharge kept in its own sum.
                    surCharge += (transaction.surChargeFee ?: 0.0)

                    //region //Tip Handling
                    val tipTrans = MPPaymentManager.getTipTransactions(
                            transactionList,
                            transaction.transactionID
                    )
                    // A tip counts only when its paid amount is above zero; any refund recorded
                    // against the tip's ID marks it as refunded.
                    if (tipTrans != null && (tipTrans.paidAmount ?: 0.0) > 0.0) {
                        transModel.isTipApplied = 1
                        transModel.tipTransactionID = tipTrans.transactionID
                        transModel.tipAmount = tipTrans.paidAmount ?: 0.0
                        transModel.tipSurcharge = tipTrans.surChargeFee

                        val amntTipRefunded = MPPaymentManager.getRefundedAmountForTransIDFromTransList(
                            tipTrans.transactionID,
                                transactionList
                        )

                        if (amntTipRefunded > 0.0) {
                            transModel.isTipRefunded = 1
                        } else {
                            transModel.isTipRefunded = 0
                        }
                    } else {
                        transModel.isTipApplied = 0
                        transModel.tipAmount = 0.0
                        transModel.isTipRefunded = 0
                    }
                    //endregion
                    aryItems.add(transModel)
                } else if (transaction.transactionType == MPTransactionType.REFUND.rawValue ||
                    transaction.transactionType == MPTransactionType.RETURN.rawValue) {
                    // The surcharge of every REFUND or RETURN is taken off the surcharge sum,
                    // whether or not it is linked to a payment.
                    val surChargeFee = transaction.surChargeFee ?: 0.0
                    surCharge -= surChargeFee
                    // Refunds linked to a parent payment are already counted with that payment
                    if (transaction.parentTransactionID.isNullOrEmpty()) {
                        // abs makes this count the same whether the refund is stored as a positive
                        // or negative amount.
                        totalRefunded += abs(transaction.paidAmount ?: 0.0)
                    }
                }
            }
        }
        // e.g. amount 50, refunded 10 and surcharge 1.5 give 41.5; abs keeps the displayed total
        // non-negative.
        refundableAmount = abs((amount - totalRefunded) + surCharge)
        tvRefundableValue.text = refundableAmount.getAmountWithCurrency()
    }

    /**
     * Adds a bar-tab authorization row when the order has a tab transaction whose detail is found
     * and not yet marked refunded. The row is appended, so any later rebuild of aryItems drops it;
     * call it after setDataForUI.
     */
    fun createAuthAmountRowIfValid(order: CBOrder?) {
        val transDet = if (order?.tabTransactionID?.isNotEmpty() == true) CouchbaseDBHelper.getTransactionDetailForTransID(
            order.tabTransactionID!!, order.locationID) else null

        if (transDet != null && transDet.isBarTabRefunded.isNilOrZero()) {
            val transModel = MPRefundTransactionCell.MPRefundTransactionCellDM().apply {
                orderID = order?.orderID ?: ""
                transactionID = order?.tabTransactionID ?: ""
                totalAmount = transDet.amount ?: 0.0
                ccDigit = transDet.maskedCardNumber ?: ""
                // The batch flag comes from the order, not from the transaction detail.
                batchClosed = order?.batchClosed ?: 0
                dateTime = transDet.dateCreated ?: 0.0
                payType = MPOrderPayType.values().firstOrNull {
                    it.rawValue == transDet.paymentType
                } ?: MPOrderPayType.NONE
                refNum = order?.refNumber ?: ""
                orderNum = order?.orderNumber ?: ""
                isClosed = order?.isClosed ?: 0
                gateWay = MPPaymentGateway.values().firstOrNull {
                    it.rawValue == transDet.gateWay
                } ?: MPPaymentGateway.NONE
                // Sends a tap on this row to the tab refund path instead of the normal refund
                // path.
                isForAuthRefund = true
            }
            aryItems.add(transModel)
        }
        (tblTransaction.adapter as? MPRefundTransactionAdapter)?.notifyDataSetChanged()
    }

    /**
     * The entry limit is the smaller of the row's unrefunded amount and the order total, e.g. 50
     * minus 10 gives 40, and an order total of 30 caps it at 30.
     */
    private fun openPartialRefundEnterPopup(model: MPRefundTransactionCell.MPRefundTransactionCellDM) {
        var refundable = model.totalAmount - model.refundedAmount
        refundable = if (refundable > this.refundableAmount) {
            this.refundableAmount
        } else {
            refundable
        }

        MPDialogManager.showAmountEnterDialog(R.string.enter_amount.localizedString(), object: AmountListener{
            override fun onAmountEnter(amount: Double) {
                // The typed amount is stored on the row so getTransactionModelFromCellModel copies
                // it into the refund model.
                model.amount = amount
                val transTion = getTransactionModelFromCellModel(model)
                // The reason chosen earlier reaches this model through model.reason, set before
                // this popup opened.
                MPExecutionManager.doCodeToPerformRefundTransaction(transTion, MPRefundTransactionType.PARTIAL_REFUND) { isCompleted, resposne, cbTransactionObject ->
                    if(cbTransactionObject != null && isCompleted) {
                        this@MPRefundTransactionDialogView.handleCallBackAfterRefund(cbTransactionObject)
                    }
                    // Local order updating restarts after every refund attempt, whether or not it
                    // completed.
                    MPAddOrderManager.startLocalOrderUpdating()
                }

            }
        }, MPAmountPadType.NUMBERDECIMAL, null, refundable)

    }

    //region //Delegate Methods
    override fun clickToRefundTransactionCell(model: MPRefundTransactionCell.MPRefundTransactionCellDM?, clickType: MPRefundTransactionType) {
        // Taps arrive here from the cells; a null row is ignored. Checks run in order:
        // user-defined refund switch, gift gateways, deposit status, then partial, tab or full
        // refund.
        model?: return
        // The user-defined method is matched by payment ID within the current location; if none
        // matches, no check is made and the refund continues.
        if(model.gateWay == MPPaymentGateway.USERDEFINED){
            val paymentMethod = CouchbaseDBHelper.getUserDefinedPaymentMethod(MPLocationManager.getLocationID()).firstOrNull{ payment ->
                payment?.userPaymentID == model.userDefinePayID
            }
            if(paymentMethod != null){
                if(paymentMethod.enableRefund == 0){
                    QMessage.showToast("${R.string.refund_cannot_be_performed_for.localizedString()} ${paymentMethod.name} ${R.string.transactions.localizedString().toLower()}")
                    return
                } else {
                    model.userDefined = paymentMethod
                }

            }
        }
        // METISGIFT is refused for every pay type, while DEJAVOO is refused only when the pay type
        // is GIFT.
        if(model.gateWay != MPPaymentGateway.METISGIFT){

            if(model.gateWay != MPPaymentGateway.DEJAVOO || model.payType != MPOrderPayType.GIFT){
                // Only deposit rows carry a customerDeposit, so other rows pass this check.
                model.customerDeposit?.let {
                    if(it.redeemStatus == MPCustomerDepositRedeemStatus.REDEEMED.rawValue){
                        QMessage.showToast(R.string.redeemed_deposit_cannot_be_refunded.localizedString())
                        return
                    } else if(it.redeemStatus == MPCustomerDepositRedeemStatus.REFUNDED.rawValue){
                        QMessage.showToast(R.string.deposit_already_refunded.localizedString())
                        return
                    }
                }
                // The amount popup opens when a reason was picked, or on skip or cancel if a
                // reason is not required, in which case the reason is null.
                if(clickType == MPRefundTransactionType.PARTIAL_REFUND){
                    this.validateAndApplyRefund(model){isSuccess, reason->
                        if(isSuccess || MPConfigurationManager.makeRefundReasonRequired == false){
                            model.reason = reason
                            this.openPartialRefundEnterPopup(model)
                        }
                    }
                } else {
                    // Tab rows skip the reason prompt; on success the row is removed by
                    // transaction ID and the caller's listener is not invoked.
                    if(model.isForAuthRefund) {
                        MPExecutionManager.doRefundForTab(ctx, model.transactionID) { isCompleted, resposne, cbTransactionObject ->
                            if (isCompleted) {
                                aryItems.removeAll {
                                    it.transactionID == model.transactionID
                                }
                                (tblTransaction.adapter as? MPRefundTransactionAdapter)?.notifyDataSetChanged()
                            }
                        }
                    } else {
                        this.validateAndApplyRefund(model){isSuccess, reason ->
                            if(isSuccess || MPConfigurationManager.makeRefundReasonRequired == false){
                                // setReason below overrides the reason copied from the row, which
                                // this path never updates.
                                val transTion = getTransactionModelFromCellModel(model)
                                transTion.setEmpManager(this.empManager)
                                transTion.setReason(reason)
                                // clickType is passed through unchanged, so the refund type
                                // matches the action tapped on the cell.
                                MPExecutionManager.doCodeToPerformRefundTransaction(transTion, clickType) { isCompleted, resposne, cbTransactionObject ->
                                    if(cbTransactionObject != null && isCompleted) {
                                        this@MPRefundTransactionDialogView.handleCallBackAfterRefund(cbTransactionObject)
                                    }
                                    MPAddOrderManager.startLocalOrderUpdating()
                                }
                            }
                        }
                    }

                }
            }else{
                QMessage.showToast(R.string.you_cannot_process_the_gift_card_refunds.localizedString())
            }
        } else {
            QMessage.showToast(R.string.you_cannot_process_the_gift_card_refunds.localizedString())
        }
    }

    /**
     * With no reasons for the location, completion runs at once with true and null. Otherwise a
     * single-select list is shown and completion gets the matching reason or false. Without a top
     * activity completion never runs and no refund starts.
     */
    private fun validateAndApplyRefund(model: MPRefundTransactionCell.MPRefundTransactionCellDM, completion: (Boolean, CBPredefinedReason?) -> Unit) {
        val aryReasons = CouchbaseDBHelper9.getRefundReasonsForLocationID(MPLocationManager.getLocationID())
        if(aryReasons.isNotEmpty()) {
            val aryMultiSelect = ArrayList<MPMultiSelectDM>()
            for (objReason in aryReasons) {
                val multiSelect = MPMultiSelectDM()
                multiSelect.identifier = objReason.reasonID
                multiSelect.name = objReason.reason.formatName()
                multiSelect.showCheckBox = false
                // Tags the items so the shared list dialog can tell refund reasons apart.
                multiSelect.type = "refund_reason"
                // Skip is offered only when the configuration does not require a reason.
                multiSelect.showSkip = !MPConfigurationManager.makeRefundReasonRequired
                aryMultiSelect.add(multiSelect)
            }
            MPUtility.getTopActivity()?.let {
                MPDialogManager.showCommonSelectListDialog(aryMultiSelect,
                        R.string.refund_reason.localizedString(), it,
                        if (MPConfigurationManager.makeRefundReasonRequired) {
                            R.string.please_select_one_option_to_proceed.localizedString()
                        } else {
                            ""
                        }, object : CommonListeners {
                    override fun onSingleItemSelect(model: MPMultiSelectDM) {
                        // Maps the selected item back to its reason by ID; an ID not found reports
                        // false.
                        val reason = aryReasons.firstOrNull { it?.reasonID == model.identifier }
                        if (reason != null) {
                            completion(true, reason)
                        } else {
                            completion(false, null)
                        }
                    }

                    // Dismissing the list reports false, which still lets the refund go ahead when
                    // a reason is optional.
                    override fun onNegative() {
                        completion(false, null)
                    }
                })
            }
        }else{
            completion(true, null)
        }
    }
    //endregion

    fun getTransactionModelFromCellModel(cellDM: MPRefundTransactionCell.MPRefundTransactionCellDM): MPRefundTransactionModel {
        // Mixes dialog state (refundable total, current order from MPAddOrderManager, current
        // payment, manager) with the row's fields; row fields not set here, such as the surcharge
        // and rounding values, are not carried into the model.
        val transTion = MPRefundTransactionModel()
        transTion.setRefundableAmount(this.refundableAmount)
        transTion.setCurrentOrder(MPAddOrderManager.getCurrentOrder())
        transTion.setCurrentPayment(this.currentPayment)
        transTion.setAmount(cellDM.amount)
        transTion.setBatchClosed(cellDM.batchClosed)
        transTion.setCcDigit(cellDM.ccDigit)
        transTion.setDateTime(cellDM.dateTime)
        transTion.setGateWay(cellDM.gateWay)
        transTion.setClosed(cellDM.isClosed)
        transTion.setTipApplied(cellDM.isTipApplied)
        transTion.setTipRefunded(cellDM.isTipRefunded)
        transTion.setOrderID(cellDM.orderID)
        transTion.setOrderNum(cellDM.orderNum)
        transTion.setPayType(cellDM.payType)
        transTion.setRefNum(cellDM.refNum)
        transTion.setRefundedAmount(cellDM.refundedAmount)
        transTion.setSplitCount(cellDM.splitCount)
        transTion.setTipAmount(cellDM.tipAmount)
        transTion.setTipTransactionID(cellDM.tipTransactionID)
        transTion.setTotalAmount(cellDM.totalAmount)
        transTion.setTransactionID(cellDM.transactionID)
        transTion.setUserDefined(cellDM.userDefined)
        transTion.setUserDefinePayID(cellDM.userDefinePayID)
        transTion.setForDeposit(cellDM.isForDeposit)
        transTion.setReason(cellDM.reason)
        transTion.setEmpManager(this.empManager)
        return transTion
    }

    fun handleCallBackAfterRefund(model: MPTransactionObject){
        // The returned payment is stored and pushed to MPPaymentManager before the listener runs,
        // so the listener sees the updated payment. The rows themselves are not rebuilt here.
        this.currentPayment = model.currentPayment
        MPPaymentManager.setPaymentObject(currentPayment)
        if(model.currentAction == MPTransactionAction.FULLREFUND) {
            if(model.currentOrder?.doorDashID?.isNotEmpty() == true
            && model.currentOrder?.serviceAreaType != MPServiceAreaType.DELIVERY.rawValue){

            }
        }
        // The caller receives every completed partial or full refund from this point.
        this.listener(model)
    }

    /**
     * Entry point after the dialog is sized; nothing happens when there is no current order, and
     * the loading that follows also performs layout.
     */
    fun setDataForUI(){
        MPAddOrderManager.getCurrentOrder()?.let {
            this.currentOrder = it;
            getAllTransactionList()
        }
    }

    /**
     * As an inner class it reads the dialog's aryItems directly; listener is the dialog itself,
     * handed to each cell.
     */
    inner class MPRefundTransactionAdapter(private val listener: MPRefundTransactionCell.MPRefundTransactionCellDelegate) : RecyclerView.Adapter<MPRefundTransactionAdapter.MyViewHolder>() {


//region //constructors and initializing Views of RecyclerView
        inner class MyViewHolder(val viewGrp: MPRefundTransactionCell): RecyclerView.ViewHolder(viewGrp) {
            var mainView: MPRefundTransactionCell
            init {
                // mainView and viewGrp refer to the same cell.
                mainView = viewGrp
                initializeAllViews(viewGrp.context)
            }

            private fun initializeAllViews(ctx: Context){


            }

            /**
             * Binding and framing are split so the frame is computed after the row's data is set.
             */
            fun setDataForView(item: MPRefundTransactionCell.MPRefundTransactionCellDM) {
                mainView.setDataForCellWith(item)
            }

            fun setFrameOfView(){
                mainView.setFrameOfActivityView()
            }
        }
        //endregion


        //region //Override Methods for Adapter
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            // Each cell is sized to the list's width and the height the cell reports it needs.
            val viewToreturn = MPRefundTransactionCell(parent.context, this.listener)
            (viewToreturn).let {
                it.setLayoutParams(MPUtility.getConstraintLayoutParam(0,0,parent.width, it.getRequiredHeight()))
            }
            return MyViewHolder(viewToreturn)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // The name is rebuilt on every bind from the position, so rows renumber after a
            // removal; the third row shows "Transaction 3".
            aryItems[position].transactionName = R.string.transaction.localizedString() + " ${position+ 1}"
            holder.setDataForView(aryItems[position])
            // The frame is set after the data so the layout uses the bound content.
            holder.setFrameOfView()
        }

        override fun getItemCount(): Int {
            // The row count always matches aryItems, which is why every change to it must be
            // followed by a refresh.
            return aryItems.size
        }
        //endregion
    }
}
