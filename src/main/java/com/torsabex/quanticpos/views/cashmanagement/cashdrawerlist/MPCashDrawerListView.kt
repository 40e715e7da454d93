/*
 * Shows a top bar above a sliding-menu list of printer data models on a white background, titled
 * with the localized cash drawer string. Construction creates and adds both children. The caller
 * must set layoutParams before calling setFrameOfActivityView, which reads them to size the bar
 * and the list and then attaches the adapter once. updateList refills the shared itemList and
 * notifies the adapter if one exists. The nested adapter renders each item as a group row or a
 * cash drawer row by its viewType.
 */
package com.torsabex.quanticpos.views.cashmanagement.cashdrawerlist

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.MPPrinterListener
import com.torsabex.quanticpos.commonui.slidereceyclerview.SlidingItemMenuRecyclerView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.datamodels.MPPrinterDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.printer.MPPrinterGroupItemView

class MPCashDrawerListView(private val  ctx : Context,private val listeners : MPPrinterListener) : MPBaseView(ctx){

    //TopBar
    private lateinit var vwTopBar : MPCashDrawerListTopBar
    /**
     * updateList refills this same object rather than reassigning it, because it is the list
     * passed to the adapter in setupRecyclerView.
     */
    private val itemList = ArrayList<MPPrinterDM>()
    private lateinit var rvItems : SlidingItemMenuRecyclerView
    init {
        initializeAllView()
    }

    private fun initializeAllView(){
        vwTopBar = MPCashDrawerListTopBar(ctx,listeners)
        addView(vwTopBar)

        rvItems = SlidingItemMenuRecyclerView(ctx)
        addView(rvItems)
        designActivityView()
    }

    private fun designActivityView(){
        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(localizedString(R.string.cash_drawer))
    }

    fun setFrameOfActivityView(){

        // layoutParams must already be set by the caller, or reading them here throws.
        val wid = layoutParams.width
        val hei = layoutParams.height
        vwTopBar.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0,0,wid,vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        val top = vwTopBar.requiredHeight
        // The list fills whatever height the bar leaves: with hei 800 and a bar requiring 120, the
        // list starts at 120 and is 680 tall.
        rvItems.layoutParams = MPUtility.getConstraintLayoutParam(0,top,wid,hei - vwTopBar.requiredHeight)
        setupRecyclerView()

    }
    fun updateList(newList : ArrayList<MPPrinterDM>){
        itemList.clear()
        itemList.addAll(newList)
        // Before the first setFrameOfActivityView there is no adapter, so the cast gives null and
        // nothing is notified; the new items are still kept for when the adapter is created.
        val adapter = rvItems.adapter as? MPAdapterCashDrawer
        adapter?.notifyDataSetChanged()
    }
    private fun setupRecyclerView(){
        // The null check makes repeated layout calls reuse the existing adapter instead of
        // building a new one each time.
        if(rvItems.adapter == null){
            rvItems.clipToPadding = false
            rvItems.layoutManager = LinearLayoutManager(ctx)
            rvItems.adapter = MPAdapterCashDrawer(itemList,listeners)
        }
    }
    class MPAdapterSelectTerminal(var aryData : ArrayList<MPPrinterDM>
    , val listener : MPPrinterListener) : RecyclerView.Adapter<MPAdapterSelectTerminal.MyViewHolder>() {

        inner class MyViewHolder(val viewGrp : View) : RecyclerView.ViewHolder(viewGrp) {
            var mainView : View
            init {
                mainView = viewGrp
                if(viewGrp is MPCashDrawerItemView){
                    viewGrp.setOnClickListener {
                        // Only cash drawer rows get this click handler; it reports the printItemDM
                        // of the row the holder is currently bound to.
                        listener.onPrinterItemClicked(aryData[bindingAdapterPosition].printItemDM)
                    }
                }
            }
            fun setDataForView(item : MPPrinterDM){
                // view type 1 is a printer group row
                if(item.viewType == 1){
                   val vwGrp = mainView as? MPPrinterGroupItemView
                    vwGrp?.setDataForView(item.printGroupDM)
                }else{
                    val vwCash = mainView as? MPCashDrawerItemView
                    vwCash?.setDataForView(item.printItemDM)
                }
            }

            /**
             * Follows the same viewType rule as setDataForView, so each row is framed with its own
             * view class.
             */
            fun setFrameForView(item : MPPrinterDM){

                if(item.viewType == 1){
                    val vwGrp = mainView as? MPPrinterGroupItemView
                    vwGrp?.setFrameOfActivityView()
                }else{
                    val vwCash = mainView as? MPCashDrawerItemView
                    vwCash?.setFrameOfActivityView()
                }
            }
        }

        /**
         * Both row kinds start at the parent's measured width with zero height, before
         * setFrameForView sizes them.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

            var viewHold : MyViewHolder
            if(viewType == 1){
                val group = MPPrinterGroupItemView(parent.context,listener)
                val lParam = MPUtility.getConstraintLayoutParam(0,0,parent.measuredWidth,0)
                group.layoutParams = lParam
                viewHold = MyViewHolder(group)
            }else{
                val cash = MPCashDrawerItemView(parent.context,listener)
                val lParam = MPUtility.getConstraintLayoutParam(0,0,parent.measuredWidth,0)
                cash.layoutParams = lParam
                viewHold = MyViewHolder(cash)
            }

            return viewHold
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

            // Marking the holder non-recyclable keeps RecyclerView from reusing it for another
            // position.
            holder.setIsRecyclable(false)
            holder.setDataForView(aryData[position])
            holder.setFrameForView(aryData[position])
        }

        /**
         * The model's viewType passes straight through: 1 creates a group row, and any other value
         * creates a cash drawer row.
         */
        override fun getItemViewType(position: Int): Int {
            return aryData[position].viewType
        }
        override fun getItemCount() = aryData.size
    }
}
