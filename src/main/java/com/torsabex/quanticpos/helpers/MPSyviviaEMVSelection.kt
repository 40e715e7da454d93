/*
 * Maps three EMV selection outcomes to byte codes; toByte converts each Int hex literal.
 */
package com.torsabex.quanticpos.helpers

// ENUM for EMV Applications Status
public enum class MPSyviviaEMVSelection(public val rawValue: Byte) {
    completed(rawValue = 0x00.toByte()),
    abortedByUser(rawValue = 0x01.toByte()),
    abortedByTimeout(rawValue = 0x02.toByte()),
}
