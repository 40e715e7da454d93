package io.renbeza.client.meta.core

import io.renbeza.client.Action
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.Privilege
import io.renbeza.client.Readiness
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Store
import io.renbeza.client.meta.codec.ProtocolVersion
import io.renbeza.client.transaction.TippingVariant
import java.util.Locale

/** The terminal configuration the Renbeza app runs with. */
data class Terminal(val configId: String, val terminalId: String?)

/**
 * What the Renbeza app reported of itself with an answer: its login and store, terminal,
 * privileges, schemes, locales, tipping variants and the request types it supports. [flags] marks
 * the values that were missing and defaulted.
 */
class Capabilities(
    val client: MetaClient,
    val id: String?,
    val name: String?,
    val protocol: ProtocolVersion,
    val descriptor: RenbezaAppDescriptor?,
    val explicitPrivileges: Boolean?,
    val active: Boolean?,
    val store: Store?,
    val terminal: Terminal?,
    val flags: Int,
    val privileges: Set<Privilege>,
    val defaultScheme: Scheme?,
    val schemes: List<Scheme>,
    val locales: List<Locale>,
    val tippingVariants: List<TippingVariant>,
    val types: Set<Int>,
    val compatibilities: Map<Class<out Action<*>>, ClientCompatibility>
) {
    val terminalConfigId: String? get() = terminal?.configId

    /** The action types the Renbeza app reported and how far it supports them. */
    val supportedActions: Map<Class<out Action<*>>, ClientCompatibility> get() = compatibilities

    val sdkVersion: ProtocolVersion get() = protocol

    /** The Renbeza app that reported these capabilities. */
    val app: RenbezaAppDescriptor get() = descriptor ?: throw IllegalStateException("no Renbeza app descriptor: $this")

    /** Authenticated while a login is active, configured once a store is set. */
    val readiness: Readiness get() = Readiness(authenticated = active == true, configured = store != null)

    override fun toString(): String = "Capabilities(store=$store, terminal=$terminalConfigId, ${readiness.describe()}, privileges=$privileges)"
}
