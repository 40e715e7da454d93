/*
 * Gson TypeToken for ArrayList<HashMap<String, Any>>, a list of string-keyed maps.
 */
package com.torsabex.quanticpos.helpers

import com.google.gson.reflect.TypeToken

class MPUtilityStringToArrayHashMapToken : TypeToken<ArrayList<HashMap<String, Any>>>()
