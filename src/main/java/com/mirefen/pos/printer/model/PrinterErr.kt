/*
 * Immutable record pairing a numeric error code and its message with a brand string.
 */
package com.mirefen.pos.printer.model

data class PrinterErr(val code: Int, val message: String, val brand: String)
