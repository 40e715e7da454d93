/*
 * Carries loader text and a dismiss flag, defaulting to empty text and false.
 */
package com.torsabex.quanticpos.model

data class MPLoader(
    val message: String = "",
    val dismiss: Boolean = false
)
