/*
 * A RecyclerView adapter that shows a list of printer data models as two kinds of row. A model
 * whose viewType is 1 becomes an MPPrinterGroupItemView, and any other value becomes an
 * MPCashDrawerItemView. getItemViewType passes each model's viewType to onCreateViewHolder, which
 * builds the matching view at the parent's measured width. onBindViewHolder then pushes the
 * model's data and frame into the holder.
 */
package com.torsabex.quanticpos.views.cashmanagement.cashdrawerlist

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torsabex.quanticpos.callbacks.MPPrinterListener
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPPrinterDM
import com.torsabex.quanticpos.views.printer.MPPrinterGroupItemView

class MPAdapterCashDrawer(var aryData : ArrayList<MPPrinterDM>, val listener: MPPrinterListener) :
    RecyclerView.Adapter<MPAdapterCashDrawer.MyViewHolder>() {

    inner class MyViewHolder(val viewGrp: View) : RecyclerView.ViewHolder(viewGrp) {

        var mainView : View = viewGrp

        init {
            // Only cash drawer rows get a click handler here; group rows receive the listener
            // through their constructor instead.
            if (viewGrp is MPCashDrawerItemView) {
                viewGrp.setOnClickListener {

                    // bindingAdapterPosition is read at tap time, so the lookup uses the row's
                    // current position in aryData.
                    listener.onPrinterItemClicked(
                        aryData.get(bindingAdapterPosition).printItemDM
                    )
                }
            }
        }

        fun setDataForView(item : MPPrinterDM) {
            // The as? casts mean that a view that does not match the model's viewType is skipped
            // silently instead of throwing.
            if (item.viewType == 1) {
                val vwItem = mainView as? MPPrinterGroupItemView
                vwItem?.setDataForView(item.printGroupDM)
            } else {
                val vwItem = mainView as? MPCashDrawerItemView
                vwItem?.setDataForView(item.printItemDM)
            }
        }

        fun setFrameForView(item : MPPrinterDM) {
            if (item.viewType == 1) {
                val vwItem = mainView as? MPPrinterGroupItemView
                vwItem?.setFrameOfActivityView()
            } else {
                val vwItem = mainView as? MPCashDrawerItemView
                vwItem?.setFrameOfActivityView()
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val itemView: View

        // viewType is the value returned by getItemViewType, which is the model's own viewType.
        if(viewType == 1){
            itemView = MPPrinterGroupItemView(parent.context, listener)
            itemView.layoutParams =
                MPUtility.getConstraintLayoutParam(
                    0,
                    0,
                    parent.measuredWidth
                )
        } else {
            itemView = MPCashDrawerItemView(parent.context, listener)
            itemView.layoutParams =
                MPUtility.getConstraintLayoutParam(
                    0,
                    0,
                    parent.measuredWidth
                )
        }
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Every bound holder is flagged so that RecyclerView will not return it to the pool for
        // reuse.
        holder.setIsRecyclable(false)

        // Data is set before the frame for the same model.
        holder.setDataForView(aryData.get(position))
        holder.setFrameForView(aryData.get(position))
    }

    override fun getItemViewType(position: Int): Int {
        return aryData.get(position).viewType
    }

    override fun getItemCount(): Int {
        return aryData.size
    }
}
