/*
 * Supported printer brands, each with a lowercase raw string value.
 */
package com.torsabex.quanticpos.helpers

// Printer Type
enum class MPPrinterType(val rawValue: String) {
    NONE("none"),
    PAX("pax"),
    ELO("elo"),
    EPSON("epson"),
    STAR("star"),
    SNBC("snbc"),
    LYNTEK("lyntek"),
    ZEBRA("zebra"),
}
