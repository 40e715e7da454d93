/*
 * Runs a TCP server on a fixed port that accepts client connections, keeps the latest socket for
 * each client host address, hands each received text line to MPSocketDataManager on the main
 * thread, and writes lines to chosen clients or to all of them. start() first tears everything
 * down with stop(), then a ConnectThread accepts clients in a loop. setSocket registers each
 * accepted socket, and its own SocketDataThread reads it until the peer closes. The socket map and
 * list are shared by the accept thread, the reader threads and the send coroutines; setSocket, the
 * reader cleanup and the send lookups take the object's lock. Connection status published to
 * MPAppStatus comes from whether the APIO or CDS client's socket is open, and
 * startServerIfNotStarted starts or stops the server from terminal settings.
 */
package com.torsabex.quanticpos.socket.tcpsocket

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.helpers.MPAppStatus
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.managers.socketmanager.MPSocketDataManager
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.home.MPOrderFragment
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.UnknownHostException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object MPTCPSocketManger : ContinuousTcpServiceImp, TcpConnectionListener {

    /**
     * Set true on every accepted client and false in stop; isConnected() also requires a live
     * server and an available network.
     */
    private var isConnected = false
    /**
     * Set by start and cleared only by stop or a failure, so while the server runs
     * startTCPSocketServer ignores further calls.
     */
    private var isConnecting = false

    // The interface's setSocketServer writes the server; a var of that name would clash with it on the JVM.
    private var server: ServerSocket? = null
    override val socketServer: ServerSocket? get() = server
    override fun setSocketServer(socket: ServerSocket?) {
        server = socket
    }
    /**
     * Ends the accept loop, but only after accept returns or throws; closing the server in stop
     * makes a blocked accept throw, so the loop re-checks this flag.
     */
    private var isRunning = false

    private var currentInetAddress: InetAddress? = null
    override var inetAddress: InetAddress?
        get() = currentInetAddress
        set(value) {
            currentInetAddress = value
        }
    /**
     * Reported to callbacks; the accept loop overwrites it with the server socket's host name on
     * each pass.
     */
    private var SERVER_IP = "192.168.1.2"
    private var dataListener: TcpConnectionListener? = null

    /**
     * Host address string to the latest socket from that host, created lazily in setSocket, so it
     * stays null until the first client connects.
     */
    private var socketDict: HashMap<String, Socket?>? = null
    /**
     * Same sockets as socketDict's values, in the order they were registered; exposed through
     * getAllSocketsList.
     */
    private var socketDictArray: ArrayList<Socket>? = null

    const val PingTimout = 1000

    /**
     * Calls stop first so the previous server and its clients are closed before a new ServerSocket
     * binds the same port; binding happens on the new thread, so errors reach only the callback.
     */
    fun start(callback: ConnectionCallback? = null) {
        stop()
        isRunning = true
        isConnecting = true
        Thread(ConnectThread(callback)).start()
    }

    /**
     * Flags are cleared before the server is closed, so the accept loop sees isRunning false when
     * its accept throws; closing client sockets ends their readers' blocking reads.
     */
    fun stop() {
        isRunning = false
        isConnecting = false
        stopAllSockets(true)
        socketServer?.close()
        server = null
        setConnected(false)
    }

    /**
     * Closes every mapped socket; with clear set it also empties both collections and broadcasts
     * SOCKET_CONNECTION so listeners can refresh.
     */
    private fun stopAllSockets(clear: Boolean) {
        socketDict?.forEach { (_, value) ->
            value?.close()
        }
        if (clear) {
            socketDict?.clear()
            socketDictArray?.clear()
            MPGlobalCache.globalContext.sendBroadcast(Intent("SOCKET_CONNECTION"))
        }
    }

    private class ConnectThread(private val callback: ConnectionCallback? = null) : Runnable {
        override fun run() {
            try {
                // A bind failure such as the port being in use lands in the outer catch, which
                // clears both flags and reports the failure on the main thread.
                server = ServerSocket(8088)
                socketServer?.reuseAddress = true
                while (isRunning) {
                    try {
                        SERVER_IP = socketServer?.inetAddress?.hostName ?: ""
                        // Blocks until a client connects; an IOException from one accept,
                        // including the one caused by stop closing the server, is swallowed and
                        // the loop re-checks isRunning.
                        val socket = socketServer?.accept()
                        server = socketServer
                        // If setSocket closes the socket because the network is down, the reader
                        // gets no input stream, reads null at once and removes it.
                        setSocket(socket)
                        inetAddress = socket?.inetAddress
                        setConnected(true)
                        Thread(SocketDataThread(socket)).start()
                    } catch (e: IOException) {}
                }
            } catch (e: IOException) {
                isRunning = false
                isConnecting = false
                callback?.let { it ->
                    Handler(Looper.getMainLooper()).post {
                        it.onServerConnectionFailed(SERVER_IP, e)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }
    val isSocketServerRunning: Boolean
        get() = isRunning

    /**
     * Reads one client's lines until end of stream or an I/O error, then stops by interrupting its
     * own thread.
     */
    private class SocketDataThread(val socket: Socket?) : Runnable {
        var input: BufferedReader? = null

        init {
            try {
                input = BufferedReader(InputStreamReader(socket?.getInputStream()))
            } catch (e: IOException) {
            }
        }
        override fun run() {
            while (!Thread.currentThread().isInterrupted) {
                try {
                    // Each complete line, without its terminator, is posted to the main thread, so
                    // handlers run in arrival order.
                    val message = input?.readLine()
                    if (message != null) {
                        Handler(Looper.getMainLooper()).post {
                            MPSocketDataManager.handleTCPResponse(message)
                        }
                    } else {
                        // A null line means the peer closed the stream; the entry is removed only
                        // if it still points to this socket, because setSocket may already have
                        // replaced it with a newer connection from the same host.
                        synchronized(MPTCPSocketManger) {
                            val ip = socket?.inetAddress?.hostAddress ?: ""
                            if (socketDict?.get(ip) === socket) socketDict?.remove(ip)
                            socket?.let { socketDictArray?.remove(it) }
                        }
                        socket?.close()
                        Thread.currentThread().interrupt()
                    }
                } catch (e: IOException) {
                    // Raised when the socket is closed locally, by stop or by a replacement in
                    // setSocket; the loop ends without touching the map.
                    Thread.currentThread().interrupt()
                }
            }
        }
    }

    private fun startSocketServer() {
        server = ServerSocket(8088).apply {
            reuseAddress = true
        }
        socketServer?.soTimeout = 1000

        CoroutineScope(Dispatchers.IO).launch {
            while (isRunning) {
                try {
                    SERVER_IP = socketServer?.inetAddress?.hostName ?: ""
                    val socket = socketServer?.accept()
                    server = socketServer
                    setSocket(socket)
                    inetAddress = socket?.inetAddress
                    setConnected(true)
                    socket?.let {
                        Thread(SocketDataThread(socket)).start()

                    }
                } catch (e: IOException) {}
            }
        }
    }

    private fun handleInputData(message: String?) {
        try {
            message?.let {
                CoroutineScope(Dispatchers.Main).launch {
                    dataListener?.onDataReceived(it, SERVER_IP)
                }
            }
        } catch (e: IOException) {
        }
    }

    /**
     * Binding errors occur on ConnectThread and are reported there; these catches cover exceptions
     * raised synchronously inside start, such as closing old sockets in stop.
     */
    fun startTCPSocketServer(callback: ConnectionCallback? = null) {
        if (!isConnecting) {
            try {
                start(callback)
            } catch (e: UnknownHostException) {
                isConnecting = false
                callback?.let { it ->
                    Handler(Looper.getMainLooper()).post {
                        it.onServerConnectionFailed(SERVER_IP, e)
                    }
                }
            } catch (e: IOException) {
                isConnecting = false
                callback?.let { it ->
                    Handler(Looper.getMainLooper()).post {
                        it.onServerConnectionFailed(SERVER_IP, e)
                    }
                }
            }
        }
    }

    /**
     * Does nothing until some client has connected; each message gets CRLF appended so the client
     * can read it as a line, and the callback fires once per socket written.
     */
    fun send(message: String, destinationIP: ArrayList<String>? = null, callback: SendCallback? = null) {
        getSocket()?.let {
            CoroutineScope(Dispatchers.IO).launch {
                if (destinationIP != null) {
                    destinationIP.forEach { ip ->
                        val socket = synchronized(this@MPTCPSocketManger) { socketDict!![ip] }
                        socket?.let { tcpSend(it, message + "\r\n", SERVER_IP, callback) }
                    }
                } else {
                    // A copy is taken under the lock so writes run without holding it and
                    // concurrent registrations can't disturb the iteration.
                    synchronized(this@MPTCPSocketManger) { socketDict!!.toMap() }.forEach { (_, socket) ->
                        socket?.let { tcpSend(it, message + "\r\n", SERVER_IP, callback) }
                    }
                }
            }
        }
    }

    /**
     * A new writer wraps the socket stream on each call, and flush is what pushes the bytes out;
     * the callback gets the CRLF-terminated text and the address passed in, which send gives as
     * SERVER_IP rather than the client's.
     */
    internal fun tcpSend(socket: Socket, msg: String, ipAddress: String, callback: SendCallback?) {
        try {
            val out = BufferedWriter(OutputStreamWriter(socket.getOutputStream()))
            out.write(msg)
            out.flush()
            callback?.let { it1 ->
                Handler(Looper.getMainLooper()).post {
                    it1.onSuccess(msg, ipAddress)
                }
            }
        } catch (e: IOException) {
            callback?.let { it1 ->
                Handler(Looper.getMainLooper()).post {
                    it1.onFailed(msg, ipAddress, e)
                }
            }
        }
    }

    override val port: Int
        get() = 8088

    /**
     * Returns the live map, not a copy; readers through it don't take the lock.
     */
    override fun getSocket(): HashMap<String, Socket?>? {
        return socketDict
    }

    fun getAllSocketsList(): ArrayList<Socket>? {
        return socketDictArray
    }

    /**
     * Example: the first socket from host A is stored and saved; when A connects again, the old
     * socket is closed, so its reader ends on an IOException, and the new one takes A's entry and
     * the end of the list.
     */
    override fun setSocket(socket: Socket?) {
        socket?.let { synchronized(this) {
            if (socketDict == null) {
                socketDict = HashMap()
            }
            if (socketDictArray == null) {
                socketDictArray = ArrayList()
            }
            // With no network the new socket is closed and never registered.
            if (!MPUtility.isNetworkAvailable(MPGlobalCache.globalContext)) { it.close(); return }
            val key = socketDict?.get(it.inetAddress?.hostAddress ?: "")
            if (key == null) {
                socketDict?.put(it.inetAddress?.hostAddress ?: "", socket)
                socketDictArray?.add(socket)
                saveSocketDB(it)
            } else {
                key.close()
                socketDictArray?.remove(key)
                socketDict?.remove(it.inetAddress?.hostAddress)
                socketDict?.put(it.inetAddress?.hostAddress ?: "", socket)
                socketDictArray?.add(socket)
                saveSocketDB(it)
            }
        } }
    }

    /**
     * Runs under the lock on the accept thread: broadcasts the change, stores the client's raw and
     * text address in Prefs, sends the pairing acceptance to the CDS, and pushes the current order
     * if the order fragment is on screen.
     */
    private fun saveSocketDB(socket: Socket) {
        MPGlobalCache.globalContext.sendBroadcast(Intent("SOCKET_CONNECTION"))
        Prefs.getInstance(MPGlobalCache.globalContext)
            .saveTCPServerAddress(socket.inetAddress?.getAddress(), socket.inetAddress?.hostAddress ?: "")
        MPCDSManager.sendAcceptPairFromPOSToCDS(socket.inetAddress?.hostAddress  ?: "" )
        val activity = MPUtility.getTopActivity()
        if(activity is MPOrderScreen){
            val visibleFragment = activity.getVisibleFragment()
            if(visibleFragment is MPOrderFragment){
                MPCDSManager.updateCurrentOrderOnCDSForCurrentTerminal(MPAddOrderManager.getCurrentOrder())
            }
        }
    }

    fun setServerIp(ip: String) {
        SERVER_IP = ip
    }

    /**
     * The published status is isApioConncted(), not the argument; it is computed on the caller's
     * thread and posted to Main only while the app is in the foreground.
     */
    fun setConnected(connected: Boolean) {
        isConnected = connected
        if(MPGlobalCache.isAppInForeground){
            val apioConncted = isApioConncted()
            CoroutineScope(Dispatchers.Main).launch {
                MPAppStatus.setSocketStatus(apioConncted)
            }
        }
    }

    /** isApioConncted() read as a property (the card reader screen reads it so). */
    val isApioConncted: Boolean
        @JvmName("apioConnectedValue") get() = isApioConncted()

    /**
     * The APIO client's IP is used when known, and the CDS IP only otherwise; for example, with no
     * APIO IP and an open CDS socket with network available, the result is true.
     */
    fun isApioConncted() : Boolean{
        val apioIp = MPTCPDataManager.getClientIPFromAppType(MPSocketDataManager.MPSocketClientAppType.APIO)
        val cdsIp = MPTCPDataManager.getClientIPFromAppType(MPSocketDataManager.MPSocketClientAppType.CDS)
        if(!apioIp.isNullOrEmpty()){
            return checkSocketConnectedByIP(apioIp)
        } else if (!cdsIp.isNullOrEmpty()){
            return checkSocketConnectedByIP(cdsIp)
        }
        return false
    }

    fun isConnected(): Boolean {
        return isConnected && socketServer != null && !socketServer!!.isClosed && MPUtility.isNetworkAvailable(MPGlobalCache.globalContext)
    }

    fun setDataListener(listener: TcpConnectionListener) {
        dataListener = listener
    }

    /**
     * Null or closed sockets give false; isClosed reflects only a local close, so a peer that
     * vanished without closing still counts as connected.
     */
    private fun checkSocketConnectedByIP(ip: String): Boolean {
        val socket = socketDict?.get(ip)
        if (socket?.isClosed == false && MPUtility.isNetworkAvailable(MPGlobalCache.globalContext)) {
            return true
        }
        return false
    }

    /**
     * Same open-socket and network test as checkSocketConnectedByIP.
     */
    fun isClientConnectedWithIP(ip: String): Boolean {
        return isSocketPining(ip)
    }

    private fun isSocketPining(ip: String): Boolean {
        val socket = socketDict?.get(ip)
        if (socket?.isClosed == false && MPUtility.isNetworkAvailable(MPGlobalCache.globalContext)) {
            return true
        }

        return false
    }

    /**
     * Starts only when the setting is 1, the device is an APIO or owns the terminal's server IP,
     * nothing is running, no APIO, CDS or external CDS is connected, and the terminal has a server
     * IP and a positive integer port; the server binds its fixed port, not that value.
     */
    fun startServerIfNotStarted() {
        val currentTerminalIp = MPTerminalManager.getTerminalObject()?.socketServerIP
        if (MPCommonFunctions.enablePOSSocketServer == 1 && (MPUtility.isRunningOnApio || currentTerminalIp == MPDeviceSettingManager.getIPAddress())) {
            if (!isRunning && !isApioConncted() && !MPCDSManager.isExternalCDSConnected()) {
                val terminal = MPTerminalManager.getTerminalObject()
                if (terminal?.socketServerIP != null && !terminal.socketPort.isNullOrEmpty() && terminal.socketPort.toString().toIntOrNull() != null && terminal.socketPort.toString().toInt() > 0) {
                    startTCPSocketServer()
                }
            }
        } else if(MPUtility.isRunningOnApio.not() && currentTerminalIp != MPDeviceSettingManager.getIPAddress() && isRunning) {
            stop()
        } else if (MPCommonFunctions.enablePOSSocketServer == 0 && isRunning) {
            stop()
        }
    }

    fun checkIfAnySocketConnected() {
    }


}
