/*
 * Binds geocoded address results to a RecyclerView list of MPGeoAddressItemView rows. A tap
 * reports the place ID, the first comma-separated part of the address and the adapter's
 * addressType to the listener. updateList swaps the whole list.
 */
package com.torsabex.quanticpos.commonadapters

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.dialogs.customer.addcustomeraddress.AddressListener
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPGeoAddressDM

class MPAdapterGeoAddress(
    var aryData: ArrayList<MPGeoAddressDM>,
    val addressType: Int,
    val listener: AddressListener
) : RecyclerView.Adapter<MPAdapterGeoAddress.MyViewHolder>() {

    inner class MyViewHolder(val viewGrp: MPGeoAddressItemView) :
        RecyclerView.ViewHolder(viewGrp) {

        var mainView: MPGeoAddressItemView

        init {

            mainView = viewGrp

            initializeAllViews(viewGrp.context)

            viewGrp.setOnClickListener {

                // For example "12 High St, Leeds" gives "12 High St"; an address with no comma is
                // used whole.
                val addressName = aryData[bindingAdapterPosition].fullAddress.split(",").firstOrNull() ?: ""
                // bindingAdapterPosition is read at tap time, so the item reported is the one
                // bound now, not the one first created for this holder.
                listener.onGeoAddressSelect(aryData[bindingAdapterPosition].placeID,addressName,addressType)

                MPUtility.hideKeyboard(it)
            }
        }

        private fun initializeAllViews(ctx: Context) {

        }

        fun setDataForView(item: MPGeoAddressDM) {

            mainView.setDataForView(item)
        }

        fun setFrameOfView() {

            mainView.setFrameOfActivityView()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        //1 - MPGeoAddressItemView
        val viewGrp = MPGeoAddressItemView(parent.context,listener).apply {
            // Each row gets the parent's measured width, so the RecyclerView must be measured
            // before rows are created.
            this.layoutParams = MPUtility.getConstraintLayoutParam(
                x = 0,
                y = 0,
                w = parent.measuredWidth
            )
        }

        return MyViewHolder(viewGrp)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        holder.setDataForView(aryData[position])
        // Data is bound before layout, so the text is in place when it is measured.
        holder.setFrameOfView()
    }

    override fun getItemCount() = aryData.size

    fun updateList(list: ArrayList<MPGeoAddressDM>) {
        aryData = list
        // Replaces the reference, not the contents, and refreshes every row.
        notifyDataSetChanged()
    }
}
