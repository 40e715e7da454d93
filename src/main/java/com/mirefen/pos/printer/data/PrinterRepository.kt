package com.mirefen.pos.printer.data

import com.mirefen.pos.printer.model.PrinterModel

/**
 * Simulación de repositorio para fuentes de datos de impresoras.
 */
object PrinterRepository {
    /**
     * Builds a new fixed list on every call. No entry has isDefault set, so this list never marks
     * a default printer.
     */
    fun getAvailablePrinters(): List<PrinterModel> {
        return listOf(
            PrinterModel(
                id = "Epson-TM-T20",
                name = "Epson",
                isDefault = false,
            ),
            PrinterModel(
                id = "Star-TSP",
                name = "Star Micronics",
                isDefault = false,
            )
        )
    }
}
