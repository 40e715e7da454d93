package com.jalvonor.valorvp500sdk

import com.newland.nsdk.core.api.internal.emvl2.type.publickey
import com.newland.sdk.emvl3.api.internal.EmvL3
import com.newland.sdk.emvl3.internal.transaction.EmvL3Impl

/**
 * Owns the terminal's EMV L3 kernel and the CA public key of the PIN request under way.
 */
class EmvManager private constructor() {
    private val emvL3: EmvL3 = EmvL3Impl()

    @JvmField
    var publicKeyInfo: publickey? = null

    fun getEmvL3(): EmvL3 = emvL3

    fun getEmvProcessor(): EmvL3 = emvL3

    companion object {
        private val instance = EmvManager()

        @JvmStatic
        fun getInstance(): EmvManager = instance
    }
}
