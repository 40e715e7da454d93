/*
 * Stores the resend flag, then connects and registers the serial port if none exists.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

fun MPAMPSerialHelper.reconnectAmpSerial(reconnectAndSendData: Boolean) {
    this.reconnectAndSendData = reconnectAndSendData
    if (ampserial == null) {
        connectAndRegisterAMPSerialPort()
    } else {
        isConnected
    }
}
