/*
 * Plain holder for one customer order, keeping every value, total included, as text.
 */
package com.torsabex.quanticpos.model.datamodels

class MPCustomerOrderDM {
    var orderID = ""
    var orderName = ""
    var refNum = ""
    var orderDate = ""
    var cartItem = ""
    var total = ""
}
