/*
 * Polls a USB device for packets on a background thread, answers each one over the write endpoint
 * and turns caller-ID and line-status packets into listener callbacks. The constructor opens
 * interface 0, and StartCidEasyThread launches the reader. The reader loops bulk reads into
 * analyzePackage until onDestroy clears readingThread. analyzePackage picks a reply from the
 * packet's text. For data packets it runs testCliPackage, whose parsers fill the shared sPort,
 * sDateTime, sCaller and sCallee fields that cliReceived then passes on. StartCidEasyThread clears
 * the listener, so setBinderListener must be called after it. Callbacks run on the reader thread.
 */
package com.torsabex.quanticpos.managers.socketmanager

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.util.Log
import java.util.Arrays
import kotlin.math.abs

/**
 * Reads caller-ID packets from a USB device, answers them and forwards the
 * decoded calls and line events to the registered [BinderListener].
 */

class UsbDataBinder(manager: UsbManager, device: UsbDevice) {

    private var ctx: Context? = null
    private var mDevice: UsbDevice = device
    private var mUsbManager: UsbManager = manager
    /**
     * Written from the caller's thread and read on the reader thread by echoLineEvent and
     * cliReceived.
     */
    private var listener: BinderListener? = null
    /**
     * Volatile so the reader thread sees the null written by onDestroy; the read loop runs only
     * while this field holds the very thread running it.
     */
    @Volatile
    private var readingThread: Thread? = null
    /**
     * Shared output of parseMDMF and parseSDMF. Each parse resets these fields, then fills them
     * for analyzePackage to forward; only the reader thread touches them.
     */
    private var sDateTime: String = ""
    private var sCaller: String = ""
    private var sCallee: String = ""
    /**
     * Holds the packet's first byte as a char, and stays NUL until a CLI packet has been parsed.
     */
    private var sPort = 0.toChar()
    private var sOther: String = ""

    /**
     * All four stay null if init throws or openDevice fails; the reader and sendData then log and
     * skip on every cycle.
     */
    private var mIntf: UsbInterface? = null
    private var rEndpoint: UsbEndpoint? = null
    private var wEndpoint: UsbEndpoint? = null
    private var mConnection: UsbDeviceConnection? = null

    companion object{
        /**
         * Passed as the force flag to every claimInterface, so Android detaches a kernel driver
         * that holds the interface.
         */
        private var FORCECLAIM = true
        private const val TAG = "CidEasyBridge"
        /**
         * Five-byte ASCII replies: ACK answers ENQ and ETB packets, and DCK answers every other
         * packet that is not STA.
         */
        private const val DCK_ANSWER = "DCK\r\n"
        private const val ACK_ANSWER = "ACK\r\n"
        private const val NAK_ANSWER = "NAK\r\n"
        /**
         * SLEEPT is the pause after each read cycle and TIMEOUT the bulkTransfer timeout, both in
         * milliseconds, so an idle cycle lasts about 600 ms.
         */
        private var SLEEPT = 100
        private var TIMEOUT = 500
        private const val ENABLE_CHECK_DIGIT_CONTROL = true
    }
    init{
        try{
            debug("init: device=${device.deviceName}, vendorId=${device.vendorId}, productId=${device.productId}")

            // Endpoints are taken by position, with index 0 used for reads and index 1 for writes.
            mIntf = mDevice.getInterface(0)
            debug("init: interface[0]=${mIntf}")

            rEndpoint = mIntf?.getEndpoint(0)
            wEndpoint = mIntf?.getEndpoint(1)
            debug("init: rEndpoint=${rEndpoint}, wEndpoint=${wEndpoint}")

            // openDevice returns null when the device cannot be opened, for example without USB
            // permission; a connection it returns stays open until onDestroy.
            mConnection = mUsbManager.openDevice(mDevice)
            debug("init: openDevice connection=${mConnection != null}")

        }catch (e : Exception){
            Log.d("Binder - init", Log.getStackTraceString(e))
            debug("init EX: ${e.message}")
        }
    }

    private fun debug(msg: String){
        Log.d(TAG, msg)
    }

    /**
     * Receives the caller-ID data and line events decoded from the device.
     */
    interface BinderListener {
        fun onBinderCliReceived(thePort: Char, theDateTime: String, theCaller: String, theCallee: String)

        fun onBinderLineEvent(thePort: Char, theEvent: String)
    }

    fun setBinderListener(listener: BinderListener?){
        debug("setBinderListener: listener=$listener")
        this.listener = listener
    }

    fun onDestroy() {
        try {
            debug("onDestroy: called")
            // The interface is released before the connection is closed. The reader thread is
            // stopped: it leaves its loop once it is no longer the current readingThread.
            readingThread?.interrupt()
            readingThread = null
            // A second onDestroy call, or one after a failed openDevice, finds null here and skips
            // the release and close.
            if (mConnection != null) {
                mIntf?.also {
                    debug("onDestroy: releaseInterface")
                    mConnection?.releaseInterface(it)
                }
                debug("onDestroy: close connection")
                mConnection?.close()
                // The reader copies mConnection at the start of each cycle, so from the next cycle
                // on it sees null and no longer uses the closed connection.
                mConnection = null
            }
        }catch (e: Exception){
            Log.d("Binder - onDestroy", Log.getStackTraceString(e))
            debug("onDestroy EX: ${e.message}")
        }
    }

    /**
     * Only the first call starts a reader. A later call keeps the running thread but still
     * replaces ctx and clears the listener.
     */
    fun StartCidEasyThread(_ctx: Context) {
        ctx = _ctx
        listener=null
        debug("StartCidEasyThread: called, listener cleared")
        if (readingThread == null) {
            debug("StartCidEasyThread: starting thread")
            readingThread = Thread(readerReceiver)
            readingThread!!.start()
        }else{
            debug("StartCidEasyThread: thread already exists")
        }
    }

    private val readerReceiver = Runnable {
        var readCount: Int
        // The buffer is reused and cleared before each read, so bytes past readCount are zero,
        // and the whole 64 bytes go to analyzePackage.
        val receiveBuffer = ByteArray(64)
        var sDdevice: String
        debug("readerReceiver: started")
        // The loop stops at the first check after readingThread changes. An interrupt during Sleep
        // is caught, so this check is what ends the thread.
        while (readingThread === Thread.currentThread()) {
            try {
                // Fields are copied to locals so they cannot turn null between the null check and
                // their use, even if onDestroy runs meanwhile.
                val connection = mConnection
                val intf = mIntf
                val endpoint = rEndpoint
                if (connection != null && intf != null && endpoint != null) {
                    // The interface is claimed again before every read.
                    if (connection.claimInterface(intf, FORCECLAIM)) {
                        Arrays.fill(receiveBuffer, 0.toByte())
                        // bulkTransfer returns the number of bytes read, or a negative value on
                        // error or when nothing arrives within TIMEOUT, so only reads with data
                        // reach analyzePackage.
                        readCount = connection.bulkTransfer(
                            endpoint,
                            receiveBuffer,
                            receiveBuffer.size,
                            TIMEOUT
                        )
                        if (readCount > 0) {
                            debug("readerReceiver: readCount=$readCount")
                            sDdevice = mDevice.deviceName
                            analyzePackage(receiveBuffer, sDdevice)
                        }
                    } else {
                        Log.d(TAG, "CAN'T CLAIM USB")
                        debug("readerReceiver: CAN'T CLAIM USB")
                    }
                } else {
                    debug("readerReceiver: connection/intf/endpoint is null")
                }
            } catch (e: Exception) {
                Log.d("Binder - readReceiver", Log.getStackTraceString(e))
                debug("readReceiver EX: ${e.message}")
            }
            // Runs after every cycle, including failed claims and caught exceptions, so a failing
            // cycle repeats at most once per SLEEPT plus the read timeout.
            Sleep(SLEEPT)
        }
    }

    private fun analyzePackage(bytes: ByteArray, devPath: String) {
        try {
            // Markers are searched in this filtered text, not in the raw bytes.
            val paquete = composeString(bytes)
            debug("analyzePackage: devPath=$devPath, packet=$paquete")
            // The branches are checked in the order ENQ, ETB, STA, so text holding two markers
            // takes the first one.
            if (paquete.contains("ENQ")) {
                debug("analyzePackage: ENQ found, sending ACK")
                sendData(ACK_ANSWER, devPath)
            } else if (paquete.contains("ETB")) {
                debug("analyzePackage: ETB found, sending ACK")
                sendData(ACK_ANSWER, devPath)
            } else if (paquete.contains("STA")) {
                debug("analyzePackage: STA found")
                echoLineEvent(paquete)
            } else {
                debug("analyzePackage: CLI/data packet found, sending DCK")
                // DCK goes out before validation, so packets that then fail testCliPackage are
                // answered with DCK too.
                sendData(DCK_ANSWER, devPath)
                // The raw bytes are parsed, not paquete, because the binary fields include zero
                // and high-bit bytes that composeString removes.
                if (testCliPackage(bytes)) {
                    debug("analyzePackage: CLI packet valid, firing cliReceived")
                    cliReceived(sPort, sDateTime, sCaller, sCallee)
                }else{
                    debug("analyzePackage: CLI packet invalid")
                }
            }
        }catch (e : Exception){
            Log.d("Binder - analyzePackage", Log.getStackTraceString(e))
            debug("analyzePackage EX: ${e.message}")
        }
    }

    private fun sendData(sendString: String, devPath: String) {
        try {
            debug("sendData: devPath=$devPath, sendString=$sendString")
            // toByteArray encodes as UTF-8, so each ASCII answer is sent as exactly five bytes.
            val cmdbuff = sendString.toByteArray()
            val connection = mConnection
            val intf = mIntf
            val endpoint = wEndpoint
            if (connection != null && intf != null && endpoint != null) {
                if (connection.claimInterface(intf, FORCECLAIM)) {
                    val writeCount =
                        connection.bulkTransfer(endpoint, cmdbuff, cmdbuff.size, TIMEOUT)
                    // The count is only logged, and a failed or short write is not retried.
                    debug("sendData: writeCount=$writeCount")
                } else {
                    debug("sendData: claimInterface failed")
                }
            } else {
                debug("sendData: connection/intf/endpoint is null")
            }
        }catch (e : Exception){
            Log.d("Binder - sendData", Log.getStackTraceString(e))
            debug("sendData EX: ${e.message}")
        }
    }

    /**
     * strPackage is the filtered text from composeString, so the offsets count only the bytes it
     * kept. For a 12-character string, the port is index 4 and the event is indices 6 to 9,
     * dropping the last two characters. A string shorter than 8 makes substring throw, which is
     * logged, and no event is sent. A string of exactly 8 yields an empty event.
     */
    private fun echoLineEvent(strPackage: String) {
        try {
            val sPt = strPackage.substring(4, 5)[0]
            val sEvento = strPackage.substring(6, strPackage.length - 2)
            debug("echoLineEvent: port=$sPt, event=$sEvento")
            listener?.onBinderLineEvent(sPt, sEvento)
        }catch (e : Exception){
            Log.d("Binder - echoLineEvent", Log.getStackTraceString(e))
            debug("echoLineEvent EX: ${e.message}")
        }
    }

    /**
     * Valid packets have a first byte found in sPuertosCID, a type of 4 or 128 and a length from 1
     * to 64. Only such packets reach a parser, and the parser's check-digit result becomes the
     * return value.
     */
    private fun testCliPackage(inputReport: ByteArray): Boolean{
        var result = false
        try{
            val sPuertosCID = byteArrayOf(65, 66, 67, 68, 83)
            val sTipos = intArrayOf(4, 128)
            val vport = inputReport[0]
            // abs turns the signed byte 0x80, which reads as -128, into 128, so type 128 can
            // match.
            val mtype = abs(inputReport[1].toInt())
            // abs also folds negative length bytes: -64 becomes 64 and passes, while -128 becomes
            // 128 and fails the range check.
            val mlength = abs(inputReport[2].toInt())
            debug("testCliPackage: port=${vport.toChar()}, type=$mtype, len=$mlength")
            // binarySearch needs ascending arrays; both tables are sorted, so keep them sorted
            // when adding entries.
            if (mlength > 0 && mlength < 65 && Arrays.binarySearch(sPuertosCID, vport) >= 0 && Arrays.binarySearch(
                    sTipos,
                    mtype
                ) >= 0
            ) {
                if (mtype == 128) { //MDF
                    debug("testCliPackage: parseMDMF")
                    result = parseMDMF(inputReport)
                }
                if (mtype == 4) { //SDF
                    debug("testCliPackage: parseSDMF")
                    result = parseSDMF(inputReport)
                }
            } else {
                debug("testCliPackage: invalid packet")
            }
        }catch (e : Exception){
            Log.d("Binder - testCliPackage", Log.getStackTraceString(e))
            debug("testCliPackage EX: ${e.message}")
        }
        debug("testCliPackage: result=$result")
        return result
    }

    /**
     * The check byte sits at index 3 + length. It must equal the two's complement, mod 256, of the
     * sum of bytes 1 up to the byte before it. For example, type 4, length 2 and payload 16 and 32
     * sum to 54, so the check byte must be 202.
     */
    private fun testCheckDigit(inputReport: ByteArray): Boolean{
        var pDigit = 0
        // The differing start values 0 and 123 make any exception, such as a check index past the
        // 64-byte buffer, return false.
        var cDigit: Int = 123
        try{
            val recPay: Int = (3 + inputReport[2].toInt())
            cDigit = inputReport[recPay].toInt() and 0xFF
            var i = 1
            while (i < recPay) {
                pDigit = (pDigit + abs(inputReport[i].toInt() and 0xFF)) and 0xFF
                i++
            }
            // pDigit is already 0 to 255, so abs changes nothing; a sum of 0 gives 256, which
            // masks to 0.
            pDigit = abs(256 - pDigit) and 0xFF
        }catch (e : Exception){
            Log.d("Binder - testCheckDigit", Log.getStackTraceString(e))
            debug("testCheckDigit EX: ${e.message}")
        }
        val result = pDigit == cDigit
        debug("testCheckDigit: pDigit=$pDigit, cDigit=$cDigit, result=$result")
        return result
    }

    /**
     * Walks tag-length-value fields from index 3: a tag byte, a length byte, then that many bytes
     * appended to the field the tag selects. The loop runs to the buffer's end. Past the packet,
     * each zero byte takes the other branch and reads nothing, because its length index fails the
     * PacketLength check.
     */
    private fun parseMDMF(inputReport: ByteArray): Boolean {
        try {
            // PacketLength covers header, payload and check byte. For a length byte of 10 it is
            // 14: bytes 0 to 2 are the header, 3 to 12 the payload and 13 the check byte.
            val packlength: Int = (4 + inputReport[2].toInt())
            var iByte = 3
            sPort = inputReport[0].toChar()
            sCaller = ""
            sCallee = ""
            sDateTime = ""
            sOther = ""
            var PacketLength = packlength
            if (packlength > inputReport.size) {
                PacketLength = inputReport.size
            }
            debug("parseMDMF: packlength=$PacketLength")
            if (PacketLength > 0) {
                while (iByte < inputReport.size) {
                    val valueOfByte = inputReport[iByte].toInt()

                    if (valueOfByte == 1) { //DATE TIME
                        iByte++
                        if (iByte < PacketLength - 1) {
                            // This point is reached only when the length byte lies before the
                            // check byte at PacketLength - 1.
                            val cantidad = inputReport[iByte].toInt()
                            // The date-time field always takes eight bytes, whatever its length
                            // byte says, and is read only when PacketLength exceeds 8.
                            val messageLength = if (cantidad != 8) 8 else cantidad
                            if (messageLength in 1..<PacketLength) {
                                for (m in 0..<messageLength) {
                                    iByte++
                                    sDateTime += inputReport[iByte].toInt().toChar()
                                }
                            }
                        }
                    } else if (valueOfByte == 2) { //CALLER NUMBER
                        iByte++
                        if (iByte < PacketLength - 1) {
                            var cantidad: Int = inputReport[iByte].toInt()
                            // Example: with PacketLength 20 and iByte 10, a declared length of 15
                            // is cut to 8, so the check byte is not read as a digit.
                            if (cantidad > (PacketLength - iByte - 2)) {
                                cantidad = (PacketLength - iByte - 2)
                            }
                            val messageLength = cantidad
                            // A zero count, or a negative one from a length byte of 0x80 or more,
                            // fails this range, so the field's data is skipped.
                            if (messageLength in 1..<PacketLength) {
                                for (m in 0..<messageLength) {
                                    iByte++
                                    sCaller += inputReport[iByte].toInt().toChar()
                                }
                            }
                        }
                    } else if (valueOfByte == 34) { //CALLEE NUMBER
                        iByte++
                        if (iByte < PacketLength - 1) {
                            // The callee and other lengths are used as sent. If one runs past the
                            // buffer, the read throws, parsing stops, and the fields keep what was
                            // gathered.
                            val cantidad = inputReport[iByte].toInt()
                            val messageLength = cantidad
                            if (messageLength in 1..<PacketLength) {
                                for (m in 0..<messageLength) {
                                    iByte++
                                    sCallee += inputReport[iByte].toInt().toChar()
                                }
                            }
                        }
                    } else { //OTHERS
                        iByte++
                        if (iByte < PacketLength - 1) {
                            val cantidad = inputReport[iByte].toInt()
                            val messageLength = cantidad
                            if (messageLength in 1..<PacketLength) {
                                for (m in 0..<messageLength) {
                                    iByte++
                                    sOther += inputReport[iByte].toInt().toChar()
                                }
                            }
                        }
                    }
                    // Steps past the last value byte, or past the length byte when nothing was
                    // read, onto the next tag.
                    iByte++
                }
            }
        } catch (e: Exception) {
            Log.d("Binder - parseMDMF", Log.getStackTraceString(e))
            debug("parseMDMF EX: ${e.message}")
        }
        debug("parseMDMF: dateTime=$sDateTime, caller=$sCaller, callee=$sCallee, other=$sOther")
        // The check digit is tested even after a caught exception, so a packet can pass with
        // partial fields.
        return testCheckDigit(inputReport)
    }

    /**
     * Packets of this format carry no tags. Payload bytes from index 3 to packlength - 2 are split
     * by position: indices 3 to 10 go to sDateTime and the rest to sCaller. For example, length 18
     * gives packlength 22, date at 3 to 10, caller at 11 to 20 and the check byte at 21.
     */
    private fun parseSDMF(inputReport: ByteArray): Boolean {
        try {
            val packlength: Int = (4 + inputReport[2].toInt())
            val iByte = 3
            sPort = inputReport[0].toChar()
            sCaller = ""
            sCallee = ""
            sDateTime = ""
            sOther = ""
            debug("parseSDMF: packlength=$packlength")
            run {
                var j = iByte
                while (j <= packlength - 2) {
                    // Indexes past the buffer are skipped rather than read.
                    if (j < inputReport.size) {
                        val charBt: Byte = inputReport[j]
                        val charCR = charBt.toChar()
                        if (j < 11) { //DATE TIME
                            sDateTime += charCR
                        } else { //CALLER NUMBER
                            sCaller += charCR
                        }
                    }
                    j++
                }
            }
        } catch (e: Exception) {
            Log.d("Binder - parsesDMF", Log.getStackTraceString(e))
            debug("parseSDMF EX: ${e.message}")
        }
        debug("parseSDMF: dateTime=$sDateTime, caller=$sCaller")
        return testCheckDigit(inputReport)
    }

    /**
     * An exception thrown by the listener is caught and logged here, so the read loop carries on.
     */
    private fun cliReceived(thePort: Char, theDateTime: String, theCaller: String, theCallee: String) {
        try {
            debug("cliReceived: port=$thePort, dateTime=$theDateTime, caller=$theCaller, callee=$theCallee")
            listener?.onBinderCliReceived(thePort, theDateTime, theCaller, theCallee)
        }catch (e: Exception){
            Log.d("Binder - cliReceived", Log.getStackTraceString(e))
            debug("cliReceived EX: ${e.message}")
        }
    }

    /**
     * Catching InterruptedException also clears the thread's interrupt flag. The loop stops only
     * because readingThread no longer matches.
     */
    private fun Sleep(milliseconds: Int) {
        try {
            Thread.sleep(milliseconds.toLong())
        } catch (e: InterruptedException) {
            e.printStackTrace()
            debug("Sleep interrupted: ${e.message}")
        }
    }

    private fun composeString(byteArray: ByteArray): String {
        try {
            var retValue = ""
            for (b in byteArray) {
                // Byte is signed, so only values 1 to 127 are kept: zero padding and bytes from
                // 0x80 up are dropped.
                if (b > 0) {
                    retValue += b.toChar()
                }
            }
            return retValue
        } catch (e: Exception) {
            Log.d("Binder - composeString", Log.getStackTraceString(e))
            debug("composeString EX: ${e.message}")
        }
        return ""
    }

}
