/*
 * Adapts an array of nullable strings into popup rows. Each row is a full-width container holding
 * one padded text line.
 */
package com.torsabex.quanticpos.commonadapters

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.appcompat.widget.AppCompatTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme

class AdapterPopup(
    val list: Array<out String?>
) : BaseAdapter() {

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): String {
        // Null entries are reported as empty strings, so callers never get null from getItem.
        return list[position] ?: ""
    }

    override fun getItemId(position: Int): Long {
        // All rows share id 0, so stable ids can't tell rows apart.
        return 0
    }

    /**
     * Ignores convertView and builds a new row on every call.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        //1 - mainView
        val mainView = MPBaseView(parent.context).apply {
            this.setBackgroundColor(MPTheme.offWhiteColor)
            this.layoutParams = MPUtility.getConstraintLayoutParam(
                x = 0,
                y = 0,
                w = ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        //2 - tvName
        val tvName = AppCompatTextView(parent.context).apply {
            // Uses the raw entry here, so a null entry shows as blank text.
            this.text = list[position]
            this.setTextColor(MPTheme.darkColor)
            this.setCustomTextSize(R.dimen._7ssp)
            this.setPadding(
                MPUtility.kDefaultExtraSmallMediumPadding(),
                MPUtility.kDefaultExtraSmallMediumPadding(),
                MPUtility.kDefaultExtraSmallMediumPadding(),
                MPUtility.kDefaultExtraSmallMediumPadding()
            )
            this.typeface = MPTheme.regularFont
            // Every row except the last gets the border, so no line is drawn under the final item.
            if (position != list.size - 1) {
                this.addBorderWithBg(
                    MPTheme.borderGrayColor,
                    MPTheme.offWhiteColor,
                    0,
                    0,
                    0,
                    MPUtility.kDefaultBorderWidth()
                )
            }
        }
        mainView.addView(tvName)

        // The container's measured width is known only after layout, so the text width is set in a
        // posted task.
        mainView.post {
            tvName.layoutParams = MPUtility.getConstraintLayoutParam(
                x = 0,
                y = 0,
                w = mainView.measuredWidth
            )
        }

        return mainView
    }
}
