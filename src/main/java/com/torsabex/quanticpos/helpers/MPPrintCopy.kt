/*
 * Print-copy choices, each with a string rawValue.
 */
package com.torsabex.quanticpos.helpers

enum class MPPrintCopy(val rawValue: String) {
    CUSTOMER("customer"),
    MERCHANT("merchant"),
    SINGLE("single"),
    BOTH("both"),
    /**
     * Upper-case raw value, unlike the others' lower case.
     */
    TRIPLE("TRIPLE"),
    NONE("none")
}
