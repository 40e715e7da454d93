/*
 * Turns each TCPClient outcome for a void request into an action. When the JSON object's rspcode
 * is "00", the StatusCheckManager updates the void transaction. A missing rspcode, any other code,
 * or an exception while handling goes to manager.sendVoidFailSos with the request JSON. Timeout,
 * connection failure, refusal and retry each build a VOID_FAIL SOS directly through AsosManager
 * instead, differing only in the message text.
 */
package com.bellera.app.top.business.checkstatus;

import com.bellera.app.top.business.communication.TCPClient;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

// Handles the host reply to the partial approved txn void request
class VoidTxnMessageListener implements TCPClient.OnMessageReceived {
    /**
     * This is the only link to shared state: listener.task supplies the manager, DAO and context,
     * and listener.result supplies the request JSON.
     */
    final VoidTxnListener listener;

    VoidTxnMessageListener(VoidTxnListener listener) {
        this.listener = listener;
    }

    @Override
    public void messageReceived(byte[] rawData) {
        Utils.logPrint('I', "unPackedData:::" + (String) null);
        try {
            JSONObject obj = new JSONObject((String) null);
            if (obj.has("rspcode")) {
                String rspCode = obj.getString("rspcode");
                // checkStringValue screens the code before the "00" comparison; a code such as
                // "05" takes the failure branch.
                if (Utils.checkStringValue(rspCode) && obj.getString("rspcode").equals("00")) {
                    // success , delete and update void txn
                    Utils.logPrint('I', "Partial approved txn void success");
                    listener.task.manager.updateVoidTxn(listener.task.context);
                } else {
                    listener.task.manager.sendVoidFailSos(listener.task.context, listener.task.dao,
                            listener.result.toString(), obj.toString());
                }
            } else {
                // A missing rspcode is treated the same as a non-success code, with the whole
                // response object attached.
                listener.task.manager.sendVoidFailSos(listener.task.context, listener.task.dao,
                        listener.result.toString(), obj.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception inside the try, including one thrown by updateVoidTxn, is reported
            // with its stack trace in place of the response.
            listener.task.manager.sendVoidFailSos(listener.task.context, listener.task.dao,
                    listener.result.toString(), "Exception:" + Utils.stackTraceToString(e));
        }
    }

    @Override
    public void responseTimeout() {
        JSONObject object = new JSONObject();
        try {
            object.put("RequestData", listener.result.toString());
            object.put("DateAndTime", Utils.getDateTime());
            object.put("Message", "Timed out, can't able to void partial approved txn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsosManager.getInstance().sendDefaultSos(
                listener.task.context, listener.task.dao, "VOID_FAIL", object.toString());
    }

    @Override
    public void connectionFailure() {
        JSONObject object = new JSONObject();
        try {
            object.put("RequestData", listener.result.toString());
            object.put("DateAndTime", Utils.getDateTime());
            object.put("Message", "Connection failed, can't able to void partial approved txn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsosManager.getInstance().sendDefaultSos(
                listener.task.context, listener.task.dao, "VOID_FAIL", object.toString());
    }

    @Override
    public void connectionRefuse() {
        JSONObject object = new JSONObject();
        try {
            object.put("RequestData", listener.result.toString());
            object.put("DateAndTime", Utils.getDateTime());
            object.put("Message", "Connection refused, can't able to void partial approved txn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsosManager.getInstance().sendDefaultSos(
                listener.task.context, listener.task.dao, "VOID_FAIL", object.toString());
    }

    /**
     * Each retry notification sends its own VOID_FAIL SOS, separate from any later outcome of the
     * same request.
     */
    @Override
    public void connectionRetry() {
        JSONObject object = new JSONObject();
        try {
            object.put("RequestData", listener.result.toString());
            object.put("DateAndTime", Utils.getDateTime());
            object.put("Message", "Connection retry, can't able to void partial approved txn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsosManager.getInstance().sendDefaultSos(
                listener.task.context, listener.task.dao, "VOID_FAIL", object.toString());
    }
}
