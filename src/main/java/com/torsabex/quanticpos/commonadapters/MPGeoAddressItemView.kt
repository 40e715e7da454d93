/*
 * One address row: a bordered, padded container holding a single text line. setDataForView sets
 * the text and then lays it out again. The layout takes its width from this view's layoutParams,
 * so the adapter sets those before binding.
 */
package com.torsabex.quanticpos.commonadapters

import android.content.Context
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.dialogs.customer.addcustomeraddress.AddressListener
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.model.datamodels.MPGeoAddressDM
import com.torsabex.quanticpos.utils.MPTheme

class MPGeoAddressItemView : MPBaseView {

    val ctx: Context
    private lateinit var tvName: MaterialTextView
    val listener:AddressListener
    /**
     * Holds the last bound address; it is set after layout, so it is still null during the first
     * setFrameOfActivityView.
     */
    private var item: MPGeoAddressDM?=null

    constructor(ctx: Context,listener:AddressListener) : super(ctx) {

        this.ctx = ctx
        this.listener=listener
        initializeAllView()
    }

    private fun initializeAllView() {

        //1 - tvName
        tvName = MaterialTextView(ctx)
        addView(tvName)

        designActivityView()
    }

    fun designActivityView() {

        //2 - tvName
        tvName.setCustomTextSize(R.dimen._7ssp)
        tvName.typeface = MPTheme.mediumFont
        tvName.setTextColor(
            MPTheme.darkColor
        )

        setPadding(
            MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultExtraSmallPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding()
        )

        this.addBorderWithBg(
            MPTheme.borderGrayColor,
            MPTheme.offWhiteColor,
            0,
            0,
            0,
            MPUtility.kDefaultBorderWidth()
        )
    }

    fun setFrameOfActivityView() {

        //1 - Self Dimensions
        val vwSelfW = layoutParams.width

        //2 - tvName
        tvName.measure(
            0,
            0
        )
        // Measures again with the width capped at the row width and the height unbounded, so long
        // addresses wrap onto more lines.
        tvName.measure(
            MeasureSpec.makeMeasureSpec(
                vwSelfW,
                MeasureSpec.AT_MOST
            ),
            MeasureSpec.makeMeasureSpec(
                0,
                MeasureSpec.UNSPECIFIED
            )
        )
        // Only the width is fixed; the height is left to MPUtility's default for
        // getConstraintLayoutParam.
        tvName.layoutParams = MPUtility.getConstraintLayoutParam(
            x = 0,
            y = 0,
            w = vwSelfW
        )
    }

    fun setDataForView(item: MPGeoAddressDM) {

        tvName.text = item.fullAddress
        setFrameOfActivityView()
        this.item=item
    }
}
