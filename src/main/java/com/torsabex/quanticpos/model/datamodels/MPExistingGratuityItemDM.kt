package com.torsabex.quanticpos.model.datamodels

/**
 * The gratuity numbers are Doubles, so sums can pick up rounding error.
 */
class MPExistingGratuityItemDM {

    var id: String = ""
    var name: String = ""
    var gratuityType = ""
    var gratuityVal: Double = 0.0
    var gratuityAmount: Double = 0.0

    // The call form the gratuity list sets name by.
    @JvmName("setNameValue")
    fun setName(value: String) {
        name = value
    }

}
