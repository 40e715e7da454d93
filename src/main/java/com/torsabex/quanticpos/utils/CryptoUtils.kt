/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding, turning ciphertext into Base64 text and
 * back again. Every call builds the cipher afresh from the shared ENCRYPT_KEY and ENCRYPT_IV
 * fields, so they must hold the right bytes before any call. Errors come back as null instead of
 * being thrown. UUID string conversion is handed to KotlinFPE, built from the same key.
 */
package com.torsabex.quanticpos.utils

import android.util.Base64

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object CryptoUtils {
    /**
     * This is converted with the platform default charset. AES accepts only 16, 24 or 32 key
     * bytes; with any other length init throws and the caller gets null.
     */
    var ENCRYPT_KEY = ""
    /**
     * CBC requires exactly 16 IV bytes.
     */
    var ENCRYPT_IV = ""
    private const val TRANSFORMATION_KEY = "AES/CBC/PKCS5Padding"

    @JvmStatic
    fun encrypt(text: String?): String? {
        return try {
            val plainTextBytes = text?.toByteArray()
            val cipher = Cipher.getInstance(TRANSFORMATION_KEY)
            val keySpec = SecretKeySpec(ENCRYPT_KEY.toByteArray(), "AES")
            val iv = IvParameterSpec(ENCRYPT_IV.toByteArray())
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv)
            val encryptedValue64 = cipher.doFinal(plainTextBytes)
            val data64 = Base64.encode(encryptedValue64, Base64.DEFAULT)
            String(data64)
        } catch (e: Exception) {
            null
        }
    }

    fun decrypt(text: String?): String? {
        return try {
            val encrypted = Base64.decode(text, Base64.DEFAULT)
            val iv = ENCRYPT_IV.toByteArray()
            val cipher = Cipher.getInstance(TRANSFORMATION_KEY)
            val keySpec = SecretKeySpec(ENCRYPT_KEY.toByteArray(), "AES")
            val ivSpec = IvParameterSpec(iv)
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)
            val decrypted = cipher.doFinal(encrypted)
            String(decrypted)
        } catch (e: Exception) {
            null
        }
    }

    fun getEncryptedUUIDStringFrom(actualString: String): String? {
        return KotlinFPE(ENCRYPT_KEY).encrypt(actualString)
    }

    fun getDecryptedPublicUUIDStringFrom(actualString: String): String? {
        return KotlinFPE(ENCRYPT_KEY).decrypt(actualString)
    }
}
