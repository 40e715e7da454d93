/*
 * Mutable content and styling for one bottom cart bar entry, with defaults for type, colours and
 * font.
 */
package com.torsabex.quanticpos.model.datamodels

import android.graphics.Typeface
import com.torsabex.quanticpos.helpers.OrderTabSelected
import com.torsabex.quanticpos.utils.MPTheme

class MPBottomCartBar
{
    var type                       = OrderTabSelected.NoSale
    var icon                       = ""
    // Theme values are read when each instance is built, so later reassignment of MPTheme
    // properties doesn't update existing bars.
    var iconColor                  = MPTheme.primaryColor
    var bgColor                    = MPTheme.highlightColor
    var textColor                  = MPTheme.darkColor
    var strokeColor                = MPTheme.highlightColor
    var text                       = ""
    var typeFace     : Typeface?   = MPTheme.mediumFont
    var sortingOrder               = 0
}
