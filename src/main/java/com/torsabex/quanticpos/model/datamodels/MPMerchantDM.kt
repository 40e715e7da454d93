/*
 * Plain merchant record with a selection flag.
 */
package com.torsabex.quanticpos.model.datamodels

class MPMerchantDM {
    var merchantName: String = ""
    /**
     * Renamed on the JVM, because it would otherwise clash with the property's own generated
     * setter.
     */
    @JvmName("setMerchantNameValue")
    fun setMerchantName(name: String) { merchantName = name }
    var merchantNo: String = ""
    var merchantDetailID: String = ""
    var selectedMerchant: Boolean = false
}
