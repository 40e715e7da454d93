/*
 * Accumulates TSPL commands as bytes in an in-memory buffer. command and raw append in call order,
 * and bitmap turns an Android Bitmap into a 1-bit raster inside a BITMAP command. The buffer is
 * never cleared, so a second build returns the earlier bytes plus anything added since. All append
 * methods return this for chaining.
 */
package com.mirefen.pos.printer.utils

import android.graphics.Bitmap
import android.graphics.Color
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset

/**
 * Builds a TSPL (TSC Printer Language) command sequence.
 */
class TsplBuilder(
    private val charset: Charset = Charsets.UTF_8
) {
    /**
     * Grows with every append and is only read by build, which returns a copy.
     */
    private val out = ByteArrayOutputStream()

    /** Writes a TSPL command ending in CRLF (`\r\n`, 0x0D 0x0A). */
    fun command(text: String): TsplBuilder {
        out.write(text.toByteArray(charset))
        out.write(CRLF)
        return this
    }

    /** Writes raw bytes without line terminator. */
    fun raw(bytes: ByteArray): TsplBuilder {
        out.write(bytes)
        return this
    }

    /** Returns the accumulated command bytes. */
    fun build(): ByteArray = out.toByteArray()

    /**
     * Appends a TSPL `BITMAP` command.
     *
     * @param mode TSPL bitmap mode; [BITMAP_MODE_OVERWRITE] is the default.
     */
    fun bitmap(
        x: Int,
        y: Int,
        bitmap: Bitmap,
        mode: Int = BITMAP_MODE_OVERWRITE
    ): TsplBuilder {
        val width = bitmap.width
        val height = bitmap.height
        // Rounds up to whole bytes, so a width of 10 gives (10 + 7) / 8 = 2 bytes per row.
        val bytesPerRow = (width + BITS_PER_BYTE - 1) / BITS_PER_BYTE

        val pixels = IntArray(width * height)
        // Fills pixels row by row as ARGB ints, with a stride equal to width.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

        // Each byte starts at 0xFF, with all bits set, and dark pixels clear their bit, so 0 marks
        // dark and 1 marks light.
        val raster = ByteArray(bytesPerRow * height) { UNSET_ROW_BYTE }
        for (y2 in 0 until height) {
            for (x2 in 0 until width) {
                if (isDark(pixels[y2 * width + x2])) {
                    // Packs pixels with the most significant bit first: x2 = 10 lands in row byte
                    // 1, bit 7 - 2 = 5, and the inverted mask 0x20 clears it.
                    val index = y2 * bytesPerRow + x2 / BITS_PER_BYTE
                    raster[index] = (raster[index].toInt() and
                        (1 shl (MSB_SHIFT - x2 % BITS_PER_BYTE)).inv()).toByte()
                }
            }
        }

        // The header ends with a comma, and the raw raster bytes follow it directly with no
        // separator.
        out.write(
            "BITMAP $x,$y,$bytesPerRow,$height,$mode,".toByteArray(charset)
        )
        out.write(raster)
        out.write(CRLF)
        return this
    }

    private fun isDark(pixel: Int): Boolean {
        // Pixels with alpha below 128 always count as light, whatever their colour.
        if (Color.alpha(pixel) < ALPHA_THRESHOLD) return false

        // The weights sum to 1, so a gray of 100 scores 100 and is dark, while a gray of 150 is
        // light. Pure red scores about 76 and is dark.
        val luminance =
            Color.red(pixel) * RED_WEIGHT +
                Color.green(pixel) * GREEN_WEIGHT +
                Color.blue(pixel) * BLUE_WEIGHT

        return luminance < LUMINANCE_THRESHOLD
    }

    companion object {

        private val CRLF = byteArrayOf(0x0D, 0x0A)

        const val BITMAP_MODE_OVERWRITE = 0
        private const val BITS_PER_BYTE = 8
        /**
         * -1 as a Byte is 0xFF.
         */
        private const val UNSET_ROW_BYTE: Byte = -1

        private const val MSB_SHIFT = 7

        private const val ALPHA_THRESHOLD = 0x80
        private const val LUMINANCE_THRESHOLD = 0x80.toDouble()

        private const val RED_WEIGHT = 0.299
        private const val GREEN_WEIGHT = 0.587
        private const val BLUE_WEIGHT = 0.114

        /** Wraps [value] in double quotes, escaping `\` and `"` inside. */
        fun quote(value: String): String =
            "\"" + value
                .replace("\\", "\\\\")
                .replace("\"", "\\\"") + "\""

    }
}
