package com.torsabex.quanticpos.printer

import JALDAZA.JALDAZA_2
import com.torsabex.quanticpos.helpers.MPSNBCTextColor
import com.torsabex.quanticpos.model.MPPrinterObject

/**
 * The kitchen ticket of a job for an SNBC printer: each line is printed as a raster image line,
 * then the paper is cut.
 */
object MPSNBCImpactData {

    private const val pageWidth = 500

    fun parseTableOrderDataWithOrder(obj: MPPrinterObject, printerObj: JALDAZA_2) {
        val lines = MPThermalTicketData.ticketLines(obj)
        if (lines.isEmpty()) return
        printerObj.imageStandardModeRasterPrint(MPThermalTicketData.ticketBitmap(lines, pageWidth), pageWidth, 0)
        printerObj.systemCutPaper(66, 20)
    }

    /** One line of text as an image line; Red (the highlight colour) prints it bold. */
    fun addImpactText(printerObj: JALDAZA_2, text: String, color: MPSNBCTextColor = MPSNBCTextColor.Black) {
        val line = MPThermalTicketData.TicketLine(text, bold = color == MPSNBCTextColor.Red)
        printerObj.imageStandardModeRasterPrint(MPThermalTicketData.ticketBitmap(listOf(line), pageWidth), pageWidth, 0)
    }
}
