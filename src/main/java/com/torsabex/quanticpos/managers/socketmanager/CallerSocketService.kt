package com.torsabex.quanticpos.managers.socketmanager

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.socket.tcpsocket.MPSocketConnection
import com.torsabex.quanticpos.socket.tcpsocket.TcpConnectionListener

/**
 * Runs the caller ID socket in the background and passes every TCP message it receives to
 * MPCallerSocketDataManager.
 */
class CallerSocketService : Service(), TcpConnectionListener {
    //It extends Service, which is a base class for services that donâ€™t have a user interface and run in the background.
    private var socketConnection: MPSocketConnection? = null
    private var connection: MPCallerIdSocketManager? = null
    private var context: Context? = null


    /**
     * Returning null means clients cannot bind; the service is only ever started.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    //This function runs every time the service is started using startService().
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        context = this
        // Every start builds a new manager on the global context and asks it to reconnect only if
        // it is not already connected.
        connection = MPCallerIdSocketManager(MPGlobalCache.globalContext)
        connection?.reconnectServerIfNotConnected()
        return START_STICKY
        //START_STICKY tells Android to automatically restart the service if itâ€™s killed by the system.
    }

    override fun onDataReceived(message: String?, ipAddress: String?) {
        MPCallerSocketDataManager.handleTCPResponse(message)
    }


    override fun onDestroy() {
        super.onDestroy()

        // Stops the socket of the manager from the most recent start; does nothing if the service
        // was never started.
        connection?.stopSocket()


    }


}
