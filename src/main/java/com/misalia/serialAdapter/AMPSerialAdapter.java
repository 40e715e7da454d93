/*
 * Drives a serial link with a framed, acknowledged packet protocol on the port wrapped by
 * AMPSerialPort. commConnect allocates the buffers and starts a SerialReader thread that loops in
 * createReceiveThread. There, appReceivePacket builds each message from frames read by
 * receivePacket and receiveBytes, and the decoded text goes to the DataListener. sendData splits a
 * string into frames with appSendPacket and sendPacket, and waits for each acknowledgement through
 * getAck, receiveAckPacket and receiveAckBytes. While a send runs, the static read status makes
 * the reader back off so that the sender's ack reads get the incoming bytes. Each receive path
 * reuses per-instance buffers, so returned data is overwritten by the next read through the same
 * path.
 */
package com.misalia.serialAdapter;

import com.misalia.serialAdapter.model.AMPSerialPort;
import com.misalia.serialAdapter.tools.Util;

import java.util.List;

public class AMPSerialAdapter {

    /**
     * Shared by every adapter instance because it is static; sendData sets StopReading,
     * receiveBytes turns that into ReadHalted, and sendData restores ReadEnable when its send
     * ends.
     */
    private static ReadStatusFlag readStatusFlag = ReadStatusFlag.ReadEnable;
    byte[] appSendPacketBuffer;
    public DataListener dataListener;
    /**
     * Reassembly area for a whole message in appReceivePacket; its length also caps how many bytes
     * one message can collect.
     */
    byte[] mainReceiveBuffer;
    /**
     * Set in commConnect and passed by createReceiveThread to appReceivePacket as the byte limit
     * for each message.
     */
    int maxBufferLen = 0;
    int packetSize;
    byte[] receiveAckBytesReadBytes;
    byte[] receiveAckBytesTempReadBytes;
    byte[] receiveAckPacketBuffer;
    byte[] receiveBytesReadBytes;
    byte[] receiveBytesTempReadBytes;
    byte[] receivePacketBuffer;
    AMPSerialPort theCOMPort;
    /**
     * When set, data packets request acks (0x40), each sent packet waits for getAck with retries,
     * and reads back off during sends.
     */
    boolean ackFlag = true;
    /**
     * When set, a message ends with an extra handshake: the sender acks the receiver's final ack,
     * and the receiver waits for that ack.
     */
    boolean ackFlag2 = true;
    /**
     * Identifies the current reader; createReceiveThread exits once this no longer points at its
     * own thread, and volatile makes commClose's null visible to it.
     */
    private volatile Thread readerThread;

    
    // like rs232 ACK response.
    // return value = 0 --> Positive ACK, 
    //              = 1 --> Negative ACK, 
    //              = -1 --> receive error or timeout, 
    //              = -2 --> unexpected packet
    private int getAck(byte sequence) {
        // Only the low nibble carries the sequence, matching the flag2 & 0x0F that appSendPacket
        // passes in.
        byte seq = (byte) (sequence & (byte) 0x0F);
        // An ack is an empty frame, so the 25-byte limit only bounds stray payloads; any negative
        // result, such as -100 for a bad frame or -9999 on timeout, is reported as -1.
        InternalExchangeData rcvPacket = receiveAckPacket(25, 3000L);
        if (rcvPacket.getLength() < 0) {
            return -1;
        }
        byte flag = (byte) rcvPacket.getFlag();
        byte typ = (byte) (flag & (byte) 0xF0);
        byte seq1 = (byte) (rcvPacket.getFlag() & (byte) 0x0F);
        // Example: sendAck for sequence 3 sends flag 0x23, so typ 0x20 has the ack bit and seq1 is
        // 3, which gives 0.
        if ((typ & (byte) 0x20) == (byte) 0x20) {

            if (seq1 == seq) {
                return 0;
            }
        }
        typ = (byte) (flag & (byte) 0xF0);
        seq1 = (byte) (flag & 0x0F);
        // A negative ack is recognised only with 0xF in the high nibble and the same sequence.
        if ((typ == (byte) 0xF0) && (seq1 == seq)) {
            return 1;
        }
        return -2;
    }

    /**
     * Synchronized on the class, the same monitor that receiveBytes holds while it checks and
     * changes the status.
     */
    public static synchronized ReadStatusFlag getReadStatus() {
        return readStatusFlag;
    }

    /**
     * Sends an empty frame whose flag is the sequence, with 0x20 added for a positive ack; a
     * negative ack goes out with the bare value, as with 0x10 in appReceivePacket. Returns -1 if a
     * port write fails, else 0.
     */
    private int sendAck(byte sequence, boolean isNegative) {
        byte[] data = new byte[8];
        byte tmp = sequence;
        if (!isNegative) {
            tmp |= 0x20;
        }
        if (sendPacket(tmp, data, 0, 3000L) < 0) {
            return -1;
        }
        return 0;
    }

    public static synchronized void setReadStatus(ReadStatusFlag readStatus) {
        readStatusFlag = readStatus;
    }

    // Packet flag bits: 0x80 = more packets follow, 0x40 = ack requested,
    // 0x20 = ack packet, low nibble = sequence number
    public InternalExchangeData appReceivePacket(int i) {
        int size, result; 

        // One deadline covers the message: 10 seconds from l, which is moved forward whenever a
        // packet says more follow.
        long l = System.currentTimeMillis();
        InternalExchangeData objInternalExchangeData = new InternalExchangeData();
        // Sequence of the last accepted packet; the duplicate check uses it only after some data
        // has been collected.
        byte flag1 = 15;
        int j = 0;
        do {
            if (System.currentTimeMillis() > l + 10000L) {
                objInternalExchangeData.setLength(-9999);
                break;
            }
            
            // Each read is capped at 506 bytes, the sender's chunk size, and at the room left in
            // mainReceiveBuffer, so receivePacket rejects a longer frame as -100.
            size = i - j;
            if (size > 506) size = 506;
            if (size > mainReceiveBuffer.length - j) size = mainReceiveBuffer.length - j;

            InternalExchangeData tmpObjInternalExchangeData = receivePacket(size, 10000L - (System.currentTimeMillis() - l));
            // -100 means a bad frame (oversized, wrong ETX or wrong LRC); when acks are on, a
            // negative ack with 0x10 is sent and the loop reads again.
            if (tmpObjInternalExchangeData.getLength() == -100) {
                if (ackFlag) {
                    sendAck((byte) 0x10, true);
                }
                continue;
            } 
            
            // A zero-length packet, such as a stray ack, carries no data.
            if (tmpObjInternalExchangeData.getLength() == 0) continue;
            
            // Other negative lengths, such as -9999 from a timeout or a halted read, end the
            // message with that code.
            if (tmpObjInternalExchangeData.getLength() < 0) {
                objInternalExchangeData.setLength(tmpObjInternalExchangeData.getLength());
                break;
            }
           
            // Data is written at offset j before the duplicate check; a duplicate leaves j
            // unchanged, so the next packet overwrites it.
            System.arraycopy(tmpObjInternalExchangeData.getData(), 0, mainReceiveBuffer, j, tmpObjInternalExchangeData.getLength());
            byte flag2 = (byte) (tmpObjInternalExchangeData.getFlag() & 15);

            // Duplicates are acked too, so a sender whose first ack was lost gets one on its
            // resend.
            if (ackFlag && (tmpObjInternalExchangeData.getFlag() & 0x40) == 0x40) {
                sendAck(flag2, false);
            }
            
            // repeated sequence number: duplicate packet
            if (j > 0 && flag1 == flag2) continue;
            
            flag1 = flag2;
            j += tmpObjInternalExchangeData.getLength();
            // No 0x80 bit means this was the last packet of the message.
            if ((tmpObjInternalExchangeData.getFlag() & 0x80) == 0) {
                if (ackFlag2) {
                    // Waits for the sender's closing ack with the same sequence; if the last
                    // packet arrives again instead, it is acked again. Once the deadline passes,
                    // the message is returned anyway.
                    while (true) {
                        InternalExchangeData objInternalExchangeDataAcknak = receivePacket(size, 3000L);
                        if (((objInternalExchangeDataAcknak.getFlag() & 0x20) == 0x20) 
                                && ((objInternalExchangeDataAcknak.getFlag() & 0x0F) == flag2)) {
                            break;
                        }
                        
                        if (((objInternalExchangeDataAcknak.getFlag() & 0x20) != 0x20) 
                                && ((objInternalExchangeDataAcknak.getFlag() & 0xF) == flag2)) {
                            sendAck(flag2, false);
                        }
                       
                        if (System.currentTimeMillis() > l + 10000L) {
                            result = j;
                            objInternalExchangeData.setLength(result);
                            objInternalExchangeData.setData(mainReceiveBuffer);

                            return objInternalExchangeData;
                        }

                    }  //end while(true)
                } //end ackFlag2
                
                result = j;
                objInternalExchangeData.setLength(result);
                objInternalExchangeData.setData(mainReceiveBuffer);
                return objInternalExchangeData;
            }
            
            // more packets follow: allow 3 seconds for the next one
            if ((tmpObjInternalExchangeData.getFlag() & 0x80) == 0x80) {
                // Rebasing l after each packet resets the deadline, so a long message has no
                // overall time limit.
                l = System.currentTimeMillis() - 7000L;
            }
        }
        while (true);
        
        return objInternalExchangeData;
    }


    /**
     * Splits i bytes into 506-byte chunks and returns the number of bytes sent, or -9999 when l
     * milliseconds pass, -2 on a write failure, -3 when a chunk is never acked. Example: i = 1200
     * gives n = 1199 / 506 + 1 = 3, so 506, 506 and 188 bytes are sent; i = 0 gives n = 1 and one
     * empty packet.
     */
    public int appSendPacket(byte[] bytes, int i, long l) {
        long startTime = System.currentTimeMillis();
        int j = 0;
        int k = 0;
        byte flag2;
        byte flag1;

        int size = 506;
        int n = (i - 1) / 506 + 1;
        for (int m = 0; m < n ;) {
            m = m + 1;
            if (m < n) {
                // Every packet except the last has 0x80 set; k is the sequence in the low nibble.
                flag1 = (byte) (k | 0x80);
            } else {
                size = i - j;
                flag1 = (byte) k;
            }
            if (ackFlag) {
                flag1 = (byte) (flag1 | 0x40);
            }

            byte b = 0;
            // Each chunk is sent at most four times: b counts failed acks from 0, and the loop
            // ends once b passes 3.
            do {
                if (System.currentTimeMillis() > startTime + l) {
                    return -9999;
                }
                // The chunk is copied again on every try; 506 bytes fit in the buffer that
                // commConnect allocates.
                System.arraycopy(bytes, j, appSendPacketBuffer, 0, size);
                flag2 = flag1;
                // The part of l still left is passed on as this frame's time budget.
                if (sendPacket(flag2, appSendPacketBuffer, size, l - (System.currentTimeMillis() - startTime)) < 0) {
                    return -2;
                }
                if (!ackFlag) {
                    break;
                }
                // Any result other than a positive ack, including a negative ack or a timeout,
                // leads to a resend.
                if (getAck((byte) (flag2 & (byte) 0x0F)) == 0) {
                    // After the last packet is acked, the second handshake sends an ack back,
                    // which appReceivePacket waits for.
                    if (ackFlag2 && (flag2 & 0x80) == 0) {
                        sendAck((byte) (flag2 & (byte) 0x0F), false);
                    }
                    break;
                }
                b = (byte) (b + 1);
            }
            while (b <= 3);
            
            if (b > 3) {
                return -3;
            }
            k = k + 1;
            // The sequence runs 0..9 and then cycles 1..9, so after 9 comes 1 and 0 is used only
            // by the first packet.
            if (k > 9) {
                k = 1;
            }
            j += size;
            size = 506;
        }
        return j;
    }
    
    public void commClose() {
        // Clearing readerThread makes the reader loop stop after its current appReceivePacket call
        // returns.
        readerThread = null;
        if ((this.theCOMPort != null) && (this.theCOMPort.getSerialPort().isOpen())) {
            this.theCOMPort.getSerialPort().closePort();
        }
    }

    /**
     * dataListener must already be registered, because onConnected is called on it directly once
     * the port opens. Every buffer is allocated here, so sending or receiving needs this call
     * first.
     */
    public void commConnect(AMPSerialPort portName, int baudRate, int mxBufferlLen, int pacSize) {
        theCOMPort = portName;
        maxBufferLen = mxBufferlLen;
        packetSize = pacSize;
        appSendPacketBuffer = new byte[0x258];
        mainReceiveBuffer = new byte[0x3A98];
        receivePacketBuffer = new byte[0x258];
        receiveBytesReadBytes = new byte[0x258];
        receiveBytesTempReadBytes = new byte[0x448];
        receiveAckBytesReadBytes = new byte[0x258];
        receiveAckBytesTempReadBytes = new byte[0x448];
        receiveAckPacketBuffer = new byte[0x400]; //large enough to hold longest packet
        theCOMPort.getSerialPort().setBaudRate(baudRate);

        theCOMPort.getSerialPort().openPort();
        if (theCOMPort.getSerialPort().isOpen()) {
            dataListener.onConnected(theCOMPort.getSerialPort().getSystemPortName());

            // The reader starts only if the port opened, and replacing readerThread makes any
            // earlier reader's loop exit.
            readerThread = new Thread(new SerialReader());
            readerThread.start();
        } else {
            System.out.println("******* Connection Refused *******");
        }
    }

    /**
     * Runs on the reader thread until commClose or a later commConnect replaces it. Errors and empty results are dropped and the
     * next message is awaited. The text is decoded before the next call reuses mainReceiveBuffer,
     * and the response code is the byte length.
     */
    public void createReceiveThread() {
        InternalExchangeData exchangeData;
        String result;
        ExchangeData temp;
        do {
            exchangeData = appReceivePacket(maxBufferLen);

            if (exchangeData.getLength() > 0) {
                
                // Decoded with the platform default charset, the same one sendData uses with
                // getBytes.
                result = new String(exchangeData.getData(), 0, exchangeData.getLength());

                temp = new ExchangeData(exchangeData.getLength(), result);
                dataListener.onDataReceived(temp);
            }
        } while (readerThread == Thread.currentThread());
    }

    public List<AMPSerialPort> getAvailableCOMPorts() {
        return AMPSerialPort.getSerialPorts();
    }

    /**
     * Reads until byteCount bytes have arrived, polling the port and retrying on zero or negative
     * reads. On timeout it returns -9999 and drops what was read; otherwise the data is in
     * receiveAckBytesReadBytes. Unlike receiveBytes it ignores the read status, so getAck can read
     * while the reader thread is held off.
     */
    public InternalExchangeData receiveAckBytes(int byteCount, long l) {
        int j;
        InternalExchangeData objInternalExchangeData = new InternalExchangeData();
        long startTime = System.currentTimeMillis();
        int k = 0;
        do {
            if (System.currentTimeMillis() > startTime + l) {
                objInternalExchangeData.setLength(-9999);
                break;
            }
            j = theCOMPort.getSerialPort().readBytes(receiveAckBytesTempReadBytes, byteCount);
            if (j <= 0) continue;
            System.arraycopy(receiveAckBytesTempReadBytes, 0, receiveAckBytesReadBytes, k, j);
            k+= j;
            byteCount = byteCount - j;

            if (byteCount <= 0) break;
        }
        while (true);
        if (objInternalExchangeData.getLength() != -9999) {
            objInternalExchangeData.setData(receiveAckBytesReadBytes);
            objInternalExchangeData.setLength(k);
        }

        return objInternalExchangeData;
    }

    /**
     * Parses one frame a byte at a time: state 0 waits for STX (2), 1 takes the flag, 2 and 3 take
     * the high-first length, 4 the data, 5 ETX (3), 6 the LRC, and 7 means done. junk XORs the
     * flag, the length bytes, the data's CalcLRC and ETX, and must equal the final byte. Returns
     * -100 for a bad or oversized frame and -9999 on timeout.
     */
    public InternalExchangeData receiveAckPacket(int length, long timeout) {
        long startTime;
        InternalExchangeData result = new InternalExchangeData();

        startTime = System.currentTimeMillis();

        int state = 0;
        byte junk = 0;
        int inputByteCount = 1;
        int len = 0;
        do {
            if (System.currentTimeMillis() > startTime + timeout) {
                result.setLength(-9999);
                break;
            }
            
            if (inputByteCount < 0) {
                result.setLength(-100);
                break;
            }
             
            InternalExchangeData tmpRetValue = receiveAckBytes(inputByteCount, startTime + timeout - System.currentTimeMillis());

            if (tmpRetValue.getLength() < 0) break;
            
            if (tmpRetValue.getLength() == 0) continue;
           
            switch (state) {
                case 0:
                    // Bytes before STX are skipped.
                    if (tmpRetValue.getData()[0] != 2) continue;
                   
                    state++;
                    // If STX turns up with less than a second left, a second is added so the rest
                    // of the frame can arrive.
                    if ((startTime + timeout - System.currentTimeMillis()) < 1000L) {
                        timeout += 1000;
                    }
                    break;
                case 1:
                    result.setFlag(tmpRetValue.getData()[0]);
                    junk = (byte) (junk ^ tmpRetValue.getData()[0]);
                    state++;
                    break;
                case 2:
                    junk = (byte) (junk ^ tmpRetValue.getData()[0]);
                    len = (int) (tmpRetValue.getData()[0] & 0xFF);
                    state++;
                    break;
                case 3:
                    junk = (byte) (junk ^ tmpRetValue.getData()[0]);
                    // Example: bytes 0x01 and 0x2C give len = 1 * 256 + 44 = 300.
                    len = (int) (len * 0x100 + (int) (tmpRetValue.getData()[0] & 0xFF));
                    if (len > length) {
                        result.setLength(-100);
                        break;
                    }
                    
                    // An empty frame skips state 4 and goes straight to ETX.
                    if (len == 0) {
                        state += 2;
                        result.setLength(0);
                        inputByteCount = 1;
                        break;
                    }
                    
                    state++;
                    // All data bytes are requested at once; if fewer come back, state 4 repeats
                    // for the rest and appends at the current length.
                    inputByteCount = len;
                    break;
                case 4:
                    junk = (byte) (junk ^ Util.CalcLRC(tmpRetValue.getData(), tmpRetValue.getLength()));
                    inputByteCount -= tmpRetValue.getLength();
                    
                    //Concatenate the packet data
                    System.arraycopy(tmpRetValue.getData(), 0, receiveAckPacketBuffer, result.getLength(), tmpRetValue.getLength());
                    int temp = result.getLength();
                    temp += tmpRetValue.getLength();
                    result.setLength(temp);
                    if (inputByteCount == 0) {
                        result.setData(receiveAckPacketBuffer);
                        state++;
                        inputByteCount = 1;
                    }
                    break;

                case 5:
                    if (tmpRetValue.getData()[0] != 3) {
                        result.setLength(-100);
                        break;
                    }
                   
                    junk = (byte) (junk ^ tmpRetValue.getData()[0]);
                    state++;
                    break;
                case 6:
                    // For sendAck with sequence 3 the frame is 02 23 00 00 03 20, and junk = 0x23
                    // ^ 0x00 ^ 0x00 ^ 0x03 = 0x20, the final byte.
                    if (tmpRetValue.getData()[0] != junk) {
                        result.setLength(-100);
                        break;
                    }
                    state++;
                    break;
                default:
                    result.setLength(-100);
                    break;
            } 
            if ((state == 7) || (result.getLength() == -100)) {
                break;
            }
        }
        while (true);

        return result;
    }

    /**
     * Same read loop as receiveAckBytes, plus a hold-off. With ackFlag set, a status other than
     * ReadEnable becomes ReadHalted, and the call sleeps 500 ms and returns -9999. That code
     * passes up through receivePacket and appReceivePacket and is ignored by createReceiveThread,
     * so the reader keeps retrying until sendData restores ReadEnable.
     */
    public InternalExchangeData receiveBytes(int byteCount, long l) {
        int j;
        InternalExchangeData objInternalExchangeData = new InternalExchangeData();
        long startTime = System.currentTimeMillis();
        int k = 0;
        do {
            if (System.currentTimeMillis() > startTime + l) {
                objInternalExchangeData.setLength(-9999);
                break;
            }
            // reading is halted while a send is in progress
            synchronized (AMPSerialAdapter.class) {
                // Done inside the class monitor so the check and the change happen as one step
                // with respect to setReadStatus, which locks the same monitor.
                if (ackFlag && getReadStatus() != ReadStatusFlag.ReadEnable) {
                    setReadStatus(ReadStatusFlag.ReadHalted);
                }
            }
            if (ackFlag && getReadStatus() == ReadStatusFlag.ReadHalted) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                objInternalExchangeData.setLength(-9999);
                break;
            }
            j = theCOMPort.getSerialPort().readBytes(receiveBytesTempReadBytes, byteCount);
            if (j <= 0) continue;
            System.arraycopy(receiveBytesTempReadBytes, 0, receiveBytesReadBytes, k, j);
            k += j;
            byteCount = byteCount - j;

            if (byteCount <= 0) break;
        }
        while (true);
        if (objInternalExchangeData.getLength() != -9999) {
            objInternalExchangeData.setData(receiveBytesReadBytes);
            objInternalExchangeData.setLength(k);
        }

        return objInternalExchangeData;
    }

    /**
     * Same frame parser as receiveAckPacket, but it reads through receiveBytes into
     * receivePacketBuffer. A read error's negative length, such as -9999 from a halted read, is
     * returned as is, and a bad frame returns -100 at once.
     */
    public InternalExchangeData receivePacket(int maxLength, long timeout) {
        int i;
        InternalExchangeData objInternalExchangeDataRcv = new InternalExchangeData();
        long startTime = System.currentTimeMillis();
        byte flag = 0;
        int k = 0;
        int len = 0;
        int inputByteCount = 1;
        do {
            if (System.currentTimeMillis() > timeout + startTime) {
                i = -9999;
                break;
            }
            if (inputByteCount < 0) {
                objInternalExchangeDataRcv.setLength(-100);
                return objInternalExchangeDataRcv;
            }
            InternalExchangeData tmpRetValue = receiveBytes(inputByteCount, startTime + timeout - System.currentTimeMillis());
            if (tmpRetValue.getLength() < 0) {
                i = tmpRetValue.getLength();
                break;
            }
            if (tmpRetValue.getLength() == 0) continue;
            switch (k) {
                case 0:
                    if (tmpRetValue.getData()[0] != 2) {
                        continue;
                    }
                    k++;
                    if (startTime + timeout - System.currentTimeMillis() < 1000) {
                        timeout += 1000;
                    }
                    break;
                case 1:
                    objInternalExchangeDataRcv.setFlag(tmpRetValue.getData()[0]);
                    flag = (byte) (flag ^ tmpRetValue.getData()[0]);
                    k++;
                    break;
                case 2:
                    flag = (byte) (flag ^ tmpRetValue.getData()[0]);
                    len = tmpRetValue.getData()[0] & 255;
                    k++;
                    break;
                case 3:
                    flag = (byte) (flag ^ tmpRetValue.getData()[0]);
                    len = len * 256 + (tmpRetValue.getData()[0] & 255);
                    if (len > maxLength) {
                        objInternalExchangeDataRcv.setLength(-100);
                        break;
                    }
                    if (len == 0) {
                        k += 2;
                        objInternalExchangeDataRcv.setLength(0);
                        inputByteCount = 1;
                        break;
                    }
                    k++;
                    inputByteCount = len;
                    break;
                case 4:
                    flag = (byte) (flag ^ Util.CalcLRC(tmpRetValue.getData(), tmpRetValue.getLength()));
                    inputByteCount -= tmpRetValue.getLength();
                    System.arraycopy(tmpRetValue.getData(), 0, receivePacketBuffer, objInternalExchangeDataRcv.getLength(), tmpRetValue.getLength());
                    objInternalExchangeDataRcv.setLength(objInternalExchangeDataRcv.getLength() + tmpRetValue.getLength());
                    if (inputByteCount == 0) {
                        objInternalExchangeDataRcv.setData(receivePacketBuffer);

                        k++;
                        inputByteCount = 1;
                    }
                    break;
                case 5:
                    if (tmpRetValue.getData()[0] != 3) {
                        objInternalExchangeDataRcv.setLength(-100);
                        break;
                    }
                    flag = (byte) (flag ^ tmpRetValue.getData()[0]);
                    k++;
                    break;
                case 6:
                    if (tmpRetValue.getData()[0] != flag) {
                        objInternalExchangeDataRcv.setLength(-100);
                        break;
                    }
                    k++;
                    break;
                default:
                    objInternalExchangeDataRcv.setLength(-100);
                    break;
            }
            if (k == 7 || objInternalExchangeDataRcv.getLength() == -100) {
                return objInternalExchangeDataRcv;
            }
        }
        while (true);
        // Reached only on timeout or a failed byte read, with i holding the negative code.
        objInternalExchangeDataRcv.setLength(i);
        return objInternalExchangeDataRcv;
    }

    public void registerDataReceivedListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

    public void sendData(String data) {
        // Halts the reader before sending; the 10 ms pause gives the reader thread time to see
        // StopReading.
        if (this.ackFlag) {
            AMPSerialAdapter.setReadStatus(AMPSerialAdapter.ReadStatusFlag.StopReading);
      
 		try {
                 		  Thread.sleep(10);
              		} catch (InterruptedException ex) {
                    		 ex.printStackTrace();
              		}
   
       }

        byte[] dataArray = data.getBytes();
        // Example: a 1000-byte string gets 10000 + 10 * 1000 = 20000 ms.
        int timeOut = 10000 + 10*dataArray.length ;

        int sent = appSendPacket(dataArray, dataArray.length , timeOut);

        if (this.ackFlag) {
            AMPSerialAdapter.setReadStatus(AMPSerialAdapter.ReadStatusFlag.ReadEnable);
        }

        // Reports the byte count sent, or the negative error code from appSendPacket.
        this.dataListener.onDataSentResult(sent);
    }
    
    /**
     * Writes one frame as STX, flag, two length bytes (high byte first), the data, ETX and the
     * LRC, in up to three writes. Example: len 300 gives length bytes 0x01 and 0x2C. Returns -1
     * when any write reports a negative count, else 0.
     */
    public int sendPacket(byte flag, byte[] data, int len, long tt) {
        int cnt = 0;

        byte[] begin = {0x02, flag, (byte) (len / 0x100), (byte) (len % 0x100)};
        byte[] end = {3, // ETX     3
            0
        }; // LRC

        cnt = theCOMPort.getSerialPort().writeBytes(begin, 4, 0); //send sync and length information
        
        if (cnt < 0) {
            return -1;
        }

//Calculate LRC over flag, length and data
        byte pack = (byte) (begin[1] ^ begin[2] ^ begin[3]);
        if (len > 0) {
            pack ^= Util.CalcLRC(data, len);
            //Send data part
            cnt = theCOMPort.getSerialPort().writeBytes(data, len, 0);

            if (cnt < 0) {
                return -1;
            }
        }

//send ETX + LRC (the LRC includes the ETX)
        end[1] = (byte) (end[0] ^ pack);
        cnt = theCOMPort.getSerialPort().writeBytes(end, 2, 0);
        if (cnt < 0) {
            return -1;
        }
        return 0;
    }

    /**
     * onConnected runs on the thread that calls commConnect, onDataReceived on the reader thread,
     * and onDataSentResult on the thread that calls sendData.
     */
    public interface DataListener {
        void onConnected(String portName);

        void onDataReceived(AMPSerialAdapter.ExchangeData data);

        void onDataSentResult(int exit_code);
    }

    /**
     * An inner class, so run can call createReceiveThread on the adapter that created it.
     */
    public class SerialReader implements Runnable {

        public SerialReader() {
            System.out.println("Reader started ....");
        }

        @Override
        public void run() {
            createReceiveThread();
        }
    }

    /**
     * One send moves through the cycle: ReadEnable to StopReading in sendData, to ReadHalted in
     * receiveBytes, and back to ReadEnable in sendData.
     */
    private enum ReadStatusFlag {
        ReadEnable, StopReading, ReadHalted;
    }

    /**
     * Passed to onDataReceived; data holds the decoded text.
     */
    public class ExchangeData {

        String data;
        int responseCode;

        public ExchangeData(int code, String data) {
            this.responseCode = code;
            this.data = data;

        }

        public String getData() {
            return data;
        }

        public int getResponseCode() {
            return responseCode;
        }
    }

    /**
     * Length doubles as a status: a negative value is an error code such as -9999 or -100, and
     * then data may be unset. data points to one of the adapter's reused buffers and is not a
     * copy, so callers must use it before the next read through that path.
     */
    class InternalExchangeData {

        byte[] data;
        /**
         * The raw frame flag: the high bits are those described at appReceivePacket, and the low
         * nibble is the sequence.
         */
        byte flag;
        int length = 0;

        public byte[] getData() {
            return data;
        }

        public byte getFlag() {
            return flag;
        }

        public int getLength() {
            return length;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public void setFlag(byte flag) {
            this.flag = flag;
        }

        public void setLength(int length) {
            this.length = length;
        }
    }

}
