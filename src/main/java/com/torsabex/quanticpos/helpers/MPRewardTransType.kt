/*
 * Reward transaction steps: auth, capture or sale.
 */
package com.torsabex.quanticpos.helpers

enum class MPRewardTransType(val rawValue: String) {
    AUTH("auth"),
    CAPTURE("capture"),
    SALE("sale")
}
