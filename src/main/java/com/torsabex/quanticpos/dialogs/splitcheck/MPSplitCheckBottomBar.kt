/*
 * Builds a horizontal row of split-check option buttons and passes taps on them to a listener. On
 * construction it picks the option list from the current order's service area and an optional
 * "splitType" parameter. It then creates one item view per option and keeps them both in an
 * ordered list and in a map keyed by option. setFrameOfActivityView must run after this view's own
 * layoutParams width is set; it centers the row and places items left to right in list order. Item
 * taps arrive through the item delegate callback and are sent on with this bar as the source.
 */
package com.torsabex.quanticpos.dialogs.splitcheck

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPSplitOptionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.managers.MPAddOrderManager

class MPSplitCheckBottomBar(
    private val ctx: Context,
    private val params: HashMap<String, Any>?
)   : MPBaseView(ctx),
    MPSplitCheckBottomBarItem.MPSplitCheckBottomBarItemDelegate
{

    // MARK: - Protocols

    interface MPSplitCheckBottomBarDelegate
    {
        fun delegateToBottomTabClicked(vw: MPSplitCheckBottomBar, optionType: MPSplitOptionType)
    }

    var listener: MPSplitCheckBottomBarDelegate? = null


    // MARK: - Values
    private var dictOptions: HashMap<MPSplitOptionType, MPSplitCheckBottomBarItem> = hashMapOf()
    private var aryOptions: ArrayList<MPSplitOptionType> = arrayListOf()


    // MARK: - Default

    init{
        this.initializeAllView()
    }

    fun designActivityView() {

    }

    private fun initializeAllView() {

        this.createBottomOptions()

    }

    fun setFrameOfActivityView() {
        val frameWidth = this.layoutParams.width

        // With no options there is nothing to lay out, and the item count minus one below would go
        // negative.
        if ( this.aryOptions.count() > 0 ) {
            val itemWidth = customSizeDimens(R.dimen._90sdp)
            val itemPadding = MPUtility.kDefaultInternalSmallPadding().toDouble()
            // total width of all items plus the gaps between them, centered in the bar
            val allItemWidth = itemWidth.toInt() * this.dictOptions.count() +
                    (itemPadding.toInt() * (this.dictOptions.count() - 1)).toInt()
            // With three options, 90-pixel items and 8-pixel padding, the row is 3*90 + 2*8 = 286
            // wide, and the helper turns that and frameWidth into the first item's x.
            val startOfX = MPUtility.centerOrigin(
                frameWidth, allItemWidth
            )
            var currentOrigin  = startOfX
            for (optionType in aryOptions) {
                val optionItem = this.dictOptions[optionType]
                if (optionItem != null) {
                    optionItem.layoutParams = MPUtility.getConstraintLayoutParam(
                        x = currentOrigin,
                        y = 0,
                        width = itemWidth.toInt(),
                        height = optionItem.requiredHeight()
                    )
                }
                optionItem?.setFrameOfActivityView()
                // The origin advances even when no item is found, so each slot keeps its position
                // in list order.
                currentOrigin += itemPadding.toInt() + itemWidth.toInt()
            }
        }
    }

    private fun createBottomOptions() {

        // Clearing both collections and removing the old subviews first means a repeated call
        // rebuilds the row instead of stacking duplicates.
        this.aryOptions.clear()
        for (view in this.dictOptions) {
            this.removeView(view.value)
        }
        this.dictOptions.clear()

        var aryTemp = arrayListOf(
            MPSplitOptionType.SPLIT_EVENLY ,
            MPSplitOptionType.SPLIT_MERGE ,
            MPSplitOptionType.PRINT_ALL
        )

        val currentOrder = MPAddOrderManager.getCurrentOrder()

        if (currentOrder != null) {
            // Dining orders add split-by-position between split evenly and merge.
            if(currentOrder.serviceAreaType == MPServiceAreaType.DINING.rawValue) {
                aryTemp = arrayListOf(
                    MPSplitOptionType.SPLIT_EVENLY ,
                    MPSplitOptionType.SPLIT_BY_POSITION,
                    MPSplitOptionType.SPLIT_MERGE ,
                    MPSplitOptionType.PRINT_ALL
                )
            }
        }

        if(params != null) {
            val splitType = params["splitType"] as? String
            // Checked after the service area, so "ebt" overrides the dining list and leaves only
            // merge and print.
            if(splitType == "ebt") {
                aryTemp = arrayListOf(
                    MPSplitOptionType.SPLIT_MERGE ,
                    MPSplitOptionType.PRINT_ALL
                )
            }
        }

        for (splitType in aryTemp) {
            val optionItem = MPSplitCheckBottomBarItem(ctx)
            optionItem.delegate = this
            optionItem.setDataForItem(splitType)
            this.aryOptions.add(splitType)
            this.dictOptions[splitType] = optionItem
            this.addView(optionItem)
        }

    }

    fun requiredHeight(): Int {
        // The bar height comes from the first item's measured height, or 50 when there are no
        // options.
        return this.dictOptions[this.aryOptions.firstOrNull()]?.requiredHeight()
            ?: 50
    }

    // MARK: - MPSplitCheckBottomBarItemDelegate Protocol

    override fun clickToSplitOptionItem(
        vw: MPSplitCheckBottomBarItem,
        optionType: MPSplitOptionType,
        id: String
    ) {
        // With no listener set, a tap is dropped.
        if (this.listener != null) {
            this.listener!!.delegateToBottomTabClicked(vw = this, optionType = optionType)
        }
    }



}
