/*
 * Builds one row of a multi-select list: a title and an icon-font glyph added as children of the
 * base view. The constructor styles both, and setDataForView fills the text, picks the glyph from
 * isSelected, then lays them out. Layout reads this view's layoutParams width, so params must be
 * set before data is bound.
 */
package com.torsabex.quanticpos.dialogs.multiselect

import android.content.Context
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.addSimpleBorder
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPMultiSelectDM
import com.torsabex.quanticpos.utils.MPTheme

class MPMultiSelectItemView (private val ctx: Context, private val listener: CommonListeners): MPBaseView(ctx) {

  private lateinit var tvTitle: MaterialTextView
  private lateinit var ivRadioButton: MaterialTextView

  init {
    initializeAllView()
  }

  private fun initializeAllView() {
    tvTitle = MaterialTextView(ctx)
    this.addView(tvTitle)

    ivRadioButton = MaterialTextView(ctx)
    this.addView(ivRadioButton)

    designActivityView()
  }

  fun designActivityView() {
    tvTitle.setCustomTextSize(R.dimen._7ssp)
    tvTitle.setTextColor(MPTheme.darkColor)
    tvTitle.typeface = MPTheme.mediumFont

    ivRadioButton.setCustomTextSize(R.dimen._9ssp)
    ivRadioButton.setTextColor(MPTheme.highlightColor)
    ivRadioButton.typeface = MPTheme.fontIcon

    ivRadioButton.text = ctx.getString(R.string.icon_radio_unchecked)
    setPadding(MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding())
    // Only the last width argument is non-zero, so the border is drawn on a single edge.
    this.addSimpleBorder(MPTheme.borderGrayColor, 0, 0, 0, MPUtility.kDefaultBorderWidth())
  }

  fun setFrameOfActivityView() {
    // Throws if layoutParams has not been set on this view yet.
    val width = this.layoutParams.width

    // Radio icon sits at the right edge; the title fills the remaining width
    ivRadioButton.apply {
      // measure(0, 0) asks for the glyph's natural size, which drives both frames below.
      measure(0, 0)
      invalidate()
      // Padding is doubled for the row's left and right padding, e.g. width 400, icon 30, padding
      // 16 gives x = 338.
      layoutParams = MPUtility
              .getConstraintLayoutParam(
                      width - measuredWidth - (MPUtility.kDefaultMediumPadding() * 2),
                      0,
                      measuredWidth,
                      measuredHeight
              )
    }

    tvTitle.apply {
      measure(0, 0)
      invalidate()
      layoutParams = MPUtility
              .getConstraintLayoutParam(
                      0,
                      0,
                      width - MPUtility.kDefaultInternalMediumPadding() - ivRadioButton.measuredWidth
              )
    }
  }

  fun setDataForView(item: MPMultiSelectDM) {
    tvTitle.text = item.name

    if(item.isSelected) {
      ivRadioButton.text = ctx.getString(R.string.icon_check)
    } else {
      ivRadioButton.text = ctx.getString(R.string.icon_uncheck)
    }
    // Reframed on every bind because the chosen glyph may change the icon's measured width.
    setFrameOfActivityView()
  }
}
