/*
 * Printer print technologies, each carrying a lowercase string code.
 */
package com.torsabex.quanticpos.helpers

enum class MPPrinterPrintType(val rawValue: String) {
    NONE("none"),
    THERMAL("thermal"),
    IMPACT("impact"),
    LABEL("label"),
}
