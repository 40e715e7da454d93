package com.pelriren.softpos.outcome;

/* EMV contactless outcome parameter "Start". */
public enum StartType {
    Start_type_A(0),
    Start_type_B(1),
    Start_type_C(2),
    Start_type_D(3),
    Start_type_NA(4);

    public final int i;

    StartType(int i) {
        this.i = i;
    }
}
