/*
 * Sends a packed ISO message from the manual key entry screen: onPreExecute builds and shows a
 * sending dialog on keyEntry, then onDoInBackGround refreshes the network mode and hands the bytes
 * and that dialog to the screen's socket task.
 */
package com.bellera.app.top.uilayer;

import com.bellera.app.top.R;
import com.bellera.app.top.device.internet_service.ConnectivityListener;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.uilayer.interfaces.AsyncTaskListener;
import com.bellera.app.top.utility.Utils;

class DeleteReversalTask implements AsyncTaskListener {

    final UIManualKeyEntry keyEntry;
    final byte[] isoDataPacked;

    DeleteReversalTask(UIManualKeyEntry keyEntry, byte[] isoDataPacked) {
        this.keyEntry = keyEntry;
        this.isoDataPacked = isoDataPacked;
    }

    @Override
    public void onPreExecute() {
        Utils.logPrint('I',"deleteReversalTxn log progressDialog");
        // The dialog is stored on keyEntry because onDoInBackGround reads it back from there, so
        // onPreExecute has to run first.
        keyEntry.progressDialog = new ProgressDialog(keyEntry.context);
        keyEntry.progressDialog.initDialog(keyEntry.activity,keyEntry.context);
        keyEntry.progressDialog.setDialogMessage(keyEntry.getResources().getString(R.string.SENDING_TRANSACTION));
    }

    @Override
    public void onDoInBackGround() {
        ConnectivityListener listener = new ConnectivityListener();
        BaseActivity.setNetWorkMode(listener.getConnectivityInstance(keyEntry.context));
        keyEntry.callSocketBackgroundTask(keyEntry.progressDialog, this.isoDataPacked);
    }

    @Override
    public void onPostExecute() {

    }
}
