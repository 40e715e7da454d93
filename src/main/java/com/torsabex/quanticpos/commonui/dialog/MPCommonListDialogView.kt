/*
 * Builds a dialog body with a top bar above a vertical list of strings, and fills the list through
 * MPAdapterCommonList using the given preselected position and listeners. Construction creates,
 * adds and styles both children. setFrameOfActivityView must run after this view's layoutParams
 * are set, because it reads their width and height to size the bar and the list before attaching
 * the adapter.
 */
package com.torsabex.quanticpos.commonui.dialog

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme

class MPCommonListDialogView(
    private val list:List<String>,
    private val title:String,
    private val ctx: Context,
    private val preSelectedPos:Int=-1,
    private val listeners:CommonListeners,
    private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener
):MPBaseView(ctx) {

    private lateinit var vwTopBar:MPCommonDialogTopBar
    private lateinit var rvList: RecyclerView

    init {
        initializeAllView()
    }
    private fun initializeAllView() {
        vwTopBar= MPCommonDialogTopBar(ctx,listenersTopBar)
        addView(vwTopBar)

        rvList= RecyclerView(ctx)
        this.addView(rvList)

        designActivityView()
    }

    private fun designActivityView() {
        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(title)
        this.isFocusable = true
        this.isFocusableInTouchMode = true
    }

    fun setFrameOfActivityView(){

        // The layoutParams are dereferenced here, so calling this before they are assigned throws.
        val requiredMainView = this.layoutParams.width
        val requiredHeight = this.layoutParams.height

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0,0,requiredMainView,vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()

        // The list starts just under the bar and takes the rest of the height; for example, 600 -
        // 80 = 520.
        rvList.layoutParams = MPUtility.getConstraintLayoutParam(0,vwTopBar.requiredHeight,requiredMainView,requiredHeight-vwTopBar.requiredHeight)
        setRecyclerView()

    }

    /**
     * Each call builds a new layout manager and adapter, replacing any earlier ones.
     */
    fun setRecyclerView(){
        rvList.layoutManager = LinearLayoutManager(ctx)
        val adapter = MPAdapterCommonList(list,preSelectedPos,listeners)
        rvList.adapter = adapter
    }

}
