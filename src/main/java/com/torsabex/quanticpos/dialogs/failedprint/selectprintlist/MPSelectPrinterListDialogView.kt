/*
 * Shows a printer picker: a top bar titled from the select_printer string sits above a vertical
 * list of printer rows, and tapping a row passes that row's model to the listeners callback. The
 * constructor builds and styles both children. The owner then calls setFrameOfActivityView once
 * its layoutParams carry a size, which positions the bar and the list and attaches the adapter.
 * Rows arrive through updateList, which adds them to the shared list that the inner adapter and
 * its view holders read by position.
 */
package com.torsabex.quanticpos.dialogs.failedprint.selectprintlist

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.sizeInDP
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.utils.MPTheme

class MPSelectPrinterListDialogView(
    private val ctx: Context,
    private val listeners: (MPSelectPrinterListCellDM) -> Unit,
    private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx) {

    /**
     * Row model for one printer. printerID starts empty and printer stays null until the caller
     * fills them, and the whole object is what a tap hands back.
     */
    class MPSelectPrinterListCellDM {
        var printerID = ""
        var printer: CBPeripheral? = null
    }

    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var rvList: RecyclerView

    /**
     * Backing data that the adapter and the click handler read by index; only updateList adds to
     * it.
     */
    private val list = ArrayList<MPSelectPrinterListCellDM>()

    init {
        initializeAllView()
    }


    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)
        addView(vwTopBar)

        rvList = RecyclerView(ctx)
        addView(rvList)

        designActivityView()
    }


    private fun designActivityView() {
        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(localizedString(R.string.select_printer))
        // Focusable in touch mode, so a touch can give this view focus.
        isFocusable = true
        isFocusableInTouchMode = true
    }


    /**
     * Reads its size from layoutParams, so the owner must set them first. The list fills the space
     * under the bar: a 600-pixel-high frame with a 100-pixel bar puts the list at y = 100 with
     * height 500.
     */
    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()

        var y = vwTopBar.requiredHeight
        rvList.layoutParams = MPUtility.getConstraintLayoutParam(0, y, width, height - vwTopBar.requiredHeight)
        setRecyclerView()
    }

    /**
     * The first call installs a linear layout manager and the adapter. Later calls keep both and
     * only refresh all rows, so frame setup and updateList may come in either order.
     */
    fun setRecyclerView() {
        if (rvList.adapter == null) {
            rvList.layoutManager = LinearLayoutManager(ctx)
            rvList.adapter = MPAdapterCommonList()
        } else {
            (rvList.adapter as? MPAdapterCommonList)?.notifyDataSetChanged()
        }
    }

    /**
     * Appends to any rows already held rather than replacing them, then creates or refreshes the
     * adapter.
     */
    fun updateList(lis: ArrayList<MPSelectPrinterListCellDM>) {
        list.addAll(lis)
        setRecyclerView()
    }

    inner class MPAdapterCommonList :
        RecyclerView.Adapter<MPAdapterCommonList.MyViewHolder>() {


        val requiredHeight: Int
            get() {
                return sizeInDP(MPGlobalCache.globalContext, 70f)
            }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): MyViewHolder {
            val viewGrp = MPSelectPrinterItemView(parent.context)
            // Each row takes the RecyclerView's measured width; no height is passed here.
            viewGrp.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, parent.measuredWidth)
            return MyViewHolder(viewGrp)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val item = list[position]
            holder.setDataForView(item)
            holder.setFrameOfView()
        }

        override fun getItemCount(): Int {
            return this@MPSelectPrinterListDialogView.list.size
        }

        inner class MyViewHolder(val viewGrp: MPSelectPrinterItemView) :
            RecyclerView.ViewHolder(viewGrp) {

            var mainView: MPSelectPrinterItemView

            init {
                mainView = viewGrp

                viewGrp.setOnClickListener {
                    // -1 means the holder is not bound to a row, so indexing list would fail; such
                    // taps are ignored.
                    if (bindingAdapterPosition != -1) {
                        val item = list[bindingAdapterPosition]
                        this@MPSelectPrinterListDialogView.listeners(item)
                    }
                }
            }

            fun setDataForView(item: MPSelectPrinterListCellDM) {
                mainView.setDataForView(item)
            }

            fun setFrameOfView() {
                mainView.setFrameOfActivityView()
            }
        }
    }

}
