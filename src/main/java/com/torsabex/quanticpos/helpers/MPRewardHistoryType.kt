/*
 * Reward history entry kinds. Note that MANUALLY_ADD is stored as "added".
 */
package com.torsabex.quanticpos.helpers

enum class MPRewardHistoryType(val rawValue: String) {
    NONE("none"),
    EARNED("earned"),
    REDEEMED("redeemed"),
    VOIDED("voided"),
    REFUNDED("refunded"),
    SIGNUP_BONUS("signupBonus"),
    MANUALLY_ADD("added"),
    MANUALLY_REDUCED("reduced")
}
