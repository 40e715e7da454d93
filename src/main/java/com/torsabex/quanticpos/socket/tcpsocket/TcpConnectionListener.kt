/*
 * Receives socket data, connect and disconnect events; each method defaults to a no-op.
 */
package com.torsabex.quanticpos.socket.tcpsocket

import java.net.Socket

interface TcpConnectionListener {
    fun onDataReceived(message: String?, ipAddress: String?) {}
    fun onDisconnected() {}
    fun onConnected(hostName: String, hostAddress: String, socket: Socket) {}
}
