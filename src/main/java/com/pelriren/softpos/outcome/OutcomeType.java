package com.pelriren.softpos.outcome;

/* EMV contactless outcome, read by ordinal from the kernel's JSON. */
public enum OutcomeType {
    Approved(0),
    Declined(1),
    OnlineRequest(2),
    EndApplication(3),
    SelectNext(4),
    TryAnotherInterface(5),
    TryAgain(6),
    NA(7);

    public final int i;

    OutcomeType(int i) {
        this.i = i;
    }
}
