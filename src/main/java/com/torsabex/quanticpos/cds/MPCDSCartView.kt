/*
 * Shows the current check on a cart display. The panel holds a top bar, a scrolling list of cart
 * rows, a column header, a transaction cell, optional cash and card buttons and a total row, and
 * each child is placed by hand with constraint layout params. onRefreshCartItems leads to
 * refreshCart, which reads MPAddOrderManager.currentCheck, builds sorted rows through
 * MPItemManager and sets the header labels. It then calls updateList, which computes the total,
 * refreshes the buttons and runs setFrameOfActivityView again, and that method positions every
 * child and then creates the adapter or refreshes it. The inner adapter reads the outer itemList
 * directly, so both share one list instance. Button taps are forwarded to MPCDSManager as a
 * clickType map.
 */
package com.torsabex.quanticpos.cds

import android.content.Context
import android.graphics.Paint
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setClickWithLongDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPItemManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentHelper
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.datamodels.MPCartCourseDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.cart.MPCartTableTransactionCell
import com.torsabex.quanticpos.views.cart.MPOrderNoteView
import kotlin.math.roundToInt

/**
 * Children are created and added once during construction, but nothing is positioned until
 * setFrameOfActivityView runs with layoutParams already assigned; the listener is passed only to
 * the top bar.
 */
class MPCDSCartView(private val ctx: Context, private val listener: CommonListeners) :
    MPBaseView(ctx) {
    /**
     * Holds the second list returned with the cart rows; each refresh replaces it, and it is
     * cleared and nulled when there is no current check.
     */
    private var cbCartList: ArrayList<CBCart>? = null
    private lateinit var rvItems: RecyclerView
    private lateinit var tvTotal: MaterialTextView
    private lateinit var tvTotalValue: MaterialTextView
    private lateinit var vwBottomSeparator: MPBaseView
    private lateinit var vwTopSeparator: MPBaseView
    /**
     * Created on the first layout pass; while it is null, setupRecyclerView builds and attaches a
     * new adapter instead of notifying.
     */
    private var adapter: MPAdapterCartCourse? = null
    private var vwTransaction: MPCartTableTransactionCell? = null
    /**
     * Backing data for the adapter; updateList refills this same instance in place, so the adapter
     * never needs a new reference.
     */
    private val itemList = ArrayList<MPCartCourseDM>()
    private val topBar: MPCDSCartTopBar
    private val btnCash = MaterialTextView(ctx)
    private val btnCard = MaterialTextView(ctx)
    private val vwSeparatorCashCards = MPBaseView(ctx)
    private val vwSeparatorCashCardsVertical = MPBaseView(ctx)
    private val cartHeader = MPBaseView(ctx)
    private val tvItems = MaterialTextView(ctx)
    private val tvCardTotal = MaterialTextView(ctx)
    private val tvCashTotal = MaterialTextView(ctx)

    /**
     * topBar must exist before initializeAllView runs, because that method adds it as the first
     * child.
     */
    init {
        topBar = MPCDSCartTopBar(ctx, listener)
        initializeAllView()
    }

    /**
     * addView order sets drawing order, so later children such as the separators and the
     * transaction cell draw above earlier ones if they overlap; cartHeader receives its three
     * labels before it is added itself.
     */
    private fun initializeAllView() {
        addView(topBar)
        rvItems = RecyclerView(ctx)
        addView(rvItems)
        tvTotal = MaterialTextView(ctx)
        addView(tvTotal)
        addView(btnCard)
        addView(btnCash)
        addView(vwSeparatorCashCards)
        addView(vwSeparatorCashCardsVertical)
        cartHeader.addView(tvItems)
        cartHeader.addView(tvCardTotal)
        cartHeader.addView(tvCashTotal)
        addView(cartHeader)
        tvTotalValue = MaterialTextView(ctx)
        addView(tvTotalValue)
        vwBottomSeparator = MPBaseView(ctx)
        addView(vwBottomSeparator)
        vwTopSeparator = MPBaseView(ctx)
        addView(vwTopSeparator)
        vwTransaction = MPCartTableTransactionCell(ctx, true)
        addView(vwTransaction)
        designActivityView()
    }

    /**
     * Styling only; the header and button texts set here are first values that refreshCart and
     * refreshCashCardButtons later overwrite.
     */
    private fun designActivityView() {
        setBackgroundColor(MPTheme.offWhiteColor)
        tvTotal.setCustomTextSize(R.dimen._10ssp)
        tvTotal.setTextColor(MPTheme.darkColor)
        tvTotal.setTypeface(MPTheme.semiBoldFont)
        tvTotal.text = "${localizedString(R.string.total)}:"
        tvItems.setCustomTextSize(R.dimen._10ssp)
        tvItems.setTextColor(MPTheme.cDSHighlightColor)
        tvItems.setTypeface(MPTheme.semiBoldFont)
        tvItems.text = localizedString(R.string.item_name)
        tvItems.setPadding(
            0,
            MPUtility.kDefaultExtraSmallPadding(),
            0,
            MPUtility.kDefaultExtraSmallPadding()
        )
        tvCashTotal.setCustomTextSize(R.dimen._10ssp)
        tvCashTotal.setTextColor(MPTheme.cDSHighlightColor)
        tvCashTotal.setTypeface(MPTheme.semiBoldFont)
        tvCashTotal.text = localizedString(R.string.cash)
        tvCashTotal.gravity = Gravity.END
        tvCashTotal.setPadding(
            0,
            MPUtility.kDefaultExtraSmallPadding(),
            0,
            MPUtility.kDefaultExtraSmallPadding()
        )
        tvCardTotal.setCustomTextSize(R.dimen._10ssp)
        tvCardTotal.setTextColor(MPTheme.cDSHighlightColor)
        tvCardTotal.setTypeface(MPTheme.semiBoldFont)
        tvCardTotal.text = localizedString(R.string.card)
        tvCardTotal.setPadding(
            0,
            MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultExtraSmallPadding()
        )
        tvCardTotal.gravity = Gravity.END
        btnCash.setCustomTextSize(R.dimen._10ssp)
        btnCash.setTextColor(MPTheme.cashGreenColor)
        btnCash.setTypeface(MPTheme.semiBoldFont)
        btnCash.text = "${localizedString(R.string.cash)}:"
        btnCash.paintFlags = btnCard.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // Cash uses the normal debounce, while card goes through the long-debounce helper with
        // 1800; both end in onStartTransaction.
        btnCash.setClickWithDebounce {
            onStartTransaction(MPOrderPayType.CASH)
        }
        btnCash.gravity = Gravity.END
        btnCard.setCustomTextSize(R.dimen._10ssp)
        btnCard.setTextColor(MPTheme.redColor)
        btnCard.setTypeface(MPTheme.semiBoldFont)
        btnCard.text = "${localizedString(R.string.card)}:"
        btnCard.paintFlags = btnCard.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        btnCard.setClickWithLongDebounce(1800) {
            onStartTransaction(MPOrderPayType.CREDIT_CARD)
        }
        tvTotalValue.setCustomTextSize(R.dimen._10ssp)
        tvTotalValue.setTextColor(MPTheme.darkColor)
        tvTotalValue.setTypeface(MPTheme.semiBoldFont)
        // The total shows zero until updateList computes it from the current check.
        tvTotalValue.text = getAmountWithCurrency(0.0)
        rvItems.setPadding(0, 0, 0, MPUtility.kDefaultInternalMediumPadding())
        rvItems.setBackgroundColor(MPTheme.whiteColor)
        vwBottomSeparator.setBackgroundColor(MPTheme.borderGrayColor2)
        vwTopSeparator.setBackgroundColor(MPTheme.borderGrayColor2)
        vwSeparatorCashCards.setBackgroundColor(MPTheme.borderGrayColor2)
        vwSeparatorCashCardsVertical.setBackgroundColor(MPTheme.borderGrayColor2)
    }

    /**
     * Returns without doing anything when layoutParams is null; width and height come from
     * layoutParams rather than the measured size, so they feed the position arithmetic directly.
     */
    fun setFrameOfActivityView() {
        if (this.layoutParams != null) {
            val width = this.layoutParams.width
            val height = this.layoutParams.height
            topBar.layoutParams =
                MPUtility.getConstraintLayoutParam(
                    0, 0, width, topBar.requiredHeight
                )
            topBar.setFrameForView()
            // Views below the top bar are stacked downwards from topRef,
            // the footer views upwards from lastRef.
            var topRef = 0 + topBar.requiredHeight
            // measure(0, 0) passes an UNSPECIFIED spec, so measuredWidth and measuredHeight give
            // the text's natural size.
            tvTotal.measure(0, 0)
            // Top of the bottom total row, shared by the label and the value; for example, height
            // 600, a text height of 30 and padding 4 give y = 566.
            val y = height - tvTotal.measuredHeight - MPUtility.kDefaultExtraSmallPadding()
            tvTotal.layoutParams =
                MPUtility.getConstraintLayoutParam(
                    MPUtility.kDefaultInternalSmallPadding(),
                    y,
                    tvTotal.measuredWidth,
                    tvTotal.measuredHeight
                )
            tvTotalValue.measure(0, 0)
            // Right-aligns the value; width 400, a measured width of 80 and padding 8 give x =
            // 312.
            val x = width - tvTotalValue.measuredWidth - MPUtility.kDefaultInternalSmallPadding()
            tvTotalValue.layoutParams = MPUtility.getConstraintLayoutParam(
                x,
                y,
                tvTotalValue.measuredWidth,
                tvTotalValue.measuredHeight
            )
            // lastRef starts one border width above the total row and moves upward as each footer
            // element is stacked.
            var lastRef = y - MPUtility.kDefaultBorderWidth()
            // With both buttons showing, a full-width separator sits at lastRef and the buttons
            // share one row above it, cash in the left half and card in the right half.
            if (btnCard.visibility == View.VISIBLE && btnCash.visibility == View.VISIBLE) {
                vwSeparatorCashCards.layoutParams = MPUtility.getConstraintLayoutParam(
                    0, lastRef, width, MPUtility.kDefaultBorderWidth()
                )
                btnCard.measure(0, 0)
                // Moves up by the button height plus padding and a border, so the row's top sits
                // above the separator with a gap.
                lastRef -=
                    btnCard.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding() + MPUtility.kDefaultBorderWidth()
                // The card x is offset by halfScreenWidth and then placed with centerOrigin inside
                // the right half.
                val halfScreenWidth = width / 2
                btnCard.layoutParams =
                    MPUtility.getConstraintLayoutParam(
                        halfScreenWidth + MPUtility.centerOrigin(
                            halfScreenWidth,
                            btnCard.measuredWidth
                        ),
                        lastRef,
                        btnCard.measuredWidth,
                        btnCard.measuredHeight
                    )
                // The vertical divider starts one padding above the button top and is button
                // height plus two paddings tall, so it spans the row with a margin on both ends.
                vwSeparatorCashCardsVertical.layoutParams = MPUtility.getConstraintLayoutParam(
                    MPUtility.centerOrigin(width, MPUtility.kDefaultBorderWidth()),
                    lastRef - MPUtility.kDefaultExtraSmallMediumPadding(),
                    MPUtility.kDefaultBorderWidth(),
                    btnCard.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding() * 2
                )
                btnCash.measure(0, 0)
                btnCash.layoutParams = MPUtility.getConstraintLayoutParam(
                    MPUtility.centerOrigin(halfScreenWidth, btnCash.measuredWidth),
                    lastRef,
                    btnCash.measuredWidth,
                    btnCash.measuredHeight
                )
                // Leaves one padding above the button row before the next element.
                lastRef -= MPUtility.kDefaultExtraSmallMediumPadding()
            } else if (btnCard.visibility == View.VISIBLE) {
                vwSeparatorCashCards.layoutParams = MPUtility.getConstraintLayoutParam(
                    0, lastRef, width, MPUtility.kDefaultBorderWidth()
                )
                btnCard.measure(0, 0)
                lastRef -=
                    btnCard.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding() + MPUtility.kDefaultBorderWidth()
                btnCard.layoutParams =
                    MPUtility.getConstraintLayoutParam(
                        MPUtility.centerOrigin(width, btnCard.measuredWidth),
                        lastRef,
                        btnCard.measuredWidth,
                        btnCard.measuredHeight
                    )
                lastRef -= MPUtility.kDefaultExtraSmallMediumPadding()
            }
            // The transaction cell reserves its own required height, or 0 when the cell is gone.
            val requiredHeight = vwTransaction?.vwTransactions?.getRequiredHeight() ?: 0
            // The bottom separator is placed at lastRef before the cell height is subtracted, so
            // it lies directly under the transaction cell.
            vwBottomSeparator.layoutParams = MPUtility.getConstraintLayoutParam(
                0, lastRef, width, MPUtility.kDefaultBorderWidth()
            )
            lastRef -= requiredHeight
            vwTransaction?.layoutParams =
                MPUtility.getConstraintLayoutParam(0, lastRef, width, requiredHeight)
            // Transactions are fetched after the cell has its new size.
            vwTransaction?.getTransactionsForCart()
            // Leaves a small padding gap plus one border for the top separator above the
            // transaction cell.
            lastRef -= (MPUtility.kDefaultBorderWidth() + MPUtility.kDefaultExtraSmallPadding())
            vwTopSeparator.layoutParams = MPUtility.getConstraintLayoutParam(
                0, lastRef, width, MPUtility.kDefaultBorderWidth()
            )
            if (cartHeader.isVisible) {
                // Header columns come from fractions of the width; with width 400, priceContainer
                // is 180 and tvCardTotalXY is 90, so the card label covers x 310–400 and the cash
                // label x 220–310.
                val cardContainer = (width * 0.48).roundToInt()
                val priceContainer = (width * 0.45).roundToInt()
                val itemContainer = (width * 0.08).roundToInt()
                tvItems.measure(0, 0)
                tvItems.layoutParams =
                    MPUtility.getConstraintLayoutParam(
                        MPUtility.kDefaultInternalSmallPadding(),
                        0,
                        tvItems.measuredWidth,
                        tvItems.measuredHeight
                    )
                tvCardTotal.measure(0, 0)
                val tvCardTotalXY = priceContainer / 2
                tvCardTotal.layoutParams =
                    MPUtility.getConstraintLayoutParam(
                        width - tvCardTotalXY,
                        0,
                        tvCardTotalXY,
                        tvCardTotal.measuredHeight
                    )
                tvCashTotal.measure(0, 0)
                tvCashTotal.setPadding(
                    0,
                    MPUtility.kDefaultExtraSmallPadding(),
                    0,
                    MPUtility.kDefaultExtraSmallPadding()
                )
                tvCashTotal.layoutParams =
                    MPUtility.getConstraintLayoutParam(
                        width - priceContainer,
                        0,
                        tvCardTotalXY,
                        tvCashTotal.measuredHeight
                    )
                // Header height follows tvItems' measured height, and topRef advances by it so the
                // list starts below the header.
                cartHeader.layoutParams = MPUtility.getConstraintLayoutParam(
                    0, topRef, width, tvItems.measuredHeight
                )
                topRef += tvItems.measuredHeight
            }
            // The height simplifies to lastRef − topRef; for example, topRef 100 and lastRef 450
            // give a list 350 tall.
            rvItems.layoutParams = MPUtility.getConstraintLayoutParam(
                0, topRef, width, height - topRef - (height - lastRef)
            )
            // Runs after the list has its params; item views take their width from
            // parent.measuredWidth.
            setupRecyclerView()
        }
    }

    /**
     * Replaces the rows, recomputes the total, scrolls when the row count changes, and then
     * refreshes the buttons and the layout.
     */
    fun updateList(newList: List<MPCartCourseDM>) {
        val previousSize = itemList.count()
        itemList.clear()
        itemList.addAll(newList)
        val currentOrder = MPAddOrderManager.currentOrder
        if (currentOrder != null) {
            // A null currentCheckID is passed as an empty string.
            val currentCheck =
                MPAddOrderManager.getCheckFromOrder(
                    currentOrder,
                    MPAddOrderManager.currentCheckID ?: ""
                )
            if (currentCheck != null) {
                // Total = subTotal + tax + gratuity + extra charges − discount + rounding
                // difference, with each null counted as 0; for example, 20 + 1.6 + 0 + 0 − 2 +
                // 0.01 = 19.61.
                var total =
                    currentCheck.subTotal + currentCheck.tax + ((currentCheck.gratuityAmount
                        ?: 0.0) + (currentCheck.totalExtraCharge
                        ?: 0.0)) - (currentCheck.totalDiscount ?: 0.0) + (currentCheck.totalRoundDiff
                        ?: 0.0)
                val totalSurcharge = currentCheck.totalSurcharge
                // Surcharge and tip are added together, and only when enableCreditSurcharge is 1
                // and a surcharge exists; otherwise the tip is left out of the total as well.
                if (MPCommonFunctions.enableCreditSurcharge == 1 && totalSurcharge != null) {
                    total += totalSurcharge + (currentCheck.totalTip ?: 0.0)
                }
                tvTotalValue.text = getAmountWithCurrency(total)
            } else {
                tvTotalValue.text = getAmountWithCurrency(0.0)
            }
        } else {
            tvTotalValue.text = getAmountWithCurrency(0.0)
        }
        // Scrolls only for a non-empty list whose size changed; the posted delay lets the scroll
        // run after this method has finished its relayout and adapter notify.
        if (itemList.isNotEmpty()) {
            if (previousSize != itemList.size) {
                MPAddOrderManager.setShouldScrollToBottomOnCDS(false)
                rvItems.postDelayed({
                    rvItems.smoothScrollToPosition(itemList.size - 1)
                }, 100)
            }
        }
        // Buttons must be refreshed before layout, because setFrameOfActivityView branches on
        // their visibility.
        refreshCashCardButtons()
        setFrameOfActivityView()
    }

    /**
     * Hides all button parts when the balance is nil or zero, or when neither consumer choice nor
     * a gateway surcharge applies; otherwise it shows both buttons, or card alone when cash
     * payment is disabled.
     */
    private fun refreshCashCardButtons() {
        val isDualPriceEnabled =
            MPCommonFunctions.isCashDiscountSetup() == 1 && MPCommonFunctions.enableCashDiscount == 1
        val shouldAddSurchargeIfAny = (MPCommonFunctions.enableConsumerChoice
            || MPPaymentGatewayManager.getCreditPaymentGateway()?.surCharge != null)
        if (isNilOrZero(MPAddOrderManager.currentCheckBalance) || !shouldAddSurchargeIfAny) {
            btnCard.hide()
            btnCash.hide()
            vwSeparatorCashCards.hide()
            vwSeparatorCashCardsVertical.hide()
            return
        }
        // The helper returns the cash amount, the card amount and whether the two prices differ;
        // amounts appear in the labels only in that last case.
        val (cashAmt, cardAmt, shouldDualPriceApply) = MPPaymentHelper.getCashCardPriceForButtons(
            MPAddOrderManager.currentCheckBalance
        )
        // A missing key reads as 0, which keeps cash enabled.
        if (MPConfigurationManager.getConfigurationIntValueForKey("disableCashPayment", 0) == 0) {
            if (shouldDualPriceApply) {
                btnCard.text =
                    "${localizedString(R.string.card_amt)}: ${getAmountWithCurrency(cardAmt)}"
                btnCash.text =
                    "${localizedString(R.string.cash_amt)}: ${getAmountWithCurrency(cashAmt)}"
            } else {
                btnCard.text = localizedString(R.string.card_amt)
                btnCash.text = localizedString(R.string.cash_amt)
            }
            btnCard.show()
            btnCash.show()
            vwSeparatorCashCards.show()
            vwSeparatorCashCardsVertical.show()
            return
        }
        if (shouldDualPriceApply) {
            btnCard.text =
                "${localizedString(R.string.card_amt)}: ${getAmountWithCurrency(cardAmt)}"
        } else {
            btnCard.text = localizedString(R.string.card_amt)
        }
        // The card-only layout keeps the horizontal separator but hides the vertical divider,
        // matching the single-button branch in setFrameOfActivityView.
        btnCard.show()
        btnCash.hide()
        vwSeparatorCashCards.show()
        vwSeparatorCashCardsVertical.hide()

    }

    /**
     * The first call configures the list and attaches the adapter; every later call does a full
     * notifyDataSetChanged rebind.
     */
    private fun setupRecyclerView() {
        if (adapter == null) {
            // Replaces the bottom padding set in designActivityView; with clipToPadding off, rows
            // can scroll into that padding.
            rvItems.setPadding(0, 0, 0, MPUtility.kDefaultExtraSmallMediumPadding())
            rvItems.clipToPadding = false
            // Blocks focus from reaching row children.
            rvItems.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            val layoutManager = LinearLayoutManager(ctx)
            rvItems.layoutManager = layoutManager
            adapter = MPAdapterCartCourse()
            rvItems.adapter = adapter
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    fun onRefreshCartItems() {
        refreshCart()
    }

    /**
     * Refreshes the transactions and the top bar first, then rebuilds the rows from the current
     * check, or empties everything when there is none.
     */
    private fun refreshCart() {
        vwTransaction?.getTransactionsForCart()
        topBar.refreshTopBar()
        MPAddOrderManager.currentCheck?.let { currentCheck ->
            val (cartItems: ArrayList<MPCartCourseDM>, cbCartList: ArrayList<CBCart>) =
                MPItemManager.getCartItemsSortedList(
                    currentCheck,
                    forPreview = false,
                    showCheckWisePriceAbove = true
                )
            // Decided only from the first row that has cartItemDM; for example, showCardPrice true
            // with surchargePercent 3.0 gives separate cash and card columns, and with no item
            // rows it falls back to a single price column.
            val shouldShowTwoContainers =
                cartItems.firstOrNull { it.cartItemDM != null }?.cartItemDM?.showCardPrice == true
                        && (cartItems.firstOrNull { it.cartItemDM != null }?.cartItemDM?.surchargePercent
                    ?: 0.0) > 0.0
            if (!shouldShowTwoContainers) {
                tvCashTotal.hide()
                tvCardTotal.show()
                tvCashTotal.text = ""
                tvCardTotal.text = localizedString(R.string.price)
            } else {
                tvCashTotal.show()
                tvCardTotal.show()
                tvCashTotal.text = localizedString(R.string.cash)
                tvCardTotal.text = localizedString(R.string.card)
            }
            // Stored before updateList so the list and the rows are updated together.
            this.cbCartList = cbCartList
            updateList(cartItems)
        } ?: run {
            this.cbCartList?.clear()
            this.cbCartList = null
            updateList(ArrayList())
        }
    }

    /**
     * Any pay type other than CASH is reported as a card click.
     */
    private fun onStartTransaction(payType: MPOrderPayType) {
        when (payType) {
            MPOrderPayType.CASH -> {
                MPCDSManager.receivePaymentClickFromCDS(hashMapOf("clickType" to "cash"))
            }

            else -> {
                MPCDSManager.receivePaymentClickFromCDS(hashMapOf("clickType" to "card"))
            }
        }
    }

    /**
     * Drops the adapter and the transaction cell and removes all children; afterwards
     * vwTransaction calls do nothing through safe calls, and a later setupRecyclerView would build
     * a new adapter.
     */
    override fun onDetachedFromWindow() {
        adapter = null
        rvItems.adapter = null
        vwTransaction = null
        removeAllViews()
        super.onDetachedFromWindow()
    }

    fun testDemo() {
        topBar.callTestDemo()
    }

    /**
     * callOnClick runs the attached click listener directly and ignores visibility, so this works
     * even while the button is hidden.
     */
    fun pressCardButton() {
        btnCard.callOnClick()
    }

    fun pressCashButton() {
        btnCash.callOnClick()
    }

    /**
     * Inner class, so it reads the outer itemList and is rebound by setupRecyclerView's notify.
     */
    inner class MPAdapterCartCourse :
        RecyclerView.Adapter<MPAdapterCartCourse.MyViewHolder>() {

        /**
         * Binding uses safe casts, so a row whose view type does not match its data binds nothing
         * rather than throwing.
         */
        inner class MyViewHolder(val viewGrp: MPBaseView) : RecyclerView.ViewHolder(viewGrp) {
            var mainView: MPBaseView = viewGrp

            fun setDataForView(item: MPCartCourseDM) {
                if (item.courseDM != null) {
                    (mainView as? MPCDSCartCourseView)?.setDataForView(item.courseDM!!)
                } else if (item.cartItemDM != null) {
                    (mainView as? MPCDSCartItemView)?.setDataForView(item.cartItemDM!!)
                }
            }

            fun setFrameOfView(item: MPCartCourseDM?) {
                if (item?.courseDM != null) {
                    (mainView as? MPCDSCartCourseView)?.setFrameOfActivityView()
                } else if (item?.cartItemDM != null) {
                    (mainView as? MPCDSCartItemView)?.setFrameOfActivityView()
                }
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): MPAdapterCartCourse.MyViewHolder {
            // getItemViewType yields 1 for course rows and 2 for item rows; any other type falls
            // back to an item view, and every view takes its width from the list's measured width.
            val viewGrp: MPBaseView = when (viewType) {
                1 -> {
                    MPCDSCartCourseView(parent.context).apply {
                        layoutParams = MPUtility.getConstraintLayoutParam(
                            0, 0, parent.measuredWidth
                        )
                    }
                }

                4 -> {
                    MPCartTableTransactionCell(parent.context).apply {
                        layoutParams = MPUtility.getConstraintLayoutParam(
                            0, MPUtility.kDefaultInternalSmallPadding(), parent.measuredWidth
                        )
                    }
                }

                2 -> {
                    MPCDSCartItemView(parent.context).apply {
                        layoutParams = MPUtility.getConstraintLayoutParam(
                            0, 0, parent.measuredWidth
                        )
                    }
                }

                3 -> {
                    MPOrderNoteView(parent.context).apply {
                        layoutParams = MPUtility.getConstraintLayoutParam(
                            0,
                            MPUtility.kDefaultInternalSmallPadding(),
                            parent.measuredWidth
                        )
                    }
                }

                else -> {
                    MPCDSCartItemView(parent.context).apply {
                        layoutParams = MPUtility.getConstraintLayoutParam(
                            0, 0, parent.measuredWidth
                        )
                    }
                }
            }
            return MyViewHolder(viewGrp)
        }

        /**
         * Data is bound before the frame is set, so the row's layout runs on its new content.
         */
        override fun onBindViewHolder(holder: MPAdapterCartCourse.MyViewHolder, position: Int) {
            val mpCartCourseDM = itemList[position]
            holder.setDataForView(mpCartCourseDM)
            holder.setFrameOfView(mpCartCourseDM)
        }

        override fun getItemCount() = itemList.count()

        /**
         * courseDM takes priority, so a row with both objects shows as a course; a row with
         * neither still gets an item view, and setDataForView then binds nothing.
         */
        override fun getItemViewType(position: Int): Int {
            return when {
                itemList[position].courseDM != null -> {
                    1
                }

                itemList[position].cartItemDM != null -> {
                    2
                }

                else -> {
                    2
                }
            }
        }
    }
}
