package com.mirefen.pos.printer.model

/** Rotação de um elemento, em graus no sentido horário. */
enum class LabelRotation(val degrees: Int) {
    /**
     * Turns come only in 90-degree clockwise steps; no other angle exists.
     */
    NONE(0),
    CW_90(90),
    CW_180(180),
    CW_270(270),
}
