/*
 * Feeds a list of caller-ID calls into a RecyclerView, one MPIncomingItemView per row. Each row
 * view gets the selection callback and the call listener when it is created. On bind, each row
 * first receives its item and position, then runs a layout pass. Rows take the parent's measured
 * width and the height MPUtility.callLineItemHeight.
 */
package com.torsabex.quanticpos.dialogs.incomingcalls

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPCallerIDCall

/**
 * aryData is kept by reference, so any later change to it shows only after the usual RecyclerView
 * notify calls.
 */
class MPIncomingAdapter(
    private val aryData: ArrayList<MPCallerIDCall>,
    private val onCallerSelected: (MPCallerIDCall, Long) -> Boolean,
    private val listener:IncomingCallListener) : RecyclerView.Adapter<MPIncomingAdapter.MyViewHolder>() {
    inner class MyViewHolder(val viewGrp: MPIncomingItemView) : RecyclerView.ViewHolder(viewGrp) {

        var mainView: MPIncomingItemView = viewGrp

        fun setDataForView(item: MPCallerIDCall, position: Int) {
            mainView.setDataForView(item, position)
        }

        fun setFrameOfView(item: MPCallerIDCall) {
            // Passes true when callTime has text, and false when it is null or empty.
            mainView.setFrameOfActivityView(!item.callTime.isNullOrEmpty())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {


        val view = MPIncomingItemView(parent.context,onCallerSelected,listener
        )
        view.layoutParams =
            MPUtility.getConstraintLayoutParam(0,0, parent.measuredWidth,
                MPUtility.callLineItemHeight
            )
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.setDataForView(aryData.get(position), position)
        holder.setFrameOfView(aryData.get(position))
    }

    override fun getItemCount(): Int {
        return aryData.size
    }
}
