/*
 * Lists terminal kinds with raw strings; LITE maps to posLite.
 */
package com.torsabex.quanticpos.helpers

enum class MPTerminalType(val rawValue: String) {
    WEB_POS("webPos"),
    WEB("web"),
    POS("pos"),
    QST("qst"),
    LITE("posLite"),
}
