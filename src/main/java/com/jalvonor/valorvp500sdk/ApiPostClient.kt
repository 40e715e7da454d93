/*
 * Sends a JSON POST over HTTPS and returns the reply body of a 200, 201 or 400 response as one
 * string, reporting progress and failures through the OnAPIResult callback. The callback gets
 * "Sending Request" before the connection opens and "Receiving Response" after the payload is
 * written. Each caught exception sends its own onFailure message and sets a flag so the final
 * empty-response check does not report a second failure. The connection is disconnected in finally
 * whenever it was opened.
 */
package com.jalvonor.valorvp500sdk

import android.util.Log
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.jalvonor.valorsdk.Listener.OnAPIResult
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.MalformedURLException
import java.net.URL
import java.net.UnknownHostException
import javax.net.ssl.HttpsURLConnection

class ApiPostClient {
    /** POSTs a JSON body and returns the response text, or "" when no response was received. */
    fun postJson(url: String?, body: String?, timeoutSeconds: Int, onResult: OnAPIResult): String {
        if (!url!!.contains("https://rcpt")) AppLogger().logDebug("callISVAPIs", url)
        StringPutter.send(" Input req ", body, AppLogger(), "callISVAPIs")

        var response: String? = null
        // Becomes true once a catch block has called onFailure.
        var reported = false
        var connection: HttpsURLConnection? = null
        onResult.onProgress("Sending Request")
        try {
            // The cast needs an https URL; a plain http connection throws ClassCastException,
            // which no catch clause handles.
            connection = FirebasePerfUrlConnection.instrument(URL(url).openConnection()) as HttpsURLConnection

            connection.requestMethod = "POST"
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty("User-Agent", "Java Client; Mac OS")

            connection.useCaches = false
            connection.connectTimeout = 20 * 1000
            // For example, timeoutSeconds 30 gives 30000 ms, while the connect timeout stays fixed
            // at 20000 ms; a timeout ends up in the IOException clause as "Read/Write Exception".
            connection.readTimeout = timeoutSeconds * 1000
            connection.doOutput = true
            connection.doInput = true

            // Write payload
            val outputWriter = OutputStreamWriter(connection.outputStream)
            outputWriter.write(body)
            outputWriter.flush()
            outputWriter.close()
            // Read response
            onResult.onProgress("Receiving Response")
            // Any other status code leaves response null, so the check below reports "Failed to
            // get response".
            when (connection.responseCode) {
                HttpsURLConnection.HTTP_OK,
                HttpsURLConnection.HTTP_CREATED -> {
                    val bufferedReader = BufferedReader(InputStreamReader(BufferedInputStream(connection.inputStream)))
                    val sb = StringBuilder()
                    var line: String?
                    while (bufferedReader.readLine().also { line = it } != null) sb.append(line)
                    response = sb.toString()
                    bufferedReader.close()
                    connection.disconnect()
                }

                HttpsURLConnection.HTTP_BAD_REQUEST -> {   // For 400-Bad Request Error
                    val bufferedReader = BufferedReader(InputStreamReader(BufferedInputStream(connection.errorStream)))
                    val sb = StringBuilder()
                    var line: String?
                    while (bufferedReader.readLine().also { line = it } != null) sb.append(line)
                    response = sb.toString()
                    bufferedReader.close()
                    connection.disconnect()
                }
            }
        } catch (ex: UnknownHostException) {
            ex.printStackTrace()
            Log.i("post api call error -->", ex.toString())
            onResult.onFailure("Host Exception")
            reported = true
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            onResult.onFailure("Invalid URL")
            reported = true
            Log.i("post api call error -->", e.toString())
        } catch (e: IOException) {
            e.printStackTrace()
            Log.i("post api call error -->", e.toString())
            onResult.onFailure("Read/Write Exception")
            reported = true
        } finally {
            connection?.disconnect()
        }
        AppLogger().logDebug("callISVAPIs", response)

        // After a caught exception the specific message has already been reported, so this one
        // is reported only when no exception occurred.
        if (response == null || response == "") {
            if (!reported) onResult.onFailure("Failed to get response")
            response = ""
        }
        // response is non-null here, so the result is the body text or "" when nothing came back.
        return response.toString()
    }
}
