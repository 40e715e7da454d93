package com.mirefen.hardware.scanner.models

/**
 * A snapshot of a scanner link's counters, taken when event happened: reads and bytes since the
 * link opened, the packet and frame that caused the event, and the USB interface and endpoint
 * read from (null when not on USB).
 */
data class ScannerDiagnostic(
    val event: String,
    val sdkRevision: String,
    val connectionType: ScannerConnectionType,
    val multilineMode: Boolean,
    val readCount: Int,
    val totalBytes: Long,
    val packetBytes: Int,
    val maxPacketBytes: Int,
    val frameLength: Int,
    val interfaceId: Int?,
    val endpointAddress: Int?,
    val endpointMaxPacketSize: Int?,
    val usbVendorId: Int?,
    val usbProductId: Int?,
)
