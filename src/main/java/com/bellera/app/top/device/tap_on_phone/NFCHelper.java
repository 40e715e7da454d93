/*
 * Answers two separate NFC questions for a Context: whether the hardware has an NFC adapter at
 * all, and whether that adapter is switched on. Both methods catch any exception, log it, and
 * return false.
 */
package com.bellera.app.top.device.tap_on_phone;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;

import com.bellera.app.top.utility.Utils;

public class NFCHelper {

    /**
     * True when the NFC system service and its default adapter both exist, whether or not the
     * adapter is enabled.
     */
    public boolean deviceHasNfc(Context context) {
        boolean isNFCAvailable = false;
        try {
            NfcManager manager = getNfcManager(context);
            if(null != manager && null != manager.getDefaultAdapter())
                isNFCAvailable = true;
        } catch (Exception exception) {
            Utils.logPrint('E', Utils.stackTraceToString(exception));
        }
        return isNFCAvailable;
    }

    private NfcManager getNfcManager(Context context) {
        return ((NfcManager) context.getSystemService(Context.NFC_SERVICE));
    }

    /**
     * If getNfcManager returns null, the resulting exception is caught and the method returns
     * false, the same result as a disabled adapter.
     */
    public boolean isNfcTurnOn(Context context) {
        boolean isNFCTurnOn = false;
        try {
            NfcAdapter adapter = getNfcManager(context).getDefaultAdapter();
            if (null != adapter && adapter.isEnabled())
                isNFCTurnOn = true;
        } catch (Exception exception) {
            Utils.logPrint('E', Utils.stackTraceToString(exception));
        }

        return isNFCTurnOn;
    }
}
