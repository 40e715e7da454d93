/*
 * Converts a model to a string-keyed HashMap by a Gson round trip, returning null when the JSON is
 * not an object, and reads map keys case-insensitively, taking the first match in iteration order.
 */
package com.torsabex.mirefen.valorsdk.utils

import com.google.gson.Gson

object Utils {
    fun convertToHashMap(model: Any): HashMap<String, Any?>? {
        val json = Gson().toJson(model)
        val jsonMap = Gson().fromJson(json, Any::class.java) ?: return null
        return (jsonMap as? Map<String, Any?>)?.let { HashMap(it) }
    }
    fun Map<String, Any?>.getAnyIC(key: String): Any? =
        entries.firstOrNull { it.key.equals(key, ignoreCase = true) }?.value

    fun Map<String, Any?>.getStringIC(key: String): String? =
        getAnyIC(key)?.toString()
}
