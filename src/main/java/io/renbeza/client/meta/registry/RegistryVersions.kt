package io.renbeza.client.meta.registry

import io.renbeza.client.meta.codec.ProtocolVersion
import io.renbeza.client.meta.mapping.Protocols

object RegistryVersions {
    /** From this version on, the Renbeza app needs a configured store for every request. */
    @JvmStatic
    fun configurationVersion(): ProtocolVersion = Protocols.CAPABILITIES
}
