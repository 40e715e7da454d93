/*
 * Receives the outcome of starting the TCP socket server: started, or failed with the error.
 */
package com.torsabex.quanticpos.socket.tcpsocket

interface ConnectionCallback {
    fun onServerStarted(hostName: String, hostAddress: String, address: ByteArray?)
    fun onServerConnectionFailed(ip: String, e: Exception)
}
