/*
 * Plain mutable class with four nullable strings, all null by default.
 */
package com.torsabex.quanticpos.model

class MPPaymentLinkObj {
    var locationID : String? = null
    var commChannel : String? = null
    var orderID : String? = null
    var checkID : String? = null
}
