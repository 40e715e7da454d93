/*
 * Gson model of a webhook payload in which every field is nullable; SerializedName maps the
 * venue_id and order_id keys.
 */
package com.torsabex.quanticpos.model

import com.google.gson.annotations.SerializedName

data class OrderWebhookResponseObject(
    @SerializedName("venue_id")
    val venueID: String? = null,
    @SerializedName("order_id")
    val orderID: String? = null,
    val action: String? = null,
    val patron: CityCheersPatron? = null
)
