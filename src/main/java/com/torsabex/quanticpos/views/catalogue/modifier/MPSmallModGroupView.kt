/*
 * Shows modifier groups as a grid of small item views. setModGroupList rebuilds the child views,
 * keeping their order in aryModGroupID and a lookup by group id in dictModGroups.
 * setFrameOfActivityView then places them using this view's layoutParams width, so those params
 * must be set first. getRequiredHeight lets a parent size this view, and clicks from the item
 * views are forwarded to the outer listener.
 */
package com.torsabex.quanticpos.views.catalogue.modifier

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addSimpleBorder
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.model.cbmodels.CBChildModGroup
import com.torsabex.quanticpos.model.datamodels.MPModifierGroupDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.catalogue.CatalogueListener
import kotlin.math.ceil

class MPSmallModGroupView(val ctx: Context, private val listener: CatalogueListener) : MPBaseView(ctx), CatalogueListener {

    var aryModGroupID = ArrayList<String>()
    var dictModGroups = HashMap<String, MPSmallModGroupItemView>()
    private val columnCount = MPCommonFunctions.getModifierColumnCount()

    fun setModGroupList(aryItemMod: ArrayList<MPModifierGroupDM>) {
        aryModGroupID.clear()
        // Old item views are removed through the map before it is cleared, so a repeated call does
        // not leave stale children behind.
        dictModGroups.values.forEach {
            this.removeView(it)
        }
        dictModGroups.clear()
        aryItemMod.forEach {
            // This view is passed as the item's listener, so item clicks come back through the
            // overrides below.
            val vw = MPSmallModGroupItemView(ctx, this)
            vw.setDataForView(it)
            this.addView(vw)
            aryModGroupID.add(it.id)
            dictModGroups[it.id] = vw
        }

        this.addSimpleBorder(MPTheme.getBorderGrayColor2(), 0, 0, 0, (customSizeDimens(R.dimen._1sdp).toInt() / 2))
    }

    /**
     * Both click paths end in the same listener call, whichever delegate method the item view
     * uses.
     */
    override fun clickDelegateToSmallModGroupItem(item: MPModifierGroupDM) {
        listener.clickDelegateToSmallModGroupItem(item)
    }

    // Lays the group views out in a grid of columnCount columns.
    fun setFrameOfActivityView() {
        var xPos = MPUtility.kDefaultExtraSmallMediumPadding()
        var yPos = 0
        val vwWidth = layoutParams.width
        // Integer division gives each cell width. For example, with width 300, padding 5 and 3
        // columns: (300 - 16) / 3 = 94.
        val width = (vwWidth - ((MPUtility.kDefaultExtraSmallMediumPadding() * columnCount) + 1)) / columnCount
        val height = customSizeDimens(R.dimen._30sdp).toInt()
        for (i in aryModGroupID.indices) {
            val mgID = aryModGroupID[i]
            val vw = dictModGroups[mgID]
            vw?.let {
                // True for the last cell of each row (i = 2, 5, … with 3 columns), which resets x
                // and moves y down by one row height plus padding.
                if ((i + 1) % columnCount == 0) {
                    it.layoutParams = MPUtility.getConstraintLayoutParam(xPos, yPos, width, height)
                    it.setFrameOfActivityView()
                    xPos = MPUtility.kDefaultExtraSmallMediumPadding()
                    yPos += height + MPUtility.kDefaultExtraSmallMediumPadding()
                } else {
                    it.layoutParams = MPUtility.getConstraintLayoutParam(xPos, yPos, width, height)
                    it.setFrameOfActivityView()
                    xPos += width + MPUtility.kDefaultExtraSmallMediumPadding()
                }
            }
        }
    }

    override fun clickDelegateToModifierGroup(vw: MPSmallModGroupItemView, item: MPModifierGroupDM) {
        listener.clickDelegateToSmallModGroupItem(item)
    }

    fun getRequiredHeight(): Int {
        var height = 0
        if (aryModGroupID.size > columnCount) {
            // Number of rows needed for all groups
            val mult: Double = ceil(aryModGroupID.size.toDouble() / columnCount.toDouble())
            // For example, 7 groups in 3 columns gives mult 3, so the height is 3 row heights plus
            // 4 paddings.
            val mult2 = MPUtility.kDefaultExtraSmallMediumPadding() * 2 * (mult - 1.0)
            height = ((customSizeDimens(R.dimen._30sdp).toInt() * mult) + mult2).toInt()
        } else {
            // One row or fewer, including an empty list, needs one row height plus one padding.
            height = customSizeDimens(R.dimen._30sdp).toInt() + MPUtility.kDefaultExtraSmallMediumPadding()
        }

        return height
    }

    fun updateModifierGroupDM(groupID: String, childGroup: CBChildModGroup?) {
        // Unknown group ids are ignored, and a null childGroup passes a null list on to the item.
        dictModGroups[groupID]?.let {
            it.updateAryChildGroup(childGroup?.extraModList)
        }
    }
}
