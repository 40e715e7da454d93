/*
 * RecyclerView adapter that shows one MPTerminalItemView cell for each MPTerminalAdapterDM entry.
 * Each cell is created with the shared TerminalListener and given a fixed size. On bind, the cell
 * is filled with its entry's data and then laid out. The list is held by reference, so callers
 * change aryData and then notify the adapter.
 */
package com.torsabex.quanticpos.views.terminal

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.callbacks.TerminalListener
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.phoneHeight
import com.torsabex.quanticpos.helpers.phoneWidth

class MPTerminalAdapter(
    private val aryData: ArrayList<MPTerminalAdapterDM>, val callback:TerminalListener
) : RecyclerView.Adapter<MPTerminalAdapter.MPTerminalListViewHolder>() {

    inner class MPTerminalListViewHolder(val viewGrp: MPTerminalItemView) :
        RecyclerView.ViewHolder(viewGrp) {
        var mainView: MPTerminalItemView

        init {
            mainView = viewGrp
        }

        fun setDataForView(dm: MPTerminalAdapterDM) {
            mainView.setDataForView(dm)
        }

        fun setFrameOfView() {
            mainView.setFrameOfActivityView()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MPTerminalListViewHolder {
        val context = parent.context
        val cellView = MPTerminalItemView(context,callback)
        // Example: with a phoneWidth of 1200, each cell is 300 pixels wide minus
        // kDefaultMediumPadding, which lets four cells share the width. Its height is a third of
        // the phone height.
        val layoutParam: FrameLayout.LayoutParams = MPUtility.getFrameLayoutParam(
            0,
            0,
            phoneWidth.div(4) - MPUtility.kDefaultMediumPadding(),
            getRequiredHeight()
        )
        // Half of the small internal padding is left as spacing below each cell.
        layoutParam.bottomMargin = MPUtility.kDefaultInternalSmallPadding() / 2
        cellView.layoutParams = layoutParam
        return MPTerminalListViewHolder(cellView)
    }

    private fun getRequiredHeight(): Int {
        return phoneHeight / 3
    }

    override fun onBindViewHolder(
        holder: MPTerminalListViewHolder, position: Int
    ) {
        // The position must lie within aryData, which getItemCount guarantees while the list is
        // not changed without notifying the adapter.
        val dm = aryData[position]
        holder.setDataForView(dm)
        holder.setFrameOfView()
    }


    override fun getItemCount(): Int {
        return aryData.size
    }
}
