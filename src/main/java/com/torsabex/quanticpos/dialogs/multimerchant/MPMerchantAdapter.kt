/*
 * A RecyclerView adapter that lists merchants as MPMerchantItemView rows with single selection.
 * selectedItemPosition starts at -1, meaning nothing is selected. A tap records the row's
 * adapterPosition and rebinds every row. onBindViewHolder then writes the selectedMerchant flag
 * into each model, so only the tapped row shows as checked. Callers read the chosen index through
 * selectedPosition.
 */
package com.torsabex.quanticpos.dialogs.multimerchant

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPMerchantDM

class MPMerchantAdapter(aryData: ArrayList<MPMerchantDM>, listener: CommonListeners): RecyclerView.Adapter<MPMerchantAdapter.MyViewHolder>() {

    private var selectedItemPosition = -1
    val aryData = aryData
    val listener = listener

    val selectedPosition: Int get() = selectedItemPosition
    inner class MyViewHolder(val viewGrp: MPMerchantItemView): RecyclerView.ViewHolder(viewGrp){

        var mainView: MPMerchantItemView = viewGrp
        init {
            viewGrp.setOnClickListener {
                selectedItemPosition = adapterPosition
                // Rebinding every row is what clears the flag on the row that was checked before.
                notifyDataSetChanged()
            }
        }

        fun setDataForView(item: MPMerchantDM){
            mainView.setDataForView(item)
        }

        fun setFrameOfView(){
            mainView.setFrameOfActivityView()
        }

    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = MPMerchantItemView(parent.context, listener)
        // The row width comes from the parent's measuredWidth, so the parent must already be
        // measured when rows are created.
        view.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, parent.measuredWidth)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Mutates the shared model itself, so aryData always carries the current selection.
        aryData[position].selectedMerchant = selectedItemPosition == position
        holder.setDataForView(aryData[position])
        holder.setFrameOfView()
    }

    override fun getItemCount() = aryData.size

}
