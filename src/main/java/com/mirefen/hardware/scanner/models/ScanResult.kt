package com.mirefen.hardware.scanner.models

/**
 * Represents the result of a successful scan.
 *
 * @property data The decoded string content of the barcode.
 * @property type1 A second format ID of the barcode.
 * @property type The format ID of the barcode.
 * @property connectionType The connection type that produced the scan.
 * @property device The scanner device metadata when available.
 */
data class ScanResult(
    val data: String,
    val type1: Int,
    val type: Int,
    val connectionType: ScannerConnectionType = ScannerConnectionType.UNKNOWN,
    val device: ScannerDevice? = null,
)
