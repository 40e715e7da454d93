package com.torsabex.quanticpos.elo.printer

import com.starmicronics.starioextension.IConnectionCallback

/**
 * Connection events of the Elo's built-in Star printer.
 */
interface MPStarPrinterCallback {
    fun onConnected(connectResult: IConnectionCallback.ConnectResult)
    fun onDisconnected()
    fun onPrinterImpossible()
}
