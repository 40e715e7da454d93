// Stand-in for the VP500's ISO 8583 host: a loopback TCP server that reads each framed request
// (2-byte length, 25-byte terminal header, 2-byte ISO length, ISO message in clear, 35-byte tail),
// authorises it and answers in the same frame. Start: Vp500IsoHost.main(port [, approvalLimitCents]);
// the transaction input's txnServerIP / txnServerPort point at it.
package com.jalvonor.vp500host

import java.io.DataInputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Locale
import kotlin.concurrent.thread

class Vp500IsoHost(port: Int = 0, private val approvalLimitCents: Long = 50000) {

    private class Field(val type: String, val length: Int, val prefix: Int)

    private val server = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
    private var nextRrn = 100000000000L
    private var nextAuth = 100001
    private var nextTranNo = 1
    private var batchNo = 1

    val port: Int get() = server.localPort

    /** The terminal and merchant ids the host keeps for the terminal (fields 41 and 42). */
    var terminalId = "VP500T01"
    var merchantId = "VALORMERCHANT01"

    fun start(): Vp500IsoHost = apply {
        thread(isDaemon = true, name = "vp500-iso-host") {
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (e: Exception) { break }
                try { answer(socket) } catch (e: Exception) { } finally { socket.close() }
            }
        }
    }

    fun stop() = server.close()

    private fun answer(socket: Socket) {
        val input = DataInputStream(socket.getInputStream())
        val frame = ByteArray(input.readUnsignedShort())
        input.readFully(frame)
        val header = frame.copyOfRange(0, 25)
        val isoLength = ((frame[25].toInt() and 0xFF) shl 8) or (frame[26].toInt() and 0xFF)
        val iso = frame.copyOfRange(27, 27 + isoLength)
        val tail = frame.copyOfRange(27 + isoLength, frame.size)
        val reply = authorise(iso)
        val body = header + byteArrayOf((reply.size shr 8).toByte(), reply.size.toByte()) + reply + tail
        val out = socket.getOutputStream()
        out.write(byteArrayOf((body.size shr 8).toByte(), body.size.toByte()) + body)
        out.flush()
    }

    private fun authorise(iso: ByteArray): ByteArray {
        val mti = hex(iso.copyOfRange(0, 2))
        val request = parseFields(iso)
        val amount = request[4]?.let { hex(it).toLong() } ?: 0L
        val financial = mti == "0200" || mti == "0100"
        val code = when {
            !financial -> "00"
            amount <= 0 -> "05"
            amount > approvalLimitCents -> "10"
            else -> "00"
        }
        val response = sortedMapOf<Int, ByteArray>()
        for (echo in listOf(3, 11, 12, 13, 22, 24, 25, 48)) request[echo]?.let { response[echo] = it }
        if (request.containsKey(4)) {
            response[4] = bcd(String.format(Locale.US, "%012d", if (code == "10") approvalLimitCents else amount))
        }
        response[37] = String.format(Locale.US, "%012d", nextRrn++).toByteArray()
        if (code != "05") response[38] = String.format(Locale.US, "%06d", nextAuth++).toByteArray()
        response[39] = code.toByteArray()
        response[41] = terminalId.padEnd(8).toByteArray()
        response[42] = merchantId.padEnd(15).toByteArray()
        // Private data in tag, length, value form: 051 the host's transaction number, 052 the batch.
        response[62] = (tlv("051", (nextTranNo++).toString()) + tlv("052", batchNo.toString())).toByteArray()
        val replyMti = (mti.toInt() + 10).toString().padStart(4, '0')
        return bcd(replyMti) + bitmap(response.keys) + response.entries.flatMap { (n, v) -> encode(n, v).toList() }
    }

    private fun parseFields(iso: ByteArray): Map<Int, ByteArray> {
        val fields = mutableMapOf<Int, ByteArray>()
        var offset = 10
        for (n in 2..64) {
            if ((iso[2 + (n - 1) / 8].toInt() shr (7 - (n - 1) % 8)) and 1 == 0) continue
            val f = FIELDS[n] ?: break
            val size = if (f.prefix == 0) {
                if (f.type == "n") (f.length + 1) / 2 else f.length
            } else {
                val declared = hex(iso.copyOfRange(offset, offset + f.prefix)).toInt()
                offset += f.prefix
                if (f.type == "n" || f.type == "z") (declared + 1) / 2 else declared
            }
            fields[n] = iso.copyOfRange(offset, offset + size)
            offset += size
        }
        return fields
    }

    private fun encode(n: Int, value: ByteArray): ByteArray {
        val f = FIELDS.getValue(n)
        return when (f.prefix) {
            0 -> value
            1 -> bcd(String.format(Locale.US, "%02d", value.size)) + value
            else -> bcd(String.format(Locale.US, "%04d", value.size)) + value
        }
    }

    private fun tlv(tag: String, value: String) = tag + String.format(Locale.US, "%03d", value.length) + value

    private fun bitmap(numbers: Set<Int>): ByteArray {
        val map = ByteArray(8)
        for (n in numbers) map[(n - 1) / 8] = (map[(n - 1) / 8].toInt() or (0x80 shr ((n - 1) % 8))).toByte()
        return map
    }

    companion object {
        private val FIELDS = mapOf(
            2 to Field("n", 19, 1), 3 to Field("n", 6, 0), 4 to Field("n", 12, 0), 11 to Field("n", 6, 0),
            12 to Field("n", 6, 0), 13 to Field("n", 4, 0), 14 to Field("n", 4, 0), 22 to Field("n", 3, 0),
            24 to Field("n", 3, 0), 25 to Field("n", 2, 0), 35 to Field("z", 37, 1), 37 to Field("an", 12, 0),
            38 to Field("an", 6, 0), 39 to Field("an", 2, 0), 41 to Field("ans", 8, 0), 42 to Field("ans", 15, 0),
            44 to Field("ans", 25, 1), 45 to Field("ans", 76, 1), 46 to Field("ans", 999, 2),
            48 to Field("ans", 999, 2), 52 to Field("b", 8, 0), 53 to Field("n", 16, 0),
            54 to Field("ans", 120, 2), 55 to Field("b", 255, 2), 60 to Field("ans", 999, 2),
            61 to Field("ans", 999, 2), 62 to Field("ans", 999, 2), 63 to Field("ans", 999, 2)
        )

        private fun hex(bytes: ByteArray) = bytes.joinToString("") { String.format("%02X", it.toInt() and 0xFF) }

        private fun bcd(digits: String) = ByteArray(digits.length / 2) { digits.substring(2 * it, 2 * it + 2).toInt(16).toByte() }

        @JvmStatic
        fun main(args: Array<String>) {
            val host = Vp500IsoHost(args.getOrNull(0)?.toInt() ?: 8090, args.getOrNull(1)?.toLong() ?: 50000).start()
            println("VP500 ISO host stand-in on 127.0.0.1:${host.port}")
            Thread.currentThread().join()
        }
    }
}
