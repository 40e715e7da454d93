package io.renbeza.client.domain

import io.renbeza.client.RenbezaKey

/**
 * Login credentials. The char arrays are the caller's and can be wiped after use (clobber).
 */
class RenbezaCredentials(
    val username: CharArray,
    val password: CharArray,
    val key: RenbezaKey? = null,
    val unlockToken: CharArray? = null
) {
    fun clear() {
        username.fill('\u0000')
        password.fill('\u0000')
        unlockToken?.fill('\u0000')
    }

    // The password and unlock token are never written out.
    override fun toString(): String = "RenbezaCredentials(${String(username)}, unlock=${unlockToken != null})"
}

/** The credentials with an unlock token, for a login that also unlocks the Renbeza app. */
operator fun RenbezaCredentials.plus(unlockToken: CharArray): RenbezaCredentials =
    RenbezaCredentials(username, password, key, unlockToken)
