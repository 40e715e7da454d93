/*
 * Renders one table choice as a padded, bordered cell holding a single text label. The init block
 * adds the label and applies its styling. The owner must assign this cell's layoutParams before
 * calling setFrameOfActivityView, which sizes the label from that width. setDataForView builds the
 * label text from a CBTableLayout, looking up its service area name when an ID is present.
 */
package com.torsabex.quanticpos.dialogs.table.tablechange

import android.annotation.SuppressLint
import android.content.Context
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout
import com.torsabex.quanticpos.utils.MPTheme

class MPChangeTableListCell(private val ctx: Context) :
    MPBaseView(ctx) {

    /**
     * The only child view; all text set by setDataForView goes here.
     */
    private val tvTitle: MaterialTextView = MaterialTextView(ctx)

    init {

        // Runs once at construction, so the label is added and styled before any sizing or data
        // call.
        this.initializeAllView()

    }

    private fun initializeAllView() {

        this.addView(tvTitle)

        this.designActivityView()

    }

    /**
     * Applies font, colour, equal padding on all four sides, and a white background with a gray
     * border.
     */
    fun designActivityView() {

        tvTitle.setCustomTextSize(R.dimen._7ssp)
        tvTitle.setTextColor(MPTheme.getDarkColor())
        tvTitle.typeface = MPTheme.getRegularFont()

        this.setPadding(
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding()
        )

        this.addBorderWithBg(
            MPTheme.getBorderGrayColor(),
            MPTheme.getWhiteColor(),
            0,
            0,
            0,
            MPUtility.kDefaultBorderWidth()
        )

    }

    /**
     * Requires layoutParams to be assigned first, because the width is read from them.
     */
    fun setFrameOfActivityView() {

        // Leaves room for a small padding on both sides, e.g. a width of 300 with padding 10 gives
        // maxWidth 280.
        val maxWidth = layoutParams.width - 2 * MPUtility.kDefaultInternalSmallPadding()

        tvTitle.invalidate()
        // Zero specs mean UNSPECIFIED, so the label is measured at its natural size.
        tvTitle.measure(0, 0)
        tvTitle.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, maxWidth)

    }

    @SuppressLint("SetTextI18n")
    fun setDataForView(item: CBTableLayout) {

        // An empty ID skips the lookup, and a lookup returning null is handled the same way below.
        val serviceArea = if (item.serviceAreaID.isNotEmpty()) {
            MPServiceAreaManager.getServiceAreaByID(item.serviceAreaID)
        } else {
            null
        }

        // With no service area the prefix is empty, so the label then begins with "- ".
        val strSA = if (serviceArea != null) {
            serviceArea.name.formatName()
        } else {
            ""
        }

        // The service area prefix and the table number are used only when the table has a number.
        if (item.tableNum.isNotEmpty()) {

            tvTitle.text =
                "$strSA- " + localizedString(R.string.table) + " " + item.tableNum.formatName()

        } else {

            // Without a table number, only the localized table word is shown, even when a service
            // area exists.
            tvTitle.text = "${localizedString(R.string.table)}"

        }

    }

}
