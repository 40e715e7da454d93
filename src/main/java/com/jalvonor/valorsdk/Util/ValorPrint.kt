/*
 * Builds a print image on the shared PrintCanvas singleton and hands it to a BitmapPrinter.
 * initPrinter must create the printer before print() can output anything. The draw, feed and font
 * methods only add to or configure the canvas. print() turns the accumulated canvas into a bitmap,
 * sends it, and then clears the canvas for the next job. Methods report the Int codes defined in
 * the companion object, and most draw calls return SUCCESS whatever they draw.
 */
package com.jalvonor.valorsdk.Util

import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Typeface
import android.util.Log
import com.jalvonor.valorsdk.ValorSDK
import com.jalvonor.valorvp500sdk.AppLogger
import com.jalvonor.valorvp500sdk.BitmapPrinter
import com.jalvonor.valorvp500sdk.PrintCanvas
import android.content.Context
import java.io.File

class ValorPrint {

    /**
     * Created by initPrinter and kept even when its status makes initPrinter report OUT_OF_PAPER;
     * while it is null, print() returns INIT_PRINTER_ERROR and leaves the canvas untouched.
     */
    var printer: BitmapPrinter? = null

    /**
     * Result codes: zero for success, a distinct negative value for each failure kind.
     */
    companion object {
        const val SUCCESS = 0
        const val OUT_OF_PAPER = -1
        const val INIT_PRINTER_ERROR = -2
        const val PRINT_DATA_ERROR = -3
        const val PRINT_NOT_SUPPORT = -4
    }

    /**
     * When the SDK reports no printer support, this returns before any printer is created, so a
     * later print() fails with INIT_PRINTER_ERROR.
     */
    fun initPrinter(): Int {
        if(!ValorSDK.IS_PRINTER_SUPPORT)
            return PRINT_NOT_SUPPORT;
        printer = BitmapPrinter()
        // Any nonzero printer status, not only a paper fault, is reported as OUT_OF_PAPER.
        return if (printer!!.statusCode == 0) {
            SUCCESS
        } else {
            OUT_OF_PAPER
        }
    }
    /**
     * Draws one row of up to four columns, with the text at index i taking width percents[i]. The
     * first column is left-aligned, inner ones are centred and the last is right-aligned, then the
     * line ends. For example, texts [Item, 2, 5.00] with percents [50, 20, 30] draws Item left in
     * 50, 2 centred in 20 and 5.00 right in 30. Null arrays, or arrays of different lengths,
     * return PRINT_DATA_ERROR.
     */
    fun drawMultitext(percents: IntArray?, texts: Array<String?>?, textSize: Float, bold: Boolean): Int {
        // Lengths must match
        if (percents == null || texts == null) return PRINT_DATA_ERROR
        if ((percents.size != texts.size)) return PRINT_DATA_ERROR
        val printCanvas = PrintCanvas.getInstance()!!
        var fontAlign = Paint.Align.CENTER
        var lastPercent = 0
        // An empty array also passes this check, so nothing is drawn and the when below never sees
        // size 0; a row where only some texts are null is still drawn.
        if(texts.all { it == null }) return SUCCESS
        // Each branch draws every column except the last and picks that last column's alignment
        // and width, which the shared call after the when then draws.
        when (texts.size) {
            1 -> {
                Log.d("BitmapDraw", texts[0].toString())
                // A single text is left-aligned, and its one column uses percents[0].
                fontAlign = Paint.Align.LEFT
                lastPercent = percents[0]
            }

            2 -> {
                Log.d("BitmapDraw", texts[0].toString() + " " + texts[1])
                printCanvas.drawColumn(texts[0],
                    textSize,
                    bold,
                    Paint.Align.LEFT,
                    percents[0],
                    false)
                fontAlign = Paint.Align.RIGHT
                lastPercent = percents[1]
            }

            3 -> {
                Log.d("BitmapDraw", texts[0].toString() + " " + texts[1] + " " + texts[2])
                printCanvas.drawColumn(texts[0],
                    textSize,
                    bold,
                    Paint.Align.LEFT,
                    percents[0],
                    false)
                printCanvas.drawColumn(texts[1],
                    textSize,
                    bold,
                    Paint.Align.CENTER,
                    percents[1],
                    false)
                fontAlign = Paint.Align.RIGHT
                lastPercent = percents[2]
            }

            4 -> {
                Log.d("BitmapDraw",
                    texts[0].toString() + " " + texts[1] + " " + texts[2] + " " + texts[3])
                printCanvas.drawColumn(texts[0],
                    textSize,
                    bold,
                    Paint.Align.LEFT,
                    percents[0],
                    false)
                printCanvas.drawColumn(texts[1],
                    textSize,
                    bold,
                    Paint.Align.CENTER,
                    percents[1],
                    false)
                printCanvas.drawColumn(texts[2],
                    textSize,
                    bold,
                    Paint.Align.CENTER,
                    percents[2],
                    false)
                fontAlign = Paint.Align.RIGHT
                lastPercent = percents[3]
            }

            else -> {
                // Five or more texts draw nothing and end no line, yet SUCCESS is returned.
                Log.e("BitmapDraw", "text count more than 4.")
                return SUCCESS
            }
        }
        printCanvas.drawColumn(texts[texts.size - 1], textSize, bold, fontAlign, lastPercent, false)
        printCanvas.endLine()
        return SUCCESS
    }

    /**
     * Uses fixed widths of 33, 34 and 34 percent whatever the text lengths; once any text is
     * non-null, the null ones are still passed to their columns.
     */
    fun drawThreetext(leftText: String?, centerText: String?, rightText: String?, textSize: Float, bold: Boolean): Int {
        val printCanvas = PrintCanvas.getInstance()!!

        // Skip printing if all are null
        if(leftText == null && centerText == null && rightText == null) return SUCCESS;

        // Draw text in three columns
        printCanvas.drawColumn(leftText, textSize, bold, Paint.Align.LEFT, 33, false)
        printCanvas.drawColumn(centerText, textSize, bold, Paint.Align.CENTER, 34, false)
        printCanvas.drawColumn(rightText, textSize, bold, Paint.Align.RIGHT, 34, false)
        printCanvas.endLine()
        return SUCCESS
    }

    /**
     * Unlike the other row methods there is no all-null check, and the column layout is left
     * entirely to drawTwoColumns.
     */
    fun drawTwotext(leftText: String?, rightText: String?, textSize: Float, bold: Boolean): Int {
        val printCanvas = PrintCanvas.getInstance()!!

        // Draw text in two columns
        printCanvas.drawTwoColumns(leftText, rightText, textSize, bold)
        return SUCCESS
    }

    /**
     * align must not be null: the !! throws NullPointerException before anything is drawn, even
     * though the parameter type allows null.
     */
    fun drawtext(text: String?, textSize: Float, bold: Boolean, align: Paint.Align?): Int {
        val printCanvas = PrintCanvas.getInstance()!!

        // Draw text
        printCanvas.drawtext(text, textSize, bold, align!!)
        return SUCCESS
    }

    fun drawReverseText(text: String?, textSize: Float, bold: Boolean, align: Paint.Align): Int {
        val printCanvas = PrintCanvas.getInstance()!!

        // Draw text
        printCanvas.drawReverseText(text, textSize, bold, align)
        return SUCCESS
    }

    fun drawtextOffset(offsetY: Float, text: String?, textSize: Float, bold: Boolean, align: Paint.Align): Int {
        val printCanvas = PrintCanvas.getInstance()!!

        // Draw text
        printCanvas.drawtextOffset(offsetY.toFloat(), text, textSize, bold, align)
        return SUCCESS
    }


    /**
     * A null image draws nothing but still returns SUCCESS; a non-null image is drawn centred and
     * its line is ended.
     */
    fun drawimage(image: Bitmap?): Int {
        val printCanvas = PrintCanvas.getInstance()!!

        // Skip printing if input is null
        if (image != null) {
            Log.d("BitmapDraw", "[image]")
            printCanvas.drawBitmap(image, Paint.Align.CENTER, 100)
            printCanvas.endLine()
        }
        return SUCCESS
    }

    fun feedPaper(height: Float): Int {
        val printCanvas = PrintCanvas.getInstance()!!

        printCanvas.feed(height)
        return SUCCESS
    }



    /**
     * Loads a Typeface from the app assets and installs it through the static
     * PrintCanvas.setTypeface. Null or empty names return false, and any exception from
     * Typeface.createFromAsset, such as a missing asset, is caught and also returns false; the
     * result is never null.
     */
    fun setFontfromAsset(fontName: String?, context: Context): Boolean? {
        AppLogger().logDebug("setFontfromAsset", "Font file Path at: " + fontName)

        // Return if input is invalid
        if (fontName == null || fontName.isEmpty()) return false

        // Create font from assets
        try {
            val typeface = Typeface.createFromAsset(context.assets, fontName)
            PrintCanvas.setTypeface(typeface)
            return true
        } catch (e: Exception) {
            AppLogger().logDebug("setFontFromAsset",
                "Font load failed: " + e.message)
            return false
        }
    }

    /**
     * Checks that the file exists before asking the canvas instance to load it, and returns
     * loadFont's own result. A null or empty path, a missing file or any exception gives false.
     */
    fun setFontfromDirectory(fontFilePath: String?): Boolean? {
        AppLogger().logDebug("setFontfromDirectory", "Font file Path at: " + fontFilePath)
        // Create font from font file path
        if(fontFilePath == null || fontFilePath.isEmpty()) return false
        else {
            try {
                val file = File(fontFilePath)
                if (!file.exists()) {
                    AppLogger().logDebug("setFontfromDirectory", "Font file not exit")
                    return false
                }
                return PrintCanvas.getInstance().loadFont(file)
            } catch (e: Exception) {

                AppLogger().logDebug("setFontfromDirectory", "Failed to load font: " + e.message)
                return false
            }
        }

    }

    /**
     * buildBitmap runs once for the null check and again for the bitmap actually sent. The canvas
     * is reset only after printPng returns, so when the bitmap is null or no printer was
     * initialised, the drawn content stays on the canvas and INIT_PRINTER_ERROR is returned.
     */
    fun print(): Int {
        val printCanvas = PrintCanvas.getInstance()!!
        // Copies the mutable property into a local val so the null check smart-casts it for
        // printPng.
        val printer = this.printer
        if(printCanvas.buildBitmap() !=null && printer!=null){
            printer.printPng(printCanvas.buildBitmap())
            printCanvas.reset()
            return SUCCESS
        }
        else {
            return INIT_PRINTER_ERROR
        }
    }


}
