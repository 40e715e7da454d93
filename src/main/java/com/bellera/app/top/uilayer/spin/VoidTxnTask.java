/*
 * Prepares a void in two steps. doInBackground opens the database, caches it and the device
 * details on the SpinManager, and returns the invoice transaction count. onPostExecute takes that
 * count, when it is an Integer, as the process code for BLTransaction.BLFrameReqTxn, together with
 * the manager's batch number and device profile, and then passes the unable-to-process-void
 * message to the listener.
 */
package com.bellera.app.top.uilayer.spin;

import android.app.Activity;

import com.bellera.app.top.R;
import com.bellera.app.top.business.BLTransaction;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

class VoidTxnTask extends BackgroundDBTask {

    final SpinManager manager;
    final Activity activity;
    final SpinManager.onDataListener listener;
    final Transaction transaction;

    /**
     * context goes to the BackgroundDBTask superclass, while activity serves the database, the
     * strings and the framing call; the two may be the same object.
     */
    VoidTxnTask(final SpinManager spinManager, Activity context,
                final Activity activity,
                final SpinManager.onDataListener listener,
                final Transaction transaction) {
        super(context);
        this.manager = spinManager;
        this.activity = activity;
        this.listener = listener;
        this.transaction = transaction;
    }

    @Override
    public Object doInBackground() {
        // Stores the database on the manager, where VoidTxnRunnable later reads it for its DAO.
        manager.appDatabase = AppDatabase.getDatabase(activity);
        DAO dao = manager.appDatabase.dao();
        manager.deviceDetails = dao.getDeviceDetails();
        return dao.getTxnCountInvoice();
    }

    @Override
    public void onPostExecute(Object object) {
        // A result that is not an Integer, including null, skips the whole block, so the listener
        // gets no callback.
        if (object instanceof Integer) {
            int processCode = (int) object;

            try {
                // The return value is not kept. If framing throws, the stack trace is logged and
                // the listener receives the same message as when framing completes.
                BLTransaction.BLFrameReqTxn(manager.deviceDetails, manager.batchNumber, processCode, activity, manager.deviceProfile);
                listener.onFailure(activity.getString(R.string.unable_to_process_void),
                        Utils.getEnStringResource(activity,R.string.unable_to_process_void));
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
                listener.onFailure(activity.getString(R.string.unable_to_process_void),
                        Utils.getEnStringResource(activity,R.string.unable_to_process_void));
            }
        }

    }
}
