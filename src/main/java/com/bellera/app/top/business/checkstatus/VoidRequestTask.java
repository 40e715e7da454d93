/*
 * Builds a void request and sends it on a background task. run reads device details, batch number,
 * last trace number and device profile from the DAO, then frames the request through
 * BLTransaction. It sends the request's UTF-8 bytes via CommunicationAsyncTask with a
 * VoidTxnListener, which passes the host reply to VoidTxnMessageListener and from there back to
 * the StatusCheckManager.
 */
package com.bellera.app.top.business.checkstatus;

import android.content.Context;

import com.bellera.app.top.business.BLTransaction;
import com.bellera.app.top.business.models.BatchNumber;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.utility.CommunicationAsyncTask;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

class VoidRequestTask implements Runnable {
    final StatusCheckManager manager;
    final DAO dao;
    final Context context;

    VoidRequestTask(StatusCheckManager manager, DAO dao, Context context) {
        this.manager = manager;
        this.dao = dao;
        this.context = context;
    }

    @Override
    public void run() {
        JSONObject result;
        DeviceDetails deviceDetails = dao.getDeviceDetails();
        BatchNumber batchNumber = dao.getBatchNumber();
        int traceNumber = dao.fetchLastTraceNum();
        DeviceProfile deviceProfile = dao.getDeviceProfile();
        result = BLTransaction.BLFrameReqTxn(
                deviceDetails, batchNumber, traceNumber, context, deviceProfile);
        Utils.logPrint('I', "result void ::::" + result);
        // The JSON text encoded as UTF-8 is the byte payload that TCPClient later sends.
        byte[] isoDataPacked = result.toString().getBytes(StandardCharsets.UTF_8);

        // The request goes out only when its encoded bytes are non-empty; otherwise a VOID_FAIL
        // SOS is sent, and only if Utils.isLogRequired() is true, so with logging off this case
        // passes silently.
        if (isoDataPacked.length > 0) {
            new CommunicationAsyncTask(new VoidTxnListener(this, result, isoDataPacked)).execute();
        } else if (Utils.isLogRequired()) {
            JSONObject object = new JSONObject();
            try {
                object.put("RequestData", result.toString());
                object.put("DateAndTime", Utils.getDateTime());
                object.put("Message", "isoPacked data empty, can't able to void partial approved txn");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AsosManager.getInstance().sendDefaultSos(
                    context, dao, "VOID_FAIL", object.toString());
        }
    }
}
