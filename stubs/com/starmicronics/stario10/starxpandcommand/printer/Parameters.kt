// Stand-in for the Star Micronics StarIO10 SDK's print parameters (no registry this build reaches serves it).
package com.starmicronics.stario10.starxpandcommand.printer

import android.graphics.Bitmap

enum class CutType { Full, Partial }

enum class BarcodeSymbology { Jan8, Jan13, Code128 }

class QRCodeParameter(val content: String) {
    internal var cellWidth = 3

    fun setCellSize(size: Int): QRCodeParameter = apply { cellWidth = size }
}

class ImageParameter(val image: Bitmap, val width: Int)

class BarcodeParameter(val content: String, val symbology: BarcodeSymbology) {
    internal var barHeight = 8.0

    fun setHeight(height: Number): BarcodeParameter = apply { barHeight = height.toDouble() }
}
