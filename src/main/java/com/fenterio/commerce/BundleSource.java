package com.fenterio.commerce;

public class BundleSource {
    public static final Object DEFAULT_APPROVAL = null;
    public static final Object DEFAULT_DECLINE = null;
}
