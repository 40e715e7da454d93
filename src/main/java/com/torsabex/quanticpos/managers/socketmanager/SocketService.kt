/*
 * Started, unbound service that keeps one MPSocketManger. It asks that manager to reconnect on
 * every start command and stops it in onDestroy, and START_STICKY asks the system to recreate the
 * service after a kill. TCP messages from the listener interface go straight to
 * MPSocketDataManager.handleTCPResponse.
 */
package com.torsabex.quanticpos.managers.socketmanager

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.socket.tcpsocket.MPSocketConnection
import com.torsabex.quanticpos.socket.tcpsocket.TcpConnectionListener

class SocketService : Service(), TcpConnectionListener {
    private var connection: MPSocketManger? = null
    private var socketConnection: MPSocketConnection? = null
    private var context: Context? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        context = this
        if (connection == null) {
            // Created once per service instance with the global context, so later start commands
            // reuse it and only retry the connection.
            connection = MPSocketManger(MPGlobalCache.globalContext)
        }
        connection?.reconnectServerIfNotConnected()
        return Service.START_STICKY
    }


    override fun onBind(intent: Intent): IBinder? {
        return null

    }

    override fun onDataReceived(message: String?, ipAddress: String?) {
        MPSocketDataManager.handleTCPResponse(message)
    }

    override fun onDestroy() {
        super.onDestroy()
        connection?.stopSocket()
    }
}
