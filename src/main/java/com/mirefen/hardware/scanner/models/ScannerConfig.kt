package com.mirefen.hardware.scanner.models

/**
 * How a scanner is found and read. brand picks the adapter (see ScannerSdkFactory); modelName is
 * taken as the brand when no brand is given. The usb and bluetooth values apply only to those
 * transports; null ids and addresses match any device.
 */
class ScannerConfig(
    brand: String? = null,
    modelName: String? = null,
    val connectionType: ScannerConnectionType = ScannerConnectionType.AUTO,
    val validationRegex: String? = null,
    val scanTimeoutMs: Long = 100L,
    val multilineMode: Boolean = false,
    val enableLogging: Boolean = false,
    val hidDeviceNameRegex: String? = null,
    val reconnectDelayMs: Long = 2000L,
    val usbVendorId: Int? = null,
    val usbProductId: Int? = null,
    val usbAllowGenericBulk: Boolean = true,
    val usbSerialBaudRate: Int = 9600,
    val usbSerialDataBits: Int = 8,
    val usbSerialParity: Int = 0,
    val usbSerialStopBits: Int = 1,
    val usbReadTimeoutMs: Int = 200,
    val bluetoothDeviceAddress: String? = null,
    val bluetoothDeviceNameRegex: String? = null,
    val bluetoothSppUuid: String? = null,
) {
    val brand: String? = brand ?: modelName

    override fun toString(): String = "ScannerConfig(brand=$brand, connectionType=$connectionType)"
}
