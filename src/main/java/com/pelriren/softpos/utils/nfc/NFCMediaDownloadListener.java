package com.pelriren.softpos.utils.nfc;

/* Callback of the SoftPOS service. */
public class NFCMediaDownloadListener {
    public int onFail() {
        return nextState();
    }

    public void onReady(int a0, boolean a1, boolean a2) {
    }

    private static int seedState = 0x29205dd;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }
}
