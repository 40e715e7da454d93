package io.renbeza.client

/**
 * A Renbeza app by name, target and variant; the package of a sandbox app carries a suffix.
 */
data class RenbezaTargetApp(val name: String, val target: RenbezaTarget, val variant: String? = null) {

    val packageName: String get() = if (target == RenbezaTarget.SANDBOX) "$name.sandbox" else name

    val app: String get() = if (variant == null) packageName else "$packageName:$variant"
}

/** A key that identifies one login, handed to the credentials callback. */
data class RenbezaKey(val id: String)
