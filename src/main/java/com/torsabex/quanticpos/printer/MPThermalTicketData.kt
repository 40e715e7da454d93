package com.torsabex.quanticpos.printer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.MPPrinterObject
import com.torsabex.quanticpos.model.datamodels.MPReceiptDM
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.cbmodels.CBCartModAssociation

/**
 * The kitchen ticket and item label of a print job, as text lines, receipt rows (for the on-screen copy)
 * and label-printer commands. The other printers' ticket builders use ticketLines and
 * ticketBitmap from here.
 */
object MPThermalTicketData {

    /** One line of a ticket; bold lines are the heading and the items. */
    data class TicketLine(val text: String, val bold: Boolean = false, val centered: Boolean = false)

    /** The job's items: the selected carts, else the order's carts not yet sent to the kitchen. */
    private fun carts(obj: MPPrinterObject): List<CBCart> {
        val all = obj.order?.checkList?.flatMap { it.cartList ?: emptyList() } ?: emptyList()
        val selected = obj.printObject?.printObject?.selectedCartIDList
        return if (!selected.isNullOrEmpty()) all.filter { selected.contains(it.cartID) }
        else all.filter { it.isClosed != 1 && it.sentToKitchen != 1 && it.isSent != 1 }
    }

    /** A modifier's name and quantity from its "id:name:quantity:price" parent. */
    private fun modifierText(mod: CBCartModAssociation, depth: Int): List<String> {
        val parts = mod.parent.split(":")
        val name = parts.getOrNull(1) ?: mod.parent
        val qty = parts.getOrNull(2)?.toDoubleOrNull() ?: 1.0
        val own = "  ".repeat(depth) + "- " + (if (qty != 1.0) "${formatQty(qty)} x " else "") + name
        return listOf(own) + (mod.child?.flatMap { modifierText(it, depth + 1) } ?: emptyList())
    }

    private fun formatQty(qty: Double): String = if (qty % 1.0 == 0.0) qty.toLong().toString() else qty.toString()

    /** The ticket: order number, service area, server and time, then each item with its modifiers and note. */
    fun ticketLines(obj: MPPrinterObject, comparator: Comparator<CBCart> = ImpactCartDateComparator()): List<TicketLine> {
        val order = obj.order ?: return emptyList()
        val lines = ArrayList<TicketLine>()
        lines.add(TicketLine("Order #${order.orderNumber.ifEmpty { order.refNumber }}", bold = true, centered = true))
        if (order.serviceAreaName.isNotEmpty()) lines.add(TicketLine(order.serviceAreaName, centered = true))
        order.customerName?.takeIf { it.isNotEmpty() }?.let { lines.add(TicketLine(it, centered = true)) }
        CouchbaseDBHelper.getEmployeeForEmpID(MPLocationManager.getLocationID(), order.createdBy)?.let {
            lines.add(TicketLine("Server: ${it.firstName} ${it.lastName}".trim()))
        }
        lines.add(TicketLine(MPUtility.getFormattedDateTime(MPUtility.getCurrentMilliSecond(), MPLocationManager.locationObject?.timezone)))
        lines.add(TicketLine("-".repeat(32)))
        for (cart in carts(obj).sortedWith(comparator)) {
            lines.add(TicketLine("${formatQty(cart.quantity ?: 1.0)} x ${cart.name ?: ""}", bold = true))
            cart.modifierList?.forEach { mod -> modifierText(mod, 1).forEach { lines.add(TicketLine(it)) } }
            cart.itemNote?.takeIf { it.isNotEmpty() }?.let { lines.add(TicketLine("  * $it")) }
        }
        return lines
    }

    /** The ticket drawn black on white, width dots wide. */
    fun ticketBitmap(lines: List<TicketLine>, width: Int): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = 26f
        }
        val lineHeight = 34
        val bitmap = Bitmap.createBitmap(width, lineHeight * (lines.size + 1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        lines.forEachIndexed { index, line ->
            paint.typeface = if (line.bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            paint.textAlign = if (line.centered) Paint.Align.CENTER else Paint.Align.LEFT
            val x = if (line.centered) width / 2f else 4f
            canvas.drawText(line.text, x, (lineHeight * (index + 1)).toFloat(), paint)
        }
        return bitmap
    }

    /** The lines as receipt rows, as the print preview shows them. */
    private fun rows(lines: List<TicketLine>): ArrayList<MPReceiptDM> = ArrayList(lines.map { line ->
        MPReceiptDM().apply {
            if (line.centered) {
                centerText = line.text
                centerBold = line.bold
                centerTextWidthPer = 1f
            } else {
                leftText = line.text
                leftBold = line.bold
                leftTextWidthPer = 1f
            }
        }
    })

    /** The kitchen ticket as receipt rows; null when the job has no order. */
    fun parseTableOrderDataWithOrder(obj: MPPrinterObject): ArrayList<MPReceiptDM>? {
        val lines = ticketLines(obj)
        return if (lines.isEmpty()) null else rows(lines)
    }

    /** The label's lines: the item, its modifiers, and whose order it is. */
    private fun labelLines(obj: MPPrinterObject): List<TicketLine> {
        val order = obj.order ?: return emptyList()
        val cart = carts(obj).firstOrNull() ?: return emptyList()
        val lines = ArrayList<TicketLine>()
        lines.add(TicketLine(cart.name ?: "", bold = true))
        cart.modifierList?.forEach { mod -> modifierText(mod, 0).forEach { lines.add(TicketLine(it)) } }
        cart.itemNote?.takeIf { it.isNotEmpty() }?.let { lines.add(TicketLine(it)) }
        lines.add(TicketLine("#${order.orderNumber.ifEmpty { order.refNumber }} ${order.customerName ?: ""}".trim()))
        return lines
    }

    /** The label as receipt rows, for the on-screen copy; null without an item. */
    fun parseLabelPrintData(obj: MPPrinterObject): ArrayList<MPReceiptDM>? {
        val lines = labelLines(obj)
        return if (lines.isEmpty()) null else rows(lines)
    }

    /** The label as TSPL commands for a Lyntek label printer (50 x 30 mm). */
    fun parseLabelPrintDataForLyntekPrinter(obj: MPPrinterObject): String? {
        val lines = labelLines(obj)
        if (lines.isEmpty()) return null
        val out = StringBuilder("SIZE 50 mm,30 mm\r\nGAP 2 mm,0\r\nCLS\r\n")
        lines.forEachIndexed { index, line ->
            val font = if (line.bold) "3" else "2"
            out.append("TEXT 10,${10 + index * 32},\"$font\",0,1,1,\"${line.text.replace("\"", "'")}\"\r\n")
        }
        out.append("PRINT 1\r\n")
        return out.toString()
    }

    /** The label as ZPL for a Zebra label printer. */
    fun parseLabelPrintDataForZebraPrinter(obj: MPPrinterObject?): String? {
        val lines = obj?.let { labelLines(it) } ?: return null
        if (lines.isEmpty()) return null
        val out = StringBuilder("^XA^CI28")
        lines.forEachIndexed { index, line ->
            val size = if (line.bold) 32 else 24
            out.append("^FO20,${20 + index * 36}^A0N,$size,$size^FD${line.text.replace("^", " ")}^FS")
        }
        out.append("^XZ")
        return out.toString()
    }
}
