package io.renbeza.client.domain

import io.renbeza.client.RenbezaTarget

/**
 * The POS integration: its id and merchant, the secret it authenticates with, and the Renbeza app
 * target it works against.
 */
class Integrator(
    val id: String,
    val merchantId: String,
    val secret: CharArray,
    val target: RenbezaTarget = RenbezaTarget.PRODUCTION,
    val environment: IntegratorEnvironment = IntegratorEnvironment.KotlinEnvironment()
) {
    override fun toString(): String = "Integrator($id, $merchantId, $target)"
}

/** The environment the integration runs in, sent with each request. */
sealed class IntegratorEnvironment(val description: String) {
    class KotlinEnvironment(val buildNumber: String? = null) :
        IntegratorEnvironment("kotlin ${KotlinVersion.CURRENT}" + (buildNumber?.let { " ($it)" } ?: ""))
}
