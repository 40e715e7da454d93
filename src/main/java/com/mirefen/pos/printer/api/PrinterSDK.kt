/*
 * Wraps one PrinterAdapter and forwards most calls to it unchanged. Only connect adds logic: it
 * requires the adapter both to connect and to report online, and records its own error when either
 * step fails. The discovery calls pass the application context down rather than the caller's
 * context.
 */
package com.mirefen.pos.printer.api

import android.content.Context
import android.graphics.Bitmap

import com.mirefen.pos.printer.PrinterDiscoveryListener
import com.mirefen.pos.printer.data.Receipt
import com.mirefen.pos.printer.data.ReceiptWithData
import com.mirefen.pos.printer.enums.PrinterState
import com.mirefen.pos.printer.model.PrinterError

class PrinterSDK(private val adapter: PrinterAdapter) {
    /**
     * Set only by connect, and it takes precedence over adapter.lastError in getLastError.
     */
    private var lastError: PrinterError? = null

    /**
     * A connect that succeeds but finds the printer offline returns false with OFFLINE, so callers
     * can tell the two failures apart.
     */
    fun connect(target: String? = null): Boolean {
        val connected = adapter.connect(target)
        if (!connected) {
            lastError = PrinterError.CONNECTION_FAILED
            return false
        }
        if (!adapter.isOnline()) {
            lastError = PrinterError.OFFLINE
            return false
        }
        lastError = null
        return true
    }

    fun disconnect() = adapter.disconnect()

    fun print(data: String): PrinterState = adapter.print(data)

    /**
     * After a successful connect this field is null, so the adapter's own error shows through; a
     * failed connect's error stays here until the next connect, even if later adapter calls fail.
     */
    fun getLastError(): PrinterError? = lastError ?: adapter.lastError

    fun isOnline(): Boolean = adapter.isOnline()

    fun printText(text: String): Boolean = adapter.printText(text)

    fun printReceipt(receipt: Receipt): Boolean = adapter.printReceipt(receipt)

    fun printReceiptWithData(receipt: ReceiptWithData): Boolean = adapter.printReceiptWithData(receipt)

    fun printImage(image: Bitmap, width: Int, height: Int): Boolean = adapter.printImage(image, width, height)

    fun printBarcode(data: String, type: Int, width: Int, height: Int): Boolean =
        adapter.printBarcode(data, type, width, height)

    fun printQRCode(data: String, size: Int): Boolean = adapter.printQRCode(data, size)

    fun startMonitoring() = adapter.startMonitoring()

    fun stopMonitoring() = adapter.stopMonitoring()

    /**
     * Passing applicationContext keeps the adapter from holding on to an Activity past its
     * lifetime.
     */
    fun startDiscovery(context: Context, listener: PrinterDiscoveryListener) {
        adapter.startDiscovery(context.applicationContext, listener)
    }

    fun restartDiscovery(context: Context) {
        adapter.restartDiscovery(context.applicationContext)
    }

    fun stopDiscovery() = adapter.stopDiscovery()
}
