/*
 * Describes a printer model by name and manufacturer, with color support defaulting to false.
 */
package com.mirefen.pos.printer.model

data class PrinterModel(
    val modelName: String,
    val manufacturer: String,
    val supportsColor: Boolean = false
)
