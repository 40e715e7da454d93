/*
 * Builds a device-scan dialog body with a top bar above a list of found devices, and hands the
 * listeners callback to the list adapter. addNewDevice adds each device to one backing list,
 * keeping them unique by address, and the adapter is given that same list. setFrameOfActivityView
 * reads sizes from this view's own layoutParams, so those must be set before it runs. It also
 * creates the adapter, so devices added earlier are stored but not yet shown.
 */
package com.torsabex.quanticpos.dialogs.syvivia

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvivia.mobile.android.mtusdk.IDevice
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme

class MPSyviviaScanDialogView(
    private val ctx: Context,
    private val listeners: (MPSyviviaScanDM) -> Unit,
    private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx) {

    /**
     * One row of the list. addNewDevice uses address as the key to drop duplicates, and device
     * stays null unless the caller passes one.
     */
    data class MPSyviviaScanDM(var name: String, var address: String, var device: IDevice? = null)

    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var rvMerchants: RecyclerView
    /**
     * Every adapter built in setRecyclerView gets this list, and addNewDevice only appends to it.
     */
    private var array: ArrayList<MPSyviviaScanDM> = arrayListOf()

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)
        addView(vwTopBar)

        rvMerchants = RecyclerView(ctx)
        addView(rvMerchants)

        designActivityView()
    }

    private fun designActivityView() {
        setBackgroundColor(MPTheme.whiteColor)

        vwTopBar.setTitleForHeader(ctx.getString(R.string.scan_device))

        isFocusable = true
        isFocusableInTouchMode = true
    }

    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()

        // The list fills the space below the top bar. For example, with a height of 800 and a top
        // bar needing 100, the list starts at y 100 and is 700 tall.
        rvMerchants.layoutParams = MPUtility.getConstraintLayoutParam(0, vwTopBar.requiredHeight, width, height - vwTopBar.requiredHeight)
        setRecyclerView()
    }

    fun setRecyclerView() {
        // Each call makes a new layout manager and adapter over the same array, replacing the ones
        // set before.
        rvMerchants.layoutManager = LinearLayoutManager(ctx)
        val adapter = MPSyviviaScanAdapter(array, listeners)
        rvMerchants.adapter = adapter
    }

    fun addNewDevice(item: MPSyviviaScanDM) {
        // Devices match by address only, so a repeat report of an address under a different name
        // is ignored.
        val isExist = array.any { it.address == item.address }
        if (!isExist) {
            array.add(item)
            // Until setRecyclerView runs the adapter is null, so the device is only stored here
            // and shows once the adapter is built.
            rvMerchants.adapter?.let {
                if (it is MPSyviviaScanAdapter) {
                    it.notifyDataSetChanged()
                }
            }
        }
    }
}
