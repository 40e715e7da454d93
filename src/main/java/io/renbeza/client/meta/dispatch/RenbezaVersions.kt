package io.renbeza.client.meta.dispatch

import io.renbeza.client.meta.info.VersionInfo

/** Versions of the Renbeza app and what they changed. */
object RenbezaVersions {
    /** From this version on, the app switches back after 3s at the least, and knows the request's language. */
    @JvmField val SWITCH_BACK_3S = VersionInfo(2, 4, "release", 0)

    /** From this version on, the app switches back after 1s at the least. */
    @JvmField val SWITCH_BACK_1S = VersionInfo(3, 0, "release", 0)
}
