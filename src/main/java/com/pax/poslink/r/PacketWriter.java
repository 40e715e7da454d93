package com.pax.poslink.r;

/** Writes a request's fields into a packet; answers the position reached, or a negative error code. */
public interface PacketWriter {
    <T> int write(T pojo, StringBuilder packet);
}
