/*
 * Value record of a price field; equality compares all eight properties.
 */
package com.torsabex.quanticpos.managers

data class PriceField(
    val fieldStart: Int,
    val x: Int,
    val y: Int,
    val text: String,
    val height: Int,
    val width: Int,
    val cash: Boolean,
    val card: Boolean
)
