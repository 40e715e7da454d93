/*
 * Describes the items that can be placed on a printed label as a sealed hierarchy of immutable
 * data classes, each holding a position plus its own settings. Because the class is sealed, a when
 * over LabelElement can cover all six subtypes without an else branch. Optional parameters take
 * their defaults from the companion constants, so changing a constant changes every element built
 * without that argument. Units are mixed: positions and sizes are in millimeters, while heights
 * and thicknesses are in dots.
 */
package com.mirefen.pos.printer.model

import android.graphics.Bitmap

/**
 * Models the supported fields for label printing.
 * Coordinates are stored in **millimeters**.
 */
sealed class LabelElement {
    /**
     * Every subtype overrides xMm and yMm, so any element can be positioned without knowing its
     * concrete type; for Box this is the start corner, paired with endXMm and endYMm.
     */
    abstract val xMm: Double
    abstract val yMm: Double

    /**
     * General-purpose text.
     */
    data class Text(
        override val xMm: Double,
        override val yMm: Double,
        val content: String,
        val font: String = DEFAULT_FONT,
        val rotation: LabelRotation = LabelRotation.NONE,
        val widthScale: Int = 1,
        val heightScale: Int = 1
    ) : LabelElement()

    /**
     * 1-D barcode.
     */
    data class Barcode(
        override val xMm: Double,
        override val yMm: Double,
        val data: String,
        val symbology: LabelBarcodeType = LabelBarcodeType.CODE128,
        val heightDots: Int = DEFAULT_BARCODE_HEIGHT_DOTS,
        val showHumanReadable: Boolean = true,
        val rotation: LabelRotation = LabelRotation.NONE,
        val narrowDots: Int = 2,
        val wideDots: Int = 2
    ) : LabelElement()

    /**
     * QR code.
     */
    data class QrCode(
        override val xMm: Double,
        override val yMm: Double,
        val data: String,
        val cellWidth: Int = DEFAULT_QR_CELL_WIDTH,
        val errorCorrection: QrErrorCorrection = QrErrorCorrection.M,
        val rotation: LabelRotation = LabelRotation.NONE
    ) : LabelElement()

    /**
     * Bitmap image, optionally with a target size in millimeters.
     */
    data class Image(
        override val xMm: Double,
        override val yMm: Double,
        val bitmap: Bitmap,
        val widthMm: Double? = null,
        val heightMm: Double? = null
    ) : LabelElement()

    /** Line of the given width and thickness. */
    data class Line(
        override val xMm: Double,
        override val yMm: Double,
        val widthMm: Double,
        val thicknessDots: Int = DEFAULT_LINE_THICKNESS_DOTS
    ) : LabelElement()

    /** Box/rectangle border with thickness. */
    data class Box(
        override val xMm: Double,
        override val yMm: Double,
        val endXMm: Double,
        val endYMm: Double,
        val thicknessDots: Int = DEFAULT_LINE_THICKNESS_DOTS
    ) : LabelElement()

    companion object {
        // This is a String because Text.font is a String.
        const val DEFAULT_FONT = "2"
        const val DEFAULT_BARCODE_HEIGHT_DOTS = 60
        const val DEFAULT_LINE_THICKNESS_DOTS = 2
        const val DEFAULT_QR_CELL_WIDTH = 4
        // These bounds are only declared here; no constructor in this hierarchy checks widthScale,
        // heightScale or cellWidth against them.
        const val MIN_SCALE = 1
        const val MAX_SCALE = 10
        const val MIN_QR_CELL_WIDTH = 1
        const val MAX_QR_CELL_WIDTH = 10
    }
}
