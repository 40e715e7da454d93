/*
 * Shows one printer row, with the formatted peripheral name as a title and the printer's IP
 * address as a subtitle, on a white bordered background. The two text views are created and styled
 * once at construction. setDataForView fills in the text and then runs setFrameOfActivityView,
 * which reads this view's own layoutParams.width. Layout params must therefore be assigned before
 * data is bound.
 */
package com.torsabex.quanticpos.dialogs.failedprint.selectprintlist

import android.annotation.SuppressLint
import android.content.Context
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme

@SuppressLint("ViewConstructor")
class MPSelectPrinterItemView(private val ctx: Context) : MPBaseView(ctx) {
    private lateinit var tvTitle: MaterialTextView

    private lateinit var tvSubTitle: MaterialTextView

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        // Both text views are direct children of this view and get their positions only in
        // setFrameOfActivityView.
        tvTitle = MaterialTextView(ctx).also { addView(it) }
        tvSubTitle = MaterialTextView(ctx).also { addView(it) }

        designActivityView()
    }

    fun designActivityView() {
        tvTitle.apply {
            setCustomTextSize(R.dimen._8ssp)
            setTextColor(MPTheme.darkColor)
            typeface = MPTheme.regularFont
        }
        tvSubTitle.apply {
            setCustomTextSize(R.dimen._7ssp)
            setTextColor(MPTheme.darkGrayColor)
            typeface = MPTheme.regularFont
        }

        setPadding(
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding()
        )
        addBorderWithBg(
            MPTheme.borderGrayColor2,
            MPTheme.whiteColor,
            borderWidth = MPUtility.kDefaultBorderWidth()
        )
    }

    fun setFrameOfActivityView() {
        val width = layoutParams.width

        tvTitle.apply {
            // Measuring with 0 specs (unspecified) gives the text's natural size, which the
            // subtitle's offset depends on.
            measure(0, 0)
            layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width)
        }

        // Subtitle sits below the title
        tvSubTitle.apply {
            measure(0, 0)
            // The subtitle's y is the title height plus extra-small padding; for example, a 20px
            // title with 4px padding puts the subtitle at y=24.
            layoutParams = MPUtility.getConstraintLayoutParam(
                0,
                tvTitle.measuredHeight + MPUtility.kDefaultExtraSmallPadding(),
                tvSubTitle.measuredWidth, tvSubTitle.measuredHeight
            )
        }
    }

    fun setDataForView(item: MPSelectPrinterListDialogView.MPSelectPrinterListCellDM) {
        val printer = item.printer
        // A null printer or name leaves the title empty, and formatName runs only on a non-null
        // name.
        tvTitle.text = printer?.peripheralName?.let { formatName(it) }
        tvSubTitle.text = printer?.ip
        // Runs after the text is set, because the sizes come from measuring the new text.
        setFrameOfActivityView()
    }
}
