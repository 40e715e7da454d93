/*
 * Adapts a list of coupon data to a RecyclerView, with one coupon item view per row. Each new item
 * view gets the print listener, the full phone width, the top-bar height and a bottom margin of
 * one sdp. Binding then pushes the row's data into the view and reapplies its layout params. Rows
 * read itemValue directly by index, so a caller that changes or replaces the list must notify the
 * adapter itself.
 */
package com.torsabex.quanticpos.views.coupon

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.phoneWidth

import java.util.ArrayList

class MPCouponsAdapter(
    var itemValue: ArrayList<MPCouponView.CouponsData>,
    val listener: CouponPrintListener,
) :
    RecyclerView.Adapter<MPCouponsAdapter.MyViewHolder>() {
    // ViewHolder class to hold reference to each item view
    inner class MyViewHolder(val viewGrp: MPCouponItemView) :
        RecyclerView.ViewHolder(viewGrp) {
        var mainView: MPCouponItemView = viewGrp

        // Default Constructor
        init {
            initializeAllViews(mainView.context)
        }

        // Function to Initialize all views
        private fun initializeAllViews(ctx: Context) {

        }

        // Function to Set Data on All views
        fun setDataForView(item: MPCouponView.CouponsData) {
            mainView.setData(item)
        }

        fun setFrameOfView() {
            mainView.setLayoutParams()
        }
    }

    // Function to create the item view
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = MPCouponItemView(
            parent.context,
            listener
        ).apply {
            // Rows are as tall as the screen's top bar. The bottom margin is applied only if the
            // returned params support margins.
            layoutParams = MPUtility.getConstraintLayoutParam(
                0, 0,
                phoneWidth, (MPUtility.getScreenTopBarHeight())
            )
            (this.layoutParams as? ViewGroup.MarginLayoutParams)?.let { param ->
                param.bottomMargin = R.dimen._1sdp.customSizeDimens().toInt()
            }
        }

        return MyViewHolder(v)
    }


    // Function to bind the items in each row
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val v = itemValue[position]
        holder.setDataForView(v)
        // Runs after setData on every bind, recycled holders included, so each row's layout params
        // are set again.
        holder.setFrameOfView()
    }

    override fun getItemCount(): Int {
        return itemValue.size
    }
}
