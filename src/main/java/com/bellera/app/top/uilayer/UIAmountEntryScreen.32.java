package com.bellera.app.top.uilayer;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.CountDownTimer;

import com.bellera.app.top.R;
import com.bellera.app.top.business.BLFrameJsonTxnPrint;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.business.webservice.CallBackBaseUrl;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.createstorage.InternalStorageManager;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.uilayer.home.AmountManager;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.reversal.ReversalManager;
import com.bellera.app.top.uilayer.tip.TipManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import java.net.URL;
import java.net.URLConnection;
import org.json.JSONObject;

/**
 * Activity for amount entry that also fills the receipt fields from a stored transaction and runs
 * the countdowns before a reversal starts.
 */
public class UIAmountEntryScreen extends BaseActivity implements MyCallback, onFinalStatusListener, CalculatorFragmentListener {

    Context context = null;
    Activity activity = null;
    DAO dao = null;

    ScreenTimeOut screenTimeOut;

    private ScreenTimer screenTimer = null;

    CommonAppPreference preference;

    CountDownTimer countDownTimer;

    private DeviceProfile deviceProfile = null;

    /**
     * The popup cannot be cancelled, so the operator must press OK. Only the neutral button does
     * anything.
     */
    private void showAlertForHighAmount(String message) {
        PopUpDialog popUpDialog = new PopUpDialog((Activity) context);
        int primaryColor = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        popUpDialog.setTitle(context.getResources().getString(R.string.info), getResources().getColor(R.color.white), primaryColor);
        popUpDialog.setContent(message, getResources().getColor(R.color.black), getResources().getColor(R.color.white));
        popUpDialog.setNeuButtonTxt(context.getResources().getString(R.string.ok), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
        popUpDialog.setAlertBackgroundColor(primaryColor);
        popUpDialog.setHighLightNeutralBtn(true);
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setCancellable(false);
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {

            }

            @Override
            public void onNegativeButtonClicked() {

            }

            @Override

            public void onNeutralButtonClicked() {
                // OK restarts the screen timeout first. In spin mode it also records the
                // acceptance in preferences, then resets the entry state and hides the logo.
                startScreenTimeOutThread(screenTimeOut.SCREEN_TIME_OUT);
                if (getSpinMode()){
                    preference.putBoolean("spinAcceptFlag", true);
                }
                setToDefault();
                displayLogo(false);
            }
        });
        popUpDialog.showPopUpDialog();
    }

    /**
     * The receipt JSON is framed before the pending-transaction check, so any print started there
     * uses the framed data.
     */
    private void setUpAndStartPrint(Receipt receipt, String receivedPrintFormat, Tip data, boolean isSelfCopy) {

        BLFrameJsonTxnPrint.BLFrameJson(receipt, receivedPrintFormat, data, isSelfCopy);

        Utils.logPrint('I',"context:::"+context);
        Utils.logPrint('I',"printFormatResult:::"+null);
        Context context1 = context;
        checkPendingTxnAndPrint(false);

    }

    /**
     * Runs off the main thread. The transaction details are cleared before the pending-transaction
     * check and print.
     */
    public void deleteMerchantcp() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                clearTransactionDetails();
                checkPendingTxnAndPrint(false);
            }
        });
    }

    private void setTransactionData(Transaction selectedTransaction, Tip tip) {

        if (null != selectedTransaction) {

            // Types 2 and 3 force the card type to "DEBIT" and "EBT". All other types use the
            // stored card type.
            if (2 == selectedTransaction.getTxnType())
                setCardType("DEBIT");
            else if (3 == selectedTransaction.getTxnType())
                setCardType("EBT");
            else {
                setCardType(selectedTransaction.getCardType());
            }
            // Only the last four digits of the stored PAN are kept, behind six "x" characters.
            setCardMaskPan("xxxxxx" + Utils.getFourDigitPan(selectedTransaction.getCardMaskPan()));
            // The invoice must be numeric here, because Integer.parseInt throws on any other text.
            if (Utils.checkStringValue(selectedTransaction.getInvoice()))
                setInvoiceNumber(Utils.appendzero(Integer.parseInt(selectedTransaction.getInvoice())));
            setBatchNumber(selectedTransaction.getBatchNumber());

            Utils.logPrint('I',"selectedTransaction.getTxnCode():::"+selectedTransaction.getTxnCode());
            if (selectedTransaction.isVoided()) {
                // Voided transactions take their title from the original transaction code rather
                // than the stored title.
                setTransactionTitle(Utils.setTxnTitleByOldTxn(selectedTransaction.getTxnCode()));
                setVoidStatus(true);
            } else {
                setTransactionTitle(selectedTransaction.getTransactionTitle());
                if (Utils.checkStringValue(selectedTransaction.getVoidFlag())) {
                    if (selectedTransaction.getVoidFlag().equalsIgnoreCase("Y")) {
                        // The "VOID " prefix is added only when the title does not already contain
                        // "VOID", so the title never reads "VOID VOID".
                        if (!selectedTransaction.getTransactionTitle().contains("VOID")) {
                            setTransactionTitle("VOID " + selectedTransaction.getTransactionTitle());
                            setVoidStatus(true);
                        }
                    }
                }
            }

            setTransactionMode(selectedTransaction.getTransactionMode());
            Utils.logPrint('I',"selectedTransaction.getResponseCode():::"+selectedTransaction.getResponseCode());
            Utils.logPrint('I',"selectedTransaction.getRspMsg():::"+selectedTransaction.getRspMsg());

            // A partial approval is recognised by response code "10" or by the message "PARTIAL
            // APPROVAL". The receipt code is then set to "00". The due amount is the gap between
            // the summed and approved amounts. For example, sum 50.00 and amount 30.00 give
            // "20.0", and equal amounts give "0.0".
            if ((Utils.checkStringValue(selectedTransaction.getResponseCode()) && (selectedTransaction.getResponseCode().equalsIgnoreCase("10")))
                    || (Utils.checkStringValue(selectedTransaction.getRspMsg()) && selectedTransaction.getRspMsg().equalsIgnoreCase("PARTIAL APPROVAL"))) {
                setRSPCode("00");
                double dAmount = Utils.getDoubleValue(selectedTransaction.getAmount());
                double dSumAmount = Utils.getDoubleValue(selectedTransaction.getSumAmount());

                setActualAmount(selectedTransaction.getSumAmount());
                setSummedAmount(selectedTransaction.getSumAmount());
                Utils.logPrint('I',"selectedTransaction.isVoided():::"+selectedTransaction.isVoided());
                Utils.logPrint('I',"selectedTransaction.getVoidFlag():::"+selectedTransaction.getVoidFlag());
                if (selectedTransaction.isVoided() || (Utils.checkStringValue(selectedTransaction.getVoidFlag()) && selectedTransaction.getVoidFlag().equalsIgnoreCase("Y"))) {
                    setVoidStatus(true);
                } else {
                    Utils.logPrint('I',"selectedTransaction.getVoidFlag() inside due:::");
                    if (dSumAmount - dAmount > 0) {
                        setDueAmnt(String.valueOf(dSumAmount - dAmount));
                    } else {
                        setDueAmnt(String.valueOf(dAmount - dSumAmount));
                    }
                }

            } else {
                setRSPCode(selectedTransaction.getResponseCode());
                if (Utils.isValidAmount(selectedTransaction.getDueAmount())) {
                    // When a due amount is stored, the amount shown is the summed amount minus the
                    // due amount. For example, sum 100.00 and due 40.00 give 60.00.
                    double dprdAmt = (Utils.getDoubleValue(selectedTransaction.getSumAmount())- Utils.getDoubleValue(selectedTransaction.getDueAmount()));
                    setActualAmount(Utils.getFormattedDoubleNumber(dprdAmt));
                    setSummedAmount(Utils.getFormattedDoubleNumber(dprdAmt));
                } else {
                    if (selectedTransaction.isVoided() || (Utils.checkStringValue(selectedTransaction.getVoidFlag()) && selectedTransaction.getVoidFlag().equalsIgnoreCase("Y"))) {
                        setActualAmount(selectedTransaction.getSumAmount());
                        setVoidStatus(true);
                    } else
                        setActualAmount(selectedTransaction.getAmount());
                    setSummedAmount(selectedTransaction.getSumAmount());
                }
                setDueAmnt(selectedTransaction.getDueAmount());

            }

            setRRNCode(selectedTransaction.getRrnCode());
            setHCN(selectedTransaction.getHCN());
            sethName(selectedTransaction.getCardHolderName());
            setAppCode(selectedTransaction.getAppCode());
            setPinMode(String.valueOf(selectedTransaction.getPinMode()));
            setGiftMode(selectedTransaction.isGift());
            setBalanceAmnt(selectedTransaction.getGiftBalanceAmount());

            // Transactions with code 4 skip the tip, fee, tax, discount and signature-line fields.
            if (selectedTransaction.getTxnCode() != 4) {
                double dTipAmount = 0.0, dAdjTipAmount = 0.0;
                String strTipAmnt = selectedTransaction.getTipAmount();
                String strAdjTipAmnt = selectedTransaction.getAdjustedTip();
                if (Utils.checkStringValue(strTipAmnt)) {
                    if (strTipAmnt.equalsIgnoreCase("0"))
                        dTipAmount = 0;
                    else
                        dTipAmount = Utils.getDoubleValue(strTipAmnt);
                }
                if (Utils.checkStringValue(strAdjTipAmnt)) {
                    if (strAdjTipAmnt.equalsIgnoreCase("0"))
                        dAdjTipAmount = 0;
                    else
                        dAdjTipAmount = Utils.getDoubleValue(strAdjTipAmnt);
                }
                // Tip and adjusted tip are added together. For example, 2.00 + 1.50 gives "3.5".
                // When the sum is a valid amount, it is printed and the blank tip line is turned
                // off.
                double lTipAmount = dTipAmount + dAdjTipAmount;
                if (Utils.isValidAmount(String.valueOf(lTipAmount))) {
                    setTipLine("0");
                    setTipAmount(String.valueOf(lTipAmount));
                } else {
                    // A blank tip line is printed only if tips are enabled with TIP_LINE "1" and
                    // none of the listed types, codes, gift or void states apply. The void flag
                    // must also be present and not "Y", so an empty void flag also gives "0".
                    if (TipManager.getInstance().tipIsAvailable(tip) && Utils.checkStringValue(tip.getTIP_LINE()) && tip.getTIP_LINE().equalsIgnoreCase("1")
                            && selectedTransaction.getTxnType() != 2
                            && selectedTransaction.getTxnType() != 3
                            && selectedTransaction.getTxnCode() != 2
                            && selectedTransaction.getTxnCode() != 3
                            && selectedTransaction.getTxnCode() != 4
                            && !selectedTransaction.isGift()
                            && selectedTransaction.getTxnCode() != 9
                            && !selectedTransaction.isVoided() && Utils.checkStringValue(selectedTransaction.getVoidFlag()) && !selectedTransaction.getVoidFlag().equalsIgnoreCase("Y"))
                        setTipLine("1");
                    else
                        setTipLine("0");
                }

                // For voided transactions the tip amount is cleared, and fee, tax, cash advance
                // and discount fields are left unset.
                if (selectedTransaction.isVoided() || (Utils.checkStringValue(selectedTransaction.getVoidFlag()) && selectedTransaction.getVoidFlag().equalsIgnoreCase("Y")))
                    setTipAmount("");
                else {
                    setFeeAmount(selectedTransaction.getFeeAmount());
                    setCustomFeeLabel(selectedTransaction.getFeeLabel());

                    setLocalTax(selectedTransaction.getLocalTax());
                    setStateTax(selectedTransaction.getStateTax());
                    setLocalTaxLabel(selectedTransaction.getLocalTaxLabel());
                    setStateTaxLabel(selectedTransaction.getStateTaxLabel());


                    setCashAdvance(Utils.checkStringValue(selectedTransaction.getCashAdvanceAmnt()) ? selectedTransaction.getCashAdvanceAmnt() : "");
                    setDiscLabel(Utils.checkStringValue(selectedTransaction.getDiscountLabel()) ? selectedTransaction.getDiscountLabel() : "");
                    setDiscValue(Utils.checkStringValue(selectedTransaction.getDiscount()) ? selectedTransaction.getDiscount() : "");

                    // A discount value without a label is printed as "DISC".
                    if (Utils.isValidAmount(getDiscValue()) && !Utils.checkStringValue(getDiscLabel())) {
                        setDiscLabel("DISC");
                    }
                    // For types 1 and 2 with the "CUST SVC" fee label, a missing discount label or
                    // value is replaced by a "DISC" line of "0.00".
                    if ((selectedTransaction.getTxnType() == 1 || selectedTransaction.getTxnType() == 2) && (!Utils.checkStringValue(getDiscLabel()) || !Utils.checkStringValue(getDiscValue())) && Utils.checkStringValue(getFeeLabel()) && getFeeLabel().equalsIgnoreCase("CUST SVC")) {
                        setDiscLabel("DISC");
                        setDiscValue("0.00");
                    }
                }

                // This is set before the signature path is examined. It is turned off again below
                // when the transaction has no signature path.
                Constants.isAllowSignature = true;
                if (Utils.checkStringValue(selectedTransaction.getSignatureLine())) {
                    setSignatureLine(selectedTransaction.getSignatureLine());
                } else {
                    setSignatureLine("");
                }
            }
            // The stored date-time must be non-null and contain a space. The part before the space
            // becomes the date and the part after it the time.
            String dtTime = selectedTransaction.getTxnDateTime();
            String dtTimeRsp[] = dtTime.split(" ");
            if (dtTimeRsp.length > 0) {
                setCurrentDate(dtTimeRsp[0]);
                setCurrentTime(dtTimeRsp[1]);
            }
            if (Utils.checkStringValue(selectedTransaction.getInvoice()))
                setTransactionID(Utils.appendzero(Integer.parseInt(selectedTransaction.getInvoice())));
            Utils.logPrint('I',"TxnConstant.invoice:::"+getInvoiceNumber());
            setHostTxnId(selectedTransaction.getHost_txn_id());
            // This reads the stored response code, not the "00" set above for partial approvals,
            // so code "10" still shows "PARTIAL APPROVAL". The stored code must be non-null here.
            if (selectedTransaction.getResponseCode().equalsIgnoreCase("00") && (!Utils.checkStringValue(selectedTransaction.getRspMsg()))) {
                setDisplayMsg("APPROVAL " + selectedTransaction.getAppCode());
            } else if (selectedTransaction.getResponseCode().equalsIgnoreCase("10")) {
                setDisplayMsg("PARTIAL APPROVAL");
            } else {
                setDisplayMsg(Utils.checkStringValue(selectedTransaction.getRspMsg()) ? selectedTransaction.getRspMsg() : "");
            }
            setTransactionType(selectedTransaction.getTxnType());

            String signaturePath = selectedTransaction.getSignaturePath();
            if (Utils.checkStringValue(signaturePath)) {
                // Local signatures are read from storage, others are downloaded from the portal
                if (signaturePath.contains("/IPosGo/Signatures/")) {
                    Constants.bitmap = InternalStorageManager.getInstance().loadBitMapFromImage(signaturePath);
                } else {
                    new NetworkCall().getInstance(context).getPortalBaseUrl(context, dao, new CallBackBaseUrl() {
                        @Override
                        public void getStatus(Object status) {
                            String portalBaseURL = (String) status;
                            String finalUrlPath = "";
                            // A path that already holds "v1/" is appended to the portal base as it
                            // is. Otherwise "v1/" is inserted, so "a/b.png" becomes base +
                            // "v1/a/b.png".
                            if (signaturePath.contains("v1/")) {
                                finalUrlPath = portalBaseURL + signaturePath;
                            } else {
                                finalUrlPath = portalBaseURL + "v1/" + signaturePath;
                            }
                            final String finalUrlPath1 = finalUrlPath;
                            new BackgroundDBTask((Activity) context) {

                                @Override
                                public Object doInBackground() {
                                    try {
                                        // The signature line is marked before the download, so it
                                        // stays "1" even if fetching the image fails. The
                                        // exception is then only logged, and Constants.bitmap
                                        // keeps whatever it held before.
                                        setSignatureLine("1");
                                        final URL path = new URL(finalUrlPath1);
                                        Utils.logPrint('I',"path " + path);
                                        // The image is fetched on the background task, so
                                        // Constants.bitmap changes after this method has already
                                        // returned.
                                        Constants.bitmap = BitmapFactory.decodeStream(((URLConnection) FirebasePerfUrlConnection.instrument(path.openConnection())).getInputStream());
                                    } catch (Exception ex) {
                                        Utils.logPrint('E',Utils.stackTraceToString(ex));
                                    }
                                    return null;
                                }

                                @Override
                                public void onPostExecute(Object obj) {

                                }
                            }.execute();
                        }
                    });
                }
            } else {
                Constants.isAllowSignature = false;
                Constants.bitmap = null;
            }

            Utils.logPrint('I',"selectedTransaction.getEmvTags():::"+selectedTransaction.getEmvTags());
            // Stored EMV tags take precedence over the single columns. Keys that are missing
            // become "", and a missing additionalEntryMode counts as 0. Any JSON error is logged,
            // and fields set before the failing key keep their values.
            if (selectedTransaction.getEmvTags() != null) {
                try {
                    JSONObject tags = new JSONObject(selectedTransaction.getEmvTags());
                    setAid(tags.has("aid") ? tags.getString("aid") : "");
                    setTsi(tags.has("tsi") ? tags.getString("tsi") : "");
                    setTvr(tags.has("tvr") ? tags.getString("tvr") : "");
                    setApplication_Name(tags.has("appName") ? tags.getString("appName") : "");
                    setTc(tags.has("tc") ? tags.getString("tc") : "");
                    // This replaces the pin mode set earlier from getPinMode().
                    setPinMode(tags.has("pinStatus") ? tags.getString("pinStatus") : "");
                    int additionalEntryMode = tags.has("additionalEntryMode") ? tags.getInt("additionalEntryMode") : 0;
                    if (additionalEntryMode == 1 || additionalEntryMode == 2)
                        setSpinRefId(Utils.checkStringValue(selectedTransaction.getExternalRrn()) ? selectedTransaction.getExternalRrn() : "");

                } catch (Exception e) {
                    Utils.logPrint('E',Utils.stackTraceToString(e));
                }
            } else {
                setAid(selectedTransaction.getAid() != null ? selectedTransaction.getAid() : "");
                setTsi(selectedTransaction.getTsi() != null ? selectedTransaction.getTsi() : "");
                setTvr(selectedTransaction.getTvr() != null ? selectedTransaction.getTvr() : "");
                setApplication_Name(selectedTransaction.getApplication_name() != null ? selectedTransaction.getApplication_name() : "");
                setTc(selectedTransaction.getTc() != null ? selectedTransaction.getTc() : "");
                setPinMode(String.valueOf(selectedTransaction.getPinMode()));
                // Without EMV tags, the stored SPIN reference is used only for integration modes 1
                // and 2.
                if (selectedTransaction.getTxnIntegMode() == 1 || selectedTransaction.getTxnIntegMode() == 2) {
                    setSpinRefId(Utils.checkStringValue(selectedTransaction.getSpinRefId()) ? selectedTransaction.getSpinRefId() : "");
                }
            }
        }

        // Promo fields are filled even when no transaction was given. The promo URL also needs the
        // device profile.
        if (screenTimer != null) {
            setPromoTitle(screenTimer.getPAP_RCPT_TITL());
            setPromoId(screenTimer.getPROMO_ID());
            setPromoMsg(screenTimer.getPAP_RCPT_MSG());
            if (deviceProfile != null) {
                setPromoUrl(Utils.getEmbededPromoUrl(screenTimer, AmountManager.getInstance().getTpn(context, deviceProfile), getTxnId()));
            }
            setPromoDetailsId(screenTimer.getP_PROMO_ID());
        }
    }

    public void counterTimer(long time, ReversalManager reversalManager, ProgressDialog progressDialog) {

        if (activity == null)
            activity = UIAmountEntryScreen.this;

        // When the stored "preViousTxnStatus" is "1", only the previous-transaction alert is
        // shown. No countdown or reversal is started on this call.
        if (new CommonAppPreference(activity).getString("preViousTxnStatus", "").equalsIgnoreCase("1")) {
            showAlertDialogPreViousTxn();
        } else {
            // The countdown runs for the rest of a 35-second window. For example, time = 5 gives
            // 30000 ms, or about 30 one-second ticks. If time is 35 or more the duration is zero
            // or negative, and CountDownTimer.start() then calls onFinish() at once, so the
            // reversal starts with no countdown.
            long timee = (35 - time) * 1000;
            Utils.logPrint('I',"secs" + timee);


            countDownTimer = new CountDownTimer(timee, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (progressDialog != null) {
                        // The number shown is whole seconds left, cut down by integer division.
                        // For example, 29600 ms shows as 29.
                        progressDialog.setDialogMessage(getResources().getString(R.string.reversals_process) + " " + (millisUntilFinished / 1000));
                    }
                }

                @Override
                public void onFinish() {
                    // The shared field is cleared once the countdown has ended, so a null field
                    // means no countdown of this activity is running.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    if (progressDialog != null) {
                        progressDialog.setDialogMessage(getResources().getString(R.string.reversalstarted));
                    }
                    startReversal(reversalManager, progressDialog);
                }
            }.start();
        }
    }

    public void counterTimerSpin(long time, ReversalManager reversalManager, ProgressDialog progressDialog) {
        if (activity == null)
            activity = UIAmountEntryScreen.this;

        if (new CommonAppPreference(activity).getString("preViousTxnStatus", "").equalsIgnoreCase("1")) {
            showAlertDialogPreViousTxn();
        } else {
            long timee = (35 - time) * 1000;
            Utils.logPrint('I',"secs" + timee);


            countDownTimer = new CountDownTimer(timee, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (progressDialog != null) {
                        progressDialog.setDialogMessage(getResources().getString(R.string.reversals_process) + " " + (millisUntilFinished / 1000));
                    }
                }

                @Override
                public void onFinish() {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    if (progressDialog != null) {
                        progressDialog.setDialogMessage(getResources().getString(R.string.reversalstarted));
                    }
                    startReversalSpin(reversalManager, progressDialog);
                }
            }.start();
        }
    }

    /**
     * Unlike the other two countdowns, this one does not check "preViousTxnStatus". It always
     * counts down and then calls startReversalcheck.
     */
    public void counterTimerReceiver(long time, ReversalManager reversalManager, ProgressDialog progressDialog, boolean isReceiver) {

        if (activity == null)
            activity = UIAmountEntryScreen.this;

        long timee = (35 - time) * 1000;
        Utils.logPrint('I',"secs" + timee);


        countDownTimer = new CountDownTimer(timee, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (progressDialog != null) {
                    progressDialog.setDialogMessage(getResources().getString(R.string.reversals_process) + " " + (millisUntilFinished / 1000));
                }
            }

            @Override
            public void onFinish() {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                if (progressDialog != null) {
                    progressDialog.setDialogMessage(getResources().getString(R.string.reversalstarted));
                }
                startReversalcheck(reversalManager, progressDialog, isReceiver);
            }
        }.start();
    }
}
