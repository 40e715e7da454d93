/*
 * Holds one modifier group's rules along with its running selection state. It refers to modifiers
 * by ID strings in modList and extraModList rather than holding the cell objects.
 */
package com.torsabex.quanticpos.model.datamodels

import com.torsabex.quanticpos.model.cbmodels.CBChildModGroup
import com.torsabex.quanticpos.model.cbmodels.CBPrePostMod
import java.util.ArrayList

class MPModifierGroupDM {
    var id: String = ""
    var name: String = ""
    var parentModID: String = ""
    /**
     * maxQty and freeModifiers are Double? values, while forceCount is an Int; null here means
     * unset, not zero.
     */
    var maxQty: Double? = null
    var sortingOrder: Int = 0
    var freeModifiers: Double? = null
    var forceCount: Int = 0
    var isForce: Int = 0
    var multiSelect: Int = 0
    var isForChildMods: Boolean = false
    var closeWindow: Boolean = false
    var operatr: String? = null
    var modList: ArrayList<String>? = null
    var isTopping: Int? = null
    var itemModAssocID: String? = null
    var currentItemID: String? = null
    var aryPrePost: ArrayList<CBPrePostMod>?= null
    var aryChildGroup: ArrayList<CBChildModGroup>?= null
    var fontColor: String ?= null
    var bgColor: String ?= null
    var selectedCount: Int = 0
    var isSelected: Boolean = false
    var extraModList: ArrayList<String>? = null
}
