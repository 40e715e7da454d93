/*
 * Builds the settings screen from a top bar and a RecyclerView of setting rows on an off-white
 * base view. Construction creates and styles both children and shows a loader. The owner must then
 * set explicit pixel layoutParams and call setFrameOfActivityView. That call places the bar at
 * full width, puts the list below it at 60% of the width, attaches the adapter and hides the
 * loader. The adapter is handed this view's own list, so updateList and updateSingleItem change
 * that shared list in place and then notify the adapter.
 */
package com.torsabex.quanticpos.views.settings

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.model.datamodels.MPSettingsDM
import com.torsabex.quanticpos.utils.MPTheme

class MPSettingView(private val list: ArrayList<MPSettingsDM>,private val ctx: Context,private val listeners: SettingsListener) : MPBaseView(ctx) {

    private lateinit var vwTopBar: MPSettingTopBar
    private lateinit var rvSettings : RecyclerView

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        vwTopBar = MPSettingTopBar(ctx,listeners)
        this.addView(vwTopBar)
        rvSettings = RecyclerView(ctx)
        this.addView(rvSettings)
        this.setBackgroundColor(MPTheme.offWhiteColor)
        designActivityView()
        this.isFocusable = true
        this.isFocusableInTouchMode = true
        // The loader stays visible until setFrameOfActivityView runs and hides it.
        QMessage.showLoader("Loading...")
    }


    private fun designActivityView() {
       vwTopBar.setTitleForHeader(ctx.getString(R.string.settings))
        vwTopBar.setRightIcon(ctx.getString(R.string.icon_update))
        rvSettings.setBackgroundColor(MPTheme.whiteColor)
    }

    fun setFrameOfActivityView() {
        // Both values are used as pixel sizes, so layoutParams must already hold real width and
        // height values before this is called.
        val superWidth = this.layoutParams.width
        val superHeight = this.layoutParams.height
        // Zero specs are UNSPECIFIED, which lets the bar measure at its natural size before its
        // frame is set.
        vwTopBar.measure(0,0)
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, superWidth, vwTopBar.requiredHeight)
         vwTopBar.setFrameOfView()
        val topBarHeightWithOffset = vwTopBar.requiredHeight
        // For example, with superWidth 1000 and superHeight 800 and a 100 px bar, the list is 600
        // wide and 700 tall, starting at y 100.
        val widthPer60 = (superWidth*0.6).toInt()
        rvSettings.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(superWidth, widthPer60), topBarHeightWithOffset, widthPer60, superHeight-topBarHeightWithOffset)
       setupRecyclerView()
        QMessage.hideLoader()
    }


    fun setupRecyclerView() {
        // The adapter is created only on the first call, so repeated layout passes keep the same
        // adapter and its scroll state.
        if(rvSettings.adapter == null) {
            rvSettings.layoutManager = LinearLayoutManager(ctx)
            // The same list instance is passed in, so in-place edits here are seen by the adapter
            // without handing over a new list.
            val adatpter = MPSettingsAdapter(list,listeners)
            rvSettings.adapter = adatpter
        }
    }



    fun updateList(newList: ArrayList<MPSettingsDM>) {
        // Clearing and refilling keeps the list's identity, which the adapter still holds.
        list.clear()
        list.addAll(newList)

        (rvSettings.adapter as? MPSettingsAdapter)?.apply {
            notifyDataSetChanged()
        }
    }


    /**
     * The position must be a valid index into the list. If configs is null, the value is not
     * stored, but the adapter is still notified.
     */
    fun updateSingleItem(position: Int, value: Any?) {
        // Update local list
        list[position].configs?.value = value

        (rvSettings.adapter as? MPSettingsAdapter)?.apply {
            notifyDataSetChanged()
        }
    }

    /**
     * JvmName renames the generated getter so that it does not clash on the JVM with the explicit
     * getSettingsTopBar function.
     */
    val settingsTopBar: MPSettingTopBar @JvmName("settingsTopBarValue") get() = getSettingsTopBar()

    fun getSettingsTopBar(): MPSettingTopBar {
        return vwTopBar
    }




}
