/*
 * Plain holder pairing an id with a name for one predefined gratuity.
 */
package com.torsabex.quanticpos.model.datamodels

class MPPredefinedGratuityItemDM {
    var id: String = ""
    var name: String = ""
}
