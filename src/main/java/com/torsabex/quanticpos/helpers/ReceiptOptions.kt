/*
 * Receipt choices, each rawValue keeping its own exact mixed casing.
 */
package com.torsabex.quanticpos.helpers

enum class ReceiptOptions(val rawValue: String) {
    EMAIL("email"), SMS("SMS"), CANCEL("CANCEL"), PRINT("Print"), NO_RECEIPT("No Receipt")
}
