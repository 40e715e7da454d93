/*
 * Models what a scanner reports: a decoded scan, connection up or down, or a failure.
 */
package com.mirefen.hardware.scanner.models

sealed class ScanEvent {
    data class Success(val result: ScanResult) : ScanEvent()

    object Connected : ScanEvent()

    object Disconnected : ScanEvent()

    data class Error(val throwable: Throwable) : ScanEvent()
}
