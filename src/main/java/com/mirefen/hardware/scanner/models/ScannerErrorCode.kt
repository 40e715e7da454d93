/*
 * Classifies scanner failures, from missing permission or device to failed reads.
 */
package com.mirefen.hardware.scanner.models

enum class ScannerErrorCode {
    PERMISSION_REQUIRED,
    NO_DEVICE,
    CONNECTION_FAILED,
    READ_FAILED,
    UNSUPPORTED_DEVICE,
    UNKNOWN
}
