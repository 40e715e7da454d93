/*
 * Lays out the color dialog's content as a vertical stack: a top bar with a title and a save
 * action, a color preview panel, and a picker that fills the remaining height. The picker's change
 * listener copies each new color into the preview panel. The panel and picker are public so the
 * owning dialog can seed them and read the picked color. setFrameOfActivityView sizes every child
 * from this view's own layoutParams, so those must be assigned before it is called.
 */
package com.torsabex.quanticpos.dialogs.colorpicker

import android.content.Context
import com.jaredrummler.android.colorpicker.ColorPanelView
import com.jaredrummler.android.colorpicker.ColorPickerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.utils.MPTheme

class MPColorPickerDialogView(private val ctx: Context, private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener) : MPBaseView(ctx)
{
    private lateinit var vwTopBar: MPCommonDialogTopBar
    val contentPanelView = ColorPanelView(ctx)
    val colorPickerView = ColorPickerView(ctx)

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx,listenersTopBar)
        addView(vwTopBar)
        addView(contentPanelView)
        addView(colorPickerView)
        designActivityView()
    }

    private fun designActivityView() {
        this.setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(R.string.pick_color.localizedString(), R.string.save.localizedString())
        contentPanelView.shape = 0
        colorPickerView.setAlphaSliderVisible(true)
        colorPickerView.setOnColorChangedListener{
            contentPanelView.color= it
        }
    }

    fun setFrameOfActivityView() {
        val viewWidth = layoutParams.width
        val viewHeight = layoutParams.height
        // The top bar spans the full width and uses its own required height.
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, viewWidth, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()

        // The preview panel starts a small padding below the top bar.
        val yAxisSwitch = vwTopBar.getRequiredHeight() + MPUtility.kDefaultInternalSmallPadding()
        val contentPanelViewHeight = R.dimen._25sdp.customSizeDimens().toInt()
        contentPanelView.layoutParams =  MPUtility.getConstraintLayoutParam(0, yAxisSwitch, viewWidth, contentPanelViewHeight)

        // The picker starts below the panel plus an extra-small padding, and its height is
        // whatever remains of the view's height.
        val yAxisNote =  yAxisSwitch + (contentPanelViewHeight + MPUtility.kDefaultExtraSmallPadding())
        colorPickerView.layoutParams =  MPUtility.getConstraintLayoutParam(0, yAxisNote, viewWidth, viewHeight - yAxisNote)
    }
}
