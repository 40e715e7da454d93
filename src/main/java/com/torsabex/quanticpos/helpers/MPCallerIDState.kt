/*
 * Maps each caller ID state to a one- or two-letter rawValue code.
 */
package com.torsabex.quanticpos.helpers

enum class MPCallerIDState(val rawValue: String) {
    ringing("R"),
    inboundStart("IS"),
    offHook("F"),
    onHook("N"),
    inboundEnd("IE"),
    outboundStart("OS"),
    outboundEnd("OE")
}
