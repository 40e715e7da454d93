/*
 * Renders one bordered card that shows a single text label for an order. The constructor creates
 * the label and styles it. setDataForView builds the text with getOrderLabel and then lays the
 * label out. That layout reads layoutParams.width, so the params must be set before data is bound.
 */
package com.torsabex.quanticpos.dialogs.openorderlist

import android.content.Context

import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultBorderWidth
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultInternalSmallPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultMediumPadding
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.utils.MPTheme

class MPOpenOrderItemView(private val ctx: Context) : MPBaseView(ctx) {
    lateinit var tvTitle: MaterialTextView

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        tvTitle = MaterialTextView(ctx)
        addView(tvTitle)
        designActivityView()
    }

    fun designActivityView() {
        tvTitle.setCustomTextSize(R.dimen._8ssp)
        tvTitle.setTextColor(MPTheme.darkColor)
        tvTitle.typeface = MPTheme.mediumFont
        // Equal medium padding on all four sides, drawn over a white background with a gray
        // border.
        setPadding(kDefaultMediumPadding(), kDefaultMediumPadding(), kDefaultMediumPadding(),
                kDefaultMediumPadding())

        addBorderWithBg(MPTheme.borderGrayColor2, MPTheme.whiteColor, borderWidth = kDefaultBorderWidth())
    }

    fun setFrameOfActivityView() {
        val viewWidth = layoutParams.width
        tvTitle.measure(0, 0)
        tvTitle.invalidate()
        // The label is offset left by the small padding, and its width shrinks by the same amount;
        // no height is passed here.
        tvTitle.layoutParams = MPUtility.getConstraintLayoutParam(kDefaultInternalSmallPadding(), 0, viewWidth - kDefaultInternalSmallPadding())
    }

    fun setDataForView(item: CBOrder) {
        tvTitle.text = getOrderLabel(item)
        setFrameOfActivityView()
    }

    /******
     *
     * Order Label with tab name, order num, service area and table no.
     * @param ordr Order datamodel.
     * @return Order Label.
     *****/
    fun getOrderLabel(ordr: CBOrder): String {
        // For example, tab "Bar", order 12, a dining area "Patio" and table 4 give "Bar #12 Patio
        // 4". With no tab and a non-dining area "Takeaway" the result is "#12 Takeaway".
        val ordrStr: StringBuilder = StringBuilder()
        if (!ordr.tabName.isNullOrEmpty())
            ordrStr.append(ordr.tabName)
        // Only the tab name can have been added so far, so an empty builder means no tab and the
        // number needs no leading space.
        if (ordrStr.isEmpty())
            ordrStr.append("#${ordr.orderNumber}")
        else
            ordrStr.append(" #${ordr.orderNumber}")
        // The table number is added only for dining orders, and every type still gets the service
        // area name.
        if (ordr.serviceAreaType == MPServiceAreaType.DINING.rawValue) {
            ordrStr.append(" ${ordr.serviceAreaName} ${ordr.tableNum}")
        } else {
            ordrStr.append(" ${ordr.serviceAreaName}")
        }
        return ordrStr.toString()
    }
}
