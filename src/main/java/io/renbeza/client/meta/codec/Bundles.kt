package io.renbeza.client.meta.codec

import android.os.PersistableBundle

/** A typed key of a bundle entry. */
class Key2<T>(val key: String, val type: Class<*>) {
    override fun toString(): String = key
}

inline fun <reified T : Any> key2(key: String): Key2<T> = Key2(key, T::class.javaObjectType)

/** Bundle entries of the message protocol; null values are left out. */
@Suppress("UNCHECKED_CAST")
object Bundles {

    @JvmStatic
    fun put(bundle: PersistableBundle, key: String, value: Any?) {
        when (value) {
            null -> bundle.remove(key)
            is String -> bundle.putString(key, value)
            is Int -> bundle.putInt(key, value)
            is Long -> bundle.putLong(key, value)
            is Boolean -> bundle.putBoolean(key, value)
            is Double -> bundle.putDouble(key, value)
            is IntArray -> bundle.putIntArray(key, value)
            is LongArray -> bundle.putLongArray(key, value)
            is BooleanArray -> bundle.putBooleanArray(key, value)
            is DoubleArray -> bundle.putDoubleArray(key, value)
            is Array<*> -> bundle.putStringArray(key, Array(value.size) { value[it]?.toString() })
            is PersistableBundle -> bundle.putPersistableBundle(key, value)
            else -> bundle.putString(key, value.toString())
        }
    }

    @JvmStatic
    fun <T> put(bundle: PersistableBundle, key: Key2<T>, value: T?) = put(bundle, key.key, value)

    @JvmStatic
    fun <T> get(bundle: PersistableBundle?, key: Key2<T>?): T? =
        if (bundle == null || key == null) null else getTyped(bundle, key.key, key.type as Class<T>)

    @JvmStatic
    fun <T> getTyped(bundle: PersistableBundle?, key: String, type: Class<T>): T? {
        @Suppress("DEPRECATION")
        val value = bundle?.get(key) ?: return null
        return if ((type as Class<Any>).kotlin.javaObjectType.isInstance(value)) value as T else null
    }

    @JvmStatic
    @Throws(BundleParseException::class)
    fun <T> getRequired(bundle: PersistableBundle?, key: Key2<T>, protocol: ProtocolVersion): T =
        get(bundle, key) ?: throw BundleParseException(protocol, bundle, key.key, null)

    @JvmStatic
    @Throws(BundleParseException::class)
    fun getRequiredPair(bundle: PersistableBundle?, first: Key2<*>, second: Key2<*>, protocol: ProtocolVersion): Pair<Any, Any> =
        Pair(getRequired(bundle, first, protocol)!!, getRequired(bundle, second, protocol)!!)

    /** The element bundle at [index] of a list bundle. */
    @JvmStatic
    fun getAt(bundle: PersistableBundle?, index: Int): PersistableBundle? = bundle?.getPersistableBundle(index.toString())

    @JvmStatic
    fun getString(bundle: PersistableBundle?, key: String): String? = bundle?.getString(key)

    /** The bundle at [key] of [bundle], as the message [protocol] reads it. */
    @JvmStatic
    fun getBundle(bundle: PersistableBundle?, key: String, protocol: io.renbeza.client.meta.message.Protocol): PersistableBundle? =
        bundle?.getPersistableBundle(key)

    /** The id of the request a (page) request id refers to: its uuid. */
    @JvmStatic
    fun idOf(requestId: String): String = requestId.substringBefore('#')

    /** The request code of a request id, as sent in the header. */
    @JvmStatic
    fun requestCode(id: RequestId): Int? = id.code?.toBundle()
}

operator fun <T> PersistableBundle.get(key: Key2<T>?): T? = Bundles.get(this, key)

operator fun PersistableBundle.get(index: Int): PersistableBundle? = Bundles.getAt(this, index)

fun <T> PersistableBundle.get(key: String, type: Class<T>): T? = Bundles.getTyped(this, key, type)

operator fun <T> PersistableBundle.set(key: Key2<T>, value: T?) = Bundles.put(this, key.key, value)

operator fun PersistableBundle.set(key: String, value: Any?) = Bundles.put(this, key, value)

operator fun PersistableBundle.set(index: Int, value: PersistableBundle?) = Bundles.put(this, index.toString(), value)

/** A bundle of a message with the protocol it was written in. */
class BundleSource(val data: PersistableBundle, val protocol: ProtocolVersion) {

    fun bundle(key: Key2<PersistableBundle>?): PersistableBundle? = data[key]

    fun <T> message(subKey: Key2<PersistableBundle>, messageKey: Key2<T>): T? = bundle(subKey)?.get(messageKey)

    override fun toString(): String = "BundleSource($protocol, ${data.keySet()})"
}
