/*
 * Runs a transaction status check from the manual key entry screen: onPreExecute shows a
 * checking-status dialog, then onDoInBackGround sends the packed request through a new TCPClient
 * whose callbacks decide what follows. A reply goes to the screen's handleResponse; a timeout goes
 * to statusFailureProcess; connection failure, refusal or retry each send an SOS carrying the
 * original result JSON, clear the saved transaction preferences and start a reversal. All shared
 * state lives on keyEntry, including the dialog, the TCP client and a lazily created
 * StatusCheckManager.
 */
package com.bellera.app.top.uilayer;

import android.os.AsyncTask;

import com.bellera.app.top.R;
import com.bellera.app.top.business.checkstatus.StatusCheckManager;
import com.bellera.app.top.business.communication.TCPClient;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.uilayer.interfaces.AsyncTaskListener;
import com.bellera.app.top.utility.Utils;

import org.json.JSONObject;

class StatusCheckTask  implements AsyncTaskListener {

    final UIManualKeyEntry keyEntry;
    /**
     * The transaction data being checked; it is passed unchanged to statusFailureProcess and to
     * each SOS report.
     */
    final JSONObject result;
    final byte[] isoDataPacked;

    StatusCheckTask(UIManualKeyEntry keyEntry, JSONObject result, byte[] isoDataPacked) {
        this.keyEntry = keyEntry;
        this.result = result;
        this.isoDataPacked = isoDataPacked;
    }

    @Override
    public void onPreExecute() {
        // Without a context no dialog is created, which is why every callback below checks
        // progressDialog for null before closing it.
        if (keyEntry.context != null) {
            keyEntry.progressDialog = new ProgressDialog(keyEntry.context);
            // Dialog setup is posted to the UI thread and skipped when the activity is null,
            // finishing or destroyed.
            keyEntry.runOnUiThread(() -> {
                if (keyEntry.activity != null && !keyEntry.activity.isFinishing() && !keyEntry.activity.isDestroyed()) {
                    keyEntry.progressDialog.initDialog(keyEntry.activity, keyEntry.context);
                    keyEntry.progressDialog.setDialogMessageUICard(keyEntry.getResources().getString(R.string.checkingStatusMsg),keyEntry.context);
                }
            });
        }
    }

    @Override
    public void onDoInBackGround() {
        // Replaces any earlier client held on keyEntry; each callback closes the progress dialog
        // before doing anything else.
        keyEntry.mTcpClient = new TCPClient(new TCPClient.OnMessageReceived() {
            @Override
            public void messageReceived(byte[] message) {
                Utils.logPrint('I', "send messageReceived");
                if (keyEntry.progressDialog != null) {
                    keyEntry.progressDialog.closeProgressDialog();
                }
                // The reply is handled on AsyncTask's default serial executor: the screen is woken
                // first if the device is asleep, then handleResponse gets the raw bytes with the
                // true flag.
                AsyncTask.execute(() -> {
                    if (keyEntry.context != null && Utils.isSleepState(keyEntry.context)) {
                        Utils.turnOnScreen(keyEntry.getApplicationContext());
                    }
                    keyEntry.handleResponse(message, keyEntry.progressDialog, true);
                });

            }

            @Override
            public void responseTimeout() {
                Utils.logPrint('I',"send --socket---Timeout");
                if (keyEntry.progressDialog != null) {
                    keyEntry.progressDialog.closeProgressDialog();
                }
                // Both shared log buffers get the same entry, only when logging is enabled, each
                // followed by a comma and space.
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Status check response timeout").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Status check response timeout").append(", ");
                }
                // Unlike the three connection errors below, a timeout starts no reversal here; it
                // hands the result to statusFailureProcess with the true flag.
                keyEntry.statusFailureProcess(result, true);
            }

            @Override
            public void connectionFailure() {
                Utils.logPrint('I',"send connection failure");
                if (keyEntry.progressDialog != null) {
                    keyEntry.progressDialog.closeProgressDialog();
                }
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Status check connection failure").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Status check connection failure").append(", ");
                }
                // Failure and refusal follow the same order on a background thread: wake the
                // screen, send an SOS naming the cause, clear saved transaction data, and only
                // then start the reversal.
                AsyncTask.execute(() -> {
                    if (Utils.isSleepState(keyEntry.context)) {
                        Utils.turnOnScreen(keyEntry.getApplicationContext());
                    }
                    // The manager is created on first use and reused by later callbacks.
                    if (keyEntry.statusCheckManager == null) {
                        keyEntry.statusCheckManager = new StatusCheckManager();
                    }
                    keyEntry.statusCheckManager.sendSosForStatusCheck(keyEntry.context, keyEntry.dao, result, "Status check failed due to Connection failure and reversal is started.");
                    if (Utils.isLogRequired()) {
                        UICardPresentScreen.logCatList.append("Reversal started").append(", ");
                        UICardPresentScreen.txnFlowLogList.append("Reversal started").append(", ");
                    }
                    keyEntry.appPreference.clearTxnPreferenceData();
                    keyEntry.startReversal();
                });
            }

            @Override
            public void connectionRefuse() {
                Utils.logPrint('I',"connection refuse");
                if (keyEntry.progressDialog != null) {
                    keyEntry.progressDialog.closeProgressDialog();
                }
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Status check connection refuse").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Status check connection refuse").append(", ");
                }
                AsyncTask.execute(() -> {
                    if (Utils.isSleepState(keyEntry.context)) {
                        Utils.turnOnScreen(keyEntry.getApplicationContext());
                    }
                    if (keyEntry.statusCheckManager == null) {
                        keyEntry.statusCheckManager = new StatusCheckManager();
                    }
                    keyEntry.statusCheckManager.sendSosForStatusCheck(keyEntry.context, keyEntry.dao, result, "Status check failed due to Connection refuse and reversal is started.");
                    if (Utils.isLogRequired()) {
                        UICardPresentScreen.logCatList.append("Reversal started").append(", ");
                        UICardPresentScreen.txnFlowLogList.append("Reversal started").append(", ");
                    }
                    keyEntry.appPreference.clearTxnPreferenceData();
                    keyEntry.startReversal();
                });
            }

            @Override
            public void connectionRetry() {
                // Retry runs the same reversal steps as failure and refusal, but directly on the
                // callback's thread and without waking the screen.
                if (keyEntry.progressDialog != null) {
                    keyEntry.progressDialog.closeProgressDialog();
                }
                if (keyEntry.statusCheckManager == null) {
                    keyEntry.statusCheckManager = new StatusCheckManager();
                }
                keyEntry.statusCheckManager.sendSosForStatusCheck(keyEntry.context, keyEntry.dao, result, "Status check failed due to Connection retry and reversal is started.");
                if (Utils.isLogRequired()) {
                    UICardPresentScreen.logCatList.append("Reversal started").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Reversal started").append(", ");
                }
                keyEntry.appPreference.clearTxnPreferenceData();
                keyEntry.startReversal();
            }
        });
        // Starts the exchange with the packed request; the outcome is handled through the
        // callbacks above.
        keyEntry.mTcpClient.runTxn(isoDataPacked, keyEntry.dao, null, null, keyEntry.context,keyEntry.screenTimer);
    }

    @Override
    public void onPostExecute() {

    }
}
