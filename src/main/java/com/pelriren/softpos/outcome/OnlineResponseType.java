package com.pelriren.softpos.outcome;

/* EMV contactless outcome parameter "Online Response Data". */
public enum OnlineResponseType {
    EMV_Data(0),
    Any(1),
    NA(2);

    public final int i;

    OnlineResponseType(int i) {
        this.i = i;
    }
}
