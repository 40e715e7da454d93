package com.torsabex.quanticpos.elo.printer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.google.zxing.BarcodeFormat
import com.google.zxing.oned.Code128Writer
import com.starmicronics.stario.StarIOPort
import com.starmicronics.stario.StarIOPortException
import com.starmicronics.starioextension.ICommandBuilder
import com.starmicronics.starioextension.IConnectionCallback
import com.starmicronics.starioextension.StarIoExt
import com.torsabex.quanticpos.helpers.Results

/**
 * Prints on the Star printer built into an Elo station, at portName (found by getPrinterPortName).
 * Every job is built with the Star command builder and written in one checked block.
 */
class MPStarEloPrinterHelper(private val portName: String, private val ctx: Context) {

    /** The outcome of one job: result true with Results.Success, else false and the failing step. */
    interface SendCallback {
        fun onStatus(result: Boolean, communicateResult: Results?)
    }

    companion object {
        private const val portSettings = ""
        private const val timeoutMillis = 10000
        private val emulation = StarIoExt.Emulation.StarPRNT

        /** The port of the first Star printer on USB, or null when there is none. */
        fun getPrinterPortName(ctx: Context): String? = try {
            StarIOPort.searchPrinter("USB:").firstOrNull()?.portName
        } catch (e: StarIOPortException) {
            null
        }

        fun getDefaultSendCallback(): SendCallback = object : SendCallback {
            override fun onStatus(result: Boolean, communicateResult: Results?) {}
        }

        /** A test page: a short text line and a cut. */
        fun getTestPage(): ByteArray? {
            val builder = StarIoExt.createCommandBuilder(emulation)
            builder.beginDocument()
            builder.appendBitmap(textBitmap("Star printer test page", 576), false)
            builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed)
            builder.endDocument()
            return builder.commands
        }

        private fun textBitmap(text: String, width: Int): Bitmap {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.BLACK
                textSize = 28f
            }
            val bitmap = Bitmap.createBitmap(width, 48, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)
            canvas.drawText(text, 0f, 34f, paint)
            return bitmap
        }
    }

    private var port: StarIOPort? = null

    fun connect(callback: MPStarPrinterCallback?) {
        if (port != null) {
            callback?.onConnected(IConnectionCallback.ConnectResult.AlreadyConnected)
            return
        }
        try {
            port = StarIOPort.getPort(portName, portSettings, timeoutMillis)
            callback?.onConnected(IConnectionCallback.ConnectResult.Success)
        } catch (e: StarIOPortException) {
            callback?.onPrinterImpossible()
        }
    }

    fun disconnect(callback: MPStarPrinterCallback?) {
        try {
            port?.let { StarIOPort.releasePort(it) }
        } catch (e: StarIOPortException) {
        }
        port = null
        callback?.onDisconnected()
    }

    fun print(commands: ByteArray, callback: SendCallback?) = sendCommands(commands, callback)

    /** The image placed at offsetX, offsetY on a page of imageWidth x imageHeight. */
    fun printImage(bmp: Bitmap?, offsetX: Int, offsetY: Int, imageHeight: Int, imageWidth: Int, callback: SendCallback?) {
        if (bmp == null) {
            callback?.onStatus(false, Results.ErrorUnknown)
            return
        }
        val page = Bitmap.createBitmap(imageWidth + offsetX, imageHeight + offsetY, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(page)
        canvas.drawColor(Color.WHITE)
        canvas.drawBitmap(Bitmap.createScaledBitmap(bmp, imageWidth, imageHeight, true), offsetX.toFloat(), offsetY.toFloat(), null)
        sendCommands(build { appendBitmap(page, true) }, callback)
    }

    fun cutPaper(callback: SendCallback?) =
        sendCommands(build { appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed) }, callback)

    /** A Code 128 barcode of code, width dots per module and height dots high, with its text under it when showText. */
    fun printBarCode(code: String, showText: Boolean, width: Int, height: Int, callback: SendCallback?) {
        val matrix = Code128Writer().encode(code, BarcodeFormat.CODE_128, 0, height)
        val textHeight = if (showText) 32 else 0
        val bitmap = Bitmap.createBitmap(matrix.width * width, height + textHeight, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        for (x in 0 until matrix.width) {
            if (matrix[x, 0]) {
                for (dx in 0 until width) for (y in 0 until height) bitmap.setPixel(x * width + dx, y, Color.BLACK)
            }
        }
        if (showText) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.BLACK
                textSize = 24f
                textAlign = Paint.Align.CENTER
            }
            Canvas(bitmap).drawText(code, bitmap.width / 2f, (height + 26).toFloat(), paint)
        }
        sendCommands(build { appendBitmap(bitmap, false) }, callback)
    }

    /** Opens the cash drawer wired to the printer's first peripheral channel. */
    fun openDrawer(callback: SendCallback?) =
        sendCommands(build { appendPeripheral(ICommandBuilder.PeripheralChannel.No1) }, callback)

    private fun build(body: ICommandBuilder.() -> Unit): ByteArray {
        val builder = StarIoExt.createCommandBuilder(emulation)
        builder.beginDocument()
        builder.body()
        builder.endDocument()
        return builder.commands
    }

    private fun sendCommands(commands: ByteArray, callback: SendCallback?) {
        var step = Results.ErrorOpenPort
        try {
            val target = port ?: StarIOPort.getPort(portName, portSettings, timeoutMillis)
            port = target
            step = Results.ErrorBeginCheckedBlock
            target.beginCheckedBlock()
            step = Results.ErrorWritePort
            target.writePort(commands, 0, commands.size)
            step = Results.ErrorEndCheckedBlock
            target.endCheckedBlock()
            callback?.onStatus(true, Results.Success)
        } catch (e: StarIOPortException) {
            callback?.onStatus(false, step)
        }
    }
}
