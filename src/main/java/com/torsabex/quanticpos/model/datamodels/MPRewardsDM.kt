/*
 * Holds one rewards entry: reference number, order date, type and amount.
 */
package com.torsabex.quanticpos.model.datamodels

class MPRewardsDM {

    var refNumber = ""
    var orderDate = ""
    var type = ""
    var amount: Double = 0.0
}
