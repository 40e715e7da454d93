/*
 * Collects protocol control bytes, packet flag bits, timeout values and size limits as static
 * constants.
 */
package com.misalia.serialAdapter.tools;

public class Constant {

    /**
     * STX, ETX, SOH, ACK and NAK carry the standard ASCII control-code values.
     */
    public static final byte STX = (byte) 0x02;
    public static final byte ETX = (byte) 0x03;
    public static final byte SOH = (byte) 0x01;
    public static final byte ACK = (byte) 0x06;
    public static final byte NAK = (byte) 0x15;
    public static final byte ERR_NAK = (byte) 0x9C;
    public static final int PACK_EXTRA_LEN = 6;

    /**
     * Negative, so it cannot coincide with any non-negative count or code.
     */
    public static final int ERR_TIMEOUT = (int) -9999;
    public static final int SEND_TIMEOUT = 10000;
    public static final int RECEIVE_TIMEOUT = 10000;
    public static final int MAX_PACKET_LEN = 512;
    public static final int MAX_MAIN_RECEIVE_BUFFER_LEN = 15000;

    public static final int TTY_GS0 = 6;
    public static final int TTY_USB0 = 7;
    public static final int TTY_ACM0 = 8;


    public static final int ACK_TIMEOUT = 3000;
    public static final int ADDITIONAL_TIMEOUT_FOR_READ_MORE_PACKET = 7000; // Additional timeout for getting next packet
    /**
     * Each FLAGS value is a single distinct bit (0x80, 0x10, 0x20, 0x40), so they can be combined
     * with OR into one flag byte and tested with AND.
     */
    public static final byte FLAGS_MORE_PACK = (byte) 0x80;
    public static final byte FLAGS_ACK_NAK   = (byte) 0x10;
    public static final byte FLAGS_CMD_ACK   = (byte) 0x20;
    public static final byte FLAGS_ACK_ENB   = (byte) 0x40;

}
