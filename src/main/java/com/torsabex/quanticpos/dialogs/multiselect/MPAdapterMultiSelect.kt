/*
 * Binds a list of multi-select models to item views in a RecyclerView, and toggles a model's
 * selected flag when its row is tapped. The adapter changes the caller's list in place, so any
 * holder of the same list sees the current selections without a separate result. Every item view
 * also receives the shared listener.
 */
package com.torsabex.quanticpos.dialogs.multiselect

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPMultiSelectDM

class MPAdapterMultiSelect(
    val aryData: ArrayList<MPMultiSelectDM>,
    val listener: CommonListeners
) :
    RecyclerView.Adapter<MPAdapterMultiSelect.MyViewHolder>() {
    inner class MyViewHolder(val viewGrp: MPMultiSelectItemView) :
        RecyclerView.ViewHolder(viewGrp) {
        var mainView: MPMultiSelectItemView

        init {
            mainView = viewGrp
            // Toggle the selection state of the tapped item
            viewGrp.setOnClickListener {
                // The position is NO_POSITION (-1) while the row is not bound to adapter data, and
                // indexing the list with it would throw.
                if (bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                aryData[bindingAdapterPosition].isSelected =
                    !aryData[bindingAdapterPosition].isSelected
                // Rebinds all rows so each item view redraws from its updated flag.
                notifyDataSetChanged()
            }
        }

        fun setDataForView(item: MPMultiSelectDM) {
            mainView.setDataForView(item)
        }

        fun setFrameOfView() {
            mainView.setFrameOfActivityView()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = MPMultiSelectItemView(parent.context, listener)
        view.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, parent.width)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model: MPMultiSelectDM = aryData.get(position)
        holder.setDataForView(model)
        // The data is set before the frame, so the item view lays out the new content.
        holder.setFrameOfView()
    }


    override fun getItemCount(): Int {
        return aryData.size
    }
}
