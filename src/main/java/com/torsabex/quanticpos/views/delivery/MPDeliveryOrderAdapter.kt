/*
 * RecyclerView adapter that shows each flagged delivery order as an MPOrderDetailItemView.
 * onCreateViewHolder makes a fixed-size item view. onBindViewHolder fills it from itemValue,
 * styles it by the Boolean flag, lays out its children and sends clicks to the listener. The
 * adapter reads itemValue directly, so any change to that list must be followed by the matching
 * RecyclerView notify call.
 */
package com.torsabex.quanticpos.views.delivery

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.phoneWidth
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme

class MPDeliveryOrderAdapter(
    val itemValue: ArrayList<Pair<Boolean, MPDeliveryView.DeliveryOrders>>,
    val listener: DeliveryManagementListener
) : RecyclerView.Adapter<MPDeliveryOrderAdapter.MyViewHolder>() {

    inner class MyViewHolder(val viewGrp: MPOrderDetailItemView) : RecyclerView.ViewHolder(viewGrp) {
        var mainView: MPOrderDetailItemView = viewGrp

        fun setDataForView(item: Pair<Boolean, MPDeliveryView.DeliveryOrders>) {
            mainView.setData(item)

            // True fills the row light red, and false draws a light gray border on white. The
            // value passed is half of _1sdp, truncated by integer division.
            if(item.first) {
                mainView.setBackgroundColor(MPTheme.lightRedColor)
            } else {
                mainView.addBorderWithBg(MPTheme.lightGrayColor, MPTheme.whiteColor,
                    0, 0, 0, customSizeDimens(R.dimen._1sdp).toInt() / 2, 0.0f)
            }
        }

        fun setFrameOfView() {
            mainView.setLayoutParams()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val mainViewHolder = MPOrderDetailItemView(parent.context)
        // Every item is 70% of the phone width and one top bar height tall, e.g. a width of 1080
        // px gives 756 px.
        mainViewHolder.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, (phoneWidth * 0.7).toInt(), MPUtility.screenTopBarHeight)
        return MyViewHolder(mainViewHolder)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.setDataForView(itemValue[position])
        holder.setFrameOfView()
        holder.itemView.setOnClickListener {
            // The listener gets the position as it was at bind time, not the item itself.
            listener.onDeliveryOrderClick(position)
        }
    }

    override fun getItemCount(): Int {
        return itemValue.size
    }
}
