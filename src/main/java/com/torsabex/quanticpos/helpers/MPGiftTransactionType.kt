/*
 * Five gift transaction types, each with its name in lowercase as raw value.
 */
package com.torsabex.quanticpos.helpers

enum class MPGiftTransactionType(val rawValue: String) {
    NONE("none"),
    ISSUE("issue"),
    BALANCE("balance"),
    RELOAD("reload"),
    DEACTIVATE("deactivate");
}
