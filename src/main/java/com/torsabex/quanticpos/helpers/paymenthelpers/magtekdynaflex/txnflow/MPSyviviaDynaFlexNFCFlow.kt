/*
 * Runs a state machine that reads contactless cards through a card-reader device. Each reader
 * event passed to execute goes to one handler, chosen by event type. That handler checks
 * mNFCState, reads the reply, logs what it decoded and sends the next command. It then stores the
 * state the next reply will be matched against. The device replies to that command with a later
 * event, so one full card read takes a series of execute calls that all share this object's
 * fields. The state given to the constructor must already show which kind of card was found before
 * the first NFCData event arrives.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.txnflow

import com.syvivia.mobile.android.mtcms.MTParser
import com.syvivia.mobile.android.mtusdk.BaseData
import com.syvivia.mobile.android.mtusdk.EventType
import com.syvivia.mobile.android.mtusdk.IData
import com.syvivia.mobile.android.mtusdk.IDevice
import com.syvivia.mobile.android.mtusdk.NFCData
import com.syvivia.mobile.android.mtusdk.NFCDataBuilder
import com.torsabex.quanticpos.helpers.paymenthelpers.MPSyviviaCardData
import com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.steps.Step
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.model.MPError

/**
 * The constructor's mNFCState is the starting state, and the handlers change it as replies come
 * in. device may be null; every send then uses a safe call, so nothing is sent but the state still
 * moves on.
 */
class MPSyviviaDynaFlexNFCFlow(val device: IDevice?, private var mNFCState: NFCState) {
    private val tag: String = javaClass.simpleName
    /**
     * Holds one hex string per Classic sector reply that was decoded and not encrypted. It is
     * reset to an empty list each time a Classic card is detected. A failed sector adds nothing,
     * so list positions can differ from sector numbers.
     */
    private var mClassicNFCData: MutableList<String>? = null
    /**
     * Holds the records of the most recently parsed NDEF message; each message parsed in FAST_READ
     * replaces the previous one.
     */
    private var mNDEFRecords: List<MTNdefRecord>? = null
    /**
     * The index of the next four-byte chunk of mNDEFBytes to write. Each reply in WRITE state
     * passes the current value to writeNDEFBlock and then increments it.
     */
    private var mNDEFBlock: Int = 0
    /**
     * The bytes written four per page by writeNDEFBlock; while it is null, writeNDEFBlock sends
     * nothing and returns false.
     */
    private var mNDEFBytes: ByteArray? = null
    /**
     * The Classic sector whose read reply is expected next. It runs from 0 to 15 on a 1K card and
     * from 0 to 39 on a 4K card.
     */
    private var mReadSector: Int = 0
    /**
     * This is only read in the log messages printed when a Classic write reply arrives.
     */
    private var mWriteSector: Int = 0
    /**
     * This is passed as the second send argument only on the last command of each read sequence:
     * the FAST_READ, Classic sector 15 or 39, and the DESFire data read. Every other command
     * passes false.
     */
    private var mNFCReadOnlyMode: Boolean = true
    /**
     * execute stores the caller's callback here on every call.
     */
    var completion: (( MPSyviviaCardData, MPError) -> Unit)? = null


       /**
        * Converts the event to a starting Step and runs steps until one returns null. Each perform
        * method returns EXIT_FLOW, and runStep maps EXIT_FLOW to null, so an NFCResponse event
        * runs exactly two iterations: performNFCResponse, then EXIT_FLOW.
        */
       fun execute(eventType: EventType?, readerData: IData?, completion: ((MPSyviviaCardData, MPError) -> Unit)) {
           this.completion = completion
           // Any other event type, including null, gives a null step, so the loop never runs and
           // nothing changes.
           var step: Step? = when (eventType) {
               EventType.NFCData -> Step.NFC_DATA
               EventType.NFCResponse -> Step.NFC_RESPONSE
               EventType.NFCAPDUResponse -> Step.NFC_APDU_RESPONSE
               else -> null
           }
            // Each step returns the next step to run, and null ends the loop.
            while (step != null) {
                step = runStep(step, readerData)
            }
        }

    /**
     * Dispatches one step to its handler, passing the same reader data. Steps without a branch
     * here, such as EXIT_FLOW, return null and end execute's loop.
     */
    private fun runStep(step: Step, readerData: IData?): Step? {
        return when (step) {
            Step.NFC_DATA -> performNFCData(readerData);
            Step.NFC_RESPONSE -> performNFCResponse(readerData);
            Step.NFC_APDU_RESPONSE -> performNFCAPDUResponse(readerData);
            else -> null;
        }
        }

    /**
     * Starts a read sequence for the card type recorded in mNFCState. The UID in data is only
     * logged. In any state not tested below, nothing is sent and the state stays as it was.
     */
    private fun performNFCData(data: IData?): Step {
        var command: IData?
        val exit = Step.EXIT_FLOW
        showLogs(tag, "[NFCData: UID=" + data?.StringValue() + "]")
        // Each branch sends exactly one command and moves to the state whose reply handler expects
        // that command's answer.
        if (mNFCState == NFCState.TAG_DETECTED) {
            command = BaseData("60")
            mNFCState = NFCState.GET_VERSION
            device?.sendNFCCommand(command, false, false)
        } else if (mNFCState == NFCState.CLASSIC_1K_DETECTED) {
            // Starting from sector 0 with an empty list makes a second detection of the same card
            // read it again from the start instead of adding to earlier results.
            mClassicNFCData = ArrayList()
            mReadSector = 0
            // The sector number becomes two hex digits: sector 0 gives "30" + "00" + "000300" +
            // "FFFFFFFFFFFF" with the key from ClassicKeyA. Later sectors are sent from
            // performNFCResponse.
            val commandHex = "30" + MTParser.getHexString(byteArrayOf(mReadSector.toByte())) + "000300" + ClassicKeyA[mReadSector]
            showLogs(tag, "[NFCResponse: Classic 1K Read Sector (" + mReadSector + ") Command=" + commandHex + "]")
            command = BaseData(commandHex)
            mNFCState = NFCState.CLASSIC_1K_READ
            device?.sendClassicNFCCommand(command, false, false)
        } else if (mNFCState == NFCState.CLASSIC_4K_DETECTED) {
            mClassicNFCData = ArrayList()
            mReadSector = 0
            val commandHex = "30" + MTParser.getHexString(byteArrayOf(mReadSector.toByte())) + "000300" + ClassicKeyA[mReadSector]
            showLogs(tag, "[NFCResponse: Classic 4K Read Sector (" + mReadSector + ") Command=" + commandHex + "]")
            command = BaseData(commandHex)
            mNFCState = NFCState.CLASSIC_4K_READ
            device?.sendClassicNFCCommand(command, false, false)
        } else if (mNFCState == NFCState.DESFIRE_DETECTED) {
            showLogs(tag, "[Mifare DESFire - Get Version P1]")
            val commandHex = "9060000000"
            command = BaseData(commandHex)
            mNFCState = NFCState.DESFIRE_GET_VERSION_P1
            device?.sendDESFireNFCCommand(command, false, false)
        }
        return exit
        }

    private fun performNFCResponse(data: IData?): Step? {
        val exit = Step.EXIT_FLOW
        var subArray: ByteArray? = data?.ByteArray()
        // In GET_VERSION, the reply is matched against three fixed version strings, which the logs
        // name as NTAG213, NTAG215 and NTAG216. Each match sends its own fixed command and moves
        // to FAST_READ. An unknown version sends nothing and leaves the state at GET_VERSION. A
        // null decode also changes nothing.
        if (mNFCState == NFCState.GET_VERSION) {
            val nfcData: NFCData? = NFCDataBuilder.GetNFCData(device?.connectionInfo?.deviceType, subArray)
            if (nfcData != null) {
                if (!nfcData.Encrypted()) {
                    subArray = nfcData.Data()
                    val version = MTParser.getHexString(subArray);
                    showLogs(tag, "[NFCResponse: GetVersion=$version]")
                    // The comparison ignores case, so the result does not depend on whether
                    // getHexString returns upper or lower case digits.
                    if (version.equals("0004040201000F03", ignoreCase = true)) {
                        showLogs(tag, "[NTAG213]")
                        mNFCState = NFCState.FAST_READ;
                        val command = BaseData("3A0427")
                        device?.sendNFCCommand(command, mNFCReadOnlyMode, false);
                    } else if (version.equals("0004040201001103", ignoreCase = true)) {
                        showLogs(tag, "[NTAG215]")
                        mNFCState = NFCState.FAST_READ;
                        val command = BaseData("3A0481")
                        device?.sendNFCCommand(command, mNFCReadOnlyMode, false);
                    } else if (version.equals("0004040201001303", ignoreCase = true)) {
                        showLogs(tag, "[NTAG216]")
                        mNFCState = NFCState.FAST_READ;
                        val command = BaseData("3A04E1")
                        device?.sendNFCCommand(command, mNFCReadOnlyMode, false);
                    }
                } else {
                    // An encrypted reply is only logged with its encryption type and KSN, and the
                    // flow stops at READY without reading the tag.
                    showLogs(tag, "NFC Data=" + MTParser.getHexString(nfcData.Data()))
                    showLogs(tag, "Encryption Type=" + nfcData.EncryptionType())
                    showLogs(tag, "KSN=" + MTParser.getHexString(nfcData.KSN()))
                    mNFCState = NFCState.READY
                }
            }
        } else if (mNFCState == NFCState.FAST_READ) {
            // The state is set to READY before decoding, so a reply that fails to decode still
            // ends the read sequence.
            mNFCState = NFCState.READY
            val nfcData: NFCData? = NFCDataBuilder.GetNFCData(device?.connectionInfo?.deviceType, subArray)
            if (nfcData != null && !nfcData.Encrypted()) {
                subArray = nfcData.Data();
                val fastRead = MTParser.getHexString(subArray);
                showLogs(tag, "[NFCResponse: FastRead=$fastRead]")
                // The hex dump is split into NDEF messages, and each one is parsed on its own.
                val messages: List<String> = MTNdef.getNDEFMessages(fastRead);
                val len = messages.size
                var i = 0
                while (i < len) {
                    val bytes = MTParser.getByteArrayFromHexString(messages[i])
                    // A parse failure is caught per message, so one bad message is logged and the
                    // loop goes on with the next.
                    try {
                        mNDEFRecords = MTNdef.parse(bytes)
                        val indices = mNDEFRecords!!.indices
                        var index = indices.first
                        val last = indices.last
                        // For an empty record list, the range is 0..-1, so index <= last is false
                        // and the loop is skipped. Otherwise the do/while visits each index from
                        // first to last once.
                        if (index <= last) {
                            do {
                                val record = mNDEFRecords?.get(index)
                                if (record != null && record.isWellKnownType()) {
                                    if (record.isUri()) {
                                        showLogs(tag, "Well Known Type RTD URI: " + record.uriString)
                                    } else if (record.isText()) {
                                        showLogs(tag, "Well Known Type RTD Text: " + record.textString)
                                    }
                                } else if (record != null && record.isExternalType() && record.type != null) {
                                    showLogs(tag, "External Type Name: " + String(record.type!!, Charsets.UTF_8))
                                    if (record.payload != null) {
                                        showLogs(tag, "External Type Payload: " + MTParser.getHexString(record.payload))
                                    }
                                }
                                if (index == last) {
                                    break
                                } else {
                                    ++index
                                }
                            } while (true)
                        }
                    } catch (e: Exception) {
                        // Only the message is logged; the exception is not rethrown, and
                        // mNDEFRecords keeps whatever it held before the failed parse.
                        val error = e.message
                        showLogs(tag, "Exception: $error")
                    }
                    ++i
                }
            }
        } else if (mNFCState == NFCState.WRITE) {
            // writeNDEFBlock returns true after sending a page, and the flow then waits for that
            // page's reply. When no bytes are left, it returns false and the write ends below.
            if (writeNDEFBlock(mNDEFBlock++)) {
                return exit
            }
            showLogs(tag, "[NFC writeNDEFMessage done]")
            mNFCState = NFCState.READY
        } else if (mNFCState == NFCState.CLASSIC_1K_READ) {
            val nfcData = NFCDataBuilder.GetNFCData(device?.connectionInfo?.deviceType, subArray)
            if (nfcData != null && !nfcData.Encrypted()) {
                subArray = nfcData.Data()
                var classicRead = MTParser.getHexString(subArray)
                showLogs(tag, "[NFCResponse: Classic 1K Read Sector " + mReadSector + "=" + classicRead + "]")
                // A 128-character hex reply is 64 bytes. Characters 96 to 107 are bytes 48 to 53,
                // which are the first six bytes of the last 16-byte block.
                if (classicRead.length == 128) {
                    // A zeroed key A in the sector trailer is replaced by the key used for the read
                    val keyB = classicRead.substring(96, 108)
                    // When those twelve characters equal the compared string, they are replaced by
                    // this sector's ClassicKeyA entry. Characters 0–95 and 108–127 are kept.
                    if (keyB.equals("000000000000", ignoreCase = true)) {
                        classicRead = classicRead.substring(0, 96) + ClassicKeyA[mReadSector] + classicRead.substring(108, 128)
                        showLogs(tag, "[Actual Sector ($mReadSector) Data=$classicRead]")
                    }
                }
                // Only replies that decoded and were not encrypted are stored; the sector counter
                // below still advances in either case.
                mClassicNFCData?.add(classicRead)
            }

            // After sector 15's reply, the counter becomes 16, no more commands are sent and the
            // state becomes CLASSIC_1K_READY.
            mReadSector++
            if (mReadSector <= 15) {
                // This is built the same way as in performNFCData. For example, sector 10 gives
                // "30" + "0A" + "000300" + key.
                var commandHex = "30" + MTParser.getHexString(byteArrayOf(mReadSector.toByte())) + "000300" + ClassicKeyA[mReadSector]
                // Sector 5 alone uses a different fixed field and takes its key from ClassicKeyB
                // instead of ClassicKeyA.
                if (mReadSector == 5) {
                    commandHex = "30" + MTParser.getHexString(byteArrayOf(mReadSector.toByte())) + "000301" + ClassicKeyB[mReadSector]
                }
                showLogs(tag, "[NFCResponse: Classic 1K Read Sector (" + mReadSector + ") Command=" + commandHex + "]")
                val command = BaseData(commandHex)
                // Only the last sector's command passes mNFCReadOnlyMode.
                if (mReadSector == 15) {
                    device?.sendClassicNFCCommand(command, mNFCReadOnlyMode, false)
                } else {
                    device?.sendClassicNFCCommand(command, false, false)
                }
            } else {
                mNFCState = NFCState.CLASSIC_1K_READY
            }
        } else if (mNFCState == NFCState.CLASSIC_4K_READ) {
            val nfcData = NFCDataBuilder.GetNFCData(device?.connectionInfo?.deviceType, subArray)
            if (nfcData != null && !nfcData.Encrypted()) {
                subArray = nfcData.Data()
                var classicRead = MTParser.getHexString(subArray)
                showLogs(tag, "[NFCResponse: Classic 4K Read Sector " + mReadSector + "=" + classicRead + "]")
                // A 128-character reply is handled exactly as in the 1K branch.
                if (classicRead.length == 128) {
                    val keyB = classicRead.substring(96, 108)
                    if (keyB.equals("000000000000", ignoreCase = true)) {
                        classicRead = classicRead.substring(0, 96) + ClassicKeyA[mReadSector] + classicRead.substring(108, 128)
                        showLogs(tag, "[Actual Sector ($mReadSector) Data=$classicRead]")
                    }
                } else if (classicRead.length == 512) {
                    // A 512-character reply is 256 bytes. Characters 480 to 491 are bytes 240 to
                    // 245, the first six bytes of the last 16-byte block, and they are replaced
                    // the same way when they match.
                    val keyB = classicRead.substring(480, 492)
                    if (keyB.equals("000000000000", ignoreCase = true)) {
                        classicRead = classicRead.substring(0, 480) + ClassicKeyA[mReadSector] + classicRead.substring(492, 512)
                        showLogs(tag, "[Actual Sector ($mReadSector) Data=$classicRead]")
                    }
                }
                // Both reply lengths are stored whether or not a replacement was made. Replies of
                // any other length are stored unchanged.
                mClassicNFCData?.add(classicRead)
            }
            mReadSector++;
            // Sectors 1 to 31 use a fixed key of twelve F digits written into the command, not
            // read from ClassicKeyA. Sectors 32 to 39 use a different fixed field.
            if (mReadSector <= 31) {
                val commandHex = "30" + MTParser.getHexString(byteArrayOf(mReadSector.toByte())) + "000300FFFFFFFFFFFF";
                showLogs(tag, "[NFCResponse: Classic 4K Read Sector (" + mReadSector + ") Command=" + commandHex + "]")
                val command = BaseData(commandHex);
                device?.sendClassicNFCCommand(command, false, false);
            } else if (mReadSector <= 39) {
                val commandHex = "30" + MTParser.getHexString(byteArrayOf(mReadSector.toByte())) + "000F00FFFFFFFFFFFF";
                showLogs(tag, "[NFCResponse: Classic 4K Read Sector (" + mReadSector + ") Command=" + commandHex)
                val command = BaseData(commandHex);
                // Sector 39's command is the last one in the 4K sequence and carries
                // mNFCReadOnlyMode. After its reply, the counter reaches 40 and the state becomes
                // CLASSIC_4K_READY.
                if (mReadSector == 39) {
                    device?.sendClassicNFCCommand(command, mNFCReadOnlyMode, false);
                } else {
                    device?.sendClassicNFCCommand(command, false, false);
                }
            } else {
                mNFCState = NFCState.CLASSIC_4K_READY
            }
        } else if (mNFCState == NFCState.CLASSIC_1K_WRITE) {
            // A write reply is only logged with mWriteSector before returning to READY; the reply
            // data itself is not checked.
            showLogs(tag, "[NFC CLASSIC_1K_WRITE Sector (" + mWriteSector + ") done]")
            mNFCState = NFCState.READY;
        } else if (mNFCState == NFCState.CLASSIC_4K_WRITE) {
            showLogs(tag, "[NFC CLASSIC_4K_WRITE Sector (" + mWriteSector + ") done]")
            mNFCState = NFCState.READY;
        }
        return exit
    }

    /**
     * Runs the DESFire exchange in a fixed order: Get Version P1, P2, P3, Select, then Read Data
     * File 1F. Each stage logs its reply and sends the next command. The stage moves on even when
     * the reply decodes to null, so the order never depends on the card's answer.
     */
    private fun performNFCAPDUResponse(data: IData?): Step {
        var subArray: ByteArray? = null
        val exit = Step.EXIT_FLOW
        // subArray stays null when there is no event data, and it is still passed on to
        // GetNFCRAPDUData.
        val temp = data?.ByteArray();
        if (temp != null) {
            subArray = temp
        }
        // The Response and the Data are logged separately. Data is shown only when the reply is
        // not encrypted, but the Response is shown in either case.
        if (mNFCState == NFCState.DESFIRE_GET_VERSION_P1) {
            val nfcData = NFCDataBuilder.GetNFCRAPDUData(device?.connectionInfo?.deviceType, subArray)
            if (nfcData != null) {
                if (nfcData.Response() != null) {
                    val response = MTParser.getHexString(nfcData.Response())
                    showLogs(tag, "[NFCAPDUResponse: Get Version Part 1 Response=$response]")
                }
                if (!nfcData.Encrypted()) {
                    val responseData = MTParser.getHexString(nfcData.Data())
                    showLogs(tag, "[NFCAPDUResponse: Get Version Part 1 Data=$responseData]")
                }
            }
            showLogs(tag, "[Mifare DESFire - Get Version P2]")
            val command = "90AF000000"
            mNFCState = NFCState.DESFIRE_GET_VERSION_P2
            device?.sendDESFireNFCCommand(BaseData(command), false, false)
        } else if (mNFCState == NFCState.DESFIRE_GET_VERSION_P2) {
            val nfcData = NFCDataBuilder.GetNFCRAPDUData(device?.connectionInfo?.deviceType, subArray)
            if (nfcData != null) {
                if (nfcData.Response() != null) {
                    val response = MTParser.getHexString(nfcData.Response())
                    showLogs(tag, "[NFCAPDUResponse: Get Version Part 2 Response=$response]")
                }
                if (!nfcData.Encrypted()) {
                    val responseData = MTParser.getHexString(nfcData.Data())
                    showLogs(tag, "[NFCAPDUResponse: Get Version Part 2 Data=$responseData]")
                }
            }
            showLogs(tag, "[Mifare DESFire - Get Version P3]")
            val command = "90AF000000"
            mNFCState = NFCState.DESFIRE_GET_VERSION_P3
            device?.sendDESFireNFCCommand(BaseData(command), false, false)
        } else if (mNFCState == NFCState.DESFIRE_GET_VERSION_P3) {
            val nfcData = NFCDataBuilder.GetNFCRAPDUData(device?.connectionInfo?.deviceType, subArray)
            if (nfcData != null) {
                if (nfcData.Response() != null) {
                    val response = MTParser.getHexString(nfcData.Response())
                    showLogs(tag, "[NFCAPDUResponse: Get Version Part 3 Response=$response]")
                }
                if (!nfcData.Encrypted()) {
                    val responseData = MTParser.getHexString(nfcData.Data())
                    showLogs(tag, "[NFCAPDUResponse: Get Version Part 3 Data=$responseData]")
                }
            }
            showLogs(tag, "[Mifare DESFire - Select]")
            val command = "00A4000C02DF0100"
            mNFCState = NFCState.DESFIRE_SELECT
            device?.sendDESFireNFCCommand(BaseData(command), false, false)
        } else if (mNFCState == NFCState.DESFIRE_SELECT) {
            val nfcData = NFCDataBuilder.GetNFCRAPDUData(device?.connectionInfo?.deviceType, subArray)
            if (nfcData != null) {
                if (nfcData.Response() != null) {
                    val response = MTParser.getHexString(nfcData.Response())
                    showLogs(tag, "[NFCAPDUResponse: Select File Response=$response]")
                }
                if (!nfcData.Encrypted()) {
                    val responseData = MTParser.getHexString(nfcData.Data())
                    showLogs(tag, "[NFCAPDUResponse: Select File Data=$responseData]")
                }
            }
            showLogs(tag, "[Mifare DESFire - Read Data File 1F]")
            val command = "90AD0000071F00000000000000"
            mNFCState = NFCState.DESFIRE_READ_DATA
            // Both branches send the same command; the second argument equals mNFCReadOnlyMode
            // when it is true and false otherwise.
            if (mNFCReadOnlyMode) {
                device?.sendDESFireNFCCommand(BaseData(command), mNFCReadOnlyMode, false)
            } else {
                device?.sendDESFireNFCCommand(BaseData(command), false, false)
            }
        } else if (mNFCState == NFCState.DESFIRE_READ_DATA) {
            val nfcData = NFCDataBuilder.GetNFCRAPDUData(device?.connectionInfo?.deviceType, subArray)
            if (nfcData != null) {
                if (nfcData.Response() != null) {
                    val response = MTParser.getHexString(nfcData.Response())
                    showLogs(tag, "[NFCAPDUResponse: Read Data 1F Response=$response]")
                }
                if (!nfcData.Encrypted()) {
                    val responseData = MTParser.getHexString(nfcData.Data())
                    showLogs(tag, "[NFCAPDUResponse: Read Data 1F Data=$responseData]")
                }
            }
            // The read reply ends the DESFire sequence at NONE. Any later APDU reply then matches
            // no branch and is ignored.
            mNFCState = NFCState.NONE
        }
        return exit
    }

    /**
     * Sends one write for chunk nBlock, which covers bytes nBlock*4 to nBlock*4+3 of mNDEFBytes,
     * to page nBlock + 4. It returns true if a write was sent and false once nBlock*4 is past the
     * end of the data.
     */
    private fun writeNDEFBlock(nBlock: Int): Boolean {
        if (mNDEFBytes != null) {
            val len: Int = mNDEFBytes!!.size
            var i = nBlock * 4
            showLogs(tag, "[NFC writeNDEFBlock i=$nBlock Len=$len]")
            // Example: with 10 bytes and nBlock 2, i is 8, so bytes 8 and 9 fill data[2] and
            // data[3]. data[4] and data[5] stay 0 from the array's initial value.
            if (i < len) {
                // WRITE command (0xA2) for page nBlock + 4 with up to four data bytes
                val data = ByteArray(6)
                data[0] = -94
                data[1] = (nBlock + 4).toByte()
                // Each of the four steps advances i by one and copies a byte only while its index
                // is below len. In the 10-byte, nBlock 2 example, i ends at 12.
                var j = i
                i = j + 1
                if (j < len) {
                    data[2] = mNDEFBytes!![j]
                    j = i
                } else {
                    j = i
                }
                i = j + 1
                if (j < len) {
                    data[3] = mNDEFBytes!![j]
                    j = i
                } else {
                    j = i
                }
                i = j + 1
                if (j < len) {
                    data[4] = mNDEFBytes!![j]
                    j = i
                } else {
                    j = i
                }
                i = j + 1
                if (j < len) {
                    data[5] = mNDEFBytes!![j]
                }

                val pageHex = MTParser.getHexString(data)
                showLogs(tag, "[NFC Write Page=" + (nBlock + 4) + " Data=" + pageHex + "]")
                mNFCState = NFCState.WRITE
                // The second argument is true only on the last page, that is, when i has reached
                // len. With 10 bytes, nBlock 1 ends with i at 8 and sends false, while nBlock 2
                // ends with i at 12 and sends true.
                device?.sendNFCCommand(BaseData(pageHex), if (i >= len) true else false, false)
                return true
            }
        }
        // Returning false tells the WRITE branch of performNFCResponse that the message is
        // finished, and that branch then sets READY.
        return false
    }

    companion object {
        // MIFARE Classic sector keys by sector number (16 sectors on a 1K card, 40 on a 4K card):
        // the cards' factory transport key.
        private val ClassicKeyA = Array(40) { "FFFFFFFFFFFF" }
        /**
         * In the shown code, ClassicKeyB is read only for sector 5 of a 1K read.
         */
        private val ClassicKeyB = Array(40) { "FFFFFFFFFFFF" }
    }
}
