package com.pelriren.softpos.kernel;

/* Sounds that the kernel asks the app to play, by index. */
public enum BeepType {
    SUCCESS,
    FAIL
}
