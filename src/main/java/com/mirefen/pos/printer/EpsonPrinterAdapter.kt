package com.mirefen.pos.printer

import com.epson.epos2.discovery.DeviceInfo
import com.mirefen.pos.printer.api.DiscoveredPrinterInfo

/**
 * A null target becomes "" and a null name "Unknown"; the address fields pass through as they are
 * and may be null.
 */
internal fun mapToDiscoveredPrinter(deviceInfo: DeviceInfo): DiscoveredPrinterInfo {
    return DiscoveredPrinterInfo(
        deviceType = deviceInfo.deviceType,
        target = deviceInfo.target ?: "",
        deviceName = deviceInfo.deviceName ?: "Unknown",
        ipAddress = deviceInfo.ipAddress,
        macAddress = deviceInfo.macAddress,
        bdAddress = deviceInfo.bdAddress,
        leBdAddress = deviceInfo.leBdAddress,
    )
}
