/*
 * Gson type token for reading a JSON object into a String-to-Any HashMap.
 */
package com.torsabex.quanticpos.retrofit

import com.google.gson.reflect.TypeToken

class DejavooGiftCardResultMapToken : TypeToken<HashMap<String, Any>>()
