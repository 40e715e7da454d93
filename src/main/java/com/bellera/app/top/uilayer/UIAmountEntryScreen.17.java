package com.bellera.app.top.uilayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bellera.app.top.R;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.business.models.Reversal;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.webservice.RetrofitUpdateCallBack;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.pinpad.UIPinPadStatusScreen;
import com.bellera.app.top.uilayer.reversal.ReversalManager;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class UIAmountEntryScreen extends BaseActivity implements MyCallback, onFinalStatusListener, CalculatorFragmentListener{


    DAO dao = null;
    /**
     * Static, so the value is shared by every instance of this screen. Each path that finishes a
     * reversal check or reversal attempt sets it back to false.
     */
    public static boolean isReversal = false;
    /**
     * Static. It is set to false right before the pin pad status screen is launched.
     */
    public static boolean onDestroy_status=false;
    /**
     * Set from the database count callback, and reset to 0 after a successful reversal.
     */
    private int reversalCount = 0;

    Reversal reversal1;
    Context context;
    Activity activity;
    ProgressDialog progressDialog;

    /**
     * Read only when no reversal is pending. If any of the three is true, the tag alert is shown
     * instead of amount validation.
     */
    private boolean tag_one_check, tag_two_check, tag_three_check;

    /**
     * Copies only keys that are present and whose value passes checkStringValue. A missing or
     * empty key leaves the earlier label or value unchanged. An exception is logged and swallowed,
     * so setters that already ran keep their new values.
     */
    private void setTagPinpadTagData(HashMap<String, String> respMap) {
        try {
            if(respMap.containsKey("TagLabel1")) {
                if (Utils.checkStringValue(respMap.get("TagLabel1"))) {
                    setTagLabel1(respMap.get("TagLabel1"));
                }
            }

            if(respMap.containsKey("TagLabel2")) {
                if (Utils.checkStringValue(respMap.get("TagLabel2"))) {
                    setTagLabel2(respMap.get("TagLabel2"));
                }
            }

            if(respMap.containsKey("TagLabel3")) {
                if (Utils.checkStringValue(respMap.get("TagLabel3"))) {
                    setTagLabel3(respMap.get("TagLabel3"));
                }
            }

            if(respMap.containsKey("TagValue1")) {
                if (Utils.checkStringValue(respMap.get("TagValue1"))) {
                    setTagValue1(respMap.get("TagValue1"));
                }
            }

            if(respMap.containsKey("TagValue2")) {
                if (Utils.checkStringValue(respMap.get("TagValue2"))) {
                    setTagValue2(respMap.get("TagValue2"));
                }
            }

            if(respMap.containsKey("TagValue3")) {
                if (Utils.checkStringValue(respMap.get("TagValue3"))) {
                    setTagValue3(respMap.get("TagValue3"));
                }
            }

        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * A stored actual amount takes priority. Otherwise formattedAmount is stored with DOLLAR_SIGN
     * in front, so "12.50" becomes DOLLAR_SIGN + "12.50". With neither present, no screen is
     * launched and a toast is shown instead.
     */
    private void moveToPinPadStatusScreen(String formattedAmount) {
        Utils.logPrint('I', "getActualAmount():::" + getActualAmount());
        if (Utils.checkStringValue(getActualAmount())) {
            onDestroy_status = false;
            // Request code 2 identifies the result coming back from the pin pad status screen.
            startActivityForResult(new Intent(this, UIPinPadStatusScreen.class), 2);

        } else if(Utils.checkStringValue(formattedAmount)) {
            setActualAmount(Constants.DOLLAR_SIGN + formattedAmount);
            onDestroy_status = false;
            // Same launch as above, made once the fallback amount has been stored.
            startActivityForResult(new Intent(this, UIPinPadStatusScreen.class), 2);

        } else {
            // The toast is posted through runOnUiThread, so this method can be called from a
            // non-UI thread.
            this.runOnUiThread(new Runnable() {
                public void run() {

                    // The stored display message is preferred, with the generic error text as a
                    // fallback when it is empty.
                    if(Utils.checkStringValue(getDisplayMsg())) {
                        Toast.makeText(context, getDisplayMsg(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, getString(R.string.unknown_error_occurred), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Before an amount is accepted, pending reversals stored in the local database are counted. If
     * any exist they are handled first. With none, a set tag flag shows the tag alert; otherwise
     * the amount is validated.
     */
    public void recheckReversal(AppDatabase appDatabase, final DAO dao) {
        Utils.logPrint('I', "recheck Reversal called:::" + reversalCount);
        // The reversal-process flag is cleared before counting, so every pass starts from false.
        setReversalProcess(false);
        final ReversalManager reversalManager = new ReversalManager();
        reversalManager.getReversalCount(this, appDatabase, dao, count -> {
            reversalCount = count;

            Utils.logPrint('I', "reversalCount:::" + reversalCount);
            Utils.logPrint('I', "tag check:::" + !tag_one_check);
            Utils.logPrint('I', "tag check:::" + !tag_two_check);
            Utils.logPrint('I', "tag check:::" + !tag_three_check);


            if (reversalCount > 0) {
                progressDialog = new ProgressDialog(this);
                progressDialog.initDialog(activity, context);
                // The DAO read and the echo test run off the UI thread, and each outcome returns
                // through runOnUiThread before touching the dialog or timers.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        final List<Reversal> reversal = dao.getReversalTxn();
                        NetworkCall networkCall = new NetworkCall();
                        Context context = activity;
                        // The echo test result picks the path. Success leads to a countdown via
                        // counterTimer, and failure goes to the reversal branch below.
                        networkCall.getInstance(activity).echoTest(context, dao, true, new RetrofitUpdateCallBack() {
                            public void onSuccess(int responseCode, Object responseObject) {
                                // Only the first pending reversal is handled per pass. It is kept
                                // in reversal1 because the startReversal callbacks read its
                                // partial-approval flag later.
                                reversal1 = reversal.get(0);
                                // A partial-approval void flagged "1" always gets the fixed 20
                                // countdown, whatever its transaction time.
                                if (reversal1.getPartialApprovalVoid() != null && Utils.checkStringValue(reversal1.getPartialApprovalVoid()) && reversal1.getPartialApprovalVoid().equalsIgnoreCase("1")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            UIAmountEntryScreen.this.counterTimer(20, reversalManager, progressDialog);
                                        }
                                    });
                                } else {
                                    // The stored transaction time decides the countdown when this
                                    // is not a partial-approval void. A txn_sec under 32 is passed
                                    // through as is, so 10 gives counterTimer(10). Anything of 32
                                    // or more falls back to 20, so 45 gives counterTimer(20).
                                    final long txn_sec = Utils.getDifferenceTime(reversal1.getTxnDateTime());
                                    Utils.logPrint('I', "txn_sec" + txn_sec);
                                    if (txn_sec < 32) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                UIAmountEntryScreen.this.counterTimer(txn_sec, reversalManager, progressDialog);
                                            }
                                        });
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                UIAmountEntryScreen.this.counterTimer(20, reversalManager, progressDialog);
                                            }
                                        });
                                    }

                                }
                            }

                            public void onFailure(int responseCode, Object ErrorObject) {
                                isReversal = false;
                                // After a failed echo test the reversal is still attempted, but
                                // only on a device without printer hardware that runs as a pin pad
                                // slave. Every other device closes the dialog and asks the user to
                                // check the network.
                                if (!Utils.isPrinterHardwareEnabled(Utils.getModel()) && Utils.isPinPadSlave(UIAmountEntryScreen.this)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (progressDialog != null) {
                                                progressDialog.setDialogMessage(getString(R.string.reversalstarted));
                                            }
                                            startReversal(reversalManager, progressDialog);
                                        }
                                    });
                                } else {
                                    if (progressDialog != null) {
                                        progressDialog.closeProgressDialog();
                                    }
                                    Toast.makeText(context, getResources().getString(R.string.please_check_network_and_try_again), Toast.LENGTH_SHORT).show();

                                }
                            }

                            @Override
                            public void getCall(Call<ResponseBody> call) {

                            }
                        });
                    }
                });

            } else {
                // No pending reversal, so isReversal is cleared on both branches before the screen
                // continues.
                Utils.logPrint('I', "tag check:::" + reversalCount);
                if (tag_one_check || tag_two_check || tag_three_check) {
                    isReversal = false;
                    showTagAlert();
                } else {
                    isReversal = false;
                    validateAmountEntry();
                }
            }
        });
    }

    /**
     * Same flow as recheckReversal, but it uses the Spin countdown and reversal methods and ends
     * in processSpinReq. The tag flags are never checked here.
     */
    public void recheckReversalSpin(AppDatabase appDatabase, final DAO dao) {
        setReversalProcess(false);
        final ReversalManager reversalManager = new ReversalManager();
        reversalManager.getReversalCount(this, appDatabase, dao, new ReversalManager.ReversalCountReceiver() {
            @Override
            public void onDataReceived(int count) {
                reversalCount = count;
                Utils.logPrint('I', "reversalCount:::" + reversalCount);

                if (reversalCount > 0) {
                    progressDialog = new ProgressDialog(UIAmountEntryScreen.this);
                    progressDialog.initDialog(activity, context);
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            final List<Reversal> reversal = dao.getReversalTxn();
                            NetworkCall networkCall = new NetworkCall();
                            Context context = activity;
                            networkCall.getInstance(activity).echoTest(context, dao, true, new RetrofitUpdateCallBack() {
                                public void onSuccess(int responseCode, Object responseObject) {
                                    reversal1 = reversal.get(0);
                                    if (reversal1.getPartialApprovalVoid() != null && Utils.checkStringValue(reversal1.getPartialApprovalVoid()) && reversal1.getPartialApprovalVoid().equalsIgnoreCase("1")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                UIAmountEntryScreen.this.counterTimerSpin(20, reversalManager, progressDialog);
                                            }
                                        });
                                    } else {
                                        final long txn_sec = Utils.getDifferenceTime(reversal1.getTxnDateTime());
                                        Utils.logPrint('I', "txn_sec" + txn_sec);
                                        if (txn_sec < 32) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    UIAmountEntryScreen.this.counterTimerSpin(txn_sec, reversalManager, progressDialog);
                                                }
                                            });

                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    UIAmountEntryScreen.this.counterTimerSpin(20, reversalManager, progressDialog);
                                                }
                                            });
                                        }
                                    }
                                }

                                public void onFailure(int responseCode, Object ErrorObject) {
                                    isReversal = false;
                                    if (!Utils.isPrinterHardwareEnabled(Utils.getModel()) && Utils.isPinPadSlave(UIAmountEntryScreen.this)) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (progressDialog != null) {
                                                    progressDialog.setDialogMessage(getString(R.string.reversalstarted));
                                                }
                                                startReversalSpin(reversalManager, progressDialog);
                                            }
                                        });
                                    } else {
                                        if (progressDialog != null) {
                                            progressDialog.closeProgressDialog();
                                        }
                                        Toast.makeText(context, getResources().getString(R.string.please_check_network_and_try_again), Toast.LENGTH_SHORT).show();

                                    }
                                }

                                @Override
                                public void getCall(Call<ResponseBody> call) {

                                }
                            });
                        }
                    });

                } else {
                    isReversal = false;
                    processSpinReq();
                }
            }
        });
    }

    /**
     * All three outcomes switch to the UI thread first. Success, failure and a connected timeout
     * each delete the stored reversal, and if the partial-approval flag is "1" they also update
     * the void transaction before clearReversal runs.
     */
    public void startReversal(final ReversalManager reversalManager, final ProgressDialog progressDialog) {
        reversalManager.startReversalProcess(context, dao, new ReversalManager.onReversalRespReceived() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.logPrint('I', "onSuccess");
                        isReversal = false;
                        deleteReversal(UIAmountEntryScreen.this, dao);
                        Utils.logPrint('I', "getPartialApprovalVoid()----" + reversal1.getPartialApprovalVoid());
                        // A null check comes before equalsIgnoreCase, so a missing flag skips the
                        // void update.
                        if (reversal1.getPartialApprovalVoid() != null && reversal1.getPartialApprovalVoid().equalsIgnoreCase("1")) {
                            updateVoidTxn();
                        }
                        if (progressDialog != null) {
                            // The leading spaces are part of the message shown in the dialog.
                            progressDialog.setDialogMessage("  " + getString(R.string.reversalsuccess));
                        }
                        Utils.logPrint('I', "rev count----start");


                        // The log send and the 100 ms pause run off the UI thread. clearReversal
                        // is posted back to the UI thread only after both, and reversalCount is
                        // zeroed from this background thread.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (Utils.isLogRequired()) {
                                    AsosManager.getInstance().sendSos(context, dao, "REVERSAL", context.getClass().getSimpleName() + "(Success) Reversal Cleared in Terminal.  UIAmountEntryScreen  " + getRevRequest());
                                }
                                try {
                                    Thread.sleep(100);
                                }catch (Exception e){

                                }
                                Utils.logPrint('I', "rev count----4 ");
                                // The count is zeroed after the reversal record has been deleted
                                // above.
                                reversalCount = 0;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        clearReversal(progressDialog);
                                    }
                                });


                            }
                        });

                    }
                });
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isReversal = false;
                        Utils.logPrint('I', "onFailure");
                        deleteReversal(UIAmountEntryScreen.this, dao);
                        if (Utils.checkStringValue(reversal1.getPartialApprovalVoid()) && reversal1.getPartialApprovalVoid().equalsIgnoreCase("1")) {
                            updateVoidTxn();
                        }
                        if (progressDialog != null) {
                            progressDialog.setDialogMessage("  " + getString(R.string.reversalclear));
                        }
                        if (Utils.isLogRequired()) {
                            AsosManager.getInstance().sendSos(context, dao, "REVERSAL", context.getClass().getSimpleName() + "(onFailure) Reversal Cleared in Terminal.  UIAmountEntryScreen  " + getRevRequest());
                        }
                        // On failure the reversal is still treated as cleared, and the log is sent
                        // on the UI thread here rather than in the background as on success.
                        clearReversal(progressDialog);
                    }
                });
            }

            @Override
            public void onTimeout() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isReversal = false;
                        // A timeout deletes the local reversal only while the network is
                        // connected. Without a network the record is kept and only the dialog
                        // closes, so the next recheck counts it again.
                        if (Utils.isNetWorkConnected()) {
                            deleteReversal(UIAmountEntryScreen.this, dao);
                            if (reversal1.getPartialApprovalVoid() != null && Utils.checkStringValue(reversal1.getPartialApprovalVoid()) && reversal1.getPartialApprovalVoid().equalsIgnoreCase("1")) {
                                updateVoidTxn();
                            }
                            if (progressDialog != null) {
                                progressDialog.setDialogMessage("  " + getString(R.string.reversalclear));
                            }
                            Utils.logPrint('I', "rev request" + getRevRequest());
                            if (Utils.isLogRequired()) {
                                AsosManager.getInstance().sendSos(context, dao, "REVERSAL", context.getClass().getSimpleName() + "(onTimeout) Reversal Cleared in Terminal. UIAmountEntryScreen  " + getRevRequest());
                            }
                            clearReversal(progressDialog);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null) {
                                        progressDialog.closeProgressDialog();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }


}
