/*
 * Fires the callback on a second click within a 500 ms window. The first click starts a thread
 * that clears the counter and flag after the delay. onClick and the reset both lock this listener,
 * so the two fields change together.
 */
package com.torsabex.quanticpos.utils

import android.view.View

class DoubleClickListener(private val callback: (View) -> Unit) :
    View.OnClickListener {

    private var counter = 0
    private val resetInTime = 500

    private var isRunning = false

    @Synchronized
    override fun onClick(v: View) {
        // Only the second click fires the callback; a third click in the same window sees counter
        // 2 and does nothing.
        if (isRunning && counter == 1) {
            callback.invoke(v)
        }

        counter++

        if (!isRunning) {
            isRunning = true
            val listenerRef = this
            Thread(Runnable {
                try {
                    Thread.sleep(resetInTime.toLong())
                    synchronized(listenerRef) {
                        listenerRef.isRunning = false
                        listenerRef.counter = 0
                    }
                } catch (e: InterruptedException) {
                }
            }).start()
        }
    }


}
