/*
 * Gson type token for reading a JSON object into a String-to-Any Map.
 */
package com.torsabex.quanticpos.retrofit

import com.google.gson.reflect.TypeToken

class DejavooGiftCardErrorMapToken : TypeToken<Map<String, Any>>()
