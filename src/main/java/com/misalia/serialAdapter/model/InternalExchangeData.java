/*
 * Mutable holder for a byte payload, a one-byte flag and a length, filled through the two-argument
 * constructor or through setters.
 */
package com.misalia.serialAdapter.model;

public class InternalExchangeData {

    byte [] data;
    byte flag;
    /**
     * Length stays 0 under the no-argument constructor and is never derived from the array, so it
     * can differ from data.length.
     */
    int length = 0;

    public InternalExchangeData(){

    }

    public InternalExchangeData(int l, byte [] data) {
        this.length = l;
        this.data = data;
    }
    public byte[] getDate() {
        return data;
    }

    public byte getFlag() {
        return flag;
    }

    public int getLength() {
        return length;
    }

    public void setDate(byte[] data) {
        this.data = data;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
