/*
 * Puts the activity's NFC adapter into reader mode for NFC-A tags and keeps it there when the
 * adapter restarts. startBroadcast registers a receiver for adapter-state changes and turns reader
 * mode on. closeBroadCast undoes both, so the two calls must be paired on the same activity. While
 * the receiver is registered, it turns reader mode back on whenever the adapter reports STATE_ON.
 */
package com.bellera.app.top.device.tap_on_phone.diagnosis;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;

import com.bellera.app.top.utility.Utils;

public class NfcManager {

    private Activity mActivity;
    private NfcAdapter.ReaderCallback mReaderCallback;
    private NfcAdapter mNfcAdapter;
    public static final String TAG = "NFC_TEST";
    /**
     * Reader mode polls only NFC-A, skips the platform's NDEF check and mutes system sounds, so
     * tags go straight to the reader callback.
     */
    private static final int READER_FLAGS = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK | NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS;

    public NfcManager(Activity activity, NfcAdapter.ReaderCallback readerCallback) {
        this.mActivity = activity;
        this.mReaderCallback = readerCallback;
        // This is null on devices without NFC, and isNfcEnabled, startBroadcast and closeBroadCast
        // all check for that.
        this.mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);
    }

    public boolean isNfcEnabled() {
        return mNfcAdapter != null && mNfcAdapter.isEnabled();
    }

    public void startBroadcast() {
        IntentFilter mFilter = new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
        mActivity.registerReceiver(mBroadcastReceiver, mFilter);
        if (mNfcAdapter != null)
            mNfcAdapter.enableReaderMode(mActivity, mReaderCallback, READER_FLAGS, null);
    }

    /**
     * Android throws IllegalArgumentException when unregistering a receiver that is not
     * registered, so call this only after startBroadcast.
     */
    public void closeBroadCast() {
        mActivity.unregisterReceiver(mBroadcastReceiver);
        if (mNfcAdapter != null)
            mNfcAdapter.disableReaderMode(mActivity);
    }

    private NfcListener nfcListener = null;


    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Utils.logPrint('E', TAG + ":" + action);
            if (action == null) {
                return;
            }
            if (action.equals(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)) {
                // If the state extra is missing, the value defaults to STATE_ON, so reader mode is
                // turned on again in that case as well.
                int state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_ON);
                /*Reader mode is dropped when NFC goes off, so turn it back on once NFC is on again*/
                if (state == NfcAdapter.STATE_ON) {
                    mNfcAdapter.enableReaderMode(mActivity, mReaderCallback, READER_FLAGS, null);
                }
            }
        }
    };
}
