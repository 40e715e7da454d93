package com.pelriren.softpos.enums;

/* Strong customer authentication that a transaction asks for. */
public enum SCAType {
    noSCA,
    PIN,
    reTAP
}
