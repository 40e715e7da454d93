/*
 * Draws one breadcrumb entry: an arrow icon glyph followed by a category name label, placed side
 * by side at absolute constraint positions. setProductItem fills a lazily created
 * MPSmallModBreadCrumDM and the label text. setFrameOfActivityView lays out both labels and wires
 * the tap, which hands the current item to the CatalogueListener. getRequiredWidth lets the parent
 * size the entry.
 */
package com.torsabex.quanticpos.dialogs.modifier.breadcrumb

import android.annotation.SuppressLint
import android.content.Context
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.model.datamodels.MPModifierCollectionCellDM
import com.torsabex.quanticpos.model.datamodels.MPSmallModBreadCrumDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

@SuppressLint("ViewConstructor")
class MPSmallModBreadCrumItemView(val ctx: Context, val listener: CatalogueListener) : MPBaseView(ctx) {

    private lateinit var btnItem: MaterialTextView
    private lateinit var ivArrow : MaterialTextView
    /**
     * designActivityView runs from init while this is still null, so the label starts blank until
     * setProductItem fills it.
     */
    var item: MPSmallModBreadCrumDM? = null

    init {
        initializeAllView()
    }

    private fun initializeAllView(){
        ivArrow = MaterialTextView(ctx)
        addView(ivArrow)
        btnItem = MaterialTextView(ctx)
        addView(btnItem)
        designActivityView()
    }

    fun designActivityView() {
        ivArrow.setCustomTextSize(R.dimen._10ssp)
        ivArrow.setTextColor(MPTheme.darkGrayColor)
        ivArrow.text = localizedString(R.string.icon_arrow_right)
        ivArrow.typeface = MPTheme.fontIcon

        btnItem.setCustomTextSize(R.dimen._7ssp)
        btnItem.setTextColor(MPTheme.darkColor)
        btnItem.text = item?.catName
        btnItem.typeface = MPTheme.regularFont
    }

    /**
     * Reads layoutParams.height to centre both labels vertically, so the parent must assign this
     * view's layout params first.
     */
    fun setFrameOfActivityView() {
        ivArrow.measure(0,0)
        val ivArrowX = MPUtility.kDefaultExtraSmallMediumPadding()
        val ivArrowY = MPUtility.centerOrigin(layoutParams.height,ivArrow.measuredHeight)
        ivArrow.layoutParams = MPUtility.getConstraintLayoutParam(ivArrowX, ivArrowY, ivArrow.measuredWidth, ivArrow.measuredHeight)

        // The label starts after the arrow's left padding, the arrow's width and a small gap.
        val btnX = ivArrowX + MPUtility.kDefaultExtraSmallPadding() + ivArrow.measuredWidth
        btnItem.measure(0,0)
        val btnY = MPUtility.centerOrigin(layoutParams.height,btnItem.measuredHeight)
        btnItem.layoutParams = MPUtility.getConstraintLayoutParam(btnX, btnY, btnItem.measuredWidth, btnItem.measuredHeight)

        btnItem.setOnClickListener {
            // Taps before setProductItem do nothing because item is still null.
            item?.let { it1 -> listener.clickDelegateSmallModBreadCrumItem(this, it1) }
        }
    }

    fun getRequiredWidth(): Int {
        ivArrow.measure(0,0)
        btnItem.measure(0,0)
        // This matches the span used in setFrameOfActivityView: both paddings plus both measured
        // widths, with no trailing padding.
        val btnX = btnItem.measuredWidth + MPUtility.kDefaultExtraSmallMediumPadding() + MPUtility.kDefaultExtraSmallPadding()
        return btnX + ivArrow.measuredWidth
    }

    fun setProductItem(catName:String, catID:String, itm: MPModifierCollectionCellDM) {
        // Repeat calls reuse the existing model, so the same instance is updated in place.
        if(item == null){
            item = MPSmallModBreadCrumDM()
        }
        item?.item = itm
        item?.catID = catID
        item?.catName = catName
        btnItem.text = catName
    }
}
