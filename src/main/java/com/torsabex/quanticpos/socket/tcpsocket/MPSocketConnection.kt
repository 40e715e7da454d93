/*
 * Starts the shared TCP server on an IO coroutine and passes its start or failure on to an
 * optional caller callback on the main thread. Incoming data goes to the listener registered when
 * the object is built.
 */
package com.torsabex.quanticpos.socket.tcpsocket

import java.net.InetSocketAddress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MPSocketConnection(private val dataCallback: TcpConnectionListener) {

    init {
        // Registers the listener with the shared manager object before any server is started.
        MPTCPSocketManger.setDataListener(dataCallback)
    }

    /** Starts the TCP socket server and reports the result to [callback] on the main thread */
    fun connect(socketAddress: InetSocketAddress, callback: ConnectionCallback? = null) {
        CoroutineScope(Dispatchers.IO).launch {
            MPTCPSocketManger.startTCPSocketServer(object : ConnectionCallback {
                override fun onServerStarted(hostName: String, hostAddress: String, address: ByteArray?) {
                    val ipAddress = socketAddress.address?.address
                    // Success is forwarded only when the requested address resolves to a non-empty
                    // raw IP; an unresolved address skips the callback.
                    if (ipAddress?.isNotEmpty() == true) {
                        CoroutineScope(Dispatchers.Main).launch {
                            callback?.onServerStarted(hostName, hostAddress, address)
                        }
                    }
                }

                override fun onServerConnectionFailed(ip: String, e: Exception) {
                    // Failures are forwarded whatever the requested address.
                    CoroutineScope(Dispatchers.Main).launch {
                        callback?.onServerConnectionFailed(ip, e)
                    }
                }
            })
        }
    }

    fun reconnect(callback: ConnectionCallback? = null) {

    }
}
