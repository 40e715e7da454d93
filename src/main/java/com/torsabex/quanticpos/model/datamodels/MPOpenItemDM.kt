/*
 * Open-item state: original and updated product names, amount, flags.
 */
package com.torsabex.quanticpos.model.datamodels

class MPOpenItemDM {
    var productName = ""
    var updatedProductName = ""
    var autoFilledAmount = 0.0
    var enableNegative = false
    var isOpenMod = false
}
