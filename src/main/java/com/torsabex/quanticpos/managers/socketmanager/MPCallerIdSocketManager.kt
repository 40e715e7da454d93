package com.torsabex.quanticpos.managers.socketmanager

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.socket.tcpsocket.MPTCPSocketManger
import org.apache.commons.io.IOUtils
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.MulticastSocket
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

class MPCallerIdSocketManager(val context: Context) {
    private var socket: MulticastSocket? = null
    private var lock: WifiManager.MulticastLock? = null
    /**
     * Supervisor job, so a failed reconnect does not cancel the scope; once stopSocket cancels it,
     * later scope.launch calls on this instance do not run their body.
     */
    private val job = SupervisorJob()
    // One reconnect at a time: two at once would each bind port 3520, and the read loop follows only the last socket.
    private val scope = CoroutineScope(Executors.newSingleThreadExecutor().asCoroutineDispatcher() + job)
    /**
     * Checked only between packets, so a receive that is blocked when this turns false ends
     * through the socket being closed and the catch, not through the flag.
     */
    private var isRunning = false
    /**
     * One thread for the read loop: while a loop is running, a second startSocketServer call waits
     * in this executor's queue until the first loop exits.
     */
    private val threadExecutionPool = Executors.newSingleThreadExecutor { r ->
        Thread(r, "my-callerid-background-thread")
    }.asCoroutineDispatcher()

    init {
        // Registers this instance globally; stopSocket and the disabled branch of
        // reconnectServerIfNotConnected set the reference back to null.
        MPGlobalCache.globalContext.mpCallerIdSocketManger = this
    }

    @Throws(IOException::class)
    fun startSocketServer() {
        // Main-looper handler, so receivedSocketString and the data manager it calls always run on
        // the UI thread.
        var uiHandler: Handler = Handler(Looper.getMainLooper())
        CoroutineScope(threadExecutionPool).launch {
            isRunning = true
            // One 3 KB buffer is reused for every packet, and a longer datagram is cut to 3072
            // bytes by the socket.
            val buffer = ByteArray(3 * 1024)
            var packet: DatagramPacket
            try {
                val group = InetAddress.getByName("224.0.0.0")
                val wifi = MPGlobalCache.globalContext.applicationContext
                    .getSystemService(Context.WIFI_SERVICE) as WifiManager
                // Wi-Fi filters multicast packets unless this lock is held; not reference-counted, so one release frees it after a restart.
                lock = lock ?: wifi.createMulticastLock("callerid").apply { setReferenceCounted(false) }
                lock?.acquire()
                socket?.joinGroup(group)
                // Receive multicast packets until stopped and hand them to the main thread
                while (isRunning) {
                    packet = DatagramPacket(buffer, buffer.size)
                    socket?.receive(packet)
                    // Copied into a String at once because the next receive overwrites the buffer;
                    // decoded with the platform default charset, UTF-8 on Android.
                    val string = String(packet.data, packet.offset, packet.length)
                    uiHandler.post {
                        if (string.isNotEmpty()) {
                            receivedSocketString(string)
                        }
                    }
                }
            } catch (e: Exception) {

            }
        }.start()
    }

    /**
     * Three cases while the setting is 1: with no socket it opens one on 3520; with a closed
     * socket it restarts the loop on that socket; with an open one it replaces it only if
     * isWifiChanged is true.
     */
    fun reconnectServerIfNotConnected(isWifiChanged: Boolean? = false) {
        scope.launch {
            try {
                if (MPCommonFunctions.keyShowOrderScreenCallerID == 1) {
                    if (socket == null) {
                        socket = MulticastSocket(3520)
                        socket?.reuseAddress = true
                        startSocketServer()
                    }
                    if (socket != null && socket?.isClosed == true) {
                        startSocketServer()
                    } else if (isWifiChanged == true) {
                        socket = MulticastSocket(3520)
                        socket?.reuseAddress = true
                        startSocketServer()
                    }
                } else {
                    // With the setting off, an existing socket is torn down and
                    // CallerSocketService is stopped; with no socket nothing happens.
                    if (socket != null) {
                        releaseWifiLock()
                        IOUtils.closeQuietly(socket)
                        socket = null
                        MPGlobalCache.globalContext.mpCallerIdSocketManger = null
                        val intent = Intent(context, CallerSocketService::class.java)
                        MPGlobalCache.globalContext.stopService(intent)
                    }
                }

            } catch (ex: IOException) {

            }
        }.start()
    }

    /**
     * Packets that arrive before the database is initialized are dropped, not queued.
     */
    private fun receivedSocketString(stringResponse: String) {
        if (CouchbaseHelper.isDatabaseInitialized()) {
            MPCallerSocketDataManager.handleCallerIdSocketResponse(stringResponse)
        }
    }
    /**
     * Public entry for caller IDs from outside the multicast loop, under the same database gate
     * but sent to a different handler.
     */
    fun receivedCallerIdString(caller: String) {
        if (CouchbaseHelper.isDatabaseInitialized()) {
            MPCallerSocketDataManager.handleEasyDeviceCallerIdResponse(caller)
        }
    }

    /**
     * With no socket only the TCP manager is stopped; after a full stop this instance cannot
     * reconnect because its job is cancelled.
     */
    fun stopSocket() {
        when {
            socket != null -> {
                releaseWifiLock()
                isRunning = false
                IOUtils.closeQuietly(socket)
                val intent = Intent(context, CallerSocketService::class.java)
                MPGlobalCache.globalContext.stopService(intent)
                MPGlobalCache.globalContext.mpCallerIdSocketManger = null
                socket = null
                try {
                    job.cancel()
                } catch (_: CancellationException) { }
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
    fun sendString(message: String){
        try {
            // A new socket on an ephemeral port for each message; exceptions are caught here, so
            // callers never receive the declared IOException.
            val socket = DatagramSocket()
            val group: InetAddress = InetAddress.getByName("224.0.0.0")
            // Kotlin's toByteArray encodes as UTF-8.
            val buf: ByteArray = message.toByteArray()
            val packet = DatagramPacket(buf, buf.size, group, 3520)
            socket.send(packet)
            socket.close()
        } catch (_: Exception) { }
    }


}
