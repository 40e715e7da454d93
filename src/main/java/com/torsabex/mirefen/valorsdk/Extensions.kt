package com.torsabex.mirefen.valorsdk

import com.google.gson.Gson

/** Convert value to Int? */
fun Any?.fromAnyToInt(): Int? = when (this) {
    null -> null
    is Int -> this
    is Long -> this.toInt()
    is Float -> this.toInt()
    is Double -> this.toInt()
    is String -> this.toIntOrNull()
    else -> null
}

/** Serialize Any to JSON string (null-safe). */
fun Any?.toJsonString(): String? = try {
    Gson().toJson(this)
} catch (_: Exception) {
    null
}

/** Extract Long from Any? safely. */
fun Any?.asLongOrNull(): Long? = when (this) {
    is Number -> this.toLong()
    is String -> this.toLongOrNull()
    else -> null
}

/** Extract String from Any? safely (converts numbers/objects). */
fun Any?.asStringOrNull(): String? = when (this) {
    null -> null
    is String -> this
    is Number -> this.toLong().toString()
    else -> this.toString()
}

/** Extract the list of batchSummaryDetails maps from the map. */
fun Map<String, Any?>?.extractBatchDetails(): List<Map<String, Any?>> {
    val raw = this?.get("batchSummaryDetails") as? List<*> ?: return emptyList()
    @Suppress("UNCHECKED_CAST")
    return raw.mapNotNull { it as? Map<String, Any?> }
}
