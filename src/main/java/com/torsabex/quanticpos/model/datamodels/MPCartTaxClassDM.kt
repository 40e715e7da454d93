/*
 * One cart tax line: id, name, amount and prefix text.
 */
package com.torsabex.quanticpos.model.datamodels

class MPCartTaxClassDM {
    var id: String = ""
    var name: String = ""
    var amount: Double = 0.0
    var prefixText: String = ""
}
