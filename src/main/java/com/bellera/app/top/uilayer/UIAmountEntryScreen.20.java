package com.bellera.app.top.uilayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Toast;
import androidx.cardview.widget.CardView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.business.models.TransactionFetchModel;
import com.bellera.app.top.business.models.open_batch.BatchData;
import com.bellera.app.top.business.models.open_batch.BatchDetailsData;
import com.bellera.app.top.business.models.open_batch.BatchOthersData;
import com.bellera.app.top.business.models.open_batch.BatchProfiles;
import com.bellera.app.top.business.models.open_batch.BatchSummaryData;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.business.models.parameters.TransactionInfo;
import com.bellera.app.top.device.battery_manager.BatteryLevelReceiver;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.uilayer.batchprofile.UIBatchDataActivity;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.settlement.SettlementCallBack;
import com.bellera.app.top.uilayer.settlement.SettlementParamManager;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.tip.TipManager;
import com.bellera.app.top.uilayer.tip.TipPageCallBack;
import com.bellera.app.top.uilayer.tip_adjust.UITipAdjustScreen;
import com.bellera.app.top.uilayer.tip_adjust.adjust_pager.TipAdjustManager;
import com.bellera.app.top.uilayer.transactionInfo.TransactionManager;
import com.bellera.app.top.uilayer.uibatch.BatchCallBack;
import com.bellera.app.top.uilayer.uibatch.BatchManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIAmountEntryScreen extends BaseActivity implements MyCallback, onFinalStatusListener, CalculatorFragmentListener {
    /**
     * Static, so its value is shared by every instance of this screen and decides whether
     * onDestroy runs its timer and spin cleanup.
     */
    public static boolean onDestroy_status;
    private boolean isActivtyForeGround;
    private CardView cardBatch, cardAdjustTip, cardCash;
    private TransactionInfo transactionInfo;

    private BatteryLevelReceiver batteryLevelReceiver = null;
    private BottomSheetBehavior favSheetBehavior = null;
    private boolean settlementEnabled;
    private boolean tipAdjustEnabled;
    ProgressDialog progressDialog;
    private PopUpDialog pairingEnabledDialog = null;
    CountDownTimer networkTimer;
    boolean isActivityDestroyed;
    Context context;
    WeakReference<LocalSpinConnector> localSpinConnector;
    LocalSpinConnector localSpinConnector_obj;
    Activity activity;
    CommonAppPreference preference;
    DAO dao = null;
    boolean spinBypassFlag = false;


    /**
     * Builds a spin report from the current batch. "Summary" sends card totals and
     * cash-plus-alternate totals. Any other reportType sends the daily per-transaction lists.
     */
    private void spinSendReports(String reportType) {
        Utils.logPrint('E', "spinSendReports reportType - " + reportType);
        // The dialog object is created on the calling thread but shown on the UI thread. It is
        // shown only while the activity is neither finishing nor destroyed.
        progressDialog = new ProgressDialog(context);
        runOnUiThread(() -> {
            if (context != null) {
                Utils.logPrint('I', "((Activity)context).isFinishing():::" + ((Activity) context).isFinishing());
                Utils.logPrint('I', "((Activity)context).isDestroyed():::" + ((Activity) context).isDestroyed());
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    progressDialog.initDialog(activity, context);
                }
            }
        });
        BatchManager.getBatchData(context, dao, new BatchCallBack() {
            @Override
            public void getData(Object batchData) {
                try {
                    // The progress dialog is closed before the batch data is examined, so it is
                    // dismissed on every outcome, including the error paths below.
                    runOnUiThread(() -> progressDialog.closeProgressDialog());
                    if (batchData instanceof BatchProfiles) {
                        BatchProfiles batchProfiles = (BatchProfiles) batchData;
                        int transactionCount = batchProfiles.getTotal_transactions();
                        int cashTxnCount = batchProfiles.getCash_payment().getCash_txn_count();
                        int altTxnCount = batchProfiles.getAlter_payments().getAlter_txn_count();
                        double totalBatch = batchProfiles.getBatch_total();

                        // The batch is reported if any one of the card, cash or alternate counts
                        // is positive. Only when all three are zero does the user get the
                        // no-transactions prompt.
                        if (transactionCount > 0 || cashTxnCount > 0 || altTxnCount > 0) {
                            ArrayList<BatchData> batchArrayList = new ArrayList<>(batchProfiles.getBatch_profiles());
                            // If the counts are positive but the profile list is empty, neither
                            // response is sent and no prompt is shown.
                            if (batchArrayList.size() > 0) {
                                if (reportType.equals("Summary")) {
                                    try {
                                        JSONObject jsonObjectDvPay = new JSONObject();
                                        jsonObjectDvPay.put("App", "DvPayLiteCredit");
                                        jsonObjectDvPay.put("SaleAmt", returnAmountByTransType(batchArrayList, "SALE"));
                                        jsonObjectDvPay.put("TrnsCnt", String.valueOf(getTransactionCount(batchArrayList)));
                                        jsonObjectDvPay.put("ReturnAmt", returnAmountByTransType(batchArrayList, "REFUND"));
                                        jsonObjectDvPay.put("VoidAmt", returnAmountByTransType(batchArrayList, "V.SALE"));
                                        jsonObjectDvPay.put("AuthAmt", returnAmountByTransType(batchArrayList, "PREAUTH"));
                                        jsonObjectDvPay.put("TicketAmt", returnAmountByTransType(batchArrayList, "TICKET"));
                                        jsonObjectDvPay.put("ReversalAmt", "0.00");
                                        jsonObjectDvPay.put("CashAdvanceAmt", "0.00");
                                        jsonObjectDvPay.put("TotalAmt", Utils.getFormattedDoubleNumber(totalBatch));

                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("App", "DvPayLiteCashAlter");
                                        // SaleAmt and TotalAmt here are the raw double sum of the
                                        // cash and alternate totals, e.g. 10.0 + 5.5 = 15.5. They
                                        // are put as numbers, not passed through
                                        // Utils.getFormattedDoubleNumber like the card amounts.
                                        jsonObject.put("SaleAmt", batchProfiles.getCash_payment().getCash_payment_total()
                                                + batchProfiles.getAlter_payments().getAlter_payment_total());
                                        jsonObject.put("ReturnAmt", "0.00");
                                        jsonObject.put("VoidAmt", "0.00");
                                        jsonObject.put("TotalAmt", batchProfiles.getCash_payment().getCash_payment_total()
                                                + batchProfiles.getAlter_payments().getAlter_payment_total());

                                        localSpinConnector_obj.sendStatusSummaryResp((Activity) context, jsonObjectDvPay, jsonObject);
                                        // spinAcceptFlag is set back to true only after a summary
                                        // response has been handed to the connector. A
                                        // JSONException leaves it unchanged.
                                        preference.putBoolean("spinAcceptFlag", true);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        JSONArray sales = new JSONArray();
                                        JSONArray cashandAmt = new JSONArray();
                                        double totalAmountAll = 0.00;
                                        // cash and alternate payments are numbered from 1, independent of the card sales
                                        int transNumber = 0;
                                        for (int i = 0; i < batchArrayList.size(); i++) {
                                            BatchData SalesList = batchArrayList.get(i);
                                            ArrayList<BatchDetailsData> mTransactionDetailsList = SalesList.getBatch_details();
                                            for (int j = 0; j < mTransactionDetailsList.size(); j++) {
                                                BatchDetailsData model = mTransactionDetailsList.get(j);
                                                JSONObject saleJSONObject = new JSONObject();
                                                // Parsing and re-printing the invoice number drops
                                                // leading zeros, e.g. "000123" is sent as "123". A
                                                // non-numeric invoice number throws, the catch below
                                                // shows the error prompt, and no daily response is
                                                // sent.
                                                saleJSONObject.put("NUM", String.valueOf(Integer.parseInt(model.getInvoiceNumber())));
                                                saleJSONObject.put("TransType", model.getType());
                                                saleJSONObject.put("Amt", Utils.getFormattedDoubleNumber(model.getAmount()));
                                                sales.put(saleJSONObject);
                                            }
                                        }
                                        // Assigns rather than adds, so the cash total replaces the
                                        // 0.00 start and the alternate-payment block below must
                                        // keep running after this one and use +=. With no cash
                                        // transactions the sum holds only alternate payments, e.g.
                                        // 0.00 + 7.50 = 7.50.
                                        if (cashTxnCount > 0) {
                                            totalAmountAll = batchProfiles.getCash_payment().getCash_payment_total();
                                            ArrayList<BatchOthersData> cashPaymentList = batchProfiles.getCash_payment().getData();
                                            for (int k = 0; k < cashPaymentList.size(); k++) {
                                                BatchOthersData otherSales2 = cashPaymentList.get(k);
                                                JSONObject otheruJSONObject2 = new JSONObject();
                                                otheruJSONObject2.put("NUM", transNumber + 1);
                                                otheruJSONObject2.put("TransType", "CASH");
                                                otheruJSONObject2.put("Amt", Utils.getFormattedDoubleNumber(otherSales2.getTotalAmount()));
                                                cashandAmt.put(otheruJSONObject2);
                                                transNumber += 1;
                                            }
                                        }
                                        if (altTxnCount > 0) {
                                            totalAmountAll += batchProfiles.getAlter_payments().getAlter_payment_total();
                                            ArrayList<BatchOthersData> altPaymentList = batchProfiles.getAlter_payments().getData();
                                            for (int k = 0; k < altPaymentList.size(); k++) {
                                                BatchOthersData otherSales1 = altPaymentList.get(k);
                                                JSONObject otheruJSONObject1 = new JSONObject();
                                                otheruJSONObject1.put("NUM", transNumber + 1);
                                                otheruJSONObject1.put("TransType", otherSales1.getTransactionType());
                                                otheruJSONObject1.put("Amt", Utils.getFormattedDoubleNumber(otherSales1.getTotalAmount()));
                                                cashandAmt.put(otheruJSONObject1);
                                                transNumber += 1;
                                            }
                                        }
                                        localSpinConnector_obj.sendStatusDailyResp((Activity) context, sales, cashandAmt, Utils.getFormattedDoubleNumber(totalBatch), Utils.getFormattedDoubleNumber(totalAmountAll));
                                        preference.putBoolean("spinAcceptFlag", true);
                                    } catch (Exception e) {
                                        Utils.logPrint('I', Utils.stackTraceToString(e));
                                        throwErrorMsgWithPrompt(getString(R.string.unabletoprocessreq), Utils.getEnStringResource(context, R.string.unabletoprocessreq));
                                    }
                                }
                            }
                        } else {
                            Utils.logPrint('I', "no txns in batch");
                            throwErrorMsgWithPrompt(UIAmountEntryScreen.this.getString(R.string.no_trans), Utils.getEnStringResource(context, R.string.no_trans));
                        }
                    }
                } catch (Exception e) {
                    // Outside spin mode this failure only shows a toast. In spin mode it also sets
                    // spinAcceptFlag back to true.
                    if (BaseActivity.getSpinMode()) {
                        preference.putBoolean("spinAcceptFlag", true);
                    }
                    Toast.makeText(context, getResources().getString(R.string.unabletoparseresponse), Toast.LENGTH_SHORT).show();
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }

            }
        });

    }

    /**
     * Sums the summary amounts of every profile whose type matches, ignoring case. For example,
     * SALE entries of 10.00 and 5.25 in two profiles give 15.25 before formatting. When nothing
     * matches, the formatted zero is returned.
     */
    private String returnAmountByTransType(ArrayList<BatchData> arrayList, String type) {
        double amt = 0;
        for (int i = 0; i < arrayList.size(); i++) {
            BatchData batchData = arrayList.get(i);
            if (batchData.getBatch_summary().size() > 0) {
                for (int j = 0; j < batchData.getBatch_summary().size(); j++) {
                    BatchSummaryData batchSummaryData = batchData.getBatch_summary().get(j);
                    if (batchSummaryData.getType().equalsIgnoreCase(type))
                        amt += batchSummaryData.getAmount();
                }
            }
        }
        return Utils.getFormattedDoubleNumber(amt);
    }

    /**
     * Adds up the per-profile transaction counts. An empty list gives 0.
     */
    private int getTransactionCount(ArrayList<BatchData> arrayList) {
        int count = 0;
        for (int i = 0; i < arrayList.size(); i++) {
            BatchData batchData = arrayList.get(i);
            count += batchData.getTransaction_no();
        }
        return count;
    }

    /**
     * The sheet is closed before the fetch. Without a network connection no request is made. An
     * empty result shows the no-transactions toast instead of opening the screen.
     */
    private void checkTransactionForTipadjust(boolean passwordProtected) {
        closeFavBottomSheet();
        if (Utils.isNetWorkConnected()) {
            TipAdjustManager.getInstance().getTipAdjustDataFromServer(context, dao, response -> {
                if (response instanceof TransactionFetchModel) {
                    TransactionFetchModel commandTranFetchResp = (TransactionFetchModel) response;
                    if (!new ArrayList<>(commandTranFetchResp.getData()).isEmpty()) {
                        if (passwordProtected) {
                            intentsToPasswordWithConstant(context, "TIP ADJUST", commandTranFetchResp);
                        } else {
                            Intent intent = new Intent(context, UITipAdjustScreen.class);
                            intent.putExtra("intentAdjustTip", commandTranFetchResp);
                            // The result arrives in onActivityResult with request code 2.
                            startActivityForResult(intent, 2);
                        }
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.no_trans_tip), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.unabletoprocessreq), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(context, getResources().getString(R.string.please_check_network_and_try_again), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * When the batch menu is password protected, the password flow receives the batch profiles
     * instead of the batch screen.
     */
    private void intentToNewBatchPage(Context context, BatchProfiles batchProfiles) {
        TransactionManager txnManager = new TransactionManager(context);
        if (txnManager.getInstance(context).menuPasswordProtectionAvailable(transactionInfo, "BATCH")) {
            intentsToPasswordWithConstant(context, "BATCH", batchProfiles);
        } else {
            Intent intent = new Intent(context, UIBatchDataActivity.class);
            intent.putExtra("intentBatch", batchProfiles);
            // The result arrives in onActivityResult with request code 26.
            startActivityForResult(intent, 26);
        }
    }


    /**
     * Three independent lookups each enable or dim one card. The cash card needs EBT enabled, and
     * missing transaction info dims it. A settlement answer that is not a Boolean counts as
     * disabled.
     */
    private void initFavouritesBottomSheet() {

        TransactionManager transactionManager = new TransactionManager(context);

        transactionManager.getInstance(context).getTxnInfo(context, dao, new TransactionManager.onTxnInfoListener() {
            @Override
            public void onDataReceive(TransactionInfo transactionInfo) {

                if (transactionInfo != null) {
                    if (transactionManager.getInstance(context).isEBTEnabled(transactionInfo)) {
                        setAlphaToView(true, cardCash, 1.0f);
                    } else {
                        setAlphaToView(false, cardCash, 0.4f);
                    }
                } else {
                    setAlphaToView(false, cardCash, 0.4f);
                }
            }
        });

        SettlementParamManager.isSettlementEnabled(activity, dao, new SettlementCallBack() {
            @Override
            public void getData(Object object) {
                if (object instanceof Boolean) {
                    settlementEnabled = (boolean) object;
                } else {
                    settlementEnabled = false;
                }
                setAlphaToView(settlementEnabled, cardBatch, settlementEnabled ? 1.0f : 0.4f);
            }
        });


        TipManager.getInstance().getTipDataFromDB(this, dao, new TipPageCallBack() {
            @Override
            public void getData(Object object) {


                // A result that is not a Tip leaves tipAdjustEnabled and the tip card as they
                // were.
                if (object instanceof Tip) {

                    Tip tip = (Tip) object;

                    if (TipManager.getInstance().tipIsAvailable(tip)) {
                        tipAdjustEnabled = true;
                        setAlphaToView(true, cardAdjustTip, 1.0f);
                    } else {
                        tipAdjustEnabled = false;
                        setAlphaToView(false, cardAdjustTip, 0.4f);
                    }
                }

            }
        });
    }


    /**
     * Alpha only changes the look. The boolean alone decides whether the view can be clicked,
     * focused, long-clicked or enabled. Callers pair true with 1.0 and false with 0.4.
     */
    private void setAlphaToView(boolean b, View viewToSet, float f) {
        viewToSet.setAlpha(f);
        viewToSet.setClickable(b);
        viewToSet.setFocusable(b);
        viewToSet.setLongClickable(b);
        viewToSet.setEnabled(b);
    }


    private void openFavBottomSheet() {
        // Only acts when the sheet is not already expanded. In spin mode a slide listener is added
        // on every such open. spinAcceptFlag is cleared before expanding.
        if (favSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            if (getSpinMode()) {
                favSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(View view, int i) {
                    }

                    @Override
                    public void onSlide(View view, float v) {
                        Utils.logPrint('I', "onSlide expand Second:" + v);
                        if (v == 0)
                            SpinAcceptFlag(true);
                        else
                            SpinAcceptFlag(false);
                    }
                });
                if (preference != null) {
                    Utils.logPrint('I', "onSlide outside EXPANDED First:");
                    preference.putBoolean("spinAcceptFlag", false);
                }
            }
            favSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        }

    }

    /**
     * Only acts on an expanded sheet. Unlike opening, this path sets spinAcceptFlag to true
     * without checking spin mode, and it also stops the screen timeout thread.
     */
    private void closeFavBottomSheet() {
        if (favSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            favSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            favSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View view, int i) {
                }

                @Override
                public void onSlide(View view, float v) {
                    if (v == 0)
                        SpinAcceptFlag(true);
                    else
                        SpinAcceptFlag(false);
                }
            });
            SpinAcceptFlag(true);
            stopScreenTimeOutThread();
        }
    }

    private void SpinAcceptFlag(boolean b) {
        Utils.logPrint('I', "onSlide outside SpinAccept Flag:" + b);
        preference.putBoolean("spinAcceptFlag", b);
    }

    @Override
    public void onBackPressed() {
        checkBottomSheetsAreClosed();
    }

    /**
     * Back first collapses an expanded sheet. The activity finishes only when the sheet is not
     * expanded.
     */
    private void checkBottomSheetsAreClosed() {
        if (favSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            favSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.logPrint('I', "amountEntry-ON-DESTROY");
        try {
            Utils.logPrint('I', "onDestroy_status" + onDestroy_status);
            // When the static onDestroy_status is true, the timer and spin-server cleanup is
            // skipped, but the battery receiver below is still unregistered.
            if (!onDestroy_status) {
                if (networkTimer != null) {
                    networkTimer.cancel();
                    networkTimer = null;
                }
                if (getSpinMode()) {
                    isActivityDestroyed = true;
                    localSpinConnector.get().stopServer();
                    if (context != null && context instanceof UIAmountEntryScreen) {
                        // spinBypassFlag keeps spinAcceptFlag from being reset to true on destroy.
                        if (!spinBypassFlag) {
                            Utils.logPrint('I', "spin accept flag true");
                            preference.putBoolean("spinAcceptFlag", true);
                        }
                    }
                }
            }
            if (batteryLevelReceiver != null) {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered. That exception is caught below, and batteryLevelReceiver is then
                // left non-null.
                unregisterReceiver(batteryLevelReceiver);
                Utils.logPrint('E', "battery--un-REGISTER");
                batteryLevelReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        isActivtyForeGround = false;
        MyApplication.activityPaused();
        // spinAcceptFlag is cleared whenever this screen leaves the foreground.
        preference.putBoolean("spinAcceptFlag", false);
        if(pairingEnabledDialog != null)
            pairingEnabledDialog.closePinpadInstructions();

        // The unregister calls are wrapped because unregistering a receiver that is not registered
        // throws IllegalArgumentException. An exception stops the remaining calls in this block.
        try {
            unRegisterInterNetBroadcast();
            unRegisterBatteryReceiver();
            unRegisterLocalBroadcastReceiver();
            enableTagEditTextLayout(false);
        } catch (IllegalArgumentException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

}
