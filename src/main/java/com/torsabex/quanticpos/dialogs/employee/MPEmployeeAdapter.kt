/*
 * Feeds a RecyclerView with employee rows. Each holder wraps one MPEmployeeItemView that shares
 * the adapter's EmployeeListeners, and binding hands the list entry to that view before its
 * children are laid out again.
 */
package com.torsabex.quanticpos.dialogs.employee

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.callbacks.EmployeeListeners
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPSelectEmployeeListDM

/**
 * Row count and bound entries are read from aryData at call time.
 */
class MPEmployeeAdapter(var aryData: ArrayList<MPSelectEmployeeListDM>, val listener: EmployeeListeners) :
    RecyclerView.Adapter<MPEmployeeAdapter.MyViewHolder>() {

    inner class MyViewHolder(val viewGrp: MPEmployeeItemView) : RecyclerView.ViewHolder(viewGrp) {

        var mainView: MPEmployeeItemView

        init {
            mainView = viewGrp
            initializeAllViews(viewGrp.context)
        }

        fun setDataForView(item: MPSelectEmployeeListDM) {
            this.mainView.setDataForView(item)
        }

        fun setFrameOfView() {
            mainView.setFrameOfActivityView()
        }

        //.............................. VIEW INITIALIZATION .............................
        private fun initializeAllViews(context: Context) {

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = MPEmployeeItemView(parent.context, listener)
        // The row width is the parent's width at creation, and the item view reads it back from
        // layoutParams as its inner width, so it must be set before any binding.
        view.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, parent.width)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return aryData.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = aryData.get(position)
        holder.setDataForView(item)
        // Layout runs again after the data is set, because child positions depend on visibility
        // and measured text.
        holder.setFrameOfView()
    }
}
