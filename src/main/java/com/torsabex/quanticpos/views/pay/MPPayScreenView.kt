/*
 * Builds the pay screen, which has a top bar and a scrolling area below it holding the tender
 * number pad, two half-width action buttons with icon glyphs over them, and a list of extra
 * payment options. Construction creates and styles the views, resets the entered amount, takes a
 * payment lock on the current order and opens two PosLink connections. setFrameOfActivityView must
 * run once layoutParams carry pixel sizes, because it positions every child by hand and fills the
 * list. Taps on list rows go through onOtherPaymentClicked, which checks order state before
 * handing off to MPPaymentManager and its helpers. The pay-only path asks for cash or card on an
 * internal display, an external display or the terminal, and detaching clears the connections and
 * releases the lock.
 */
package com.torsabex.quanticpos.views.pay

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.callbacks.TenderAmountListener
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.dialogs.loader.MPLoaderView
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPModuleKey
import com.torsabex.quanticpos.helpers.MPOrderHelper
import com.torsabex.quanticpos.helpers.MPOrderHelper2
import com.torsabex.quanticpos.helpers.MPOrderHelper3
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentAction
import com.torsabex.quanticpos.helpers.MPPaymentButtonType
import com.torsabex.quanticpos.helpers.MPPaymentCreditEntryType
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPPaymentHelper2
import com.torsabex.quanticpos.helpers.MPPaymentScreenOption
import com.torsabex.quanticpos.helpers.MPSaleScreenAction
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.lighterColor
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPDocLockManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentHelper
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.cbmodels.CBCustomerDeposit
import com.torsabex.quanticpos.model.datamodels.MPPayOptionDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.catalogue.CatalogueListener
import com.torsabex.quanticpos.views.pay.payoptions.MPPayOptionItemView
import com.pax.poslink.ManageRequest
import com.pax.poslink.ManageResponse
import com.pax.poslink.PosLink
import com.pax.poslink.poslink.POSLinkCreator
import java.lang.ref.WeakReference

/**
 * The num pad is built with this object as both of its listeners, so the override methods near the
 * end of the class receive its callbacks. onOtherPaymentClicked also receives taps from the option
 * list adapter.
 */
class MPPayScreenView(private val ctx: Context, private val topBarListener : MPPayScreenTopBar.MPCommonTopBarDialogListener): MPBaseView(ctx), TenderAmountListener,
    CatalogueListener, MPPayScreenNumPadView.MPPayViewListener {

    /**
     * The four lateinit views are assigned at the start of initializeAllView, before
     * designActivityView or any layout code reads them.
     */
    private lateinit var vwTopBar: MPPayScreenTopBar
    private lateinit var scrollView: NestedScrollView
    private lateinit var contentView: MPBaseView
    private lateinit var rvItems: RecyclerView
    /**
     * Shared backing list for the adapter. setupRecyclerView refills it, refreshBtnNames changes
     * the surcharge row's text, and the REMOVE_SURCHARGE branch reads that text for its dialog
     * title.
     */
    private val itemList = ArrayList<MPPayOptionDM>()

    /**
     * Assigned in init before initializeAllView runs, because initializeAllView adds this view to
     * contentView.
     */
    private val amountPadView: MPPayScreenNumPadView
    /**
     * Built on the first setupRecyclerView call only. Later calls reuse it and just notify it of
     * the reloaded list.
     */
    private var adapter : MPAdapterPayOption ?= null
    /**
     * Each button is paired with a text view that shows an icon-font glyph. setFrameOfActivityView
     * places the glyph inside the button's left edge.
     */
    private val btnRefund = MaterialButton(ctx)
    private val ivRefund = MaterialTextView(ctx)
    private val btnDiscount = MaterialButton(ctx)
    private val ivDiscount = MaterialTextView(ctx)
    /**
     * Read once at construction. 1 turns on manual credit, and any other value or a missing key
     * (default 0) leaves it off. It switches btnDiscount between the manual credit label and
     * action and the discount label and action.
     */
    private val manualCreditEnabled = MPConfigurationManager.getConfigurationIntValueForKey("enableManualCreditCard", 0) == 1

    /**
     * posLinkMessage shows a message first. posLinkCashCredit then carries the cash/card prompt.
     * initPosLink replaces both, and onDetachedFromWindow clears them.
     */
    private var posLinkCashCredit: PosLink? = null
    private var posLinkMessage: PosLink? = null

    private var currentOrderID: String? = null
    /**
     * refreshPayScreen uses this to ask the listener to close the screen once the check is settled
     * and no order remains.
     */
    private val topBarListenerRef = WeakReference(topBarListener)

    init {
        // Must come before initializeAllView, which adds the pad to the content view.
        amountPadView = MPPayScreenNumPadView(ctx, this, this)
        initializeAllView()
    }

    private fun initializeAllView(){
        // The top bar and the scroll view are the only direct children. Everything else lives in
        // contentView inside the scroll view, so it scrolls as one block.
        this.vwTopBar = MPPayScreenTopBar(ctx, this.topBarListener)
        addView(vwTopBar)

        this.contentView = MPBaseView(ctx)
        this.scrollView = NestedScrollView(ctx)
        scrollView.addView(contentView)

        this.rvItems = RecyclerView(ctx)
        this.contentView.addView(rvItems)

        this.contentView.addView(btnRefund)
        this.contentView.addView(btnDiscount)
        // The glyph views are added after their buttons and are also raised in elevation in
        // designActivityView, so they draw above the buttons.
        this.contentView.addView(ivRefund)
        this.contentView.addView(ivDiscount)

        this.contentView.addView(amountPadView)
        // Stretches contentView to at least the scroll view's height when its content is shorter.
        scrollView.isFillViewport = true
        this.addView(scrollView)

        // Stays true for as long as this screen is attached. onDetachedFromWindow sets it back to
        // false.
        Constants.holdRedirection = true

        // designActivityView ends by calling initValues, which opens the PosLink connections. The
        // screen therefore has live connections as soon as construction finishes.
        designActivityView()
    }

    /**
     * Each call creates fresh connections and drops the previous ones. Both use the cached comm
     * setting. Called from initValues and again just before each terminal prompt.
     */
    private fun initPosLink() {

        posLinkCashCredit = POSLinkCreator.createPoslink(ctx)
        posLinkCashCredit?.SetCommSetting(MPGlobalCache.commSetting)

        posLinkMessage = POSLinkCreator.createPoslink(ctx)
        posLinkMessage?.SetCommSetting(MPGlobalCache.commSetting)
    }

    /**
     * Styles the views, wires the two button clicks, resets the entered amount, takes the payment
     * lock and then runs initValues.
     */
    private fun designActivityView(){
        this.setBackgroundColor(MPTheme.payScreenBG)

        // Title is the localized "pay" text plus the current check's balance. If there is no check
        // or no balance, a formatted 0.0 is shown.
        vwTopBar.setTitleForHeader(localizedString(R.string.pay)+" ${MPAddOrderManager.getCurrentCheck()?.balanceAmount?.getAmountWithCurrency() ?: 0.0.getAmountWithCurrency()}")

        ivRefund.setCustomTextSize(R.dimen._14ssp)
        ivRefund.typeface = MPTheme.fontIcon
        ivRefund.setTextColor(MPTheme.payBtnColor)
        // The raised elevation keeps the glyph above the button, which has its own elevation.
        ivRefund.elevation = customSizeDimens(R.dimen._20sdp).toFloat()
        ivRefund.text = MPCommonFunctions.currencyRefundIcon
        btnRefund.setCustomTextSize(R.dimen._8ssp)
        btnRefund.gravity = Gravity.CENTER
        btnRefund.insetTop = 0
        btnRefund.insetBottom = 0
        btnRefund.isAllCaps = false
        // Both buttons share the same lightened gray tint, and the glyph and text share
        // payBtnColor.
        btnRefund.backgroundTintList = ColorStateList.valueOf(MPTheme.colorGray.lighterColor(0.7F))
        btnRefund.typeface = MPTheme.mediumFont
        btnRefund.setTextColor(MPTheme.payBtnColor)
        btnRefund.text = localizedString(R.string.refund)
        btnRefund.setPadding(0, MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding())

        ivDiscount.setCustomTextSize(R.dimen._14ssp)
        ivDiscount.typeface = MPTheme.fontIcon
        ivDiscount.setTextColor(MPTheme.payBtnColor)
        ivDiscount.elevation = customSizeDimens(R.dimen._20sdp).toFloat()
        ivDiscount.text = localizedString(R.string.icon_discount)
        btnDiscount.setCustomTextSize(R.dimen._8ssp)
        btnDiscount.gravity = Gravity.CENTER
        btnDiscount.insetTop = 0
        btnDiscount.insetBottom = 0
        btnDiscount.isAllCaps = false
        btnDiscount.backgroundTintList = ColorStateList.valueOf(MPTheme.colorGray.lighterColor(0.7F))
        btnDiscount.typeface = MPTheme.mediumFont
        btnDiscount.setTextColor(MPTheme.payBtnColor)
        // Only the label changes here. The matching click action is chosen in the btnDiscount
        // listener below.
        if(manualCreditEnabled){
            btnDiscount.text = localizedString(R.string.manual_credit)
        } else{
            btnDiscount.text = localizedString(R.string.discount)
        }
        btnDiscount.setPadding(0, MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding())

        contentView.setPadding(0, 0, 0, MPUtility.kDefaultSidePadding())
        // Blocks focus for every child, so no text field or button inside takes focus when the
        // screen opens.
        contentView.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS

        // Clears any amount left from an earlier pay session. initValues repeats this reset.
        MPPaymentManager.setEnteredAmount(0.0)

        // Refund is offered only when the order is partially or fully paid. The employee access
        // check then decides whether it proceeds. Otherwise the user sees a toast.
        btnRefund.setOnClickListener {
            if(MPAddOrderManager.isOrderPartiallyPaid() || MPAddOrderManager.isOrderPaid()) {
                MPPaymentManager.checkEmployeeAccessibility(MPPaymentScreenOption.REFUND)
            }
            else{
                QMessage.showToast(localizedString(R.string.there_is_no_transaction_refund))
            }
        }

        // With manual credit enabled this button runs the same path as the MANUAL_CREDIT_PAYMENT
        // option row. Otherwise it opens discount.
        btnDiscount.setOnClickListener {
            if (manualCreditEnabled){
                manualCreditClicked()
            } else {
                MPPaymentManager.onDiscountClick()
            }
        }

        // Runs only when an order exists. A lock is created only if the check reports none yet, so
        // a second open does not create a duplicate. onDetachedFromWindow releases it.
        MPAddOrderManager.getCurrentOrder()?.let {
            MPDocLockManager.checkPaymentAlreadyLocked(MPAddOrderManager.getCurrentOrder()?.orderID){
                isAlreadyLocked ->
                if(!isAlreadyLocked){
                    MPDocLockManager.createPaymentLock(MPAddOrderManager.getCurrentOrder()?.orderID ?: "")
                }
            }
        }
        // Runs last, after the views are styled and the lock request has gone out.
        initValues()

    }

    /**
     * Precondition: layoutParams.width and layoutParams.height must hold pixel sizes, because
     * every position below is computed from them. refreshData calls this again to lay out the
     * screen anew.
     */
    fun setFrameOfActivityView(){

        val idealWidth = layoutParams.width
        val idealHeight = layoutParams.height

        // vwTopBar
        vwTopBar.measure(0, 0)
        // The bar is measured unconstrained first, and getRequiredHeight supplies its height. The
        // scroll view and the content height are both taken from that height.
        val topBarLayoutParams = MPUtility.getConstraintLayoutParam(0, 0, idealWidth, vwTopBar.getRequiredHeight())
        vwTopBar.layoutParams = topBarLayoutParams
        vwTopBar.setFrameOfView()

        // scroll view
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(0, vwTopBar.getRequiredHeight(), idealWidth, idealHeight - vwTopBar.getRequiredHeight())
        // content View
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, idealWidth, idealHeight - vwTopBar.getRequiredHeight())

        // Running vertical offset inside contentView. Children are placed top-down from it.
        var yPosition = 0

        // The pad fills the visible area under the top bar less one medium padding, so the buttons
        // and list start below it and are reached by scrolling. Example: height 1000, bar 100,
        // padding 20 gives a pad 880 tall.
        val amountPadLayoutParams = MPUtility.getConstraintLayoutParam(yPosition, yPosition, idealWidth, idealHeight - vwTopBar.getRequiredHeight() - MPUtility.kDefaultMediumPadding())
        amountPadView.layoutParams = amountPadLayoutParams
        amountPadView.setFrameOfActivityView()
        // Continuing that example with an extra-small-medium padding of 8, the button row starts
        // at 880 + 8 = 888.
        yPosition += (idealHeight - vwTopBar.getRequiredHeight() - MPUtility.kDefaultMediumPadding() + MPUtility.kDefaultExtraSmallMediumPadding())


        // Three small paddings frame the two buttons (left, middle, right). Example: width 1000
        // and padding 10 give (1000 - 30) / 2 = 485 for each button.
        val refundBtnWidth = (idealWidth - 3 * MPUtility.kDefaultInternalSmallPadding()) / 2
        btnRefund.measure(0, 0)
        // Holds the refund button's measured height, which is used as that button's height.
        val rdRefundWidth =btnRefund.measuredHeight
        val refundBtnParam = MPUtility.getConstraintLayoutParam( MPUtility.kDefaultInternalSmallPadding(), yPosition, refundBtnWidth, rdRefundWidth)
        btnRefund.layoutParams = refundBtnParam

        ivRefund.measure(0, 0)
        val ivRefundWidth = ivRefund.measuredWidth
        val ivRefundHeight = ivRefund.measuredHeight
        // The glyph's y comes from MPUtility.centerOriginByViewV, given the button and the glyph.
        val ivRefundYPosition = MPUtility.centerOriginByViewV(btnRefund, ivRefund)
        // The glyph's x is two paddings (20 in the example), which is one padding inside the
        // refund button that starts at 10.
        val ivRefundParam = MPUtility.getConstraintLayoutParam( 2 * MPUtility.kDefaultInternalSmallPadding(), ivRefundYPosition, ivRefundWidth, ivRefundHeight)
        ivRefund.layoutParams = ivRefundParam

        btnDiscount.measure(0, 0)
        // The discount button starts after the left padding, the refund width and the middle
        // padding: 20 + 485 = 505. Its right edge is then 990, leaving 10.
        val discountBtnParam = MPUtility.getConstraintLayoutParam( 2 * MPUtility.kDefaultInternalSmallPadding() + refundBtnWidth,
            yPosition, refundBtnWidth, btnDiscount.measuredHeight)
        btnDiscount.layoutParams = discountBtnParam

        ivDiscount.measure(0, 0)
        val ivDiscountWidth = ivDiscount.measuredWidth
        val ivDiscountHeight = ivDiscount.measuredHeight
        // In the example this is 20 + 485 + 20 = 525, two paddings inside the discount button's
        // left edge.
        val ivDiscountXPosition = 2 * MPUtility.kDefaultInternalSmallPadding() + refundBtnWidth + 2 * MPUtility.kDefaultInternalSmallPadding()

        val ivDiscountYPosition = MPUtility.centerOriginByViewV(btnDiscount, ivDiscount)
        val ivDiscountParam = MPUtility.getConstraintLayoutParam( ivDiscountXPosition, ivDiscountYPosition, ivDiscountWidth, ivDiscountHeight)
        ivDiscount.layoutParams = ivDiscountParam

        // The row height is taken from btnRefund's measured height plus one small padding.
        yPosition += (btnRefund.measuredHeight + MPUtility.kDefaultInternalSmallPadding())

        // Full width, starting under the button row.
        val rvParam = MPUtility.getConstraintLayoutParam( 0, yPosition, idealWidth)
        rvItems.layoutParams = rvParam
        // Loads the items before the measure below, so the list is measured with its content.
        setupRecyclerView()
        // Exact width with unspecified height lets the list size to all its rows. Because nested
        // scrolling is off, the outer scroll view scrolls everything. onCreateViewHolder sizes
        // each row from this measured width.
        rvItems.measure(MeasureSpec.makeMeasureSpec(idealWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))

    }

    /**
     * Reloads itemList from extraPaymentOptionsList on each layout pass. The adapter and layout
     * manager are set up only once. After that the adapter is just notified.
     */
    private fun setupRecyclerView(){

        itemList.clear()
        itemList.addAll(MPCommonFunctions().extraPaymentOptionsList)

        // A local copy of the nullable property allows the smart cast in the else branch.
        val adapter = adapter
        if(adapter == null){
            rvItems.clipToPadding = false
            rvItems.isNestedScrollingEnabled = false
            rvItems.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            rvItems.layoutManager = LinearLayoutManager(ctx)
            // weak reference so the adapter callback does not hold this view
            val reference = WeakReference(this)
            // Each row tap is forwarded to onOtherPaymentClicked through the weak reference. If
            // this view has been collected, the tap does nothing.
            this.adapter = MPAdapterPayOption { item ->
                reference.get()?.onOtherPaymentClicked(item)
            }
            rvItems.adapter = this.adapter

        } else {
            adapter.notifyDataSetChanged()
        }

    }

    /**
     * Acts only when pay-only is enabled and at least one display path exists. Branches are tried
     * in order: internal customer display, external display, then the terminal. Each branch turns
     * in-transaction mode on before asking and off once a choice returns. Then
     * showExactChangeDialog gets the chosen type.
     */
    private fun showCashCreditPrompt(){

        if ((MPUtility.isRunningOnESeries() ||
                MPCommonFunctions.isCDSInternallyAttachedToPOS() ||
                MPCDSManager.isExternalCDSConnected() ||
                MPPaxHelperManager.isRunningOnDirectPaxAndPaxCDS()) && MPCommonFunctions.isPayOnlyEnabled()) {

            if(MPCommonFunctions.isCDSInternallyAttachedToPOS()){

                // show on local cds internally attached
                val topActivity = MPUtility.getTopActivity() ?: return
                MPPaxHelperManager.setInTransactionMode(true)
                // The customer display view is used only when the top activity is an MPBaseScreen
                // that supplies one.
                val screen = (topActivity as? MPBaseScreen)?.getCustomerDisplayView()
                screen?.showCashCardView(object : MPCommonDialogTopBar.MPCommonTopBarDialogListener{
                    override fun onSelectOption(action: MPPaymentAction) {
                        MPPaxHelperManager.setInTransactionMode(false)
                        // Only CASH and CREDIT lead anywhere. Every other action just ends
                        // transaction mode.
                        when(action){
                            MPPaymentAction.CASH -> {showExactChangeDialog(MPOrderPayType.CASH)}
                            MPPaymentAction.CREDIT -> {showExactChangeDialog(MPOrderPayType.CREDIT_CARD)}
                            else -> {}
                        }
                    }

                })


            } else if(MPCDSManager.isExternalCDSConnected()){
                MPPaxHelperManager.setInTransactionMode(true)
                // show on externally connected cds
                MPCDSManager.sendShowPaymentButtonsFromPOSToCDS(false){
                    MPPaxHelperManager.setInTransactionMode(false)
                    // The external display answers with a map. Only a String under "clickType"
                    // equal to "cash" or "card" is acted on, and anything else is ignored.
                    val clickType = it["clickType"] as? String
                    clickType?.let {
                        if(it == "cash"){
                            showExactChangeDialog(MPOrderPayType.CASH)
                        }
                        else if(it == "card"){
                            showExactChangeDialog(MPOrderPayType.CREDIT_CARD)
                        }

                    }

                }

            } else {

                MPPaxHelperManager.setInTransactionMode(true)
                // The loader tells the user to choose on the display. Cancelling it resets the
                // display and does nothing else.
                QMessage.showLoader(localizedString(R.string.please_select_payment_option_on)+" CDS", object : MPLoaderView.LoaderListener {
                    override fun onCancel() {
                        this@MPPayScreenView.resetCDS {  }
                    }
                })

                // show on the E-series terminal
                initPosLink()
                resetCDS {
                    cashCreditPromptOnESeries(ctx) {
                        resetCDS{
                            MPPaxHelperManager.setInTransactionMode(false)
                            QMessage.hideLoader()
                            when(it){
                                MPOrderPayType.CASH -> {showExactChangeDialog(MPOrderPayType.CASH)}
                                MPOrderPayType.CREDIT_CARD -> {showExactChangeDialog(MPOrderPayType.CREDIT_CARD)}
                                else -> {}
                            }
                        }
                    }
                }


            }

        }

    }

    /**
     * Every cash/card choice from the three prompt paths ends here, passed on to MPOrderHelper.
     */
    private fun showExactChangeDialog(payType: MPOrderPayType){
        MPOrderHelper.showCashCardOnPayScreen(payType)
    }

    // region >>>>>>>>>>>>>>> Cash Credit Prompt >>>>>>>>>>>>>>>
    private class CashCreditPaymentListener (
        val priceClickCallback: (MPOrderPayType) -> Unit
    ) : PaxGatewayListener {

        /**
         * Maps the terminal response to a pay type. A failed status gives NONE. On success,
         * PAYTYPE_CREDIT gives CREDIT_CARD and any other payType gives CASH.
         */
        override fun onTransactionResponse(
            payType: Int,
            status: Boolean,
            r: ManageResponse,
            manageRequest: ManageRequest
        ) {
            priceClickCallback.invoke(if (status) {
                if (payType == MPCommonFunctions.PAYTYPE_CREDIT) {
                    MPOrderPayType.CREDIT_CARD
                } else {
                    MPOrderPayType.CASH
                }
            } else {
                MPOrderPayType.NONE
            })
        }
    }

    /**
     * Picks the amount to show, asks the terminal for cash or card, and reports the result to
     * handler. When ctx is null, nothing happens.
     */
    private fun cashCreditPromptOnESeries(ctx: Context?, handler: (paymentType: MPOrderPayType) -> Unit){
        ctx?.let {
            // Amount rule: the top-view amount, or the check balance when that is 0.0, capped at
            // the balance. Examples with balance 25: 0 gives 25, 40 gives 25, 10 gives 10.
            var pendingPayamount = MPPaymentManager.getPayScreenTopViewAmount()

            if(pendingPayamount == 0.0){
                pendingPayamount = MPAddOrderManager.getCurrentCheckBalance()
            }
            if (pendingPayamount > MPAddOrderManager.getCurrentCheckBalance()) {
                pendingPayamount = MPAddOrderManager.getCurrentCheckBalance()
            }

            // Nothing is offered for a zero or negative amount, and the handler gets NONE.
            if (pendingPayamount <= 0.0) {
                handler(MPOrderPayType.NONE)
                return
            }

            // showCashCreditPrompt only reaches this through its terminal branch, so on that path
            // this check holds.
            if (MPUtility.isRunningOnESeries() || MPPaxHelperManager.isRunningOnDirectPaxAndPaxCDS()) {
                // The Triple holds the cash price, the card price, and whether the prices should
                // appear on the buttons.
                val priceValues = MPPaymentHelper.getCashCardPriceForButtons(pendingPayamount)

                val cashBtnText: String
                val creditBtnText: String

                // With prices, the labels read "cash" or "card" plus the formatted amount. Without
                // them, only the localized word is shown.
                if(priceValues.third){
                    cashBtnText = localizedString(R.string.cash)+" ${priceValues.first.getAmountWithCurrency()}"
                    creditBtnText = localizedString(R.string.card)+" ${priceValues.second.getAmountWithCurrency()}"
                } else{
                    cashBtnText = localizedString(R.string.cash)
                    creditBtnText = localizedString(R.string.card)
                }

                val manageRequest = MPPaxHelperManager.getCashCreditPromptMangeRequest(cashBtnText, creditBtnText)
                // A message is first shown over posLinkMessage. The cash/card prompt is sent over
                // posLinkCashCredit only if that succeeds. If it fails the handler gets NONE. If
                // either PosLink is null, nothing is sent and the handler gets NONE.
                if (posLinkMessage == null) {
                    handler(MPOrderPayType.NONE)
                    return
                }
                posLinkMessage?.let { pl ->
                    MPPaxHelperManager.showMessageOnPaxCDS(pl, it, "Pricing", "\\COptions") { status ->
                        if (status) {
                            // The connection is read when the message callback fires, so if it has
                            // been cleared by then the handler gets NONE.
                            val pls = posLinkCashCredit
                            if (pls != null) {
                                MPPaxHelperManager.managePaxPayment(
                                    pls,
                                    it,
                                    manageRequest,
                                    CashCreditPaymentListener(handler))
                            } else {
                                handler(MPOrderPayType.NONE)
                            }
                        } else {
                            handler(MPOrderPayType.NONE)
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets the terminal display only on an E-series device with pay-only enabled, using its own
     * one-off connection. Otherwise handler runs at once, so callers can chain on it in every
     * case.
     */
    private fun resetCDS(handler: () -> Unit){
        if(MPUtility.isRunningOnESeries() && MPCommonFunctions.isPayOnlyEnabled()){
            val posLink = POSLinkCreator.createPoslink(ctx)
            posLink?.SetCommSetting(MPGlobalCache.commSetting)
            MPPaxHelperManager.resetPaxCDS(posLink!!, ctx){
                handler()
            }
        } else{
            handler()
        }
    }

    // endregion >>>>>>>>>>>>>>> Cash Credit Prompt >>>>>>>>>>>>>>>

    private fun updateTitles(){
        // Same title format as in designActivityView, recomputed from the current balance.
        vwTopBar.setTitleForHeader(localizedString(R.string.pay)+" ${MPAddOrderManager.getCurrentCheck()?.balanceAmount?.getAmountWithCurrency() ?: 0.0.getAmountWithCurrency()}")
    }

    /**
     * Order matters. Button names are set before the layout pass, and the layout pass reloads and
     * rebinds the list. The pad refreshes after its frame is set.
     */
    fun refreshData(){
        updateTitles()
        refreshBtnNames()
        setFrameOfActivityView()
        amountPadView.refreshData()
    }

    /**
     * Reads the tendered amount from the number pad.
     */
    fun getPayScreenTopViewAmount() : Double{
        return this.amountPadView.getTenderedAmount()
    }
    fun getChangeAmount(): Double {
        return amountPadView.getChangeAmount()
    }

    fun getPayScreenNumPadView() : MPPayScreenNumPadView{
       return amountPadView
    }

    /**
     * Credit card continues only when checkForUserdefinedCreditPayment reports true, then uses the
     * CREDIT entry type. Any other pay type is treated as cash and passes true as the second
     * argument.
     */
    override fun onStartTransaction(payType: MPOrderPayType, checkForManual: Boolean) {
        if(payType == MPOrderPayType.CREDIT_CARD){
            MPPaymentManager.checkForUserdefinedCreditPayment (ctx){
                if(it){
                    MPPaymentManager.setCreditCardEntryType(MPPaymentCreditEntryType.CREDIT)
                    MPPaymentManager.paymentTypeClickedWithType(MPPaymentButtonType.CREDITCARD, false)
                }
            }
        } else{
            MPPaymentManager.paymentTypeClickedWithType(MPPaymentButtonType.CASH, true)
        }
    }

    /**
     * Every option first checks whether the order is outdated and stops with a message if it is.
     * Most options then repeat some of the same guards: the assign-driver dialog, an already paid
     * order, an empty cart, and EBT check types ("ebt", "ebtfood", "ebtcash"). Any one of these
     * stops the action with a toast.
     */
    override fun onOtherPaymentClicked(item: MPPayOptionDM) {

        if (MPDocLockManager.isOrderOutdated(MPAddOrderManager.getCurrentOrder())) {
            MPDocLockManager.showOrderNotUpdatedMessage()
            return
        }

        val paymentScreenOption = item.type
        when (paymentScreenOption){

            MPPaymentScreenOption.INVOICE -> {
                MPPaymentManager.onInvoicePayment()
            }
            MPPaymentScreenOption.DISCOUNT -> {

                // When showAssignDriverDialog returns true, the option stops here. The same rule
                // applies in each branch that calls it.
                if (MPPaymentHelper2.showAssignDriverDialog()) {
                    return
                }
                MPPaymentManager.onDiscountClick()
            }
            MPPaymentScreenOption.VOID -> {
                MPPaymentManager.onVoidClick()
            }
            MPPaymentScreenOption.COMP -> {

                if (MPPaymentHelper2.showAssignDriverDialog()) {
                    return
                }
                MPPaymentManager.onCompClick()
            }
            MPPaymentScreenOption.METIS_GIFT -> {

                if (MPPaymentHelper2.showAssignDriverDialog()) {
                    return
                }


                if (MPPaymentManager.isOrderAlreadyPaid()) {
                    QMessage.showToast(localizedString(R.string.closed_order_can_not_be_modified))
                }else{

                    if(MPAddOrderManager.isCartEmpty()){
                        QMessage.showToast(localizedString(R.string.please_add_some_items_to_pay))
                        return
                    }

                    MPAddOrderManager.getCurrentCheck()?.checkType?.let {
                        if(it == "ebt" || it == "ebtfood" || it == "ebtcash"){
                            QMessage.showToast(localizedString(R.string.this_check_can_be_paid_by_ebt_payment_method_only))
                            return
                        }
                    }

                    // Gift card payment runs only with the module subscribed. Otherwise a dialog
                    // shows the module's subscribe message.
                    if (MPConfigurationManager.isModuleSubscribed(MPModuleKey.GIFT_CARD_MODULE.rawValue)) {
                        MPPaymentManager.doCodeToPerformMetisGiftCardPayment(ctx)

                    }
                    else{
                        val message = MPConfigurationManager.getPremiumModuleSubscribeMessage(MPModuleKey.GIFT_CARD_MODULE.rawValue)
                        MPDialogManager.showSmallMessageDialog(title = localizedString(R.string.module), message = message)
                    }

                }

            }
            MPPaymentScreenOption.DEPOSIT -> {

                if (MPPaymentHelper2.showAssignDriverDialog()) {
                    return
                }

                MPAddOrderManager.getCurrentCheck()?.checkType?.let {
                    if(it == "ebt" || it == "ebtfood" || it == "ebtcash"){
                        QMessage.showToast(localizedString(R.string.this_check_can_be_paid_by_ebt_payment_method_only))
                        return
                    }
                }

                // Deposits need a customer on an initiated order. Without a customer ID nothing
                // happens. Without valid deposits for that customer and location, a toast is
                // shown.
                if(!MPAddOrderManager.getAnyInitiatedOrder()?.customerID.isNullOrEmpty()) {
                    MPAddOrderManager.getAnyInitiatedOrder()!!.let {
                        val customerDeposits: ArrayList<CBCustomerDeposit> = MPOrderHelper3.getValidCustomerDeposits(it.customerID!!, it.locationID)
                        if (customerDeposits.isNotEmpty()) {
                            MPPaymentHelper2.showDepositListView(customerDeposits)
                        } else {
                            QMessage.showToast(localizedString(R.string.customer_is_not_having_any_deposit_redeem))
                        }
                    }
                }
            }
            MPPaymentScreenOption.TAX_EXEMPT -> {
                MPPaymentManager.onTaxExemptClick()
            }
            MPPaymentScreenOption.GRATUITY -> {
                MPPaymentManager.showGratuityPopup()
            }
            MPPaymentScreenOption.EXTRA_CHARGE -> {
                MPPaymentManager.onExtraChargeClick()
            }
            MPPaymentScreenOption.RESALE -> {

                if (MPPaymentHelper2.showAssignDriverDialog()) {
                    return
                }

                if (MPPaymentManager.isOrderAlreadyPaid()) {
                    QMessage.showToast(localizedString(R.string.closed_order_can_not_be_modified))
                }else{

                    if(MPAddOrderManager.isCartEmpty()){
                        QMessage.showToast(localizedString(R.string.please_add_some_items_to_pay))
                        return
                    }

                    MPAddOrderManager.getCurrentCheck()?.checkType?.let {
                        if(it == "ebt" || it == "ebtfood" || it == "ebtcash"){
                            QMessage.showToast(localizedString(R.string.this_check_can_be_paid_by_ebt_payment_method_only))
                            return
                        }
                    }

                    // The entry type is set before the privilege check, so both the manager PIN
                    // path and the amount popup start with CREDIT.
                    MPPaymentManager.setCreditCardEntryType(MPPaymentCreditEntryType.CREDIT)

                    // A privilege value of 1 routes resale through the manager PIN. Any other
                    // value opens the resale amount popup directly.
                    if(MPCommonFunctions.disableResalePaymentPrivilege == 1){
                        MPPaymentManager.performManagerPinScenario(MPPaymentScreenOption.RESALE)
                    } else{
                        MPPaymentManager.showResaleAmountPopup(ctx)
                    }
                }

            }
            MPPaymentScreenOption.REMOVE_SURCHARGE -> {

                if (MPPaymentManager.isOrderAlreadyPaid()) {
                    QMessage.showToast(localizedString(R.string.closed_order_can_not_be_modified))
                } else {

                    if(MPAddOrderManager.isCartEmpty()){
                        QMessage.showToast(localizedString(R.string.please_add_some_items_to_pay))
                        return
                    }

                    MPAddOrderManager.getCurrentCheck()?.checkType?.let {
                        if(it == "ebtfood" || it == "ebtcash" || it == "ebt"){
                            QMessage.showToast(localizedString(R.string.only_ebt_eligible_item_can_be_added_into_selected_check))
                            return
                        }
                    }

                    // A partially paid check blocks toggling the surcharge.
                    if (MPAddOrderManager.isCheckPartiallyPaid()) {
                        QMessage.showToast(localizedString(R.string.order_is_in_transaction_mode))
                        return
                    }

                    // The confirmation names the row's current text. When no REMOVE_SURCHARGE row
                    // is in itemList, that part of the title is empty.
                    val item = itemList.firstOrNull { it.type == MPPaymentScreenOption.REMOVE_SURCHARGE }
                    val title = "Do you really want to ${item?.text ?: ""} for selected check?"
                    MPDialogManager.showSmallConfirmationDialog(
                        localizedString(R.string.yes),
                        localizedString(R.string.no),
                        title,
                        localizedString(R.string.surcharge),
                        object : CommonListeners {
                            // Toggles the check's flag: 1 becomes 0, and any other value becomes
                            // 1. The flag is then saved through MPOrderHelper3 and the tendered
                            // amount recalculated.
                            override fun onPositive() {
                                MPAddOrderManager.getCurrentCheck()?.let {
                                    if(it.removeSurcharge != 1){
                                        it.removeSurcharge = 1
                                    } else {
                                        it.removeSurcharge = 0
                                    }
                                    MPOrderHelper3.updateRemoveAddSurchargeFlaginCheck(it.checkID, it.removeSurcharge)
                                    amountPadView.refreshTenderedAmount()
                                }
                            }

                        })

                }


            }
            MPPaymentScreenOption.MORE -> {
                // Entry type is cleared before the guards, so it is reset even when a guard stops
                // the action.
                MPPaymentManager.setCreditCardEntryType(MPPaymentCreditEntryType.NONE)

                if (MPPaymentManager.isOrderAlreadyPaid()) {
                    QMessage.showToast(localizedString(R.string.closed_order_can_not_be_modified))
                }else{

                    if(MPAddOrderManager.isCartEmpty()){
                        QMessage.showToast(localizedString(R.string.please_add_some_items_to_pay))
                        return
                    }

                    MPAddOrderManager.getCurrentCheck()?.checkType?.let {
                        if(it == "ebt" || it == "ebtfood" || it == "ebtcash"){
                            QMessage.showToast(localizedString(R.string.this_check_can_be_paid_by_ebt_payment_method_only))
                            return
                        }
                    }

                    MPPaymentManager.showUserDefinedPaymentPopup(false, ctx)
                }
            }
            MPPaymentScreenOption.REDEEM_POINTS -> {

                if (MPPaymentHelper2.showAssignDriverDialog()) {
                    return
                }

                // A true result from showNotEligibleForRedeemPoints ends the action here.
                if(MPPaymentHelper2.showNotEligibleForRedeemPoints()) return

                MPAddOrderManager.getCurrentCheck()?.checkType?.let {
                    if(it == "ebt" || it == "ebtfood" || it == "ebtcash"){
                        QMessage.showToast(localizedString(R.string.this_check_can_be_paid_by_ebt_payment_method_only))
                        return
                    }
                }

                if (MPPaymentManager.isOrderAlreadyPaid()) {
                    QMessage.showToast(localizedString(R.string.closed_order_can_not_be_modified))
                } else{

                    if(MPAddOrderManager.isCartEmpty()){
                        QMessage.showToast(localizedString(R.string.please_add_some_items_to_pay))
                        return
                    }

                    if(MPAddOrderManager.isCheckPartiallyPaid()){
                        val msg = "${localizedString(R.string.rewards_discount)} ${localizedString(R.string.cant_applied_on_partially_paid_order)}"
                        QMessage.showToast(msg)
                        return
                    }

                    // Redemption is blocked here when the order helper reports it is not allowed
                    // alongside a discount, and an error prompt is shown.
                    if(MPOrderHelper2.isRedemptionNotAllowedWithDiscount()){
                        val msg = localizedString(R.string.you_cannot_redeem_points_when_discount_is_applied)
                        QMessage.showErrorMessagePrompt(msg)
                        return
                    }

                    // Redemption starts only when no reward point discount is already applied to
                    // the current check. Otherwise the tap does nothing.
                    MPAddOrderManager.getCurrentOrder()?.let {
                        if(MPOrderHelper2.getAppliedRewardPointDiscount(it, MPAddOrderManager.getCurrentCheckID() ?: "") == null){
                            MPPaymentManager.performRedeemPointScenario()
                        }
                    }
                }
            }
            MPPaymentScreenOption.COUPON -> {

                MPAddOrderManager.getCurrentCheck()?.checkType?.let {
                    if(it == "ebt" || it == "ebtfood" || it == "ebtcash"){
                        QMessage.showToast(localizedString(R.string.this_check_can_be_paid_by_ebt_payment_method_only))
                        return
                    }
                }

                MPDialogManager.showScanCouponDialog()
            }
            MPPaymentScreenOption.USER_DEFINED_PAYMENT -> {

                MPAddOrderManager.getCurrentCheck()?.checkType?.let {
                    if(it == "ebt" || it == "ebtfood" || it == "ebtcash"){
                        QMessage.showToast(localizedString(R.string.this_check_can_be_paid_by_ebt_payment_method_only))
                        return
                    }
                }

                // Rows without a userDefined payload do nothing.
                item.userDefined?.let {
                    MPPaymentManager.userDefinedPaymentOptionClicked(ctx, it)
                }
            }
            MPPaymentScreenOption.EBT -> {
                clickToEBTOption()
            }
            MPPaymentScreenOption.PAY_LINK -> {


                if (MPPaymentManager.isOrderAlreadyPaid()) {
                    QMessage.showToast(localizedString(R.string.closed_order_can_not_be_modified))
                }else{

                    if(MPAddOrderManager.isCartEmpty()){
                        QMessage.showToast(localizedString(R.string.please_add_some_items_to_pay))
                        return
                    }


                    MPAddOrderManager.getCurrentCheck()?.checkType?.let {
                        if(it == "ebt" || it == "ebtfood" || it == "ebtcash"){
                            QMessage.showToast(localizedString(R.string.this_check_can_be_paid_by_ebt_payment_method_only))
                            return
                        }
                    }

                    MPPaymentManager.onPayLinkClick()
                }
            }
            MPPaymentScreenOption.CONNECT_PAY -> {

                showConnectPayPopup()
            }
            MPPaymentScreenOption.PRINT_LABEL -> {

                clickToPrintLabel()
            }
            // The cash/card popup appears only when isCheckEnable is false. Cash passes false
            // here, while onStartTransaction passes true. Card goes through the user-defined
            // credit check before the gateway starts.
            MPPaymentScreenOption.PAY -> {

                MPAddOrderManager.getCurrentCheck()?.checkType?.let {
                    if(it == "ebt" || it == "ebtfood" || it == "ebtcash"){
                        QMessage.showToast(localizedString(R.string.this_check_can_be_paid_by_ebt_payment_method_only))
                        return
                    }
                }

                if (!MPAddOrderManager.isCheckEnable()) {
                    MPCommonFunctions.showCashCardOptionsPopup(ctx, false) { action ->
                        if (action == MPPaymentAction.CASH) {
                            MPPaymentManager.paymentTypeClickedWithType(MPPaymentButtonType.CASH, false)
                        } else {
                            MPPaymentManager.checkForUserdefinedCreditPayment (ctx) {
                                if (it) {
                                    MPPaymentManager.setCreditCardEntryType(MPPaymentCreditEntryType.CREDIT)
                                    MPPaymentManager.initializePaymentGatway(ctx, MPOrderPayType.CREDIT_CARD, MPSaleScreenAction.SALE,
                                        MPPaymentGatewayManager.getCurrentGatewayTypeByType(MPPaymentGatewayType.CREDIT))
                                }
                            }
                        }
                    }
                }

            }
            MPPaymentScreenOption.MANUAL_CREDIT_PAYMENT -> {
                manualCreditClicked()
            }
            else -> {}
        }
    }

    /**
     * Opens the reader dialog only for an unpaid order with items in the cart.
     */
    private fun showConnectPayPopup() {
        if (MPPaymentManager.isOrderAlreadyPaid()) {
            QMessage.showToast(localizedString(R.string.closed_order_can_not_be_modified))
        }else {
            if (MPAddOrderManager.isCartEmpty()) {
                QMessage.showToast(localizedString(R.string.please_add_some_items_to_pay))
            }
            else {
                MPDialogManager.showConnectPayReaderDialog(ConnectPayPopupListener())
            }
        }
    }

    /**
     * Entry type is cleared first, then the paid and empty-cart guards run before the EBT
     * transaction starts.
     */
    private fun clickToEBTOption(){
        MPPaymentManager.setCreditCardEntryType(MPPaymentCreditEntryType.NONE)
        if (MPPaymentManager.isOrderAlreadyPaid()) {
            QMessage.showToast(localizedString(R.string.closed_order_can_not_be_modified))
        }else {
            if (MPAddOrderManager.isCartEmpty()) {
                QMessage.showToast(localizedString(R.string.please_add_some_items_to_pay))
            } else {
                MPPaymentHelper2.performEBTTransaction(ctx)
            }
        }
    }

    /**
     * Printing needs at least one cart item.
     */
    private fun clickToPrintLabel(){
        if (MPAddOrderManager.isCartEmpty()) {
            QMessage.showToast(localizedString(R.string.please_add_some_items_to_print))
        }
        else {
            MPPaymentManager.sendItemsToLabelPrinter()
        }
    }

    /**
     * A privilege value of 1 sends manual credit through the manager PIN, and the EBT check below
     * is not made on that path. Otherwise a non-EBT check gets the CREDIT_MANUAL entry type and
     * the credit gateway starts.
     */
    private fun manualCreditClicked(){
        if(MPCommonFunctions.disableManualCreditPaymentPrivilege == 1){
            MPPaymentManager.performManagerPinScenario(MPPaymentScreenOption.MANUAL_CREDIT_PAYMENT)
        } else {

            MPAddOrderManager.getCurrentCheck()?.checkType?.let {
                if(it == "ebt" || it == "ebtfood" || it == "ebtcash"){
                    QMessage.showToast(localizedString(R.string.this_check_can_be_paid_by_ebt_payment_method_only))
                    return
                }
            }
            MPPaymentManager.setCreditCardEntryType(MPPaymentCreditEntryType.CREDIT_MANUAL)
            MPPaymentManager.initializePaymentGatway(ctx, MPOrderPayType.CREDIT_CARD, MPSaleScreenAction.SALE,
                MPPaymentGatewayManager.getCurrentGatewayTypeByType(MPPaymentGatewayType.CREDIT))
        }
    }


    /**
     * Resets the selection text, the entered amount and the pad, then replaces the PosLink
     * connections. It runs at construction and whenever a caller resets the screen.
     */
    fun initValues(){
        vwTopBar.showCashOrCardSelectedText(MPOrderPayType.NONE)
        MPPaymentManager.setEnteredAmount(0.0)
        this.amountPadView.initValues()
        initPosLink()
    }

    fun refreshPayScreen(){
        // Any balance other than 0.0 refreshes the screen, including a missing check, since null
        // is not equal to 0.0. With a zero balance, the screen closes only when no current order
        // remains.
        if(MPAddOrderManager.getCurrentCheck()?.balanceAmount != 0.0){
            this.refreshData()
        } else {
            if(MPAddOrderManager.getCurrentOrder() == null){
                topBarListenerRef.get()?.onPayScreenClose()
            }
        }
    }

    /**
     * Switches the pad's pay button to cash and shows the chosen type in the top bar.
     */
    fun showCashCardOnPayScreen(payType: MPOrderPayType) {
        this.amountPadView.convertPayBtnToCash()
        this.vwTopBar.showCashOrCardSelectedText(payType)
    }

    fun refreshPayScreenTenderedAmount(){
        this.amountPadView.refreshPayScreenTenderedAmount()
    }

    fun getPayScreenView() : MPPayScreenNumPadView{
      return this.amountPadView
    }

    /**
     * Split count and dividend are read straight from the pad.
     */
    fun getPayScreenSplitedCount() : Int{
        return this.amountPadView.splitPaymentCount
    }

    fun getPayScreenSplitDevidentCount() : Int{
        return this.amountPadView.splitPaymentDividend
    }

    fun updateTenderedAmountOnTopBar(){
        this.amountPadView.updateTenderedAmountOnTopBar()
    }

    private fun refreshBtnNames(){
        // Runs only when the config flag is 1. The surcharge row reads "enable" when the check's
        // flag is 1 and "remove" otherwise.
        val surchargeFlag = MPConfigurationManager.getConfigurationIntValueForKey("enableRemoveSurchargeFeature", 0)
        if(surchargeFlag == 1){
            val removeSurcharge = MPAddOrderManager.getCurrentCheck()?.removeSurcharge
            if(removeSurcharge == 1){
                itemList.firstOrNull { it.type == MPPaymentScreenOption.REMOVE_SURCHARGE }?.text = localizedString(R.string.enable_surcharge)
            } else {
                itemList.firstOrNull { it.type == MPPaymentScreenOption.REMOVE_SURCHARGE }?.text = localizedString(R.string.remove_surcharge)
            }
            adapter?.notifyDataSetChanged()
        }

    }
    // region >>>>>>>>>>>>>>>> Recycler View Adaper >>>>>>>>>>>>>>>>>>
    inner class MPAdapterPayOption(private val listener: (MPPayOptionDM) -> Unit): RecyclerView.Adapter<MPAdapterPayOption.MyViewHolder>(){
        /**
         * Wraps the option row view. Binding passes in the item and lays the row out.
         */
        inner class MyViewHolder(val viewGrp: MPPayOptionItemView) : RecyclerView.ViewHolder(viewGrp){

            var mainView : MPPayOptionItemView = viewGrp

            init {
                initializeAllViews(viewGrp.context)
            }

            private fun initializeAllViews(ctx: Context){
            }

            fun setDataForView(item: MPPayOptionDM){
                mainView.setDataForView(item)
            }

            fun setFrameOfView(){
                mainView.setFrameOfActivityView()
            }
        }

        /**
         * Rows are the list's measured width less a small padding on each side, plus a bottom
         * margin between rows. Example: width 1000 and padding 10 give a row 980 wide starting at
         * x 10.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

            val view = MPPayOptionItemView(parent.context, listener)
            val catItemWidth = parent.measuredWidth - MPUtility.kDefaultInternalSmallPadding() * 2

            val catItemParam = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultInternalSmallPadding(), 0, catItemWidth, view.getRequiredHeight())
            view.layoutParams = catItemParam
            (view.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = MPUtility.kDefaultExtraSmallMediumPadding()
            return MyViewHolder(view)
        }

        override fun getItemCount(): Int {
            return itemList.size
        }

        /**
         * Positions index straight into itemList, which getItemCount also sizes from.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            holder.setDataForView(itemList[position])
            holder.setFrameOfView()
        }
    }

    // endregion >>>>>>>>>>>>>>>> Recycler View Adaper >>>>>>>>>>>>>>>>>>


    override fun onDetachedFromWindow() {
        // Drops both connections and the redirection hold, then releases the payment lock if the
        // current order has a non-empty ID. The parent's detach runs last.
        posLinkCashCredit = null
        posLinkMessage = null
        Constants.holdRedirection = false
        // release the payment lock when the view is detached
        if(!MPAddOrderManager.getCurrentOrder()?.orderID.isNullOrEmpty()){
            MPDocLockManager.releasePaymentLockRequest(MPAddOrderManager.getCurrentOrder()?.orderID ?: "")
        }

        super.onDetachedFromWindow()
    }

    /**
     * The pad's pay-only button starts the cash/card prompt.
     */
    override fun onPayOnlyClicked() {
        showCashCreditPrompt()
    }

    /**
     * Closing the dialog needs no action on this screen.
     */
    override fun onCloseDialog() {}
}
