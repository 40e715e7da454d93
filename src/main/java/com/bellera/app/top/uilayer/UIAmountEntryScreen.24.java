package com.bellera.app.top.uilayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.bellera.app.top.R;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.business.models.parameters.TransactionInfo;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.uilayer.spin.SpinManager;
import com.bellera.app.top.uilayer.spin.UIUserInputActivity;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;

import java.lang.ref.WeakReference;
import org.json.JSONException;

/**
 * Activity that takes a request from the spin buffer, checks it, and sends it to the cash, settle,
 * status, list, report, print, user-choice/input or card transaction flow.
 */
public class UIAmountEntryScreen extends BaseActivity implements MyCallback, onFinalStatusListener, CalculatorFragmentListener {
    Context context;
    Activity activity;
    CommonAppPreference preference;
    private TransactionInfo transactionInfo;
    DAO dao = null;
    /**
     * Boxed Boolean; it is unboxed in the busy checks, so it must never be set to null.
     */
    Boolean autoSettleFlag = false;
    WeakReference<LocalSpinConnector> localSpinConnector;
    /**
     * When set, a missing matching cust value blocks the transaction in spin mode; the
     * required-tag checks in processSpinReq read these three flags.
     */
    private boolean istagLabel1_required;
    private boolean istagLabel2_required;
    private boolean istagLabel3_required;
    /**
     * Appended only when Utils.isLogRequired() is true, so it must be non-null by then.
     */
    private StringBuilder logCatList;


    /**
     * Reads the request held in the spin buffer, validates it and routes it to the matching flow.
     */
    private void processSpinReq() {
        try {
            String tagLabl1, tagTableId2, tagInvoice3;
            // Stored transaction details are cleared only when no reversal is pending; a nonzero
            // reversal keeps them for the reversal flow.
            if (BaseActivity.getReversal() == 0) {
                clearTransactionDetails();
            }
            // A null buffer means there is no request; acceptance is re-enabled and an error is
            // shown.
            if (LocalSpinConnector.spinBuffer != null) {
                String amount;
                if (LocalSpinConnector.spinBuffer.has(SpinConstants.amount)) {
                    amount = LocalSpinConnector.spinBuffer.getString(SpinConstants.amount);
                } else {
                    amount = "";

                }
                // getString throws JSONException when the key is missing, unlike amount above, so
                // tip, cashAdvance and fee must always be sent; otherwise the catch at the end
                // runs.
                String tipAmount = LocalSpinConnector.spinBuffer.getString(SpinConstants.tip);
                String cashBack = LocalSpinConnector.spinBuffer.getString(SpinConstants.cashAdvance);
                String customFee = LocalSpinConnector.spinBuffer.getString(SpinConstants.fee);


                Utils.logPrint('I', "amount ------" + amount);
                // Thousands separators and padding are removed before validation, e.g. " 1,234.50
                // " becomes "1234.50".
                if (amount != null && !amount.isEmpty()) {
                    amount = amount.replace(",", "").trim();
                }
                if (tipAmount != null && !tipAmount.isEmpty()) {
                    tipAmount = tipAmount.replace(",", "").trim();
                }
                Utils.logPrint('I', "tipAmount ------" + tipAmount);

                if (cashBack != null && !cashBack.isEmpty()) {
                    cashBack = cashBack.replace(",", "").trim();
                }
                Utils.logPrint('I', "cashBack ------" + cashBack);
                if (customFee != null && !customFee.isEmpty()) {
                    customFee = customFee.replace(",", "").trim();
                }
                Utils.logPrint('I', "customfee ------" + customFee);

                // A non-empty paymentType selects the typed flows; without it the request is
                // matched by its param, getParam, userChoice, userInput, TransType, printer or
                // bare amount keys.
                if (LocalSpinConnector.spinBuffer.has(SpinConstants.paymentType) && Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString(SpinConstants.paymentType))) {
                    String paymentType = LocalSpinConnector.spinBuffer.getString(SpinConstants.paymentType);

                    final String transType = LocalSpinConnector.spinBuffer.getString(SpinConstants.transType);
                    String traceNo;
                    if (LocalSpinConnector.spinBuffer.has(SpinConstants.traceNo)) {
                        traceNo = LocalSpinConnector.spinBuffer.getString(SpinConstants.traceNo);
                    } else {
                        traceNo = "";
                    }
                    String batchNum;
                    if (LocalSpinConnector.spinBuffer.has(SpinConstants.batchNum)) {
                        batchNum = LocalSpinConnector.spinBuffer.getString(SpinConstants.batchNum);
                    } else {
                        batchNum = "";

                    }
                    String cust1Value;
                    if (LocalSpinConnector.spinBuffer.has(SpinConstants.cust1Value)) {
                        cust1Value = LocalSpinConnector.spinBuffer.getString(SpinConstants.cust1Value);
                    } else {
                        cust1Value = "";

                    }
                    String cust2Value;
                    if (LocalSpinConnector.spinBuffer.has(SpinConstants.cust2Value)) {
                        cust2Value = LocalSpinConnector.spinBuffer.getString(SpinConstants.cust2Value);
                    } else {
                        cust2Value = "";

                    }
                    String cust3Value;
                    if (LocalSpinConnector.spinBuffer.has(SpinConstants.cust3Value)) {
                        cust3Value = LocalSpinConnector.spinBuffer.getString(SpinConstants.cust3Value);
                    } else {
                        cust3Value = "";
                    }
                    String performedBy;
                    if (LocalSpinConnector.spinBuffer.has(SpinConstants.performedBy)) {
                        performedBy = LocalSpinConnector.spinBuffer.getString(SpinConstants.performedBy);
                    } else {
                        performedBy = "";

                    }
                    Utils.logPrint('I', "processTransTypeReq:::transType:::" + transType);
                    Utils.logPrint('I', "processTransTypeReq:::paymentType:::" + paymentType);
                    Utils.logPrint('I', "processTransTypeReq:::traceNo:::" + traceNo);
                    Utils.logPrint('I', "processTransTypeReq:::batchNum:::" + batchNum);
                    if (Utils.isLogRequired()) {
                        logCatList.append(SpinConstants.transType).append(" : ").append(transType).append(", ");
                        logCatList.append(SpinConstants.paymentType).append(" : ").append(paymentType).append(", ");

                    }
                    // Defaults to "" so the contains() checks below never see null when
                    // transactionInfo or its fields are absent.
                    String[] ttyp = {""};
                    String[] TX_TYPE = {""};
                    if (transactionInfo != null) {
                        if (transactionInfo.getTX_TYPE() != null) {
                            TX_TYPE[0] = transactionInfo.getTX_TYPE();
                        }

                        if (transactionInfo.getCARD_TYPE() != null) {
                            ttyp[0] = transactionInfo.getCARD_TYPE();
                        }
                    }
                    // traceNo must be a decimal integer string; parseInt throws
                    // NumberFormatException, which the JSONException handler does not catch.
                    if (Utils.checkStringValue(traceNo)) {
                        setTraceNum(Integer.parseInt(traceNo));
                    }
                    if (Utils.checkStringValue(batchNum)) {
                        setBatchNumber(batchNum);
                    }
                    if (Utils.checkStringValue(performedBy)) {
                        setPerformedBy(performedBy);
                    }

                    if (LocalSpinConnector.spinBuffer.has(SpinConstants.refId)) {
                        String refId = LocalSpinConnector.spinBuffer.getString(SpinConstants.refId);
                        if (Utils.checkStringValue(refId)) {
                            setSpinRefId(refId);
                        }
                    }
                    // Cash is tested before transType, so a Cash request never reaches the Settle,
                    // Status or Get branches.
                    if (Utils.checkStringValue(paymentType) && paymentType.equalsIgnoreCase("Cash")) {
                        Utils.logPrint('I', "TypeCalled:::paymentType:::cash_type");
                        // Cash goes ahead only when the card type contains "4", the TX type
                        // contains "1" and transType is Sale; a missing sale type is reported
                        // before a missing cash type.
                        if (ttyp[0].contains("4") && TX_TYPE[0].contains("1") && Utils.checkStringValue(transType) && transType.equalsIgnoreCase("Sale")) {
                            processCashReq();
                        } else {
                            if (!TX_TYPE[0].contains("1")) {
                                throwErrorMsgWithPrompt(getString(R.string.plsenablesaleinsteamtocontinue), Utils.getEnStringResource(context, R.string.plsenablesaleinsteamtocontinue));
                            } else if (!ttyp[0].contains("4")) {
                                throwErrorMsgWithPrompt(getString(R.string.plsenablecashinsteamtocontinue), Utils.getEnStringResource(context, R.string.plsenablecashinsteamtocontinue));
                            } else {
                                throwErrorMsg(getString(R.string.featurenotavailable), Utils.getEnStringResource(context, R.string.featurenotavailable), true);
                            }
                        }
                    } else if (Utils.checkStringValue(transType) && transType.equalsIgnoreCase("Settle")) {
                        Utils.logPrint('I', "TypeCalled:::tranType:::settle_type");


                        // Only "Param" with capital P is read here, and a missing key throws
                        // JSONException into the outer catch.
                        if (Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString("Param")) && (LocalSpinConnector.spinBuffer.getString("Param").equalsIgnoreCase("Force") || LocalSpinConnector.spinBuffer.getString("Param").equalsIgnoreCase("Close"))) {
                            Utils.logPrint('I', "TypeCalled:::tranType:::Param");
                            processSettleReq();

                        } else {
                            Utils.logPrint('I', "TypeCalled:::tranType:::elseError");
                            throwErrorMsg(getString(R.string.featurenotavailable), Utils.getEnStringResource(context, R.string.featurenotavailable), true);
                            clearTransactionDetails();

                        }
                    } else if (Utils.checkStringValue(transType) && "Status".equalsIgnoreCase(transType)) {
                        processGetStatusReq();

                    } else if (Utils.checkStringValue(transType) && "Get".equalsIgnoreCase(transType)) {
                        processGetListReq();
                    } else if (Utils.checkStringValue(paymentType) && paymentType.equalsIgnoreCase("Credit") || paymentType.equalsIgnoreCase("Debit") || paymentType.equalsIgnoreCase("EBT_Cash") || paymentType.equalsIgnoreCase("EBT_Food") || paymentType.equalsIgnoreCase("Batch") || paymentType.equalsIgnoreCase("userchoice")) {
                        if (autoSettleFlag) {
                            throwErrorMsg(getString(R.string.servicebusy), Utils.getEnStringResource(context, R.string.servicebusy), true);
                            Utils.logPrint('I', "autoSettleFlag8:::" + autoSettleFlag);
                        } else {
                            // Pre-auth transactions skip the amount check, so they may arrive with
                            // an empty amount.
                            if (amount != null && !amount.isEmpty() && Utils.isValidAmount(amount) || Utils.isPreAuth(transType)) {
                                Utils.logPrint('I', "isValidAmount  amount");
                                // Checks run in the order amount, tip, cash back, fee; only the
                                // first failure is reported, and each failure also resets the spin
                                // flag.
                                if (Utils.isValidOtherAmount(tipAmount)) {
                                    Utils.logPrint('I', "isValidAmount cashBack amount");
                                    if (Utils.isValidOtherAmount(cashBack)) {
                                        Utils.logPrint('I', "isValidAmount cashBack true");
                                        if (Utils.isValidOtherAmount(customFee)) {
                                            Utils.logPrint('I', "isValidAmount customfee amount");
                                            tagLabl1 = getValueAdd().getTAG_LABL();
                                            tagTableId2 = getValueAdd().getTAG_TABLE_ID();
                                            tagInvoice3 = getValueAdd().getTAG_INVOICE_NO();
                                            Utils.logPrint('I', "cust3Value---:::" + cust3Value);
                                            Utils.logPrint('I', "cust2Value:::" + cust2Value);
                                            Utils.logPrint('I', "cust1Value:::" + cust1Value);
                                            Utils.logPrint('I', "cust1Value getTAG_LABL:::" + tagLabl1);
                                            Utils.logPrint('I', "cust1Value getTAG_TABLE_ID:::" + tagTableId2);
                                            Utils.logPrint('I', "cust1Value getTAG_INVOICE_NO:::" + tagInvoice3);
                                            // Tag validation applies only in spin mode without pin
                                            // pad mode; every other mode goes straight to
                                            // processTransTypeReq.
                                            if (getSpinMode() && !getPinPadMode()) {
                                                // TAG_TX "0" rejects any supplied cust value before
                                                // the label checks run.
                                                if (!cust1Value.isEmpty() && getValueAdd().getTAG_TX().equalsIgnoreCase("0")) {
                                                    throwErrorMsgWithPrompt(getString(R.string.tag_disable_content), Utils.getEnStringResource(context, R.string.tag_disable_content));
                                                } else if (!cust2Value.isEmpty() && getValueAdd().getTAG_TX().equalsIgnoreCase("0")) {
                                                    throwErrorMsgWithPrompt(getString(R.string.tag_disable_content), Utils.getEnStringResource(context, R.string.tag_disable_content));
                                                } else if (!cust3Value.isEmpty() && getValueAdd().getTAG_TX().equalsIgnoreCase("0")) {
                                                    throwErrorMsgWithPrompt(getString(R.string.tag_disable_content), Utils.getEnStringResource(context, R.string.tag_disable_content));
                                                } else if (tagLabl1.isEmpty() && !cust1Value.isEmpty()) {
                                                    throwErrorMsgWithPrompt(getString(R.string.tag1_disable_content), Utils.getEnStringResource(context, R.string.tag1_disable_content));
                                                } else if (tagTableId2.isEmpty() && !cust2Value.isEmpty()) {
                                                    throwErrorMsgWithPrompt(getString(R.string.tag2_disable_content), Utils.getEnStringResource(context, R.string.tag2_disable_content));
                                                } else if (tagInvoice3.isEmpty() && !cust3Value.isEmpty()) {
                                                    throwErrorMsgWithPrompt(getString(R.string.tag3_disable_content), Utils.getEnStringResource(context, R.string.tag3_disable_content));
                                                } else if (istagLabel1_required && cust1Value.isEmpty() && istagLabel2_required && cust2Value.isEmpty() && istagLabel3_required && cust3Value.isEmpty()) {
                                                    throwErrorMsgWithPrompt(getString(R.string.tag123_value_disable_content), Utils.getEnStringResource(context, R.string.tag123_value_disable_content));
                                                } else if (istagLabel1_required && cust1Value.isEmpty() && istagLabel2_required && cust2Value.isEmpty()) {
                                                    throwErrorMsgWithPrompt(getString(R.string.tag12_value_disable_content), Utils.getEnStringResource(context, R.string.tag12_value_disable_content));
                                                } else if (istagLabel1_required && cust1Value.isEmpty() && istagLabel3_required && cust3Value.isEmpty()) {
                                                    throwErrorMsgWithPrompt(getString(R.string.tag13_value_disable_content), Utils.getEnStringResource(context, R.string.tag13_value_disable_content));
                                                } else if (istagLabel2_required && cust2Value.isEmpty() && istagLabel3_required && cust3Value.isEmpty()) {
                                                    throwErrorMsgWithPrompt(getString(R.string.tag23_value_disable_content), Utils.getEnStringResource(context, R.string.tag23_value_disable_content));
                                                } else if (istagLabel1_required && cust1Value.isEmpty()) {
                                                    throwErrorMsgWithPrompt(getString(R.string.tag1_value_disable_content), Utils.getEnStringResource(context, R.string.tag1_value_disable_content));
                                                } else if (istagLabel2_required && cust2Value.isEmpty()) {
                                                    throwErrorMsgWithPrompt(getString(R.string.tag2_value_disable_content), Utils.getEnStringResource(context, R.string.tag2_value_disable_content));
                                                } else if (istagLabel3_required && cust3Value.isEmpty()) {
                                                    throwErrorMsgWithPrompt(getString(R.string.tag3_value_disable_content), Utils.getEnStringResource(context, R.string.tag3_value_disable_content));
                                                } else {
                                                    processTransTypeReq();
                                                }
                                            } else {
                                                processTransTypeReq();
                                            }
                                        } else {
                                            throwErrorMsgWithPrompt(getString(R.string.invalidFeeamount), Utils.getEnStringResource(context, R.string.invalidFeeamount));

                                            resetSpinFlag();
                                        }
                                    } else {
                                        throwErrorMsgWithPrompt(getString(R.string.invalidCashBack), Utils.getEnStringResource(context, R.string.invalidCashBack));

                                        resetSpinFlag();
                                    }
                                } else {
                                    throwErrorMsgWithPrompt(getString(R.string.invalidTipamount), Utils.getEnStringResource(context, R.string.invalidTipamount));

                                    resetSpinFlag();
                                }
                            } else {
                                throwErrorMsgWithPrompt(getString(R.string.invalidamount), Utils.getEnStringResource(context, R.string.invalidamount));

                                resetSpinFlag();
                            }
                        }
                    } else {
                        throwErrorMsg(getString(R.string.featurenotavailable), Utils.getEnStringResource(context, R.string.featurenotavailable), true);
                        clearTransactionDetails();
                    }
                } else if ((LocalSpinConnector.spinBuffer.has("param") && (Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString("param")) && LocalSpinConnector.spinBuffer.getString("param").equalsIgnoreCase("Close"))) || (LocalSpinConnector.spinBuffer.has("Param") && (Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString("Param")) && (LocalSpinConnector.spinBuffer.getString("Param").equalsIgnoreCase("Close") || LocalSpinConnector.spinBuffer.getString("Param").equalsIgnoreCase("Force"))))) {

                    Utils.logPrint('I', "param:::");
                    processSettleReq();

                } else if (LocalSpinConnector.spinBuffer.has(SpinConstants.getParam) && Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString(SpinConstants.getParam)) && LocalSpinConnector.spinBuffer.getString(SpinConstants.getParam).equalsIgnoreCase("true")) {
                    Utils.logPrint('I', "getParam:::");
                    if (Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString(SpinConstants.getParamData2)) && LocalSpinConnector.spinBuffer.getString(SpinConstants.getParamData2).equalsIgnoreCase("MMS_TPN")) {
                        Utils.logPrint('I', "getParamData2:::");
                        // The response is sent off the UI thread, and acceptance is re-enabled at
                        // once without waiting for it to finish.
                        final Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                localSpinConnector.get().sendGetParamResponse(activity);
                            }
                        };
                        Thread thread = new Thread(runnable);
                        thread.start();
                        preference.putBoolean("spinAcceptFlag", true);
                    }

                } else if (LocalSpinConnector.spinBuffer.has("userChoice") && LocalSpinConnector.spinBuffer.getBoolean("userChoice")) {

                    Utils.logPrint('E', "Dialog not showing page 5 - " + ((Activity) context).isFinishing() + " - " + isFinishing());
                    openUserChoiceScreen();

                } else if (LocalSpinConnector.spinBuffer.has("userInput") && LocalSpinConnector.spinBuffer.getBoolean("userInput")) {
                    Utils.logPrint('E', "Dialog not showing page 5 - " + ((Activity) context).isFinishing() + " - " + isFinishing());
                    openUserInputScreen();
                } else if (LocalSpinConnector.spinBuffer.has("TransType") && Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString("TransType")) && LocalSpinConnector.spinBuffer.getString("TransType").equals("Report")) {

                    Utils.logPrint('E', "showing Dialog page 5 - " + ((Activity) context).isFinishing() + " - " + isFinishing());
                    // Reports need a network connection; offline, acceptance is re-enabled only in
                    // spin mode and a toast is shown.
                    if (Utils.isNetWorkConnected()) {
                        // A missing ReportType is caught here and only printed, so the outer
                        // handler's spinAcceptFlag reset does not run.
                        try {

                            spinSendReports(LocalSpinConnector.spinBuffer.getString("ReportType"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (getSpinMode()) {
                            preference.putBoolean("spinAcceptFlag", true);
                        }
                        Toast.makeText(context, getResources().getString(R.string.please_check_network_and_try_again), Toast.LENGTH_SHORT).show();

                    }
                } else if (LocalSpinConnector.spinBuffer.has(SpinConstants.printer) && LocalSpinConnector.spinBuffer.getBoolean(SpinConstants.printer)) {
                    Utils.logPrint('I', "printer:::" + LocalSpinConnector.spinBuffer.getString(SpinConstants.printerData));
                    startPrintingProcess(context);
                } else {
                    if (autoSettleFlag) {
                        throwErrorMsg(getString(R.string.servicebusy), Utils.getEnStringResource(context, R.string.servicebusy), true);
                        Utils.logPrint('I', "autoSettleFlag9:::" + autoSettleFlag);
                    } else {
                        if (amount != null && !amount.isEmpty() && Utils.isValidAmount(amount)) {
                            Utils.logPrint('I', "isValidAmount  amount");
                            if (Utils.isValidOtherAmount(tipAmount)) {
                                Utils.logPrint('I', "isValidAmount cashBack amount");
                                if (Utils.isValidOtherAmount(cashBack)) {
                                    Utils.logPrint('I', "isValidAmount cashBack true");
                                    if (Utils.isValidOtherAmount(customFee)) {
                                        processTransTypeReq();
                                    } else {
                                        throwErrorMsgWithPrompt(getString(R.string.invalidFeeamount), Utils.getEnStringResource(context, R.string.invalidFeeamount));

                                        resetSpinFlag();
                                    }
                                } else {
                                    throwErrorMsgWithPrompt(getString(R.string.invalidCashBack), Utils.getEnStringResource(context, R.string.invalidCashBack));

                                    resetSpinFlag();
                                }
                            } else {
                                throwErrorMsgWithPrompt(getString(R.string.invalidTipamount), Utils.getEnStringResource(context, R.string.invalidTipamount));

                                resetSpinFlag();
                            }
                        } else {
                            throwErrorMsgWithPrompt(getString(R.string.invalidamount), Utils.getEnStringResource(context, R.string.invalidamount));

                            resetSpinFlag();
                        }
                    }
                }

            } else {
                // spinAcceptFlag is set back to true on terminal paths like this one so the next
                // request can be taken.
                preference.putBoolean("spinAcceptFlag", true);
                throwErrorMsg(getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound), true);

            }

        } catch (JSONException e) {
            preference.putBoolean("spinAcceptFlag", true);
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }


    /**
     * Request code 2 identifies this screen's result when it comes back.
     */
    private void openUserInputScreen() {
        startActivityForResult(new Intent(this, UIUserInputActivity.class), 2);
    }


    /**
     * On success the accept flag is set on the UI thread; on failure only the error prompt is
     * shown, and this method does not touch the flag.
     */
    private void processGetListReq() {
        SpinManager.getInstance().processGetListReq(context, dao, new SpinManager.onGetListListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        preference.putBoolean("spinAcceptFlag", true);
                    }
                });
            }

            @Override
            public void onFailure(String displayStr, String rspStr) {
                throwErrorMsgWithPrompt(displayStr, rspStr);
            }
        });
    }


}
