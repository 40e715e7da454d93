package com.bellera.app.top.uilayer;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Base64;

import com.bellera.app.top.R;
import com.bellera.app.top.business.checkstatus.StatusCheckManager;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.business.models.BatchNumber;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.dialogs.ProgressLoader;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.pinpad.ClientPinPadSocketClass;
import com.bellera.app.top.uilayer.pinpad.CryptClass;
import com.bellera.app.top.uilayer.pinpad.PinpadStatusListener;
import com.bellera.app.top.uilayer.pinpad.UIPinPadStatusScreen;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;
import org.json.JSONObject;

/**
 * Amount entry screen that sends the entered amount to a paired pinpad over a socket and routes
 * its interim, approval, decline and failure callbacks.
 */
public class UIAmountEntryScreen extends BaseActivity implements MyCallback, onFinalStatusListener, CalculatorFragmentListener {
    public static boolean onDestroy_status;
    StatusCheckManager statusCheckManager;
    Activity activity;
    private String tagLabel1;
    private String tagLabel2;
    private String tagLabel3;
    private String tagValue1;
    private String tagValue2;
    private String tagValue3;
    DAO dao=null;
    private BatchNumber batchNumber =null;
    private int traceNum=0;
    private StringBuilder logCatList;
    private StringBuilder txnFlowLogList;
    private boolean requestSendingToSlave;
    boolean isPinpadRequestSend;
    ScreenTimeOut screenTimeOut;
    Context context;
    CommonAppPreference preference;
    /**
     * Builds and encrypts the pinpad request for the current transaction title, shows a timed
     * progress dialog and sends it; the three removal flags are sent unchanged.
     */
    private void sendReq(String amountStr, boolean fee_removed, boolean local_tax_removed, boolean state_tax_removed) {
        JSONObject reqObj = new JSONObject();

        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                traceNum = dao.fetchLastTraceNum();
                batchNumber = dao.getBatchNumber();
                Utils.logPrint('I',"traceNum:::"+ traceNum);
            }
        });
        thread.start();
        Utils.logPrint('I',"send req thread:::"+thread);
        if (Utils.isLogRequired()) {
            logCatList.append("Sending Request to PinPad").append(", ");
            txnFlowLogList.append("Sending Request to PinPad").append(", ");
        }
        // The idle screen timeout is suspended while waiting for the pinpad and restarted on
        // failure or cash abort.
        stopScreenTimeOutThread();
        setActualAmount(Constants.DOLLAR_SIGN + amountStr);
        ProgressLoader progressLoader=new ProgressLoader(this);
        progressLoader.setShowWaitingDialog(true);
        // If the pinpad has not finished within the card-screen timer, the attempt is abandoned:
        // pending data cleared, socket closed and the status screen opened.
        progressLoader.setTimer(true, ScreenTimeOut.CARD_SCREEN_TIMER_IN_MS, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean isTimeOut) {
                Utils.logPrint('I',"timeout case");
                isPinpadRequestSend=false;
                preference.clearTxnPreferenceData();
                if (Utils.isLogRequired()) {
                    logCatList.append("Alert timeout").append(", ");
                    txnFlowLogList.append("Alert timeout").append(", ");
                }
                if(progressLoader!=null)
                    progressLoader.closeProgressDialog();
                if (Utils.isLogRequired()) {
                    new TrackingManager().getInstance(context).insertTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), "TxnAttemptLog", dao);
                }
                requestSendingToSlave=false;
                ClientPinPadSocketClass.closeSocket();
                moveToPinPadStatusScreen(amountStr);
            }
        }, new PinpadStatusListener() {
            @Override
            public void onInquireBtnClick(boolean isPromtTimeOut) {
                Utils.logPrint('I',"onInquireBtnClick");
                ClientPinPadSocketClass.closeSocket();
                if(progressLoader!=null)
                    progressLoader.closeProgressDialog();
                if (Utils.isLogRequired()) {
                    logCatList.append("onInquireBtnClick").append(", ");
                    txnFlowLogList.append("onInquireBtnClick").append(", ");
                }
                // The inquiry starts 500 ms after the socket is closed and the dialog dismissed.
                new Handler().postDelayed(()->{
                    String soSnote;
                    // The prompt-timeout flag only changes the note text that starts the
                    // status-check trail.
                    if(isPromtTimeOut)
                        soSnote="Prompt timeout and Inquire Status called, ";
                    else
                        soSnote="Inquire Status button clicked, ";

                    InquireStatus(amountStr,soSnote);
                },500);
            }
            @Override
            public void onAbortBtnClick() {
            }
        });
        progressLoader.showProgressDialog();
        progressLoader.setProgressDescription(getString(R.string.pinpadtoprocessreq));
        // Stays true while the pinpad owns the transaction; the timeout, failure, cash-abort and
        // response-processing paths reset it.
        requestSendingToSlave=true;
        try {
            JSONObject reqFinalObj=new JSONObject();
            reqObj.put(SpinConstants.amount,amountStr);
            reqObj.put(SpinConstants.authKey,"TESTAUTH");
            // The trace number sent and the generated refId both use the last stored trace number
            // plus one.
            reqObj.put(SpinConstants.traceNo, traceNum + 1);
            // An empty batch number is sent when no batch was loaded.
            reqObj.put(SpinConstants.batchNum, batchNumber !=null ? batchNumber.getBatchNumber() : "");
            String refId = Utils.getPinPadRefId(traceNum + 1);
            // Defaults to "userchoice"; only the two debit titles switch it to "Debit", and the
            // same value is saved with the pending transaction data.
            String debitOrUserChoicePayment="userchoice";
            // Titles not listed fall through to a user-choice Sale.
            switch (getTransactionTitle()){
                case "PRE-AUTH":
                    reqObj.put(SpinConstants.paymentType, debitOrUserChoicePayment);
                    reqObj.put(SpinConstants.transType, "Auth");
                    break;
                case "REFUND":
                    reqObj.put(SpinConstants.paymentType, debitOrUserChoicePayment);
                    reqObj.put(SpinConstants.transType,"Return");
                    break;
                case "TICKET":
                    // A ticket reuses the stored SPIN reference id when one is present and
                    // otherwise sends an empty refId, never the one generated from the trace
                    // number.
                    if(Utils.checkStringValue(getSpinRefId())){
                        Utils.logPrint('I',"getSpinRefId: ticket:::"+ getSpinRefId());
                        refId=getSpinRefId();
                    }else{
                        refId="";
                    }
                    reqObj.put(SpinConstants.paymentType, debitOrUserChoicePayment);
                    reqObj.put(SpinConstants.rrn, getRRNofPreauth());
                    reqObj.put(SpinConstants.transType,"Ticket");
                    reqObj.put(SpinConstants.appCode, getAppCode());
                    break;
                case "DEBIT SALE":
                    debitOrUserChoicePayment = "Debit";
                    reqObj.put(SpinConstants.paymentType, debitOrUserChoicePayment);
                    reqObj.put(SpinConstants.transType,"Sale");
                    break;
                case "DEBIT REFUND":
                    debitOrUserChoicePayment = "Debit";
                    reqObj.put(SpinConstants.paymentType, debitOrUserChoicePayment);
                    reqObj.put(SpinConstants.transType,"Return");
                    break;
                default:
                    reqObj.put(SpinConstants.paymentType, debitOrUserChoicePayment);
                    reqObj.put(SpinConstants.transType,"Sale");
                    break;
            }
            reqObj.put(SpinConstants.refId, refId);
            reqObj.put(SpinConstants.feeRemoved, fee_removed);
            reqObj.put(SpinConstants.local_tax_removed, local_tax_removed);
            reqObj.put(SpinConstants.state_tax_removed, state_tax_removed);
            reqObj.put(SpinConstants.tagLabel1, getTagLabel1());
            reqObj.put(SpinConstants.tagLabel2, getTagLabel2());
            reqObj.put(SpinConstants.tagLabel3, getTagLabel3());
            reqObj.put(SpinConstants.tagValue1, getTagValue1());
            reqObj.put(SpinConstants.tagValue2, getTagValue2());
            reqObj.put(SpinConstants.tagValue3, getTagValue3());

            // pinpad connect type
            String pairingType = preference.getString("pairingType", "");
            Utils.logPrint('I',"pinpad paring type:::" + pairingType);
            reqObj.put("pairingType", pairingType);
            Utils.logPrint('I',"pinpad Txn reqObj:::" + reqObj);
            // The request fields are wrapped under "request" before encryption with the stored
            // server key and pairing type.
            reqFinalObj.put("request",reqObj);
            String encryptRequest =  CryptClass.encryptByPlainMasterKey(reqFinalObj.toString(),
                    preference.getString("serverPubKey", ""),pairingType);

            ClientPinPadSocketClass cppsc = new ClientPinPadSocketClass();
            // Pending transaction data is stored before the socket exchange; success, failure,
            // decline and timeout each clear it.
            cppsc.insertPendingTxnData(preference,refId,debitOrUserChoicePayment);
            cppsc.processTxn(preference.getString("pinPadIpAddress", ""),
                    encryptRequest, context, new ClientPinPadSocketClass.onDataListener() {
                @Override
                public void onSuccess(String response) {
                    if(progressLoader!=null)
                        progressLoader.closeProgressDialog();
                    preference.clearTxnPreferenceData();
                    processPinpadSuccessResponse(response,"",amountStr);
                }

                @Override
                public void onFailure(String message) {
                    isPinpadRequestSend=false;
                    ClientPinPadSocketClass.closeSocket();
                    preference.clearTxnPreferenceData();
                    startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT);
                    Utils.logPrint('I',"Sri onFailure::"+ message);
                    if(progressLoader!=null)
                    progressLoader.closeProgressDialog();
                    requestSendingToSlave=false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty failure message is reported as an unknown error with the
                            // same local options.
                            if(Utils.checkStringValue(message)){
                                if((message.equalsIgnoreCase(getString(R.string.unabletoconnectpinpad))
                                        ||message.equalsIgnoreCase(getString(R.string.unabletoprocessreq)))){
                                    // For the two connection-failure messages, a locally paired
                                    // till continues as a local transaction without the pinpad;
                                    // otherwise the user is offered the local options dialog.
                                    if(preference.getBoolean("localTillPair",false)){
                                        if (Utils.isLogRequired()) {
                                            logCatList.append("Unable to connect PinPad, Processing as a local transaction - " + message).append(", ");
                                            txnFlowLogList.append("Unable to connect PinPad, Processing as a local transaction").append(", ");
                                            new TrackingManager().getInstance(context).insertTxnLog(context, logCatList.toString(), txnFlowLogList.toString(), "TxnAttemptLog", dao);
                                        }
                                        Utils.logPrint('I',"pin pad Unable to connect intentsToNextPage---");
                                        intentsToNextPage(context,amountStr);
                                    }else{
                                        Utils.logPrint('I',"pin pad Unable to connect PinPad---");
                                        if (Utils.isLogRequired()) {
                                            logCatList.append("Unable to connect PinPad").append(", ");
                                            txnFlowLogList.append("Unable to connect PinPad").append(", ");
                                        }
                                        showLocalOptionsDialog(amountStr,"Oops! "+message,reqObj);
                                    }
                                }else{
                                    Utils.logPrint('I',"pin pad moveToPinPadStatusScreen---");
                                    setDisplayMsg(message);
                                    moveToPinPadStatusScreen(amountStr);
                                }
                            }else{
                                Utils.logPrint('I',"pin pad error unknown");
                                showLocalOptionsDialog(amountStr,getString(R.string.unknown_error_occurred),reqObj);
                            }
                        }
                    });
                }

                @Override
                public void onInterimResp(String response) {
                    try {
                        Utils.logPrint('I',"onInterimResp master-----" + response);
                        if (Utils.checkStringValue(response)){
                            Utils.logPrint('I',"Sri onInterimResp received." );
                            Utils.logPrint('I',"interimResp master:::" +response);
                            // Interim messages fall into three kinds: a cash-abort notice ends the
                            // attempt and goes to the status screen, "UICmdShowInfo" only switches
                            // the dialog's info view on, and any other text becomes the dialog's
                            // progress description.
                            if (Utils.checkStringValue(response) && response.contains("Transaction aborted Cash")) {
                                isPinpadRequestSend = false;
                                // The socket is closed on the UI thread; the remaining cleanup
                                // runs on the callback's thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ClientPinPadSocketClass.closeSocket();
                                    }
                                });
                                startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT);
                                if(progressLoader!=null)
                                    progressLoader.closeProgressDialog();
                                requestSendingToSlave=false;
                                BaseActivity.setDisplayMsg(response);
                                // The outer check matches literal text, but the amount is
                                // extracted only when the string resource also matches, so the
                                // print-save message is set and pending data cleared only in that
                                // case.
                                if (response.contains(getResources().getString(R.string.txnabortedcash))) {
                                    // Everything after the first 24 characters is taken as the
                                    // amount; a shorter response throws and is caught by the outer
                                    // handler, skipping the rest of this branch.
                                    String amountStrPin = response.substring(24, response.length());
                                    Utils.logPrint('E', "PrintSaveMsg" + amountStrPin);
                                    // Falls back to Constants.saveMsg when no save-message label
                                    // is configured.
                                    BaseActivity.setPrintSaveMsg((Utils.checkStringValue(getSaveMsgLabel()) ? getSaveMsgLabel().trim() : Constants.saveMsg) + " " + Utils.getAmountWithDollarSign(amountStrPin));
                                    Utils.logPrint('E', "PrintSaveMsg" + BaseActivity.getPrintSaveMsg());
                                    preference.clearTxnPreferenceData();
                                }
                                moveToPinPadStatusScreen(amountStr);
                            } else if (Utils.checkStringValue(response) && response.contains("UICmdShowInfo")) {
                                runOnUiThread(() -> progressLoader.showInfo(true));
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (Utils.checkStringValue(response)) {
                                                progressLoader.setProgressDescription(response);
                                                if (response.contains("Received Tip is")) {
                                                    // Everything after the first 16 characters becomes
                                                    // the tip amount; a shorter string throws and is
                                                    // only logged.
                                                    setTipAmount(response.substring(16, response.length()));
                                                }
                                            }
                                        } catch (Exception e) {
                                            Utils.logPrint('E', Utils.stackTraceToString(e));
                                        }
                                    }
                                });
                            }
                        }
                    }catch (Exception e){
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                    }
                }

                @Override
                public void onApprovalResp(String response) {
                    isPinpadRequestSend=false;
                    if (Utils.checkStringValue(response)) {
                        try {
                            String pairingType = preference.getString("pairingType", "");
                            String decryptData = CryptClass.decryptByPlainMasterKey(activity,response,
                                    preference.getString("serverPubKey", ""),pairingType);
                            String finalResp;
                            // Only a pairing type of "PLAIN" uses the decrypted text as is;
                            // "ENCRYPT", an empty value or anything else is Base64-decoded with
                            // default flags before JSON parsing.
                            if(pairingType.equalsIgnoreCase("PLAIN"))
                                finalResp=decryptData;
                            else if(pairingType.equalsIgnoreCase("ENCRYPT"))
                                finalResp=new String(Base64.decode(decryptData, 0));
                            else
                                finalResp=new String(Base64.decode(decryptData, 0));
                            Utils.logPrint('I',"response:::" + decryptData);
                            Utils.logPrint('I',"approval resp:::" + finalResp);
                            JSONObject respObj = new JSONObject(finalResp);
                            // The approval path passes false here; the status-inquiry path passes
                            // true.
                            setPinPadRespData(respObj, "", false,amountStr);
                        } catch (Exception e) {
                            Utils.logPrint('E', Utils.stackTraceToString(e));
                        }
                    }
                }

                @Override
                public void onDecline(String declineMsg) {
                    Utils.logPrint('I',"Unable to process transaction in PinPad onDecline:::" + declineMsg);
                    isPinpadRequestSend=false;
                    ClientPinPadSocketClass.closeSocket();
                    preference.clearTxnPreferenceData();
                    if (Utils.isLogRequired()) {
                        logCatList.append("Unable to process transaction in PinPad").append(", ");
                        txnFlowLogList.append("Unable to process transaction in PinPad").append(", ");
                    }
                    showLocalOptionsDialog(amountStr,"Oops! "+declineMsg,reqObj);
                }
            });
        }catch (Exception e){
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Closes the socket and asks the pinpad for the last transaction status, retrying on "Retry
     * Status" and opening the status screen on failure.
     */
    private void InquireStatus(String amountStr,String soSnote) {
        Utils.logPrint('I',"InquireStatus");
        ClientPinPadSocketClass.closeSocket();
        requestSendingToSlave=true;
        // Created once and reused across retries and SOS reports.
        if(statusCheckManager==null)
          statusCheckManager =new StatusCheckManager();
          statusCheckManager.startPinpadStatusCheckTimer(context, preference, dao,soSnote, new StatusCheckManager.onPinpadStatusListener() {
            @Override
            public void onStatus(String result, String soSnote) {
                Utils.logPrint('I', "startPinpadStatusCheckTimer:response:::" + result);
                requestSendingToSlave=false;
                // "Retry Status" schedules another inquiry after 2 s with a phrase appended to the
                // note, so the note grows each round; any other result is treated as the pinpad
                // response.
                if (Utils.checkStringValue(result) && result.equalsIgnoreCase("Retry Status")) {
                    runOnUiThread(()->{
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String retryNote=soSnote + "Retry status started, ";
                                InquireStatus(amountStr,retryNote);
                            }
                        },2000);});
                } else {
                    Utils.logPrint('I',"processPinpadSuccessResponse::::");
                    processPinpadSuccessResponse(result,soSnote,amountStr);
                }
            }
            @Override
            public void onFailure(String message) {
                requestSendingToSlave=false;
                clearTransactionDetails();
                setDisplayMsg(message);
                setActualAmount(Constants.DOLLAR_SIGN+amountStr);
                Intent intent=new Intent(UIAmountEntryScreen.this,UIPinPadStatusScreen.class);
                startActivityForResult(intent,2);
            }
            @Override
            public void onCancel() {
                requestSendingToSlave=false;
               setToDefault();
            }
        });
    }

    /**
     * Decrypts a pinpad response and applies it; an empty or unparseable response opens the status
     * screen instead.
     */
    private void processPinpadSuccessResponse(String decryData,String soSnote,String amountStr) {
        isPinpadRequestSend=false;
        Utils.logPrint('I',"Sri success resp:::"+ decryData);
        requestSendingToSlave=false;
        // Replacement characters (U+FFFD) are stripped and whitespace trimmed first, so a response
        // made only of them takes the empty-response branch.
        decryData=decryData.replace("\uFFFD","" ).trim();
        if(Utils.checkStringValue(decryData)){
            try {
                String paringType = preference.getString("pairingType", "");
                Utils.logPrint('I',"paringType-----" + paringType);
                String decryptData = CryptClass.decryptByPlainMasterKey(activity,
                        decryData, preference.getString("serverPubKey",
                                ""),paringType);
                String finalResp;
                // Same pairing-type rule as the approval path: only "PLAIN" skips the Base64
                // decode.
                if(paringType.equalsIgnoreCase("PLAIN"))
                    finalResp=decryptData;
                else if(paringType.equalsIgnoreCase("ENCRYPT"))
                    finalResp=new String(Base64.decode(decryptData, 0));
                else
                    finalResp=new String(Base64.decode(decryptData, 0));
                Utils.logPrint('I',"response:::"+decryptData);
                Utils.logPrint('I',"finalResp:::"+finalResp);
                JSONObject respObj = new JSONObject(finalResp);
                setPinPadRespData(respObj,soSnote,true,amountStr);
            }catch (Exception e){
                Utils.logPrint('I'," exception pinpad"+e.getLocalizedMessage());
                // Reset before the status screen opens, in both the parse-error and empty-response
                // branches.
                onDestroy_status=false;
                // A SOS report is sent only when a note exists, which happens on the
                // status-inquiry path; the direct success path passes an empty note and sends
                // none.
                if(Utils.checkStringValue(soSnote)) {
                    soSnote=soSnote + " Exception while parsing data - " + Utils.stackTraceToString(e);
                    if(statusCheckManager==null)
                        statusCheckManager =new StatusCheckManager();
                    statusCheckManager.sendSosForStatusCheck(context, dao, null, soSnote);
                }
                // Request code 2 is used for the status screen from every path in this class.
                startActivityForResult(new Intent(this,UIPinPadStatusScreen.class),2);
            }
        }else{
            Utils.logPrint('I',"response frpm pinpad :::");
            onDestroy_status=false;
            if (Utils.checkStringValue(soSnote)) {
                soSnote=soSnote+" Received empty response";
                if(statusCheckManager==null)
                    statusCheckManager =new StatusCheckManager();
                statusCheckManager.sendSosForStatusCheck(context, dao, null, soSnote);
            }
            startActivityForResult(new Intent(this,UIPinPadStatusScreen.class),2);
        }
    }


}
