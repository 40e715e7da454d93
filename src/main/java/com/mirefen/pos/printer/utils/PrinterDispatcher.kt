package com.mirefen.pos.printer.utils

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

/**
 * Central dispatcher used for all printer/device operations.
 */
internal object PrinterDispatcher {

    /**
     * Single-thread dispatcher for all printer operations.
     */
    val dispatcher: ExecutorCoroutineDispatcher =
        Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "printer-sdk-thread").apply {
                // One thread runs printer calls one at a time, so a slow call delays the rest. As
                // a daemon it does not hold the process open.
                isDaemon = true
            }
        }.asCoroutineDispatcher()

}
