/*
 * Holds one modifier cell's state: its pricing, group membership, inventory and print details,
 * plus the current selection and quantity. Every field is mutable and has a default, and the
 * nullable ones stay null until set, so readers must tell an unset value from zero.
 */
package com.torsabex.quanticpos.model.datamodels

import com.torsabex.quanticpos.model.cbmodels.CBChildModGroup
import com.torsabex.quanticpos.model.cbmodels.CBItemMacros
import com.torsabex.quanticpos.model.cbmodels.CBPrePostMod
import java.util.ArrayList

class MPModifierCollectionCellDM {
    var price: Double = 0.0
    var id: String = ""
    var name: String = ""
    /**
     * Starts as a fixed, non-empty image address rather than an empty string, so a cell keeps that
     * image until another one is assigned.
     */
    var image: String = "https://4.imimg.com/data4/BR/WW/MY-25716609/indian-green-chilli-500x500.jpg"
    var isForce: Int = 0
    var isTopping: Int? = null
    var multiplier: Double? = null
    var halfTPrice: Double? = null
    var quaterTPrice: Double? = null
    var isForChildGroup: Boolean = false
    var parentID: String = ""
    var groupID: String = ""
    var groupName: String = ""
    var operator: String? = null
    var maxQuantity: Int = 0
    var forceCount: Int = 0
    var isModCategory: Boolean = false
    var qtyInHand: Double? = null
    var itemInvID: String? = null
    var itemModAssocID: String? = null
    var showParentModifierPrice: Boolean = false
    var modTaxID: String? = null
    var modTrackInventory: Int? = null
    var modUPC: String? = null
    var groupSorting: Int? = null
    var shouldSelect: Boolean = false
    var sortingOrder: Int = 0
    var isSelected: Boolean = false
    /**
     * Stored as a Double, so fractional amounts fit, unlike the Int maxQuantity.
     */
    var quantity: Double = 0.0
    var currentItemID: String? = null
    var fontColor: String = ""
    var bgColor: String = ""
    var receiptName: String = ""
    var kitchenName: String = ""
    var isOpenMod: Int = 0
    var overWritePrePost: Int? = null
    var aryPrePost: ArrayList<CBPrePostMod>?= null
    var aryChildModGroup:ArrayList<CBChildModGroup>?=null
    var kdsList: ArrayList<String>? = null
    var aryMacros: ArrayList<CBItemMacros>? = null
    var modifierInventoryEnabled: Boolean = false
    var hideOnTicket: Int? = null
    /**
     * This is an Int? here, while the item model keeps its out-of-stock state as a Boolean.
     */
    var outOfStock: Int? = null
}
