/*
 * Shows a list of checks in a RecyclerView, one MPCheckItemView per check, each sized from the
 * check list height with a small gap at the end. Tapping a row reports that row's check ID to the
 * listener through onItemSelect, with 0 as the first argument. updateList replaces the backing
 * list and redraws every row.
 */
package com.torsabex.quanticpos.views.cart

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPCheckDM

class MPAdapterCheck(
    private var aryData: ArrayList<MPCheckDM>,
    private val listener: CommonListeners
) : RecyclerView.Adapter<MPAdapterCheck.MyViewHolder>() {

    /**
     * Declared inner so the click handler can read the adapter's current aryData and listener.
     */
    inner class MyViewHolder(val viewGrp: MPCheckItemView) : RecyclerView.ViewHolder(viewGrp) {

        var mainView = viewGrp

        init {
            initializeAllViews(viewGrp.context)

            mainView.setOnClickListener{
                // bindingAdapterPosition is NO_POSITION while an update is pending, and the guard
                // avoids indexing the list with it.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    // The list is read at click time, so after updateList the ID comes from the
                    // new list.
                    listener.onItemSelect(0,aryData[position].checkID)
                }
            }
        }
        fun setDataForView(item: MPCheckDM) {
            mainView.setDataForView(item)
        }

        fun setFrameOfView() {
            mainView.setFrameOfActivityView()
        }

        private fun initializeAllViews(ctx: Context) {

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = MPCheckItemView(parent.context)
        val checkListHeight = MPUtility.getCheckListHeight()
        // Width is medium padding plus the check list height, and height is the check list height.
        // For example, with a height of 100 and a padding of 16, each row is 116 by 100. The
        // params are then cast to set an end margin.
        view.layoutParams = MPUtility.getConstraintLayoutParam(0,0,MPUtility.kDefaultMediumPadding()+checkListHeight,checkListHeight)
        (view.layoutParams as ViewGroup.MarginLayoutParams).marginEnd = MPUtility.kDefaultInternalSmallPadding()
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val item = aryData[position]
        holder.setDataForView(item)
        // The frame is laid out after the data is set, on every bind.
        holder.setFrameOfView()
    }

    override fun getItemCount(): Int {
        return aryData.size
    }

    fun updateList(list: ArrayList<MPCheckDM>) {
        // Swaps in the new list by reference, and notifyDataSetChanged rebinds all rows without
        // item animations.
        this.aryData = list
        notifyDataSetChanged()
    }
}
