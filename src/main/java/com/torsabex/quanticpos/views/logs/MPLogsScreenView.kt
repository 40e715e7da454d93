/*
 * Builds a screen with a shared top bar above a vertical list of sync log entries, where each row
 * is an MPLogItemView. The constructor creates and styles both children, but the list gets its
 * position, size and adapter only when setFrameOfActivityView runs. That call reads this view's
 * own layoutParams, so they must already hold pixel sizes. updateList refills the list field that
 * the inner adapter reads on every bind and count, then asks the adapter to redraw. Row taps go to
 * the listener passed in, which every row view receives when it is created.
 */
package com.torsabex.quanticpos.views.logs

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.logs.MPLogItemView.MPCBSyncLogDM

class MPLogsScreenView(
    private val ctx: Context,
    private val topBarListner: MPCommonTopBar.MPCommonTopBarListener,
    private val listener: (log: MPLogItemView.MPCBSyncLogDM) -> Unit) : MPBaseView(ctx) {

    // View's
    private lateinit var vwTopBar: MPCommonTopBar
    private lateinit var rvList : RecyclerView

    // Variables

    private var list  = arrayListOf<MPCBSyncLogDM>()

    /**
     * Runs after the constructor properties and the list field are set, so ctx, topBarListner and
     * list are usable while the children are built.
     */
    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        vwTopBar = MPCommonTopBar(this.ctx, topBarListner)
        this.addView(vwTopBar)
        rvList = RecyclerView(this.ctx)
        this.addView(rvList)
        this.setBackgroundColor(MPTheme.colorLightBGBlue)
        designActivityView()
    }

    private fun designActivityView() {
        vwTopBar.setTitleAndRightIconForHeader(this.ctx.getString(R.string.logging), localizedString(R.string.icon_upload))
        vwTopBar.setLeftIcon(localizedString(R.string.icon_menu))
        vwTopBar.setRightSecondIconForHeader(localizedString(R.string.icon_delete))
    }

    fun setFrameOfActivityView() {
        val currentWidth = this.layoutParams.width
        val currentHeight = this.layoutParams.height
        // measure(0, 0) passes unspecified specs, so the bar measures at its natural size before
        // its height is used for the frame.
        vwTopBar.measure(0, 0)
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, currentWidth, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        val currentY = vwTopBar.requiredHeight
        // The list sits directly under the bar and takes the remaining height: a screen 800 tall
        // with a bar 100 tall puts the list at y 100 with height 700.
        rvList.layoutParams = MPUtility.getConstraintLayoutParam(0, currentY, currentWidth, currentHeight - currentY)
        setupRecyclerView()
    }

    // =========================================================================================
    // =========================================================================================
    // =========================================================================================
    // RecyclerView's Functions and Classes
    // =========================================================================================
    // =========================================================================================
    // =========================================================================================


    fun setupRecyclerView() {
        // The null check means a second layout pass keeps the first layout manager and adapter and
        // their existing rows instead of replacing them.
        if (rvList.adapter == null) {
            rvList.layoutManager = LinearLayoutManager(ctx)
            rvList.adapter = MPLogAdapter()
        }
    }

    /**
     * Declared inner so it reads the screen's list and listener directly and keeps no copy of the
     * data; the count and every bind always reflect the current contents of list.
     */
    inner class MPLogAdapter : RecyclerView.Adapter<MPLogAdapter.MyViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MPLogAdapter.MyViewHolder {
            val viewGrp = MPLogItemView(parent.context, listener)
            // Each row takes the RecyclerView's width at the moment the row is created and leaves
            // its height to the two-argument parameter helper.
            viewGrp.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, parent.width)
            return MyViewHolder(viewGrp)
        }

        override fun onBindViewHolder( holder: MPLogAdapter.MyViewHolder, position: Int) {
            // position stays below getItemCount, which reads the same list, so this index is
            // within range for the current contents.
            val cb = list[position]
            holder.setDataForView(cb)
            holder.setFrameOfView()
        }

        override fun getItemCount(): Int {
            return list.size
        }

        inner class MyViewHolder(val viewGrp: MPLogItemView) : RecyclerView.ViewHolder(viewGrp) {
            var mainView = viewGrp

            fun setDataForView(item: MPCBSyncLogDM) {
                this.mainView.setDataForView(item)
            }

            fun setFrameOfView() {

            }
        }
    }

    /**
     * Copies the items into the existing list instead of keeping newList, so later changes to the
     * caller's list do not show until updateList is called again. An empty newList clears the
     * screen. If the adapter is not attached yet, no redraw is requested, and the stored items
     * appear once setupRecyclerView attaches it.
     */
    fun updateList(newList: ArrayList<MPCBSyncLogDM>) {
        this.list.clear()
        this.list.addAll(newList)

        if (rvList.adapter is MPLogAdapter) {
            (rvList.adapter as MPLogAdapter).notifyDataSetChanged()
        }
    }
}
