// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.nsdk.core.api.internal.pinentry;

import com.newland.nsdk.core.api.common.exception.NSDKException;

/** The secure PIN pad. The stand-in has no keys to encrypt a PIN with, so entry ends in an error. */
public class PINEntry {
    public interface PINEntryListener {
        void onDigit(int count);
        void onPINBlock(byte[] pinBlock);
        void onCancel();
        void onError(int code, String message);
    }

    public void startPINEntry(int keyIndex, boolean online, String cardNo, byte[] keyLayout, int timeout,
                              PINEntryListener listener) {
        listener.onError(-2, "No PIN key in slot " + keyIndex);
    }

    public void cancelPINEntry() throws NSDKException {
    }

    /**
     * Takes the number keys' screen areas (8 bytes each) and the function keys', and returns the
     * digit each number key stands for, as ASCII: in order, or shuffled when random.
     */
    public byte[] initKeyLayout(byte[] numberKeys, byte[] functionKeys, boolean random) throws NSDKException {
        java.util.List<Byte> digits = new java.util.ArrayList<>();
        for (int i = 0; i < numberKeys.length / 8; i++) {
            digits.add((byte) ('0' + i % 10));
        }
        if (random) {
            java.util.Collections.shuffle(digits);
        }
        byte[] labels = new byte[digits.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = digits.get(i);
        }
        return labels;
    }
}
