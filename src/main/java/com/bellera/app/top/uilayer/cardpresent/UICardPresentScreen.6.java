package com.bellera.app.top.uilayer.cardpresent;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import com.bellera.app.top.R;
import com.bellera.app.top.business.communication.TCPClient;
import com.bellera.app.top.business.models.TrancNum;
import com.bellera.app.top.business.models.TxnConstant;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.webservice.RetrofitUpdateCallBack;
import com.bellera.app.top.device.internet_service.ConnectivityListener;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOutCallback;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.cardentry.CardEntryManager;
import com.bellera.app.top.uilayer.custom_view.txn_options.interfaces.BtnClickListener;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.interfaces.AsyncTaskListener;
import com.bellera.app.top.uilayer.reversal.ReversalManager;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.utility.CommunicationAsyncTask;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Screen that sends a packed transaction to the switch over TCP and settles the outcome: response,
 * timeout, connection failure, refusal or retry. Each outcome ends in a reversal attempt, an error
 * page or sendTransactionResponse.
 */
public class UICardPresentScreen extends BaseActivity implements ScreenTimeOutCallback, BtnClickListener {

    private Activity activity;
    private Context context;
    private DAO dao;
    private AppDatabase database;
    private FeeManager feeManager;
    private CardEntryManager cardManager = new CardEntryManager();
    /**
     * Static, so both logs outlive this screen instance and are shared by every thread here that
     * appends to them.
     */
    public static StringBuilder logCatList = new StringBuilder();
    public static StringBuilder txnFlowLogList = new StringBuilder();
    private long txnStartTime = 0, txnEndTime = 0;


    int txnCount = 0;
    private ProgressDialog progressDialog = null;

    ReversalManager reversalManager = new ReversalManager();




    // api calling method
    private void callApi(byte[] isoDataPacked) {
        {
            CommunicationAsyncTask communicationAsyncTask = new CommunicationAsyncTask(new AsyncTaskListener() {
                @Override
                public void onPreExecute() {
                    // The dialog must be built on the UI thread. It is created once and reused by
                    // later sends on this screen.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (progressDialog == null) {
                                    progressDialog = new ProgressDialog(activity);
                                }
                                if (progressDialog != null) {
                                    progressDialog.initDialog(activity, context);
                                    progressDialog.setDialogMessage(getResources().getString(R.string.SENDING_TRANSACTION));
                                }

                            } catch (NullPointerException e) {
                                // If the first attempt throws, it gets one more try. A second
                                // failure is dropped, and sending goes on without a dialog.
                                try {
                                    if (progressDialog == null) {
                                        progressDialog = new ProgressDialog(activity);
                                    }
                                    progressDialog.initDialog(activity, context);
                                    progressDialog.setDialogMessage(getResources().getString(R.string.SENDING_TRANSACTION));
                                } catch (Exception ex) {
                                }
                            } catch (Exception e) {
                                try {
                                    if (progressDialog == null) {
                                        progressDialog = new ProgressDialog(activity);
                                    }
                                    progressDialog.initDialog(activity, context);
                                    progressDialog.setDialogMessage(getResources().getString(R.string.SENDING_TRANSACTION));
                                } catch (Exception ex) {
                                }
                            }
                        }
                    });

                }

                @Override
                public void onDoInBackGround() {
                    // Profile id is fixed from the fee data before anything is stored or sent.
                    setProfileId(cardManager.getProfileIDFromPos(feeManager));


                    Utils.logPrint('I', "get profile id" + getProfileId());

                    setReversal(1);

                    // A reversal record is stored before the request goes out, so a record exists
                    // if no response ever arrives. It is deleted later on refusal, on a finished
                    // or failed reversal, and on the null-message path of handleResponse1. A
                    // reversal timeout and the no-network timeout branch leave it in place.
                    reversalManager.insertReversal(txnCount, dao);

                    // Checks the connectivity status
                    ConnectivityListener connectivityListener = new ConnectivityListener();
                    setNetWorkMode(connectivityListener.getConnectivityInstance(context));

                    // get start time for send txn
                    txnStartTime = System.currentTimeMillis();
                    // The start time is kept in a field because messageReceivedApi and
                    // responseTimeoutApi compute durations from it. For example, a start of 1000
                    // and an end of 3500 log "duration:2500ms".
                    setTxnStartTime(txnStartTime);

                    logCatList.append("Switch- Request sending").append(", ");
                    txnFlowLogList.append("Switch- Request sending").append(", ");

                    // Each socket callback hands its work to AsyncTask.execute, the shared serial
                    // executor. Runnables posted there run one at a time, in posting order, off
                    // the callback thread.
                    TCPClient tcpClient = new TCPClient(new TCPClient.OnMessageReceived() {
                        @Override
                        public void messageReceived(byte[] message) {

                            Utils.logPrint('I', "send messageReceived");
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {

                                    if ((context != null) && (Utils.isSleepState(context))) {
                                        Utils.turnOnScreen(getApplicationContext());
                                    }

                                    messageReceivedApi(message, progressDialog);


                                }
                            });


                        }

                        @Override
                        public void responseTimeout() {
                            Utils.logPrint('I', "send --socket---Timeout");

                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {

                                    // Timeout and connection failure both store the invoice, then
                                    // probe the host with an echo test to choose between reversal
                                    // and cancellation.
                                    insertInvoice();

                                    if ((context != null) && (Utils.isSleepState(context))) {
                                        Utils.turnOnScreen(getApplicationContext());
                                    }
                                    checkServerOneEchoTest(dao, false);


                                }
                            });


                        }

                        @Override
                        public void connectionFailure() {
                            Utils.logPrint('I', "send connection failure");

                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {

                                    insertInvoice();

                                    if (Utils.isSleepState(context)) {
                                        Utils.turnOnScreen(getApplicationContext());
                                    }
                                    checkServerOneEchoTest(dao, false);


                                }
                            });

                        }

                        @Override
                        public void connectionRefuse() {
                            Utils.logPrint('I', "connection refuse");

                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {

                                    if (Utils.isSleepState(context)) {
                                        Utils.turnOnScreen(getApplicationContext());
                                    }
                                    // A refusal goes straight to the refused result without
                                    // storing an invoice. A retry, below, stores one first.
                                    connectionRefuseApi(progressDialog);


                                }
                            });

                        }

                        @Override
                        public void connectionRetry() {

                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {

                                    insertInvoice();

                                    if (Utils.isSleepState(context)) {
                                        Utils.turnOnScreen(getApplicationContext());
                                    }

                                    connectionRefuseApi(progressDialog);


                                }
                            });

                        }
                    });
                    // The request is sent from this background thread. The outcome arrives only
                    // through the callbacks above.
                    tcpClient.run(isoDataPacked, dao, logCatList,txnFlowLogList, context);


                }

                @Override
                public void onPostExecute() {

                    Utils.logPrint('I', "onPostExecute");
                }
            });

            // execute communication on subThread
            communicationAsyncTask.execute(new String[0]);
        }


    }

    /**
     * The echo test decides the path after a timeout or connection failure. Success means the host
     * answers, so the reversal path in responseTimeoutApi runs. Failure ends the transaction as
     * cancelled with the connection-refuse error code and no reversal.
     */
    private void checkServerOneEchoTest(DAO dao, boolean declineforNw) {
        final NetworkCall nwCall = new NetworkCall();
        final NetworkCall networkcall = nwCall.getInstance(activity);
        networkcall.echoTest(activity, dao, true, new RetrofitUpdateCallBack() {
            @Override
            public void onSuccess(int StatusValue, Object responseBody) {
                Utils.logPrint('I', "sleep state" + Utils.isSleepState(activity));

                // Moved off the callback thread because responseTimeoutApi writes to the database.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        onconnectionFailureApi(progressDialog, declineforNw);

                    }
                });


            }

            @Override
            public void onFailure(int StatusValue, Object ErrorObject) {
                if (progressDialog != null) {
                    progressDialog.closeProgressDialog();
                }
                if (Utils.isLogRequired()) {
                    logCatList.append("Network not available").append(", ");
                    txnFlowLogList.append("Network not available").append(", ");

                }
                setDisplayMsg(getString(R.string.timeout_txn_cancelled));
                setRspMsg(Utils.getEnStringResource(activity, R.string.timeout_txn_cancelled));
                playAudioTone(false);
                setTransactionStatus(Constants.ERROR_CODE_CONNECTION_REFUSE, getString(R.string.errorconnectinghost));
                sendTransactionResponse(false, false);
            }

            @Override
            public void getCall(Call<ResponseBody> call) {

            }
        });

    }


    /**
     * Two independent runnables are started here. The database work and the UI result have no
     * ordering between them.
     */
    public void connectionRefuseApi(ProgressDialog progressDialog) {


        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                TrackingManager trackingManager = new TrackingManager();
                // Logs gathered so far are written to the database and cleared before the refusal
                // entry is appended. That entry therefore starts a new log batch.
                trackingManager.updateTxnLogSQL(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
                clearLogs();

                logCatList.append("Unable to connect to switch").append(", ");
                txnFlowLogList.append("Unable to connect to switch").append(", ");
                dao.deleteReversalTxn();
            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                BaseActivity.setDisplayMsg(getString(R.string.errorconnectinghost));
                setRSPCode(Constants.ERROR_CODE_CONNECTION_REFUSE);
                if (progressDialog != null) {
                    progressDialog.closeProgressDialog();
                }
                setTransactionStatus(Constants.ERROR_CODE_CONNECTION_REFUSE, getString(R.string.errorconnectinghost));
                sendTransactionResponse(false, false);

            }
        });

    }

    /**
     * Closes the dialog and logs card details before choosing the outcome by card type.
     */
    private void sendDeclineApi() {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                if (progressDialog != null) {
                    progressDialog.closeProgressDialog();
                }
                logCatList.append("Declined. Network Off AppName- ").append(getApplication_Name()).append(" AID- ").append(getAid()).append(" Tvr-").append(getTvr()).append(" Tsi-").append(getTsi()).append(" HName- ").append(gethName()).append(" MaskPan- ").append(Utils.getCardMaskPAN(getCardMaskPan())).append(" cardType- ").append(BaseActivity.getCardType()).append(", ");
                txnFlowLogList.append("Declined. Network Off. HName- ").append(gethName()).append(" MaskPan- ").append(Utils.getCardMaskPAN(getCardMaskPan())).append(" cardType- ").append(BaseActivity.getCardType()).append(", ");
                // Amex cards go to the error page as declined; others show the network alert
                if (BaseActivity.getCardType().equalsIgnoreCase("AMERICAN EXPRESS")) {
                    TxnConstant.pin_status = false;
                    playAudioTone(false);
                    setDisplayMsg(getString(R.string.declined));
                    moveToErrorPage();
                } else if (BaseActivity.getCardType().equalsIgnoreCase("AMEX")) {
                    TxnConstant.pin_status = false;
                    playAudioTone(false);
                    setDisplayMsg(getString(R.string.declined));
                    moveToErrorPage();
                } else {
                    Utils.logPrint('I', "send connection failure else inside");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.logPrint('I', "send connection failure else inside thread");
                            showNetWorkNotAvailableAlert(context, true);

                        }
                    });
                }
            }
        });

    }


    /**
     * The flag is passed along but not used. Every call takes the timeout path.
     */
    public void onconnectionFailureApi(ProgressDialog progressDialog, boolean declineforNw) {
        responseTimeoutApi(progressDialog);
    }

    /**
     * Runs on a background thread, because it writes the invoice before anything else.
     */
    private void responseTimeoutApi(ProgressDialog progressDialog) {

        insertInvoice();
        setReversalProcess(false);
        txnEndTime = System.currentTimeMillis();
        setTxnEndTime(txnEndTime);
        logCatList.append("POS didn't receive any response from switch, ").append("POS timeout, duration:").append(txnEndTime - txnStartTime).append("ms").append(", ");
        txnFlowLogList.append("POS didn't receive any response from switch, ").append("POS timeout, duration:").append(txnEndTime - txnStartTime).append("ms").append(", ");
        // Without network, no reversal is attempted. The transaction ends as timed out, and the
        // stored reversal record is kept.
        if (!Utils.isNetWorkConnected()) {
            if (progressDialog != null) {
                progressDialog.closeProgressDialog();
            }
            logCatList.append("Network not available").append(", ");
            txnFlowLogList.append("Network not available").append(", ");


            Utils.logPrint('I', "reversal timeout");
            setDisplayMsg("Timeout. Transaction cancelled");
// play audio tone
            playAudioTone(false);
            setTransactionStatus("32", "Timeout. Transaction cancelled");
            sendTransactionResponse(false, false);
        } else {
            logCatList.append("Network available").append(", ");
            txnFlowLogList.append("Network available").append(", ");
            logCatList.append("Reversal started").append(", ");
            txnFlowLogList.append("Reversal started").append(", ");

            Utils.logPrint('I', "dialog" + progressDialog);

            // Success and failure both delete the stored reversal and log "Reversal completed".
            // They differ only in the SOS text prefix. A reversal timeout deletes nothing.
            reversalManager.startReversalProcess(context, dao, new ReversalManager.onReversalRespReceived() {
                @Override
                public void onSuccess() {
                    Utils.logPrint('I', "on success");

                    // Database and SOS work go to the serial executor. The dialog and the result
                    // go to the UI thread. The two are not ordered against each other.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {

                            logCatList.append("Reversal completed").append(", ");
                            txnFlowLogList.append("Reversal completed").append(", ");
                            dao.deleteReversalTxn();
                            setDisplayMsg("Timeout. Transaction cancelled");

                            Utils.logPrint('I', "reversal request" + BaseActivity.getRevRequest());
                            AsosManager.getInstance().sendSos(context, dao, "REVERSAL", "(Success) Reversal Cleared in Terminal.  UICardEntryScreen  " + BaseActivity.getRevRequest());


                        }
                    });
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            if (progressDialog != null) {
                                progressDialog.closeProgressDialog();
                            }

                            setTransactionStatus("32", "Timeout. Transaction cancelled");
                            sendTransactionResponse(false, false);
                        }
                    });

                }

                @Override
                public void onFailure() {
                    Utils.logPrint('I', "on failure");


                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {

                            logCatList.append("Reversal completed").append(", ");
                            txnFlowLogList.append("Reversal completed").append(", ");
                            dao.deleteReversalTxn();
                            setDisplayMsg("Timeout. Transaction cancelled");

                            Utils.logPrint('I', "reversal request" + BaseActivity.getRevRequest());
                            AsosManager.getInstance().sendSos(context, dao, "REVERSAL", "(onFailure) Reversal Cleared in Terminal. UICardEntryScreen  " + BaseActivity.getRevRequest());

                        }
                    });
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (progressDialog != null) {
                                progressDialog.closeProgressDialog();
                            }

                            setTransactionStatus("32", "Timeout. Transaction cancelled");
                            sendTransactionResponse(false, false);

                        }
                    });
                }

                @Override
                public void onTimeout() {
                    Utils.logPrint('I', "reversal onTimeout-----");

                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {


                            logCatList.append("Reversal Timeout").append(", ");
                            txnFlowLogList.append("Reversal Timeout").append(", ");
                        }
                    });
                    // Only this branch reports "Reversal Timeout" in the transaction status text.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setDisplayMsg("Timeout. Transaction cancelled");
                            if (progressDialog != null) {
                                progressDialog.closeProgressDialog();
                            }

                            setTransactionStatus("32", "Reversal Timeout. Transaction cancelled");
                            sendTransactionResponse(false, false);

                        }
                    });
                }
            });
        }
    }

    /**
     * Runs on the serial executor from messageReceived. Any exception, including one from
     * handleResponse1, is swallowed here.
     */
    private void messageReceivedApi(byte[] message, ProgressDialog progressDialog) {
        try {


            TrackingManager trackingManager = new TrackingManager();
            // The request-phase logs are flushed and cleared first. The response timing then
            // starts a new batch.
            trackingManager.updateTxnLogSQL(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
            clearLogs();

            txnEndTime = System.currentTimeMillis();
            setTxnEndTime(txnEndTime);
            logCatList.append("Switch- Response received, ").append("duration:").append(txnEndTime - txnStartTime).append("ms").append(", ");
            txnFlowLogList.append("Switch- Response received, ").append("duration:").append(txnEndTime - txnStartTime).append("ms").append(", ");

            if (progressDialog != null) {
                // The dialog text changes but the dialog stays open. Closing it is left to later
                // steps.
                progressDialog.setDialogMessage(getResources().getString(R.string.RECEIVING_TRANSACTION));
            }

            handleResponse1(message);

        } catch (Exception ex) {
        }
    }


    /**
     * A non-null message is recorded as a format error, with empty response and RRN codes, and the
     * invoice and transaction are stored. A null message also deletes the stored reversal and
     * opens the error page.
     */
    private void handleResponse1(byte[] message) {
        try {
            if (message != null) {
                Utils.logPrint('I', "unPackedData:::null");
                Utils.logPrint('I', "handleResponse if");
                logCatList.append("Unpacking data empty").append(", ");
                txnFlowLogList.append("Unpacking data empty").append(", ");
                Utils.logPrint('I', "unpacked null");
                setRSPCode("");
                setRRNCode("");
                setDisplayMsg(getString(R.string.respformaterror));
                insertInvoice();
                insertTxn();
            } else {
                Utils.logPrint('I', "handleResponse message ");
                logCatList.append("Empty response").append(", ");
                txnFlowLogList.append("Empty response").append(", ");
                setRSPCode("");
                setRRNCode("");
                insertInvoice();
                dao.deleteReversalTxn();
                insertTxn();
                moveToErrorPage();
            }
        } catch (Exception e) {
            // On an exception only the transaction is stored. The invoice is not written here.
            logCatList.append("Response parser exception:").append(e).append(", ");
            txnFlowLogList.append("Response parser exception").append(", ");
            Utils.logPrint('E', Utils.stackTraceToString(e));
            insertTxn();
        }
    }

    /**
     * Stores the current trace number. When dao is null it does nothing.
     */
    public void insertTranceNo() {
        Utils.logPrint('I', "insertInvoice");
        TrancNum num = new TrancNum();
        num.setTraceNum(getTraceNum());
        if (dao != null) {
            dao.insertTranceno(num);
        }
    }

}
