package com.torsabex.quanticpos.commonui.timepicker

import android.app.Dialog
import android.os.Bundle
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * A time picker shown as a dialog fragment. A minimum time (setMinTime) is enforced: choosing an
 * earlier time sets the picker back to the minimum.
 */
class TimePickerDialog : DialogFragment() {

    fun interface OnTimeSetListener {
        fun onTimeSet(view: TimePickerDialog, hourOfDay: Int, minute: Int, second: Int)
    }

    private var listener: OnTimeSetListener? = null
    private var hour = -1
    private var minute = -1
    private var is24Hour = false
    private var minMinutes: Int? = null

    companion object {
        fun newInstance(listener: OnTimeSetListener, hourOfDay: Int, minute: Int, is24HourMode: Boolean): TimePickerDialog =
            TimePickerDialog().apply {
                this.listener = listener
                this.hour = hourOfDay
                this.minute = minute
                this.is24Hour = is24HourMode
            }

        fun newInstance(listener: OnTimeSetListener, is24HourMode: Boolean): TimePickerDialog =
            TimePickerDialog().apply {
                this.listener = listener
                this.is24Hour = is24HourMode
            }
    }

    /** The earliest time the picker accepts (seconds are not picked). */
    fun setMinTime(hour: Int, minute: Int, second: Int) {
        minMinutes = hour * 60 + minute
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val picker = TimePicker(requireContext())
        picker.setIs24HourView(is24Hour)
        if (hour >= 0) {
            picker.hour = hour
            picker.minute = minute
        }
        picker.setOnTimeChangedListener { view, h, m ->
            val min = minMinutes
            if (min != null && h * 60 + m < min) {
                view.hour = min / 60
                view.minute = min % 60
            }
        }
        return AlertDialog.Builder(requireContext())
            .setView(picker)
            .setPositiveButton(android.R.string.ok) { _, _ -> listener?.onTimeSet(this, picker.hour, picker.minute, 0) }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }
}
