package com.pelriren.softpos.outcome;

/* EMV contactless outcome parameter "Alternate Interface Preference". */
public enum CardInterface {
    Contact_Chip(0),
    Magstripe(1),
    NA(2);

    public final int value;

    CardInterface(int value) {
        this.value = value;
    }
}
