package com.mirefen.pos.printer.data

import com.mirefen.pos.printer.model.PrinterModel

/**
 * Simulación de repositorio para fuentes de datos de impresoras.
 */
object PrinterRepository {
    /**
     * Builds a new fixed list on every call. No entry supports colour.
     */
    fun getAvailablePrinters(): List<PrinterModel> {
        return listOf(
            PrinterModel(
                modelName = "Epson-TM-T20",
                manufacturer = "Epson",
                supportsColor = false,
            ),
            PrinterModel(
                modelName = "Star-TSP",
                manufacturer = "Star Micronics",
                supportsColor = false,
            )
        )
    }
}
