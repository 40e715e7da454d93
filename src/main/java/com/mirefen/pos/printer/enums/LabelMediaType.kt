package com.mirefen.pos.printer.enums

/**
 * Picks how the end of each label is found; CONTINUOUS has no marker.
 */
enum class LabelMediaType {
    GAP,          // Usa gap vertical
    BLACK_MARK,   // Usa marcas negras
    CONTINUOUS    // Papel continuo
}
