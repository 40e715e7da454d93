package io.renbeza.client.meta.common

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** A value known by its name. */
interface Named {
    val name: String
}

/**
 * The Renbeza app's clock against the device's: [skew] is how far the server runs ahead.
 */
class ClockSync(private val serverTime: Long, private val deviceTime: Long, private val timeZone: TimeZone = TimeZone.getDefault()) {

    fun serverTime(): Long = serverTime
    fun deviceTime(): Long = deviceTime
    fun skew(): Long = serverTime - deviceTime
    fun estimatedTime(): Long = System.currentTimeMillis() + skew()
    fun timeZone(): TimeZone = timeZone

    companion object {
        /** The date in ISO 8601 UTC, e.g. 2024-05-01T12:00:00.000Z. */
        @JvmStatic
        fun formatUtc(date: Date): String =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)
    }
}
