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
        listener.onError(-1, "No PIN key in slot " + keyIndex);
    }

    public void cancelPINEntry() throws NSDKException {
    }

    public byte[] initKeyLayout(byte[] senseLayout, byte[] keyLayout, boolean random) throws NSDKException {
        return keyLayout;
    }
}
