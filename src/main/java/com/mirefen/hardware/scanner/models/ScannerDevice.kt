/*
 * Describes one scanner; legacyId defaults to the hash of id, so equal ids share it.
 */
package com.mirefen.hardware.scanner.models

data class ScannerDevice(
    val id: String,
    val name: String,
    val connectionType: ScannerConnectionType,
    val vendorId: Int? = null,
    val productId: Int? = null,
    val address: String? = null,
    val legacyId: Int = id.hashCode(),
)
