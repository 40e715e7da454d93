/*
 * A selectable named entry with an identifier, unselected by default.
 */
package com.torsabex.quanticpos.model.datamodels

class MPPrePostDM {
    var name:String = ""
    var identifier:String = ""
    var isSelected:Boolean = false
}
