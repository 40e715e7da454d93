package com.bellera.app.top.business.checkstatus;

import android.content.Context;

import com.bellera.app.top.business.BLTransaction;
import com.bellera.app.top.business.communication.TCPClient;
import com.bellera.app.top.utility.local_db.DAO;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Sends a void of the transaction in the buffer to the switch host and hands the host's answer
 * (empty when nothing could be sent) to callBack.
 */
public abstract class CallVoidVenusServer implements Runnable {

    public static final int VOID_REQUEST = 2;

    private final DAO dao;
    private final Context context;

    public CallVoidVenusServer(DAO dao, Context context) {
        this.dao = dao;
        this.context = context;
    }

    public abstract void callBack(int requestId, Object result);

    @Override
    public void run() {
        JSONObject request = BLTransaction.BLFrameReqTxn(dao.getDeviceDetails(), dao.getBatchNumber(),
                dao.fetchLastTraceNum(), context, dao.getDeviceProfile());
        if (request == null) {
            callBack(VOID_REQUEST, "");
            return;
        }
        new TCPClient(new TCPClient.OnMessageReceived() {
            @Override
            public void messageReceived(byte[] message) {
                callBack(VOID_REQUEST, message != null ? new String(message, StandardCharsets.UTF_8) : "");
            }

            @Override
            public void connectionRefuse() {
                callBack(VOID_REQUEST, "");
            }

            @Override
            public void connectionRetry() {
            }

            @Override
            public void responseTimeout() {
                callBack(VOID_REQUEST, "");
            }

            @Override
            public void connectionFailure() {
                callBack(VOID_REQUEST, "");
            }
        }).run(request.toString().getBytes(StandardCharsets.UTF_8), dao, null, null, context);
    }
}
