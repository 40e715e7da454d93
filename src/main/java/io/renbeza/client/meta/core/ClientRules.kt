package io.renbeza.client.meta.core

import io.renbeza.client.ClientCompatibility
import io.renbeza.client.Privilege
import io.renbeza.client.domain.IntegratorEnvironment
import io.renbeza.client.meta.codec.ProtocolVersion
import io.renbeza.client.meta.mapping.Protocols
import io.renbeza.client.meta.merchant.Merchant
import java.util.Locale

object ClientRules {

    /** False when the Renbeza app reported the request's type as not supported. */
    @JvmStatic
    fun supportsRequest(capabilities: Capabilities?, request: ClientRequest?): Boolean {
        if (capabilities == null || request == null) return true
        return capabilities.compatibilities.entries.none { (type, compatibility) ->
            compatibility == ClientCompatibility.NONE && type.isAssignableFrom(request.actionType())
        }
    }

    /** The locale of the merchant's country when the locales lack it. */
    @JvmStatic
    fun preferredLocale(merchant: Merchant?, locales: List<Locale>): Locale? =
        merchant?.country?.locale()?.takeIf { it !in locales }
}

object DefaultPrivileges {

    /** Peers before the login privilege had login as part of config. */
    @JvmStatic
    fun forProtocol(protocol: ProtocolVersion): List<Privilege> =
        if (protocol < Protocols.LOGIN_PRIVILEGE) listOf(Privilege.CONFIG, Privilege.TRANSACTION)
        else listOf(Privilege.CONFIG, Privilege.LOGIN, Privilege.TRANSACTION)
}

object Environments {

    @JvmStatic
    fun code(environment: IntegratorEnvironment): Int = when (environment) {
        is IntegratorEnvironment.KotlinEnvironment -> 1
    }
}
