/*
 * Gson type token for deserializing a HashMap from String keys to Any values.
 */
package com.torsabex.quanticpos.managers

import com.google.gson.reflect.TypeToken

internal class LoginCredentialsType : TypeToken<java.util.HashMap<String, Any>>()
