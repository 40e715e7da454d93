/*
 * Builds a horizontal row of split-check option buttons when it is constructed and forwards taps
 * on them to an outside listener. The option set is picked once, in the constructor, from the
 * current order's service area and the optional "splitType" parameter. setFrameOfActivityView must
 * run only after this view's own layoutParams width is set. It centres the buttons in that width
 * and shrinks them when they do not fit. Each button reports its tap back here, and the bar passes
 * it on to listener together with the option type.
 */
package com.torsabex.quanticpos.dialogs.splitcheck.advancesplitcheck

import android.content.Context

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.dialogs.splitcheck.MPSplitCheckBottomBarItem
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPSplitOptionType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.managers.MPAddOrderManager

class MPAdvanceSplitCheckBottomBar(
    private val ctx: Context,
    private val params: HashMap<String, Any>? = null,
) :
    MPBaseView(ctx),
        MPSplitCheckBottomBarItem.MPSplitCheckBottomBarItemDelegate {

    /**
     * Maps each option to its button view; a HashMap keeps no order, so layout order comes from
     * aryOptions.
     */
    private var dictOptions = hashMapOf<MPSplitOptionType, MPSplitCheckBottomBarItem>()
    /**
     * Options in display order, left to right; setFrameOfActivityView walks this list.
     */
    private var aryOptions = arrayListOf<MPSplitOptionType>()
    var listener : MPSplitCheckBottomBarDelegate?=null

    interface MPSplitCheckBottomBarDelegate {
        fun delegateToBottomTabClicked(
            vw: MPAdvanceSplitCheckBottomBar,
            optionType: MPSplitOptionType
        )
    }

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        createBottomOptions()
    }

    fun designActivityView() {
    }

    fun setFrameOfActivityView() {
        val totalWidth = layoutParams.width
        // A non-positive width, such as the MATCH_PARENT or WRAP_CONTENT constants, gives no real
        // size, so layout is skipped.
        if (totalWidth <= 0) return

        val itemCount = aryOptions.size
        if (itemCount == 0) return

        var actualItemWidth = customSizeDimens(R.dimen._90sdp).toInt()
        var minItemWidth = customSizeDimens(R.dimen._60sdp).toInt()
        var itemGap = MPUtility.kDefaultInternalSmallPadding()
        // Full-size width of all items plus the gaps between them; n items have n-1 gaps.
        var requiredWidth = itemCount * actualItemWidth + (itemCount - 1).toInt() * itemGap
        /*
        If horizontal estate does not fit - Compress content horizontally
        */
        if (requiredWidth > totalWidth) {
            val availableScreenSpaceForContent =
                (totalWidth - ((itemCount - 1) * itemGap)).coerceAtLeast(0)
            // Example: with a total of 300, 4 items, item width 90 and gap 8, the needed width is
            // 384, the space left is 300-24=276 and each item gets 69. When the even share is
            // below minItemWidth, the minimum wins and the row can be wider than totalWidth.
            actualItemWidth =
                (availableScreenSpaceForContent / itemCount).coerceIn(minItemWidth, actualItemWidth)
            requiredWidth = itemCount * actualItemWidth + (itemCount - 1).toInt() * itemGap
        }

        var xPos = MPUtility.centerOrigin(totalWidth, requiredWidth)
        aryOptions.forEach { option ->
            dictOptions[option]?.let { subView ->
                subView.setLayoutParams(
                    MPUtility.getConstraintLayoutParam(
                        xPos,
                        0,
                        actualItemWidth,
                        subView.requiredHeight()))
                subView.setFrameOfActivityView()
                // Moves to the next slot only for options that have a view.
                xPos += actualItemWidth + itemGap
            }
        }
    }

    private fun createBottomOptions() {
        // Clears any earlier buttons first, so a second build adds no duplicate child views.
        aryOptions.clear()
        dictOptions.values.forEach {
            removeView(it)
        }
        dictOptions.clear()

        var optionItem: MPSplitCheckBottomBarItem
        var requiredArray = arrayListOf(
            MPSplitOptionType.SPLIT_EVENLY,
            MPSplitOptionType.SPLIT_MERGE,
            MPSplitOptionType.PRINT_ALL,
            MPSplitOptionType.MERGE_SELECTED
        )

        val curOrder = MPAddOrderManager.currentOrder
        // Only dining orders get the split-by-position option.
        if(curOrder?.serviceAreaType == MPServiceAreaType.DINING.rawValue) {
            requiredArray = arrayListOf(
                MPSplitOptionType.SPLIT_EVENLY,
                MPSplitOptionType.SPLIT_BY_POSITION,
                MPSplitOptionType.SPLIT_MERGE,
                MPSplitOptionType.PRINT_ALL,
                MPSplitOptionType.MERGE_SELECTED
            )
        }

        // This check runs after the dining check, so an "ebt" split type overrides it and leaves
        // only two options.
        if(params?.get("splitType") as? String == "ebt") {
            requiredArray = arrayListOf(
                MPSplitOptionType.SPLIT_MERGE,
                MPSplitOptionType.PRINT_ALL
            )
        }

        requiredArray.forEach { item ->
            optionItem = MPSplitCheckBottomBarItem(ctx).apply { delegate = this@MPAdvanceSplitCheckBottomBar }
            optionItem.setDataForItem(item)
            aryOptions.add(item)
            dictOptions[item] = optionItem
            addView(optionItem)
        }
    }

    fun requiredHeight(): Int {
       // The bar takes the height of its first button, or 50 when there are no options.
       return dictOptions.get(aryOptions.firstOrNull())?.requiredHeight() ?: 50
    }

    override fun clickToSplitOptionItem(
        vw: MPSplitCheckBottomBarItem,
        optionType: MPSplitOptionType,
        id: String
    ) {
        // The item's id is not passed on; the listener only gets the option type.
        listener?.delegateToBottomTabClicked(this, optionType)
    }
}
