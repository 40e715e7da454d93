/*
 * Binds a list of scanned-printer items to a RecyclerView, one MPPrinterScanItemView per row, each
 * given the same listener. Views are created with layout params built from the parent's current
 * width, and each bind pushes the item into the view and then sets its frame.
 */
package com.torsabex.quanticpos.dialogs.printer.scan

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torsabex.quanticpos.callbacks.MPPrinterListener
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPPrinterScanDM

class MPAdapterPrinterScan(private val aryData: ArrayList<MPPrinterScanDM>, private val listener: MPPrinterListener): RecyclerView.Adapter<MPAdapterPrinterScan.MyViewHolder>(){

    /**
     * The count reads the list directly, so changes to aryData appear only after a notify call.
     */
    override fun getItemCount() = aryData.size

    inner class MyViewHolder(val viewGrp: MPPrinterScanItemView): RecyclerView.ViewHolder(viewGrp) {

        var mainView = viewGrp

        fun setDataForView(item: MPPrinterScanDM){
            mainView.setDataForView(item)
        }

        fun setFrameOfView(){
            mainView.setFrameOfActivityView()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val mainView = MPPrinterScanItemView(parent.context, listener)
        mainView.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, parent.width)
        return MyViewHolder(mainView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val objData = aryData[position]
        holder.setDataForView(objData)
        // Runs after the data is applied, on every bind, including for recycled views.
        holder.setFrameOfView()
    }

}
