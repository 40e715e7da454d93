/*
 * Lists the open bar tabs that the current order can be merged with, under a top bar. The
 * constructor builds the top bar and the RecyclerView. setFrameOfActivityView sizes both from this
 * view's own layoutParams and installs the adapter. fetchDataToDisplay stores the ids and fills
 * aryDisplayTab, which the adapter reads directly. Tapping a row either warns that the tab is
 * already paid or reloads that order and hands it to didUpdateCallBack.
 */
package com.torsabex.quanticpos.dialogs.busytabllist

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper4
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.utils.MPTheme

class MPBusyTabListDialogView(private val ctx : Context, private val didUpdateCallBack: ((CBOrder) -> Unit) , private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener) : MPBaseView(ctx){

    private lateinit var rvList: RecyclerView
    private lateinit var vwTopBar: MPCommonDialogTopBar
    /**
     * This is the adapter's only data source. It is rebuilt only in getAllTabOrders, which then
     * notifies the adapter.
     */
    private val aryDisplayTab = ArrayList<CBOrder>()

    /**
     * The order with this id is left out of the list. While it is null, no tab is listed at all.
     */
    var currentOrderID : String? = null
    var currentServiceAreaID : String? = null

    init {
        initializeAllView()
    }

    private fun initializeAllView(){

        vwTopBar  = MPCommonDialogTopBar(ctx, listenersTopBar)
        addView(vwTopBar)

        rvList = RecyclerView(ctx)
        addView(rvList)

        designActivityView()
    }

    private fun designActivityView(){

        this.setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(localizedString(R.string.merge_table))
        isFocusable = true
        isFocusableInTouchMode = true

    }

    /**
     * The parent must set layoutParams before calling this. The top bar takes requiredHeight at
     * the top and the list gets the rest: for a height of 900 and requiredHeight of 100, the list
     * sits at y 100 with height 800.
     */
    fun setFrameOfActivityView(){

        val width = layoutParams.width
        val height = layoutParams.height
        
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0,0,width,vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        rvList.layoutParams = MPUtility.getConstraintLayoutParam(0,vwTopBar.requiredHeight,width,height - vwTopBar.requiredHeight)

        setRecyclerView()
    }

    /**
     * Each call installs a new adapter, but it reads the same aryDisplayTab, so rows already
     * loaded still show.
     */
    fun setRecyclerView(){

        rvList.layoutManager = LinearLayoutManager(ctx)
        rvList.adapter = MPMergeTableListAdapter()
    }

    fun fetchDataToDisplay(serviceAreaID : String, currentOrderID: String){
        this.currentServiceAreaID = serviceAreaID
        this.currentOrderID = currentOrderID
        getAllTabOrders()
    }

    /**
     * The query filters only by the current location. The service area id is checked for null but
     * does not narrow the results.
     */
    private fun getAllTabOrders(){

        if (currentServiceAreaID != null) {
            aryDisplayTab.clear()
            val orders =
            CouchbaseDBHelper4.getAllBarTabOrderBy(locationID = MPLocationManager.locationID)
            if (orders.isNotEmpty()) {
                // iterate through the list of orders to add it in aryDisplayTab
                for (order in orders) {
                    // A tab is kept when it is not invoiced (isInvoiced is null or anything but
                    // 1), has a non-empty tabName, and is not the current order. For example, with
                    // current order A, B invoiced, C with an empty name and D named "Bar 3" with
                    // isInvoiced 0, only D is listed.
                    if (order.isInvoiced == null || order.isInvoiced != 1) {
                        if (!(order.tabName.isNullOrEmpty()) && (currentOrderID != null) && (currentOrderID != order.orderID)) {
                            aryDisplayTab.add(order)
                        }
                    }
                }
            } else {
                // The toast appears only when the query returns nothing. If every order is
                // filtered out, the list is shown empty with no message.
                QMessage.showToast(localizedString(R.string.there_is_no_tab_to_be_merged))
            }
        }
        (rvList.adapter as? MPMergeTableListAdapter)?.notifyDataSetChanged()
    }

    inner class MPMergeTableListAdapter: RecyclerView.Adapter<MPMergeTableListAdapter.MyViewHolder>(){

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

            val viewGrp = MPMergeBarTabListCell(parent.context)
            // Each cell takes the list's measured width; its layoutParams must be set here because
            // setFrameOfActivityView subtracts padding from this width.
            val layoutParam = MPUtility.getConstraintLayoutParam(0,0,parent.measuredWidth)

            viewGrp.layoutParams = layoutParam

            val vh = MyViewHolder(viewGrp)
            return  vh
        }

        override fun onBindViewHolder(holder: MPMergeTableListAdapter.MyViewHolder, position: Int) {
            // Text is set before framing, so the cell is laid out with its current content.
            holder.setDataForView(aryDisplayTab[position])
            holder.setFrameOfView()
        }

        override fun getItemCount(): Int {
            return  aryDisplayTab.size
        }

        inner class MyViewHolder(val viewGrp : MPMergeBarTabListCell): RecyclerView.ViewHolder(viewGrp) {
            var mainView : MPMergeBarTabListCell = viewGrp

            init {
                viewGrp.setOnClickListener{
                    // The position is read at tap time because rows may have moved since binding.
                    // NO_POSITION means a pending update, so the tap is ignored.
                    val position = bindingAdapterPosition
                    if(position != RecyclerView.NO_POSITION) {
                        val tabOrder = aryDisplayTab[position]
                        // a tab that already has payments cannot be merged
                        if (!tabOrder.paidType.isNullOrEmpty()) {
                            QMessage.showToast(
                                localizedString(R.string.you_can_not_merge_with_paid_tab)
                            )
                            return@setOnClickListener
                        }
                        // The order is re-read by id instead of passing the list entry on. If the
                        // lookup returns null, nothing happens and the dialog stays open.
                        val currentOrder = CouchbaseDBHelper.getOrderByOrderID(tabOrder.orderID,locationID = MPLocationManager.locationID)
                        currentOrder?.let { order -> didUpdateCallBack.invoke(order) }
                    }
                }
            }

            fun setDataForView(item : CBOrder){
                mainView.setDataForView(item)
            }

            fun setFrameOfView(){
                mainView.setFrameOfActivityView()
            }
        }
    }

}
