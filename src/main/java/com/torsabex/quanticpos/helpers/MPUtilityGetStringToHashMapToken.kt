/*
 * Gson TypeToken describing a Map<String, Any> target type for JSON parsing.
 */
package com.torsabex.quanticpos.helpers

import com.google.gson.reflect.TypeToken

class MPUtilityGetStringToHashMapToken : TypeToken<Map<String, Any>>()
