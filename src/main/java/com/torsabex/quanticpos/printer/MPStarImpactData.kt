package com.torsabex.quanticpos.printer

import com.starmicronics.starioextension.ICommandBuilder
import com.starmicronics.starioextension.StarIoExt
import com.torsabex.quanticpos.model.MPPrinterObject

/**
 * The kitchen ticket of a job for a Star printer, as Star commands: the ticket drawn as an image,
 * then a cut.
 */
object MPStarImpactData {

    /** The commands; null when the job has nothing to print. */
    fun parseTableOrderDataWithOrder(obj: MPPrinterObject, emulation: StarIoExt.Emulation): ByteArray? {
        val lines = MPThermalTicketData.ticketLines(obj, MPStarImpactDataCreateImpactItemListComparator())
        if (lines.isEmpty()) return null
        val builder = StarIoExt.createCommandBuilder(emulation)
        builder.beginDocument()
        builder.appendBitmap(MPThermalTicketData.ticketBitmap(lines, 576), false)
        builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed)
        builder.endDocument()
        return builder.commands
    }
}
