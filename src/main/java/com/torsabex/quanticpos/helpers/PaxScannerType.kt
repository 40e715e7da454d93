/*
 * Scanner kinds whose raw values equal their uppercase constant names exactly.
 */
package com.torsabex.quanticpos.helpers

enum class PaxScannerType(val rawValue: String) {
        FRONT("FRONT"), REAR("REAR"), LASER("LASER")
}
