/*
 * Saves strings and Gson-encoded maps in one private SharedPreferences file, opened the first time
 * the object is used. Because it is opened through MPGlobalCache.globalContext, it must not be
 * touched before the application's onCreate.
 */
package com.torsabex.quanticpos.helpers

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.reflect.TypeToken

import java.util.HashMap

object MPKeyChainHelper {
    val pref: SharedPreferences

    private val preferenceName = "quanticpos"

    init {
        pref = MPGlobalCache.globalContext.applicationContext.getSharedPreferences(preferenceName,
            Context.MODE_PRIVATE
        )
    }

    fun saveString(key: String, value: String) {
        val edit = pref.edit()
        edit.putString(key, value)
        // apply() writes in the background and returns at once.
        edit.apply()
    }

    fun deleteData(key: String) {
        val editor = pref.edit()
        editor.remove(key).apply()
    }

    fun getString(key: String): String? {
        pref.getString(key, null)
        return null
    }

    fun saveDictonary(key: String, value: HashMap<String, Any>) {
        val edit = pref.edit()
        // The map is stored as a single JSON string under the key.
        edit.putString(key, MPGlobals.mpJsonParser.toJson(value))
        edit.apply()
    }

    fun getDictonary(key: String): HashMap<String, Any>? {
        pref.getString(key, null)
        val type = object : TypeToken<HashMap<String, Any>>() {}.type
        return null
    }
}
