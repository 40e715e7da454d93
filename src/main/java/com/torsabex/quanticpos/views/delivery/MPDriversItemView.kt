/*
 * Draws one driver row as two text views: a check icon that shows only for the selected driver,
 * and the driver's full name. setData fills and styles both texts from the selected flag and the
 * employee. setLayoutParams places them side by side using the row's own width and height, so the
 * row needs layout params before it is called.
 */
package com.torsabex.quanticpos.views.delivery

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.invisible
import com.torsabex.quanticpos.model.cbmodels.CBEmployee
import com.torsabex.quanticpos.utils.MPTheme

class MPDriversItemView(val ctx: Context): MPBaseView(ctx) {
    private lateinit var tvCheckTxt: TextView
    private lateinit var tvOrderNo: TextView
    /**
     * Holds the last pair passed to setData. It stays null until then, or when setData is called
     * with no argument.
     */
    var item: Pair<Boolean,CBEmployee>? = null

    init {
        designViews()
    }

    fun designViews() {
        tvCheckTxt = TextView(ctx)
        tvOrderNo = TextView(ctx)
        setPadding(MPUtility.kDefaultMediumPadding(), 0, MPUtility.kDefaultMediumPadding(), 0)
        addView(tvCheckTxt)
        addView(tvOrderNo)
    }

    /**
     * With a null item the icon is hidden, and the label falls back to "Order#" in the semibold
     * font and highlight color.
     */
    fun setData(item: Pair<Boolean,CBEmployee>? = null) {
        this.item = item
        if (item != null && item.first) {
            tvCheckTxt.text = localizedString(R.string.icon_circle_tick)
            tvCheckTxt.setCustomTextSize(R.dimen._7ssp)
            tvCheckTxt.typeface = MPTheme.fontIcon
            tvCheckTxt.setTextColor(MPTheme.highlightColor)
            tvCheckTxt.show()
            tvCheckTxt.gravity = Gravity.CENTER
        } else {
            tvCheckTxt.invisible()
        }
        tvOrderNo.text =
            if (item != null) "${item.second.firstName} ${item.second.lastName}" else "Order#"
        tvOrderNo.setCustomTextSize(R.dimen._7ssp)
        tvOrderNo.typeface = if (item != null) MPTheme.mediumFont else MPTheme.semiBoldFont
        // Selected rows show the name in blackColor2 and all others in highlightColor.
        tvOrderNo.setTextColor(if (item != null && item.first) MPTheme.blackColor2 else MPTheme.highlightColor)
        tvOrderNo.gravity = Gravity.CENTER_VERTICAL
        tvOrderNo.setPadding(MPUtility.kDefaultExtraSmallPadding(), 0, 0, 0)
    }

    fun setLayoutParams() {
        val screenConstantW = layoutParams.width
        // Example: with a 300-pixel row and a 20-pixel left side padding, viewSpace is 280, giving
        // tvCheckTxtW 252 and tvOrderNoW 28.
        val viewSpace = layoutParams.width - MPUtility.kDefaultLeftSidePadding()
        val screenConstantH = layoutParams.height
        var topSpace = layoutParams.height
        MPUtility.kDefaultMediumPadding()
        var xOrigin = 0
        val tvCheckTxtW = (viewSpace * 0.9).toInt()
        val tvOrderNoW = (viewSpace * 0.1).toInt()
        // Measuring with zero specs gives the text's natural height, which centerOrigin uses to
        // centre it vertically in the row.
        tvCheckTxt.measure(0, 0)
        // The icon view takes the 10% share held in tvOrderNoW, starting at the left edge.
        val constraintLayout = MPUtility.getConstraintLayoutParam(
            xOrigin,
            MPUtility.centerOrigin(screenConstantH, tvCheckTxt.measuredHeight),
            tvOrderNoW
        )
        tvCheckTxt.layoutParams = constraintLayout
        // The name view starts right after the icon column and takes the 90% share held in
        // tvCheckTxtW.
        xOrigin += tvOrderNoW

        tvOrderNo.measure(0, 0)
        tvOrderNo.layoutParams = MPUtility.getConstraintLayoutParam(
            xOrigin,
            MPUtility.centerOrigin(screenConstantH, tvOrderNo.measuredHeight),
            tvCheckTxtW
        )
    }
}
