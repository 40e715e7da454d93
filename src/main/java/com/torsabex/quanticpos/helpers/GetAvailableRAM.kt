/*
 * Reads device memory through ActivityManager and this process's heap through Runtime, writes them
 * as megabyte strings into three MPUtility fields, and asks MPUtility to collect garbage when heap
 * headroom drops below 40 MB; any exception is silently ignored.
 */
package com.torsabex.quanticpos.helpers

import android.app.ActivityManager
import android.content.Context

// Updates the RAM and heap figures and collects garbage when little heap is left.
fun getAvailableRAM() {

    try {

        val activityManager = MPGlobalCache.globalContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)

        // Integer division truncates to whole megabytes.
        val availableMegabytes = memoryInfo.availMem / 1024 / 1024
        val totalMegabytes = memoryInfo.totalMem / 1024 / 1024
        val availableRAM = availableMegabytes.toString()
        val totalRAM = totalMegabytes.toString()


        val runtime = Runtime.getRuntime()
        val usedMemInMB = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L
        val maxHeapSizeInMB = runtime.maxMemory() / 1048576L
        // Headroom also counts heap not yet allocated: max 256, allocated 120 and free 20 give
        // used 100 and headroom 156.
        val availHeapSizeInMB = maxHeapSizeInMB - usedMemInMB


        MPUtility.ramDisplay = "Heap: $availHeapSizeInMB THeap: $maxHeapSizeInMB Total $totalRAM"
        MPUtility.ramAvailable = "HAv $availHeapSizeInMB TAv $availableRAM"
        MPUtility.ramTotal = "TH $maxHeapSizeInMB T $totalRAM"


        if (availHeapSizeInMB < 40)
            MPUtility.performGarbageCollection(false)


    } catch (ex: Exception) {

    }

}
