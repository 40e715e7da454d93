/*
 * Callbacks through which the USB helper reports replies and connection status changes.
 */
package com.torsabex.quanticpos.utils.usb

interface MPUSBConnectionListener {

    fun onReceiveResponse(response: String, bytesArr: ByteArray)

    fun onReceiveLogResponse(response: String, bytesArr: ByteArray)

    fun onConnectionStatus(status: Boolean, message: String)

}
