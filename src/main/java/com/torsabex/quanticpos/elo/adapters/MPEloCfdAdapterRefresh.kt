/*
 * Implements the CFD callback by forwarding each call to the DeviceManager's CFD peripheral. The
 * peripheral is fetched once, at construction.
 */
package com.torsabex.quanticpos.elo.adapters

import com.elo.device.DeviceManager
import com.elo.device.peripherals.CFD
import com.torsabex.quanticpos.elo.MPCFDCallback

class MPEloCfdAdapterRefresh(private val deviceManager: DeviceManager): MPCFDCallback {
    /**
     * If the manager returns null here, every method below becomes a no-op through the safe calls.
     */
    private var cfd: CFD? = null

    init {
        cfd = deviceManager.cfd;
    }

    override fun cfdSetBacklight(on: Boolean) {
        cfd?.setBacklight(on);
    }

    override fun cfdClear() {
        cfd?.clear();
    }

    override fun cfdSetLine(line: Int, text: String?) {
        cfd?.setLine(line, text);
    }
}
