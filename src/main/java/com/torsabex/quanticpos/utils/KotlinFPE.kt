/*
 * Builds a keyed one-to-one character substitution over a fixed alphabet, so an encrypted string
 * keeps its length and alphabet, plus a two-character suffix. The init block ranks every domain
 * character by its HMAC-SHA256 digest under the secret. It then fills encTable. encrypt looks
 * characters up in that table, and decrypt reads the inverse built from it.
 */
package com.torsabex.quanticpos.utils

import java.io.IOException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class KotlinFPE(
    private val secret: String,
    private val domain: CharArray = default_domain
) {
    private val encTable = mutableMapOf<Char, Char>()

    companion object {
        val default_domain = "1234567890-abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray()
    }

    init {
        // Each domain character is mapped to the character ranked at its position when sorted by HMAC
        val sorted = domain.map { it.toString() }
            .sortedBy { enc(it) }

        encTable.putAll(domain.indices.associate {
            domain[it] to sorted[it].last()
        })
    }

    private fun enc(text: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        val key = SecretKeySpec(secret.toByteArray(), "HmacSHA256")
        mac.init(key)
        val raw = mac.doFinal(text.toByteArray())
        // Each byte becomes two lowercase hex digits, so string order matches byte order.
        return raw.joinToString("") { "%02x".format(it) }
    }

    @Throws(IOException::class)
    private fun validate(text: String, result: String) {
        require(text.length == result.length) {
            "Some of the input characters are not in the cipher's domain: ${domain.joinToString("")}"
        }
    }

    fun encrypt(text: String): String {
        // mapNotNull drops characters outside the domain, which shortens the result; validate
        // rejects that by comparing lengths.
        val mapped = text.mapNotNull { encTable[it] }
            .joinToString("")
        validate(text, mapped)
        // decrypt strips these two characters with dropLast(2) before reversing the mapping.
        return mapped + "01"
    }

    fun decrypt(text: String): String {
        val cleaned = text.dropLast(2)
        return cleaned.toCharArray().map { decTable[it] }.joinToString("")
    }

    /**
     * Rebuilt from encTable on each access; it inverts exactly when the domain has no duplicate
     * characters, as in default_domain.
     */
    private val decTable: Map<Char, Char>
        get() = encTable.entries.associate { it.value to it.key }

}
