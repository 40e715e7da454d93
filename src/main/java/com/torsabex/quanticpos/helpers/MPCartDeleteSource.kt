/*
 * Names where a cart delete came from; each rawValue equals its constant name.
 */
package com.torsabex.quanticpos.helpers

enum class MPCartDeleteSource(val rawValue: String) {
    CartScreenDelete("CartScreenDelete"),
    ItemLevelDelete("ItemLevelDelete")
}
