/*
 * Shows short or long Android toasts, and maps an Epson model string to an integer series index by
 * case-insensitive substring matching against a fixed table.
 */
package com.mirefen.pos.printer.utils

import android.content.Context
import android.widget.Toast

/**
 * Utility helper for common operations.
 */
internal object Helper {

    // -------------------------------
    // Toast helpers
    // -------------------------------
    fun showShort(context: Context, message: String) {
        // Toast.makeText needs a thread with a Looper, usually the main thread, so call these
        // helpers from there.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun showLong(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }


    /**
     * Several keys share a value: "TM-M30" and "M30" both give 1, and "TM-L90" gives 12, the same
     * as "TM-T88".
     */
    private val epsonModelMap = mapOf(
        "TM-M10" to 0,
        "TM-M30" to 1,
        "M30" to 1,
        "TM-P20" to 2,
        "TM-P60" to 3,
        "TM-P60II" to 4,
        "TM-P80" to 5,
        "TM-T20" to 6,
        "TM-T60" to 7,
        "TM-T70" to 8,
        "TM-T81" to 9,
        "TM-T82" to 10,
        "TM-T83" to 11,
        "TM-T88" to 12,
        "TM-T90" to 13,
        "TM-T90KP" to 14,
        "TM-U220" to 15,
        "TM-U330" to 16,
        "TM-L90" to 12,
        "TM-H6000" to 18,
    )

    /**
     * Returns -1 for null, blank or unmatched input. For example, "tm-t90kp printer" contains both
     * "TM-T90" and "TM-T90KP", and the longer key gives 14. On equal-length matches, the first key
     * in map order wins.
     */
    fun getEPSONPrinterSeries(model: String?): Int {
        if (model.isNullOrBlank()) return -1
        // Prefer the longest matching key so that e.g. "TM-P60II" is not taken for "TM-P60"
        return epsonModelMap.entries.filter { (prefix, _) ->
            model.contains(prefix, ignoreCase = true)
        }.maxByOrNull { it.key.length }?.value ?: -1
    }
}
