/*
 * Shows partner tiles in a RecyclerView where each entry pairs a selected flag with its data map,
 * and only a selected tile gets a bordered, rounded-top white background. onCreateViewHolder
 * builds each tile with fixed constraint params. onBindViewHolder fills the tile, draws or clears
 * the selection background, lays out the icon and attaches a click handler. A tap rewrites the
 * flags in the shared list so that only the tapped index is true, then rebinds every row.
 */
package com.torsabex.quanticpos.views.delivery

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderTopRadiusWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.utils.MPTheme

/**
 * Clicks change this list in place, so whoever passed it in sees the current selection.
 */
class MPPartnersAdapter(val itemValue: ArrayList<Pair<Boolean, HashMap<String, Any?>>>, listener: ThirdPartyListener): RecyclerView.Adapter<MPPartnersAdapter.MyViewHolder>()  {
    inner class MyViewHolder(val viewGrp: MPPartnerItemView) : RecyclerView.ViewHolder(viewGrp) {
        var mainView = viewGrp

        fun setDataForView(item: Pair<Boolean, HashMap<String, Any?>>) {
            mainView.setData(item.second)
            if (item.first) {
                // Half of the _1sdp size, cut to whole pixels: if _1sdp is 3 px, the padding is 1
                // px.
                val padding = customSizeDimens(R.dimen._1sdp).toInt() / 2
                mainView.addBorderTopRadiusWithBg(
                        MPTheme.lightGrayColor,
                        MPTheme.whiteColor,
                        padding,
                        padding,
                        padding,
                        0,
                        customSizeDimens(R.dimen._2sdp)
                )
            } else {
                // Holders are recycled, so a row that was selected earlier would keep its border
                // without this.
                mainView.background = null
            }
        }

        fun setFrameOfView() {
            mainView.apply {
                setLayoutParams()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val mainViewLayout = MPPartnerItemView(parent.context)
        mainViewLayout.setLayoutParams(MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultMediumPadding(),
                0,
                height = MPUtility.getScreenTopBarHeight2() - MPUtility.kDefaultMediumPadding()
        ))
        return MyViewHolder(mainViewLayout)
    }

    override fun onBindViewHolder(holder: MPPartnersAdapter.MyViewHolder, position: Int) {
        val currentItem = itemValue[position]
         holder.apply {
             setDataForView(currentItem)
             setFrameOfView()
             // The handler uses the position from bind time; tapping index 1 of three items leaves
             // the flags false, true, false.
             itemView.setOnClickListener {
                 // Only the tapped item stays selected
                 for (index in 0 until itemValue.size) {
                     if (index == position) {
                         itemValue[position] = Pair(true, itemValue[position].second)
                     } else {
                         itemValue[index] = Pair(false, itemValue[index].second)
                     }
                 }
                 // A full refresh lets the row that was selected before also lose its background.
                 notifyDataSetChanged()
             }
         }
    }

    override fun getItemCount() = itemValue.size
}
