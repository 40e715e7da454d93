package com.mirefen.hardware.scanner

import android.content.Context
import com.mirefen.hardware.scanner.adapter.ExternalScannerAdapter
import com.mirefen.hardware.scanner.adapter.KeyboardScannerAdapter
import com.mirefen.hardware.scanner.models.ScannerConfig
import com.mirefen.hardware.scanner.models.ScannerConnectionType
import com.mirefen.hardware.scanner.utils.LogUtils
import java.util.Locale

/**
 * Factory principal de la SDK.
 *
 * Encapsula la decision de que estrategia de lector (solo HID o integracion
 * externa) corresponde segun la configuracion entregada, y devuelve
 * una instancia de [ScannerSDK] lista para usarse.
 *
 * Uso tipico:
 * ```
 * val config = ScannerConfig(brand = "zebra", connectionType = ScannerConnectionType.AUTO)
 * val sdk = ScannerSdkFactory.create(applicationContext, config)
 * ```
 *
 * @throws IllegalArgumentException si la marca o el tipo de conexion solicitados no estan soportados.
 * @throws IllegalStateException si el adaptador no logra inicializarse.
 */
object ScannerSdkFactory {

    /**
     * Crea y entrega una instancia de [ScannerSDK] configurada segun [config].
     */
    fun create(context: Context, config: ScannerConfig = ScannerConfig()): ScannerSDK {
        // Only the application context is passed to logging and adapters, so the SDK does not
        // retain a short-lived Activity context supplied by the caller.
        val appContext = context.applicationContext
        LogUtils.init(appContext)

        // Brand matching ignores case, spaces, hyphens and underscores, so " Honeywell_HID "
        // becomes "honeywellhid".
        val brand = normalize(config.brand)

        // This check must come before the when below. Otherwise its first branch would send this
        // non-AUTO type to ExternalScannerAdapter.
        if (config.connectionType == ScannerConnectionType.ZEBRA_SDK) {
            throw IllegalArgumentException(
                "ZEBRA_SDK is not bundled in the API-23 compatible scanner artifact. " +
                    "Use the POS Zebra SNAPI integration for SNAPI scanners, or use AUTO/USB_HID for Zebra HID scanners."
            )
        }

        val adapter = when {
            // Any explicit connection type selects the external adapter regardless of brand. The
            // brand sets only apply under AUTO.
            config.connectionType != ScannerConnectionType.AUTO -> {
                ExternalScannerAdapter(config)
            }

            // HID-only brands bypass the external adapter, so no USB serial or Bluetooth SPP
            // strategies are built for them.
            brand in HID_ONLY_BRANDS -> {
                KeyboardScannerAdapter(
                    validationRegex = config.validationRegex,
                    scanTimeoutMs = config.scanTimeoutMs,
                    enableLogging = config.enableLogging,
                    hidDeviceNameRegex = config.hidDeviceNameRegex
                )
            }

            brand in EXTERNAL_BRANDS -> {
                ExternalScannerAdapter(config)
            }

            else -> throw IllegalArgumentException(
                "Unsupported scanner brand: ${config.brand}"
            )
        }

        // Failure throws instead of returning, so a ScannerSDK is never handed out with an adapter
        // that did not initialize.
        if (!adapter.initialize(appContext)) {
            throw IllegalStateException(
                "Failed to initialize scanner: ${config.brand} (${config.connectionType})"
            )
        }

        return ScannerSDK(adapter)
    }

    /**
     * Locale.ROOT keeps the lowercasing independent of the device locale.
     */
    private fun normalize(value: String?): String {
        return (value ?: "")
            .trim()
            .lowercase(Locale.ROOT)
            .replace("-", "")
            .replace("_", "")
            .replace(" ", "")
    }

    /** Marcas que solo se atienden como lectores que emulan teclado (HID). */
    private val HID_ONLY_BRANDS: Set<String> = setOf(
        "keyboard",
        "keyboardscanner",
        "hid",
        "externalhid",
        "usbhid",
        "bluetoothhid",
        "zebrahid",
        "honeywellhid",
        "newlandhid",
        "rongtahid",
        "datalogichid",
        "sockethid"
    )

    /** Marcas soportadas a traves de la integracion externa. */
    private val EXTERNAL_BRANDS: Set<String> = setOf(
        "external",
        "externalscanner",
        "generic",
        "genericscanner",
        "zebra",
        "zebrascanner",
        "honeywell",
        "newland",
        "rongta",
        "datalogic",
        "socket"
    )
}
