/*
 * Mutable holder pairing catID and catName with an optional item.
 */
package com.torsabex.quanticpos.model.datamodels

class MPSmallModBreadCrumDM {

    var catID = ""
    var catName = ""
    var item: MPModifierCollectionCellDM? = null

}
