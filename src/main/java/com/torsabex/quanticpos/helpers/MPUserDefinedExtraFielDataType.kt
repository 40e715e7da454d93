/*
 * Value types for user-defined extra fields, each with a lowercase raw string.
 */
package com.torsabex.quanticpos.helpers

enum class MPUserDefinedExtraFielDataType(val rawValue: String) {
    NONE("none"),
    STRING("string"),
    INT("int"),
    DECIMAL("decimal"),
    BOOL("bool");
}
