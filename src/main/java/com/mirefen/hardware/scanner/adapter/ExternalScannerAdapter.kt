/*
 * Combines several transport-specific scanner adapters behind one IScannerAdapter. The child list
 * is built once from config.connectionType, and each lifecycle call is passed to every child in
 * list order. Boolean results are OR-ed, so the composite reports success if any child succeeds.
 * Device and permission lists are merged and de-duplicated.
 */
package com.mirefen.hardware.scanner.adapter

import android.content.Context
import android.view.KeyEvent
import com.mirefen.hardware.scanner.IScannerAdapter
import com.mirefen.hardware.scanner.ScannerEventListener
import com.mirefen.hardware.scanner.models.ScanResult
import com.mirefen.hardware.scanner.models.ScannerConfig
import com.mirefen.hardware.scanner.models.ScannerConnectionType
import com.mirefen.hardware.scanner.models.ScannerDevice

/**
 * Adapter para la integracion externa.
 *
 * Selecciona los adaptadores tecnicos segun el tipo de conexion:
 *  - HID (USB/Bluetooth): lectores que emulan teclado.
 *  - USB serial.
 *  - Bluetooth SPP.
 *  - En AUTO delega en todas las implementaciones a la vez.
 */
internal class ExternalScannerAdapter(
    private val config: ScannerConfig
) : IScannerAdapter {

    /**
     * Fixed at construction. A connection type matched by none of the branches in buildAdapters
     * leaves this list empty, and every fold then returns false.
     */
    private val adapters: List<IScannerAdapter> = buildAdapters(config)

    override fun initialize(context: Context): Boolean {
        // The child call sits before the ||, so every child is initialized even after an earlier
        // one has returned true. With children returning false, true, the result is true.
        return adapters.fold(false) { acumulado, adapter ->
            adapter.initialize(context) || acumulado
        }
    }

    override fun connect(listener: ScannerEventListener): Boolean {
        // Same ordering as initialize: every child registers the listener, and the result is true
        // if at least one child connected.
        return adapters.fold(false) { acumulado, adapter ->
            adapter.connect(listener) || acumulado
        }
    }

    override fun startScanning(callback: (ScanResult) -> Unit) {
        adapters.forEach { it.startScanning(callback) }
    }

    override fun stopScanning() {
        adapters.forEach { it.stopScanning() }
    }

    override fun disconnect() {
        adapters.forEach { it.disconnect() }
    }

    override fun handleKeyEvent(event: KeyEvent): Boolean {
        // any stops at the first child that consumes the event, so later children never see it.
        return adapters.any { it.handleKeyEvent(event) }
    }

    override fun setMultilineScanMode(enabled: Boolean) {
        adapters.forEach { it.setMultilineScanMode(enabled) }
    }

    override fun refresh(): Boolean {
        // The refresh call comes before the || so that no child is skipped.
        return adapters.fold(false) { acumulado, adapter ->
            adapter.refresh() || acumulado
        }
    }

    /**
     * distinctBy keeps the first device for each id, in child order, so keyboard-adapter devices
     * win over serial or SPP duplicates.
     */
    override val connectedDevices: List<ScannerDevice>
        get() = adapters
            .flatMap { it.connectedDevices }
            .distinctBy { it.id }

    override val missingPermissions: List<String>
        get() = adapters
            .flatMap { it.missingPermissions }
            .distinct()

    private companion object {
        fun buildAdapters(config: ScannerConfig): List<IScannerAdapter> {
            val connectionType = config.connectionType

            return buildList {
                if (
                    connectionType == ScannerConnectionType.AUTO ||
                    connectionType == ScannerConnectionType.USB_HID ||
                    connectionType == ScannerConnectionType.BLUETOOTH_HID
                ) {
                    // AUTO allows both HID transports, while USB_HID or BLUETOOTH_HID limits the
                    // keyboard adapter to that single transport.
                    val allowedTransports: Set<ScannerConnectionType> = when (connectionType) {
                        ScannerConnectionType.USB_HID -> setOf(ScannerConnectionType.USB_HID)
                        ScannerConnectionType.BLUETOOTH_HID -> setOf(ScannerConnectionType.BLUETOOTH_HID)
                        else -> setOf(ScannerConnectionType.USB_HID, ScannerConnectionType.BLUETOOTH_HID)
                    }
                    add(
                        KeyboardScannerAdapter(
                            validationRegex = config.validationRegex,
                            scanTimeoutMs = config.scanTimeoutMs,
                            enableLogging = config.enableLogging,
                            hidDeviceNameRegex = config.hidDeviceNameRegex,
                            allowedConnectionTypes = allowedTransports
                        )
                    )
                }

                // In AUTO mode all three branches run, giving the order keyboard, USB serial,
                // Bluetooth SPP.
                if (
                    connectionType == ScannerConnectionType.AUTO ||
                    connectionType == ScannerConnectionType.USB_SERIAL
                ) {
                    add(UsbSerialScannerAdapter(config))
                }

                if (
                    connectionType == ScannerConnectionType.AUTO ||
                    connectionType == ScannerConnectionType.BLUETOOTH_SPP
                ) {
                    add(BluetoothSppScannerAdapter(config))
                }
            }
        }
    }
}
