package com.torsabex.quanticpos.managers.socketmanager

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.socket.tcpsocket.MPTCPSocketManger
import org.apache.commons.io.IOUtils
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.MulticastSocket
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher

class MPSocketManger(val context: Context) {
    private var socket: MulticastSocket? = null
    private var lock: WifiManager.MulticastLock? = null
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.IO + job)
    /**
     * Set true by each new read thread and false by stopSocket, and seen only between packets; a
     * blocked receive ends when the socket is closed.
     */
    private var isRunning = false

    init {
        // Registers this instance globally; stopSocket and the disabled branch reset the reference
        // to null.
        MPGlobalCache.globalContext.mpSocketManger = this
    }

    private val threadExecutionPool = Executors.newSingleThreadExecutor { r ->
        Thread(r, "my-socket-background-thread")
    }.asCoroutineDispatcher()

    @Throws(IOException::class)
    fun startSocketServer() {
        val uiHandler: Handler = Handler(Looper.getMainLooper())

        // Each call starts its own thread, so repeated calls are not queued behind a running loop
        // the way the caller-ID manager's single executor queues them.
        Thread {
            isRunning = true
            var packet: DatagramPacket
            try {
                // 3 KB buffer shared by all packets of this loop; each packet is turned into a
                // String before the next receive overwrites it.
                val buffer = ByteArray(3 * 1024)
                val group = InetAddress.getByName("224.0.0.0")
                socket?.joinGroup(group)
                // Receive multicast packets until stopped and hand them to the main thread
                while (isRunning) {
                    packet = DatagramPacket(buffer, buffer.size)
                    socket?.receive(packet)
                    // Decoded with the platform default charset, UTF-8 on Android; an empty
                    // datagram gives an empty string, which is skipped below.
                    val string = String(packet.data, packet.offset, packet.length)
                    uiHandler.post {
                        if (string.isNotEmpty()) {

                            receivedSocketString(string)
                        }
                    }
                }
            } catch (sockTimeout: SocketTimeoutException) {
                showLogs("socketerror", "$sockTimeout")

            } catch (e: Exception) {
                showLogs("socketerror", "$e")
            }
        }.start()
    }

    /**
     * Runs synchronously on the caller's thread; SocketService calls it from onStartCommand, which
     * runs on the main thread.
     */
    fun reconnectServerIfNotConnected(isWifiChanged: Boolean? = false) {
        try {
            if (MPCommonFunctions.enablePOSSocketServer == 1) {

                if (socket == null) {
                    // Must match the port in sendString, 8080, so that devices on the group can
                    // reach each other.
                    socket = MulticastSocket(8080)
                    startSocketServer()
                }

                if (socket != null && socket?.isClosed == true) {
                    startSocketServer()
                } else if (isWifiChanged == true) {
                    socket = MulticastSocket(8080)
                    startSocketServer()
                }
            } else {
                // With the setting off, an existing socket is closed, the global reference cleared
                // and SocketService stopped; with no socket nothing happens.
                if (socket != null) {
                    IOUtils.closeQuietly(socket)
                    socket = null
                    MPGlobalCache.globalContext.mpSocketManger = null
                    val intent = Intent(context, SocketService::class.java)
                    MPGlobalCache.globalContext.stopService(intent)
                }
            }
        } catch (ex: IOException) {
            // localizedMessage can be null, in which case the fixed text is logged instead.
            showLogs("socketerror", ex.localizedMessage ?: "Failedsocket")
        }
    }

    private fun receivedSocketString(stringResponse: String) {
        if (CouchbaseHelper.isDatabaseInitialized()) {
            MPSocketDataManager.handleSocketResponse(stringResponse)
            // Logged after handling, and only for packets that passed the database check.
            showLogs("socketresponse", stringResponse)
        }
    }

    /**
     * With no socket only MPTCPSocketManger.stop runs.
     */
    fun stopSocket() {
        when {
            socket != null -> {
                releaseWifiLock()
                isRunning = false
                IOUtils.closeQuietly(socket)
                val intent = Intent(context, SocketService::class.java)
                MPGlobalCache.globalContext.stopService(intent)
                MPGlobalCache.globalContext.mpSocketManger = null
                socket = null
                try {
                    job.cancel()
                } catch (_: CancellationException) {
                }
            }
        }

        MPTCPSocketManger.stop()

    }

    private fun releaseWifiLock() {
        if (lock != null) {
            lock?.release()
        }
    }


    @Throws(IOException::class)
    fun sendString(message: String) {
        try {
            // The outgoing text is logged before sending; any failure after that is caught and
            // dropped, so callers never get the declared IOException.
            showLogs("socketrequest", message)
            val socket = DatagramSocket()
            val group: InetAddress = InetAddress.getByName("224.0.0.0")
            val buf: ByteArray = message.toByteArray()
            val packet = DatagramPacket(buf, buf.size, group, 8080)
            socket.send(packet)
            socket.close()
        } catch (_: Exception) {
        }
    }
}
