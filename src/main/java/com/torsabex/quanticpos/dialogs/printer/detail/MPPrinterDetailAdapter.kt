/*
 * RecyclerView adapter that shows one MPPrinterDetailItemView for each MPPrinterDetailCellDM in
 * aryData, and every row shares the same MPPrinterListener. onCreateViewHolder sizes each row to
 * the parent's width and the view's own required height. onBindViewHolder then loads the cell data
 * and lays out the row. aryData is a public var, so after it is replaced or changed the adapter
 * must be notified before the list redraws.
 */
package com.torsabex.quanticpos.dialogs.printer.detail

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torsabex.quanticpos.callbacks.MPPrinterListener
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPPrinterDetailCellDM

import java.util.ArrayList

class MPPrinterDetailAdapter(
    var aryData: ArrayList<MPPrinterDetailCellDM>,
    val listener : MPPrinterListener
) : RecyclerView.Adapter<MPPrinterDetailAdapter.MyViewHolder>() {

    inner class MyViewHolder(val viewGrp: MPPrinterDetailItemView) :
        RecyclerView.ViewHolder(viewGrp) {
        var mainView: MPPrinterDetailItemView = viewGrp
        fun setDataForView(item: MPPrinterDetailCellDM) {
            mainView.setDataForView(item)
        }

        fun setFrameOfView() {
            mainView.setFrameOfActivityView()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val mContext = parent.context
        val customView = MPPrinterDetailItemView(mContext,listener)
        // Rows are measured when they are created, so their width follows parent.width at that
        // moment.
        val lp = MPUtility.getConstraintLayoutParam(0,0,parent.width,customView.getRequiredHeight())
        customView.layoutParams = lp
        return MyViewHolder(customView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val objdata = aryData[position]
        holder.setDataForView(objdata)
        holder.setFrameOfView()
    }

    override fun getItemCount(): Int {
        return aryData.size
    }
}
