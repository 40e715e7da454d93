package io.renbeza.client.meta.mapping

import io.renbeza.client.meta.codec.ProtocolVersion

/** The protocol versions and what each added. */
object Protocols {
    @JvmField val BASE = ProtocolVersion(1)
    @JvmField val EXTENDED_TYPES = ProtocolVersion(2)
    @JvmField val LOGIN_PRIVILEGE = ProtocolVersion(3)
    @JvmField val SDK_INFO = ProtocolVersion(4)
    @JvmField val CAPABILITIES = ProtocolVersion(5)
    @JvmField val SUPPORTABILITY = ProtocolVersion(6)

    /** The version this client speaks. */
    @JvmField val CURRENT = SUPPORTABILITY
}

object EnumParser {

    /** The constant of [type] named [name], ignoring case; null for an unknown name. */
    @JvmStatic
    fun <T> parse(name: String, type: Class<T>): T? =
        type.enumConstants?.firstOrNull { (it as Enum<*>).name.equals(name.trim(), ignoreCase = true) }
}
