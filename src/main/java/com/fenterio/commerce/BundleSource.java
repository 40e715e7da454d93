package com.fenterio.commerce;

public class BundleSource {
    public static final Object DEFAULT_APPROVAL = null; //GEN??
    public static final Object DEFAULT_DECLINE = null; //GEN??
}
