/*
 * Wraps the Elo terminal's peripherals behind one shared instance: barcode reader, customer-facing
 * display, magnetic stripe reader, and a Star printer that also drives the cash drawer.
 * initEloHelper builds the instance only on Elo hardware and calls initElo, which gets
 * DeviceManager and Inventory and then creates one adapter for each peripheral the device reports.
 * Printer work runs on IO coroutines through starPrinterHelper. Its connection state lives in two
 * flags that only the printer callback and connectEloPrinter change. The barcode reader's last
 * callback is kept so reconnectElo can switch the reader off and on again.
 */
package com.torsabex.quanticpos.elo

import android.content.Context
import android.graphics.Bitmap

import com.elo.device.DeviceManager
import com.elo.device.enums.BcrEnableControl
import com.elo.device.exceptions.UnsupportedEloPlatform
import com.elo.device.inventory.Inventory
import com.elo.device.peripherals.BarCodeReader
import com.torsabex.quanticpos.elo.adapters.MPEloCfdAdapterRefresh
import com.torsabex.quanticpos.elo.barcode.MPEloBarCodeReaderAdapter
import com.torsabex.quanticpos.elo.syvivia.MPEloMsrAdapterSyvivia
import com.torsabex.quanticpos.elo.printer.MPStarEloPrinterHelper
import com.torsabex.quanticpos.elo.printer.MPStarPrinterCallback
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.starmicronics.starioextension.IConnectionCallback

import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MPEloHelper {
    private var deviceManager: DeviceManager? = null
    internal var bcAdapter: MPEloBarCodeReaderAdapter? = null
    internal var inventory: Inventory? = null
    private var cfdAdapter: MPEloCfdAdapterRefresh? = null
    var msrAdapter: MPEloMsrAdapterSyvivia? = null

    private var starPrinterHelper: MPStarEloPrinterHelper? = null
    private var starPrinterCallback: MPStarPrinterCallback? = null
    /**
     * Set true only in onConnected and false on disconnect or onPrinterImpossible;
     * disconnectEloPrinter acts only while it is true.
     */
    private var starPrinterConnected = false
    /**
     * Marks a connect request that arrived while the printer was unavailable or already connected;
     * the next onDisconnected consumes it and reconnects once.
     */
    private var starPrinterWaitingToConnect = false
    /**
     * Last callback given to turnBcrOn, reused by reconnectElo.
     */
    private var bcrCallback: BarCodeReader.BarcodeReadCallback? = null

    companion object {
        var eloHelperInstance: MPEloHelper? = null

        /**
         * The property's own getter already takes the JVM name getEloHelperInstance, so this
         * function needs a different JVM name to avoid a signature clash.
         */
        @JvmName("eloHelperInstanceValue")
        fun getEloHelperInstance(): MPEloHelper? = eloHelperInstance

        /**
         * Each call replaces any existing instance with a fresh one, dropping its adapters and
         * printer state.
         */
        fun initEloHelper() {
            if (!MPUtility.isRunningOnElo()) {
                return
            }
            eloHelperInstance = MPEloHelper()
            eloHelperInstance?.initElo()
        }
    }

    fun initElo() {
        if (!MPUtility.isRunningOnElo()) {
            return
        }
        try {
            // deviceManager is assigned before the inventory check, so after the first attempt
            // every later initElo call returns here, even if that attempt stopped early.
            if (deviceManager != null) {
                return
            }
            deviceManager = DeviceManager.getInstance(MPGlobalCache.globalContext as Context)
            inventory = DeviceManager.getInventory(MPGlobalCache.globalContext as Context)

            // Without a supported SDK no adapters or printer helper are built, so every peripheral
            // method on this instance does nothing.
            if (inventory == null || !(inventory as Inventory).isEloSdkSupported) {
                return
            }
        } catch (e: UnsupportedEloPlatform) {
            return
        }
        // Each adapter is created only when its capability check passes. Any throwable ends setup
        // silently, keeping whatever adapters were built before it.
        try {
            initEloPrinter()
            if (MPUtility.isEloHavingBCR()) {
                bcAdapter = MPEloBarCodeReaderAdapter(DeviceManager.getInstance(MPGlobalCache.globalContext as Context))
            }
            MPUtility.isEloHavingCashDrawer()
            if (MPUtility.isEloHavingCFD()) {
                cfdAdapter = MPEloCfdAdapterRefresh(DeviceManager.getInstance(MPGlobalCache.globalContext as Context))
            }
            // Reg Magstripe card Reader
            if (MPUtility.isEloHavingMSR()) {
                msrAdapter = MPEloMsrAdapterSyvivia(MPGlobalCache.globalContext as Context)
            }
        } catch (e: Throwable) {
        }
    }

    private fun initEloPrinter() {
        starPrinterCallback = object : MPStarPrinterCallback {
            override fun onDisconnected() {
                starPrinterConnected = false
                // The flag is cleared before connecting, so one pending request causes at most one
                // reconnect.
                if (starPrinterWaitingToConnect) {
                    starPrinterWaitingToConnect = false
                    starPrinterHelper?.connect(starPrinterCallback)
                }
            }

            override fun onConnected(connectResult: IConnectionCallback.ConnectResult) {
                starPrinterConnected = true
            }

            override fun onPrinterImpossible() {
                starPrinterConnected = false
            }
        }

        // The helper exists only when a port name is found; otherwise every printer call below is
        // a no-op through the safe calls.
        val portName = MPStarEloPrinterHelper.getPrinterPortName(MPGlobalCache.globalContext as Context)
        portName?.let {
            starPrinterHelper = MPStarEloPrinterHelper(it, MPGlobalCache.globalContext as Context )
        }
    }

    fun updateCFD() {
        if (cfdAdapter == null) {
            return
        }
        if (!MPUtility.isEloHavingCFD()) {
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            var haveChecks = false
            val order = MPAddOrderManager.getCurrentOrder()
            order?.let {
                if (!it.checkList.isNullOrEmpty()) {
                    haveChecks = true
                    cfdAdapter?.cfdSetBacklight(true)
                    cfdAdapter?.cfdClear()
                    cfdAdapter?.cfdSetLine(1, "Order #" + it.orderNumber)
                    cfdAdapter?.cfdSetLine(2, "Total: " + MPLocationManager.getCurrencySymbol() + it.total?.getAmountWithCurrency())
                }
            }
            if (!haveChecks) {
                cfdAdapter?.cfdSetBacklight(false)
            }
        }
    }

    /**
     * Returns at once; printing happens on an IO coroutine, and an IOException from the helper is
     * swallowed there.
     */
    fun printImage(
        bmp: Bitmap?,
        offsetX: Int = 0,
        offsetY: Int = 0,
        imageHeight: Int,
        imageWidth: Int,
        callback: MPStarEloPrinterHelper.SendCallback
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                starPrinterHelper?.printImage(
                    bmp,
                    offsetX,
                    offsetY,
                    imageHeight,
                    imageWidth,
                    callback
                )
            } catch (e: IOException) {
            }
        }
    }

    /**
     * Uses the helper's default send callback, so the caller gets no result.
     */
    fun cutPaper() {
        CoroutineScope(Dispatchers.IO).launch {
            starPrinterHelper?.cutPaper(MPStarEloPrinterHelper.getDefaultSendCallback())
        }
    }

    /**
     * Prints asynchronously with the default send callback; IOException is ignored.
     */
    fun printBarcode(code: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                starPrinterHelper?.printBarCode(
                    code,
                    true,
                    2,
                    100,
                    MPStarEloPrinterHelper.getDefaultSendCallback()
                )
            } catch (e: IOException) {
            }
        }
    }

    /**
     * If there is no printer or it is already connected, this only records a pending request,
     * which the next onDisconnected turns into a reconnect.
     */
    fun connectEloPrinter() {
        if (!MPUtility.isRunningOnElo()) {
            return
        }
        if (!MPUtility.isEloHavingPrinter() || starPrinterConnected) {
            starPrinterWaitingToConnect = true
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            starPrinterHelper?.connect(starPrinterCallback)
        }
    }

    /**
     * Does nothing unless a printer exists and the connected flag is set.
     */
    fun disconnectEloPrinter() {
        if (!MPUtility.isEloHavingPrinter() || !starPrinterConnected) {
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            starPrinterHelper!!.disconnect(starPrinterCallback)
        }
    }

    /**
     * Requests a printer connection first when a printer is present, then opens the drawer on its
     * own IO coroutine; a missing helper makes the drawer call a no-op.
     */
    fun openCashDrawer(callback: MPStarEloPrinterHelper.SendCallback?) {
        if (MPUtility.isEloHavingPrinter()) {
            connectEloPrinter()
        }
        CoroutineScope(Dispatchers.IO).launch {
            try {
                starPrinterHelper?.openDrawer(callback)
            } catch (e: IOException) {
            }
        }
    }

    /**
     * Switches the reader off and back on with the stored callback. Both steps launch their own
     * coroutines.
     */
    fun reconnectElo() {
        if (!MPUtility.isRunningOnElo()) {
            return
        }
        if (inventory !=null && inventory!!.hasBarCodeReader()) {
            turnBcrOff()
            turnBcrOn(bcrCallback)
        }
    }

    /**
     * Unlike the other print methods, this one runs on the caller's thread.
     */
    fun printDemo() {
        try {
            val app = MPStarEloPrinterHelper.getTestPage()
            if (app != null) {
                starPrinterHelper?.print(app, MPStarEloPrinterHelper.getDefaultSendCallback())
            }
        } catch (e: IOException) {
        }
    }

    /**
     * The callback is stored even when no reader is present. It is registered with the adapter
     * only under FULL enable control, and the reader is enabled only if it is not already.
     */
    fun turnBcrOn(callback: BarCodeReader.BarcodeReadCallback?) {
        if (!MPUtility.isRunningOnElo()) {
            return
        }
        bcrCallback = callback
        if (inventory !=null && inventory!!.hasBarCodeReader()) {
            CoroutineScope(Dispatchers.IO).launch {
               // The reader calls run on the Default dispatcher inside the IO launch.
               withContext(Dispatchers.Default) {
                    if (MPUtility.isEloHavingBCR() && inventory?.barCodeReaderEnableControl() == BcrEnableControl.FULL) {
                        bcAdapter?.setBarCodeReaderCallback(callback)
                    }
                    if (bcAdapter?.isBarCodeReaderEnabled() != true) {
                        bcAdapter?.setBarCodeReaderEnabled(true)
                    }
                }
            }
        }
    }

    /**
     * Disables the reader first, then clears its callback, but only when enable control is FULL,
     * mirroring how turnBcrOn registers it.
     */
    fun turnBcrOff() {
        if (!MPUtility.isRunningOnElo()) {
            return
        }
        if (inventory !=null && inventory!!.hasBarCodeReader()) {
            CoroutineScope(Dispatchers.IO).launch {
                withContext(Dispatchers.Default) {
                    if (bcAdapter?.isBarCodeReaderEnabled() == true) {
                        bcAdapter?.setBarCodeReaderEnabled(false)
                    }
                    if (inventory?.barCodeReaderEnableControl() == BcrEnableControl.FULL) {
                        bcAdapter?.setBarCodeReaderCallback(null)
                    }
                }
            }
        }
    }
}
