/*
 * Feeds driver rows into a RecyclerView, where each entry pairs a selected flag with an employee.
 * Each row is an MPDriversItemView sized to 30% of phoneWidth and the top bar height. Binding
 * fills the row, styles it by the flag, lays out its children, and reports taps to the
 * DeliveryManagementListener by position.
 */
package com.torsabex.quanticpos.views.delivery

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.phoneWidth
import com.torsabex.quanticpos.model.cbmodels.CBEmployee
import com.torsabex.quanticpos.utils.MPTheme

class MPDriversAdapter(
    var itemValue: ArrayList<Pair<Boolean,CBEmployee>>,
    val listener: DeliveryManagementListener):
    RecyclerView.Adapter<MPDriversAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val mainContainer = MPDriversItemView(parent.context).also {
            it.layoutParams =
                MPUtility.getConstraintLayoutParam(
                    0,0,(phoneWidth * 0.3).toInt(),
                    MPUtility.screenTopBarHeight
                )
            (it.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = customSizeDimens(R.dimen._1sdp).toInt()
        }

        return MyViewHolder(mainContainer)
    }
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val itemS = itemValue[position]
        holder.setDataForView(itemS)
        holder.setFrameOfView()
        // The listener receives the position captured when the row was bound, which is the index
        // into itemValue at that time.
        holder.itemView.setOnClickListener {
            listener.onDriverClick(position)
        }
    }

    override fun getItemCount(): Int {
        return itemValue.size

    }

    inner class MyViewHolder(val viewGrp: MPDriversItemView) : RecyclerView.ViewHolder(viewGrp) {
        var mainView: MPDriversItemView = viewGrp
        init {
            initializeAllViews(viewGrp.context)
        }

        fun setDataForView(item: Pair<Boolean,CBEmployee>) {
            mainView.setData(item)
            // Selected drivers get a light blue fill. All others get a light gray border over an
            // extra light gray background.
            if (item.first){
                mainView.setBackgroundColor(com.torsabex.quanticpos.utils.MPTheme.colorLightBGBlue)
            }else{
                mainView.addBorderWithBg(
                    MPTheme.lightGrayColor,
                    MPTheme.extraLightGrayColor,
                    0,
                    0,
                    0,
                    customSizeDimens(R.dimen._1sdp).toInt() / 2,
                    0f
                )

            }

        }
        fun setFrameOfView() {
            // Has to run after onCreateViewHolder has set the layout params, because the child
            // layout reads their width and height.
            mainView.setLayoutParams()
        }

        private fun initializeAllViews(ctx: Context) {}
    }
}
