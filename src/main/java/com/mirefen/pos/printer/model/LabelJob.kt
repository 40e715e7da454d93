package com.mirefen.pos.printer.model

/**
 * Um job de impressão de etiqueta.
 *
 * @param elements elementos a desenhar, em ordem.
 * @param sets quantidade de conjuntos a imprimir.
 * @param copies quantidade de cópias.
 */
data class LabelJob(
    val elements: List<LabelElement>,
    val sets: Int = 1,
    val copies: Int = 1,
)
