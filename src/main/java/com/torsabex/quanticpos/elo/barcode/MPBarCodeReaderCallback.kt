/*
 * Declares barcode reader control: keyboard mode, the enabled state, raw byte command exchange and
 * registering a read callback.
 */
package com.torsabex.quanticpos.elo.barcode

import com.elo.device.peripherals.BarCodeReader

interface MPBarCodeReaderCallback {

    fun setBarCodeReaderKbdMode();

    fun isBarCodeReaderKbdMode(): Boolean;

    fun isBarCodeReaderEnabled(): Boolean;

    fun setBarCodeReaderEnabled(enabled: Boolean): Unit;

    fun sendCommand(cmd: ByteArray?): ByteArray?;

    fun setBarCodeReaderCallback(callback: BarCodeReader.BarcodeReadCallback?): Unit;

}
