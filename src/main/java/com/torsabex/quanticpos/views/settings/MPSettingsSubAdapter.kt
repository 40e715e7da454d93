/*
 * Adapts a flat list of config entries, showing each one as an MPSubSettingsItemView sized to the
 * parent's width. Binding sets the entry's data and then lays out the row. requiredHeight is a
 * fixed 70 dp converted through the global context, whatever the item count is.
 */
package com.torsabex.quanticpos.views.settings

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.sizeInDP
import com.torsabex.quanticpos.model.datamodels.MPSettingsConfigDM

class MPSettingsSubAdapter(val aryData : ArrayList<MPSettingsConfigDM> ,
                           val listener: SettingsListener): RecyclerView.Adapter<MPSettingsSubAdapter.MyViewHolder>(){


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MPSettingsSubAdapter.MyViewHolder {
        val vwHolder =  MPSubSettingsItemView(parent.context,listener).apply {
            // The width is taken from the parent at creation time, which is 0 before the parent
            // has been laid out.
            layoutParams = MPUtility.getConstraintLayoutParam(0, 0, parent.width)
        }
        return MyViewHolder(vwHolder)
    }

    override fun onBindViewHolder(holder: MPSettingsSubAdapter.MyViewHolder, position: Int) {
        holder.setDataForView(aryData[position])
        holder.setFrameOfView()
    }

    inner class MyViewHolder(val viewGrp: MPSubSettingsItemView) : RecyclerView.ViewHolder(viewGrp) {
        var mainView : MPSubSettingsItemView = viewGrp
        fun setDataForView(item: MPSettingsConfigDM) {
            mainView.setDataForView(item)
        }

        fun setFrameOfView() {
            mainView.setFrameOfActivityView()
        }

    }

    override fun getItemCount() = aryData.size

    /**
     * This height is a constant and does not grow with aryData.size.
     */
    val requiredHeight : Int
        get() = MPGlobalCache.globalContext.sizeInDP(70f)


}
