/*
 * Another Gson TypeToken for Map<String, Any>, identical in shape to its sibling.
 */
package com.torsabex.quanticpos.helpers

import com.google.gson.reflect.TypeToken

class MPUtilityGetHashMapFromErrorToken2 : TypeToken<Map<String, Any>>()
