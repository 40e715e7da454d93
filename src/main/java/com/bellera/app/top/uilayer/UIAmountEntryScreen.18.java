package com.bellera.app.top.uilayer;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.business.models.Reversal;
import com.bellera.app.top.business.models.parameters.TransactionInfo;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.isoLogo.BitmapLogo;
import com.bellera.app.top.uilayer.reversal.ReversalManager;
import com.bellera.app.top.uilayer.taskScheduler.AlarmManagers;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.uilayer.transactionInfo.TransactionManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;
import java.util.List;

public class UIAmountEntryScreen extends BaseActivity implements MyCallback, onFinalStatusListener, CalculatorFragmentListener {

    Context context;
    DAO dao = null;
    private int reversalCount = 0;
    Reversal reversal1;
    ProgressDialog progressDialog;
    public static boolean isReversal;
    Activity activity;

    private TransactionInfo transactionInfo;
    private FeeManager feeManager;
    private PopUpDialog popUpDialog = null;
    Boolean autoSettleFlag = false;
    private StringBuilder logCatList;
    private StringBuilder txnFlowLogList;

    CommonAppPreference preference;
    private boolean requestSendingToSlave;
    private AppCompatTextView tag_mandatory_mark_1, tag_mandatory_mark_2, tag_mandatory_mark_3;
    private String tagLabel1, tagLabel2, tagLabel3;
    private boolean istagLabel1_required, istagLabel2_required, istagLabel3_required;
    boolean isIntentCalled;
    private BitmapLogo bitmapLogo;
    private boolean tag_one_check;
    private boolean tag_two_check;
    private boolean tag_three_check;
    long lastTimeClicked;
    int defaultInterval;

    /**
     * Reversal lookup runs only when BaseActivity.getReversal() is 0. Any other value skips it and
     * goes straight to the auto-settlement step.
     */
    private void reversalCheck(AppDatabase appDatabase, final DAO dao, final boolean isReceiver) {
        Utils.logPrint('I', "reversalcheck:::");
        if (BaseActivity.getReversal() == 0) {
            setReversalProcess(false);
            final ReversalManager reversalManager = new ReversalManager();
            // The count arrives through a callback. Auto-settlement is reached only when the count
            // is 0; when it is positive, the reversal path takes over instead.
            reversalManager.getReversalCount(this, appDatabase, dao, new ReversalManager.ReversalCountReceiver() {
                @Override
                public void onDataReceived(int count) {
                    reversalCount = count;
                    Utils.logPrint('I', "reversalCount:::" + reversalCount);
                    if (reversalCount > 0) {
                        progressDialog = new ProgressDialog(UIAmountEntryScreen.this);
                        progressDialog.initDialog(activity, context);
                        // The DAO read runs off the main thread, and every dialog or timer call is
                        // posted back with runOnUiThread.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                List<Reversal> reversalList = dao.getReversalTxn();//checking if last reversal was driven by partial approval
                                // This relies on a positive count meaning the list holds at least
                                // one row. The first row is kept in reversal1 because the spin
                                // callbacks read it later to decide whether updateVoidTxn runs.
                                reversal1 = reversalList.get(0);

                                // Only the exact value "1" (case-insensitive) marks a
                                // partial-approval void. Such a reversal always gets 20, whatever
                                // its age.
                                if (reversal1.getPartialApprovalVoid() != null && Utils.checkStringValue(reversal1.getPartialApprovalVoid()) && reversal1.getPartialApprovalVoid().equalsIgnoreCase("1")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            counterTimerReceiver(20, reversalManager, progressDialog, isReceiver);
                                        }
                                    });
                                } else {
                                    final long txn_sec = Utils.getDifferenceTime(reversal1.getTxnDateTime());
                                    Utils.logPrint('I', "txn_sec" + txn_sec);
                                    // Elapsed seconds are passed through only while under 32. A
                                    // reversal recorded 10 s ago passes 10, while one recorded 45
                                    // s ago passes 20.
                                    if (txn_sec < 32) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                counterTimerReceiver(txn_sec, reversalManager, progressDialog, isReceiver);
                                            }
                                        });

                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                counterTimerReceiver(20, reversalManager, progressDialog, isReceiver);
                                            }
                                        });

                                    }
                                }


                            }
                        });
                    } else {
                        isReversal = false;
                        processAutoSettlement(isReceiver);
                    }
                }
            });

        } else {
            isReversal = false;
            processAutoSettlement(isReceiver);
        }
    }

    private void processAutoSettlement(boolean isReceiver) {
        preference = new CommonAppPreference(this);
        // With securePairFlag true, the "!securePairFlag" term is always false. The test therefore
        // reduces to: securePairFlag and (not pin-pad master, or requestSendingToSlave).
        if (preference.getBoolean("securePairFlag", false) && (!preference.getBoolean("securePairFlag", false)
                || !Utils.isPinPadMaster(Utils.getModel(), context) || requestSendingToSlave)) {
            preference.putBoolean("spinAcceptFlag", true);
            if(isReceiver) {
                // The alarms are cancelled only when this call came from the receiver path and the
                // device is a pin-pad slave.
                if (Utils.isPinPadSlave(this)) {
                    AlarmManagers.getInstance().cancelScheduledAlarm(this, 1002);
                    AlarmManagers.getInstance().cancelScheduledAlarm(this, 1001);
                }
            }
        }else{
            // Auto-settlement is checked only while autoSettleFlag is false. Otherwise
            // spinAcceptFlag is set directly.
            if (!autoSettleFlag) {
                checkAutoSettlement();
            } else {
                preference.putBoolean("spinAcceptFlag", true);
                Utils.logPrint('I', "autoSettleFlag 1: "+autoSettleFlag);
            }
            // The offline log is sent only on the non-receiver path and only when logging is
            // required.
            if (!isReceiver) {
                if (Utils.isLogRequired()) {
                    AsosManager.getInstance().sendOfflineLog(context, dao);
                }
            }
        }
    }

    /**
     * reversal1 must already have been loaded by reversalCheck before any of these callbacks run.
     * Every outcome resets isReversal and reversalCount. The stored reversal is deleted on
     * success, on failure, and on a timeout with network; on a timeout without network it is kept.
     */
    public void startReversalSpin(final ReversalManager reversalManager, final ProgressDialog progressDialog) {

        reversalManager.startReversalProcess(context, dao, new ReversalManager.onReversalRespReceived() {

            @Override
            public void onSuccess() {
                //Reversal clear on ui
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.logPrint('I', "onSuccess");
                        isReversal = false;
                        reversalCount = 0;
                        deleteReversal(UIAmountEntryScreen.this, dao);
                        if (reversal1.getPartialApprovalVoid() != null && Utils.checkStringValue(reversal1.getPartialApprovalVoid()) && reversal1.getPartialApprovalVoid().equalsIgnoreCase("1")) {
                            updateVoidTxn();
                        }
                        if (progressDialog != null) {
                            progressDialog.setDialogMessage("  " + getString(R.string.reversalsuccess));
                        }
                        // The success log is sent on a background thread. clearReversalSpin is
                        // posted afterwards, so the dialog clears only after the send call
                        // returns.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (Utils.isLogRequired()) {
                                    AsosManager.getInstance().sendSos(context, dao, "REVERSAL", context.getClass().getSimpleName() + "(Success) Reversal Cleared in Terminal. UIAmountEntryScreen  " + BaseActivity.getRevRequest());
                                }
                                Utils.logPrint('I', "rev count----4 ");
                                reversalCount = 0;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        clearReversalSpin(progressDialog);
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
                        //Reversal clear on ui
                        isReversal = false;
                        reversalCount = 0;

                        Utils.logPrint('I', "onFailure");
                        deleteReversal(UIAmountEntryScreen.this, dao);
                        if (reversal1.getPartialApprovalVoid() != null && Utils.checkStringValue(reversal1.getPartialApprovalVoid()) && reversal1.getPartialApprovalVoid().equalsIgnoreCase("1")) {
                            updateVoidTxn();
                        }
                        if (progressDialog != null) {
                            progressDialog.setDialogMessage("  " + getString(R.string.reversalclear));
                        }
                        if (Utils.isLogRequired()) {
                            AsosManager.getInstance().sendSos(context, dao, "REVERSAL", context.getClass().getSimpleName() + "(onFailure) Reversal Cleared in Terminal. UIAmountEntryScreen  " + BaseActivity.getRevRequest());
                        }
                        clearReversalSpin(progressDialog);
                    }
                });
            }

            @Override
            public void onTimeout() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isReversal = false;
                        reversalCount = 0;
                        // On timeout the reversal is deleted only if the network is up. Without
                        // network, only the dialog is closed and the stored reversal stays.
                        if (Utils.isNetWorkConnected()) {
                            deleteReversal(UIAmountEntryScreen.this, dao);
                            if (reversal1.getPartialApprovalVoid() != null && Utils.checkStringValue(reversal1.getPartialApprovalVoid()) && reversal1.getPartialApprovalVoid().equalsIgnoreCase("1")) {
                                updateVoidTxn();
                            }
                            if (progressDialog != null) {
                                progressDialog.setDialogMessage("  " + getString(R.string.reversalclear));
                            }

                            Utils.logPrint('I', "rev request" + BaseActivity.getRevRequest());
                            if (Utils.isLogRequired()) {
                                AsosManager.getInstance().sendSos(context, dao, "REVERSAL", context.getClass().getSimpleName() + "(onTimeout) Reversal Cleared in Terminal. UIAmountEntryScreen  " + BaseActivity.getRevRequest());
                            }
                            clearReversalSpin(progressDialog);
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

    private void intentsToNextPage(Context context, String formattedAmnt) {

        Utils.logPrint('I', "intentsToNextPage-started");
        // Spin mode without pin-pad, and pin-pad slaves, go through with no debounce. Stand-alone
        // and pin-pad master pass both guards below.
        if ((getSpinMode() && !getPinPadMode()) || (Utils.isPinPadSlave(context))) {
            Utils.logPrint('I', "intentsToNextPage-1");

            intentsToNextPageFinal(context, formattedAmnt);
        } else {
            // elapsedRealtime is monotonic milliseconds, so wall-clock changes do not affect it.
            // With defaultInterval 1000, a call at 5000 followed by one at 5600 gives 600 < 1000,
            // and the second is dropped.
            if ((SystemClock.elapsedRealtime() - lastTimeClicked) < (defaultInterval)) {// In case of standAlone and PinPadmaster onlY
                Utils.logPrint('I', "Timeout Behaviour---");
                return;
            }
            // Once isIntentCalled is true, every later call on this path does nothing. The time
            // check above runs first.
            if (!isIntentCalled) {
                Utils.logPrint('I', "intentsToNextPage-2");
                isIntentCalled = true;
                lastTimeClicked = SystemClock.elapsedRealtime();
                intentsToNextPageFinal(context, formattedAmnt);
            } else {
                Utils.logPrint('I', "intentsToNextPage-intent-else");
            }
        }
    }

    private void intentsToNextPageFinal(Context context, String formattedAmnt) {
        bitmapLogo = null;
        Utils.logPrint('I', "intentsToNextPage---");


        TransactionManager transactionManager = new TransactionManager(context);

        // Transaction mode and data are pushed only when transactionInfo exists and spin or
        // pin-pad mode is on.
        if (transactionInfo != null && (getSpinMode() || getPinPadMode())) {
            transactionManager.getInstance(context).setAvailableTxnMode(transactionInfo);
            transactionManager.getInstance(context).setAvailableTxnData(transactionInfo);
        }
        if (Utils.isLogRequired()) {
            if (getSpinMode() && !getPinPadMode()) {
                // The header string acts as a marker. Logs are cleared and the header written only
                // when it is absent, so it appears once per log. Both builders must be non-null
                // whenever logging is required.
                if (!logCatList.toString().contains("<b><span style=\"color: #46A748\";>[AmountEntryScreen]</span></b><br>")) {
                    clearLogs();
                    logCatList.append("<b><span style=\"color: #46A748\";>[AmountEntryScreen]</span></b><br>").append(TrackingManager.getLogDateTime());
                    txnFlowLogList.append("<b><span style=\"color: #46A748\";>[AmountEntryScreen]</span></b><br>").append(TrackingManager.getLogDateTime());
                    logCatList.append("<b>" + "Mode:Spin" + "</b>").append(", ");
                    txnFlowLogList.append("<b>" + "Mode:Spin" + "</b>").append(", ");
                }
                logCatList.append("Received amount:").append(getSummedAmount());
                txnFlowLogList.append("Received amount:").append(getSummedAmount());
            }

            // The title goes into logCatList only, not txnFlowLogList.
            logCatList.append("Checking screen BasedOnTxn title:").append(getTransactionTitle()).append(", ");

            // A pin-pad master is logged as "Stand Alone" here, even when spin mode is on.
            if (!getSpinMode() || getPinPadMode()) {
                logCatList.append("<b>" + "Mode:Stand Alone" + "</b>").append(", ").append("Request received at : ").append(Utils.getCurrentDate()).append(" ").append(Utils.getCurrentTime());
                txnFlowLogList.append("<b>" + "Mode:Stand Alone" + "</b>").append(", ").append("Request received at : ").append(Utils.getCurrentDate()).append(" ").append(Utils.getCurrentTime());
            }

        }


        // The PDC prompt is offered only for "SALE" or "DEBIT SALE" (case-insensitive), and only
        // when feeManager exists and reports PDC. Every other case moves straight on.
        if (feeManager != null && feeManager.isPDCAvailable() && (getTransactionTitle().equalsIgnoreCase("SALE") || getTransactionTitle().equalsIgnoreCase("DEBIT SALE"))) {
            if (Utils.isLogRequired()) {
                logCatList.append("Present device:").append(feeManager.isPDCAvailable()).append(", ");
            }
            Utils.logPrint('I', "PDC available");
            displayPDCPrompt(formattedAmnt);
        } else {
            moveToNextScreen(formattedAmnt);
        }
        Utils.logPrint('I', "getTransactionTitle()1:::" + getTransactionTitle());


    }

    private void showTagAlert() {

        // An open dialog is dismissed first so that only one tag alert is visible.
        if (popUpDialog != null && popUpDialog.isShowing()) {
            popUpDialog.dissmissDialog();
        }
        popUpDialog = new PopUpDialog(UIAmountEntryScreen.this);
        String tagAlertMessage = "";

        // This is true when at least two flags are set, which selects the plural message. With
        // only tag two missing, the singular message is used.
        if (tag_one_check && tag_two_check && tag_three_check || (tag_one_check && tag_two_check || tag_one_check && tag_three_check || tag_two_check && tag_three_check)) {
            tagAlertMessage = getString(R.string.Please_enter_tags);
        } else {
            tagAlertMessage = getString(R.string.Please_enter_tag);
        }
        popUpDialog.setTitle(getString(R.string.Missing_tag), getResources().getColor(R.color.white), getResources().getColor(R.color.primary));
        popUpDialog.setTagAlert(tagAlertMessage, getResources().getColor(R.color.black), getResources().getColor(R.color.primary));
        popUpDialog.setAlertBackgroundColor(getResources().getColor(R.color.primary));
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setNeuButtonTxt(context.getResources().getString(R.string.ok), context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.green_light));
        popUpDialog.setHighLightNeutralBtn(true);
        popUpDialog.setCancellable(false);
        popUpDialog.setTimerIsShown(true);
        popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean connected) {
            }
        });
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onNegativeButtonClicked() {

            }

            @Override
            public void onPositiveButtonClicked() {

            }

            @Override
            public void onNeutralButtonClicked() {

            }
        });
        popUpDialog.showPopUpDialog();


    }

    /**
     * A flag is recomputed only when its label is non-empty and required; otherwise it keeps its
     * previous value. True means the value is missing. Mandatory marks are shown here but never
     * hidden.
     */
    private void tagMandatoryCheck() {
        Utils.logPrint('E', "tag label Check1" + tagLabel1);
        Utils.logPrint('E', "tag label Check2" + tagLabel2);
        Utils.logPrint('E', "tag label Check3" + tagLabel3);
        if (Utils.checkStringValue(tagLabel1) && istagLabel1_required) { //tag 1 check

            tag_mandatory_mark_1.setVisibility(View.VISIBLE);
            if (!Utils.checkStringValue(getTagValue1())) {
                Utils.logPrint('E', "tag Mandatory Check1");
                tag_one_check = true;
            } else {
                tag_one_check = false;
            }
        }
        if (Utils.checkStringValue(tagLabel2) && istagLabel2_required) {//tag 2 check
            tag_mandatory_mark_2.setVisibility(View.VISIBLE);
            if (!Utils.checkStringValue(getTagValue2())) {
                Utils.logPrint('E', "tag Mandatory Check2");
                tag_two_check = true;
            } else {
                tag_two_check = false;
            }

        }
        if (Utils.checkStringValue(tagLabel3) && istagLabel3_required) {
            tag_mandatory_mark_3.setVisibility(View.VISIBLE);
            if (!Utils.checkStringValue(getTagValue3())) {
                Utils.logPrint('E', "tag Mandatory Check3");
                tag_three_check = true;
            } else {
                tag_three_check = false;
            }
        }
    }

}
