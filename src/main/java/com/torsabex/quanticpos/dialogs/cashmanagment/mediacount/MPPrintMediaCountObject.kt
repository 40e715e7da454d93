/*
 * Holds what a printed media count needs: currencies, employee name, creation time as a Double and
 * cash drawer, all nullable.
 */
package com.torsabex.quanticpos.dialogs.cashmanagment.mediacount

import com.torsabex.quanticpos.model.cbmodels.CBCurrency
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral

class MPPrintMediaCountObject {
    var aryCurrency: ArrayList<CBCurrency>? = null
    var empName: String? = null
    var dateCreated: Double? = null
    var cashDrawer: CBPeripheral? = null
}
