/*
 * Describes a TCP server holder: the listening server socket, client sockets kept in a
 * string-keyed map, the port and the address. Both setters default to doing nothing.
 */
package com.torsabex.quanticpos.socket.tcpsocket

import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.HashMap

interface ContinuousTcpServiceImp {
    val socketServer: ServerSocket?
    fun setSocketServer(socket: ServerSocket?) {

    }
    fun getSocket(): HashMap<String, Socket?>?
    @Throws(IOException::class)
    fun setSocket(socket: Socket?) {

    }
    val port: Int
    var inetAddress: InetAddress?
}
