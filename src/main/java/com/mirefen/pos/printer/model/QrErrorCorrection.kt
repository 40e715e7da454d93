package com.mirefen.pos.printer.model

/**
 * Nível de correção de erros do QR code.
 *
 * Valores maiores toleram mais danos/sujeira, ao custo de imagens mais densas.
 */
enum class QrErrorCorrection(val code: String) {
    /**
     * These percentages approximate the share of damaged codewords each level can recover.
     */
    L("L"), // ~7%
    M("M"), // ~15%
    Q("Q"), // ~25%
    H("H"), // ~30%
}
