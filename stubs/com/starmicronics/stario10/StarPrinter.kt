// Stand-in for the Star Micronics StarIO10 SDK (no registry this build reaches serves it; the
// device is not rebuilt): a printer that opens without a device and keeps every job it is sent.
package com.starmicronics.stario10

import android.content.Context
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import java.util.Collections

enum class InterfaceType { Lan, Bluetooth, Usb }

class StarConnectionSettings(val interfaceType: InterfaceType, val identifier: String)

class StarSpoolJobSettings(val isRetryEnabled: Boolean, val timeout: Int, val note: String)

class StarPrinterStatus(val hasError: Boolean, val paperEmpty: Boolean)

open class StarIO10Exception(message: String) : Exception(message)

class StarIO10NotFoundException(message: String) : StarIO10Exception(message)

class StarPrinter(val connectionSettings: StarConnectionSettings, context: Context) {

    private var open = false

    fun openAsync(): Deferred<Unit> {
        if (connectionSettings.identifier.isBlank()) {
            return failed(StarIO10NotFoundException("No printer at \"${connectionSettings.identifier}\""))
        }
        open = true
        return CompletableDeferred(Unit)
    }

    fun closeAsync(): Deferred<Unit> {
        open = false
        return CompletableDeferred(Unit)
    }

    fun getStatusAsync(): Deferred<StarPrinterStatus> =
        if (open) CompletableDeferred(StarPrinterStatus(hasError = false, paperEmpty = false))
        else failed(StarIO10Exception("Printer is not open"))

    /** Keeps the commands in SENT and answers the job's number. */
    fun printAsync(commands: String, settings: StarSpoolJobSettings? = null): Deferred<Int> {
        if (!open) return failed(StarIO10Exception("Printer is not open"))
        SENT.add(commands)
        return CompletableDeferred(SENT.size)
    }

    private fun <T> failed(e: Exception): Deferred<T> = CompletableDeferred<T>().apply { completeExceptionally(e) }

    companion object {
        /** Every job sent to any printer, in order. */
        @JvmField
        val SENT: MutableList<String> = Collections.synchronizedList(mutableListOf())
    }
}
