/*
 * Gson TypeToken for Map<String, Any>, keeping the generic type for deserialization.
 */
package com.torsabex.quanticpos.helpers

import com.google.gson.reflect.TypeToken

class MPUtilityConvertJsonStringMapToken : TypeToken<Map<String, Any>>()
