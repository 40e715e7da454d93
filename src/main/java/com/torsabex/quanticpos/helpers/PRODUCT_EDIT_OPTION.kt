/*
 * Product edit options whose raw values are localized labels fetched once when the enum class
 * initializes; ADD_SERIAL appends a hash sign and NONE stays literal.
 */
package com.torsabex.quanticpos.helpers

import com.torsabex.quanticpos.R

enum class PRODUCT_EDIT_OPTION(val rawValue: String) {
    Printer(localizedString(R.string.printers)), OUT_OF_STOCK(localizedString(R.string.out_of_stock)), SET_COUNT(localizedString(R.string.set_count)),
    PRINT_LABEL(localizedString(R.string.print_label)), ADD_SERIAL("${localizedString(R.string.add_serial)}#"), EnableOnline(localizedString(R.string.enable_online)),
    NONE("none")
}
