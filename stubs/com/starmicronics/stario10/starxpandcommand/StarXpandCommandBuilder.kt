// Stand-in for the Star Micronics StarIO10 SDK's command builders (no registry this build reaches
// serves it). Each builder collects its actions as JSON; getCommands returns the whole job.
package com.starmicronics.stario10.starxpandcommand

import com.starmicronics.stario10.starxpandcommand.drawer.OpenParameter
import com.starmicronics.stario10.starxpandcommand.printer.BarcodeParameter
import com.starmicronics.stario10.starxpandcommand.printer.CutType
import com.starmicronics.stario10.starxpandcommand.printer.ImageParameter
import com.starmicronics.stario10.starxpandcommand.printer.QRCodeParameter
import org.json.JSONArray
import org.json.JSONObject

class StarXpandCommandBuilder {
    private val documents = JSONArray()

    fun addDocument(document: DocumentBuilder): StarXpandCommandBuilder = apply { documents.put(document.json) }

    fun getCommands(): String = JSONObject().put("documents", documents).toString()
}

class DocumentBuilder {
    internal val json = JSONArray()

    fun addPrinter(printer: PrinterBuilder): DocumentBuilder = apply { json.put(JSONObject().put("printer", printer.actions)) }

    fun addDrawer(drawer: DrawerBuilder): DocumentBuilder = apply { json.put(JSONObject().put("drawer", drawer.actions)) }
}

class PrinterBuilder {
    internal val actions = JSONArray()

    private fun action(name: String, vararg values: Pair<String, Any>) = apply {
        val action = JSONObject().put("action", name)
        values.forEach { (key, value) -> action.put(key, value) }
        actions.put(action)
    }

    fun actionPrintText(text: String): PrinterBuilder = action("printText", "text" to text)

    fun actionCut(type: CutType): PrinterBuilder = action("cut", "type" to type.name)

    fun actionPrintQRCode(parameter: QRCodeParameter): PrinterBuilder =
        action("printQRCode", "content" to parameter.content, "cellSize" to parameter.cellWidth)

    fun actionPrintImage(parameter: ImageParameter): PrinterBuilder =
        action("printImage", "width" to parameter.width, "height" to parameter.image.height)

    fun actionPrintBarcode(parameter: BarcodeParameter): PrinterBuilder =
        action("printBarcode", "content" to parameter.content, "symbology" to parameter.symbology.name, "height" to parameter.barHeight)
}

class DrawerBuilder {
    internal val actions = JSONArray()

    fun actionOpen(parameter: OpenParameter): DrawerBuilder = apply {
        actions.put(JSONObject().put("action", "open").put("channel", parameter.drawerChannel.name))
    }
}
