/*
 * Shows one row of the terminal settings list: a title, a gray description and, at the right edge,
 * either a "select" text or a switch, chosen by the row's value type. setDataForView binds a
 * MPTerminalSettingCellDM, picks which control is visible and routes taps and switch changes to
 * the delegate through a weak reference. setFrameOfActivityView then places every child by hand
 * from layoutParams.width. Because it reads which controls are visible, it gives the right layout
 * only after binding and after the row's layoutParams are set.
 */
package com.torsabex.quanticpos.views.terminal.settings

import android.content.Context
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPSwitchCommon
import com.torsabex.quanticpos.helpers.MPConfigValueType
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference

class MPTerminalSettingsItemView(private val ctx: Context, private val listener: MPTerminalSettingCellDelegate) :
    MPBaseView(ctx) {

    private val switchStatus = MPSwitchCommon(ctx)

    /**
     * Callbacks go through this reference and are skipped once it has been cleared.
     */
    private val listenerRef = WeakReference<MPTerminalSettingCellDelegate>(listener)
    /**
     * Shows the bound value for dropdown rows, or the localized "select" text when the value is
     * empty.
     */
    lateinit var tvSelect: MaterialTextView
    private lateinit var tvName: MaterialTextView
    private lateinit var tvDesc: MaterialTextView

    /**
     * The model last passed to setDataForView.
     */
    private var item: MPTerminalSettingCellDM? = null

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        tvName = MaterialTextView(ctx)
        addView(tvName)

        tvSelect = MaterialTextView(ctx)
        addView(tvSelect)

        tvDesc = MaterialTextView(ctx)
        addView(tvDesc)

        addView(switchStatus)

        designActivityView()
    }

    /**
     * Sets fonts, sizes and colors for the texts and adds the row's border, background and bottom
     * padding.
     */
    fun designActivityView() {
        tvName.setCustomTextSize(R.dimen._8ssp)
        tvName.typeface = MPTheme.getRegularFont()
        tvName.setTextColor(MPTheme.getDarkColor())

        tvDesc.setCustomTextSize(R.dimen._7ssp)
        tvDesc.typeface = MPTheme.getRegularFont()
        tvDesc.setTextColor(MPTheme.getGrayColor())

        tvSelect.text = localizedString(R.string.select)
        tvSelect.setCustomTextSize(R.dimen._7ssp)
        tvSelect.typeface = MPTheme.getRegularFont()
        tvSelect.setTextColor(MPTheme.getDarkColor())
        tvSelect.setBackgroundColor(MPTheme.getOffWhiteColor())

        switchStatus.setShowIndicator(false)

        addBorderWithBg(
            MPTheme.getBorderGrayColor(),
            MPTheme.getWhiteColor(),
            0,
            0,
            0,
            MPUtility.kDefaultBorderWidth()
        )
        setPadding(
            0,
            0,
            0,
            MPUtility.kDefaultMediumPadding(),
        )
    }

    /**
     * Requires layoutParams to be set already, since the row width is read from them.
     */
    fun setFrameOfActivityView() {
        val width = layoutParams.width
        // Width left for the texts after the controls on the right
        var nextX = width

        // The switch and tvSelect take the same right-edge slot. After binding, at most one of
        // them is visible.
        if (switchStatus.visibility == VISIBLE) {
            // A 0 spec is UNSPECIFIED, so measure yields the control's natural size.
            switchStatus.measure(0, 0)
            switchStatus.layoutParams =
                MPUtility.getConstraintLayoutParam(
                    width - switchStatus.measuredWidth - MPUtility.kDefaultMediumPadding(),
                    MPUtility.kDefaultMediumPadding(),
                    switchStatus.measuredWidth, switchStatus.measuredHeight
                )
            nextX -= MPUtility.kDefaultMediumPadding() + switchStatus.measuredWidth
        }
        if (tvSelect.visibility == VISIBLE) {
            tvSelect.measure(0, 0)
            tvSelect.layoutParams = MPUtility.getConstraintLayoutParam(
                width - tvSelect.measuredWidth - MPUtility.kDefaultMediumPadding(),
                MPUtility.kDefaultMediumPadding(),
                tvSelect.measuredWidth,
                tvSelect.measuredHeight
            )
            nextX -= MPUtility.kDefaultMediumPadding() + tvSelect.measuredWidth
        }
        nextX -= MPUtility.kDefaultMediumPadding()
        var nextY = MPUtility.kDefaultMediumPadding()
        val startX = MPUtility.kDefaultMediumPadding()

        // Name and description share the width left over by the controls. Each keeps its own
        // measured height.
        tvName.measure(0, 0)
        tvName.layoutParams = MPUtility.getConstraintLayoutParam(
            startX,
            nextY,
            nextX,
            tvName.measuredHeight
        )
        // The description goes under the name, separated by an extra-small gap.
        nextY += tvName.measuredHeight + MPUtility.kDefaultExtraSmallPadding()
        tvDesc.measure(0, 0)
        tvDesc.layoutParams = MPUtility.getConstraintLayoutParam(
            startX,
            nextY,
            nextX,
            tvDesc.measuredHeight
        )
    }

    /**
     * Must run before setFrameOfActivityView. It decides which right-side control is visible, and
     * the layout depends on that.
     */
    fun setDataForView(item: MPTerminalSettingCellDM) {
        this.item = item
        tvName.text = item.title
        tvDesc.text = item.desc
        when (item.actionType) {
            MPConfigValueType.DROPDOWN -> {
                switchStatus.hide()
                tvSelect.show()

                tvSelect.setOnClickListener {
                    listenerRef.get()?.clickToTapOnSettingCell(this, item)
                }
                if (item.value.isEmpty()) {
                    tvSelect.text = localizedString(R.string.select)
                } else {
                    tvSelect.text = item.value
                }

            }
            MPConfigValueType.BOOL -> {
                // The listener is detached before setChecked, so setting the state from the model
                // does not report a change to the delegate.
                switchStatus.setOnCheckedChangeListener(null)
                // Only 1 counts as on; any other value leaves the switch off.
                switchStatus.setChecked(item.isEnabled == 1)
                switchStatus.setOnCheckedChangeListener { _, isChecked ->
                    listenerRef.get()?.clickToValueChangeOnSettingCell(this, item, isChecked)
                }
                switchStatus.show()
                tvSelect.hide()
            }
            else -> {
                tvSelect.hide()
                switchStatus.hide()
            }
        }
    }

    /**
     * Receives the row and its model, plus the new checked state for switch changes.
     */
    interface MPTerminalSettingCellDelegate {
        fun clickToTapOnSettingCell(cell: MPTerminalSettingsItemView, obj: MPTerminalSettingCellDM)
        fun clickToValueChangeOnSettingCell(
            cell: MPTerminalSettingsItemView,
            obj: MPTerminalSettingCellDM,
            value: Boolean
        )
    }

    class MPTerminalSettingCellDM {
        var title = ""
        var desc = ""
        var value = ""
        /**
         * NONE falls into the branch that hides both controls.
         */
        var actionType = MPConfigValueType.NONE
        var isEnabled = 0
        var enabled: Int
            get() = isEnabled
            /**
             * A JVM setter for isEnabled is named setEnabled, so this renamed setter avoids a
             * signature clash; both properties read and write the same value.
             */
            @JvmName("setEnabledValue") set(value) { isEnabled = value }
        var identifier = ""
        var terminalID: String = ""
    }
}
