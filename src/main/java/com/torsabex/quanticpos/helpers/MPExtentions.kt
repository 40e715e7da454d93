package com.torsabex.quanticpos.helpers

import android.graphics.Color
import com.torsabex.quanticpos.utils.MPTheme
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class MPExtentions {

    companion object {
        // Cache for parsed colors to avoid repeated parsing
        private val colorCache = ConcurrentHashMap<String, Int>()

        /**
         * Converts a hex color string to an integer color value
         * @param hexString The hex color string (e.g., "#FF0000", "#ff0000", "FF0000", or "ff0000")
         * @return The parsed color as an Int, or the primary theme color if parsing fails
         */
        fun getColorFromHexString(hexString: String): Int {
            // A failed parse is never cached, so a bad string is parsed again on every call and
            // always yields the theme primary color.
            return try {
                // Normalize the input: trim whitespace and ensure it starts with #
                val normalizedHex = hexString.trim().let {
                    // The prefix lets bare "FF0000" parse, and uppercasing makes "#ff0000" and
                    // "ff0000" share one cache key.
                    if (!it.startsWith("#")) "#$it" else it
                }.uppercase()

                // Check cache first
                colorCache[normalizedHex] ?: run {
                    val parsedColor = Color.parseColor(normalizedHex)
                    // Cache the parsed color
                    colorCache[normalizedHex] = parsedColor
                    parsedColor
                }
            } catch (e: Exception) {
                // Fallback to primary theme color if parsing fails
                MPTheme.getPrimaryColor()
            }
        }
    }
}
