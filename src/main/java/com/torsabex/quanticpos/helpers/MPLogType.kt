/*
 * Lists three log types, each carrying a lowercase string key in rawValue.
 */
package com.torsabex.quanticpos.helpers

// ENUM for logtype
public enum class MPLogType(public val rawValue: String) {
    NONE(rawValue = "none"),
    COUCHBASE(rawValue = "couchbase"),
    PAX(rawValue = "pax"),
}
