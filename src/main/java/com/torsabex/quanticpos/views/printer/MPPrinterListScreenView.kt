/*
 * Lays out the printer screen as a top bar above a RecyclerView that shows MPPrinterDM entries
 * through MPAdapterPrinter. The views are created in init, but sizing and adapter setup wait for
 * setFrameOfActivityView. The owner must call that method after it assigns layoutParams. The
 * adapter is bound to this view's own itemList, so updateList refreshes it in place.
 */
package com.torsabex.quanticpos.views.printer

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.MPPrinterListener
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.datamodels.MPPrinterDM
import com.torsabex.quanticpos.utils.MPTheme

class MPPrinterListScreenView(
    private val ctx: Context,
    private val listeners: MPPrinterListener
) : MPBaseView(ctx) {

    private lateinit var vwTopBar: MPPrinterListTopBar
    private lateinit var rvItems: RecyclerView
    /**
     * The adapter shares this list. updateList clears and refills it instead of replacing it, so
     * the adapter keeps the same instance.
     */
    private val itemList = ArrayList<MPPrinterDM>()

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        vwTopBar = MPPrinterListTopBar(ctx, listeners)
        addView(vwTopBar)
        rvItems = RecyclerView(ctx)
        addView(rvItems)
        designActivityView()
    }

    private fun designActivityView() {
        setBackgroundColor(MPTheme.getWhiteColor())
        vwTopBar.setTitleForHeader(localizedString(R.string.printers))
    }

    /**
     * Reads the size from layoutParams, so they must be set before this call. The RecyclerView
     * fills the height left under the top bar: a height of 940 with a 120-high bar leaves 820.
     */
    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height
        // The top bar is measured with unspecified size before its requiredHeight is read.
        vwTopBar.measure(0, 0)
        vwTopBar.layoutParams =
            MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        rvItems.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            vwTopBar.requiredHeight,
            width,
            height - vwTopBar.requiredHeight
        )
        setupRecyclerView()
    }

    fun updateList(newList: ArrayList<MPPrinterDM>) {
        itemList.clear()
        itemList.addAll(newList)
        // If the adapter is not attached yet, the data is still stored and appears once
        // setupRecyclerView creates the adapter over itemList.
        val adapter = rvItems.adapter as? MPAdapterPrinter
        adapter?.notifyDataSetChanged()
    }

    private fun setupRecyclerView() {
        // This guard means repeated frame calls create the layout manager and adapter only once.
        if (rvItems.adapter == null) {
            rvItems.clipToPadding = false
            val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(ctx)
            rvItems.layoutManager = layoutManager
            rvItems.adapter = MPAdapterPrinter(itemList, listeners)
        }
    }
}
