package com.torsabex.quanticpos.views.orders.order

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.OrderListeners
import com.torsabex.quanticpos.commonui.slidereceyclerview.SlidingItemMenuRecyclerView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPOrderDM
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference

/**
 * A custom view for displaying a list of orders with pagination and handling various interactions.
 *
 * @param ctx The context in which the view is created.
 * @param listeners A callback listener for handling order-related events.
 */
class MPOrderView(private val ctx: Context, private val listeners: OrderListeners) :
    MPBaseView(ctx) {

    // RecyclerView instance with a sliding menu for better user interaction.
    private val rvOrders = SlidingItemMenuRecyclerView(ctx)

    // List to store the orders displayed in the RecyclerView.
    private val orderList = ArrayList<MPOrderDM>()

    // RecyclerView Adapter
    private var adapter: MPManageOrderAdapter? = null

    // Weak reference through which the callbacks are delivered.
    private val listenerRef = WeakReference(listeners)

    init {
        initializeAllView()  // Initializes all views within this custom view.
    }

    /**
     * Initializes all the views and adds them to the custom view.
     */
    private fun initializeAllView() {
        addView(rvOrders)
        designActivityView()
    }

    /**
     * Applies design settings to the activity view, such as background color.
     */
    private fun designActivityView() {
        setBackgroundColor(MPTheme.whiteColor)
    }

    /**
     * Sets the frame of the activity view, applying layout parameters and setting up the RecyclerView's layout.
     */
    fun setFrameOfActivityView() {
        // Reads this view's own layoutParams, so they must be set before this is called.
        val lp = MPUtility.getConstraintLayoutParam(
            0,
            0,
            layoutParams.width,
            layoutParams.height
        )
        rvOrders.layoutParams = lp
        setupRecyclerView()
    }

    // Pagination variables
    private var offSet: Int = 0
    /**
     * With 0, loading starts only once the final item is on screen.
     */
    private var viewThreshold: Int = 0
    private var isLoading = false

    // Helper variables for tracking visible and total items.
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    private var pastVisibleItems: Int = 0
    private var previousTotal: Int = 0

    /**
     * Appends a new set of orders to the RecyclerView's data and refreshes the layout.
     *
     * @param newList The new list of orders to display in the RecyclerView.
     */
    fun updateData(newList: ArrayList<MPOrderDM>) {
        // Add new orders to the current list.
        orderList.addAll(newList)
        // Start index of the appended block: with 20 orders held and 10 added, size is 30 and ps
        // is 20.
        val ps = orderList.size - newList.size

        // Update item positions in the list to control their appearance in the RecyclerView.
        orderList.firstOrNull()?.itemPosition = 0
        // The first order gets 0 and the last gets 10. A single order is both, so the 12 below
        // overrides.
        orderList.lastOrNull()?.itemPosition = 10

        // If only one order is present, update its position.
        if (orderList.size == 1) {
            orderList.lastOrNull()?.itemPosition = 12
        }

        // Notify the adapter that the data has changed.
        if (offSet == 0) {
            // Offset 0 means refreshOrder cleared the list first, so everything is reloaded. Later
            // pages only announce the appended range.
            adapter?.notifyDataSetChanged()
        } else {
            adapter?.notifyItemRangeInserted(ps, newList.size)
        }

        // Refresh the layout and reset the loading state.
        updateTotals()
    }

    /**
     * Recalculates the layout and ends the loading state.
     */
    private fun updateTotals() {
        // Recalculate the layout frame of the activity view.
        setFrameOfActivityView()

        // Set the loading state to false after data is loaded.
        isLoading = false
    }

    /**
     * Initializes pagination when the RecyclerView is scrolled.
     */
    private fun initPagination() {
        val layoutManager = rvOrders.layoutManager as LinearLayoutManager
        rvOrders.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                visibleItemCount = layoutManager.childCount
                totalItemCount = layoutManager.itemCount
                pastVisibleItems = layoutManager.findFirstVisibleItemPosition()

                // Check if the user is scrolling down.
                if (dy > 0) {
                    // If the user isn't already loading data, continue checking for more items.
                    if (!isLoading) {
                        // If the total number of items has increased, update the previous total.
                        if (totalItemCount > previousTotal) {
                            previousTotal = totalItemCount
                        }
                        // Load more data if the last visible item is near the end of the list.
                        if ((totalItemCount - visibleItemCount) <= (pastVisibleItems + viewThreshold)) {
                            // Pages are taken as 10 orders. isLoading blocks further requests
                            // until updateData clears it.
                            offSet += 10
                            refreshOrder(offSet)
                            isLoading = true
                        }
                    }
                }
            }
        })
    }

    /**
     * Refreshes the order list and loads data starting from the given offset for pagination.
     *
     * @param offSet The offset to start fetching new data.
     */
    fun refreshOrder(offSet: Int) {
        this.offSet = offSet
        if (offSet == 0) {
            // A reload from offset 0 drops old rows and tells the adapter at once, so no row binds
            // an index that no longer exists.
            orderList.clear()
            adapter?.notifyDataSetChanged()
        }
        listenerRef.get()?.onOrderRefresh(offSet)
    }

    /**
     * Configures RecyclerView's adapter and layout manager.
     * Initializes pagination when adapter and layout manager are set.
     */
    private fun setupRecyclerView() {
        // The adapter and scroll listener are created once. Repeated frame calls only refresh the
        // data, so pagination is never registered twice.
        if (adapter == null) {
            val layoutManager = LinearLayoutManager(ctx)
            val setLayoutManager = layoutManager
            rvOrders.layoutManager = setLayoutManager
            // The adapter gets orderList itself, so every change here shows through aryData and
            // needs a notify call.
            adapter = MPManageOrderAdapter(orderList, listeners)
            rvOrders.adapter = adapter
            initPagination()
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Returns the current list of orders.
     *
     * @return The list of orders currently displayed.
     */
    val currentList: ArrayList<MPOrderDM> @JvmName("currentListValue") get() = getCurrentList()

    fun getCurrentList(): ArrayList<MPOrderDM> {
        return orderList
    }

    /**
     * Resets the selection state of all orders.
     */
    fun resetTransferOrder() {
        // Visible rows are rebound so they show the cleared state at once.
        orderList.forEach { it.isSelected = false }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Updates the selection state of all orders and refreshes the RecyclerView.
     *
     * @param shouldSelect The new selection state for all orders.
     */
    fun clickDelegateToActionBarSelectAll(shouldSelect: Boolean) {
        orderList.forEach { it.isSelected = shouldSelect }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Toggles the selection state of a specific order by its ID and updates the RecyclerView.
     *
     * @param orderID The ID of the order to select or deselect.
     */
    fun selectUnSelectOrder(orderID: String) {
        orderList.firstOrNull { it.orderID == orderID }?.let {
            it.isSelected = !it.isSelected
            val index = orderList.indexOfFirst { it.orderID == orderID }
            if (index >= 0) {
                adapter?.notifyItemChanged(index)
            }
        }
    }
}
