/*
 * Mutable navigation entry that holds an icon, a name, a theme color, a sort position and an
 * OrderTabSelected type.
 */
package com.torsabex.quanticpos.model

import com.torsabex.quanticpos.helpers.OrderTabSelected
import com.torsabex.quanticpos.utils.MPTheme

class ModelBottomNav {

    var icon = ""
    var name = ""
    var color = MPTheme.darkColor
    var sortingOrder = 0
    var type: OrderTabSelected = OrderTabSelected.NoSale
}
