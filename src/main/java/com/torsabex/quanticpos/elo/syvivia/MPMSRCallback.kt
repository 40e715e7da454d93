/*
 * Declares MSR mode queries and switches, start and stop control, and a nested callback that
 * receives swiped card data as a nullable string.
 */
package com.torsabex.quanticpos.elo.syvivia

interface MPMSRCallback {

    fun isMsrInKbMode(): Boolean;

    fun isMsrInHidMode(): Boolean;

    fun setMsrHidMode();

    fun setMsrKbMode();

    fun startMSR(callback: MsrCallback?): Unit;

    fun stopMSR(): Unit;


    interface MsrCallback {
        fun onCardSwipe(cardData: String?): Unit;
    }

}
