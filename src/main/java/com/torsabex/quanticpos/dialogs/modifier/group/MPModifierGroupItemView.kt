/*
 * Draws one modifier-group tab: a name label with a small badge that shows the group's forceCount.
 * setDataForView sets the texts, measures both labels with no size limit and styles them for the
 * selected or unselected state. setFrameOfActivityView then places the labels using those measured
 * sizes and this view's layoutParams.height, so it must run after setDataForView and after the
 * params are set. refreshColor colours the badge green or red from the current item's counts, and
 * it can be called again on its own once the counts change.
 */
package com.torsabex.quanticpos.dialogs.modifier.group

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.addRippleEffectWithRadius
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.model.datamodels.MPModifierGroupDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

class MPModifierGroupItemView(private val ctx: Context,private val listener: CatalogueListener): MPBaseView(ctx){
    /**
     * This is public because the adapter attaches its click handler to this label.
     */
    lateinit var tvName: MaterialTextView
    private lateinit var tvCount: MaterialTextView
    private var currentItem: MPModifierGroupDM? = null

    init {

        initializeAllView()
    }

    private fun initializeAllView() {
        tvName = MaterialTextView(ctx)
        tvCount = MaterialTextView(ctx)
        addView(tvName)
        addView(tvCount)
        designActivityView()
    }

    fun designActivityView() {

        tvName.setCustomTextSize(R.dimen._8ssp)
        tvName.typeface = MPTheme.getMediumFont()
        tvName.gravity = Gravity.CENTER
        tvName.isAllCaps = true
        tvName.maxLines = 2
        tvName.ellipsize = TextUtils.TruncateAt.END
        tvName.setPadding(    MPUtility.kDefaultInternalPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultInternalPadding(),
            MPUtility.kDefaultInternalSmallPadding())


        tvCount.typeface = MPTheme.getSemiBoldFont()
        tvCount.gravity = Gravity.CENTER
        tvCount.setCustomTextSize(R.dimen._5ssp)
        tvCount.setTextColor(MPTheme.whiteColor)
        tvCount.setPadding(MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.kDefaultExtraSmallPadding())



    }

    fun setFrameOfActivityView() {
        val height = layoutParams.height

        tvName.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            (MPUtility.centerOrigin(height, tvName.measuredHeight)),
            tvName.measuredWidth,
            (tvName.measuredHeight))


        // Calculate the position of tvCount to align on the right
        val tvCountRight = tvName.measuredWidth - tvCount.measuredWidth - MPUtility.kDefaultInternalSmallPadding()
        // The badge top starts from its vertically centred origin and is raised by half of the
        // name's measured height. For example, a name 30 px tall lifts the badge by 15 px.
        val tvCountTop = MPUtility.centerOrigin(height, tvCount.measuredHeight) - (tvName.measuredHeight/2)


        // The measured height is passed for the width as well, so the badge is square, and a
        // corner radius of half its height makes it round.
        tvCount.layoutParams = MPUtility.getConstraintLayoutParam(
            tvCountRight,
            tvCountTop,
            tvCount.measuredHeight,
            (tvCount.measuredHeight))

    }

    fun setDataForView(item: MPModifierGroupDM, isSelected: Boolean) {

        tvName.text = item.name
        currentItem = item
        // A forceCount of 0 or less hides the badge and clears its text.
        tvCount.text = if (item.forceCount > 0) {
            tvCount.show()
            item.forceCount.toString()
        } else {
            tvCount.hide()
            ""
        }

        // measure(0, 0) passes UNSPECIFIED specs, so each label takes its natural text size. The
        // corner radii and setFrameOfActivityView below depend on these sizes.
        tvName.measure(0, 0)
        tvCount.measure(0, 0)

        // Green is only the starting colour, and refreshColor at the end of this method sets the
        // final one.
        addCornerRadius(tvCount, MPTheme.colorLightGreen, (tvCount.measuredHeight )/2)
        if(isSelected){
            tvName.setTextColor(MPTheme.whiteColor)
            // The corner radius is a third of the measured width. For example, a label 90 px wide
            // gets a radius of 30.
            tvName.addRippleEffectWithRadius(MPTheme.offWhiteColor,MPTheme.modifierMenuColor, (tvName.measuredWidth)/3)
        }else{
            tvName.setTextColor(MPTheme.modifierMenuColor)
            tvName.addBorderWithBg(MPTheme.modifierMenuColor, MPTheme.whiteColor,MPUtility.kDefaultBorderWidth(),MPUtility.kDefaultBorderWidth(),
                MPUtility.kDefaultBorderWidth(),MPUtility.kDefaultBorderWidth(), ((tvName.measuredWidth)/3).toFloat())
        }

        refreshColor()


    }

    fun refreshColor(){
        // With no item bound, both counts fall back to 0, and since 0 <= 0 the badge stays green.
        val forceCount = currentItem?.forceCount ?: 0// Retrieve force count from current item
        val selectedCount = currentItem?.selectedCount ?: 0 // Retrieve selected count from current item

        // For example, forceCount 2 with selectedCount 1 gives red, and selectedCount 2 or more
        // gives green.
        if (forceCount <= selectedCount) {
            addCornerRadius(tvCount, MPTheme.colorLightGreen, (tvCount.measuredHeight )/2)
        } else {
            addCornerRadius(tvCount, MPTheme.redColor, (tvCount.measuredHeight)/2)
        }
    }


}
