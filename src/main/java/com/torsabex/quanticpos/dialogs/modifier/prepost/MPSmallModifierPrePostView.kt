package com.torsabex.quanticpos.dialogs.modifier.prepost

import android.annotation.SuppressLint
import android.content.Context
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBPrePostMod
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

/**
 * The modifier window's row of pre/post modifiers ("No", "Extra" ...), one button each. One can be
 * chosen at a time: choosing one reports clickDelegateToSmallModifierPrePostAddClick, tapping the
 * chosen one again reports clickDelegateToSmallModifierPrePostRemoveClick. A new list asks the
 * window to lay out again (clickDelegateToRefreshHeight), since an empty row takes no height.
 */
@SuppressLint("ViewConstructor")
class MPSmallModifierPrePostView(private val ctx: Context, private val listener: CatalogueListener) : MPBaseView(ctx), CatalogueListener {

    private val scrollView = HorizontalScrollView(ctx)
    private val rowView = LinearLayout(ctx)
    private val itemViews = ArrayList<MPPrePostModItemView>()
    var selectedItem: CBPrePostMod? = null
        private set

    init {
        scrollView.isHorizontalScrollBarEnabled = false
        scrollView.addView(rowView)
        addView(scrollView)
        setBackgroundColor(MPTheme.whiteColor)
    }

    fun setPrePostList(list: List<CBPrePostMod>) {
        itemViews.clear()
        selectedItem = null
        for (mod in list) {
            val itemView = MPPrePostModItemView(ctx, this)
            itemView.setProductItem(mod)
            itemViews.add(itemView)
        }
        listener.clickDelegateToRefreshHeight(this)
    }

    override fun clickDelegateSmallPrePostItem(headerItem: MPPrePostModItemView, item: CBPrePostMod) {
        val wasSelected = headerItem.isPrePostSelected
        itemViews.forEach { it.isPrePostSelected = false }
        if (wasSelected) {
            selectedItem = null
            listener.clickDelegateToSmallModifierPrePostRemoveClick(this, item)
        } else {
            headerItem.isPrePostSelected = true
            selectedItem = item
            listener.clickDelegateToSmallModifierPrePostAddClick(this, item)
        }
    }

    fun getRequiredHeight(): Int =
        if (itemViews.isEmpty()) 0 else MPUtility.kDefaultButtonHeight() + MPUtility.kDefaultExtraSmallPadding() * 2

    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = getRequiredHeight()
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, height)
        rowView.removeAllViews()
        val itemWidth = MPUtility.kDefaultButtonHeight() * 2
        for (itemView in itemViews) {
            val params = LinearLayout.LayoutParams(itemWidth, MPUtility.kDefaultButtonHeight())
            params.setMargins(MPUtility.kDefaultExtraSmallPadding(), MPUtility.kDefaultExtraSmallPadding(), 0, 0)
            rowView.addView(itemView, params)
            itemView.layoutParams = params
            itemView.setFrameOfActivityView()
        }
    }
}
