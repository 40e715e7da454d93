/*
 * RecyclerView adapter that shows each DMChangeServer entry in aryData as an
 * MPChangeServerItemView. onCreateViewHolder builds each row view with the shared
 * EmployeeListeners, and onBindViewHolder hands the row its item's data and then sets its frame.
 */
package com.torsabex.quanticpos.dialogs.changeserver

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.callbacks.EmployeeListeners
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.DMChangeServer

class MPChangeServerAdapter(private val aryData: ArrayList<DMChangeServer>, val listener: EmployeeListeners) : RecyclerView.Adapter<MPChangeServerAdapter.MyViewHolder>() {
    inner class MyViewHolder(val viewGrp: MPChangeServerItemView) : RecyclerView.ViewHolder(viewGrp) {
        /**
         * Holds the same view object as viewGrp, kept as a typed reference for the bind calls.
         */
        var mainView: MPChangeServerItemView = viewGrp

        init {
            initializeAllViews(ctx = viewGrp.context)
        }

        private fun initializeAllViews(ctx: Context) {
        }

        fun setDataForView(item: DMChangeServer) {
            mainView.setDataForView(item)
        }

        fun setFrameOfView() {
            mainView.setFrameOfActivityView()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = MPChangeServerItemView(parent.context, listener)
        // The width is read from the parent when each holder is created, not again when the holder
        // is rebound.
        view.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, parent.width)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Positions run from 0 to below aryData.size, which is the count that getItemCount
        // reports.
        val data = aryData[position]
        holder.setDataForView(data)
        // Called on every bind, recycled holders included, after the new data is set.
        holder.setFrameOfView()
    }

    override fun getItemCount(): Int {
        return aryData.size
    }
}
