package io.renbeza.client.domain

import io.renbeza.client.meta.dispatch.JsonValue
import io.renbeza.client.meta.dispatch.OutputBuilder
import java.util.Locale

/**
 * The receipt of a transaction: its lines as the Renbeza app rendered them, in [locale].
 */
data class Receipt(val locale: Locale?, val lines: List<String>) : JsonValue {

    /** The receipt as printable text, one line per line. */
    fun format(): String = lines.joinToString("\n")

    override fun writeJson(out: OutputBuilder<*>) {
        out.write("locale", locale)
        out.write("lines", lines)
    }
}
