package com.bellera.app.top.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's key-value settings, kept in one private SharedPreferences file.
 */
public class CommonAppPreference {

    public static final String securePairFlag = "securePairFlag";
    public static final String spinAcceptFlag = "spinAcceptFlag";
    public static final String syncParamLater = "syncParamLater";

    private static final String PREFERENCE_NAME = "CommonAppPreference";

    /**
     * Keys of the transaction in progress; clearTxnPreferenceData drops them once it is settled.
     */
    private static final String[] TXN_KEYS = {"lastTxnDateTime", "lastTxnPrintData", "lastTxnTraceNo",
            "lastTxnStatus", "lastTxnType", "lastTxnRefId", "lastTxnPrintStatus"};
    private static final String[] SPLIT_TXN_KEYS = {"split_amount", "split_balance_amount",
            "split_balance_amount_check", "split_no", "current_split_no", "current_split_amount",
            "total_split_no", "total_amount"};
    private static final String[] PIN_PAD_KEYS = {"pinPadIpAddress", "masterIpAddr", "isLocalPinpad",
            "localTillPair", "masterTPN", "pairingType", "masterAsPinpad", "serverPubKey", securePairFlag};

    private final SharedPreferences preferences;

    public CommonAppPreference(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void clearPreferenceValue(String key) {
        preferences.edit().remove(key).apply();
    }

    public void clearTxnPreferenceData() {
        remove(TXN_KEYS);
    }

    public void clearSplitTxnPreferenceData() {
        remove(SPLIT_TXN_KEYS);
    }

    public void clearAllPinPadData() {
        remove(PIN_PAD_KEYS);
    }

    private void remove(String[] keys) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
