/*
 * Which receipt copies to print: none, merchant, customer or both.
 */
package com.torsabex.quanticpos.helpers

//Printing copy
enum class MPPrintingCopy(val rawValue: String) {
    NONE("none"),
    MERCHANT("merchant"),
    CUSTOMER("customer"),
    BOTH("both")
}
