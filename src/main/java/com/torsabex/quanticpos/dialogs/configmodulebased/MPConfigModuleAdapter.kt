/*
 * Shows each MPConfigModuleDM in a RecyclerView row and flips its isSelected flag when the row is
 * tapped. Rows are created at the parent's width, then filled and laid out when bound. The adapter
 * writes straight into the list it was given, so whoever holds that list sees the selections.
 */
package com.torsabex.quanticpos.dialogs.configmodulebased

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.sizeInDP

class MPConfigModuleAdapter(val aryData: ArrayList<MPConfigModuleDM>): RecyclerView.Adapter<MPConfigModuleAdapter.MyViewHolder>() {

    inner class MyViewHolder(val viewGrp: MPConfigModuleItemView): RecyclerView.ViewHolder(viewGrp) {
        var mainView: MPConfigModuleItemView = viewGrp

        init {
            // A tap toggles the item's flag in aryData and then redraws every row, so each view
            // shows the current state when it is bound again.
            viewGrp.setOnClickListener {
                val adapterPosition = bindingAdapterPosition
                // NO_POSITION means the holder no longer maps to an item, so the tap is ignored
                // rather than indexing the list with -1.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                aryData[adapterPosition].isSelected = !aryData[adapterPosition].isSelected
                notifyDataSetChanged()
            }
        }

        fun setDataForView(item: MPConfigModuleDM) {
            mainView.setDataForView(item = item)
        }

        fun setFrameOfView() {
            mainView.setFrameOfActivityView()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val viewGrp = MPConfigModuleItemView(parent.context)
        viewGrp.layoutParams = MPUtility.getConstraintLayoutParam(
            left = 0,
            top = 0,
            width = parent.width
        )
        return MyViewHolder(viewGrp = viewGrp)
    }
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item: MPConfigModuleDM = aryData[position]

        holder.setDataForView(item = item)
        holder.setFrameOfView()
    }

    fun getRequiredHeight(): Int{
        return sizeInDP(
            context = MPGlobalCache.globalContext,
            value = 70F
        )
    }
    override fun getItemCount(): Int {
        return aryData.size
    }
}
