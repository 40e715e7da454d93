package com.torsabex.quanticpos.views.orders.order

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.callbacks.OrderListeners
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addRippleEffect
import com.torsabex.quanticpos.model.datamodels.MPOrderDM
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference

/**
 * Adapter for managing the display of orders in a RecyclerView.
 * Each order item is displayed using a custom cell and can respond to user interactions,
 * such as printing options or selecting an order.
 *
 * @param aryData The list of orders to be displayed.
 * @param listener A listener interface that handles interactions such as printing and order selection.
 */
class MPManageOrderAdapter(
    var aryData: ArrayList<MPOrderDM>,
    val listener: OrderListeners
) : RecyclerView.Adapter<MPManageOrderAdapter.MyViewHolder>() {

    // Weak reference through which the callbacks are delivered.
    private val listenerRef = WeakReference(listener)

    /**
     * Called when RecyclerView needs a new view holder.
     * Creates a new instance of [MyViewHolder] to represent an individual item in the list.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // Initialize the cell layout for the order's details and set up its layout parameters.
        val childLayout = MPManageOrderCell(parent.context) { data ->
            // Notify the listener when the print option is clicked.
            listenerRef.get()?.onPrintOptionClicked(data)
        }.apply {
            // The cell takes the parent's width at creation time and the height the cell reports
            // in requiredHeight.
            layoutParams = MPUtility.getConstraintLayoutParam(0, 0, parent.width, requiredHeight)
        }
        return MyViewHolder(childLayout)
    }

    /**
     * Called by RecyclerView to display data at a specific position in the list.
     * Binds the order data to the corresponding view.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // aryData is read at bind time, so any change to the list must be followed by a notify
        // call, or a position can run past its end.
        val data = aryData[position]
        holder.setDataForView(data)
        // Data is set before the frame, so the layout step runs against the order just bound.
        holder.setFrameOfView()
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     */
    override fun getItemCount(): Int = aryData.size

    /**
     * ViewHolder class that holds references to the views for each order item.
     */
    inner class MyViewHolder(val viewGrp: MPManageOrderCell) : RecyclerView.ViewHolder(viewGrp) {

        var mainView: MPManageOrderCell = viewGrp  // Main view for the order item

        init {
            initializeAllViews(viewGrp.context)  // Initialize views
            mainView.addRippleEffect(MPTheme.primaryColor, MPTheme.whiteColor)
            mainView.setOnClickListener {  // Handle click event on the order item
                // Position is read at click time, not captured at bind, so it matches the row as
                // it is now. It is NO_POSITION while the item is being removed or is not yet laid
                // out.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    // If the listener reference is empty, the click is dropped.
                    listenerRef.get()?.onClosedOrderSelected(aryData[position].orderID)
                }
            }
        }

        /**
         * Binds the order data to the view in the cell.
         */
        fun setDataForView(item: MPOrderDM) {
            mainView.setDataForView(item)
        }

        /**
         * Sets the frame of the cell to the activity view.
         */
        fun setFrameOfView() {
            mainView.setFrameOfActivityView()
        }

        /**
         * Initializes all views for the order cell.
         */
        private fun initializeAllViews(ctx: Context) {}
    }
}
