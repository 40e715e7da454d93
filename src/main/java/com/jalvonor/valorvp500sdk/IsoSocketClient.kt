/*
 * Sends a request and reads a length-prefixed reply over a socket that callers connect and store
 * in socket first. isoSend writes the request and leaves the connection open, and isoReceive then
 * reads a two-byte length header and that many body bytes before closing it. The socket and stream
 * fields are shared, so each exchange is one send followed by one receive, and failures come back
 * as status strings rather than exceptions.
 */
package com.jalvonor.valorvp500sdk

import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InterruptedIOException
import java.net.Socket
import java.net.SocketException
import java.net.SocketTimeoutException

object IsoSocketClient {
    /**
     * Must hold a connected socket before isoSend or isoReceive is called, since both dereference
     * it with !!.
     */
    var socket: Socket? = null
    var outputStream: DataOutputStream? = null
    var inputStream: DataInputStream? = null

    /**
     * Timeout is in seconds. The result formats the header together with the body, because
     * readLengthHeader also writes the header into baos; every failure closes the socket and
     * returns "SOCKET_RECEIVING_FAILED".
     */
    fun isoReceive(timeout: Int): String? {
        var response = "SOCKET_RECEIVING_FAILED"

        try {
            // Seconds become milliseconds, so 30 gives 30000; reads then throw
            // SocketTimeoutException when nothing arrives within that time.
            socket!!.soTimeout = timeout * 1000
        } catch (se: SocketException) {
            AppLogger().logDebug("IsoUtil", "isoReceive: Timeout set Failed --> $se")
            isoCloseSocket()
            return response
        }

        AppLogger().logDebug("IsoUtil", "isoReceive: Timeout set success")
        try {

            inputStream = DataInputStream(socket!!.getInputStream())
            val baos = ByteArrayOutputStream()
            // A failed header read gives null, and !! turns it into an exception caught below,
            // which still closes the socket.
            val lengthBuf = readLengthHeader(inputStream, baos)!!

            // The two header bytes carry the message length as hex
            val s = HexUtil2.formatHexBytes(lengthBuf)

            // Parsed in base 16, so the text "012C" means 300 body bytes.
            val lens:Int = s.toInt(16)

            AppLogger().logDebug("IsoUtil", "total len-->$lens")
            val incoming = ByteArray(lens)
            // Blocks until all lens bytes arrive; if the stream ends first, this throws
            // EOFException.
            inputStream!!.readFully(incoming)

            baos.write(incoming, 0, incoming.size.toInt())
            val result = baos.toByteArray()
            AppLogger().logDebug("IsoUtil", "result from re-->" + result.size)

            inputStream!!.close()

            isoCloseSocket()

            return HexUtil2.formatHexBytes(result)
        } catch (e: SocketTimeoutException) {
            AppLogger().logDebug("IsoUtil", "Timed out waiting for the socket ---> $e")
        } catch (ioe: InterruptedIOException) {
            AppLogger().logDebug("IsoUtil", "Time out in TCP Receive  --> $ioe")
        } catch (e: Exception) {
            AppLogger().logDebug("IsoUtil", "isoReceive Exception Error ---> $e")
        }

        isoCloseSocket()

        return response
    }

    /**
     * Returns 0 when closing works or nothing is open, and -1 on IOException; the fields keep
     * their references afterwards.
     */
    fun isoCloseSocket(): Int {
        try {
            outputStream?.close()

            socket?.let {
                if (it.isConnected) {
                    it.close()
                    AppLogger().logDebug("IsoUtil", "isoCloseSocket: Socket Closed Success")
                }
            }

            return 0
        } catch (er: IOException) {
            AppLogger().logDebug("IsoUtil", "isoCloseSocket: Socket Closed Failed -->$er")
        }
        return -1
    }

    /**
     * If setting the timeout fails, this returns without closing the socket, while a write error
     * closes it; success leaves it open for isoReceive.
     */
    fun isoSend(vpSend: ByteArray, timeout: Int): String? {
        var response = "SOCKET_SENDING_FAILED"
        try {
            socket!!.soTimeout = timeout * 1000
        } catch (ste: SocketException) {
            AppLogger().logDebug("IsoUtil", "isoSend: Timeout set Failed -->$ste")
            return response
        }

        AppLogger().logDebug("IsoUtil", "isoSend: Timeout set success")

        try {

            outputStream = DataOutputStream(socket!!.getOutputStream())
            outputStream!!.write(vpSend)

            AppLogger().logDebug("IsoUtil", "Sent to server : " + vpSend.contentToString())
            return "SOCKET_SEND_SUCCESS"
        } catch (se: SocketTimeoutException) {
            AppLogger().logDebug("IsoUtil", "Timed out waiting for the socket -- > $se")
        } catch (ioe: InterruptedIOException) {
            AppLogger().logDebug("IsoUtil", "Time out reach in TCP Send ---> $ioe")
        } catch (e: Exception) {
            AppLogger().logDebug("IsoUtil", e.toString())
        }
        isoCloseSocket()

        return response
    }

    /**
     * Reads exactly two bytes, or returns null for null input or a failed read, such as the stream
     * ending before two bytes.
     */
    fun readLengthHeader(input: InputStream?, baos: ByteArrayOutputStream): ByteArray? {

        if (input != null) {
            try {
                val  lengthBuf = ByteArray(2)

                DataInputStream(input).readFully(lengthBuf)
                val num = lengthBuf.size

                baos.write(lengthBuf, 0, num)

                return lengthBuf

            } catch (e: Exception) {

                AppLogger().logDebug("IsoUtil",  e.toString())
            }

        }

        return null
    }
}
