/*
 * Shows the modifier groups as a list of item views in which one row at a time is selected.
 * selectedPosition starts at 0, so the first group is highlighted before any tap. A tap on a row's
 * name moves the selection, redraws every row and tells the listener which group was picked and at
 * which index. Binding fills and measures a row before it lays the row out, because the layout
 * uses those measured sizes.
 */
package com.torsabex.quanticpos.dialogs.modifier.group

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.sizeInDP
import com.torsabex.quanticpos.model.datamodels.MPModifierGroupDM
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

class MPModifierGroupAdapter(var aryData: ArrayList<MPModifierGroupDM>,val listener: CatalogueListener) :
    RecyclerView.Adapter<MPModifierGroupAdapter.MyViewHolder>() {

    var selectedPosition = 0 // Track the selected position

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = MPModifierGroupItemView(parent.context, listener)
        // The item view reads layoutParams.height when it lays itself out, so these params have to
        // be set here, before any bind.
        itemView.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultInternalSmallPadding(),
            0,
            height = getRequiredHeight()
        )
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val currentItem = aryData[position]
        // setDataForView measures both labels, and setFrameOfView needs those sizes, so the two
        // calls must stay in this order.
        holder.setDataForView(currentItem, position == selectedPosition)
        holder.setFrameOfView()
    }

    fun getRequiredHeight( ): Int {
        // The cast throws if globalContext is null or is not a Context.
        return sizeInDP(MPGlobalCache.globalContext as Context, 50f)
    }

    override fun getItemCount(): Int {
        return aryData.size
    }

    inner class MyViewHolder(val viewGrp: MPModifierGroupItemView) :
        RecyclerView.ViewHolder(viewGrp) {
        var mainView = viewGrp

        init {
            viewGrp.tvName.setClickWithDebounce {
                val adapterPosition = bindingAdapterPosition
                // This ignores rows that are being removed (NO_POSITION) and taps on the row that
                // is already selected, so the listener is not called again for the same group.
                if (adapterPosition != RecyclerView.NO_POSITION && selectedPosition != adapterPosition) {
                    selectedPosition = adapterPosition
                    // A full refresh is used because both the row that was selected and the new
                    // one change their look.
                    notifyDataSetChanged()
                    listener.onModifierCategorySelect(aryData[selectedPosition],selectedPosition)
                }
            }

        }

        fun setDataForView(item: MPModifierGroupDM, isSelected: Boolean) {
            mainView.setDataForView(item, isSelected)
        }

        fun setFrameOfView() {
            mainView.setFrameOfActivityView()
        }
    }
}
