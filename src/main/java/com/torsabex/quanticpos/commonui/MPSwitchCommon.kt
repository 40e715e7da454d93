package com.torsabex.quanticpos.commonui

import android.content.Context
import android.content.res.ColorStateList
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import com.torsabex.quanticpos.utils.MPTheme

/**
 * The app's on/off switch, in the theme's colours. setValueForSwitch changes the state without
 * telling the listener, for when a change is refused and the switch goes back.
 */
class MPSwitchCommon(ctx: Context) : SwitchCompat(ctx) {

    private var checkedChangeListener: CompoundButton.OnCheckedChangeListener? = null

    /** Whether the thumb shows its on/off text. */
    var showIndicator: Boolean = true
        @JvmName("showIndicatorValue") set(value) {
            field = value
            showText = value
        }

    init {
        textOn = "ON"
        textOff = "OFF"
        showText = showIndicator
        val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
        thumbTintList = ColorStateList(states, intArrayOf(MPTheme.primaryColor, MPTheme.whiteColor))
        trackTintList = ColorStateList(states, intArrayOf(MPTheme.primaryColor, MPTheme.grayColor))
    }

    fun setShowIndicator(show: Boolean) {
        showIndicator = show
    }

    override fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        checkedChangeListener = listener
        super.setOnCheckedChangeListener(listener)
    }

    fun setCheckedChangeListener(listener: (CompoundButton, Boolean) -> Unit) {
        setOnCheckedChangeListener { button, isChecked -> listener(button, isChecked) }
    }

    fun setValueForSwitch(value: Boolean) {
        val listener = checkedChangeListener
        super.setOnCheckedChangeListener(null)
        isChecked = value
        super.setOnCheckedChangeListener(listener)
    }
}
