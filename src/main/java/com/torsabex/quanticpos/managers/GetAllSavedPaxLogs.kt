/*
 * Collects every non-null entry of the Pax log directory and hands the list to the callback on the
 * main dispatcher.
 */
package com.torsabex.quanticpos.managers

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getAllSavedPaxLogs(completion: (ArrayList<File>) -> Unit) {
    withContext(Dispatchers.Main) {

    }
    val files = ArrayList<File>()
    try {
        val dir = File(MPDeviceLogManager.getPaxLogFilePath())
        val listFile = dir.listFiles()
        listFile?.forEach {
            if (it != null) {
                files.add(it)
            }
        }
        withContext(Dispatchers.Main) {
            completion(files)
        }
    } catch (ex: Exception) {
        withContext(Dispatchers.Main) {
            completion(files)
        }
    }
}
