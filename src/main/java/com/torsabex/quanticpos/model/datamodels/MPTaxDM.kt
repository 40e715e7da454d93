/*
 * Mutable holder for one tax's class, name and value, unselected by default.
 */
package com.torsabex.quanticpos.model.datamodels

class MPTaxDM {

    var taxClassID = ""
    var taxValueName = ""
    var taxValue = 0.0
    var taxClassName = ""
    var isSelected = false


}
