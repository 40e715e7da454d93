/*
 * Which transactions a printed copy covers, keyed by camel-case raw strings.
 */
package com.torsabex.quanticpos.helpers

//Printing transaction copy
enum class MPPrintingCopyTransaction(val rawValue: String) {
    LAST_TRANSACTION("lastTransaction"),
    ALL_TRANSACTIONS("allTransaction"),
    CUSTOM_TRANSACTION("customTransaction"),
    NONE("none")
}
