/*
 * Mutable holder for one selected modifier, covering its group, parent, names, prices, quantity
 * and optional flags. It has no logic of its own, so every value is set by callers after
 * construction.
 */
package com.torsabex.quanticpos.model.datamodels

import com.torsabex.quanticpos.model.cbmodels.CBItemMacros
import com.torsabex.quanticpos.model.cbmodels.CBPrePostMod

import java.util.ArrayList

class MPSmallModifierSelectedDM {


    var uniqueID = ""
    var groupID = ""
    var groupName = ""
    var modID = ""
    var parentModID = ""
    var parentModName = ""
    var name = ""
    var kitchenName = ""
    var price = 0.0
    var itemModAssocID: String? = null
    var operator: String? = null
    var groupSorting: Int? = null
    /**
     * Starts at 1.0, unlike price, which starts at 0.0.
     */
    var quantity = 1.0
    var modTaxID: String? = null
    var isModCategory = 0
    var prePostMod: CBPrePostMod? = null
    var currentItemID: String? = null
    var overWritePrePost: Int? = null
    /**
     * Unlike most flags here, this one is a non-null Boolean that defaults to false.
     */
    var isForChildGroup = false
    var isTopping: Int? = null
    var modTrackInventory: Int? = null
    var deductedInventCount: Double? = null
    var itemInvID: String? = null
    /**
     * Nullable Int flags such as this start as null, so readers must tell an unset value apart
     * from any number.
     */
    var isPreSelected: Int? = null
    var dateAdded: Double? = null
    var halfTPrice: Double? = null
    var quaterTPrice: Double? = null
    var toppingPrice: Double? = null
    var outOfStock: Int? = null
    var combineHalfTopping: Int? = null
    var receiptName = ""
    var multiplier: Double? = null
    var kdsList: ArrayList<String>? = null
    var hideOnTicket: Int? = null
    var aryMacros: ArrayList<CBItemMacros>? = null

}
