/*
 * Describes a scanner failure by code and message; it counts as recoverable unless built
 * otherwise.
 */
package com.mirefen.hardware.scanner.models

data class ScannerError(
    val code: ScannerErrorCode,
    val message: String,
    val connectionType: ScannerConnectionType = ScannerConnectionType.UNKNOWN,
    val device: ScannerDevice? = null,
    val throwable: Throwable? = null,
    val recoverable: Boolean = true,
)
