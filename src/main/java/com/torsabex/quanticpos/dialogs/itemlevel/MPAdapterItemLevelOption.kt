/*
 * Feeds a RecyclerView with one MPItemLevelItemView row per MPSelectOptionsCellDM in aryData. Each
 * row is built with the adapter's listener, so a tap on any row reports that row's action through
 * the same callback. Binding passes the model to the row, which sets its text and lays out its
 * children. updateList swaps in a new backing list and redraws every row.
 */
package com.torsabex.quanticpos.dialogs.itemlevel

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.torsabex.quanticpos.helpers.MPActionSelectOptions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPSelectOptionsCellDM

class MPAdapterItemLevelOption(var aryData: ArrayList<MPSelectOptionsCellDM>, val listener: (MPActionSelectOptions) -> Unit)
    : RecyclerView.Adapter<MPAdapterItemLevelOption.MyViewHolder>() {

    inner class MyViewHolder(val viewGrp: MPItemLevelItemView) : RecyclerView.ViewHolder(viewGrp) {
        var mainView: MPItemLevelItemView = viewGrp

        init {
            initializeAllViews(viewGrp.context)
        }

        fun setDataForView(item: MPSelectOptionsCellDM){
            mainView.setDataForView(item)
        }

        fun setFrameOfView(){
            mainView.setFrameOfActivityView()
        }

        private fun initializeAllViews(ctx: Context) {
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MPAdapterItemLevelOption.MyViewHolder {
        val mainView = MPItemLevelItemView(parent.context, listener)
        // The row gets the parent's current width; MPItemLevelItemView later reads this width from
        // its layoutParams to place the button and glyphs.
        mainView.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, parent.width)
        (mainView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = MPUtility.kDefaultInternalSmallPadding()
        return MyViewHolder(mainView)
    }

    override fun onBindViewHolder(holder: MPAdapterItemLevelOption.MyViewHolder, position: Int) {
        val model = aryData[position]
        holder.setDataForView(model)
        holder.setFrameOfView()
    }

    override fun getItemCount(): Int {
        return aryData.size
    }

    /**
     * Keeps the passed list itself rather than a copy, and notifyDataSetChanged rebinds every
     * visible row.
     */
    fun updateList(list: ArrayList<MPSelectOptionsCellDM>) {
        aryData = list
        notifyDataSetChanged()
    }
}
