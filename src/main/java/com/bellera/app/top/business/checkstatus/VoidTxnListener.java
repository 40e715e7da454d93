/*
 * Runs the network step of the void request for CommunicationAsyncTask. The background hook opens
 * a TCPClient with the packed bytes and the task's DAO and context, and routes replies to a
 * VoidTxnMessageListener built on this object.
 */
package com.bellera.app.top.business.checkstatus;

import com.bellera.app.top.business.communication.TCPClient;
import com.bellera.app.top.uilayer.interfaces.AsyncTaskListener;
import com.bellera.app.top.utility.Utils;

import org.json.JSONObject;

class VoidTxnListener implements AsyncTaskListener {
    final VoidRequestTask task;
    /**
     * The framed JSON and its packed bytes are kept so reply handlers can quote the request in
     * failure reports.
     */
    final JSONObject result;
    final byte[] isoDataPacked;

    VoidTxnListener(VoidRequestTask task, JSONObject result, byte[] isoDataPacked) {
        this.task = task;
        this.result = result;
        this.isoDataPacked = isoDataPacked;
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public void onDoInBackGround() {
        new TCPClient(new VoidTxnMessageListener(this)).
                run(isoDataPacked, task.dao, null, null, task.context);
    }

    @Override
    public void onPostExecute() {
        Utils.logPrint('E', "void onPostExecute");
    }
}
