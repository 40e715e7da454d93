package com.pelriren.softpos.outcome;

/* EMV contactless outcome parameter "Value Qualifier". */
public enum ValueQualifierType {
    Amount(0),
    Balance(1),
    NA(2);

    public final int value;

    ValueQualifierType(int value) {
        this.value = value;
    }
}
