/*
 * Defines the contract each brand backend meets; PrinterSdkFactory picks one by brand and calls
 * initialize on it once, and PrinterSDK then forwards the other calls to it.
 */
package com.mirefen.pos.printer.api

import android.content.Context
import android.graphics.Bitmap

import com.mirefen.pos.printer.PrinterDiscoveryListener
import com.mirefen.pos.printer.data.Receipt
import com.mirefen.pos.printer.data.ReceiptWithData
import com.mirefen.pos.printer.enums.PrinterState
import com.mirefen.pos.printer.model.PrinterConfig
import com.mirefen.pos.printer.model.PrinterError

/**
 * Brand-specific backend that PrinterSDK wraps. The Boolean results report success, and
 * lastError gives the cause of a failure (null when there is none).
 */
interface PrinterAdapter {
    /**
     * A false result makes PrinterSdkFactory throw, so no PrinterSDK is ever built around an
     * adapter that failed here.
     */
    fun initialize(context: Context, config: PrinterConfig?): Boolean
    /**
     * PrinterSDK calls isOnline right after a successful connect and counts an offline printer as
     * a failed connection.
     */
    fun connect(target: String?): Boolean
    fun disconnect()
    /**
     * Unlike the other print methods, this one reports a PrinterState rather than a Boolean.
     */
    fun print(data: String): PrinterState
    fun printText(text: String): Boolean
    fun printReceipt(receipt: Receipt): Boolean
    fun printReceiptWithData(receipt: ReceiptWithData): Boolean
    fun printImage(image: Bitmap, width: Int, height: Int): Boolean
    fun printBarcode(data: String, type: Int, width: Int, height: Int): Boolean
    fun printQRCode(data: String, size: Int): Boolean
    val lastError: PrinterError?
    fun isOnline(): Boolean
    fun startMonitoring()
    fun stopMonitoring()
    fun startDiscovery(context: Context, listener: PrinterDiscoveryListener?)
    fun restartDiscovery(context: Context)
    fun stopDiscovery()
}
