package com.mirefen.hardware.scanner

import android.content.Context
import android.view.KeyEvent
import com.mirefen.hardware.scanner.models.ScanResult
import com.mirefen.hardware.scanner.models.ScannerDevice

/**
 * Abstraccion comun para todas las formas de conexion soportadas por el SDK.
 *
 * Cada implementacion encapsula el manejo del transporte
 * y la normalizacion del evento de escaneo a nuestro modelo unificado [ScanResult].
 */
interface IScannerAdapter {
    /** Inicializa la instancia con el [Context] de la app antes de operar. */
    fun initialize(context: Context): Boolean

    /** Abre la conexion con el lector y registra el listener de eventos. */
    fun connect(listener: ScannerEventListener): Boolean

    /** Activa el escaneo; cada lectura se entrega al callback. */
    fun startScanning(callback: (ScanResult) -> Unit)

    /** Detiene el escaneo. */
    fun stopScanning()

    /** Libera los recursos tomados por la estrategia. */
    fun disconnect()

    /** Procesa un evento de tecla; devuelve true si fue consumido. */
    fun handleKeyEvent(event: KeyEvent): Boolean = false

    /** Activa o desactiva el modo de escaneo multilinea. */
    fun setMultilineScanMode(enabled: Boolean) = Unit

    /** Refresca dispositivos detectados sin repetir el ciclo completo de conexion. */
    fun refresh(): Boolean = true

    /** Snapshot de lectores detectados por esta estrategia. */
    val connectedDevices: List<ScannerDevice>
        get() = emptyList()

    /** Permisos runtime faltantes para que la estrategia opere. */
    val missingPermissions: List<String>
        get() = emptyList()
}
