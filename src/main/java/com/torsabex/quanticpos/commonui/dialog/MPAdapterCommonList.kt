/*
 * Shows a list of strings, one MPCommonListItemView per entry, with a single highlighted row that
 * starts at preSelectPos. Tapping a row stores its position as the new selection and reports that
 * position and its string to the listener. The adapter then rebinds all rows so the highlight
 * moves to the tapped row.
 */
package com.torsabex.quanticpos.commonui.dialog

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.sizeInDP

class MPAdapterCommonList(private val aryData: List<String>, private val preSelectPos: Int,
                          private val listener: CommonListeners) : RecyclerView.Adapter<MPAdapterCommonList.MyViewHolder>() {

    /**
     * Any value that matches no index, such as -1, leaves every row unhighlighted.
     */
    private var selectedItemPosition: Int = preSelectPos
    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int): MyViewHolder {
        val singleView = MPCommonListItemView(parent.context,listener)
        // Row width is taken from the parent's measuredWidth when the holder is created, so it is
        // 0 if the RecyclerView has not been measured yet.
        val param = MPUtility.getConstraintLayoutParam(0,0,parent.measuredWidth)
        singleView.setLayoutParams(param)
        return MyViewHolder(singleView)
    }
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.setDataForView(aryData[position],(selectedItemPosition==position))
        holder.setFrameOfView()
    }

    override fun getItemCount(): Int {
        return aryData.size
    }

    fun getRequiredHeight(): Int {
        // A fixed 70 dp, whatever the number of items.
        val constHeight = sizeInDP(MPGlobalCache.globalContext,70f)
        return constHeight
    }

    inner  class MyViewHolder(val viewGrp: MPCommonListItemView): RecyclerView.ViewHolder(viewGrp) {
        var mainView = viewGrp

        init {
            viewGrp.setOnClickListener { v->
                val pos = bindingAdapterPosition
                // NO_POSITION means the holder is not currently bound to an adapter position, for
                // example while it is being removed, and the tap is ignored.
                if (pos != RecyclerView.NO_POSITION) {
                    selectedItemPosition = pos
                    listener.onItemSelect(selectedItemPosition, aryData[selectedItemPosition])
                    // Rebinds every row so the previously highlighted row is redrawn as
                    // unselected.
                    notifyDataSetChanged()
                }
            }
        }

        fun setDataForView(item: String, isSelected: Boolean) {
            mainView.setDataForView(item,isSelected)
        }

        fun setFrameOfView() {
            mainView.setFrameOfActivityView()
        }


    }
}
