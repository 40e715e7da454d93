package com.mirefen.pos.printer.utils

import com.mirefen.pos.printer.model.PrinterErr

/**
 * Maps vendor printer error codes to the SDK's unified [PrinterErr].
 */
internal object PrinterErrorMapper {

    /* ---------------------------------------------------------
     * ERROR CODE CONSTANTS
     * --------------------------------------------------------- */

    // Connectivity / I/O
    const val CONNECT_ERROR = 1001      // e.g., cannot connect to printer
    const val TIMEOUT_ERROR = 1002      // operation timed out
    const val OFFLINE_ERROR = 1003      // device offline / out of paper
    const val BUSY_ERROR    = 1004      // device busy

    // Input / Validation
    const val INVALID_PARAM  = 2003     // invalid parameter
    /**
     * Input errors are 2001–2003, declared in reverse order. Connectivity errors are 1001–1004,
     * with 1999 as the fallback.
     */
    const val INVALID_TARGET = 2002     // invalid target
    const val NOT_INITIALIZED = 2001    // SDK not initialized

    // Unknown / Fallback
    const val UNKNOWN_ERROR = 1999


    /* --------------------------
     * VENDOR MAPPERS
     * -------------------------- */

    fun fromEpson(code: Int): PrinterErr {
        // Messages and numbers come from two separate whens. A code added to only one gets a
        // specific message with UNKNOWN_ERROR, or a specific number with the generic message.
        val msg = when (code) {
            2 -> "Cannot connect to printer"
            3 -> "Operation timed out"
            7 -> "Printer busy"
            14 -> "Printer offline"
            else -> "Unknown Epson error ($code)"
        }
        val no = when (code) {
            2 -> CONNECT_ERROR
            3 -> TIMEOUT_ERROR
            7 -> BUSY_ERROR
            14 -> OFFLINE_ERROR
            else -> UNKNOWN_ERROR
        }
        return PrinterErr(code = no, message = msg, brand = "Epson")
    }

    fun fromStar(code: Int): PrinterErr {
        val msg = when (code) {
            1 -> "Connection failed"
            2 -> "Write failure"
            3 -> "Printer busy"
            else -> "Unknown Star error ($code)"
        }
        // Write failure (2) shares TIMEOUT_ERROR, so only the message tells it apart from a
        // timeout.
        val no = when (code) {
            1 -> CONNECT_ERROR          // connection issue
            2 -> TIMEOUT_ERROR          // write failure
            3 -> BUSY_ERROR             // busy
            else -> UNKNOWN_ERROR
        }
        return PrinterErr(code = no, message = msg, brand = "Star")
    }

    // Sunmi (SDK custom codes) - map to existing communication codes
    fun fromSunmi(code: Int): PrinterErr {
        val msg = when (code) {
            0 -> "Success"
            -1 -> "No service connection"
            -2 -> "Paper out"
            else -> "Unknown Sunmi error ($code)"
        }
        val no = when (code) {
            // Callers should handle 0 before calling, since the result carries UNKNOWN_ERROR, the
            // same as an unrecognized code.
            0 -> UNKNOWN_ERROR          // success has no error code of its own
            -1 -> CONNECT_ERROR         // cannot connect to service
            -2 -> OFFLINE_ERROR         // out of paper
            else -> UNKNOWN_ERROR
        }
        return PrinterErr(code = no, message = msg, brand = "Sunmi")
    }

    // Generic/Bluetooth helpers - use communication codes
    fun fromBluetooth(e: Exception): PrinterErr {
        // Any exception type maps to CONNECT_ERROR, and only the message carries detail.
        return PrinterErr(
            code = CONNECT_ERROR,
            message = e.message ?: "Bluetooth error",
            brand = "Bluetooth"
        )
    }
}
