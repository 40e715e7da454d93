/*
 * Patron record whose snake_case JSON keys are bound to camelCase properties by Gson annotations;
 * every field defaults to null.
 */
package com.torsabex.quanticpos.model

import com.google.gson.annotations.SerializedName

data class CityCheersPatron(
    val id: String? = null,
    @SerializedName("first_name")
    val firstName: String? = null,
    @SerializedName("last_name")
    val lastName: String? = null,
    @SerializedName("patron_food_preference")
    val patronFoodPreference: CityCheersPatronFoodPreference? = null
)
