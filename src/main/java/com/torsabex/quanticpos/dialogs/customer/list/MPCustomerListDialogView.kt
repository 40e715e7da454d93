/*
 * Builds a customer search dialog in code and asks the caller, through CustomerListener, for
 * customer pages, which come back through updateList. The constructor creates the child views,
 * styles them and starts the search collector. setFrameOfActivityView must then be called with
 * concrete pixel sizes in layoutParams; it positions every child by hand and creates the adapter.
 * Typing or scrolling near the end changes offSet and calls onCustomerRefresh. Each page the
 * caller delivers is appended to list, which reopens paging through isLoading. Detaching cancels
 * the search collector and its scope.
 */
package com.torsabex.quanticpos.dialogs.customer.list

import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.MPModuleKey
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.setCircleView
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.textChangesFlow
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.model.datamodels.MPCustomerDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.customers.CustomerListener
import com.torsabex.quanticpos.views.customers.listing.MPCustomerAdapter
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class MPCustomerListDialogView(
    private val ctx: Context,
    private val customFields: HashMap<String, Any>?,
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    private val listeners: CustomerListener
) : MPBaseView(ctx) {

    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var rvCustomer: RecyclerView
    private lateinit var txtSearch: MPIconTextField
    private lateinit var ivClear: AppCompatTextView
    /**
     * Stays null until setFrameOfActivityView runs, so list changes made before layout are not
     * reported to any adapter.
     */
    private var adapter: MPCustomerAdapter? = null
    /**
     * Holds the pages loaded so far; every path here edits it first and then notifies the adapter.
     */
    private var list = ArrayList<MPCustomerDM>()
    private lateinit var ivAddCustomer: AppCompatTextView
    /**
     * Set when a next page is requested and cleared only in updateList, so scroll-driven paging
     * stays paused until the caller delivers a page.
     */
    private var isLoading: Boolean = false
    /**
     * Start index of the page last requested; scrolling advances it in steps of 20 and a new
     * search resets it to 0.
     */
    private var offSet = 0
    private val btnPreviousOrder = AppCompatTextView(ctx)
    private val tvCustomerName = AppCompatTextView(ctx)
    /**
     * Runs on the main dispatcher, so the search collector can update views directly;
     * onDetachedFromWindow cancels it.
     */
    private val dialogScope = CoroutineScope(Dispatchers.Main + Job())
    private var disposable: Job? = null


    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        addView(vwTopBar)
        rvCustomer = RecyclerView(ctx)
        addView(rvCustomer)
        txtSearch = MPIconTextField(ctx)
        addView(txtSearch)
        ivClear = AppCompatTextView(ctx)
        addView(ivClear)
        ivAddCustomer = AppCompatTextView(ctx)
        addView(ivAddCustomer)
        addView(btnPreviousOrder)
        addView(tvCustomerName)
        setBackgroundColor(MPTheme.colorLightBGBlue)
        designActivityView()
    }

    private fun designActivityView() {
        val txt = localizedString(R.string.SACV_SEARCH_CUSTOMER)
        vwTopBar.setTitleForHeader(txt)

        //Check whether has perticular module with config key
        val isShowComo = showComoButton()
        val isShowCityCheer = showCityCheerButton()
        val isShowSkanData = showSkanDataButton()

        // Determine the button text
        var buttonTextRight = when {
            isShowComo -> "COMO"
            isShowCityCheer -> "ExpressCheck"
            else -> ""
        }

        // Determine the drawable resource
        var imgDrawable = R.drawable.como_icon

        // The CityCheers icon replaces the default only when COMO is absent, matching the text
        // chosen above.
        if (!isShowComo && isShowCityCheer) {
            imgDrawable = R.drawable.city_cheers
        }

        vwTopBar.setTitleWithImgButton(txt, buttonTextRight, imgDrawable)

        // The left side shows SkanData first, and shows ExpressCheck only when COMO has not
        // already pushed it off the right side. With SkanData, COMO and CityCheers all subscribed,
        // CityCheers appears on neither side. If isFromOrderScreen is not true, both texts are
        // empty.
        var buttonTextLeft = when {
            isShowSkanData -> "SkanData"
            isShowCityCheer && !isShowComo -> "ExpressCheck"
            else -> ""
        }

        var imgDrawableLeft = when {
            isShowSkanData -> R.drawable.skandata_icon
            else -> R.drawable.city_cheers
        }

        vwTopBar.setTitleWithImgButtonLeft(txt, buttonTextLeft, imgDrawableLeft)
        txtSearch.setPlaceholderText(localizedString(R.string.name_or_phone_no))
        txtSearch.setTextInputType(InputType.TYPE_CLASS_TEXT)
        txtSearch.hideFloatingLabel()
        txtSearch.setLeftText(localizedString(R.string.icon_search))
        txtSearch.setBackgroundColor(MPTheme.colorLightBGBlue)
        txtSearch.showLeftSideIcon()
        ivClear.setCustomTextSize(R.dimen._10ssp)
        ivClear.text = localizedString(R.string.icon_cross)
        ivClear.typeface = MPTheme.fontIcon
        ivClear.gravity = Gravity.CENTER
        ivClear.setBackgroundColor(MPTheme.whiteColor)
        ivClear.setTextColor(MPTheme.grayColor)
        ivClear.setOnClickListener{
            txtSearch.setText("")
            hide(ivClear)
        }
        ivClear.setPadding(MPUtility.kDefaultInternalSmallPadding(),0,MPUtility.kDefaultInternalSmallPadding(),0)
        hide(ivClear)

        // Previous orders button
        btnPreviousOrder.setTextColor(MPTheme.whiteColor)
        btnPreviousOrder.setCustomTextSize(R.dimen._7ssp)
        btnPreviousOrder.typeface = MPTheme.regularFont
        btnPreviousOrder.text = localizedString(R.string.previous_orders)
        btnPreviousOrder.setPadding(MPUtility.kDefaultExtraSmallPadding(),customSizeDimens(R.dimen._2sdp).toInt(),MPUtility.kDefaultExtraSmallPadding(),customSizeDimens(R.dimen._2sdp).toInt())
        btnPreviousOrder.setBackgroundColor(MPTheme.primaryColor)
        btnPreviousOrder.setOnClickListener{
            listeners.onShowPreviousOrders()
        }
        // Shown only when the optional customFields map holds a Boolean true under
        // isFromOrderScreen; a missing map, a missing key or a non-Boolean value all give GONE.
        btnPreviousOrder.visibility = if (customFields?.get("isFromOrderScreen") as? Boolean == true) VISIBLE else GONE

        // Customer name
        tvCustomerName.setTextColor(MPTheme.darkColor)
        tvCustomerName.setCustomTextSize(R.dimen._7ssp)
        tvCustomerName.typeface = MPTheme.regularFont
        val cbOrder = MPAddOrderManager.getAnyInitiatedOrder()
        // Starts from the initiated order's customer name; the block below replaces it with the
        // current check's name when that name is non-empty.
        var updatedCustomerName: String? = cbOrder?.customerName

        if (cbOrder != null) {
            val cbCheck = MPAddOrderManager.getCheckFromOrder(
                cbOrder,
                MPAddOrderManager.getCurrentCheckID().orEmpty()
            )
            if (cbCheck != null && !cbCheck.customerName.isNullOrEmpty()) {
                updatedCustomerName = cbCheck.customerName.orEmpty()
            }
        }


        // Customer name
        if (MPAddOrderManager.getCurrentCustomer() != null && updatedCustomerName != null) {
            val name = formatName(updatedCustomerName)
            tvCustomerName.text = name
            hide(btnPreviousOrder)
            hide(tvCustomerName)
        } else {
            hide(
                btnPreviousOrder
            )
            hide(
                tvCustomerName
            )
        }

        ivAddCustomer.setCustomTextSize(R.dimen._11ssp)
        ivAddCustomer.text = localizedString(R.string.icon_plus2)
        ivAddCustomer.typeface = MPTheme.fontIcon
        ivAddCustomer.setTextColor(MPTheme.whiteColor)
        ivAddCustomer.gravity = Gravity.CENTER
        ivAddCustomer.setPadding(
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalSmallPadding()
        )
        // Measures with unspecified specs so the icon has a measured size; setFrameOfActivityView
        // later reads it to size the round button.
        ivAddCustomer.measure(0, 0)
        ivAddCustomer.setCircleView(MPTheme.highlightColor)
        ivAddCustomer.setOnClickListener {
            listeners.onAddCustomerClicked()
        }
        // The search collector starts here, during construction, before any layout or adapter
        // exists.
        initSearching()
        isFocusable = true
        isFocusableInTouchMode = true
    }


    /**
     * Reads layoutParams.width and height as plain pixel numbers, so layoutParams must already
     * hold concrete sizes. Each call creates a new adapter and registers another scroll listener
     * through setupRecyclerView.
     */
    fun setFrameOfActivityView() {
        // Get available width and height
        val availableWidth = layoutParams.width
        val totalHeight = layoutParams.height

        // Set the frame for the top bar
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, availableWidth, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()

        // Calculate the Y position after the top bar
        val topBarBottom = vwTopBar.requiredHeight + MPUtility.kDefaultExtraSmallMediumPadding()

        // Measure ivClear and txtSearch
        ivClear.measure(0, 0)
        txtSearch.measure(0, 0)

        // Handle previous orders and customer name layout
        val y = if (btnPreviousOrder.visibility == View.VISIBLE) {
            btnPreviousOrder.measure(0, 0)
            tvCustomerName.measure(0, 0)

            // The wider of the two views sets the reserved width, so both fit in the right-hand
            // column.
            val maxWidth = maxOf(btnPreviousOrder.measuredWidth, tvCustomerName.measuredWidth)

            // Set frames for previous orders and customer name
            tvCustomerName.layoutParams = MPUtility.getConstraintLayoutParam(
                availableWidth - tvCustomerName.measuredWidth - MPUtility.kDefaultMediumPadding(),
                topBarBottom,
                tvCustomerName.measuredWidth,
                tvCustomerName.measuredHeight
            )

            // Stacked directly under the customer name and right-aligned to the same padded edge.
            btnPreviousOrder.layoutParams = MPUtility.getConstraintLayoutParam(
                availableWidth - btnPreviousOrder.measuredWidth - MPUtility.kDefaultMediumPadding(),
                topBarBottom + tvCustomerName.measuredHeight,
                btnPreviousOrder.measuredWidth,
                btnPreviousOrder.measuredHeight
            )

            maxWidth + MPUtility.kDefaultInternalSmallPadding()
        } else {
            0
        }

        // Calculate search bar width, considering the previous orders and customer name
        val searchWidth = (availableWidth - (MPUtility.kDefaultMediumPadding() * 2) - y)

        // Use scaled padding and dimensions
        val searchBarHeight = customSizeDimens(R.dimen._34sdp).toInt()
        val startXCoordinate = MPUtility.kDefaultMediumPadding()

        // Set frames for search field and clear icon
        txtSearch.layoutParams = MPUtility.getConstraintLayoutParam(
            startXCoordinate,
            topBarBottom,
            searchWidth,
            txtSearch.measuredHeight
        )
        txtSearch.setFrameOfView()

        // Position clear icon (ivClear) based on measurement
        ivClear.layoutParams = MPUtility.getConstraintLayoutParam(
            availableWidth - ivClear.measuredWidth,
            topBarBottom,
            ivClear.measuredWidth,
            ivClear.measuredHeight
        )

        // Set frame for RecyclerView
        val rvStartY = topBarBottom + searchBarHeight
        rvCustomer.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            rvStartY,
            availableWidth,
            totalHeight - rvStartY
        )

        // Position the "Add Customer" button (ivAddCustomer)
        val diameter = maxOf(ivAddCustomer.measuredHeight, ivAddCustomer.measuredWidth)
        ivAddCustomer.layoutParams = MPUtility.getConstraintLayoutParam(
            availableWidth - diameter - MPUtility.kDefaultMediumPadding(),
            totalHeight - MPUtility.kDefaultMediumPadding() - diameter,
            diameter,
            diameter
        )

        // Setup RecyclerView
        setupRecyclerView()
    }


    private fun showCityCheerButton(): Boolean {
        // Check if the customField 'isFromOrderScreen' is true and the CityCheers module is subscribed
        return customFields?.get("isFromOrderScreen") as? Boolean == true && MPConfigurationManager.isModuleSubscribed(MPModuleKey.CITYCHEERS_MODULE.rawValue)
    }

    private fun showComoButton(): Boolean {
        // Check if the customField 'isFromOrderScreen' is true and the module is subscribed
        return customFields?.get("isFromOrderScreen") as? Boolean == true && MPConfigurationManager.isModuleSubscribed(MPModuleKey.COMO_MODULE.rawValue)
    }

    private fun showSkanDataButton(): Boolean {
        // Check if the customField 'isFromOrderScreen' is true and the module is subscribed
        return customFields?.get("isFromOrderScreen") as? Boolean == true && MPConfigurationManager.isModuleSubscribed(MPModuleKey.SKANDATA_MODULE.rawValue)
    }

    private fun setupRecyclerView() {
        // With clipping off, the bottom padding lets the last rows scroll up past the corner where
        // the add button overlaps the list.
        rvCustomer.clipToPadding = false
        rvCustomer.setPadding(0, 0, 0, MPUtility.kDefaultInternalMediumPadding() * 2)
        rvCustomer.layoutManager = LinearLayoutManager(ctx)

        // Adapter Setup
        adapter = MPCustomerAdapter(list, listeners, true)
        rvCustomer.adapter = adapter

        // Pagination Setup
        initPagination()
    }

    //<editor-fold desc="PAGINIATION">
    private var visibleItemCount = 0
    private var totalItemCount = 0
    private var pastVisibleItems = 0
    /**
     * Stays 0, so the next page is requested only once the last item is visible.
     */
    private var viewThreshold = 0
    private var previousTotal = 0

    private fun initPagination() {
        rvCustomer.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            var layoutManager = rvCustomer.layoutManager as LinearLayoutManager
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {

                // These values are re-read on every scroll event because pages change itemCount
                // between events.
                visibleItemCount = layoutManager.childCount
                totalItemCount = layoutManager.itemCount
                pastVisibleItems = layoutManager.findFirstVisibleItemPosition()

                // The braceless if takes the whole nested block as its body, so upward scrolls
                // never trigger loading.
                if (dy > 0) //check for scroll down

                    if (!isLoading) {
                        if (totalItemCount > previousTotal) {
                            // previousTotal is kept as the highest item count seen; the load
                            // condition below does not read it.
                            previousTotal = totalItemCount
                        }
                        // Example: 20 items, 8 visible and the first visible at position 12 give
                        // 20 - 8 = 12 <= 12 + 0, so the next page is requested.
                        if (totalItemCount - visibleItemCount <= pastVisibleItems + viewThreshold) {
                            // End has been reached, load the next page
                            offSet += 20
                            // refreshOrder stores the advanced offset again and, because it is
                            // non-zero, keeps the list and only asks the listener for more.
                            refreshOrder(offSet)
                            isLoading = true
                        }
                    }
            }
        })
    }

    //</editor-fold>

    fun updateList(newList: ArrayList<MPCustomerDM>) {
        // Appends rather than replaces; a reset happens earlier through refreshOrder(0) or a new
        // search.
        this.list.addAll(newList)
        val curSize = list.size
        // Example: 20 rows plus a page of 20 give curSize 40, so 20 rows are reported as inserted
        // from index 20. An empty page reports nothing but still reopens paging.
        adapter?.notifyItemRangeInserted(curSize - newList.size, newList.size)
        isLoading = false
    }

    fun refreshOrder(offSet: Int) {
        this.offSet = offSet
        // Offset 0 means a fresh load, so earlier rows are dropped and the adapter is fully
        // refreshed before the request.
        if (offSet == 0) {
            list.clear()
            adapter?.notifyDataSetChanged()
        }
        listeners.onCustomerRefresh(offSet)
    }

    // <editor-fold > Private Method
    private fun initSearching() {
        // The weak reference is read right away, so the lambda receives this view.
        WeakReference(this).get()?.let { view ->
            disposable = view.txtSearch.editText.textChangesFlow()
                .debounce(500)
                .onEach { s ->
                    list.clear()
                    // Any settled text, including an emptied field, clears the list and restarts
                    // from offset 0. Only non-empty text is passed to the listener as a query.
                    if (s.isNotEmpty()) {
                        show(ivClear)
                        offSet = 0
                        adapter?.notifyDataSetChanged()
                        listeners.onCustomerRefresh(offSet, s)
                    } else {
                        // An empty query falls back to the unfiltered listing through the
                        // one-argument refresh.
                        hide(ivClear)
                        offSet = 0
                        adapter?.notifyDataSetChanged()
                        listeners.onCustomerRefresh(offSet)
                    }
                }.launchIn(dialogScope)
        }
    }

    // </editor-fold> Private Method

    override fun onDetachedFromWindow() {
        // Cancelling the scope is final; initSearching runs only from the constructor, so search
        // does not restart if the view is attached again.
        try {
            disposable?.cancel()
            disposable = null
            dialogScope.cancel()
        } catch (e: CancellationException) {
        }
        super.onDetachedFromWindow()
    }

}
