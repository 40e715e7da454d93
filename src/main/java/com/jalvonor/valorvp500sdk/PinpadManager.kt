package com.jalvonor.valorvp500sdk

import com.newland.nsdk.core.api.common.exception.NSDKException
import com.newland.nsdk.core.api.common.keymanager.DUKPTKey
import com.newland.nsdk.core.api.common.keymanager.KeyInfoID
import com.newland.nsdk.core.api.common.keymanager.KeyType
import com.newland.nsdk.core.api.common.keymanager.KeyUsage
import com.newland.nsdk.core.api.internal.crypto.Crypto
import com.newland.nsdk.core.api.internal.keymanager.KeyManager
import com.newland.nsdk.core.api.internal.pinentry.PINEntry
import com.newland.nsdk.core.internal.NSDKModuleManagerImpl

/**
 * The terminal's PIN pad, crypto engine and key store as PinpadEncryptor uses them. selectKey
 * picks the DUKPT slot that the next PIN entry encrypts with.
 */
class PinpadManager {
    val pinpad: PINEntry = NSDKModuleManagerImpl.getInstance().getModule("PIN_ENTRY") as PINEntry
    val crypto: Crypto = NSDKModuleManagerImpl.getInstance().getModule("CRYPTO") as Crypto
    private val keyManager = NSDKModuleManagerImpl.getInstance().getModule("KEY_MANAGER") as KeyManager
    private var keyIndex = 0

    fun selectKey(index: Int) {
        keyIndex = index
    }

    /** The KSN of the DUKPT key in the slot, or null when the slot is empty. */
    fun getKeyBytes(index: Int): ByteArray? {
        val key = DUKPTKey()
        key.setKeyID(index.toByte())
        key.setKeyType(KeyType.DES)
        key.setKeyUsage(KeyUsage.DUKPT)
        return try {
            keyManager.getKeyInfo(KeyInfoID.KSN, key)
        } catch (e: NSDKException) {
            logger.logDebug("getKeyBytes", "no KSN in slot $index")
            null
        }
    }

    fun startPinEntry(
        isOnline: Boolean, index: Int, cardNo: String?, keyLayout: ByteArray, timeout: Int,
        listener: ProcessCallback?
    ) {
        selectKey(index)
        pinpad.startPINEntry(keyIndex, isOnline, cardNo, keyLayout, timeout, object : PINEntry.PINEntryListener {
            override fun onDigit(count: Int) { listener?.onProgress(count) }
            override fun onPINBlock(pinBlock: ByteArray?) { listener?.onResult(pinBlock) }
            override fun onCancel() { listener?.onCancel() }
            override fun onError(code: Int, message: String) { listener?.onError(code, message) }
        })
    }

    companion object {
        @JvmField
        val logger = AppLogger()
    }
}
