package com.torsabex.quanticpos.printer

import com.epson.epos2.Epos2Exception
import com.epson.epos2.printer.Printer
import com.torsabex.quanticpos.model.MPPrinterObject

/**
 * The kitchen ticket of a job for an Epson impact printer, as Epson print commands.
 */
object MPEpsonImpactData {

    /** Adds the ticket to the printer's command buffer; first is false when a command fails. */
    fun parseTableOrderDataWithOrder(obj: MPPrinterObject, printer: Printer): Pair<Boolean, Printer> {
        return try {
            for (line in MPThermalTicketData.ticketLines(obj, MPEpsonImpactDataCartComparator())) {
                printer.addTextAlign(if (line.centered) Printer.ALIGN_CENTER else Printer.ALIGN_LEFT)
                printer.addText(line.text + "\n")
            }
            printer.addFeedLine(3)
            printer.addCut(Printer.CUT_FEED)
            Pair(true, printer)
        } catch (e: Epos2Exception) {
            Pair(false, printer)
        }
    }
}
