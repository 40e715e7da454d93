/*
 * Lists tax-exempt kinds, each paired with a camel-case raw string.
 */
package com.torsabex.quanticpos.helpers

enum class MPTaxExemptType(val rawValue: String) {
    CUSTOMER("customer"),
    MANUAL("manual"),
    AUTO("auto"),
    NONE("none"),
    EBT("ebt"),
    DIFF_LIMIT("diffLimit"),
}
