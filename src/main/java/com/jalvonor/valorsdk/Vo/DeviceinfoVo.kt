/*
 * Carries a device's battery, memory, disk, firmware, kernel and SDK version readings as nullable
 * strings, all null until set, for Jackson to read and write. Each property ties both its getter
 * and its setter to a JSON key spelled exactly like the property, so the capitalized and
 * underscored names appear unchanged in JSON.
 */
package com.jalvonor.valorsdk.Vo

import com.fasterxml.jackson.annotation.JsonProperty

class DeviceinfoVo {


    /**
     * Annotating both accessors keeps the same key for reading and writing; without this, Jackson
     * would take the name from the getter and lower the first letter, giving batteryPerc.
     */
    @get:JsonProperty("BatteryPerc")
    @set:JsonProperty("BatteryPerc")
    var BatteryPerc: String? = null

    @get:JsonProperty("BatteryStatus")
    @set:JsonProperty("BatteryStatus")
    var BatteryStatus: String? = null

    @get:JsonProperty("CL_KernelVer")
    @set:JsonProperty("CL_KernelVer")
    var CL_KernelVer: String? = null

    @get:JsonProperty("CT_KernelVer")
    @set:JsonProperty("CT_KernelVer")
    var CT_KernelVer: String? = null

    @get:JsonProperty("CtosApi")
    @set:JsonProperty("CtosApi")
    var CtosApi: String? = null

    @get:JsonProperty("Device_Model")
    @set:JsonProperty("Device_Model")
    var Device_Model: String? = null

    @get:JsonProperty("FirmwareVer")
    @set:JsonProperty("FirmwareVer")
    var FirmwareVer: String? = null

    @get:JsonProperty("SDKVersion")
    @set:JsonProperty("SDKVersion")
    var SDKVersion: String? = null

    @get:JsonProperty("SerialNum")
    @set:JsonProperty("SerialNum")
    var SerialNum: String? = null

    @get:JsonProperty("Total_DiskSize")
    @set:JsonProperty("Total_DiskSize")
    var Total_DiskSize: String? = null

    @get:JsonProperty("Total_RamSize")
    @set:JsonProperty("Total_RamSize")
    var Total_RamSize: String? = null

    @get:JsonProperty("Used_DiskSize")
    @set:JsonProperty("Used_DiskSize")
    var Used_DiskSize: String? = null

    @get:JsonProperty("Used_RamSize")
    @set:JsonProperty("Used_RamSize")
    var Used_RamSize: String? = null

    /**
     * The JVM getter is named geVEN_SDLVer, which lacks the get prefix, so the explicit getter
     * annotation is what keeps this value mapped to VEN_SDLVer.
     */
    @get:JvmName("geVEN_SDLVer")
    @get:JsonProperty("VEN_SDLVer")
    @set:JsonProperty("VEN_SDLVer")
    var VEN_SDLVer: String? = null

    private var BIOS: String? = null
}
