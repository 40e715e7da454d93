// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.nsdk.core.api.internal.pinentry;

import com.newland.nsdk.core.api.common.exception.NSDKException;
import com.newland.nsdk.core.api.common.keymanager.DUKPTKey;
import com.newland.nsdk.core.api.common.keymanager.KeyInfoID;
import com.newland.nsdk.core.api.internal.keymanager.KeyManager;
import com.newland.nsdk.core.internal.NSDKModuleManagerImpl;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The secure PIN pad. An entry waits up to its timeout (seconds) for the PIN the customer enters (ENTERED, the PINs a
 * run enters), counts its digits to the listener and hands back the ISO 9564 format 0 PIN block with the card number,
 * encrypted under the DUKPT key of the slot (KeyManager); with no key in the slot it ends in an error, with no PIN in
 * time in the timeout (-1).
 */
public class PINEntry {
    public static final LinkedBlockingQueue<String> ENTERED = new LinkedBlockingQueue<>();

    public interface PINEntryListener {
        void onDigit(int count);
        void onPINBlock(byte[] pinBlock);
        void onCancel();
        void onError(int code, String message);
    }

    public void startPINEntry(int keyIndex, boolean online, String cardNo, byte[] keyLayout, int timeout,
                              PINEntryListener listener) {
        KeyManager keys = (KeyManager) NSDKModuleManagerImpl.getInstance().getModule("KEY_MANAGER");
        new Thread(() -> {
            DUKPTKey slot = new DUKPTKey();
            slot.setKeyID((byte) keyIndex);
            try {
                keys.getKeyInfo(KeyInfoID.KSN, slot);
            } catch (NSDKException e) {
                listener.onError(-2, "No PIN key in slot " + keyIndex);
                return;
            }
            String pin;
            try {
                pin = ENTERED.poll(timeout, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                pin = null;
            }
            if (pin == null) {
                listener.onError(-1, "PIN input timeout");
                return;
            }
            for (int i = 1; i <= pin.length(); i++) {
                listener.onDigit(i);
            }
            String pinField = String.format("0%X%s", pin.length(), pin) + "FFFFFFFFFFFFFF".substring(pin.length());
            String digits = cardNo == null ? "" : cardNo.replaceAll("\\D", "");
            String account = digits.length() > 1 ? digits.substring(0, digits.length() - 1) : "";
            account = "000000000000" + account;
            String panField = "0000" + account.substring(account.length() - 12);
            byte[] block = new byte[8];
            for (int i = 0; i < 8; i++) {
                block[i] = (byte) (Integer.parseInt(pinField.substring(2 * i, 2 * i + 2), 16)
                        ^ Integer.parseInt(panField.substring(2 * i, 2 * i + 2), 16));
            }
            try {
                listener.onPINBlock(keys.encryptPinBlock((byte) keyIndex, block));
            } catch (NSDKException e) {
                listener.onError(-2, e.getMessage());
            }
        }).start();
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
