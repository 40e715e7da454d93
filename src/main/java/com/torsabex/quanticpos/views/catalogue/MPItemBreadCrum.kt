/*
 * Shows a horizontal breadcrumb trail: a home icon on the left and a scrollable row of crumb
 * views, one per category entered. Callers add crumbs with addNewModCategory. A tap on home, a tap
 * on a crumb, or a back step through moveToLastClickableModifierCategory trims the trail and
 * reports the new position to the listener through a weak reference. Each trim calls
 * setFrameOfActivityView, which does nothing until this view has layoutParams; it places the home
 * button, gives the scroll area the remaining width and lays the crumbs out left to right.
 */
package com.torsabex.quanticpos.views.catalogue

import android.content.Context
import android.widget.HorizontalScrollView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.MPItemBreadCrumDM
import com.torsabex.quanticpos.model.datamodels.MPItemDM
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference

/**
 * Each crumb gets this view as its listener, so crumb taps come to clickDelegateBreadCrumItem
 * before they are passed on.
 */
class MPItemBreadCrum(val ctx: Context, private val listener: CatalogueListener) : MPBaseView(ctx), CatalogueListener {
    private lateinit var btnHome: MaterialTextView
    private lateinit var contentView: MPBaseView
    private lateinit var scrollView: HorizontalScrollView
    var showHomeButton = false
    /**
     * Every outward callback goes through this reference and is skipped when get() returns null.
     */
    private val listenerRef = WeakReference(listener)
    var aryItems = ArrayList<MPBreadCrumItemView>()
    private var currentX: Int = 0

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        btnHome = MaterialTextView(this.ctx)
        this.addView(btnHome)

        contentView = MPBaseView(ctx)
        scrollView = HorizontalScrollView(ctx)
        scrollView.addView(contentView)
        this.addView(scrollView)

        designActivityView()

    }

    private fun designActivityView() {
        btnHome.text = localizedString(R.string.icon_home)
        btnHome.setCustomTextSize(R.dimen._13ssp)
        btnHome.setTextColor(MPTheme.redColor)
        btnHome.typeface = MPTheme.fontIcon
        scrollView.isFillViewport = true
        scrollView.isVerticalScrollBarEnabled = false

        this.setBackgroundColor(MPTheme.colorLightBGBlue)

        // Home clears every crumb and lays the view out again before it reports, so the listener
        // sees an empty trail.
        btnHome.setOnClickListener {
            for (item in aryItems) {
                contentView.removeView(item)
            }
            aryItems.clear()
            setFrameOfActivityView()
            listenerRef.get()?.clickDelegateItemModBreadCrumHome(this)

        }

    }

    fun setFrameOfActivityView() {
        // The width and height used below come from these params, so a parent must assign them
        // first.
        if (this.layoutParams == null) return

        val scrollValue = layoutParams.width

        currentX = MPUtility.kDefaultInternalSmallPadding()

        btnHome.measure(0, 0)
        val btnTop = MPUtility.centerOrigin(layoutParams.height, btnHome.measuredHeight)
        btnHome.layoutParams = MPUtility.getConstraintLayoutParam(
                currentX, btnTop, btnHome.measuredWidth, btnHome.measuredHeight
        )

        currentX += btnHome.measuredWidth

        // The scroll area begins just right of the home button and fills the rest of the width;
        // for example, with width 500, padding 8 and a 40-wide button it sits at x 48 and is 452
        // wide.
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(
                currentX, 0, scrollValue - currentX
        )
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, scrollValue)
        currentX = MPUtility.kDefaultInternalMediumPadding()
        refreshButtons()
    }

    private fun refreshButtons() {

        // Lays the crumbs out side by side inside the scrollable content view
        var currentX = 0
        // Crumbs are placed at a running x using their required widths, so widths 80 and 120 give
        // x 0 and x 80; the tag holds each crumb's index.
        for (index in 0 until aryItems.size) {
            val v = aryItems[index]
            val itemWidth = v.getRequiredWidth()
            v.layoutParams = MPUtility.getConstraintLayoutParam(
                    currentX, 0, itemWidth, layoutParams.height
            )
            v.setFrameOfActivityView()
            v.tag = index
            currentX += itemWidth
        }
    }

    fun addNewModCategory(catName: String, catId: String, itm: MPItemDM) {
        for (v in aryItems) {
            // A visible crumb with the same catID already in the trail makes this call add
            // nothing.
            if (v.visibility == VISIBLE && v.item?.catID == catId) return
        }
        val v = MPBreadCrumItemView(ctx, this)
        v.setProductItem(catName, catId, itm)
        if (aryItems.size > 0) {
            aryItems.last().visibility = VISIBLE
        }
        aryItems.add(v)
        contentView.addView(v)
        print("new path added")
    }

    fun moveToLastClickableModifierCategory() {
        // With two or more crumbs the trail is cut back to the second-to-last crumb, and that
        // crumb's item is reported as the chosen category.
        if (aryItems.size > 1) {
            val item = aryItems[aryItems.size - 1 - 1]
            moveBackToClickedItem(item)
            item.item?.let {
                listenerRef.get()?.clickDelegateToItemBreadCrumCategory(this, it)
            }
        } else {
            // With one crumb or none the trail is cleared and a jump is reported with that crumb's
            // item, or with none.
            val item = aryItems.lastOrNull()
            for (itm in aryItems) {
                contentView.removeView(itm)
            }
            aryItems.clear()
            setFrameOfActivityView()
            listenerRef.get()?.clickDelegateToItemBreadCrumJump(this, item?.item)
        }
    }

    private fun moveBackToClickedItem(headerItem: MPBreadCrumItemView) {

        // Keeps crumbs from the start up to and including the first one whose catID matches, so A,
        // B, C cut at B leaves A, B; if no catID matches, every crumb is kept.
        val arrJustAdded = ArrayList<MPBreadCrumItemView>()
        for (item in aryItems) {
            if (item.item?.catID == headerItem.item?.catID) {
                arrJustAdded.add(item)
                break
            } else {
                arrJustAdded.add(item)
            }
        }
        // Every crumb is detached and the kept ones are re-added in their old order before the
        // layout runs again.
        for (item in aryItems) {
            contentView.removeView(item)
        }
        aryItems.clear()
        for (item in arrJustAdded) {
            aryItems.add(item)
            contentView.addView(item)
        }
        setFrameOfActivityView()
    }

    fun removeAllItems() {
        for (item in aryItems) {
            contentView.removeView(item)
        }
        aryItems.clear()
        setFrameOfActivityView()
    }

    override fun clickDelegateBreadCrumItem(headerItem: MPBreadCrumItemView, item: MPItemBreadCrumDM) {
        val v = aryItems.lastOrNull()
        // A tap whose itemID matches the last crumb's does nothing, and so does any tap when the
        // trail is empty.
        if (v != null && item.item?.itemID != v.item?.item?.itemID) {
            moveBackToClickedItem(headerItem)
            listenerRef.get()?.clickDelegateToItemBreadCrumCategory(this, item)
        }
    }

    fun getRequiredHeight(): Int {
        // Height is the first crumb's height plus padding above and below; with no crumbs it uses
        // the home button only when showHomeButton is set, and 0 otherwise.
        val v = aryItems.firstOrNull()
        if (v != null) return v.getRequiredHeight() + MPUtility.kDefaultExtraSmallMediumPadding() * 2
        else if (showHomeButton) {
            btnHome.measure(0, 0)
            return btnHome.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding() * 2
        }
        return 0
    }

}
