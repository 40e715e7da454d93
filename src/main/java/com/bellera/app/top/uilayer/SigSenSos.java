package com.bellera.app.top.uilayer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bellera.app.top.business.models.TxnSendSos;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import java.util.List;

/**
 * Sends the SOS events stored for uploaded transactions, deleting each once sent, then stops.
 */
public class SigSenSos extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(() -> {
            DAO dao = AppDatabase.getDatabase(getApplicationContext()).dao();
            List<TxnSendSos> events = dao.getTxnSendSosAll();
            for (TxnSendSos event : events) {
                AsosManager.getInstance().sendDefaultSos(getApplicationContext(), dao, event.getEvent(),
                        "TxnId: " + event.getTxnId() + " AMT $:" + event.getAmount());
                dao.deleteTxnSendSos(event.getTxnId());
            }
            stopSelf(startId);
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
