/*
 * Binds a list of MPSyviviaScanDM entries to a RecyclerView. It creates one MPSyviviaScanItemView
 * per row, using the parent's measured width. Each debounced tap on a row passes that row's entry
 * to listener.
 */
package com.torsabex.quanticpos.dialogs.syvivia

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.MPUtility

class MPSyviviaScanAdapter(private val aryData: ArrayList<MPSyviviaScanDialogView.MPSyviviaScanDM>,private val listener: (MPSyviviaScanDialogView.MPSyviviaScanDM) -> Unit): RecyclerView.Adapter<MPSyviviaScanAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = MPSyviviaScanItemView(parent.context)

        v.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, parent.measuredWidth)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val data = aryData[position]
        holder.setDataForView(data)
        holder.setFrameOfView()
    }

    /**
     * The count reads aryData directly, so changes to the list appear only after the adapter is
     * notified.
     */
    override fun getItemCount() = aryData.size


    inner class MyViewHolder(val viewGrp: MPSyviviaScanItemView) : RecyclerView.ViewHolder(viewGrp) {

        var mainView: MPSyviviaScanItemView = viewGrp

        init {
            viewGrp.setClickWithDebounce {

                // bindingAdapterPosition is -1 when the holder is no longer bound to a row, so
                // such taps are ignored instead of indexing aryData out of range.
                if (this.bindingAdapterPosition != -1) {
                    val data = aryData[this.bindingAdapterPosition]
                    listener(data)
                }
            }
        }

        fun setDataForView(item: MPSyviviaScanDialogView.MPSyviviaScanDM) {
            mainView.setDataForView(item)

        }

        fun setFrameOfView() {
            mainView.setFrameOfActivityView()
        }

    }
}
