package com.jalvonor.valorvp500sdk

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import java.io.File

/**
 * The receipt being composed on paper-width rows. A row is drawn column by column and closed with
 * endLine; buildBitmap stacks the rows into one bitmap for the printer, and reset starts afresh.
 */
object PrintCanvas {
    const val PAPER_WIDTH = 384

    private class Cell(val text: String, val paint: Paint, val align: Paint.Align, val left: Int, val width: Int,
                       val reverse: Boolean, val image: Bitmap? = null)

    private val rows = mutableListOf<Bitmap>()
    private val cells = mutableListOf<Cell>()
    private var cursorX = 0
    private var typeface: Typeface = Typeface.MONOSPACE

    @JvmStatic
    fun getInstance(): PrintCanvas = this

    @JvmStatic
    fun setTypeface(typeface: Typeface) {
        this.typeface = typeface
    }

    fun loadFont(file: File): Boolean = try {
        typeface = Typeface.createFromFile(file)
        true
    } catch (e: Exception) {
        false
    }

    private fun paint(textSize: Float, bold: Boolean) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.textSize = textSize
        typeface = Typeface.create(this@PrintCanvas.typeface, if (bold) Typeface.BOLD else Typeface.NORMAL)
        color = Color.BLACK
    }

    /** A column of percent of the paper width; 0 takes the rest of the row. */
    fun drawColumn(text: String?, textSize: Float, bold: Boolean, align: Paint.Align, percent: Int, reverse: Boolean) {
        val width = if (percent <= 0) PAPER_WIDTH - cursorX else PAPER_WIDTH * percent / 100
        cells += Cell(text ?: "", paint(textSize, bold), align, cursorX, width, reverse)
        cursorX += width
    }

    fun endLine() {
        if (cells.isEmpty()) return
        val height = cells.maxOf { cell -> cell.image?.height ?: (cell.paint.fontSpacing.toInt() + 4) }
        val row = Bitmap.createBitmap(PAPER_WIDTH, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(row)
        canvas.drawColor(Color.WHITE)
        for (cell in cells) {
            val image = cell.image
            if (image != null) {
                val x = when (cell.align) {
                    Paint.Align.LEFT -> cell.left
                    Paint.Align.RIGHT -> cell.left + cell.width - image.width
                    else -> cell.left + (cell.width - image.width) / 2
                }
                canvas.drawBitmap(image, x.toFloat(), 0f, null)
                continue
            }
            if (cell.reverse) {
                canvas.drawRect(cell.left.toFloat(), 0f, (cell.left + cell.width).toFloat(), height.toFloat(),
                    Paint().apply { color = Color.BLACK })
                cell.paint.color = Color.WHITE
            }
            cell.paint.textAlign = cell.align
            val x = when (cell.align) {
                Paint.Align.LEFT -> cell.left
                Paint.Align.RIGHT -> cell.left + cell.width
                else -> cell.left + cell.width / 2
            }
            canvas.drawText(cell.text, x.toFloat(), -cell.paint.ascent() + 2, cell.paint)
        }
        rows += row
        cells.clear()
        cursorX = 0
    }

    fun drawTwoColumns(leftText: String?, rightText: String?, textSize: Float, bold: Boolean) {
        drawColumn(leftText, textSize, bold, Paint.Align.LEFT, 50, false)
        drawColumn(rightText, textSize, bold, Paint.Align.RIGHT, 0, false)
        endLine()
    }

    fun drawtext(text: String?, textSize: Float, bold: Boolean, align: Paint.Align) {
        drawColumn(text, textSize, bold, align, 0, false)
        endLine()
    }

    fun drawReverseText(text: String?, textSize: Float, bold: Boolean, align: Paint.Align) {
        drawColumn(text, textSize, bold, align, 0, true)
        endLine()
    }

    fun drawtextOffset(offsetY: Float, text: String?, textSize: Float, bold: Boolean, align: Paint.Align) {
        feed(offsetY)
        drawtext(text, textSize, bold, align)
    }

    /** An image scaled to percent of the paper width, placed in the row under way. */
    fun drawBitmap(bitmap: Bitmap, align: Paint.Align, percent: Int) {
        val width = PAPER_WIDTH * percent / 100
        val scaled = if (bitmap.width > width) {
            Bitmap.createScaledBitmap(bitmap, width, bitmap.height * width / bitmap.width, true)
        } else bitmap
        cells += Cell("", paint(0f, false), align, 0, PAPER_WIDTH, false, scaled)
    }

    /** Two cells side by side, each an image followed by its lines of text. */
    fun printImagePair(leftImage: Bitmap, leftLines: Array<String>, rightImage: Bitmap, rightLines: Array<String>,
                       textSize: Float) {
        val half = PAPER_WIDTH / 2
        val paint = paint(textSize, false)
        val lineHeight = paint.fontSpacing.toInt()
        val height = maxOf(leftImage.height, rightImage.height, lineHeight * maxOf(leftLines.size, rightLines.size))
        val row = Bitmap.createBitmap(PAPER_WIDTH, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(row)
        canvas.drawColor(Color.WHITE)
        for ((left, image, lines) in listOf(Triple(0, leftImage, leftLines), Triple(half, rightImage, rightLines))) {
            canvas.drawBitmap(image, left.toFloat(), 0f, null)
            lines.forEachIndexed { i, line ->
                canvas.drawText(line, (left + image.width + 4).toFloat(), -paint.ascent() + i * lineHeight, paint)
            }
        }
        rows += row
    }

    fun feed(height: Float) {
        if (height < 1f) return
        val blank = Bitmap.createBitmap(PAPER_WIDTH, height.toInt(), Bitmap.Config.ARGB_8888)
        blank.eraseColor(Color.WHITE)
        rows += blank
    }

    /** The rows so far as one bitmap, or null when nothing has been drawn. */
    fun buildBitmap(): Bitmap? {
        if (rows.isEmpty()) return null
        val receipt = Bitmap.createBitmap(PAPER_WIDTH, rows.sumOf { it.height }, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(receipt)
        var y = 0f
        for (row in rows) {
            canvas.drawBitmap(row, 0f, y, null)
            y += row.height
        }
        return receipt
    }

    fun reset() {
        rows.clear()
        cells.clear()
        cursorX = 0
    }
}
