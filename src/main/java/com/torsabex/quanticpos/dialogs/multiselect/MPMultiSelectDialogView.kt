/*
 * Builds the dialog body: a top bar, a vertical list of selectable items and a done label, stacked
 * inside the view. The children are created once at construction, but they are sized only in
 * setFrameOfActivityView. That method reads the view's own layoutParams width and height, so those
 * params must be assigned first, as the dialog does. Each call also installs a new layout manager
 * and adapter on the list. Item taps go to the supplied listener, and top-bar events go to the
 * top-bar listener.
 */
package com.torsabex.quanticpos.dialogs.multiselect

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.datamodels.MPMultiSelectDM
import com.torsabex.quanticpos.utils.MPTheme

class MPMultiSelectDialogView(private val list: ArrayList<MPMultiSelectDM>,val title: String,val titleBtn: String, var ctx: Context,private val listeners:CommonListeners,private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener) : MPBaseView(ctx) {
    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var rvList: RecyclerView
    private lateinit var btnDone: MaterialTextView

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx,listenersTopBar)
        addView(vwTopBar)
        rvList = RecyclerView(ctx)
        addView(rvList)
        btnDone = MaterialTextView(ctx)
        addView(btnDone)
        designActivityView()
    }

    private fun designActivityView() {
        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(title, titleBtn)
        isFocusable = true
        isFocusableInTouchMode = true
    }

    fun setFrameOfActivityView() {
        val selfWidth = layoutParams.width
        val selfHeight = layoutParams.height
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, selfWidth, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()
        // Measures the label without limits so its natural height can pin it to the bottom edge.
        btnDone.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        btnDone.layoutParams = MPUtility.getConstraintLayoutParam(0,selfHeight-btnDone.measuredHeight,selfWidth,btnDone.measuredHeight)
        // The list fills the space between the bar and the label; for example, a 600-pixel view
        // with a 60-pixel bar and a 40-pixel label leaves 500 pixels.
        rvList.layoutParams = MPUtility.getConstraintLayoutParam(0,vwTopBar.getRequiredHeight(),selfWidth,selfHeight-vwTopBar.getRequiredHeight()-btnDone.measuredHeight)
        setRecyclerView()
    }

    /**
     * Replaces any earlier adapter. The new adapter shares this view's list, so toggles also land
     * in the dialog's list.
     */
    fun setRecyclerView() {
        rvList.layoutManager = LinearLayoutManager(ctx)
        var adapter = MPAdapterMultiSelect(list, listeners)
        rvList.adapter = adapter
    }
}
