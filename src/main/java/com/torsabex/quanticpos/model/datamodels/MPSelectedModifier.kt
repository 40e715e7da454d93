/*
 * Holds one selected modifier as mutable fields with no logic; only IDs, names, price, quantity
 * and subModTotal have non-null defaults, and every other field stays null until set.
 * Sub-modifiers are lists of this same type, so modifiers can nest into a tree.
 */
package com.torsabex.quanticpos.model.datamodels

import com.torsabex.quanticpos.model.cbmodels.CBItemMacros
import com.torsabex.quanticpos.model.cbmodels.CBPrePostMod

import java.util.ArrayList

class MPSelectedModifier {
    var groupID: String = ""
    var groupName: String = ""
    var modID: String = ""
    var parentModID: String = ""
    var parentModName = ""
    var name: String = ""
    var kitchenName = ""
    var price: Double = 0.0
    /**
     * Starts at 1.0 rather than zero, unlike price and subModTotal.
     */
    var quantity: Double = 1.0
    /**
     * Null means no list was ever assigned, which callers must tell apart from an empty list.
     */
    var arySubMods: ArrayList<MPSelectedModifier>? = null
    var aryMacros: ArrayList<CBItemMacros>? = null
    var multiplier: Double? = null
    var operator: String? = null
    var preProdMod: CBPrePostMod? = null
    var dateAdded: Double? = null
    var isTopping: Int? = null
    var halfTPrice: Double? = null
    var quaterTPrice: Double? = null
    var toppingPrice: Double? = null
    var isPreSelected : Int? = null
    var hideOnTicket: Int? = null
    var prePostMod: CBPrePostMod? = null
    var modTrackInventory: Int? = null
    var itemInvID: String? = null
    var groupSorting: Int? = null
    var modTaxID: String? = null
    var taxClassPercent: Double? = null
    var currentItemID: String? = null
    var subModTotal: Double = 0.0
    var receiptName: String? = null
    var combineHalfTopping : Int? = null
    var itemModAssocID :String? = null
    var kdsList: ArrayList<String>? =null
    var deductedInventCount :Double? = null
    var outOfStock : Int? = null
}
