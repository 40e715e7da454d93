/*
 * Shows one breadcrumb entry: an arrow icon glyph followed by a tappable label, both positioned by
 * hand from their own measured sizes. Construction creates and styles both children, but the label
 * stays empty until setProductItem fills the MPItemBreadCrumDM model and the text. The parent can
 * size the view with getRequiredWidth and getRequiredHeight, assign its layoutParams, and then
 * call setFrameOfActivityView, which reads that height to centre the children vertically. Tapping
 * the label hands the current model to the CatalogueListener, and nothing is sent while the model
 * is still null.
 */
package com.torsabex.quanticpos.views.catalogue

import android.content.Context
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.model.MPItemBreadCrumDM
import com.torsabex.quanticpos.model.datamodels.MPItemDM
import com.torsabex.quanticpos.utils.MPTheme

class MPBreadCrumItemView(val ctx: Context, val listener: CatalogueListener) : MPBaseView(ctx) {

    private lateinit var btnItem: MaterialTextView
    var item: MPItemBreadCrumDM? = null
    private lateinit var ivArrow: MaterialTextView

    init {
        initializeAllView()
    }

    /*--------------------------------------------
    * Private Methods
    ---------------------------------------------*/

    private fun initializeAllView() {
        ivArrow = MaterialTextView(ctx)
        addView(ivArrow)

        btnItem = MaterialTextView(ctx)
        addView(btnItem)

        designActivityView()
    }


    open fun designActivityView() {
        ivArrow.setCustomTextSize(R.dimen._12ssp)
        ivArrow.setTextColor(MPTheme.darkGrayColor)
        ivArrow.text = localizedString(R.string.icon_arrow_right)
        ivArrow.typeface = MPTheme.fontIcon

        btnItem.setCustomTextSize(R.dimen._7ssp)
        btnItem.setTextColor(MPTheme.darkColor)
        // Item is always null here during construction, so the label starts with no text until
        // setProductItem runs.
        btnItem.text = item?.catName
        btnItem.typeface = MPTheme.regularFont
    }

    open fun setFrameOfActivityView() {
        // A measure spec of 0 is UNSPECIFIED, so each child reports its natural size for the
        // current text and font.
        ivArrow.measure(0, 0)
        var originX = MPUtility.kDefaultExtraSmallMediumPadding()
        // This reads this view's own layoutParams.height, so the parent must assign layoutParams
        // before calling this method.
        ivArrow.layoutParams = MPUtility.getConstraintLayoutParam(
            originX,
            MPUtility.centerOrigin(layoutParams.height, ivArrow.measuredHeight),
            ivArrow.measuredWidth,
            ivArrow.measuredHeight
        )

        // The label starts after the leading padding, the arrow width and a small gap, the same
        // terms that getRequiredWidth adds up.
        originX += MPUtility.kDefaultExtraSmallPadding() + ivArrow.measuredWidth

        btnItem.measure(0, 0)
        btnItem.layoutParams = MPUtility.getConstraintLayoutParam(
            originX,
            MPUtility.centerOrigin(layoutParams.height, btnItem.measuredHeight),
            btnItem.measuredWidth,
            btnItem.measuredHeight
        )

        // This is set again on every layout pass and replaces the earlier click listener.
        btnItem.setOnClickListener {
            item?.let { it1 -> listener.clickDelegateBreadCrumItem(this, it1) }
        }
    }

    open fun getRequiredWidth(): Int {
        ivArrow.measure(0, 0)
        btnItem.measure(0, 0)
        return MPUtility.kDefaultExtraSmallMediumPadding() + btnItem.measuredWidth + MPUtility.kDefaultExtraSmallPadding() + ivArrow.measuredWidth
    }

    open fun getRequiredHeight(): Int {
        ivArrow.measure(0, 0)
        btnItem.measure(0, 0)
        // The row is as tall as the taller of the arrow and the label.
        return btnItem.measuredHeight.coerceAtLeast(ivArrow.measuredHeight)
    }

    /*--------------------------------------------
     * Public Methods
    ---------------------------------------------*/

    open fun setProductItem(catName: String, catID: String, itm: MPItemDM) {
        // The existing model is reused so that later clicks report the updated category and item.
        if (this.item == null) {
            this.item = MPItemBreadCrumDM()
        }
        this.item?.let { crumItem ->
            crumItem.item = itm
            crumItem.catID = catID
            crumItem.catName = catName
        }
        btnItem.text = catName
    }

}
