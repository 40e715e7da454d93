/*
 * Header row that shows one driver's name with a delivery count below it, both taken from the
 * driver pair (name, count). The constructor builds both text views and adds them to the view.
 * setLayoutParams must then be called to place them, because it measures the name first and uses
 * that height to place the count.
 */
package com.torsabex.quanticpos.views.delivery

import android.content.Context
import android.widget.TextView

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme

class MPAssignedDriverHeaderView(
    val ctx: Context,
    val driver: Pair<String, Int>
) : MPBaseView(ctx) {

    private lateinit var tvDriverName: TextView
    private lateinit var tvOrderCount: TextView

    init {
        designViews()
    }

    fun designViews() {
        // Vertical padding is half the horizontal one, e.g. a medium padding of 16 gives 16 left
        // and right and 8 top and bottom.
        setPadding(MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultMediumPadding() / 2, MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultMediumPadding() / 2)

        tvDriverName = TextView(ctx).apply {
            text = driver.first
            setCustomTextSize(R.dimen._12ssp)
            typeface = MPTheme.semiBoldFont
            // Text colour depends on the build flavor: dark on the POS launcher flavor and
            // highlight on any other.
            setTextColor(if(MPUtility.isPOSLauncherFlavor()) MPTheme.darkColor else MPTheme.highlightColor)
        }

        tvOrderCount = TextView(ctx).apply {
            // A count of exactly 1 reads "1 Delivery". Any other value, including 0 or a negative,
            // takes the plural, e.g. 7 gives "7 Deliveries".
            text = driver.second.toString() + if(driver.second == 1) " Delivery" else " Deliveries"
            setCustomTextSize(R.dimen._7ssp)
            typeface = MPTheme.mediumFont
            setTextColor(if(MPUtility.isPOSLauncherFlavor()) MPTheme.darkColor else MPTheme.highlightColor)
        }

        addView(tvDriverName)
        addView(tvOrderCount)
    }

    fun setLayoutParams() {
        // Measuring with 0, 0 (unspecified) gives the name its natural height, which is read a few
        // lines below.
        tvDriverName.measure(0, 0)
        tvDriverName.layoutParams = MPUtility.getConstraintLayoutParam(0, 0)
        
        tvOrderCount.measure(0, 0)
        // The count starts at y equal to the name's measured height, so it sits right under the
        // name at x 0.
        tvOrderCount.layoutParams = MPUtility.getConstraintLayoutParam(0, tvDriverName.measuredHeight)
    }

}
