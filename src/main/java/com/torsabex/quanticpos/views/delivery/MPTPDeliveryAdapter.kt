/*
 * Adapts a list of orders, each paired with an MPTPDDemoModel, into rows of
 * MPThirdPartyDeliveryItemView for the third-party delivery screen. Each row is built in code at
 * phone width and top-bar height and receives the listener. On bind, the row gets its data, then a
 * bottom border, and then lays itself out.
 */
package com.torsabex.quanticpos.views.delivery

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.phoneWidth
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.utils.MPTheme

class MPTPDeliveryAdapter(
    val itemValue: ArrayList<Pair<CBOrder, MPThirdPartyDeliveryView.MPTPDDemoModel>>,
    val listener: ThirdPartyListener
) :
    RecyclerView.Adapter<MPTPDeliveryAdapter.MyViewHolder>() {

    /**
     * Keeps the row view typed as MPThirdPartyDeliveryItemView so that setData and setLayoutParams
     * can be called on it.
     */
    inner class MyViewHolder(val viewGrp: MPThirdPartyDeliveryItemView) :
        RecyclerView.ViewHolder(viewGrp) {
        var mainView: MPThirdPartyDeliveryItemView = viewGrp

        fun setDataForView(item: Pair<CBOrder, MPThirdPartyDeliveryView.MPTPDDemoModel>) {
            mainView.setData(item)
            // This is half the _1sdp dimension after truncation, drawn below a white background.
            val borderWidth = customSizeDimens(R.dimen._1sdp).toInt() / 2
            // Bottom border only
            mainView.addBorderWithBg(
                MPTheme.lightGrayColor, MPTheme.whiteColor, 0,
                0, 0, borderWidth, 0.0f
            )
        }

        fun setFrameOfView() {
            mainView.setLayoutParams()
        }


    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflatedView = MPThirdPartyDeliveryItemView(parent.context, listener)
        inflatedView.layoutParams = MPUtility.getConstraintLayoutParam(
            0, 0,
            phoneWidth, MPUtility.screenTopBarHeight
        )
        return MyViewHolder(inflatedView)
    }

    /**
     * Data is set before layout so setLayoutParams measures the new content.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = itemValue[position]
        holder.setDataForView(item)
        holder.setFrameOfView()
    }

    override fun getItemCount(): Int {
        return itemValue.count()
    }

}
