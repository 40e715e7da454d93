/*
 * RecyclerView adapter that shows the merchant names from the list it is given, with one inflated
 * test_item_view row per entry. Each bind reads the list by position, and the row count is the
 * list's size, so the held list alone decides what is shown.
 */
package com.torsabex.quanticpos.dialogs.test

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.model.datamodels.MPMerchantDM
import java.util.ArrayList

class MPTestDialogAdapterXML(private val aryDataXML: ArrayList<MPMerchantDM>) :
    RecyclerView.Adapter<MPTestDialogAdapterXML.MyViewHolder>() {

    inner class MyViewHolder(private val itemV: View) : RecyclerView.ViewHolder(itemV.rootView) {
        fun setData(item: MPMerchantDM) {
            // tvTest is looked up again on every bind rather than kept in the holder.
            itemV.findViewById<TextView>(R.id.tvTest).text = item.merchantName
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.test_item_view, parent, false)
        return MyViewHolder(view)
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = aryDataXML[position]
        holder.setData(item)
    }

    override fun getItemCount(): Int {
        return aryDataXML.size
    }
}
