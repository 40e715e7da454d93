package com.mirefen.pos.printer.model

/**
 * Tipo de código de barras de etiqueta.
 *
 * [code] é a string enviada à impressora para o tipo.
 */
enum class LabelBarcodeType(val code: String) {
    /**
     * Only the code string is sent, so renaming constants leaves printed output unchanged.
     */
    CODE128("128"),
    CODE39("39"),
    CODE93("93"),
    EAN13("EAN13"),
    EAN8("EAN8"),
    UPCA("UPCA"),
    UPCE("UPCE"),
    ITF14("ITF14"),
    CODABAR("CODA"),
}
