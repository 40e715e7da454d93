/*
 * Mutable holder pairing a length and a code with raw bytes.
 */
package com.jalvonor.valorvp500sdk;

public final class DataBlock {
    public int length;
    public int code;
    public byte[] data;
}
