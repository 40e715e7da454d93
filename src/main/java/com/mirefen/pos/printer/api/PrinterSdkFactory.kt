/*
 * Builds a PrinterSDK for the configured brand. It sets up logging with the application context,
 * picks the matching adapter and initialises it. It throws instead of returning an SDK whose
 * adapter could not be chosen or set up.
 */
package com.mirefen.pos.printer.api

import android.content.Context

import com.mirefen.pos.printer.EPosPrinterAdapter
import com.mirefen.pos.printer.EpsonPrinterAdapter
import com.mirefen.pos.printer.StarPrinterAdapter
import com.mirefen.pos.printer.model.PrinterConfig
import com.mirefen.pos.printer.utils.LogUtils

object PrinterSdkFactory {
    fun create(context: Context, config: PrinterConfig): PrinterSDK {
        val ctx = context.applicationContext
        LogUtils.init(ctx)
        // The brand is trimmed and lowercased, so " Star " selects StarPrinterAdapter; a null
        // brand falls to else and throws with "null" in the message.
        val adapter = when (config.brand?.trim()?.lowercase()) {
            "epson", "epsonprinter" -> EpsonPrinterAdapter(ctx)
            "star", "starprinter" -> StarPrinterAdapter(ctx)
            "epos", "eposprinter" -> EPosPrinterAdapter(ctx)
            else -> throw IllegalArgumentException("Unsupported printer brand: ${config.brand}")
        }
        if (!adapter.initialize(ctx, config)) {
            throw IllegalStateException("Failed to initialize printer: ${config.brand}")
        }
        return PrinterSDK(adapter)
    }
}
