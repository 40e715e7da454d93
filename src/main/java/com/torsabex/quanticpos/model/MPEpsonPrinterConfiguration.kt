/*
 * Describes how to reach an Epson device and builds the connection strings for its printer,
 * scanner and scale ports. Each address joins a prefix chosen from connectionType with ipAddress
 * and one of three suffix fields, so changing a suffix before a connection is opened changes the
 * target. The paired properties and get/set functions expose the same values to Kotlin and Java
 * callers.
 */
package com.torsabex.quanticpos.model

import com.torsabex.quanticpos.helpers.MPPrinterConnectionType
import com.torsabex.quanticpos.helpers.MPPrinterPrintType
import com.torsabex.quanticpos.helpers.MPPrinterType

// The retryLimit and printType arguments are not applied; the defaults below are used.
class MPEpsonPrinterConfiguration(
    val ipAddress: String,
    val connectionType: MPPrinterConnectionType,
    val printerType: MPPrinterType,
    retryLimit: Int,
    printType: MPPrinterPrintType
) {
    var retryLimit = 5

    companion object {
        /** The form the cash drawer uses (receiptPaperSize in the retry limit's place, which is not applied). */
        operator fun invoke(portName: String, connectionType: MPPrinterConnectionType, printerType: MPPrinterType, receiptPaperSize: Int, printerPrintType: MPPrinterPrintType) =
            MPEpsonPrinterConfiguration(portName, connectionType, printerType, receiptPaperSize, printerPrintType)
    }
    var timeout = -2
    var epsonPrinterSeries = 1
    var printType: MPPrinterPrintType = MPPrinterPrintType.NONE
    var drawerMode: Int = 0
    var scannerSuffix = "[local_scanner]"
    var serialSuffix = "[local_serial]"
    var epsonPrinterLanguage = 0
    /** epsonPrinterSeries and epsonPrinterLanguage under the names the print managers set. */
    var epsonSeries: Int
        @JvmName("epsonSeriesValue") get() = epsonPrinterSeries
        @JvmName("epsonSeriesValueSet") set(value) { epsonPrinterSeries = value }
    var epsonLanguage: Int
        @JvmName("epsonLanguageValue") get() = epsonPrinterLanguage
        @JvmName("epsonLanguageValueSet") set(value) { epsonPrinterLanguage = value }
    var printerSuffix: String = ""

    val addressForConnection: String
        @JvmName("addressForConnectionValue") get() = getAddressForConnection()

    fun getAddressForConnection(): String {
        // With ipAddress "X" and an empty printerSuffix, BLE yields "BT:X", while any other type
        // yields its rawValue followed by ":X".
        return if(connectionType == MPPrinterConnectionType.BLE) {
            "BT:$ipAddress$printerSuffix"
        } else {
            "${connectionType.rawValue}:$ipAddress$printerSuffix"
        }
    }

    fun getScannerAddressForConnection(): String {
        return if(connectionType == MPPrinterConnectionType.BLE) {
            "BT:$ipAddress$scannerSuffix"
        } else {
            "${connectionType.rawValue}:$ipAddress$scannerSuffix"
        }
    }

    val scaleAddressForConnection: String
        @JvmName("scaleAddressForConnectionValue") get() = getScaleAddressForConnection()

    fun getScaleAddressForConnection(): String {
        // Unlike the printer and scanner forms, every non-BLE type here gets the fixed "TCP:"
        // prefix rather than connectionType.rawValue.
        return if(connectionType == MPPrinterConnectionType.BLE) {
            "BT:$ipAddress$serialSuffix"
        } else {
            "TCP:$ipAddress$serialSuffix"
        }
    }

    fun setEpsonSeries(series:Int) {
        this.epsonPrinterSeries = series
    }

    fun setEpsonLanguage(language:Int) {
        this.epsonPrinterLanguage = language
    }

    fun isEmpty(): Boolean {
        // A configuration with no address or a NONE connection type counts as empty, whatever the
        // other fields hold.
        if(ipAddress.isEmpty() || connectionType == MPPrinterConnectionType.NONE) {
            return true
        }
        return false
    }

}
