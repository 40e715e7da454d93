/*
 * Pairs each outcome state with a fixed string code, such as SUCCESS "0".
 */
package com.torsabex.mirefen.valorsdk.enums

enum class State(val code: String) {
    SUCCESS("0"),
    PARTIAL("1"),
    FAILURE("-1"),
    CANCEL("-2")
}
