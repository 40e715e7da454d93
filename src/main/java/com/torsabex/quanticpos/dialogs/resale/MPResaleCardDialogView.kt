/*
 * Shows a dialog for reselling a card payment. A search form looks up saved credit-card
 * transactions, either from the local Couchbase store or from a paged API. The results are listed
 * in a recycler view, and tapping one asks the user to confirm charging the current check balance
 * to that card. Search results become cell models in aryCards, which the adapter reads directly.
 * searchModel keeps the last search so that scrolling can ask the API for the next page. After a
 * card is chosen, doCodeToValidateAPISynching polls the local store until that transaction's
 * detail appears and then passes the cell to callback.
 */
package com.torsabex.quanticpos.dialogs.resale

import android.content.Context
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar.MPCommonTopBarDialogListener
import com.torsabex.quanticpos.commonui.slidereceyclerview.SlidingItemMenuRecyclerView
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper2
import com.torsabex.quanticpos.dialogs.resale.MPResaleCardCell.MPResaleCardCellDM
import com.torsabex.quanticpos.dialogs.resale.MPResaleCardSearchView.MPResaleCardSearchViewDM
import com.torsabex.quanticpos.dialogs.resale.MPResaleCardSearchView.MPResaleCardSearchViewDelegate
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPaymentGatewayManager
import com.torsabex.quanticpos.managers.MPPaymentHelper
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import com.torsabex.quanticpos.utils.MPTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The caller must set layoutParams width and height before calling setFrameForViews, because that
 * method sizes every child from them.
 */
class MPResaleCardDialogView(
    private val ctx: Context,
    private val topBarListener: MPCommonTopBarDialogListener,
    val callback: (MPResaleCardCellDM) -> Unit
) : MPBaseView(ctx), MPResaleCardSearchViewDelegate {

    /*************************************************************/
    // region Variables
    /*************************************************************/
    private lateinit var vwTopBar: MPCommonDialogTopBar
    /**
     * Built with this view as its delegate, so pressing search on it reaches
     * clickDelegateToSearchTransaction.
     */
    private val vwTopSearch: MPResaleCardSearchView = MPResaleCardSearchView(ctx, this)
    private val lblSelectCard: MaterialTextView = MaterialTextView(ctx)

    /**
     * The only data source for MPResaleAdapter; after each change to it, notifyDataSetChanged is
     * called.
     */
    private val aryCards = ArrayList<MPResaleCardCellDM>()
    private val tblTransaction: SlidingItemMenuRecyclerView =
        SlidingItemMenuRecyclerView(ctx)

    /**
     * Holds the last search that ran. loadMoreData reuses it for API paging and returns without
     * loading if it is null.
     */
    private var searchModel: MPResaleCardSearchViewDM? = null

    /// Value used for pagination
    private var pastVisibleItems = 0

    private var visibleItemCount = 0

    private var totalItemCount = 0

    private var previousTotal = 0

    /**
     * Page size sent as "limit"; offSet grows by this much for each page, so offsets run 0, 20,
     * 40.
     */
    private val paginationLimit: Int = 20

    /**
     * Offset of the last page requested by scrolling; a new search resets it to 0.
     */
    private var offSet: Int = 0

    /**
     * How many rows before the end the next page is requested; at 0, the request fires only once
     * the last row is visible.
     */
    private var viewThreshold: Int = 0

    /**
     * Set true by loadMoreData before an API page request; while true, scrolling requests no more
     * pages.
     */
    internal var isLoading: Boolean = false

    /**
     * Counts polls of the local store in doCodeToValidateAPISynching; after exactly 30 misses it
     * stops and offers a retry dialog.
     */
    internal var transactionFetchRetryCount = 0

    /*************************************************************/
    // region Init Methods
    /*************************************************************/
    init {
        // Children are added and styled here; they are only positioned later, when
        // setFrameForViews runs.
        initializeAllView()
    }

    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        addView(vwTopBar)
        addView(vwTopSearch)
        addView(lblSelectCard)
        addView(tblTransaction)
        designViews()
    }

    private fun designViews() {
        vwTopBar.setTitleForHeader(localizedString(R.string.resale_a_transaction))

        lblSelectCard.text = localizedString(R.string.select_the_correct_card_below)
        lblSelectCard.setTextColor(MPTheme.getDarkColor())

        lblSelectCard.setCustomTextSize(R.dimen._7ssp)
        lblSelectCard.typeface = MPTheme.getRegularFont()
        // The select-card label starts hidden, so setFrameForViews skips its space until something
        // makes it visible.
        lblSelectCard.hide()

        tblTransaction.layoutManager = LinearLayoutManager(ctx)
        tblTransaction.adapter = MPResaleAdapter()
        // Must run after the layout manager is set, because initPagination casts it to
        // LinearLayoutManager.
        initPagination()
    }

    fun setFrameForViews() {
        val width = this.layoutParams.width
        val height = this.layoutParams.height

        // Measuring first fills in requiredHeight, which the top bar's layout params below depend
        // on.
        vwTopBar.measure(0, 0)

        vwTopBar.layoutParams =
            MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()

        // Running y-offset: each child is placed at top, and top then moves past it. Example: top
        // bar 60 and search 100 with padding 5 give top 165; with the label hidden and height 600,
        // the list gets 435.
        var top = vwTopBar.requiredHeight
        val searchHeight = vwTopSearch.getRequiredHeight()

        // Top Search
        var param = MPUtility.getConstraintLayoutParam(0, top, width, searchHeight)
        vwTopSearch.layoutParams = param
        vwTopSearch.setFrameForViews()

        top += searchHeight + MPUtility.kDefaultExtraSmallPadding()

        // The label takes space only while visible; otherwise the list starts right under the
        // search form.
        if (lblSelectCard.isVisible) {
            lblSelectCard.measure(0, 0)
            param = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalSmallPadding(),
                top,
                lblSelectCard.measuredWidth,
                lblSelectCard.measuredHeight
            )
            lblSelectCard.layoutParams = param

            top += lblSelectCard.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        }

        // Cards
        val heightRemaining = height - top
        param = MPUtility.getConstraintLayoutParam(0, top, width, heightRemaining)
        tblTransaction.layoutParams = param
    }

    /**
     * Every new search drops the old rows and paging, even if it then fails validation.
     */
    override fun clickDelegateToSearchTransaction(model: MPResaleCardSearchViewDM) {
        aryCards.clear()
        (tblTransaction.adapter as? MPResaleAdapter)?.notifyDataSetChanged()
        offSet = 0
        // Blank or whitespace-only values count as empty, so a search needs at least one real
        // criterion.
        if (model.cardNumber.trim().length == 0 && model.custName.trim().length == 0 && model.refNumber.trim().length == 0 && model.authCode.trim().length == 0) {
            QMessage.showToast(localizedString(R.string.there_are_no_parameter_to_search))
            return
        }
        searchModel = model
        // With at least one criterion given, the customer filter is cleared so results are not
        // limited to the order's customer.
        if (model.custName.isEmpty() && model.authCode.isEmpty() && model.refNumber.isEmpty() && model.cardNumber.isEmpty()) {
            if (MPAddOrderManager.getCurrentOrder()?.customerID?.isNotEmpty() == true) {
                model.customerID = MPAddOrderManager.getCurrentOrder()?.customerID!!
            }
        } else {
            model.customerID = ""
        }
        // Both branches add the same gateway names: the current credit gateway type and, if one
        // exists, the online credit gateway.
        if (model.isFromLocal) {
            model.gatewayName.add(
                MPPaymentGatewayManager.getCurrentGatewayTypeByType(
                    MPPaymentGatewayType.CREDIT
                ).rawValue
            )
            MPPaymentGatewayManager.getCurrentOnlineGatewayByType(MPPaymentGatewayType.CREDIT)
                ?.let {
                    model.gatewayName.add(
                        it.name
                    )
                }

            // The local search returns all matches at once; createModelList then replaces the
            // list, so scrolling loads nothing more.
            val aryCards = CouchbaseDBHelper2.getCardListForResaleWithFilter(
                model,
                MPLocationManager.getLocationID()
            )
            createModelList(aryCards)
        } else {
            model.gatewayName.add(
                MPPaymentGatewayManager.getCurrentGatewayTypeByType(
                    MPPaymentGatewayType.CREDIT
                ).rawValue
            )
            MPPaymentGatewayManager.getCurrentOnlineGatewayByType(MPPaymentGatewayType.CREDIT)
                ?.let {
                    model.gatewayName.add(
                        it.name
                    )
                }
            // The first API page always starts at offset 0; later pages come from loadMoreData.
            searchTransactionDetailByApi(model, 0)
        }
    }

    /**
     * Runs only when the current order has a non-empty customer ID. It loads that customer's saved
     * cards from the local store without any typed criteria.
     */
    fun loadDefaultCartDataIfCustomerExit() {
        MPAddOrderManager.getCurrentOrder()?.customerID?.let {
            if (it.isNotEmpty()) {
                val model = MPResaleCardSearchViewDM()
                model.gatewayName.add(
                    MPPaymentGatewayManager.getCurrentGatewayTypeByType(
                        MPPaymentGatewayType.CREDIT
                    ).rawValue
                )

                MPPaymentGatewayManager.getCurrentOnlineGatewayByType(
                    MPPaymentGatewayType.CREDIT
                )?.let { payment ->
                    model.gatewayName.add(payment.name)
                }
                model.customerID = MPAddOrderManager.getCurrentOrder()?.customerID ?: ""
                // Stored so createModelList and paging see the same model that produced these
                // rows.
                searchModel = model
                val aryCards = CouchbaseDBHelper2.getCardListForResaleWithFilter(
                    model,
                    MPLocationManager.getLocationID()
                )
                createModelList(aryCards)
            }
        }
    }

    /**
     * Adds only the non-empty criteria to the request, with location, paging and connection
     * fields. It shows a loader and then hands the request to fetchTransactionDetails on an IO
     * coroutine.
     */
    private fun searchTransactionDetailByApi(
        model: MPResaleCardSearchViewDM,
        offset: Int
    ) {
        val param = HashMap<String, Any?>()
        QMessage.showLoader(localizedString(R.string.fetching) + "...")
        if (model.authCode.isNotEmpty()) {
            param["txtAuthCode"] = model.authCode
        }
        if (model.cardNumber.isNotEmpty()) {
            param["txtCardNum"] = model.cardNumber
        }
        if (model.custName.isNotEmpty()) {
            param["txtCustName"] = model.custName
        }
        if (model.refNumber.isNotEmpty()) {
            param["txtRefNum"] = model.refNumber
        }
        param["commChannel"] = MPLocationManager.getCommChannel()
        param["locationID"] = MPLocationManager.getLocationID()
        // Limit and offset go as strings, e.g. "20" and "40" for the third page.
        param["limit"] = paginationLimit.toString()
        param["offset"] = offset.toString()
        param["partnerID"] = MPCommonFunctions.getPortalAPIParterID()
        param["connID"] = MPCommonFunctions.getBucketNameForAPIConnection()

        // Uses the SSO posApiURL when present, making sure it ends in a slash; otherwise the
        // default web-service base with "index.php/".
        val baseURL: String =
            if (MPSSOManager.getSSOAuthObject()?.posApiURL?.isNotEmpty() == true) {
                MPCommonFunctions.appendBaseURLSlashIfNotExist(
                    MPSSOManager.getSSOAuthObject()?.posApiURL ?: ""
                )
            } else {
                CBConstants.webServiceBaseURL + "index.php/"
            }
        // Set before each request, so the call made below uses this base URL.
        MPApiHelper.setApiService(RetrofitUtil.createBaseApiService(baseURL))
        CoroutineScope(Dispatchers.IO).launch {
            fetchTransactionDetails(param, this@MPResaleCardDialogView)
        }
    }


    /**
     * Keeps only rows whose gateWay matches the current credit gateway or the online credit
     * gateway. It turns them into cell models, sorts them newest first and refreshes the list.
     */
    fun createModelList(aryDataParam: ArrayList<CBTransactionDetail>) {
        var aryData = aryDataParam
        val gateWayName = MPPaymentGatewayManager
            .getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)

        // With no current credit gateway, nothing is filtered and every row is kept.
        if (gateWayName != null) {
            val onlineGateWayName = MPPaymentGatewayManager
                .getCurrentOnlineGatewayByType(MPPaymentGatewayType.CREDIT)

            aryData = if (onlineGateWayName != null) {
                ArrayList(aryData.filter { it.gateWay == gateWayName.name || it.gateWay == onlineGateWayName.name })
            } else {
                ArrayList(aryData.filter { it.gateWay == gateWayName.name })
            }
        }

        val canDeleteCreditCard =
            MPEmployeeManager.getIntValueForKey("enableDeleteSavedCard")

        // Local results replace the list, while API results are appended so each scrolled page
        // adds to the earlier ones.
        if (searchModel != null && searchModel?.isFromLocal == true) {
            aryCards.clear()
        }

        for (i in aryData) {
            val model = MPResaleCardCellDM()
            model.authCode = i.authCode ?: ""
            model.cardNum = i.maskedCardNumber ?: ""
            model.cardType = i.cardType ?: ""
            model.custName = i.cardHolderName ?: ""
            model.transactionID = i.transactionID
            model.refNumber = i.orderRefNum
            model.token = i.token ?: ""
            model.gateWay = i.gateWay ?: ""
            // Employee setting: the delete option appears only when "enableDeleteSavedCard" equals
            // 1.
            model.showDeleteOption = canDeleteCreditCard == 1
            model.dateCreated = i.dateCreated ?: 0.0
            model.paymentType = i.paymentType ?: ""
            aryCards.add(model)
        }
        // This checks the whole list, so an empty extra page after earlier rows shows no toast.
        if (aryCards.isEmpty()) {
            QMessage.showToast(
                localizedString(R.string.there_is_no_card_with_this_search_criteria)
            )
        }

        // Sorting the whole list after appending puts a new page's rows among the old ones by
        // dateCreated, not at the end.
        aryCards.sortByDescending { it.dateCreated }

        (tblTransaction.adapter as? MPResaleAdapter)?.notifyDataSetChanged()
    }

    /**
     * Checks the local store for the transaction. If found, it hides the loader on the main thread
     * and gives the matching cell to callback; if aryCards has no such ID, nothing is called.
     */
    fun doCodeToValidateAPISynching(transactionID: String) {
        if (CouchbaseDBHelper.getTransactionDetailForTransID(
                transactionID,
                MPLocationManager.getLocationID()
            ) != null
        ) {
            CoroutineScope(Dispatchers.Main).launch {
                QMessage.hideLoader()
                aryCards.firstOrNull { it.transactionID == transactionID }?.let {
                    callback(it)
                }
            }
        } else {
            // Each miss schedules another check 10 ms later. Example: 30 misses, about 300 ms plus
            // lookup time, lead to a dialog instead of another poll.
            if (transactionFetchRetryCount == 30) {
                CoroutineScope(Dispatchers.Main).launch {
                    QMessage.hideLoader()
                    MPDialogManager.showSmallConfirmationDialog(
                        localizedString(R.string.continue_txt),
                        localizedString(R.string.cancel),
                        localizedString(R.string.failed_to_open_please_retry_to_continue),
                        localizedString(R.string.transaction),
                        validateRetryListener(
                            this@MPResaleCardDialogView,
                            transactionID
                        )
                    )
                }
            } else {
                CoroutineScope(Dispatchers.Main).launch {
                    // The count is only ever increased here, so repeated use depends on it being
                    // reset elsewhere.
                    transactionFetchRetryCount++
                    delay(10L)
                    doCodeToValidateAPISynching(transactionID)
                }
            }
        }
    }

    private fun initPagination() {
        // This cast is why designViews sets a LinearLayoutManager before calling this.
        val layoutManager = tblTransaction.layoutManager as LinearLayoutManager
        tblTransaction.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                visibleItemCount = layoutManager.childCount
                totalItemCount = layoutManager.itemCount
                pastVisibleItems = layoutManager.findFirstVisibleItemPosition()


                // Only downward scrolls can load more, and never while a request is pending.
                if (dy > 0 && !isLoading) {
                    if (totalItemCount > previousTotal) {
                        previousTotal = totalItemCount
                    }

                    // Example: 20 rows, 8 visible, first visible at 12: 20 − 8 ≤ 12 + 0, so offSet
                    // goes from 0 to 20 and page two is requested.
                    if ((totalItemCount - visibleItemCount) <= (pastVisibleItems + viewThreshold)) {
                        offSet += paginationLimit
                        loadMoreData(offSet)
                    }
                }
            }
        })
    }

    /**
     * Local searches never page. For them the offset still moves forward, but no request is sent
     * and isLoading stays false.
     */
    private fun loadMoreData(offSet: Int) {
        val model = searchModel ?: return

        if (model.isFromLocal.not()) {
            // Set only for a request, so a scroll through local results does not block later pages.
            isLoading = true
            searchTransactionDetailByApi(model, offSet)
        }
    }
    // endregion

    /*************************************************************/
    // region Methods
    /*************************************************************/
    inner class MPResaleAdapter : RecyclerView.Adapter<MPResaleAdapter.MyViewHolder>() {
        // region Inner Class : Holder
        inner class MyViewHolder(private val mainView: MPResaleCardCell) :
            RecyclerView.ViewHolder(mainView) {

            init {
                mainView.setOnClickListener {
                // -1 is RecyclerView.NO_POSITION, which occurs while the row is being removed or
                // rebound; such taps are ignored.
                if (bindingAdapterPosition != -1) {
                    val model = aryCards[bindingAdapterPosition]
                    // A resale needs the saved card token; a row without one cannot be charged.
                    if (model.token.isEmpty()) {
                        QMessage.showToast("Insufficient data.")
                        return@setOnClickListener
                    }
                    // The pair's second value, rounded to 2 decimals, is the amount shown for the
                    // user to confirm.
                    val amount =
                        MPPaymentHelper.getCashCardPriceForButtons(
                            MPAddOrderManager.getCurrentCheckBalance()
                        )
                    MPDialogManager.showSmallConfirmationDialog(
                        localizedString(R.string.yes),
                        localizedString(R.string.no),
                        localizedString(R.string.are_you_sure_want_to_process)
                                + "\n" + amount.second.roundTo2Decimal() + "\n" + localizedString(
                            R.string.on_the_card_ending_with_xx
                        ) + "." + model.cardNum + "?",
                        localizedString(R.string.payment),
                        confirmCardListener(this@MPResaleCardDialogView, model)
                    )
                }
            }
        }

            fun setDataForView(item: MPResaleCardCellDM) {
                mainView.setDataForCellWith(item)
            }

            fun setFrameOfView() {
                mainView.setFrameForViews()
            }
        }
        // endregion

        // region New Methods Override
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            // Each cell is sized to the recycler's measured width and the cell's own required
            // height.
            val mainView = MPResaleCardCell(parent.context)
            val param = MPUtility.getConstraintLayoutParam(
                0,
                0,
                parent.measuredWidth,
                mainView.getRequiredHeight()
            )
            mainView.layoutParams = param
            return MyViewHolder(mainView)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val model = aryCards[position]
            holder.setDataForView(model)
            // Frames are set again on every bind so the recycled cell lays out its new content.
            holder.setFrameOfView()
        }

        override fun getItemCount(): Int {
            return aryCards.size
        }
        // endregion
    }
    // endregion
}
