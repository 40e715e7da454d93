/*
 * Frames byte data over a USB serial link as packets of STX, a flags byte, a two-byte big-endian
 * length, the payload, ETX and an XOR checksum. connect creates the USBPort, allocates the shared
 * buffers and retries the port in a background task until it reports connected. sendData and
 * receiveData each run one transfer on a new thread and report through the registered
 * DataListener. Outgoing data is split into numbered chunks that wait for acknowledgements when
 * ackFlag is set, and incoming chunks are gathered until a frame without the more-packets flag
 * arrives. A static read status lets a send stop a receive in progress.
 */
package com.telmero.serialadapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.misalia.serialAdapter.tools.Util;

import java.io.IOException;

public class SerialAdapter {

    private static String TAG = "AMP_SERIAL_ADAPTER_LOG";
    /**
     * Passed to usbPort.Init on every connection attempt.
     */
    String config;
    /**
     * When true, outgoing packets request an ACK, bad incoming frames are answered with a NAK, and
     * sendData halts any receive that is reading.
     */
    boolean ackFlag = true;
    /**
     * When true, the last chunk of a message gets one extra ACK from the sender, and the receiver
     * waits for that ACK.
     */
    boolean awaitFinalAck = true;
    /**
     * Upper bound on one received message; appReceivePacket further caps it at mainReceiveBuffer's
     * 15000 bytes.
     */
    int maxBufferLen = 0;
    USBPort usbPort;

    private boolean mConnecting = false;
    private DataListener dataListener;

    /**
     * Allocated in connect and reused by every transfer, so no send or receive may start before
     * connect. InternalExchangeData results point into these arrays rather than holding copies.
     */
    byte[] appSendPacketBuffer;
    byte[] mainReceiveBuffer;
    byte[] receivePacketBuffer;
    byte[] receiveBytesReadBytes;
    byte[] receiveBytesTempReadBytes;
    byte[] receiveAckBytesReadBytes;
    byte[] receiveAckBytesTempReadBytes;
    byte[] receiveAckPacketBuffer;

    /**
     * ReadEnable lets receiveBytes read. sendData sets StopReading, and receiveBytes answers that
     * by setting ReadHalted and abandoning its read.
     */
    private enum ReadStatusFlag {
        ReadEnable,
        StopReading,
        ReadHalted
    }

    /**
     * Static, so one status is shared by every instance. Its accessors lock SerialAdapter.class,
     * the same lock receiveBytes takes for its check-then-set.
     */
    private static ReadStatusFlag readStatusFlag = ReadStatusFlag.ReadEnable;

    private static synchronized ReadStatusFlag getReadStatus() {
        return readStatusFlag;
    }

    private static synchronized void SetReadStatus(ReadStatusFlag newFlag) {
        readStatusFlag = newFlag;
    }

    public SerialAdapter() {
    }

    /**
     * Waits up to ACK_TIMEOUT for a packet of at most 25 bytes and compares only the low nibble of
     * its flags with the expected sequence number. Returns 0 when the FLAGS_CMD_ACK bit is set and
     * the numbers match, -1 when the read reports a negative length, and -2 when the packet does
     * not match.
     */
    private int getAck(byte ackCmd) {
        ackCmd = (byte) (ackCmd & 0x0F);
        int timeout = Constant.ACK_TIMEOUT;
        InternalExchangeData recvIntExchangeData = receiveAckPacket(25, timeout);
        if (recvIntExchangeData.getLength() < 0) {
            return -1;
        }
        byte flag = recvIntExchangeData.getFlag();
        if ((flag & Constant.FLAGS_CMD_ACK) == Constant.FLAGS_CMD_ACK && (flag & 0x0F) == ackCmd) {
            return 0;
        } else if ((flag & (byte) 0xF0) == (byte) 0xF0 && (flag & 0x0F) == ackCmd) {
            return 1;
        }
        return -2;
    }

    /**
     * Sends a zero-length packet whose flags are the given value, with FLAGS_CMD_ACK (0x20) added
     * for an ACK. appReceivePacket calls it with FLAGS_ACK_NAK (0x10) for a NAK. Returns -1 if
     * sendPacket fails, 0 otherwise.
     */
    private int sendAck(byte cmd, boolean isNak) {
        if (isNak) {
            // NAK
            cmd |= 0x00;
        } else {
            // ACK
            cmd |= 0x20;
        }

        byte[] dataToSend = new byte[8];
        if (sendPacket(cmd, dataToSend, 0, Constant.ACK_TIMEOUT) < 0) {
            return -1;
        }
        return 0;
    }

    /**
     * Polls usbPort until exactly len bytes have been gathered into receiveBytesReadBytes, or
     * until timeout milliseconds pass. On timeout, or when a send has stopped reading, the length
     * is ERR_TIMEOUT and any partial bytes are discarded.
     */
    private InternalExchangeData receiveBytes(int len, long timeout) {
        InternalExchangeData recvIntExchangeData = new InternalExchangeData();
        int bytes_remaining = len;
        int bytes_recv = 0;
        int bytes_read;
        long startTime = System.currentTimeMillis();
        while (true) {
            if ((System.currentTimeMillis() > (startTime + timeout))) {
                recvIntExchangeData.setLength(Constant.ERR_TIMEOUT);
                break;
            }
            // The check and the switch to ReadHalted happen under the class lock, so a concurrent
            // SetReadStatus from sendData cannot interleave between them.
            synchronized (SerialAdapter.class) {
                if (ackFlag && getReadStatus() != ReadStatusFlag.ReadEnable) {
                    SetReadStatus(ReadStatusFlag.ReadHalted);
                }
            }
            // Sleeping 500 ms before reporting a timeout keeps this thread off the port while the
            // send uses it. The error makes receivePacket and then appReceivePacket return a
            // negative length, so receiveData ends without a callback.
            if (ackFlag && getReadStatus() == ReadStatusFlag.ReadHalted) {
                try {
                    Thread.sleep(Constant.TIME_500MS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                recvIntExchangeData.setLength(Constant.ERR_TIMEOUT);
                break;
            }
            // Asks for at most the bytes still missing. A read of zero or less just loops again
            // until the deadline passes.
            bytes_read = usbPort.RecvBytes(receiveBytesTempReadBytes, bytes_remaining);
            if (bytes_read <= 0) {
                continue;
            }
            System.arraycopy(receiveBytesTempReadBytes, 0, receiveBytesReadBytes, bytes_recv, bytes_read);
            bytes_recv += bytes_read;
            bytes_remaining -= bytes_read;

            if (bytes_remaining <= 0) {
                break;
            }
        }

        if (recvIntExchangeData.getLength() != Constant.ERR_TIMEOUT) {
            recvIntExchangeData.setData(receiveBytesReadBytes);
            recvIntExchangeData.setLength(bytes_recv);
        }

        return recvIntExchangeData;
    }

    /**
     * Parses one packet byte by byte through states 0 to 6: STX, flags, length high, length low,
     * data, ETX and checksum. State 7 means a complete packet. Returns the payload length with
     * data in receivePacketBuffer, 0 for an empty packet, ERR_NAK for a length over maxPackSize, a
     * bad ETX or a bad checksum, or a negative error from receiveBytes.
     */
    private InternalExchangeData receivePacket(int maxPackSize, long timeout) {
        int state = 0;
        long startTime = System.currentTimeMillis();
        InternalExchangeData recvIntExchangeData = new InternalExchangeData();
        byte lrc = 0;
        // Number of bytes the next receiveBytes call asks for: 1 for each header or tail byte, the
        // whole payload length in state 4.
        int prev_state = 1;
        int packetLen = 0;

        while (true) {
            if (System.currentTimeMillis() > (startTime + timeout)) {
                recvIntExchangeData.setLength(Constant.ERR_TIMEOUT);
                return recvIntExchangeData;
            }
            if (prev_state < 0) {
                recvIntExchangeData.setLength(Constant.ERR_NAK);
                return recvIntExchangeData;
            }
            // Passes down only the time left, so every read for one packet shares the same
            // deadline.
            InternalExchangeData recvBytesData = receiveBytes(prev_state, timeout - (System.currentTimeMillis() - startTime));

            // timeout
            if (recvBytesData.getLength() < 0) {
                recvIntExchangeData.setLength(recvBytesData.getLength());
                return recvIntExchangeData;
            } else if (recvBytesData.getLength() == 0) {
                // read again
                continue;
            }
            switch (state) {
                case 0: // STX
                    // Any byte other than STX is dropped while waiting for a start, which
                    // resynchronises after noise.
                    if (recvBytesData.getData()[0] == Constant.STX) {
                        prev_state = 1;
                        state++;
                        // If a start byte arrives with under 1000 ms left, the deadline moves out
                        // by 1000 ms. For example, with 400 ms left the rest of the packet gets
                        // 1400 ms.
                        if (((startTime + timeout) - System.currentTimeMillis()) < 1000) {
                            timeout += 1000;
                        }
                    }


                    break;
                case 1: // flags
                    recvIntExchangeData.setFlag(recvBytesData.getData()[0]);
                    lrc ^= recvBytesData.getData()[0];
                    prev_state = 1;
                    state++;
                    break;
                case 2: // lenHI
                    lrc ^= recvBytesData.getData()[0];
                    // The checksum starts at the flags byte and does not include STX.
                    packetLen = (recvBytesData.getData()[0] & 0xFF);
                    prev_state = 1;
                    state++;
                    break;
                case 3: // lenLO
                    lrc ^= recvBytesData.getData()[0];
                    packetLen *= 256;
                    packetLen += (recvBytesData.getData()[0] & 0xFF);
                    // The length is big-endian: high 0x01 and low 0xF4 give 256 + 244 = 500, which
                    // is rejected as ERR_NAK if maxPackSize is below 500.
                    if (packetLen > maxPackSize) {
                        // buffer overflow
                        prev_state = 0;
                        state = 0;
                        // Error
                        recvIntExchangeData.setLength(Constant.ERR_NAK);
                        break;
                    } else if (packetLen == 0) {
                        prev_state = 1;
                        state += 2;
                        recvIntExchangeData.setLength(0);
                        break;
                    }
                    prev_state = packetLen;
                    state++;
                    break;
                case 4: // data
                    // XORs in Util.CalcLRC's result over the bytes just read. This matches how
                    // sendPacket builds its checksum.
                    lrc ^= Util.CalcLRC(recvBytesData.getData(), recvBytesData.getLength());
                    prev_state -= recvBytesData.getLength();

                    // The payload is appended at the current length, so a payload that arrives
                    // over several reads is assembled in order.
                    System.arraycopy(recvBytesData.getData(),
                            0, receivePacketBuffer, recvIntExchangeData.getLength(), recvBytesData.getLength());
                    recvIntExchangeData.setLength(recvIntExchangeData.getLength() + recvBytesData.getLength());
                    if (prev_state == 0) {
                        recvIntExchangeData.setData(receivePacketBuffer);
                        prev_state = 1;
                        state++;
                        break;
                    }
                    break;
                case 5: // ETX
                    if (recvBytesData.getData()[0] != Constant.ETX) {
                        recvIntExchangeData.setLength(Constant.ERR_NAK);
                        break;
                    }
                    lrc ^= recvBytesData.getData()[0];
                    prev_state = 1;
                    state++;
                    break;
                case 6: // LRC
                    // The checksum byte itself is compared, not XORed, against flags ^ lenHI ^
                    // lenLO ^ data checksum ^ ETX.
                    if (recvBytesData.getData()[0] != lrc) {
                        recvIntExchangeData.setLength(Constant.ERR_NAK);
                        break;
                    }
                    prev_state = 1;
                    state++;
                    break;
                default:
                    recvIntExchangeData.setLength(Constant.ERR_NAK);
                    break;
            }

            // Ends the loop on a complete packet or on any NAK condition; every other outcome
            // keeps reading.
            if (state == 7 || recvIntExchangeData.getLength() == Constant.ERR_NAK) {
                break;
            }
        }

        return recvIntExchangeData;
    }

    /**
     * Gathers one application message from one or more packets into mainReceiveBuffer. Invalid
     * frames are NAKed when ackFlag is set, empty frames are skipped, and ACKs are sent for frames
     * that ask for them. Repeated sequence numbers are dropped, and the loop stops at the first
     * frame without FLAGS_MORE_PACK. Returns the total length, or a negative error when a packet
     * read times out.
     */
    private InternalExchangeData appReceivePacket(int internalMaxLength) {
        int totalLenRecv = 0;
        long startTime = System.currentTimeMillis();
        // 0xF lies outside the 0 to 9 range that appSendPacket produces, and the duplicate check
        // also requires earlier data.
        byte prevSeqNo = 0xF;
        byte curSeqNo;
        byte flags;
        int remainingBuf;
        InternalExchangeData recvIntExchangeData = new InternalExchangeData();
        while (true) {
            if (System.currentTimeMillis() > (startTime + Constant.RECEIVE_TIMEOUT)) {
                recvIntExchangeData.setLength(Constant.ERR_TIMEOUT);
                return recvIntExchangeData;
            }

            // Limits each packet to the space left. For example, with internalMaxLength 1000 and
            // 600 bytes already stored, the next frame may carry at most 400 bytes; larger room is
            // capped at 506.
            remainingBuf = Math.min(internalMaxLength, mainReceiveBuffer.length) - totalLenRecv;
            if (remainingBuf > Constant.MAX_PACKET_LEN - Constant.PACK_EXTRA_LEN) {
                remainingBuf = (Constant.MAX_PACKET_LEN - Constant.PACK_EXTRA_LEN);
            }
            // Read all proper datas
            InternalExchangeData packetData = receivePacket(remainingBuf, Constant.RECEIVE_TIMEOUT - (System.currentTimeMillis() - startTime));

            // if packet is invalid
            if (packetData.getLength() == Constant.ERR_NAK) {
                // send NAK if required
                if (ackFlag) {
                    sendAck((byte) Constant.FLAGS_ACK_NAK, true);
                }
                continue;
            } else if (packetData.getLength() == 0) {
                continue;
            } else if (packetData.getLength() < 0) {
                recvIntExchangeData.setLength(packetData.getLength());
                return recvIntExchangeData;
            }

            // read bytes and add to receive buffer
            System.arraycopy(packetData.getData(), 0, mainReceiveBuffer, totalLenRecv, packetData.getLength());
            // send ACK if required
            curSeqNo = (byte) (packetData.getFlag() & 0xF);
            // The ACK goes out before the duplicate check, so a frame the peer resent because an
            // ACK was lost is acknowledged again.
            if (ackFlag && ((packetData.getFlag() & Constant.FLAGS_ACK_ENB) == Constant.FLAGS_ACK_ENB)) {
                sendAck(curSeqNo, false);
            }

            // skip a repeated frame
            if (totalLenRecv > 0 && prevSeqNo == curSeqNo) {
                continue;
            }
            totalLenRecv += packetData.getLength();

            // break the loop if it's the final frame
            if (((packetData.getFlag() & Constant.FLAGS_MORE_PACK) == 0)) {
                break;
            }
            // more frames follow: leave 3 seconds for the next one
            else if ((packetData.getFlag() & Constant.FLAGS_MORE_PACK) == Constant.FLAGS_MORE_PACK) {
                startTime = System.currentTimeMillis() - Constant.ADDITIONAL_TIMEOUT_FOR_READ_MORE_PACKET;
            }
            prevSeqNo = curSeqNo;
        }


        // After the last frame, waits for the sender's closing ACK with a matching sequence
        // number. If the same frame arrives again without FLAGS_CMD_ACK, it is re-acknowledged.
        // The wait stops once RECEIVE_TIMEOUT has passed since startTime.
        if (awaitFinalAck) {
            while (true) {
                InternalExchangeData internalExchangeData = receivePacket(remainingBuf, Constant.ACK_TIMEOUT);
                flags = (byte) (internalExchangeData.getFlag() & 0xFF);
                if ((flags & Constant.FLAGS_CMD_ACK) == Constant.FLAGS_CMD_ACK

                        &&

                        (flags & 0x0F) == (curSeqNo & 0x0F)) {
                    break;
                }
                if ((flags & Constant.FLAGS_CMD_ACK) != Constant.FLAGS_CMD_ACK
                        &&
                        (flags & 0x0F) == (curSeqNo & 0x0F)) {
                    sendAck(curSeqNo, false);
                }
                if ((System.currentTimeMillis() - startTime) > Constant.RECEIVE_TIMEOUT) {
                    break;
                }
            }
        }

        recvIntExchangeData.setLength(totalLenRecv);
        // Returns the shared buffer itself, valid up to the stated length.
        recvIntExchangeData.setData(mainReceiveBuffer);

        return recvIntExchangeData;
    }

    /**
     * Same read loop as receiveBytes but with its own buffers and no read-status check. This lets
     * getAck keep reading ACKs during a send, while sendData has reading set to StopReading.
     */
    private InternalExchangeData receiveAckBytes(int len, long timeout) {
        InternalExchangeData recvIntExchangeData = new InternalExchangeData();
        int bytes_remaining = len;
        int bytes_recv = 0;
        int bytes_read;
        long startTime = System.currentTimeMillis();
        while (true) {
            if (System.currentTimeMillis() > (startTime + timeout)) {
                recvIntExchangeData.setLength(Constant.ERR_TIMEOUT);
                break;
            }
            bytes_read = usbPort.RecvBytes(receiveAckBytesTempReadBytes, bytes_remaining);
            if (bytes_read <= 0) continue;
            System.arraycopy(receiveAckBytesTempReadBytes, 0, receiveAckBytesReadBytes, bytes_recv, bytes_read);
            bytes_recv += bytes_read;
            bytes_remaining -= bytes_read;

            if (bytes_remaining <= 0) {
                break;
            }
        }

        if (recvIntExchangeData.getLength() != Constant.ERR_TIMEOUT) {
            recvIntExchangeData.setData(receiveAckBytesReadBytes);
            recvIntExchangeData.setLength(bytes_recv);
        }

        return recvIntExchangeData;
    }

    /**
     * Same packet state machine as receivePacket, writing into the ACK buffers and reading through
     * receiveAckBytes.
     */
    private InternalExchangeData receiveAckPacket(int maxPackSize, long timeout) {
        int state = 0;
        long startTime = System.currentTimeMillis();
        InternalExchangeData recvIntExchangeData = new InternalExchangeData();
        byte lrc = 0;
        int prev_state = 1;
        int packetLen = 0;

        while (true) {
            if (System.currentTimeMillis() > (startTime + timeout)) {
                recvIntExchangeData.setLength(Constant.ERR_TIMEOUT);
                return recvIntExchangeData;
            }
            if (prev_state < 0) {
                recvIntExchangeData.setLength(Constant.ERR_NAK);
                return recvIntExchangeData;
            }
            InternalExchangeData recvBytesData = receiveAckBytes(prev_state, timeout - (System.currentTimeMillis() - startTime));

            // timeout
            if (recvBytesData.getLength() < 0) {
                // The byte-level timeout is not copied into the result here; the result is
                // returned with whatever length and flag it holds so far.
                return recvIntExchangeData;
            } else if (recvBytesData.getLength() == 0) {
                // read again
                continue;
            }
            switch (state) {
                case 0: // STX
                    if (recvBytesData.getData()[0] == Constant.STX) {
                        prev_state = 1;
                        state++;
                        if (((startTime + timeout) - System.currentTimeMillis()) < 1000) {
                            timeout += 1000;
                        }
                    }


                    break;
                case 1: // flags
                    recvIntExchangeData.setFlag(recvBytesData.getData()[0]);
                    lrc ^= recvBytesData.getData()[0];
                    prev_state = 1;
                    state++;
                    break;
                case 2: // lenHI
                    lrc ^= recvBytesData.getData()[0];
                    packetLen = (recvBytesData.getData()[0] & 0xFF);
                    prev_state = 1;
                    state++;
                    break;
                case 3: // lenLO
                    lrc ^= recvBytesData.getData()[0];
                    packetLen *= 256;
                    packetLen += (recvBytesData.getData()[0] & 0xFF);
                    if (packetLen > maxPackSize) {
                        // buffer overflow
                        prev_state = 0;
                        state = 0;
                        // Error
                        recvIntExchangeData.setLength(Constant.ERR_NAK);
                        break;
                    } else if (packetLen == 0) {
                        prev_state = 1;
                        state += 2;
                        recvIntExchangeData.setLength(0);
                        break;
                    }
                    prev_state = packetLen;
                    state++;
                    break;
                case 4: // data
                    lrc ^= Util.CalcLRC(recvBytesData.getData(), recvBytesData.getLength());
                    prev_state -= recvBytesData.getLength();

                    System.arraycopy(recvBytesData.getData(),
                            0, receiveAckPacketBuffer, recvIntExchangeData.getLength(), recvBytesData.getLength());
                    recvIntExchangeData.setLength(recvIntExchangeData.getLength() + recvBytesData.getLength());
                    if (prev_state == 0) {
                        recvIntExchangeData.setData(receiveAckPacketBuffer);
                        prev_state = 1;
                        state++;
                        break;
                    }
                    break;
                case 5: // ETX
                    if (recvBytesData.getData()[0] != Constant.ETX) {
                        recvIntExchangeData.setLength(Constant.ERR_NAK);
                        break;
                    }
                    lrc ^= recvBytesData.getData()[0];
                    prev_state = 1;
                    state++;
                    break;
                case 6: // LRC
                    if (recvBytesData.getData()[0] != lrc) {
                        recvIntExchangeData.setLength(Constant.ERR_NAK);
                        break;
                    }
                    prev_state = 1;
                    state++;
                    break;
                default:
                    recvIntExchangeData.setLength(Constant.ERR_NAK);
                    break;
            }

            if (state == 7 || recvIntExchangeData.getLength() == Constant.ERR_NAK) {
                break;
            }
        }

        return recvIntExchangeData;
    }

    /**
     * Writes one packet as three port writes: the 4-byte header, the payload when non-empty, and
     * ETX plus checksum. The checksum is flags ^ lenHI ^ lenLO ^ Util.CalcLRC(payload) ^ ETX.
     * Returns -1 on the first failed write, 0 otherwise.
     */
    private int sendPacket(byte flags, byte[] packetbuffer, int appbufferLen, final long timeout) {
        int result;
        // Length 500 is sent as 0x01 and 0xF4.
        byte[] hdrBuf = {Constant.STX, flags, (byte) (appbufferLen / 256), (byte) (appbufferLen % 256)};
        byte[] tailBuf = {Constant.ETX, 0};
        // Send header
        result = usbPort.SendBytes(hdrBuf, 0, 4);
        if (result < 0) {
            return -1;
        } else {
            tailBuf[1] = (byte) (hdrBuf[1] ^ hdrBuf[2] ^ hdrBuf[3]);
            if (appbufferLen > 0) {
                // calculate and send application data
                tailBuf[1] ^= Util.CalcLRC(packetbuffer, appbufferLen);
                result = usbPort.SendBytes(packetbuffer, 0, appbufferLen);
                if (result < 0) {
                    return -1;
                }
            }
            tailBuf[1] ^= Constant.ETX;

            // send tail (ETX + LRC)
            result = usbPort.SendBytes(tailBuf, 0, 2);
            if (result < 0) {
                return -1;
            }
        }

        return 0;
    }

    /**
     * Splits sendbuffer into chunks of at most 506 bytes. Every chunk but the last carries
     * FLAGS_MORE_PACK and a sequence number in the low nibble. With ackFlag set, each chunk is
     * sent up to four times until getAck returns 0. Returns the bytes sent, ERR_TIMEOUT when the
     * overall deadline passes, -2 on a port write failure, or -3 when a chunk is never
     * acknowledged.
     */
    private int appSendPacket(byte[] sendbuffer, int appbufferLen, final long timeout) {
        int remainingBytes = appbufferLen;
        int pos = 0;
        byte seqNo = 0;
        int sendLen;
        // Ceiling division: 1000 bytes give 999 / 506 + 1 = 2 chunks of 506 and 494 bytes. 0 bytes
        // give -1 / 506 + 1 = 1 empty chunk, because Java integer division truncates toward zero.
        int loopCount = (remainingBytes - 1) / (Constant.MAX_PACKET_LEN - Constant.PACK_EXTRA_LEN) + 1;
        int i = 0;
        int result = 0;
        long startTime = System.currentTimeMillis();
        while (i < loopCount) {
            byte flags;
            if (++i < loopCount) {
                flags = (byte) (seqNo | Constant.FLAGS_MORE_PACK);
                sendLen = Constant.MAX_PACKET_LEN - Constant.PACK_EXTRA_LEN;
            } else {
                sendLen = remainingBytes;
                flags = seqNo;
            }
            if (ackFlag) {
                // set the flags to wait for ACK
                flags |= Constant.FLAGS_ACK_ENB;
            }

            // The counter goes 0, 1, 2, 3 before the check succeeds, allowing four transmissions
            // of the chunk.
            int numSendTries = 0;
            do {

                if (System.currentTimeMillis() > (startTime + timeout)) {
                    return Constant.ERR_TIMEOUT;
                }

                System.arraycopy(sendbuffer, pos, appSendPacketBuffer, 0, sendLen);

                result = sendPacket(flags, appSendPacketBuffer, sendLen, timeout - (System.currentTimeMillis() - startTime));
                if (result < 0) {
                    return -2;
                }
                if (!ackFlag) {
                    break;
                }
                result = getAck(seqNo);
                if (result == 0) {
                    // Closing ACK for the final chunk, which appReceivePacket on the other side
                    // waits for when its awaitFinalAck is set.
                    if (awaitFinalAck) {
                        if ((flags & Constant.FLAGS_MORE_PACK) == 0) {
                            sendAck(seqNo, false);
                        }
                    }
                    break;
                }


                if (numSendTries++ >= 3) {
                    break;
                }
            } while (true);
            // if there's an error in sending packets
            if (result != 0) {
                result = -3;
                break;
            }
            remainingBytes -= sendLen;
            pos += sendLen;
            // Sequence numbers run 0, 1, ..., 9, then wrap to 1, so 0 appears only on the first
            // chunk.
            seqNo++;
            if (seqNo > 0x09) {
                seqNo = 0x01;
            }
            seqNo &= 0x0F;

        }
        // On success the result is pos, the number of bytes sent, which reaches appbufferLen.
        if (result == 0) {
            result = pos;
        }
        return result;
    }

    /**
     * Creates the port and starts ConnectTask before allocating the buffers on the calling thread.
     * If the USBPort constructor throws IOException, the error is only logged, and no task is
     * started and no buffers are allocated. registerListener must be called first, because
     * ConnectTask calls dataListener when it finishes.
     */
    public void connect(Context mContext, String config, int maxBufferLen) {
        try {
            usbPort = new USBPort();
            this.config = config;
            // mConnectTask is static, so a later connect on any instance replaces the stored task.
            mConnectTask = new ConnectTask(mContext.getApplicationContext());
            mConnectTask.execute(String.valueOf(maxBufferLen));
            this.maxBufferLen = maxBufferLen;
            appSendPacketBuffer = new byte[600];
            // 15000 matches MAX_MAIN_RECEIVE_BUFFER_LEN and caps one received message. 600 bytes
            // holds any 506-byte chunk.
            mainReceiveBuffer = new byte[15000];
            receivePacketBuffer = new byte[600];
            receiveBytesReadBytes = new byte[600];
            receiveBytesTempReadBytes = new byte[1096];
            receiveAckBytesReadBytes = new byte[600];
            receiveAckBytesTempReadBytes = new byte[1096];
            receiveAckPacketBuffer = new byte[1024];

        } catch (IOException e) {
            Log.d(TAG, "****(Main)****Instance USBPort:" + e.getMessage());
        }

    }

    public void disconnect() {
        if (usbPort != null) {
            usbPort.Disconnect();
        }
    }

    /**
     * Starts a thread that receives one message and calls onDataReceived on that thread, only when
     * the length is positive. Errors, timeouts and empty messages produce no callback, so the
     * caller must start another receive.
     */
    public void receiveData() {
        new Thread(new Runnable() {
            public void run() {
                InternalExchangeData recvIntExchangeData = appReceivePacket(maxBufferLen);

                if (recvIntExchangeData.getLength() > 0) {
                    // Decodes with the platform default charset. The listener gets the byte length
                    // as responseCode.
                    String receiveDataFromLib = new String(recvIntExchangeData.getData(), 0, recvIntExchangeData.getLength());
                    ExchangeData pDataToSend = new ExchangeData(recvIntExchangeData.getLength(), receiveDataFromLib);

                    dataListener.onDataReceived(pDataToSend);
                }
            }
        }).start();
    }

    /**
     * With ackFlag set, flags reading as stopped and waits 30 ms so a receive in progress can
     * notice and halt before the send starts. Reading is re-enabled after the send, and
     * onDataSentResult gets appSendPacket's byte count or negative code on the send thread.
     */
    public void sendData(final String msg) {
        if (ackFlag) {
            SetReadStatus(ReadStatusFlag.StopReading);
            try {
                Thread.sleep(Constant.TIME_30MS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        final byte[] dataToSend = msg.getBytes();
        // The deadline grows by 10 ms per byte: 100 bytes give 10000 + 1000 = 11000 ms.
        final int timeOut = Constant.SEND_TIMEOUT + (dataToSend.length * 10);

        new Thread(new Runnable() {
            public void run() {
                int recvExchangeData = appSendPacket(dataToSend, dataToSend.length, timeOut);

                if (ackFlag) {
                    SetReadStatus(ReadStatusFlag.ReadEnable);
                }

                dataListener.onDataSentResult(recvExchangeData);
            }
        }).start();

    }

    static ConnectTask mConnectTask;

    /**
     * Calls usbPort.Init every 5 seconds until GetConnectedStatus is true, then reports
     * onConnected. The result is passed through but not used.
     */
    class ConnectTask extends AsyncTask<String, String, String> {

        private Context mContext;

        public ConnectTask(Context context) {
            this.mContext = context;
        }

        @Override
        protected String doInBackground(String... params) {
            mConnecting = true;
            while (mConnecting) {
                usbPort.Init(mContext, config);
                if (!usbPort.GetConnectedStatus()) {
                    try {
                        Thread.sleep(Constant.TIME_5000MS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e(TAG, "********USB is connected!");
                    mConnecting = false;
                    break;
                }
            }

            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            dataListener.onConnected();
        }
    }

    /**
     * Result of the internal reads. length holds either a byte count or a negative code
     * (ERR_TIMEOUT -9999, ERR_NAK -100). data refers to one of the shared buffers.
     */
    class InternalExchangeData {
        byte flag;
        int length = 0;
        byte[] data;

        public InternalExchangeData() {

        }

        public InternalExchangeData(int nLength, byte[] data) {
            this.length = nLength;
            this.data = data;
        }

        public byte getFlag() {
            return flag;
        }

        public void setFlag(byte flag) {
            this.flag = flag;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }
    }

    /**
     * Result handed to the listener; receiveData puts the received byte length in responseCode.
     */
    public static class ExchangeData {

        int responseCode;
        String data;

        public ExchangeData(int responseCode, String data) {
            this.responseCode = responseCode;
            this.data = data;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public String getData() {
            return data;
        }
    }

    /**
     * Must be set before connect finishes or any transfer ends, since every callback uses
     * dataListener without a null check.
     */
    public void registerListener(DataListener listener) {
        this.dataListener = listener;
    }

    /**
     * onConnected is called on the main thread; onDataReceived and onDataSentResult are called on
     * the worker thread of their transfer.
     */
    public interface DataListener {
        void onConnected();

        void onDataReceived(ExchangeData message);

        void onDataSentResult(int message);
    }
}
