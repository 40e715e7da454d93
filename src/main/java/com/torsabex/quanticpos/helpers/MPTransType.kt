/*
 * Holds two transaction kinds, auth and sale, as raw strings.
 */
package com.torsabex.quanticpos.helpers

enum class MPTransType(val rawValue: String) {
    AUTH("auth"),
    SALE("sale"),
}
