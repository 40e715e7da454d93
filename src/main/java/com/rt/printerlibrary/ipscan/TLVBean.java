package com.rt.printerlibrary.ipscan;

/** One tag-length-value field of a search reply; endOffset is the index just past it. */
public class TLVBean {
    public int tag;
    public int length;
    public String value;
    public int endOffset;
}
