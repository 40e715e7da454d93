/*
 * Mutable printer connection settings whose fields all default to null, so any may be left unset.
 */
package com.mirefen.pos.printer.model

import com.mirefen.pos.printer.enums.ConnectionType

data class PrinterConfig(
    var brand: String? = null,
    var ipAddress: String? = null,
    var tcpAddress: String? = null,

    var printerSeries: Int? = null,
    var connectionType: ConnectionType? = null
)
