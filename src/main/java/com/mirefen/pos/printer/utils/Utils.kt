package com.mirefen.pos.printer.utils

/**
 * Utility helper for common operations.
 */
internal object Utils {

    /**
     * Null becomes an empty string, and blank values pass through unchanged.
     */
    fun safe(value: String?): String {
        return value ?: ""
    }

}
