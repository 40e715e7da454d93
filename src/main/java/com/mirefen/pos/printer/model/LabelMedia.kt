package com.mirefen.pos.printer.model

import com.mirefen.pos.printer.enums.LabelMediaType

/**
 * Descrição física do material de etiqueta + parâmetros globais de impressão.
 *
 * Tudo aqui é em **milímetros**; use [mmToDots] da instância para converter
 * para pontos (dots), o que depende de [dpi].
 */
data class LabelMedia(
    /** Largura da área imprimível da etiqueta, em mm. */
    val widthMm: Double,
    /** Altura/comprimento da etiqueta, em mm. */
    val heightMm: Double,
    /** Tipo de mídia. */
    val mediaType: LabelMediaType = LabelMediaType.GAP,
    /** Altura do gap / marca preta, em mm. */
    val gapMm: Double = DEFAULT_GAP_MM,
    /** Deslocamento do gap, em mm. */
    val gapOffsetMm: Double = 0.0,
    /** Nível de enegrecimento/calor. */
    val density: Int = DEFAULT_DENSITY,
    /** Velocidade de impressão, ou `null` se não informada. */
    val speed: Int? = null,
    /** Direção da impressão. */
    val direction: Int = 1,
    /** Espelha a impressão. */
    val mirrored: Boolean = false,
    /** Resolução da impressora. Usada na conversão mm → dots. */
    val dpi: Int = DEFAULT_DPI,
    /** Tabela de caracteres, ou `null` se não informada. */
    val codepage: String? = null,
) {
    /** Pontos por milímetro derivados de [dpi]. */
    val dotsPerMm: Double get() = dpi / MM_PER_INCH

    /** Converte milímetros para pontos usando [dpi], arredondando para o inteiro mais próximo. */
    fun mmToDots(mm: Double): Int = Math.round(mm * dotsPerMm).toInt()

    /**
     * At the default 203 dpi, dotsPerMm is about 7.99, so the default 2 mm gap becomes 16 dots and
     * a 50 mm width 400 dots. Each conversion rounds, so summing converted parts can differ from
     * converting the sum.
     */
    companion object {
        /** Milímetros em uma polegada. */
        const val MM_PER_INCH = 25.4

        /** Densidade padrão. */
        const val DEFAULT_DENSITY = 8

        /** Faixa de densidade. */
        const val MIN_DENSITY = 0
        // The constructor does not clamp density, so values outside 0 to 15 pass through
        // unchanged.
        const val MAX_DENSITY = 15

        /** Resolução padrão assumida quando não informada. */
        const val DEFAULT_DPI = 203

        /** Altura de gap padrão, em mm. */
        const val DEFAULT_GAP_MM = 2.0
    }
}
