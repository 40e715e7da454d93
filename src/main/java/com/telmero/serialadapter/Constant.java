/*
 * Holds the timing values, control bytes, flag bits, error codes and buffer limits shared by the
 * serial adapter's packet framing, acknowledgement and timeout logic.
 */
package com.telmero.serialadapter;

class Constant {

    public static final int TIME_10MS = 10;
    public static final int TIME_30MS = 30;
    public static final int TIME_500MS = 500;
    public static final int TIME_5000MS = 5000;
    public static final byte STX = 0x02;
    public static final byte ETX = 0x03;
    public static final byte NAK = 0x15;
    public static final byte ACK = 0x06;
    public static final byte ERR_NAK = -100; //invalid packet received

    public static final int ERR_TIMEOUT = -9999;
    public static final int SEND_TIMEOUT = 10000;
    public static final int RECEIVE_TIMEOUT = 10000;
    public static final int ACK_TIMEOUT = 3000;
    public static final int ADDITIONAL_TIMEOUT_FOR_READ_MORE_PACKET = 7000;
    public static final int TTY_GS0 = 6;
    public static final int TTY_USB0 = 7;
    public static final int TTY_ACM0 = 8;

    /**
     * Flag bits sit in the high nibble of a packet's flags byte; the low nibble carries the
     * sequence number.
     */
    public static final byte FLAGS_MORE_PACK = (byte) 0x80;
    public static final byte FLAGS_CMD_ACK = (byte) 0x20;
    public static final byte FLAGS_ACK_ENB = (byte) 0x40;
    public static final byte FLAGS_ACK_NAK = (byte) 0x10;
    public static final int MAX_PACKET_LEN = 512;
    /**
     * Each packet can carry at most 512 - 6 = 506 payload bytes.
     */
    public static final int PACK_EXTRA_LEN = 6; //STX+FLAGS+LENHI+LENLO+ETX+CKSUM

    public static final int MAX_MAIN_RECEIVE_BUFFER_LEN = 15000;
    public static final int MAX_MAIN_SEND_BUFFER_LEN = 100000;

}
