package com.mirefen.hardware.scanner

import android.view.KeyEvent
import com.mirefen.hardware.scanner.models.ScanResult
import com.mirefen.hardware.scanner.models.ScannerDevice

/**
 * Instancia activa de la SDK.
 *
 * Entrega una API estable sin importar el tipo de conexion subyacente.
 * Cada accion del SDK delega en la [IScannerAdapter] inyectada durante la
 * creacion:
 *   val sdk = ScannerSdkFactory.create(context, config)
 *   sdk.startScanning(callback)
 *   ...
 *   sdk.stopScanning()
 *   sdk.disconnect()
 */
class ScannerSDK internal constructor(
    private val adapter: IScannerAdapter
) {
    /** Abre el canal de comunicacion con el lector y registra el listener. */
    fun connect(listener: ScannerEventListener): Boolean {
        // The factory has already initialized the adapter, so connect is the first call a caller
        // makes on this instance.
        return adapter.connect(listener)
    }

    /** Arranca la escucha activa del lector. */
    fun startScanning(callback: (ScanResult) -> Unit) {
        adapter.startScanning(callback)
    }

    /** Detiene el escaneo. */
    fun stopScanning() {
        adapter.stopScanning()
    }

    /** Libera todos los recursos tomados por el adapter subyacente. */
    fun disconnect() {
        adapter.disconnect()
    }

    /** Entrega un evento de tecla al adapter; devuelve true si fue consumido. */
    fun handleKeyEvent(event: KeyEvent): Boolean {
        // The host must forward its key events here. A true result means the adapter consumed the
        // event and the host should not process it further.
        return adapter.handleKeyEvent(event)
    }

    /** Activa o desactiva el modo de escaneo multilinea. */
    fun setMultilineScanMode(enabled: Boolean) {
        adapter.setMultilineScanMode(enabled)
    }

    /** Vuelve a consultar dispositivos sin inicializar de nuevo la integracion. */
    fun refresh(): Boolean {
        // Returns the adapter's result unchanged. When the adapter combines several strategies,
        // this is true if any of them refreshed.
        return adapter.refresh()
    }

    /** Snapshot de lectores detectados y disponibles. */
    val connectedDevices: List<ScannerDevice>
        get() = adapter.connectedDevices

    /** Permisos runtime faltantes segun las estrategias activas. */
    val missingPermissions: List<String>
        get() = adapter.missingPermissions
}
