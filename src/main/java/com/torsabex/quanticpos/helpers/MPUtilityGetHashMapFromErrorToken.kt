/*
 * Gson TypeToken capturing Map<String, Any> so Gson can deserialize string-keyed maps.
 */
package com.torsabex.quanticpos.helpers

import com.google.gson.reflect.TypeToken

class MPUtilityGetHashMapFromErrorToken : TypeToken<Map<String, Any>>()
