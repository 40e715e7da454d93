/*
 * Keeps app settings and cached objects in the private "local_prefs" SharedPreferences file. Typed
 * getters and setters all go through the get and set operator extensions. These pick the
 * SharedPreferences method from the reified type requested on read, or from the value's runtime
 * type on write. Maps, lists and model objects are stored as JSON strings and parsed back with
 * MPUtility.getStringToHashMap or MPGlobals.mpJsonParser. Every write opens its own editor and
 * applies it, while deletePreferences uses the editor made at construction.
 */
package com.torsabex.quanticpos.helpers

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.google.gson.reflect.TypeToken
import com.torsabex.quanticpos.model.cbmodels.CBLaunchInfo
import com.torsabex.quanticpos.model.cbmodels.CBSocketCred
import org.apache.commons.lang3.ObjectUtils

class Prefs(private val ctx: Context) {
    private val sharedPref: SharedPreferences
    private val editor: SharedPreferences.Editor

    fun isDevelopment(): Boolean? {
        // An unset key comes back from getBoolean as false, so this returns false rather than
        // null.
        return sharedPref["prod_debug"]
    }

    fun setDevelopment(value: Boolean?) {
        // A null value matches the String? branch of set, and putString with null removes the key.
        sharedPref["prod_debug"] = value
    }

    fun getDisableInternalCDS(): Boolean? {
        return sharedPref["disable_internal_cds"]
    }

    fun setDisableInternalCDS(value: Boolean?) {
        sharedPref["disable_internal_cds"] = value
    }

    fun isSynced(): Boolean {
        // The getter's false fallback means an unset key reads as false here.
        return sharedPref["pref_synced"]!!
    }

    fun setSynced(value: Boolean) {
        sharedPref["pref_synced"] = value
    }

    fun isCredStored(): Boolean {
        return sharedPref["cred_stored"]!!
    }

    fun setCredStored(value: Boolean) {
        sharedPref["cred_stored"] = value
    }

    fun getTableViewType(): Int {
        // The default 1 is passed into getInt, so an unset key reads as 1 rather than the -1
        // fallback.
        return sharedPref["table_view_type", 1] ?: 1
    }

    fun setTableViewType(value: Int) {
        sharedPref["table_view_type"] = value
    }


    private fun setSomeStringValue(key: String, value: String) {
        sharedPref[key] = value
    }

    private fun getSomeStringValue(key: String): String {
        // getString is called with a null default, so an unset key becomes "".
        return sharedPref[key] ?: ""
    }

    fun setSomeHashMapValue(key: String, value: Map<String, Any?>?) {
        sharedPref[key] = value.toJsonString()
    }

    fun removeUserDefailedForKey(key: String) {
        // A null value takes the String? branch of set, and putString with null removes the key.
        sharedPref[key] = null
    }

    fun getSomeHashMapValue(key: String): HashMap<String, Any>? {
        val userAttrib: String = sharedPref[key] ?: ""
        val map = MPUtility.getStringToHashMap(userAttrib)
        // The parsed map is copied into a new HashMap, so the caller gets its own mutable map, or
        // null when parsing gives null.
        return if (map != null) HashMap(map) else null
    }

    fun setSomeLongValue(key: String, value: Long) {
        sharedPref[key] = value
    }

    fun getSomeLongValue(key: String): Long {
        // The Long getter falls back to -1, so an unset key reads as -1.
        return sharedPref[key] ?: 0L
    }

    var serverType: Int?
        get() = sharedPref["default_server_type"]
        /**
         * The setter is renamed because its default JVM name would clash with the setServerType
         * function below.
         */
        @JvmName("serverTypeValue") set(value) = setServerType(value)

    fun setServerType(value: Int?) {
        sharedPref["default_server_type"] = value
    }

    fun <T> setDataList(tag: String, datalist: List<T>?) {
        // A null or empty list returns without writing, so any list saved earlier under the tag
        // stays in place.
        if (datalist.isNullOrEmpty()) {
            return
        }
        val json = MPGlobals.mpJsonParser.toJson(datalist)
        setSomeStringValue(tag, json)
    }

    fun <T> getDataList(tag: String): List<T?> {
        var datalist = ArrayList<T>()
        val json = getSomeStringValue(tag)
        if (json.isEmpty()) return datalist
        // T is not reified in this function, so the token carries the type variable rather than a
        // concrete element class.
        val listType = object : TypeToken<ArrayList<T?>?>() {}.type
        datalist = MPGlobals.mpJsonParser.fromJson(json, listType)
        return datalist
    }

    fun saveTCPServerAddress(address: ByteArray?, ipAddress: String) {
        var server = HashMap<String, Any>()
        val stored = tCPServerAddress
        if (stored != null) {
            server = HashMap(stored)
        }
        // Entries merge into the stored map keyed by IP string. Saving bytes for IP B after IP A
        // keeps both entries, and saving again for A replaces only A's Base64 value.
        server[ipAddress] = Base64.encodeToString(address, Base64.DEFAULT)
        val json = MPGlobals.mpJsonParser.toJson(server)
        sharedPref["tcp_server_data"] = json
    }

    /**
     * The JVM name is changed so this function does not clash with the getters of the two
     * properties below.
     */
    @JvmName("getTCPServerAddressValue")
    fun getTCPServerAddress(): Map<String, Any>? = tCPServerAddress

    // The property name the CDS screen reads it by.
    val TCPServerAddress: Map<String, Any>?
        @JvmName("TCPServerAddressValue") get() = tCPServerAddress

    val tCPServerAddress: Map<String, Any>?
        get() {
            // An empty string means nothing is stored, and the property then returns null.
            val `object`: String = sharedPref["tcp_server_data", ""] ?: ""
            return if (`object`.isNotEmpty()) {
                MPUtility.getStringToHashMap(`object`)
            } else null
        }

    fun storePOSLaunchInfo(model: CBLaunchInfo?) {
        // When toJsonString gives null, "" is stored under "pos_launch".
        val json = model.toJsonString() ?: ""
        setSomeStringValue("pos_launch", json)
    }

    val pOSLaunchInfo: CBLaunchInfo?
        get() {
            val object1 = getSomeStringValue("pos_launch")
            val map = MPUtility.getStringToHashMap(object1)
            return if (map != null) {
                // The model is rebuilt from the parsed map, not by the JSON parser directly.
                CBLaunchInfo().getObjectFromDictonary(map)
            } else null
        }

    fun storeMQTTObjectInfo(model: CBSocketCred?) {
        val json = model.toJsonString() ?: ""
        setSomeStringValue("mqtt_obj", json)
    }

    fun getMQTTObjectInfo(): CBSocketCred? {
        val object1 = getSomeStringValue("mqtt_obj")
        val map = MPUtility.getStringToHashMap(object1)
        return if (map != null) {
            CBSocketCred().getObjectFromDictionary(map)
        } else null
    }

    fun saveSomeHashMap(key: String, map: Map<String, Any?>?) {
        val json = map.toJsonString()
        // Unlike setSomeHashMapValue, a null JSON result leaves the key's current value untouched.
        if (json != null) {
            setSomeStringValue(key, json)
        }
    }

    fun getSomeHashMap(key: String): HashMap<String, Any>? {
        val `object` = getSomeStringValue(key)
        val map = MPUtility.getStringToHashMap(`object`)
        return if (map != null) HashMap(map) else null
    }

    fun getSessionHashMap(key: String): Map<String, Any>? {
        val `object` = getSomeStringValue(key)
        // Returns the parser's map as is, without the HashMap copy made by getSomeHashMap.
        return MPUtility.getStringToHashMap(`object`)
    }

    fun getFcmToken(): String? {
        return sharedPref["push_notification_token"]
    }

    fun setFcmToken(value: String?) {
        sharedPref["push_notification_token"] = value
    }

    // Stores the value with the editor call matching its type; ObjectUtils.Null removes the key
    operator fun SharedPreferences.set(key: String, value: Any?) {
        // A null of any declared type matches the String? branch, so it is written with putString.
        // Types with no branch, such as Double or Map, fall to else and change nothing.
        when (value) {
            is String? -> {
                edit { it.putString(key, value) }
            }
            is Int -> {
                edit { it.putInt(key, value) }
            }
            is Boolean -> {
                edit { it.putBoolean(key, value) }
            }
            is Float -> {
                edit { it.putFloat(key, value) }
            }
            is Long -> {
                edit { it.putLong(key, value) }
            }
            is ObjectUtils.Null -> {
                edit { it.remove(key) }
            }
            else -> {}
        }
    }

    private inline fun SharedPreferences.edit(operation: (SharedPreferences.Editor) -> Unit) {
        val editor = edit()
        operation(editor)
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply()
    }

    // Reads the value with the getter matching the requested type
    inline operator fun <reified T : Any> SharedPreferences.get(key: String, defaultValue: T? = null): T? {
        // Without a caller default, an unset key gives -1 for Int, Float and Long, false for
        // Boolean and null for String. Any other T throws UnsupportedOperationException.
        return when (T::class) {
            String::class -> getString(key, defaultValue as? String) as T?
            Int::class -> getInt(key, (defaultValue as? Int) ?: -1) as T?
            Boolean::class -> getBoolean(key, (defaultValue as? Boolean) ?: false) as T?
            Float::class -> getFloat(key, (defaultValue as? Float) ?: -1f) as T?
            Long::class -> getLong(key, (defaultValue as? Long) ?: -1) as T?
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }

    fun deletePreferences() {
        // Removes every key in "local_prefs", including those written by all the setters above.
        editor.clear().apply()
    }

    // Callers also read and write these as properties.
    val isDevelopment: Boolean?
        @JvmName("isDevelopmentValue") get() = isDevelopment()

    /**
     * JvmName renames keep these accessors from clashing with the same-named isSynced and
     * setSynced functions.
     */
    var isSynced: Boolean
        @JvmName("isSyncedValue") get() = isSynced()
        @JvmName("setSyncedValue") set(value) = setSynced(value)

    var credStored: Boolean
        @JvmName("credStoredValue") get() = isCredStored()
        @JvmName("setCredStoredValue") set(value) = setCredStored(value)

    var fcmToken: String?
        @JvmName("fcmTokenValue") get() = getFcmToken()
        @JvmName("setFcmTokenValue") set(value) = setFcmToken(value)

    val mQTTObjectInfo: CBSocketCred?
        @JvmName("mQTTObjectInfoValue") get() = getMQTTObjectInfo()

    @JvmName("getPOSLaunchInfoValue")
    fun getPOSLaunchInfo(): CBLaunchInfo? = pOSLaunchInfo

    companion object {
        private var instance: Prefs? = null
        fun getInstance(ctx: Context): Prefs {
            // Only the first ctx is used, and later calls return that instance whatever Context
            // they pass.
            if (instance == null) instance = Prefs(ctx)
            return instance as Prefs
        }
    }

    init {
        sharedPref = ctx.getSharedPreferences("local_prefs", Context.MODE_PRIVATE)
        // This single editor is used only by deletePreferences; other writes open their own editor
        // in the edit helper.
        editor = sharedPref.edit()
    }
}
