/*
 * Display settings for one home top-bar button; color defaults are read from MPTheme at
 * construction.
 */
package com.torsabex.quanticpos.model.datamodels

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.HomeTopBarIcon
import com.torsabex.quanticpos.utils.MPTheme

import java.lang.ref.WeakReference

class MPHomeTopBarBtnDM {
    var sortingOrder: Int = 0
    /**
     * Read through get(), which returns the icon type or null.
     */
    var type: WeakReference<HomeTopBarIcon> = WeakReference(HomeTopBarIcon.SERVICE_AREA)
    var icon: String = ""
    var iconColor: Int = MPTheme.primaryColor
    var bgColor: Int = MPTheme.highlightColor
    var textColor: Int = MPTheme.whiteColor
    var strokeColor: Int = MPTheme.highlightColor
    var text: String = ""
    /**
     * A dimension resource ID, not a size in pixels.
     */
    var textFontSize: Int = R.dimen._12ssp
}
