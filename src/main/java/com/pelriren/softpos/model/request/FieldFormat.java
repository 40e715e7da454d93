package com.pelriren.softpos.model.request;

/* Encodings of a request data field. */
public enum FieldFormat {
    ANS,
    HEX
}
