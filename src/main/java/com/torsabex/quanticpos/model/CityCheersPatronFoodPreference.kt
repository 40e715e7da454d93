/*
 * Nested food preferences of a patron, read from JSON keys that match the property names.
 */
package com.torsabex.quanticpos.model

data class CityCheersPatronFoodPreference(
    val allergies: String? = null,
    val dietary: String? = null,
    val general: String? = null
)
