/*
 * Shows a settings group's name as one upper-cased title on a white row with a bottom border line.
 * setDataForView sets the text and hides the title when it is empty, then recomputes the frame.
 * The frame step gives a visible title the full row width and its measured height. A hidden title
 * gets a 0 by 0 frame, so the row collapses.
 */
package com.torsabex.quanticpos.views.settings

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.model.datamodels.MPSettingsDM
import com.torsabex.quanticpos.utils.MPTheme

class MPSettingsItemView(val ctx: Context, val listener: SettingsListener) : MPBaseView(ctx) {

    lateinit var tvTitle: AppCompatTextView

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        tvTitle = AppCompatTextView(ctx)
        addView(tvTitle)
        designActivityView()
    }


    fun designActivityView() {

        tvTitle.setCustomTextSize(R.dimen._8ssp)
        tvTitle.setTextColor(MPTheme.darkColor)
        tvTitle.typeface = MPTheme.semiBoldFont
        tvTitle.gravity = Gravity.CENTER_VERTICAL
        tvTitle.setPadding(MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding())
        this.addBorderWithBg(
            bgColor = MPTheme.whiteColor,
            borderColor = MPTheme.borderGrayColor,
            bottomLine = MPUtility.kDefaultBorderWidth()
        )

    }

    fun setFrameOfActivityView() {
        // The width comes from the layoutParams the adapter assigned in onCreateViewHolder, so
        // they must be set before this runs.
        val superWidth = this.layoutParams.width
        if (tvTitle.isVisible) {
            // Unspecified specs give the natural text height, including the vertical padding set
            // in designActivityView.
            tvTitle.measure(0, 0)
            tvTitle.layoutParams = MPUtility.getConstraintLayoutParam(
                0,
                0,
                superWidth,
                tvTitle.measuredHeight
            )
        } else {
            // A hidden title gets a zero-size frame, so it takes no space in the row.
            tvTitle.layoutParams = MPUtility.getConstraintLayoutParam(
                0,
                0,
                0,
                0
            )
        }

    }

    fun setDataForView(item: MPSettingsDM) {
        tvTitle.text = item.name.toUpper()
        // The check runs on the upper-cased text. For example, an empty name hides the title, and
        // the frame call below then sizes it 0 by 0.
        if (tvTitle.text.isNullOrEmpty()) {
            tvTitle.hide()
        } else {
            tvTitle.show()
        }
        // The adapter calls setFrameOfActivityView again right after binding, so the layout is
        // computed twice per bind.
        setFrameOfActivityView()
    }

}
