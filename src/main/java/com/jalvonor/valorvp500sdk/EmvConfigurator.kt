package com.jalvonor.valorvp500sdk

import com.newland.sdk.emvl3.internal.transaction.EmvL3Impl

/**
 * Loads EMV configuration TLVs (hex) into the kernel: begin, one loadConfig per block, finish;
 * addKey loads a CA public key.
 */
class EmvConfigurator : CapkManager {
    private val kernel = EmvManager.getInstance().getEmvL3() as EmvL3Impl

    fun begin() = kernel.beginConfig()

    fun loadConfig(configHex: String, contact: Boolean, common: Boolean): Boolean =
        kernel.loadConfig(HexUtil.hexToBytes(configHex), contact, common)

    fun finish() = kernel.endConfig()

    override fun addKey(keyInfo: KeyInfo): Boolean =
        kernel.addCapk(HexUtil.hexToBytes(keyInfo.rid ?: ""), keyInfo.index, HexUtil.hexToBytes(keyInfo.modulus ?: ""),
            HexUtil.hexToBytes(keyInfo.exponent ?: ""), HexUtil.hexToBytes(keyInfo.hash ?: ""))
}
