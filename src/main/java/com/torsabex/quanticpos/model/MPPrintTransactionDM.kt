/*
 * Holds one transaction's values for printing, with amounts at zero, strings empty and type NONE
 * until set; totalAmount is never derived from amount and tipAmount.
 */
package com.torsabex.quanticpos.model

import com.torsabex.quanticpos.helpers.MPTransactionType

class MPPrintTransactionDM {

    var amount: Double = 0.0
    var tipAmount: Double = 0.0
    var totalAmount: Double = 0.0
    var checkName: String = ""
    var checkID: String = ""
    var payType: String = ""
    var payTypeIcon: String = ""
    var parentTransactionID: String = ""
    var tipTransactionID: String = ""
    var transType: MPTransactionType = MPTransactionType.NONE

}
