package io.renbeza.client.meta.platform.protocol

/** Keys of the header bundles the Renbeza app answers with. */
object MessageKeys {

    const val OPTIONS = "options"

    object Options {
        const val LOCALE = "locale"
    }
}
