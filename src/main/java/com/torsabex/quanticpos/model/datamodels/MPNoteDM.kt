/*
 * A mutable holder for one note name, empty by default.
 */
package com.torsabex.quanticpos.model.datamodels

class MPNoteDM {
    var name:String = ""
}
