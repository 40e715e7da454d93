/*
 * A modifier-category breadcrumb bar: a fixed home icon on the left, then a horizontal scroll view
 * holding one item view per visited category. addNewModCategory appends items. Tapping an item,
 * tapping home or calling moveToLastClickableModifierCategory trims aryItems and contentView
 * together and then re-lays them out. Each navigation is passed on to the outer CatalogueListener,
 * while this bar also acts as the listener for its own item views. Positions are assigned only in
 * setFrameOfActivityView, which reads this view's layoutParams, so those must be set first.
 */
package com.torsabex.quanticpos.dialogs.modifier.breadcrumb

import android.content.Context
import android.view.View
import android.widget.HorizontalScrollView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPModifierCollectionCellDM
import com.torsabex.quanticpos.model.datamodels.MPSmallModBreadCrumDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

class MPSmallModBreadCrum(val ctx:Context, private val listener:CatalogueListener):MPBaseView(ctx),
    CatalogueListener {

    private lateinit var btnHome:MaterialTextView
    private lateinit var scrollView: HorizontalScrollView
    private lateinit var contentView: MPBaseView
    /**
     * Kept in path order, left to right, and always mirrored by the children of contentView.
     */
    var aryItems = ArrayList<MPSmallModBreadCrumItemView>()
    /**
     * refreshButtons declares its own local of the same name, so this field does not drive item
     * placement.
     */
    private var currentX = 0
    var showHomeButton = false

    init {
        initializeAllView()
    }

    private fun initializeAllView(){
        btnHome = MaterialTextView(ctx)
        addView(btnHome)

        contentView = MPBaseView(ctx)
        scrollView = HorizontalScrollView(ctx)
        scrollView.addView(contentView)
        addView(scrollView)

        designActivityView()
    }

    private fun designActivityView(){
        btnHome.text = localizedString(R.string.icon_home)
        btnHome.setCustomTextSize(R.dimen._13ssp)
        btnHome.setTextColor(MPTheme.redColor)
        btnHome.typeface = MPTheme.getFontIcon()

        scrollView.setFillViewport(true)
        scrollView.setVerticalScrollBarEnabled(false)
        setBackgroundColor(MPTheme.colorLightBGBlue)

        btnHome.setOnClickListener {
            // The listener is told before the items are cleared.
            listener.clickDelegateToSmallModBreadCrumHome(this)
            aryItems.forEach {
                contentView.removeView(it)
            }//end forEach
            aryItems.clear()
            setFrameOfActivityView()
        }
    }

    fun setFrameOfActivityView() {
        // An unset layoutParams would throw here.
        val viewWidth = this.layoutParams.width
        val viewHeight = this.layoutParams.height

        currentX = MPUtility.kDefaultInternalSmallPadding()
        // Measuring with 0 (UNSPECIFIED) gives the icon's natural size.
        btnHome.measure(0,0)
        btnHome.layoutParams = MPUtility.getConstraintLayoutParam(currentX,
                MPUtility.centerOrigin(layoutParams.height,btnHome.measuredHeight),btnHome.measuredWidth,btnHome.measuredHeight)
        currentX += btnHome.measuredWidth

        // The scroll view fills the rest of the row. For example, with 8 padding and a 30-wide
        // icon, it starts at 38 and is 362 wide in a 400-wide bar.
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(currentX,0,viewWidth - currentX)
        contentView.layoutParams= MPUtility.getFrameLayoutParam(0,0,viewWidth)
        currentX = MPUtility.kDefaultInternalMediumPadding()

        refreshButtons()
    }

    private fun refreshButtons(){
        // X positions are relative to contentView, so they start at 0 and items are placed end to
        // end.
        var currentX  = 0
         aryItems.forEachIndexed { index, mpSmallModBreadCrumItemView ->
             mpSmallModBreadCrumItemView.measure(0,0)
             mpSmallModBreadCrumItemView.layoutParams = MPUtility.getConstraintLayoutParam(currentX,0,mpSmallModBreadCrumItemView.getRequiredWidth(),layoutParams.height)
             mpSmallModBreadCrumItemView.setFrameOfActivityView()
             // The tag records the item's current index and is rewritten on each relayout.
             mpSmallModBreadCrumItemView.tag = index
             currentX += mpSmallModBreadCrumItemView.getRequiredWidth()
        }
    }

    fun addNewModCategory(catName:String,catId:String,itm: MPModifierCollectionCellDM){
        aryItems.forEach {
            // The duplicate check covers only visible items, and a match returns without adding
            // anything.
            if (it.visibility == View.VISIBLE){
                if (it.item?.catID == catId){
                    print("Already added")
                    return
                }
            }
        }//end forEach
        // The new item is added without a relayout, so it gets no position until
        // setFrameOfActivityView runs.
        val item = MPSmallModBreadCrumItemView(ctx,this)
        item.setProductItem(catName, catId, itm)
        if (aryItems.size > 0){
            aryItems.last().visibility = View.VISIBLE
        }
        aryItems.add(item)
        contentView.addView(item)
        print("new path added")
    }

    fun moveToLastClickableModifierCategory(){
        // Goes back one level. With [A,B,C], C is dropped and the listener gets B's data.
        if (aryItems.size > 1){
            val clickableButton = aryItems[aryItems.size - 1 - 1]
            moveBackToClickedItem(clickableButton)
            clickableButton.item?.let {
                listener.clickDelegateToSmallModBreadCrumCategory(this, it)
            }
        }else{
            // With zero or one item, the path is cleared and the listener gets a jump with the
            // sole item's data, or null when empty.
            val clickableButton = aryItems.lastOrNull()
            aryItems.forEach{
                contentView.removeView(it)
            }//end forEach
            aryItems.clear()
            setFrameOfActivityView()
            listener.clickDelegateToSmallModBreadCrumJump(this, clickableButton?.item)
        }
    }

    // Keeps the items up to and including the clicked one and drops the rest
    private fun moveBackToClickedItem(headerItem: MPSmallModBreadCrumItemView) {
        val tempAry = ArrayList<MPSmallModBreadCrumItemView>()
        for (mpEditCatBreadCrumItemView in aryItems) {
            // Matching is by catID and stops at the first match, so that item is kept. If nothing
            // matches, every item is kept.
            if (mpEditCatBreadCrumItemView.item?.catID == headerItem.item?.catID) {
                tempAry.add(mpEditCatBreadCrumItemView)
                break
            } else {
                tempAry.add(mpEditCatBreadCrumItemView)
            }
        }//end for

        aryItems.forEach {
            contentView.removeView(it)
        }//end forEach
        aryItems.clear()

        // Items are re-added in their original order so that indexes and tags stay consistent
        // after relayout.
        tempAry.forEachIndexed { _, mpEditCatBreadCrumItemView ->
            aryItems.add(mpEditCatBreadCrumItemView)
            contentView.addView(mpEditCatBreadCrumItemView)
        }//end forEach

        setFrameOfActivityView()
    }

    fun removeAllItems(){
        aryItems.forEach {
            contentView.removeView(it)
        }//end forEach
        aryItems.clear()
        setFrameOfActivityView()
    }

    override fun clickDelegateSmallModBreadCrumItem(
        headerItem: MPSmallModBreadCrumItemView,
        item: MPSmallModBreadCrumDM
    ) {
        val lastItem = aryItems.lastOrNull()
        lastItem?.let {
            // A tap on the last item, which is the current category, does nothing.
            if (item.item?.id != it.item?.item?.id){
                moveBackToClickedItem(headerItem)
                listener.clickDelegateToSmallModBreadCrumCategory(this, item)
            }
        }
    }
}
