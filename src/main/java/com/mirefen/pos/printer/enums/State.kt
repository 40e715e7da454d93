/*
 * Each outcome carries a string code; FAILURE and CANCEL use negative values.
 */
package com.mirefen.pos.printer.enums

enum class State(val code: String) {
    SUCCESS("0"),
    PARTIAL("1"),
    FAILURE("-1"),
    CANCEL("-2")
}
