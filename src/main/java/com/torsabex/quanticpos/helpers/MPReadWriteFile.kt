/*
 * Saves and loads text files under two roots: the app's internal files directory, and an app-named
 * folder inside its external files directory. Every method adds the .txt suffix to the given name
 * itself. Write failures are only printed, while read failures and missing files come back as
 * null. The external writer reads any existing content first, so it keeps a growing log instead of
 * replacing the file.
 */
package com.torsabex.quanticpos.helpers

import android.content.Context
import com.torsabex.quanticpos.R
import java.io.BufferedReader
import java.io.File
import java.io.FileWriter
import java.io.IOException

object MPReadWriteFile {
    /**
     * The path is built as the external files directory, then a folder named after the app, then
     * fileName.
     */
    private fun getLocalAppFile(fileName: String): File {
        val parentPath = MPGlobalCache.globalContext.getExternalFilesDir(null)?.absolutePath
        return File(parentPath + File.separator + localizedString(R.string.app_name) + File.separator + fileName)
    }

    /**
     * FileWriter truncates, so this replaces any earlier file, and null contents leave an empty
     * file.
     */
    fun writeStringAsFile(context: Context, fileContents: String?, fileName: String) {

        try {
            FileWriter(File(context.filesDir, "$fileName.txt")).use { out -> out.write(fileContents ?: "") }
        } catch (exp: IOException) {
            exp.printStackTrace()
        }
    }

    /**
     * Existing text comes first, so old "A" plus new "B" is written as "A\n\nB". Empty or
     * unreadable old text is dropped.
     */
    fun writeStringAsFileToLocal(fileContents: String?, fileName: String) {
        var content = fileContents
        try {
            val localFile = getLocalAppFile("$fileName.txt")
            if (!localFile.exists()) {
                // The parent folders are created first because createNewFile throws when they are
                // missing.
                localFile.parentFile?.mkdirs()
                localFile.createNewFile()
            } else {
                // readAnyFileAsString appends the ".txt" extension itself
                val existingData = readAnyFileAsString(MPGlobalCache.globalContext, fileName)
                if (!existingData.isNullOrEmpty()) {
                    content = existingData + "\n\n" + content
                }
            }
            // The merged text overwrites the file as a whole.
            FileWriter(localFile).use { out -> out.write(content ?: "") }
        } catch (exp: IOException) {
            exp.printStackTrace()
        }
    }

    /**
     * Reads only from internal storage, as the counterpart of writeStringAsFile.
     */
    fun readFileAsString(context: Context, fileName: String): String? {
        val file = File(context.filesDir, "$fileName.txt")
        return if (!file.exists()) null else {
            try {
                file.bufferedReader().use(BufferedReader::readText)
            } catch (e: Exception) {
                null
            }
        }
    }

    private fun readAnyFileAsString(context: Context, fileName: String): String? {
        val file = getLocalAppFile("$fileName.txt")
        return if (!file.exists()) null else {
            try {
                file.bufferedReader().use(BufferedReader::readText)
            } catch (e: Exception) {
                null
            }
        }
    }
}
