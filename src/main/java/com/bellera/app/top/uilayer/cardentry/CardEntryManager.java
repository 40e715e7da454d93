/*
 * Supports the card-entry step of a payment flow: it picks the amount string for each tender type,
 * tests fee and surcharge conditions, shows timed alerts that report the user's choice through a
 * listener, and calls the reward-pay service for an access token and a BIN surcharge check. Most
 * state lives outside the class, in static BaseActivity getters and setters, the BreakUpManager
 * singleton, the fee manager passed in, CommonAppPreference storage, and the two static log
 * StringBuilders on UICardPresentScreen that most methods append to. The reward-pay calls have an
 * order: checkRewardPayAccessTokenStatus says whether a token is needed, getAccessTokenApi stores
 * the token and its expiry under the preference keys that checkBinInfoAPi then reads, and a
 * "Retry" from checkBinInfoAPi signals an HTTP 401. The dialog methods post their work to the UI
 * thread and return at once. Some choices write back into BaseActivity's summed amount before the
 * listener hears of them.
 */
package com.bellera.app.top.uilayer.cardentry;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.bellera.app.top.R;
import com.bellera.app.top.business.webservice.NetWorkConstants;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.webservice.RetrofitCallBack;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.UIManualKeyEntry;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.fee.FeeCallBack;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.interfaces.StatusListener;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Keeps almost no state of its own beyond the screenTimeOut helper; results depend on what earlier
 * screens stored in BaseActivity's static fields and in the BreakUpManager singleton, so calling
 * these methods out of order can read amounts or codes left over from a previous step.
 */
public class CardEntryManager {

    /**
     * Created lazily by getInstance on its first call and reused afterwards; the constructor is
     * public, so other instances can also exist beside this shared one, each with its own
     * ScreenTimeOut.
     */
    private static CardEntryManager manager;
    /**
     * Source of the countdown timers for the three timed dialogs; the field is package-visible and
     * can be reassigned, so each dialog method recreates it when it finds it null.
     */
    ScreenTimeOut screenTimeOut;
    /**
     * Public result codes for callers; the dialogs in this class pass Constants values, not these
     * fields, to their listeners, so the two sets must not be mixed up when comparing results.
     */
    public final int CANCEL = 1, CONFIRM = 2, TIMEOUT = 3, CANCEL_TRANSACTION = 4;
    /**
     * Block size for encryptDataPadding: padded output lengths are rounded up to a multiple of
     * this value, so changing it changes every padded length.
     */
    int PADDING_MULTIPLE = 8;

    public static CardEntryManager getInstance() {
        if (manager == null)
            manager = new CardEntryManager();
        return manager;
    }

    /**
     * Creates the ScreenTimeOut up front so the dialog methods normally find the field non-null
     * and only need their fallback if it was cleared.
     */
    public CardEntryManager() {
        screenTimeOut = new ScreenTimeOut();
    }

    /**
     * Turns a hex string into text two characters at a time, each pair becoming one char code; for
     * example "4142" gives 0x41 then 0x42, which is "AB". The input must have even length and only
     * hex digits, otherwise reading past the end or Integer.parseInt throws; an empty input
     * returns an empty string.
     */
    public static String getF46(String hex) {
        char[] chars = hex.toCharArray();
        String value = "";

        for (int i = 0; i < chars.length; i += 2) {
            // Joins the characters at i and i + 1; the loop steps by two so pairs never overlap
            // and no character is read twice.
            String str = "" + chars[i] + chars[i + 1];
            int temp = Integer.parseInt(str, 16);
            // Two hex digits give at most 255, so every char produced lies in the range 0 to 255.
            char cc = (char) temp;
            value += cc;
        }

        return value;
    }

    /**
     * The flag means enabled: true makes the view clickable, long-clickable, enabled and fully
     * opaque, while false turns all three off and drops alpha to 0.4 so the view looks dimmed.
     */
    public void disableView(View view, boolean bool) {

        view.setClickable(bool);
        view.setLongClickable(bool);
        view.setAlpha(bool ? 1.0f : 0.4f);
        view.setEnabled(bool);
    }

    /**
     * Returns "01" whenever the fee manager reports a fee as available and "02" otherwise;
     * getProfileNameFromPos compares against the same "01" literal, so both must change together.
     */
    public String getProfileIDFromPos(FeeManager feeManager) {
        return feeManager.feeIsAvailable() ?
                "01" : "02";
    }

    /**
     * Maps the profile code back to a label: "01" gives "With Fee", and any other code, which here
     * can only be "02", gives "Without Fee".
     */
    public String getProfileNameFromPos(FeeManager feeManager) {
        return getProfileIDFromPos(feeManager).equals("01") ?
                "With Fee" : "Without Fee";
    }

    /**
     * Picks the amount string for a debit sale. If the fee applies to debit, the summed amount is
     * used as is; if not, and BreakUpManager has already applied a fee, its total without fee is
     * formatted for display; if no fee was applied, the summed amount is returned unchanged.
     */
    public String getDebitTxnAmount(FeeManager feeManager) {

        return feeManager.feeApplicableForDebit() ?
                BaseActivity.getSummedAmount() :

                BreakUpManager.getInstance().isAlreadyFeeApplied() ?
                        BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalWithOutFee())
                        : BaseActivity.getSummedAmount();
    }

    /**
     * True only when all checks pass: transaction code 1, transaction type 1, fee type "5",
     * response code "05" and a response message equal to "SCHRG N/A ON DC", both compared ignoring
     * case. feeType must be non-null because equals is called on it directly, while the code and
     * message are first screened by Utils.checkStringValue.
     */
    public boolean isSurchargeNATxn(String feeType, String RSPCode, String surchargeNARespMsg) {

        return BaseActivity.getTxnCode() == 1 &&
                BaseActivity.getTransactionType() == 1 &&
                feeType.equals("5") &&
                Utils.checkStringValue(RSPCode) &&
                RSPCode.equalsIgnoreCase("05") &&
                Utils.checkStringValue(surchargeNARespMsg) &&
                surchargeNARespMsg.equalsIgnoreCase("SCHRG N/A ON DC");
    }

    /**
     * Opens a timed dialog offering credit or debit after a surcharge decline and returns without
     * waiting for the answer. The listener later receives one of Constants.TIMEOUT,
     * USER_CHOICE_CREDIT_MODE or USER_CHOICE_DEBIT_MODE, from the timer or from the OK button.
     */
    public void openSurchargeNAAlert(Context context, StatusListener listener) {

        // Each step is appended to both static log buffers on UICardPresentScreen with a trailing
        // ", " separator; the same pattern repeats through the rest of this class.
        UICardPresentScreen.logCatList.append("Opening surcharge not applicable alert window").append(", ");
        UICardPresentScreen.txnFlowLogList.append("Opening surcharge not applicable alert window").append(", ");

        // The context must be an Activity; anything else throws ClassCastException here, before
        // any dialog is built.
        final Activity activity = (Activity) context;
        // Android views may only be touched on the UI thread, so runOnUiThread lets callers on any
        // thread, such as a network callback, open this dialog.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                View customView = activity.getLayoutInflater().inflate(R.layout.decline_txn_reconfirmation_alert, null);

                final AppCompatTextView tvAlertTime = customView.findViewById(R.id.textViewTime);
                AppCompatTextView tvAlertTitle = customView.findViewById(R.id.loa_titleTxt);
                AppCompatTextView tvAlertContent = customView.findViewById(R.id.textViewNAContent);
                RadioButton rbUseCreditCard = customView.findViewById(R.id.creditRB);
                RadioButton rbUseDebitCard = customView.findViewById(R.id.debitRB);
                AppCompatTextView tvAlertTxnAlterMessage = customView.findViewById(R.id.TextViewAlterContent);
                AppCompatTextView tvAlertTxtAmt = customView.findViewById(R.id.aes_textViewAmount);
                LinearLayoutCompat ll_debitInfoll = customView.findViewById(R.id.debitInfoll);
                RadioGroup radioGroup = customView.findViewById(R.id.radioButtonGroup);
                Button btnAlertOK = customView.findViewById(R.id.buttonOk);

                final AlertDialog alertDialog = alertBuilder.create();
                alertDialog.setView(customView);
                // Outside touches do not close the dialog; together with the back-key handling
                // below, OK and the timeout are the only ways it ends.
                alertDialog.setCanceledOnTouchOutside(false);

                // On release of the back key the dialog is marked non-cancelable and false is
                // returned, so the event continues to the dialog's own key handling, which then
                // finds it non-cancelable and leaves it open.
                alertDialog.setOnKeyListener((dialog, keyCode, event) -> {

                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        alertDialog.setCancelable(false);
                    }
                    return false;
                });
                // Recreates the helper if the package-visible field was cleared since
                // construction, so setLifeTimeDialog below never runs on null.
                if (screenTimeOut == null)
                    screenTimeOut = new ScreenTimeOut();

                // setLifeTimeDialog drives the countdown shown in tvAlertTime and runs this
                // callback when time runs out; the returned timer is kept so the OK button can
                // cancel it and stop a late TIMEOUT after a choice.
                final CountDownTimer countDownTimer = screenTimeOut.setLifeTimeDialog(tvAlertTime, millisUntilFinished -> {

                    UICardPresentScreen.logCatList.append("Alert timeout").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Alert timeout").append(", ");

                    // dismiss is wrapped so a failure, for example when the window is already
                    // gone, is only logged and the listener is still told about the timeout.
                    try {
                        alertDialog.dismiss();
                    } catch (Exception e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                    }

                    listener.status(Constants.TIMEOUT);
                });
                tvAlertTitle.setText(context.getResources().getString(R.string.info));
                tvAlertContent.setText(context.getResources().getString(R.string.use_na_debit_card));
                rbUseCreditCard.setText(context.getResources().getString(R.string.use_credit_card));
                rbUseDebitCard.setText(context.getResources().getString(R.string.use_debit_card));
                tvAlertTxnAlterMessage.setText(context.getResources().getString(R.string.yourtransactionamountis));
                // Starts with the full summed amount, matching the credit wording; the radio
                // listener below swaps both texts as the choice changes.
                tvAlertTxtAmt.setText(BaseActivity.getSummedAmount());

                // Only updates the preview; nothing is stored until OK. Credit shows the current
                // summed amount, and any other checked id shows BreakUpManager's total without
                // fee, formatted for display.
                radioGroup.setOnCheckedChangeListener((group, checkedId) -> {

                    // The checked id picks which button's label goes into the log; any id other
                    // than creditRB is logged as the debit choice.
                    UICardPresentScreen.logCatList.append("Action ").append("User choice:").append((checkedId == R.id.creditRB ? rbUseCreditCard : rbUseDebitCard).getText()).append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Action ").append("User choice:").append((checkedId == R.id.creditRB ? rbUseCreditCard : rbUseDebitCard).getText()).append(", ");

                    if (checkedId == R.id.creditRB) {
                        tvAlertTxnAlterMessage.setText(context.getResources().getString(R.string.yourtransactionamountis));
                        tvAlertTxtAmt.setText(BaseActivity.getSummedAmount());
                    } else {
                        tvAlertTxnAlterMessage.setText(context.getResources().getString(R.string.new_txn_amt_is));
                        tvAlertTxtAmt.setText(BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalWithOutFee()));
                    }
                });

                btnAlertOK.setOnClickListener(v -> {

                    UICardPresentScreen.logCatList.append("Action ").append("OK").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Action ").append("OK").append(", ");

                    if (countDownTimer != null)
                        countDownTimer.cancel();

                    // If neither button is checked, this falls into the debit branch, so pressing
                    // OK with no selection behaves as a debit choice.
                    if (rbUseCreditCard.isChecked()) {
                        listener.status(Constants.USER_CHOICE_CREDIT_MODE);
                    } else {
                        // Debit stores the fee-free total as BaseActivity's summed amount and
                        // clears the not-applicable fees before notifying, so the listener already
                        // sees the reduced amount when it runs.
                        BaseActivity.setSummedAmount(BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalWithOutFee()));
                        BreakUpManager.getInstance().clearNAFees();
                        listener.status(Constants.USER_CHOICE_DEBIT_MODE);
                    }

                    // Dismissed after the listener call, so the listener runs while the dialog is
                    // still on screen.
                    try {
                        alertDialog.dismiss();
                    } catch (Exception e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                    }
                });

                // The transparent window background removes the default dialog frame so only the
                // custom layout is drawn; getWindow is used after create, when the window exists.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                alertDialog.show();
            }
        });
    }

    /**
     * EBT, gift and SensePass amounts are all BreakUpManager's total with tip, formatted by
     * prepareDisplayAmount, so they always agree with one another.
     */
    public String getEbtTxnAmount() {

        return BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalWithTip());
    }

    public String getGiftTxnAmount(FeeManager feeManager) {

        return BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalWithTip());
    }

    public String getSensePassTxnAmount() {

        return BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalWithTip());
    }

    /**
     * Cash uses BreakUpManager's cash total amount instead of the total with tip, so tips and fees
     * follow whatever that total includes.
     */
    public String getCashTxnAmount() {

        return BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getCashTotalAmountMop());
    }

    /**
     * Same timed dialog pattern as openSurchargeNAAlert, but the OK button reports
     * USER_CHOICE_CREDIT_MODE whatever radio button is selected, and a timeout reports
     * Constants.TIMEOUT. The wording depends on from: exactly "DEBIT", case-sensitive, says the
     * fee is not allowed on debit, and any other value describes a discount of the fee amount.
     */
    public void openTCDFeeNAAlert(Context context, String from, StatusListener listener) {

        UICardPresentScreen.logCatList.append("Opening TCD Fee not applicable alert window").append(", ");
        UICardPresentScreen.txnFlowLogList.append("Opening TCD Fee not applicable alert window").append(", ");

        final Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                View customView = activity.getLayoutInflater().inflate(R.layout.fee_removed_alert, null);

                final AppCompatTextView tvAlertTime = customView.findViewById(R.id.fee_rem_textViewTime);
                AppCompatTextView tvAlertTitle = customView.findViewById(R.id.fee_rem_titleTxt);
                AppCompatTextView tvAlertContent = customView.findViewById(R.id.fee_rem_textViewNAContent);
                RadioButton rbUseCreditCard = customView.findViewById(R.id.fee_rem_creditRB);
                RadioButton rbUseDebitCard = customView.findViewById(R.id.fee_rem_debitRB);
                AppCompatTextView tvAlertTxnAlterMessage = customView.findViewById(R.id.fee_rem_TextViewAlterContent);
                AppCompatTextView tvAlertTxtAmt = customView.findViewById(R.id.fee_rem_textViewAmount);
                LinearLayoutCompat ll_fee_rem_debitInfoll = customView.findViewById(R.id.fee_rem_debitInfoll);
                RadioGroup radioGroup = customView.findViewById(R.id.fee_rem_radioButtonGroup);
                Button btnAlertOK = customView.findViewById(R.id.fee_rem_buttonOk);

                final AlertDialog alertDialog = alertBuilder.create();
                alertDialog.setView(customView);
                alertDialog.setCanceledOnTouchOutside(false);

                alertDialog.setOnKeyListener((dialog, keyCode, event) -> {

                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        alertDialog.setCancelable(false);
                    }
                    return false;
                });
                // Same null fallback as in the other dialogs, since the timer below needs the
                // helper.
                if (screenTimeOut == null)
                    screenTimeOut = new ScreenTimeOut();

                final CountDownTimer countDownTimer = screenTimeOut.setLifeTimeDialog(tvAlertTime, millisUntilFinished -> {

                    UICardPresentScreen.logCatList.append("Alert timeout").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Alert timeout").append(", ");

                    try {
                        alertDialog.dismiss();
                    } catch (Exception e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                    }

                    listener.status(Constants.TIMEOUT);
                });
                tvAlertTitle.setText(context.getResources().getString(R.string.info));

                String message = "";
                // A switch on a String calls hashCode on it, so a null from throws
                // NullPointerException inside the UI-thread runnable.
                switch (from) {
                    case "DEBIT":
                        // The total fee is turned into a string and formatted with
                        // Utils.getFormattedStringNumber before it is placed into the string
                        // resource.
                        message = context.getResources().getString(R.string.fee_not_allowed_debit, Utils.getFormattedStringNumber(String.valueOf(BreakUpManager.getInstance().getTotalFee())));
                        break;
                    default:
                        String feeRemAmt = Utils.getFormattedStringNumber(String.valueOf(BreakUpManager.getInstance().getTotalFee()));
                        // For any source other than "DEBIT", the message is set only when the
                        // formatted fee passes Utils.isValidAmount; otherwise the content text
                        // stays empty.
                        if (Utils.isValidAmount(feeRemAmt)) {
                            message = context.getResources().getString(R.string.discount_appied_txn, feeRemAmt);
                        }
                        break;

                }
                tvAlertContent.setText(message);
                rbUseCreditCard.setText(context.getResources().getString(R.string.use_credit_card));
                rbUseDebitCard.setText(context.getResources().getString(R.string.use_debit_card));
                tvAlertTxnAlterMessage.setText(context.getResources().getString(R.string.card_is_charged));
                // Shows the summed amount as it stands; unlike openSurchargeNAAlert, this dialog
                // never changes BaseActivity's amount.
                tvAlertTxtAmt.setText(BaseActivity.getSummedAmount());

                btnAlertOK.setOnClickListener(v -> {

                    UICardPresentScreen.logCatList.append("Action ").append("OK").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Action ").append("OK").append(", ");

                    if (countDownTimer != null)
                        countDownTimer.cancel();

                    // Reported before dismissing, the same order as in openSurchargeNAAlert, so
                    // the listener runs with the dialog still visible.
                    listener.status(Constants.USER_CHOICE_CREDIT_MODE);

                    try {
                        alertDialog.dismiss();
                    } catch (Exception e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                    }
                });

                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                alertDialog.show();
            }
        });
    }

    /**
     * A null fee manager or an empty fee type gives false; otherwise the result is true only for
     * fee type "6", compared ignoring case.
     */
    public boolean isFeeTypeMop(FeeManager feeManager) {
        return feeManager != null &&
                Utils.checkStringValue(feeManager.getFeeType()) &&
                feeManager.getFeeType().equalsIgnoreCase("6");
    }

    //reward pay
    public boolean isRewardPayFeeIsEnabled(String feeType) {
        // Both mode flags are read once from BaseActivity's static state and decide which branch
        // applies.
        boolean isSpinMode = BaseActivity.getSpinMode();
        boolean isPinPadMode = BaseActivity.getPinPadMode();

        // Spin mode without pin-pad mode adds one precondition: if BaseActivity already holds a
        // valid fee amount, the result is false at once; every other case falls to the same
        // fee-type and transaction test below.
        if (isSpinMode && !isPinPadMode) { //code for spin mode
            if (Utils.isValidAmount(BaseActivity.getFeeAmount())) {
                return false;
            } else {
                // True only for fee type "5" with transaction type 1 and transaction code 1 or 4;
                // a null or empty feeType is rejected first by Utils.checkStringValue, so equals
                // never runs on null.
                return Utils.checkStringValue(feeType)
                        && feeType.equals("5")
                        && BaseActivity.getTransactionType() == 1
                        && (BaseActivity.getTxnCode() == 1 || BaseActivity.getTxnCode() == 4);
            }
        } else {
            return Utils.checkStringValue(feeType)
                    && feeType.equals("5")
                    && BaseActivity.getTransactionType() == 1
                    && (BaseActivity.getTxnCode() == 1 || BaseActivity.getTxnCode() == 4);
        }
    }

    /**
     * Builds the credential string, posts it through NetworkCall, and on success stores
     * access_token and .expires in CommonAppPreference under the keys that checkBinInfoAPi and
     * checkRewardPayAccessTokenStatus read. The listener gets "Success", the server's
     * error_description when one is present, "Failure", or on transport failure the String error
     * passed through as is.
     */
    public void getAccessTokenApi(Context context, DAO dao, FeeManager feeManager, CardEntryListener cardEntryListener) {

        UICardPresentScreen.logCatList.append("Getting access token via webservice").append(", ");
        UICardPresentScreen.txnFlowLogList.append("Getting access token via webservice").append(", ");

        // getAccessTokenRequest calls its listener directly, so the network request starts before
        // this method returns.
        getAccessTokenRequest(feeManager, new StatusListener() {
            @Override
            public void status(Object object) {
                String request = (String) object;

                new NetworkCall().getInstance(context).getRewardPayAccessToken(
                        context, dao, request, new RetrofitCallBack() {
                            @Override
                            public void onSuccess(int responseCode, Object respObj) {

                                // Anything other than a Retrofit Response on the success path is
                                // treated as a failure.
                                if (respObj instanceof Response) {
                                    Response response = ((Response) respObj);
                                    if (response.body() != null) {
                                        try {
                                            // ResponseBody.string reads and consumes the stream,
                                            // so the body can be read only once; a non-JSON body
                                            // throws and ends in the catch.
                                            JSONObject responseJObj = new JSONObject(((ResponseBody) response.body()).string());

                                            if (responseJObj.has("access_token")) {
                                                UICardPresentScreen.logCatList.append("Access token Received").append(", ");
                                                UICardPresentScreen.txnFlowLogList.append("Access token Received").append(", ");
                                                CommonAppPreference cap = new CommonAppPreference(context);
                                                // The token is written before the expiry is read;
                                                // getString(".expires") throws if that key is
                                                // missing, which reaches the catch and reports
                                                // "Failure" even though the new token is already
                                                // stored.
                                                cap.putString("rewardPayAccessToken", responseJObj.getString("access_token"));
                                                cap.putString("rewardPayAccessTokenExpireDate", responseJObj.getString(".expires"));
                                                cardEntryListener.getData("Success");

                                            } else {
                                                UICardPresentScreen.logCatList.append("Access token key not found").append(", ");
                                                UICardPresentScreen.txnFlowLogList.append("Access token key not found").append(", ");
                                                // optString returns an empty string when the key is
                                                // absent, which checkStringValue rejects, so the
                                                // generic "Failure" is sent instead.
                                                String errorMessage = responseJObj.optString("error_description");

                                                if (Utils.checkStringValue(errorMessage)) {
                                                    UICardPresentScreen.logCatList.append("Error message:").append(errorMessage).append(", ");
                                                    UICardPresentScreen.txnFlowLogList.append("Error message:").append(errorMessage).append(", ");
                                                    cardEntryListener.getData(errorMessage);
                                                } else {
                                                    cardEntryListener.getData("Failure");
                                                }
                                            }

                                        } catch (Exception e) {
                                            UICardPresentScreen.logCatList.append("Exception occurred:").append(e).append(", ");
                                            UICardPresentScreen.txnFlowLogList.append("Exception occurred:").append(e).append(", ");
                                            Utils.logPrint('E', Utils.stackTraceToString(e));
                                            cardEntryListener.getData("Failure");
                                        }

                                    } else if (response.errorBody() != null) {
                                        try {
                                            JSONObject errorResponseJsonObj = new JSONObject(response.errorBody().string());
                                            // Only logCatList receives the raw error JSON; the
                                            // flow log gets just the summary lines that follow.
                                            UICardPresentScreen.logCatList.append("Response:").append(errorResponseJsonObj).append(", ");

                                            UICardPresentScreen.logCatList.append("Error Response received").append(", ");
                                            UICardPresentScreen.txnFlowLogList.append("Error Response received").append(", ");
                                            String errorMessage = errorResponseJsonObj.optString("error_description");

                                            if (Utils.checkStringValue(errorMessage)) {
                                                UICardPresentScreen.logCatList.append("Error message:").append(errorMessage).append(", ");
                                                UICardPresentScreen.txnFlowLogList.append("Error message:").append(errorMessage).append(", ");
                                                cardEntryListener.getData(errorMessage);
                                            } else {
                                                cardEntryListener.getData("Failure");
                                            }

                                        } catch (Exception e) {
                                            UICardPresentScreen.logCatList.append("Exception occurred:").append(e).append(", ");
                                            UICardPresentScreen.txnFlowLogList.append("Exception occurred:").append(e).append(", ");
                                            Utils.logPrint('E', Utils.stackTraceToString(e));
                                            cardEntryListener.getData("Failure");
                                        }
                                    } else {
                                        // Neither a body nor an error body: the HTTP status
                                        // message is logged and the request fails.
                                        UICardPresentScreen.logCatList.append("Response:").append(response.message()).append(", ");
                                        UICardPresentScreen.txnFlowLogList.append("Response:").append(response.message()).append(", ");
                                        cardEntryListener.getData("Failure");
                                    }
                                } else {
                                    UICardPresentScreen.logCatList.append("Response failed").append(", ");
                                    UICardPresentScreen.txnFlowLogList.append("Response failed").append(", ");
                                    cardEntryListener.getData("Failure");
                                }
                            }

                            @Override
                            public void onFailure(int responseCode, Object respObj) {
                                // A String failure object is forwarded verbatim, so the listener
                                // can receive arbitrary text besides "Success" and "Failure".
                                if (respObj instanceof String) {
                                    String errorMessage = (String) respObj;
                                    UICardPresentScreen.logCatList.append("Response failed, message:").append(errorMessage).append(", ");
                                    UICardPresentScreen.txnFlowLogList.append("Response failed, message:").append(errorMessage).append(", ");
                                    cardEntryListener.getData(errorMessage);
                                } else {
                                    UICardPresentScreen.logCatList.append("Response failed").append(", ");
                                    UICardPresentScreen.txnFlowLogList.append("Response failed").append(", ");
                                    cardEntryListener.getData("Failure");
                                }
                            }
                        });
            }
        });
    }

    /**
     * Asks the service whether a surcharge applies to the card's BIN, using the stored access
     * token. On success the listener gets a Boolean taken from Info.IsSurcharge; "Retry" means an
     * HTTP 401; every other outcome is "Failure" or a transport error string, and nearly every
     * failure also sends an AsosManager report tagged RewardPayTxnFail.
     */
    public void checkBinInfoAPi(
            Context context, DAO dao,
            boolean isBinAlreadyChecked,
            int requiredPrecision,
            CardEntryListener cardEntryListener) {

        UICardPresentScreen.logCatList.append("Checking bin via webservice").append(", ");
        UICardPresentScreen.txnFlowLogList.append("Checking bin via webservice").append(", ");

        CommonAppPreference cap = new CommonAppPreference(context);
        // A missing token is read as an empty string and still sent with the request.
        String tokenToCheckBin = cap.getString("rewardPayAccessToken", "");

        String binNumber;
        Utils.logPrint('I', "precision--" + requiredPrecision);
        Utils.logPrint('I', "reSendBin--" + isBinAlreadyChecked);

        // On the retry pass with a positive precision, the BIN is cut from track 2 data when
        // present, otherwise from the masked PAN, at the length the server asked for; on the first
        // pass it comes from the masked PAN with every "F" removed, or from an empty string when
        // no PAN is stored.
        if (isBinAlreadyChecked && requiredPrecision > 0) {
            String cardNumber;
            if (Utils.checkStringValue(BaseActivity.getTrack2Data()))
                cardNumber = BaseActivity.getTrack2Data();
            else
                cardNumber = BaseActivity.getCardMaskPan();
            binNumber = Utils.getBinNumberWithIndex(cardNumber, requiredPrecision);
        } else
            binNumber = Utils.getBinNumber(Utils.checkStringValue(BaseActivity.getCardMaskPan()) ?
                    BaseActivity.getCardMaskPan().replaceAll("F", "")
                    : "");
        Utils.logPrint('I', "binNumber--" + binNumber);
        // Only the derived BIN goes into the logs under the "Mask PAN:" label, not the full card
        // number.
        UICardPresentScreen.logCatList.append("Mask PAN:").append(binNumber).append(", ");
        UICardPresentScreen.txnFlowLogList.append("Mask PAN:").append(binNumber).append(", ");

        // A null or empty BIN skips the network call entirely and fails at the end of this method.
        if (Utils.checkStringValue(binNumber)) {

            new NetworkCall().getInstance(context)
                    .checkRewardPayBinInfo(
                            context, dao, tokenToCheckBin,
                            binNumber, 4,
                            true,
                            new RetrofitCallBack() {
                                @Override
                                public void onSuccess(int responseCode, Object respObj) {

                                    if (respObj instanceof Response) {
                                        Response response = ((Response) respObj);
                                        Utils.logPrint('I', "Response: " + response.message());
                                        if (response.body() != null) {
                                            try {

                                                JSONObject responseJObj = new JSONObject(((ResponseBody) response.body()).string());
                                                UICardPresentScreen.logCatList.append("Response:").append(responseJObj).append(", ");

                                                // Three reply shapes are handled: an Info object
                                                // carrying IsSurcharge, a Msg asking for more
                                                // precision, or anything else, which fails and is
                                                // reported.
                                                if (responseJObj.has("Info")) {

                                                    JSONObject infoJObj = responseJObj.optJSONObject("Info");

                                                    // optJSONObject returns null when Info exists but is
                                                    // not an object, which sends control into the same
                                                    // Msg handling used when Info is absent.
                                                    if (infoJObj != null) {
                                                        //surcharge applied when IsSurcharge true else surcharge not applied
                                                        boolean isSurchargeApplicable = infoJObj.getBoolean("IsSurcharge");

                                                        String status = isSurchargeApplicable ? "surcharge applicable" : "surcharge not applicable";
                                                        UICardPresentScreen.logCatList.append("<b>Status:</b>").append(status).append(", ");
                                                        UICardPresentScreen.txnFlowLogList.append("<b>Status:</b>").append(status).append(", ");

                                                        // Unlike every other outcome this passes a Boolean,
                                                        // so listeners must check the type of the data they
                                                        // receive before treating it as a String.
                                                        cardEntryListener.getData(isSurchargeApplicable);

                                                    } else {
                                                        if (responseJObj.has("Msg")) {
                                                            String msg = responseJObj.optString("Msg");
                                                            UICardPresentScreen.logCatList.append("Bin info object not found, Message:").append(msg).append(", ");
                                                            UICardPresentScreen.txnFlowLogList.append("Bin info object not found, Message:").append(msg).append(", ");

                                                            // A Msg containing
                                                            // NetWorkConstants.requiredPrecision asks for a
                                                            // longer BIN; the new length is read from the
                                                            // NetWorkConstants.precision key, and optInt gives 0
                                                            // when that key is absent, which blocks the retry.
                                                            if (msg.contains(NetWorkConstants.requiredPrecision)) {
                                                                int newPrecision = responseJObj.optInt(NetWorkConstants.precision);
                                                                UICardPresentScreen.logCatList.append("Precision: ").append(newPrecision).append(", ").append("AlreadyReCheckedBin: ").append(isBinAlreadyChecked).append(", ");
                                                                UICardPresentScreen.txnFlowLogList.append("Precision: ").append(newPrecision).append(", ").append("AlreadyReCheckedBin: ").append(isBinAlreadyChecked).append(", ");
                                                                // Retries at most once, because the recursive call
                                                                // passes isBinAlreadyChecked as true. Example: a
                                                                // first call with false and 0 gets precision 8 back
                                                                // and recurses with true and 8, which rebuilds an
                                                                // 8-digit BIN; if that reply asks for precision
                                                                // again, this test is false and the check fails.
                                                                if (!isBinAlreadyChecked && newPrecision > 0) {
                                                                    UICardPresentScreen.logCatList.append("ReChecking Bin").append(", ");
                                                                    UICardPresentScreen.txnFlowLogList.append("ReChecking Bin").append(", ");

                                                                    String asosMsg = "Status: " + "Bin check failed first time. message:" + responseJObj;
                                                                    // The first failure is still reported through
                                                                    // AsosManager before the retry, with the whole
                                                                    // response JSON in the message.
                                                                    AsosManager.getInstance().sendDefaultSos(context, dao, "RewardPayTxnFail", asosMsg);
                                                                    checkBinInfoAPi(context, dao, true, newPrecision, cardEntryListener);
                                                                } else {
                                                                    UICardPresentScreen.logCatList.append("<b>Status:</b>Bin check failed").append(", ");
                                                                    UICardPresentScreen.txnFlowLogList.append("<b>Status:</b>Bin check failed").append(", ");
                                                                    String asosMsg = "Status: " + "Bin check failed. message:" + msg;
                                                                    AsosManager.getInstance().sendDefaultSos(context, dao, "RewardPayTxnFail", asosMsg);
                                                                    cardEntryListener.getData("Failure");
                                                                }
                                                            } else {
                                                                UICardPresentScreen.logCatList.append("<b>Status:</b>Bin check failed").append(", ");
                                                                UICardPresentScreen.txnFlowLogList.append("<b>Status:</b>Bin check failed").append(", ");
                                                                String asosMsg = "Status: " + "Bin check failed. message:" + msg;
                                                                AsosManager.getInstance().sendDefaultSos(context, dao, "RewardPayTxnFail", asosMsg);
                                                                cardEntryListener.getData("Failure");
                                                            }
                                                        } else {
                                                            UICardPresentScreen.logCatList.append("Bin info object not found").append(", ");
                                                            UICardPresentScreen.txnFlowLogList.append("Bin info object not found").append(", ");
                                                            UICardPresentScreen.logCatList.append("<b>Status:</b>Bin check failed").append(", ");
                                                            UICardPresentScreen.txnFlowLogList.append("<b>Status:</b>Bin check failed").append(", ");
                                                            String asosMsg = "Status: " + "Bin check failed. " +
                                                                    "Reason: " +
                                                                    "Bin info object not received from server.";
                                                            AsosManager.getInstance().sendDefaultSos(context, dao, "RewardPayTxnFail", asosMsg);
                                                            cardEntryListener.getData("Failure");
                                                        }
                                                    }

                                                } else {
                                                    // Same precision-retry logic as the branch where
                                                    // Info is not an object; the two copies must be kept
                                                    // in step when either changes.
                                                    if (responseJObj.has("Msg")) {
                                                        String msg = responseJObj.optString("Msg");
                                                        UICardPresentScreen.logCatList.append("Bin info object not found, Message:").append(msg).append(", ");
                                                        UICardPresentScreen.txnFlowLogList.append("Bin info object not found, Message:").append(msg).append(", ");

                                                        if (msg.contains(NetWorkConstants.requiredPrecision)) {
                                                            int newPrecision = responseJObj.optInt(NetWorkConstants.precision);
                                                            UICardPresentScreen.logCatList.append("Precision: ").append(newPrecision).append(", ").append("AlreadyReCheckedBin: ").append(isBinAlreadyChecked).append(", ");
                                                            UICardPresentScreen.txnFlowLogList.append("Precision: ").append(newPrecision).append(", ").append("AlreadyReCheckedBin: ").append(isBinAlreadyChecked).append(", ");
                                                            // As above, the retry only happens on the first pass
                                                            // and only with a positive precision from the reply.
                                                            if (!isBinAlreadyChecked && newPrecision > 0) {
                                                                UICardPresentScreen.logCatList.append("ReChecking Bin").append(", ");
                                                                UICardPresentScreen.txnFlowLogList.append("ReChecking Bin").append(", ");

                                                                String asosMsg = "Status: " + "Bin check failed first time. message:" + responseJObj;
                                                                AsosManager.getInstance().sendDefaultSos(context, dao, "RewardPayTxnFail", asosMsg);
                                                                checkBinInfoAPi(context, dao, true, newPrecision, cardEntryListener);
                                                            } else {
                                                                UICardPresentScreen.logCatList.append("<b>Status:</b>Bin check failed").append(", ");
                                                                UICardPresentScreen.txnFlowLogList.append("<b>Status:</b>Bin check failed").append(", ");
                                                                String asosMsg = "Status: " + "Bin check failed. message:" + msg;
                                                                AsosManager.getInstance().sendDefaultSos(context, dao, "RewardPayTxnFail", asosMsg);
                                                                cardEntryListener.getData("Failure");
                                                            }
                                                        } else {
                                                            UICardPresentScreen.logCatList.append("<b>Status:</b>Bin check failed").append(", ");
                                                            UICardPresentScreen.txnFlowLogList.append("<b>Status:</b>Bin check failed").append(", ");
                                                            String asosMsg = "Status: " + "Bin check failed. message:" + msg;
                                                            AsosManager.getInstance().sendDefaultSos(context, dao, "RewardPayTxnFail", asosMsg);
                                                            cardEntryListener.getData("Failure");
                                                        }
                                                    } else {
                                                        UICardPresentScreen.logCatList.append("Bin info object not found").append(", ");
                                                        UICardPresentScreen.txnFlowLogList.append("Bin info object not found").append(", ");
                                                        UICardPresentScreen.logCatList.append("<b>Status:</b>Bin check failed").append(", ");
                                                        UICardPresentScreen.txnFlowLogList.append("<b>Status:</b>Bin check failed").append(", ");
                                                        String asosMsg = "Status: " + "Bin check failed. " +
                                                                "Reason: " +
                                                                "Bin info object not received from server.";
                                                        AsosManager.getInstance().sendDefaultSos(context, dao, "RewardPayTxnFail", asosMsg);
                                                        cardEntryListener.getData("Failure");
                                                    }
                                                }
                                            } catch (Exception e) {
                                                // Parse and key errors from any branch above end
                                                // here, and the exception text goes into the
                                                // AsosManager report.
                                                UICardPresentScreen.logCatList.append("Exception occurred:").append(e).append(", ");
                                                UICardPresentScreen.txnFlowLogList.append("Exception occurred:").append(e).append(", ");
                                                String asosMsg = "Status: " + "Bin check failed. " +
                                                        "Exception occurred: " +
                                                        e.getLocalizedMessage();
                                                AsosManager.getInstance().sendDefaultSos(context, dao, "RewardPayTxnFail", asosMsg);
                                                Utils.logPrint('E', Utils.stackTraceToString(e));
                                                cardEntryListener.getData("Failure");
                                            }
                                        } else if (response.errorBody() != null) { //token expire
                                            UICardPresentScreen.logCatList.append("Error Response received, Resp code:").append(response.code()).append(", ");
                                            UICardPresentScreen.txnFlowLogList.append("Error Response received, Resp code:").append(response.code()).append(", ");
                                            // Only HTTP 401 maps to "Retry", and it sends no
                                            // AsosManager report; every other error code is
                                            // reported and fails.
                                            if (response.code() == 401) {
                                                UICardPresentScreen.logCatList.append("Token Expired, Renewing token").append(", ");
                                                UICardPresentScreen.txnFlowLogList.append("Token Expired, Renewing token").append(", ");
                                                cardEntryListener.getData("Retry");
                                            } else {
                                                String asosMsg = "Error Response received, " +
                                                        "respCode: " + response.code();
                                                AsosManager.getInstance().sendDefaultSos(context, dao, "RewardPayTxnFail", asosMsg);
                                                cardEntryListener.getData("Failure");
                                            }
                                        } else {
                                            // Neither a body nor an error body: the HTTP status
                                            // message is reported and the check fails.
                                            UICardPresentScreen.logCatList.append("Error Response received, Message:").append(response.message()).append(", ");
                                            UICardPresentScreen.txnFlowLogList.append("Error Response received, Message:").append(response.message()).append(", ");
                                            String asosMsg = "Error Response received, " +
                                                    "Message: " +response.message();
                                            AsosManager.getInstance().sendDefaultSos(context, dao, "RewardPayTxnFail", asosMsg);
                                            cardEntryListener.getData("Failure");
                                        }
                                    } else {
                                        UICardPresentScreen.logCatList.append("Response failed").append(", ");
                                        UICardPresentScreen.txnFlowLogList.append("Response failed").append(", ");
                                        String asosMsg = "Response object not found, " +
                                                "Didn't received proper response.";
                                        AsosManager.getInstance().sendDefaultSos(context, dao, "RewardPayTxnFail", asosMsg);
                                        cardEntryListener.getData("Failure");
                                    }
                                }

                                @Override
                                public void onFailure(int responseCode, Object respObj) {
                                    // A String error is both reported and forwarded as is, so this
                                    // listener can also receive text other than the fixed results.
                                    if (respObj instanceof String) {
                                        String errorMessage = (String) respObj;
                                        UICardPresentScreen.logCatList.append("Response failed, message:").append(errorMessage).append(", ");
                                        UICardPresentScreen.txnFlowLogList.append("Response failed, message:").append(errorMessage).append(", ");
                                        String asosMsg = "Response failed, " +
                                                "message: " +errorMessage;
                                        AsosManager.getInstance().sendDefaultSos(context, dao, "RewardPayTxnFail", asosMsg);
                                        cardEntryListener.getData(errorMessage);
                                    } else {
                                        UICardPresentScreen.logCatList.append("Response failed").append(", ");
                                        UICardPresentScreen.txnFlowLogList.append("Response failed").append(", ");
                                        String asosMsg = "Error response object not found. " +
                                                "Didn't received proper response";
                                        AsosManager.getInstance().sendDefaultSos(context, dao, "RewardPayTxnFail", asosMsg);
                                        cardEntryListener.getData("Failure");
                                    }
                                }
                            });
        } else {
            // Reached when no BIN could be derived, for example when no masked PAN is stored on
            // the first pass.
            UICardPresentScreen.logCatList.append("Null bin number").append(", ");
            UICardPresentScreen.txnFlowLogList.append("Null bin number").append(", ");
            AsosManager.getInstance().sendDefaultSos(context, dao, "RewardPayTxnFail", "Bin number not found.");
            cardEntryListener.getData("Failure");
        }
    }

    /**
     * Builds username, password and grant_type pairs joined by "&" in that order and passes the
     * result to the listener synchronously. Values are appended without URL encoding, so they must
     * not contain "&" or "=".
     */
    private void getAccessTokenRequest(FeeManager feeManager, StatusListener statusListener) {

        final StringBuilder sb = new StringBuilder();
        sb.append("username");
        sb.append("=");
        sb.append(feeManager.getUserName());
        sb.append("&");

        sb.append("password");
        sb.append("=");
        sb.append(feeManager.getPassword());
        sb.append("&");

        sb.append("grant_type");
        sb.append("=");
        sb.append(feeManager.getGrantType());

        statusListener.status(sb.toString());
    }

    /**
     * Shows the reward-pay confirmation with texts filled by setApplicableData; the listener gets
     * "confirm", "cancelled" or Constants.TIMEOUT. When a surcharge applies, setApplicableData
     * writes the surcharged total into BaseActivity's summed amount, and pressing Cancel here does
     * not put the old value back.
     */
    public void showRewardPayDetailsAlert(
            Context context,
            boolean isSurchargeApplicable,
            FeeManager feeManager,
            CardEntryListener listener) {

        UICardPresentScreen.logCatList.append("Opening Reward Pay confirmation alert window").append(", ");
        UICardPresentScreen.txnFlowLogList.append("Opening Reward Pay confirmation alert window").append(", ");
        final Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                LayoutInflater layoutInflater = activity.getLayoutInflater();
                final View dialogCustomView = layoutInflater.inflate(R.layout.alert_surharge_payment, null);

                final AppCompatTextView textViewMessage = dialogCustomView.findViewById(R.id.textViewNAMessage);
                final AppCompatTextView textViewAmount = dialogCustomView.findViewById(R.id.textViewAmount);
                final AppCompatTextView tv_cancel = dialogCustomView.findViewById(R.id.textViewCancel);
                final AppCompatTextView tv_confirm = dialogCustomView.findViewById(R.id.textViewConfirm);
                final AppCompatTextView textViewTime = dialogCustomView.findViewById(R.id.textViewTime);
                final AppCompatTextView textViewDisclaimer = dialogCustomView.findViewById(R.id.textViewDisclaimer);

                // Fills the texts before the dialog is created; the views are captured by
                // reference, so the fee callback updates them whenever it runs.
                setApplicableData(context, isSurchargeApplicable,
                        textViewMessage,
                        textViewAmount,
                        textViewDisclaimer,
                        feeManager);

                final AlertDialog alertDialog = alertBuilder.create();
                alertDialog.setView(dialogCustomView);
                alertDialog.setCanceledOnTouchOutside(false);

                // Back-key release marks the dialog non-cancelable, so Confirm, Cancel and the
                // timeout are the only exits.
                alertDialog.setOnKeyListener((dialog, keyCode, event) -> {

                    if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == android.view.KeyEvent.ACTION_UP) {
                        alertDialog.setCancelable(false);
                    }
                    return false;
                });
                if (screenTimeOut == null)
                    screenTimeOut = new ScreenTimeOut();

                // The kept timer is cancelled by either button so a timeout cannot follow a choice
                // the user already made.
                final CountDownTimer countDownTimer = screenTimeOut.setLifeTimeDialog(textViewTime, millisUntilFinished -> {

                    UICardPresentScreen.logCatList.append("Alert timeout").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Alert timeout").append(", ");

                    try {
                        alertDialog.dismiss();
                    } catch (Exception e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                    }
                    // The timeout is sent through the same getData channel as the button results,
                    // as Constants.TIMEOUT.
                    listener.getData(Constants.TIMEOUT);
                });
                tv_confirm.setOnClickListener(v -> {

                    UICardPresentScreen.logCatList.append("Action ").append("Confirm").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Action ").append("Confirm").append(", ");
                    // Logs BaseActivity's summed amount, which setApplicableData may already have
                    // replaced with the surcharged total.
                    UICardPresentScreen.logCatList.append("Confirmed amount:").append(BaseActivity.getSummedAmount()).append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Confirmed amount:").append(BaseActivity.getSummedAmount()).append(", ");

                    if (countDownTimer != null)
                        countDownTimer.cancel();

                    // The listener is called before dismiss; the isShowing check avoids dismissing
                    // a dialog that is already closed.
                    listener.getData("confirm");

                    try {
                        if (alertDialog.isShowing())
                            alertDialog.dismiss();
                    } catch (Exception e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                    }
                });
                tv_cancel.setOnClickListener(v -> {

                    UICardPresentScreen.logCatList.append("Action ").append("Cancel").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Action ").append("Cancel").append(", ");

                    if (countDownTimer != null)
                        countDownTimer.cancel();

                    // Cancel only notifies the listener; any amount change made by
                    // setApplicableData stays in place.
                    listener.getData("cancelled");

                    try {
                        if (alertDialog.isShowing())
                            alertDialog.dismiss();
                    } catch (Exception e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                    }
                });

                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                alertDialog.show();
            }
        });
    }

    /**
     * With a surcharge, asks BreakUpManager to calculate the credit card fee and, inside its
     * callback, shows the label plus fee, stores the new total as BaseActivity's summed amount and
     * sets the disclaimer. Without one, it shows the existing summed amount reformatted and hides
     * the disclaimer.
     */
    private void setApplicableData(
            Context context,
            boolean isSurchargeApplicable,
            AppCompatTextView textViewMessage,
            AppCompatTextView textViewAmount,
            AppCompatTextView textViewDisclaimer,
            FeeManager feeManager) {

        if (isSurchargeApplicable) {
            BreakUpManager.getInstance().calculateCreditCardFee(feeManager, new FeeCallBack() {
                @Override
                public Object getData(Object data) {

                    // A missing label becomes an empty string, so the message then starts directly
                    // with the amount.
                    String labelText = Utils.checkStringValue(feeManager.getLabelText()) ? feeManager.getLabelText() : "";
                    // The fee shown is read from BaseActivity.getFeeAmount, not from the
                    // callback's data argument, and parsed to a double for formatting.
                    String displaySurchargeAmt =
                            BreakUpManager.getInstance().prepareDisplayAmount(
                                    Utils.getDoubleValue(BaseActivity.getFeeAmount()));
                    textViewMessage.setText(labelText + displaySurchargeAmt
                            + " is Applicable." + " \n" + "Your new transaction amount is");

                    String displayNewTxnAmount =
                            BreakUpManager.getInstance().prepareDisplayAmount(
                                    BreakUpManager.getInstance().getTotalAmount());
                    // The surcharged total replaces the summed amount used by later steps before
                    // the user has confirmed anything.
                    BaseActivity.setSummedAmount(displayNewTxnAmount);
                    textViewAmount.setText(displayNewTxnAmount);

                    boolean isDisclaimerLabelEnable = feeManager.isShowDisclaimerForRP();
                    // The disclaimer appears only when the fee manager enables it for reward pay;
                    // otherwise the view is hidden.
                    if (isDisclaimerLabelEnable) {
                        String disclaimerText = BaseActivity.getAppliedFeeForDisclaimer();
                        String disclaimerLabel = feeManager.getDisclaimerTextForRewardPay();
                        disclaimerText = Utils.checkStringValue(disclaimerText) ? disclaimerText : "";
                        // A missing label blanks the whole disclaimer text even when an applied
                        // fee exists; the view then shows the disclaimer resource followed by ": "
                        // alone.
                        disclaimerLabel = Utils.checkStringValue(disclaimerLabel) ? disclaimerLabel + " " + disclaimerText : "";

                        textViewDisclaimer.setVisibility(View.VISIBLE);
                        textViewDisclaimer.setText(context.getResources().getString(R.string.disclaimer) + ": " + disclaimerLabel);
                    } else {
                        textViewDisclaimer.setVisibility(View.GONE);
                    }
                    return null;
                }
            });

        } else {
            textViewMessage.setText(context.getResources().getString(R.string.yourtransactionamountis));
            // The summed amount is parsed to a double and formatted again by prepareDisplayAmount,
            // so the display form matches the surcharge branch.
            String txnAmount = BreakUpManager.getInstance().prepareDisplayAmount(
                    Utils.getDoubleValue(BaseActivity.getSummedAmount()));
            textViewAmount.setText(txnAmount);
            textViewDisclaimer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when a new token must be fetched: a null context, no stored token, or an expiry
     * that isTokenExpired judges past or unreadable. It returns false only for a stored token
     * whose expiry still lies ahead.
     */
    public boolean checkRewardPayAccessTokenStatus(Context contextApp, FeeManager feeBean) {

        boolean isTokenNeedsToUpdate = false;

        if (contextApp != null) {
            CommonAppPreference cap = new CommonAppPreference(contextApp);
            String prefAccessToken = cap.getString("rewardPayAccessToken", "");
            String expiredDatePref = cap.getString("rewardPayAccessTokenExpireDate", "");

            if (Utils.checkStringValue(prefAccessToken)) {
                if (isTokenExpired(expiredDatePref)) {
                    isTokenNeedsToUpdate = true;
                    UICardPresentScreen.logCatList.append("Access token expired").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Access token expired").append(", ");
                    Utils.logPrint('E', "Token expired.");
                } else {
                    UICardPresentScreen.logCatList.append("Access token not expired").append(", ");
                    UICardPresentScreen.txnFlowLogList.append("Access token not expired").append(", ");
                    Utils.logPrint('E', "Token NOT expired.");
                }
            } else {
                UICardPresentScreen.logCatList.append("Access token empty").append(", ");
                UICardPresentScreen.txnFlowLogList.append("Access token empty").append(", ");
                Utils.logPrint('E', "Token is empty");
                isTokenNeedsToUpdate = true;
            }
        } else {
            // With no context the preferences cannot be read, so a refresh is requested and logged
            // as an empty token.
            isTokenNeedsToUpdate = true;
            UICardPresentScreen.logCatList.append("Access token empty").append(", ");
            UICardPresentScreen.txnFlowLogList.append("Access token empty").append(", ");
        }

        return isTokenNeedsToUpdate;
    }

    /**
     * Converts the stored GMT expiry to local time with Utils.gmtToLocal, then parses it and
     * Utils.getDateTime with the pattern yyyy-MM-dd HH:mm:ss, so both helpers must produce that
     * format. Any exception counts as expired. Example: expiry 10:00 and now 10:05 makes before
     * true, so the token is expired.
     */
    private boolean isTokenExpired(String prefAccessTokenExpireDate) {

        try {
            Date convertedExpireDate = null;
            Utils.logPrint('E', "expireDate GMT: " + prefAccessTokenExpireDate);

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            convertedExpireDate = formatter.parse(Utils.gmtToLocal(prefAccessTokenExpireDate));

            Utils.logPrint('E', "convertedExpireDate: " + convertedExpireDate);
            if (convertedExpireDate != null) {
                Date currentDate = formatter.parse(Utils.getDateTime());
                Utils.logPrint('E', "currentDate: " + currentDate);

                // before is strict, so an expiry equal to the current second still counts as
                // valid.
                return convertedExpireDate.before(currentDate);
            } else {
                return true;
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return true;
        }
    }

    /**
     * True for transaction type 1 or 2 only when Constants.SIG_LINE equals "2" ignoring case; the
     * constant is read on every call.
     */
    public boolean isSignatureNeeded() {
        return ((BaseActivity.getTransactionType() == 1
                || BaseActivity.getTransactionType() == 2)
                && Constants.SIG_LINE.equalsIgnoreCase("2"));
    }

    /**
     * Besides returning a label, sets BaseActivity's transaction type to 1 in both cases and the
     * title to "REFUND" for code 3 or "SALE" for any other code, so calling it changes shared
     * state.
     */
    public String getStringBasedOnTxnCode() {
        String txnTypeStr;
        switch ((int) BaseActivity.getTxnCode()) {
            case 3:
                txnTypeStr = "CREDIT REFUND";
                BaseActivity.setTransactionType(1);
                BaseActivity.setTransactionTitle("REFUND");
                break;
            default:
                txnTypeStr = "CREDIT SALE";
                BaseActivity.setTransactionType(1);
                BaseActivity.setTransactionTitle("SALE");
                break;
        }
        return txnTypeStr;
    }

    /*
     * Pads the data with 'F' (0x46) bytes up to a multiple of PADDING_MULTIPLE.
     * */
    private byte[] encryptDataPadding(byte[] data, boolean isTrack) {
        // Example: 13 bytes round up to 16; the copy fills bytes 0 to 12 and bytes 13 to 15 keep
        // the pad value. Input already a multiple of 8, such as 16 bytes, comes back as a copy of
        // the same length, and empty input gives an empty array.
        int dataLength = data.length;
        Utils.logPrint('E', "originalData length " + dataLength);
        // Steps one at a time to the next multiple; with PADDING_MULTIPLE at 8 this runs at most
        // seven times.
        while (dataLength % PADDING_MULTIPLE != 0)
            dataLength++;


        Utils.logPrint('E', "After loop dataLength " + dataLength);
        byte[] track1encryptedData = new byte[dataLength];
        // Filling first and copying after means only the tail past data.length keeps the pad byte.
        Arrays.fill(track1encryptedData, (byte) 70);
        System.arraycopy(data, 0, track1encryptedData, 0, data.length);
        return track1encryptedData;
    }

    /**
     * Shows a non-cancellable PopUpDialog with the approval code; the background and OK button are
     * green when BaseActivity's response code is "00" and red otherwise. Only the neutral OK
     * button notifies the listener, with "Success"; the positive and negative handlers only
     * dismiss.
     */
    public void showATxnStatusAlert(Context context, Activity activity, StatusListener listener) {

        // Logs only when the context is one of the two card-entry screens and Utils.isLogRequired
        // is true.
        if (context instanceof UICardPresentScreen || context instanceof UIManualKeyEntry) {
            if (Utils.isLogRequired()) {
                UICardPresentScreen.txnFlowLogList.append("Showing txn status alert").append(", ");
                UICardPresentScreen.logCatList.append("Showing txn status alert").append(", ");
            }
        }

        PopUpDialog popUpDialog = new PopUpDialog(activity);
        context.getResources().getColor(R.color.primary);
        int color;
        // getRSPCode must not return null, because equalsIgnoreCase is called on it directly.
        if (BaseActivity.getRSPCode().equalsIgnoreCase("00"))
            color = context.getResources().getColor(R.color.green_dark);
        else
            color = context.getResources().getColor(R.color.red);

        popUpDialog.setTitle(context.getResources().getString(R.string.txn_sts),
                context.getResources().getColor(R.color.white),
                context.getResources().getColor(R.color.primary));
        popUpDialog.setContent(context.getResources().getString(R.string.txn_sts_approved),
                -1,
                context.getResources().getColor(R.color.white),
                context.getResources().getDimension(com.intuit.sdp.R.dimen._9sdp));
        // The approval code is appended after a space to the resource label.
        popUpDialog.setDescription(context.getResources().getString(R.string.txn_sts_approval_code) + " " + BaseActivity.getAppCode(),
                -1,
                context.getResources().getDimension(com.intuit.sdp.R.dimen._7sdp));
        popUpDialog.setContentPosition(1001);
        popUpDialog.setAlertBackgroundColor(color);
        // The OK button uses the same green or red color as the alert background.
        popUpDialog.setNeuButtonTxt(
                context.getResources().getString(R.string.ok),
                context.getResources().getColor(R.color.white),
                (color));
        popUpDialog.setHighLightNeutralBtn(true);
        popUpDialog.setButtonPosition(1001);
        // Not cancellable, so OK is the way out and the listener is reached only through that
        // button.
        popUpDialog.setCancellable(false);

        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                popUpDialog.dissmissDialog();
            }

            @Override
            public void onNegativeButtonClicked() {

                popUpDialog.dissmissDialog();
            }

            @Override
            public void onNeutralButtonClicked() {

                // Same logging condition as on opening: only the two card-entry screens with
                // logging enabled.
                if (context instanceof UICardPresentScreen || context instanceof UIManualKeyEntry) {

                    if (Utils.isLogRequired()) {
                        UICardPresentScreen.txnFlowLogList.append("Action ").append("OK").append(", ");
                        UICardPresentScreen.logCatList.append("Action ").append("OK").append(", ");
                    }
                }
                // Dismissed before the listener runs, the reverse of the order used by the
                // AlertDialog methods above.
                popUpDialog.dissmissDialog();
                listener.status("Success");
            }
        });

        popUpDialog.showPopUpDialog();

    }

}
