/*
 * Runs deferred WorkManager jobs that upload transaction data. Each tag on the work request picks
 * an upload path, and the request's "request" input string is the payload. doWork copies the tags
 * into a list and hands them, with the context the constructor stored statically, to doTxnWork.
 * doTxnWork starts one upload per recognised tag through SignManager or OtherTxnManager. Status
 * strings come back through lambdas: "success" may start the SigSenSos service and "retry"
 * triggers another attempt, while the worker's own result is success whatever those callbacks
 * later report.
 */
package com.bellera.app.top.business.workmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bellera.app.top.uilayer.SigSenSos;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BackgroundWorker extends Worker {
    /**
     * Holds the timer from the latest retryTxn call; each call replaces it.
     */
    CountDownTimer timer;
    @SuppressLint("StaticFieldLeak")
    public static Context context;

    public BackgroundWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        BackgroundWorker.context = context;
    }
    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        // Besides the tag given in WorksRequest, WorkManager also adds the worker's class name as
        // a tag, which reaches the default branch below and is only logged.
        Set<String> tagsList = getTags();
        List<String> tagsArray = new ArrayList<>(tagsList);
        Utils.logPrint('I', "context" + context);
        ListenableWorker.Result result = doTxnWork(context, tagsArray);
        return result;
    }

    // retries the invoice based Txn after a 3 second delay on the main thread
    public void retryTxn(final String invoice) {
        Utils.logPrint('I', "invoice first----" + invoice);

        // doWork runs on a background executor thread without a Looper, so the CountDownTimer is
        // built on the main looper, where its callbacks can be delivered.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Ticks are ignored; only onFinish does any work.
                timer = new CountDownTimer(3000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        Utils.logPrint('I', "invoice----" + invoice);
                        Utils.logPrint('I', "onResponse first retry-----------------");
                        // The retry goes straight to SignManager rather than through WorkManager,
                        // so it skips the network constraint and backoff set in WorksRequest.
                        SignManager.getInstance().retryInvoiceBasedTxn(invoice, true, true);
                    }
                }.start();
            }
        });
    }


    /**
     * Handles each tag on its own, so a request with several tags starts several uploads that all
     * read the same "request" input; an empty tag list does nothing.
     */
    private ListenableWorker.Result doTxnWork(final Context context, List<String> tagsArray) {
        if (!tagsArray.isEmpty()) {
            for (String wTags : tagsArray) {
                switch (wTags) {

                    //for invoice based Txn
                    case "uploadTransaction":
                        // A missing "request" key yields null, which is passed on unchanged.
                        String invoice = getInputData().getString("request");
                        SignManager signManager = SignManager.getInstance();
                        signManager.uploadTransactionData("uploadTransaction", invoice, statusCallBackTxnFirst -> {
                            // The cast selects String.valueOf(Object), which turns a null status
                            // into "null", so null lands in the failure branch instead of
                            // throwing.
                            String status = String.valueOf((Object) statusCallBackTxnFirst);
                            Utils.logPrint('I', "SignCheck BackgroundWorker doTxnWork status : " + status);
                            // Reset before the status is checked, so it is cleared for success,
                            // retry and failure alike.
                            Constants.PRE_SIG_UP_CALL_STS = false;
                            if (status.equals("success")) {
                                Utils.logPrint('I', "onResponse First SUCCESS" + status);
                                // Success starts the log service only when the network is up and
                                // logging is required; otherwise it ends here.
                                if (Utils.isNetWorkConnected() && Utils.isLogRequired()) {
                                    Context appContext = MyApplication.getInstance();
                                    Intent to_enq = new Intent(appContext, SigSenSos.class);
                                    appContext.startService(to_enq);
                                }
                            } else if (status.equals("retry")) {
                                Utils.logPrint('I', "onResponse First retryTxn" + status);
                                retryTxn(invoice);
                            } else {

                                Utils.logPrint('I', "onResponse First Failure" + status);
                            }
                        });
                        break;


                    //for batch Txn
                    case "batch":
                        String batch = getInputData().getString("request");
                        SignManager batchManager = SignManager.getInstance();
                        // Batch results are only logged; no retry or service start follows.
                        batchManager.uploadTransactionData("batch", batch, statusCallBackBatch -> {
                            String statusBatch = String.valueOf((Object) statusCallBackBatch);
                            Utils.logPrint('V', "do work status " + statusBatch);

                        });
                        break;

                    case "uploadAlternativeTransaction":
                        Utils.logPrint('V', "Pago received UPLOAD_ALTERNATIVE_TRANSACTION");
                        String invoice_Other = getInputData().getString("request");
                        Utils.logPrint('V', "Pago received UPLOAD_ALTERNATIVE_TRANSACTION invoice=" + invoice_Other);
                        // This instance is used only to call getInstance(context), and both calls
                        // below act on what getInstance returns.
                        OtherTxnManager otherManager = new OtherTxnManager();
                        DAO dao = getDBInstance();
                        otherManager.getInstance(context).uploadTransactionData(context, dao, "uploadAlternativeTransaction", invoice_Other, statusCallBackTxn -> {
                            String status = String.valueOf((Object) statusCallBackTxn);
                            Utils.logPrint('V', "do work status " + status);
                            if (status.equals("success")) {
                                Utils.logPrint('I', "start other txn service");
                                // Unlike the invoice path, this branch checks only isLogRequired,
                                // not the network state, before starting SigSenSos.
                                if (Utils.isLogRequired()) {
                                    Context mContext = MyApplication.getInstance();
                                    Intent to_enq = new Intent(mContext, SigSenSos.class);
                                    mContext.startService(to_enq);
                                }
                            } else if (status.equals("retry")) {
                                // This retry runs at once, with no 3-second delay and no
                                // main-thread hop as in retryTxn.
                                otherManager.getInstance(context).retryInvoiceBasedTxn(invoice_Other, true, true);
                            }
                        });
                        break;

                    default:
                        Utils.logPrint('E', "invalid tag: " + wTags);

                }
            }

        }
        // Returned right after dispatch, so WorkManager records success even if an upload later
        // reports retry or failure, and the LINEAR backoff in WorksRequest is never used.
        return ListenableWorker.Result.success();

    }


    /**
     * Builds the DAO from the application instance on each call rather than from the worker's
     * context.
     */
    public DAO getDBInstance() {
        return AppDatabase.getDatabase(MyApplication.getInstance()).dao();
    }
}
