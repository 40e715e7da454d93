package com.syvivia.mobile.android.mtusdk;

/** Stand-in for the card reader SDK's PIN block (no registry serves the SDK). */
public class PINData {
    private final byte[] block;

    PINData(byte[] block) {
        this.block = block;
    }

}
