/*
 * A mutable holder for a code and a byte payload; the factory starts the code at 1 and leaves the
 * payload null.
 */
package com.jalvonor.valorvp500sdk;

public final class Packet {
    public int code;
    public byte[] payload;

    public static Packet create() {
        Packet p = new Packet();
        p.code = 1;
        return p;
    }
}
