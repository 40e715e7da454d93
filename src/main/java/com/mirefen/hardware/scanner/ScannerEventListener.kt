package com.mirefen.hardware.scanner

import com.mirefen.hardware.scanner.models.ScanResult
import com.mirefen.hardware.scanner.models.ScannerDevice
import com.mirefen.hardware.scanner.models.ScannerDiagnostic
import com.mirefen.hardware.scanner.models.ScannerError

/**
 * Interfaz de callback unificada para los eventos emitidos por el SDK.
 *
 * Las variantes con [ScannerDevice] delegan por defecto en las variantes
 * con nombre e id heredado del lector.
 */
interface ScannerEventListener {
    fun onScannerError(error: ScannerError) {}
    fun onBarcodeScanned(result: ScanResult) {}
    fun onScannerDiagnostic(diagnostic: ScannerDiagnostic) {}

    /**
     * Device variants forward to the legacy name and id overloads by default, so an implementer
     * overriding only the legacy ones still receives events. Overriding a device variant stops
     * that forwarding.
     */
    fun onScannerAppeared(device: ScannerDevice) {
        onScannerAppeared(device.name, device.legacyId)
    }

    fun onScannerAppeared(scannerName: String, scannerId: Int) {}

    /**
     * Disappearance and disconnection forward only legacyId, and the device name is dropped.
     */
    fun onScannerDisappeared(device: ScannerDevice) {
        onScannerDisappeared(device.legacyId)
    }

    fun onScannerDisappeared(scannerId: Int) {}

    fun onScannerConnected(device: ScannerDevice) {
        onScannerConnected(device.name, device.legacyId)
    }

    fun onScannerConnected(scannerName: String, scannerId: Int) {}

    fun onScannerDisconnected(device: ScannerDevice) {
        onScannerDisconnected(device.legacyId)
    }

    fun onScannerDisconnected(scannerId: Int) {}
}
