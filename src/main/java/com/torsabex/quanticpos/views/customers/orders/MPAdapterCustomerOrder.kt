/*
 * Feeds a list of customer order records into a RecyclerView, one MPCustomerOrderItemView row per
 * entry. Each row is created with the adapter's listener and a layout whose width is the parent's
 * width. On every bind, the row receives its record before its frame is set.
 */
package com.torsabex.quanticpos.views.customers.orders

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPCustomerOrderDM
import com.torsabex.quanticpos.views.customers.CustomerListener
import java.util.ArrayList

class MPAdapterCustomerOrder(private val aryData: ArrayList<MPCustomerOrderDM>, private val listener: CustomerListener) :
    RecyclerView.Adapter<MPAdapterCustomerOrder.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = MPCustomerOrderItemView(parent.context, listener)
        val constraintLayoutParams = MPUtility.getConstraintLayoutParam(0, 0, parent.width)
        view.layoutParams = constraintLayoutParams
        return MyViewHolder(view)

    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // Reads the backing list directly, so changes to aryData show on screen only after the
        // adapter is notified of them.
        val datamodal = aryData[position]
        holder.setDataForView(datamodal)
        holder.setFrameOfView()

    }

    override fun getItemCount(): Int {
        return aryData.size
    }

    inner class MyViewHolder(val viewGrp: MPCustomerOrderItemView) : RecyclerView.ViewHolder(viewGrp) {
        var mainView: MPCustomerOrderItemView = viewGrp

        fun setDataForView(item: MPCustomerOrderDM) {
            mainView.setDataForView(item)
        }

        fun setFrameOfView() {
            mainView.setFrameOfActivityView()
        }
    }
}
