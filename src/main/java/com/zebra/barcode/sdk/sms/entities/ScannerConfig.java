package com.zebra.barcode.sdk.sms.entities;

import java.util.ArrayList;

/** A scanner configuration file as read: its header and the attributes to store. */
public class ScannerConfig {
    private final SCNCNFGMetaData metaData = new SCNCNFGMetaData();
    private final ArrayList<ScannerConfigAttribute> attrList = new ArrayList<>();

    public SCNCNFGMetaData getSCNCNFGMetaData() { return metaData; }

    public ArrayList<ScannerConfigAttribute> getAttrList() { return attrList; }
}
