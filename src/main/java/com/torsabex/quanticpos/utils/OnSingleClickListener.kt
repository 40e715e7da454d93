/*
 * Drops taps that arrive within clickInterval ms of the last accepted tap; dropped taps don't
 * restart the window.
 */
package com.torsabex.quanticpos.utils

import android.os.SystemClock
import android.view.View

class OnSingleClickListener(
    private val clickInterval: Int = 1000,
    private val singleClick: (View?) -> Unit
) : View.OnClickListener {
    private var mLastClickTime: Long = 0L

    override fun onClick(v: View?) {
        val currentTime = SystemClock.uptimeMillis()
        // 0 means no tap accepted yet. With the default 1000, taps at 5000, 5800 and 6001 ms pass,
        // drop and pass.
        if (mLastClickTime != 0L && (currentTime - mLastClickTime) <= clickInterval) {
            return
        }
        mLastClickTime = currentTime
        singleClick(v)
    }
}
