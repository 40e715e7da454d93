/*
 * Holds three empty-by-default strings and an integer type starting at 0.
 */
package com.torsabex.quanticpos.model.datamodels

class MPServiceAreaDM {
    var name: String = ""
    var icon: String = ""
    var serviceAreaID: String = ""
    var serviceAreaType: Int = 0
}
