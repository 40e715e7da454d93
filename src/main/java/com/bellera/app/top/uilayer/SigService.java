package com.bellera.app.top.uilayer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bellera.app.top.business.workmanager.OtherTxnManager;
import com.bellera.app.top.business.workmanager.SignManager;

/**
 * Uploads the transactions (with their signatures) and the alternative payments that the host
 * has not received yet, then stops.
 */
public class SigService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SignManager.getInstance().checkPendingTxn("uploadTransaction", false, true);
        new OtherTxnManager().getInstance(getApplicationContext()).checkPendingTxn("uploadAlternativeTransaction", false, true);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
