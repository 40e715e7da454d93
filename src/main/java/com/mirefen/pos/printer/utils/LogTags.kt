/*
 * Declares log tag strings for the printer SDK.
 */
package com.mirefen.pos.printer.utils

// Printer SDK
internal const val TAG_SDK = "PrinterCore"
internal const val TAG_PRINTER = "PrinterSDK"
internal const val TAG_DISCOVERY = "PrinterDiscovery"
