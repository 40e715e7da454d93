/*
 * Wraps the pinpad SDK behind a PinpadManager: DUKPT encryption and decryption with key slot 98,
 * starting and cancelling PIN entry, reading the PIN-block key for a processor, and setting the
 * key layout. Each instance builds its own PinpadManager, and every operation goes through that
 * manager's crypto and pinpad handles and its key selection. getPinBlockHex and requestPin map a
 * processor type to a key slot with the same table, so both must be changed together. The encrypt,
 * decrypt, cancel and layout methods catch NSDKException and return null or false with a log line
 * instead of throwing.
 */
package com.jalvonor.valorvp500sdk

import android.util.Log
import com.newland.nsdk.core.api.common.crypto.CipherType
import com.newland.nsdk.core.api.common.crypto.PaddingMode
import com.newland.nsdk.core.api.common.exception.NSDKException
import com.newland.nsdk.core.api.common.keymanager.KeyType
import com.newland.nsdk.core.api.common.keymanager.KeyUsage
import com.newland.nsdk.core.api.common.keymanager.SymmetricKey
import com.newland.sdk.emvl3.api.common.util.BytesUtils

class PinpadEncryptor {
    /**
     * Public and mutable, so a caller can replace the manager; each method reads it at the moment
     * it is called.
     */
    var manager: PinpadManager

    init {
        manager = PinpadManager()
    }

    /**
     * Returns the DUKPT CBC ciphertext of data, or null when data is empty, when the SDK returns
     * null or empty output, or when the SDK throws NSDKException. PaddingMode.NONE is passed, so
     * no padding is added here.
     */
    fun encryptData(data: ByteArray): ByteArray? {
        var result: ByteArray? = null

        if (data.isEmpty()) {
            return result
        }

        // Slot 98 is selected on the manager, and the key object built below names the same slot.
        manager.selectKey(98)
        val key = SymmetricKey()
        key.setKeyID(98.toByte())
        key.setKeyType(KeyType.DES)
        val logger = PinpadManager.logger
        logger.logInfo("BPinpad", "encryptData",
            String.format("[NSDK InternalPinpad]--encrypt DUKPT data(data key index = %d).", 98))
        key.setKeyUsage(KeyUsage.DUKPT)
        val cipherType = CipherType.DUKPT_CBC_BOTH
        // Eight-byte initial vector handed to the cipher as it is, the same one decryptData uses.
        var initiativeBytes: ByteArray = byteArrayOf(0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00)

        try {
            val encryptedData = manager.crypto.encrypt(key, cipherType, PaddingMode.NONE, initiativeBytes, data).data
            if ((encryptedData == null) || (encryptedData.isEmpty())) {
                logger.logInfo("BPinpad","encryptData","[NSDK InternalPinpad]--encrypt data failed.")
            } else {
                logger.logInfo("BPinpad","encryptData","[NSDK InternalPinpad]--encrypt data success.")
                result = encryptedData
            }
        } catch (e: NSDKException) {
            // tag is the calling file name without its extension
            val fileName = Thread.currentThread().stackTrace[5].fileName
            // Reads frame 5 of the current stack. A file name of 5 characters or fewer is replaced
            // by a single space in the log tag.
            val caller = if (fileName != null && fileName.length > 5) fileName.substringBeforeLast(".") else " "
            Log.i("$caller:encryptData", "[NSDK InternalPinpad]--encrypt data failed.")
        }
        return result
    }

    /**
     * Returns true when the SDK accepted the cancel request and false when it threw NSDKException.
     */
    fun cancelPinInput(): Boolean {
        var result: Boolean = false
        try {
            val fileName = Thread.currentThread().stackTrace[5].fileName
            val caller = if (fileName != null && fileName.length > 5) fileName.substringBeforeLast(".") else " "
            Log.i("$caller:cancelPinInput", "[NSDK InternalPinpad]--cancel pinpad.")
            manager.pinpad.cancelPINEntry()
            result = true
        } catch (e: NSDKException) {
            val fileName = Thread.currentThread().stackTrace[5].fileName
            val caller = if (fileName != null && fileName.length > 5) fileName.substringBeforeLast(".") else " "
            Log.i("$caller:cancelPinInput", "[NSDK InternalPinpad]--cancel pinpad failed.")
        }

        return result
    }

    /**
     * Uses the same slot, key type, cipher mode, padding and IV as encryptData, but does not call
     * manager.selectKey before decrypting. Returns null on empty input, on empty SDK output or on
     * NSDKException.
     */
    fun decryptData(data: ByteArray): ByteArray? {
        var result: ByteArray? = null

        if (data.isEmpty()) {
            return result
        }

        val key = SymmetricKey()
        key.setKeyID(98.toByte())
        key.setKeyType(KeyType.DES)
        val logger = PinpadManager.logger
        logger.logInfo("BPinpad", "encryptData",
            String.format("[NSDK InternalPinpad]--encrypt DUKPT data(data key index = %d).", 98))
        key.setKeyUsage(KeyUsage.DUKPT)
        val cipherType = CipherType.DUKPT_CBC_BOTH
        var initiativeBytes: ByteArray = byteArrayOf(0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00)

        try {
            val decryptedData = manager.crypto.decrypt(key, cipherType, PaddingMode.NONE, initiativeBytes, data).data
            if ((decryptedData == null) || (decryptedData.isEmpty())) {
                logger.logInfo("BPinpad","decryptData","[NSDK InternalPinpad]--decrypt data failed.")
            } else {
                logger.logInfo("BPinpad","decryptData","[NSDK InternalPinpad]--decrypt data success.")
                result = decryptedData
            }
        } catch (e: NSDKException) {
            val fileName = Thread.currentThread().stackTrace[5].fileName
            val caller = if (fileName != null && fileName.length > 5) fileName.substringBeforeLast(".") else " "
            Log.i("$caller:decryptData", "[NSDK InternalPinpad]--decrypt data failed.")
        }
        return result
    }

    /**
     * Maps processorType to a key slot, reads that slot's key bytes from the manager and returns
     * them as a BCD-decoded string. Example: TransactionConstants.fdBp gives slot 68, while a type
     * that matches no branch keeps slot 1.
     */
    fun getPinBlockHex(processorType: Int, layoutSwitch: Boolean): String {
        // key slot index used for each processor
        var selectValue: Int = 1

        if (processorType == TransactionConstants.tsysProcessor) {
            selectValue = 67
        } else if ((processorType == TransactionConstants.fd) || (processorType == TransactionConstants.fdCn) ||
                (processorType == TransactionConstants.fdNv)) {
            selectValue = 66
        } else if (processorType == TransactionConstants.fdBp) {
            selectValue = 68
        } else if (processorType == TransactionConstants.posLition) {
            selectValue = 69
        } else if (processorType == TransactionConstants.epx) {
            selectValue = 70
        } else if (processorType == TransactionConstants.worldpay) {
            selectValue = 71
        } else if (processorType == TransactionConstants.fenterio) {
            selectValue = 73
        }

        // Example: posLition first maps to slot 69, but with layoutSwitch true this step moves it
        // to 66.
        if (processorType == TransactionConstants.posLition && layoutSwitch) {
            selectValue = 66
        }

        var pinBlockKey: ByteArray? = manager.getKeyBytes(selectValue)
        return BytesUtils.bcdToString(pinBlockKey)
    }

    /**
     * Passes the touch and key layouts to the SDK's initKeyLayout with the last flag false and
     * returns its result, or null when NSDKException is thrown.
     */
    fun setPinpadLayout(senselayout: ByteArray?, keylayout: ByteArray?): ByteArray? {
        var layout: ByteArray? = null
        try {
            PinpadManager.logger.logDebug("setPinpadLayout","[NSDK InternalPinpad]--init key layout.")
            layout = manager.pinpad.initKeyLayout(senselayout, keylayout, false)
        } catch (e: NSDKException) {
            val fileName = Thread.currentThread().stackTrace[5].fileName
            val caller = if (fileName != null && fileName.length > 5) fileName.substringBeforeLast(".") else " "
            Log.i("$caller:setPinpadLayout", "[NSDK InternalPinpad]--init key layout failed.")
            layout = null
        }
        return layout
    }

    /**
     * Selects the processor's key slot and starts PIN entry on the manager. The outcome reaches
     * the listener, since this method returns nothing itself. Its slot table matches
     * getPinBlockHex, with isBaidu in the place of layoutSwitch.
     */
    fun requestPin(isOnline: Boolean,
                   cardNo: String?, isBaidu: Boolean, processorType: Int, layoutValue: Int, timeout: Int, listener: ProcessCallback?
    ) {

        // key slot index used for each processor
        var selectValueInternal: Int = 1

        if (processorType == TransactionConstants.tsysProcessor) {
            selectValueInternal = 67
        } else if ((processorType == TransactionConstants.fd) || (processorType == TransactionConstants.fdCn) ||
                (processorType == TransactionConstants.fdNv)) {
            selectValueInternal = 66
        } else if (processorType == TransactionConstants.fdBp) {
            selectValueInternal = 68
        } else if (processorType == TransactionConstants.posLition) {
            selectValueInternal = 69
        } else if (processorType == TransactionConstants.epx) {
            selectValueInternal = 70
        } else if (processorType == TransactionConstants.worldpay) {
            selectValueInternal = 71
        } else if (processorType == TransactionConstants.fenterio) {
            selectValueInternal = 73
        }

        if (processorType == TransactionConstants.posLition && isBaidu) {
            selectValueInternal = 66
        }

        // If timeout <= 0, set default value 30 s
        val timeoutTemp = if (timeout <= 0) 30 else timeout
        manager.selectKey(selectValueInternal)
        // When layoutValue is 1, a leading 0 is added to the byte list passed as posInput; any
        // other value keeps the shorter list.
        var posInput = byteArrayOf(4, 5, 6, 7, 8, 9, 10, 11, 12)
        if (layoutValue == 1) {
            posInput = byteArrayOf(0, 4, 5, 6, 7, 8, 9, 10, 11, 12)
        }
        manager.startPinEntry(isOnline, selectValueInternal, cardNo, posInput, timeoutTemp, listener);
    }
}
