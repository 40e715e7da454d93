/*
 * Adapts the DeviceManager's barcode reader to the barcode callback interface by forwarding calls
 * to the reader obtained at construction. The class also implements java.util.Observer. When the
 * reader is null, the queries return false or null and the setters do nothing.
 */
package com.torsabex.quanticpos.elo.barcode

import com.elo.device.DeviceManager
import com.elo.device.enums.Status
import com.elo.device.peripherals.BarCodeReader
import java.util.Observable
import java.util.Observer

class MPEloBarCodeReaderAdapter(private val deviceManager: DeviceManager): MPBarCodeReaderCallback, Observer {

    /**
     * Because this is a private val, the non-null check in isBarCodeReaderKbdMode smart-casts it
     * for the isKbMode read.
     */
    private val barCodeReader: BarCodeReader? = deviceManager.barCodeReader

    override fun setBarCodeReaderKbdMode() {

    }

    override fun isBarCodeReaderKbdMode(): Boolean {
        return barCodeReader != null && barCodeReader.isKbMode
    }

    override fun isBarCodeReaderEnabled(): Boolean {
        // Only Status.ENABLED counts as enabled; any other status, or a null reader, reports
        // false.
        return barCodeReader?.status == Status.ENABLED
    }

    override fun setBarCodeReaderEnabled(enabled: Boolean) {
        barCodeReader?.setEnabled(enabled);
    }

    override fun sendCommand(cmd: ByteArray?): ByteArray? {
        return barCodeReader?.sendCommand(cmd);
    }

    override fun setBarCodeReaderCallback(callback: BarCodeReader.BarcodeReadCallback?) {
        barCodeReader?.setBarcodeReadCallback(callback);
    }

    override fun update(o: Observable?, arg: Any?) {

    }

}
