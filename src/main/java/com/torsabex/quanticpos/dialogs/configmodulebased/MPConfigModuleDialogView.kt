/*
 * Builds the dialog content: a top bar titled after the setting type and a RecyclerView listing
 * the choices. The constructor creates and adds both children, then sets the background, title and
 * focus. Sizing waits for setFrameOfActivityView, which reads this view's own layout params, so
 * those must be assigned first. The same list instance goes on to the adapter, which writes
 * selections into it.
 */
package com.torsabex.quanticpos.dialogs.configmodulebased

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.MPSettingType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.datamodels.MPSettingsConfigDM
import com.torsabex.quanticpos.utils.MPTheme

class MPConfigModuleDialogView(private val ctx: Context, private val model: MPSettingsConfigDM, private val list: ArrayList<MPConfigModuleDM>, private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener): MPBaseView(ctx = ctx) {
    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var rvList: RecyclerView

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
        // Terminal, service area and employee types each get their own title with a Done button.
        // Any other type leaves the header as the top bar built it.
        when (model.type) {
            MPSettingType.TERMINAL_BASED -> {
                vwTopBar.setTitleForHeader(title = localizedString(R.string.select_terminal), buttonTitle = localizedString(
                    R.string.done)
                )
            }

            MPSettingType.SERVICE_AREA_BASED -> {
                vwTopBar.setTitleForHeader(title = localizedString(R.string.select_service_area), buttonTitle = localizedString(
                    R.string.done)
                )
            }

            MPSettingType.EMP_BASED -> {
                vwTopBar.setTitleForHeader(title = localizedString(R.string.select_employee), buttonTitle = localizedString(
                    R.string.done)
                )
            }

            else -> {}
        }

        isFocusable = true
        isFocusableInTouchMode = true
    }

    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(left = 0, top = 0, width = width, height = vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()

        // The list starts below the top bar and takes the remaining height. For example, a height
        // of 600 with a top bar of 80 puts the list at top 80, 520 tall.
        rvList.layoutParams = MPUtility.getConstraintLayoutParam(left = 0, top = vwTopBar.getRequiredHeight(), width = width, height = height - vwTopBar.getRequiredHeight())
        setRecyclerView()
    }

    //Set recycler for the module list
    fun setRecyclerView() {
        // Please configure LayoutManager before adding adapter
        rvList.layoutManager = LinearLayoutManager(ctx)
        // Each call makes a new adapter over the same list, so the rows are rebuilt and keep any
        // selections already stored in it.
        rvList.adapter = MPConfigModuleAdapter(list)
    }
}
