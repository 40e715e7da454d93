package com.bellera.app.top.uilayer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.bellera.app.top.R;
import com.bellera.app.top.business.checkstatus.StatusCheckManager;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.business.models.TxnConstant;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.uilayer.createstorage.InternalStorageManager;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.pinpad.UIPinPadStatusScreen;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;
import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Objects;
import org.json.JSONObject;

public class UIAmountEntryScreen extends BaseActivity implements MyCallback, onFinalStatusListener, CalculatorFragmentListener {

    DAO dao = null;
    CommonAppPreference preference;
    StatusCheckManager statusCheckManager;
    Context context;
    public static boolean onDestroy_status;

    /**
     * Applies a pin pad response to the current transaction. The fields are read from the "xmp"
     * object, and the branch depends on ResultCode. Any exception is logged and swallowed. Fields
     * set before the failure are kept, and the navigation after the try block still runs.
     */
    private void setPinPadRespData(JSONObject jsonObject, String sosMsg, boolean isFromNow, String amount) {
        try {
            // Clears earlier values first so a field missing from this response never keeps the
            // previous transaction's value.
            clearTransactionDetails();
            // getJSONObject throws when "xmp" is absent. The outer catch then skips all parsing,
            // but isFromNow navigation still happens.
            JSONObject jobj = jsonObject.getJSONObject("xmp");
            // Only a ResultCode of exactly "0" counts as approved. A missing, empty or other code
            // takes the decline branch below.
            if (jobj.has("ResultCode") && Utils.checkStringValue(jobj.getString("ResultCode")) && jobj.getString("ResultCode").equalsIgnoreCase("0")) {
                if (jobj.has("ExtData")) {
                    // ExtData is a flat "key=value,key=value" list, e.g. "TotalAmt=10.50,Tip=1.00"
                    // gives {TotalAmt=10.50, Tip=1.00}. A value holding a raw ',' or '=' cannot
                    // survive this split.
                    String[] arrayData = jobj.getString("ExtData").split("\\,");
                    Utils.logPrint('I', "arrayData:::" + arrayData.length);
                    HashMap<String, String> extraData = new HashMap<>();
                    for (int m = 0; m < arrayData.length; m++) {
                        String[] sub_str = arrayData[m].split("\\=");
                        // "Tip=" splits to one element, since trailing empties are dropped.
                        // "k=a=b" splits to three. Both store the key with an empty value, which
                        // the checkStringValue guards below then skip.
                        if (sub_str.length == 2) {
                            extraData.put(sub_str[0], sub_str[1]);
                        } else {
                            extraData.put(sub_str[0], "");
                        }
                    }
                    if (extraData.size() > 0) {
                        // This runs before BaseAmount is read. So a missing TotalAmt falls back to
                        // the actual amount held before this response, not to the BaseAmount
                        // parsed just below.
                        if (extraData.containsKey("TotalAmt") && Utils.checkStringValue(extraData.get("TotalAmt"))) {
                            // TotalAmt, BaseAmount, Tip and CashBack are stored with the dollar
                            // sign prefix. approvedAmnt, dueAmnt and Fee are stored as received.
                            setSummedAmount(Constants.DOLLAR_SIGN + extraData.get("TotalAmt"));//total amount
                        } else {
                            setSummedAmount(getActualAmount());
                        }
                        if (extraData.containsKey("BaseAmount") && Utils.checkStringValue(extraData.get("BaseAmount"))){
                            setActualAmount(Constants.DOLLAR_SIGN + extraData.get("BaseAmount"));//base amount
                        }
                        if (extraData.containsKey("approvedAmnt") && Utils.checkStringValue(extraData.get("approvedAmnt")))
                            setApprovedAmnt(extraData.get("approvedAmnt"));
                        if (extraData.containsKey("dueAmnt") && Utils.checkStringValue(extraData.get("dueAmnt")))
                            setDueAmnt(extraData.get("dueAmnt"));

                        if (extraData.containsKey("Tip") && Utils.checkStringValue(extraData.get("Tip")))
                            setTipAmount(Constants.DOLLAR_SIGN + extraData.get("Tip"));
                        // Cash back is taken only when txnLabel is present and is not "EBT FOOD",
                        // in any letter case.
                        if (extraData.containsKey("CashBack") && Utils.checkStringValue(extraData.get("CashBack")) && extraData.containsKey("txnLabel") && Utils.checkStringValue(extraData.get("txnLabel")) && !extraData.get("txnLabel").equalsIgnoreCase("EBT FOOD"))
                            setCashAdvance(Constants.DOLLAR_SIGN + extraData.get("CashBack"));
                        if (extraData.containsKey("Fee") && Utils.checkStringValue(extraData.get("Fee")))
                            setFeeAmount(extraData.get("Fee"));//fee amount
                        if (extraData.containsKey("Disc") && Utils.checkStringValue(extraData.get("Disc")))
                            setDiscValue(extraData.get("Disc"));
                        if (extraData.containsKey("DiscLabel") && Utils.checkStringValue(extraData.get("DiscLabel")))
                            setDiscLabel(extraData.get("DiscLabel"));
                        if (extraData.containsKey("FeeLabel") && Utils.checkStringValue(extraData.get("FeeLabel")))
                            setCustomFeeLabel(extraData.get("FeeLabel"));
                        if (extraData.containsKey("BatchNum") && Utils.checkStringValue(extraData.get("BatchNum")))
                            setBatchNumber(extraData.get("BatchNum"));
                        if (extraData.containsKey("CardType") && Utils.checkStringValue(extraData.get("CardType")))
                            setCardType(extraData.get("CardType"));
                        if (extraData.containsKey("InvNum") && Utils.checkStringValue(extraData.get("InvNum")))
                            setInvoiceNumber(extraData.get("InvNum"));
                        // The masked PAN is BIN followed by the last four, e.g. "411111" + "1234"
                        // gives "4111111234". It is set only when both are present.
                        if (extraData.containsKey("AcntLast4") && Utils.checkStringValue(extraData.get("AcntLast4"))) {
                            setCardLast4digits(extraData.get("AcntLast4"));
                            if (extraData.containsKey("BIN") && Utils.checkStringValue(extraData.get("BIN")))
                                setCardMaskPan(extraData.get("BIN") + extraData.get("AcntLast4"));
                        }

                        if (extraData.containsKey("Name") && Utils.checkStringValue(extraData.get("Name")))
                            sethName(Utils.percentDecoding(extraData.get("Name")));
                        // DateTime must be longer than 10 characters. The first 10 become the
                        // date, and everything from index 10 becomes the time. For a 19-character
                        // value, that is 10 + 9 characters.
                        if (extraData.containsKey("DateTime") && Utils.checkStringValue(extraData.get("DateTime")) && extraData.get("DateTime").length() > 10) {
                            setCurrentDate(extraData.get("DateTime").substring(0, 10));
                            setCurrentTime(extraData.get("DateTime").substring(10));
                        }

                        // A "Sale" TransType sets code 1. An explicit TxnCode below overrides it
                        // because it is applied later.
                        if (jobj.has("TransType") && Utils.checkStringValue(jobj.getString("TransType")) && "Sale".equals(jobj.getString("TransType")))
                            setTxnCode(1);
                        // TxnCode, TxnType and fallBackMode must be integers. A non-numeric value
                        // throws, and every field after it is left unset.
                        if (extraData.containsKey("TxnCode") && Utils.checkStringValue(extraData.get("TxnCode")))
                            setTxnCode(Integer.parseInt(extraData.get("TxnCode")));
                        if (extraData.containsKey("TaxCity") && Utils.checkStringValue(extraData.get("TaxCity")))
                            setLocalTax(extraData.get("TaxCity"));

                        if (extraData.containsKey("Tax1Label") && Utils.checkStringValue(extraData.get("Tax1Label")))
                            setLocalTaxLabel(extraData.get("Tax1Label"));

                        if (extraData.containsKey("customCashMessage") && Utils.checkStringValue(extraData.get("customCashMessage")))
                            setCustomCashMessage(extraData.get("customCashMessage"));

                        if (extraData.containsKey("customCreditMessage") && Utils.checkStringValue(extraData.get("customCreditMessage")))
                            setCustomCreditMessage(extraData.get("customCreditMessage"));

                        if (extraData.containsKey("TaxState") && Utils.checkStringValue(extraData.get("TaxState")))
                            setStateTax(extraData.get("TaxState"));

                        if (extraData.containsKey("Tax2Label") && Utils.checkStringValue(extraData.get("Tax2Label")))
                            setStateTaxLabel(extraData.get("Tax2Label"));

                        if (extraData.containsKey("RespCode") && Utils.checkStringValue(extraData.get("RespCode")))
                            setRSPCode(extraData.get("RespCode"));

                        if (extraData.containsKey("RRN") && Utils.checkStringValue(extraData.get("RRN")))
                            setRRNCode(extraData.get("RRN"));

                        if (extraData.containsKey("TipLine") && Utils.checkStringValue(extraData.get("TipLine")))
                            setTipLine(extraData.get("TipLine"));

                        if (extraData.containsKey("HostTxnId") && Utils.checkStringValue(extraData.get("HostTxnId")))
                            setHostTxnId(extraData.get("HostTxnId"));

                        if (extraData.containsKey("HCN") && Utils.checkStringValue(extraData.get("HCN")))
                            setHCN(extraData.get("HCN"));

                        if (extraData.containsKey("Pin") && Utils.checkStringValue(extraData.get("Pin"))) {
                            setPin(extraData.get("Pin"));
                        }

                        if (extraData.containsKey("PinMode") && Utils.checkStringValue(extraData.get("PinMode"))) {
                            setPinMode(extraData.get("PinMode"));
                        }
                        if (extraData.containsKey("TxnType") && Utils.checkStringValue(extraData.get("TxnType"))) {
                            setTransactionType(Integer.parseInt(extraData.get("TxnType")));
                        }

                        if (extraData.containsKey("EntryType") && Utils.checkStringValue(extraData.get("EntryType"))) {
                            switch (extraData.get("EntryType")) {
                                case "Chip":
                                    setTransactionMode("2");
                                    break;
                                case "Swipe":
                                    setTransactionMode("1");
                                    break;
                                case "Manual Entry":
                                    setTransactionMode("4");
                                    break;
                                default:
                                    setTransactionMode("3");
                                    break;
                            }
                        }
                        if (extraData.containsKey("SignLine") && Utils.checkStringValue(extraData.get("SignLine"))) {
                            setSignatureLine(extraData.get("SignLine"));
                        }
                        // The keys from here to txnEndTime are applied even when their value is
                        // empty.
                        if (extraData.containsKey("txnLabel")) {
                            setTransactionTitle(extraData.get("txnLabel"));
                        }
                        if (extraData.containsKey("networkMode")) {
                            setNetWorkMode(extraData.get("networkMode"));
                        }
                        if (extraData.containsKey("surveyQuestion")) {
                            setSurveyQuestion(extraData.get("surveyQuestion"));
                        }
                        if (extraData.containsKey("surveyAnswer")) {
                            setSurveyAnswer(extraData.get("surveyAnswer"));
                        }
                        if (extraData.containsKey("profileId")) {
                            setProfileId(extraData.get("profileId"));
                        }
                        if (extraData.containsKey("profileName")) {
                            setProfileName(extraData.get("profileName"));
                        }
                        // The start and end times must be numeric when present. An empty or
                        // non-numeric value throws, and parsing stops at this point.
                        if (extraData.containsKey("txnStartTime")) {
                            setTxnStartTime(Long.valueOf(extraData.get("txnStartTime")));
                        }
                        if (extraData.containsKey("txnEndTime")) {
                            setTxnEndTime(Long.valueOf(extraData.get("txnEndTime")));
                        }
                        if (extraData.containsKey("fallBackMode") && Utils.checkStringValue(extraData.get("fallBackMode"))) {
                            setFallback(Integer.parseInt(extraData.get("fallBackMode")));
                        }
                        if (extraData.containsKey("offlinePin") && Utils.checkStringValue(extraData.get("offlinePin"))) {
                            // This writes a static flag shared beyond this screen. Only the exact
                            // lowercase "true" sets it. It is untouched when the key is absent or
                            // empty.
                            TxnConstant.PIN_OFFLINE = "true".equals(extraData.get("offlinePin"));
                        }
                        if (extraData.containsKey("isGiftMode") && Utils.checkStringValue(extraData.get("isGiftMode"))) {
                            setGiftMode("true".equals(extraData.get("isGiftMode")));
                        }
                        if (extraData.containsKey("GiftBalAmount") && Utils.checkStringValue(extraData.get("GiftBalAmount"))) {
                            setBalanceAmnt(extraData.get("GiftBalAmount"));
                        }
                        if (extraData.containsKey("ebtCashBalAmount") && Utils.checkStringValue(extraData.get("ebtCashBalAmount"))) {
                            setEbtCashBalance(extraData.get("ebtCashBalAmount"));
                        }
                        if (extraData.containsKey("PrintSaveMsg") && Utils.checkStringValue(extraData.get("PrintSaveMsg"))) {
                            setPrintSaveMsg(extraData.get("PrintSaveMsg"));
                        }
                        // The whole parsed map is handed on, including keys not read above.
                        setTagPinpadTagData(extraData);

                        if (extraData.containsKey("trueCashDiscountFee"))
                            if (Utils.checkStringValue(extraData.get("trueCashDiscountFee")))
                                setTrueCashDisFeeAmount(extraData.get("trueCashDiscountFee"));

                        // Exactly "true" enables wallet mode and reads the wallet fields. Any
                        // other non-empty value disables it. An absent or empty key leaves the
                        // mode as it was.
                        if (extraData.containsKey("isWalletMode") && Utils.checkStringValue(extraData.get("isWalletMode"))) {
                            if ("true".equals(extraData.get("isWalletMode"))) {
                                setWalletMode(true);
                                if (extraData.containsKey("walletPayMethod")) {
                                    setWalletPaymentMethod(extraData.get("walletPayMethod"));
                                }
                                if (extraData.containsKey("walletTxnPaymentNum")) {
                                    setWalletPaymentTxnNumber(extraData.get("walletTxnPaymentNum"));
                                }
                                if (extraData.containsKey("walletTxnData")) {
                                    String walletTxnData = extraData.get("walletTxnData");
                                    if (Utils.checkStringValue(walletTxnData)) {
                                        // Commas inside walletTxnData travel as '|' because ','
                                        // separates ExtData pairs. They are restored here.
                                        walletTxnData = walletTxnData.replaceAll("\\|", ",");
                                        setWalletTxnData(walletTxnData);
                                    }
                                }
                                if (extraData.containsKey("deviceId")) {
                                    setSensePassDeviceId(extraData.get("deviceId"));
                                }
                                if (extraData.containsKey("walletConfirmationId")) {
                                    setWalletTxnConfirmationID(extraData.get("walletConfirmationId"));
                                }
                                if (extraData.containsKey("pagoWalletFlashMessage")) {
                                    setPagoWalletFlashMessage(extraData.get("pagoWalletFlashMessage"));
                                }
                                if (extraData.containsKey("pagoConfirmationCode")) {
                                    setPagoConfirmationCode(extraData.get("pagoConfirmationCode"));
                                }
                                if (extraData.containsKey("pagoMerchantTransactionId")) {
                                    setPagoMerchantTransactionId(extraData.get("pagoMerchantTransactionId"));
                                }
                                if (extraData.containsKey("pagoCommittedTransactionId")) {
                                    setPagoCommittedTransactionId(extraData.get("pagoCommittedTransactionId"));
                                }
                            } else {
                                setWalletMode(false);
                            }
                        }

                        if (extraData.containsKey("encodedSign") && Utils.checkStringValue(extraData.get("encodedSign"))) {
                            // Removes the previous signature directory before writing this
                            // transaction's image.
                            Utils.deleteSignDirectory(this);
                            // The signature arrives URL-encoded, so its Base64 '=' padding and any
                            // ',' do not break the pair split. It must be URL-decoded before
                            // Base64 decoding.
                            String encodedSign = URLDecoder.decode(extraData.get("encodedSign"), "UTF-8");

                            //Convert and Set Bmp from String
                            byte[] imageBytes = Base64.decode(encodedSign, 0);
                            // decodeByteArray returns null when the bytes are not a supported
                            // image.
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

                            //  Create Directory for Transaction
                            File fileSignDir = InternalStorageManager.getInstance().createSignatureDirectory(context, "/IPosGo/Signatures/", Utils.signatureFileName(getTxnCode(), getRRNCode()), decodedByte);
                            setSignaturePath(fileSignDir.getAbsolutePath());
                        }
                    }
                }
                // AuthCode, RespMsg, PrintCustCopy, Email, PhNo and txnId are read from "xmp"
                // itself, not from ExtData.
                if (jobj.has("AuthCode") && Utils.checkStringValue(jobj.getString("AuthCode"))){
                    setAppCode(jobj.getString("AuthCode"));
                }
                if (jobj.has("RespMsg") && Utils.checkStringValue(jobj.getString("RespMsg"))){
                    setDisplayMsg(jobj.getString("RespMsg"));
                }
                if(jobj.has("PrintCustCopy") && Utils.checkStringValue(jobj.getString("PrintCustCopy"))){
                    setPrintOption(jobj.getString("PrintCustCopy"));
                }
                if(jobj.has("Email") && Utils.checkStringValue(jobj.getString("Email"))){
                    setEmail(jobj.getString("Email"));
                }
                if(jobj.has("PhNo") && Utils.checkStringValue(jobj.getString("PhNo"))){
                    setMobile(jobj.getString("PhNo"));
                }
                if(jobj.has("txnId") && Utils.checkStringValue(jobj.getString("txnId"))){
                    setTxnId(jobj.getString("txnId"));
                }

                // EMVData uses the same "key=value," format and the same empty-value rules as
                // ExtData.
                if (jobj.has("EMVData") && Utils.checkStringValue(jobj.getString("EMVData"))) {
                    String[] arrayData = jobj.getString("EMVData").split("\\,");
                    Utils.logPrint('I', "Emvdata:::" + arrayData.length);
                    HashMap<String, String> EmvData = new HashMap<>();
                    for (int m = 0; m < arrayData.length; m++) {
                        String[] sub_str = arrayData[m].split("\\=");
                        if (sub_str.length == 2) {
                            EmvData.put(sub_str[0], sub_str[1]);
                        } else {
                            EmvData.put(sub_str[0], "");
                        }
                    }
                    if (EmvData.size() > 0) {
                        if (EmvData.containsKey("AID") && Utils.checkStringValue(EmvData.get("AID")))
                            setAid(EmvData.get("AID"));
                        if (EmvData.containsKey("AppName")
                                && Utils.checkStringValue(EmvData.get("AppName")))
                            setApplication_Name(EmvData.get("AppName"));
                        if (EmvData.containsKey("TVR") && Utils.checkStringValue(EmvData.get("TVR")))
                            setTvr(EmvData.get("TVR"));
                        if (EmvData.containsKey("TSI") && Utils.checkStringValue(EmvData.get("TSI")))
                            setTsi(EmvData.get("TSI"));
                    }
                }

            } else {
                // Decline path. Only amounts and a title are taken from ExtData. The caller's
                // amount fills in a missing base amount.
                if (jobj.has("ExtData")) {
                    String[] arrayData = jobj.getString("ExtData").split("\\,");
                    Utils.logPrint('I', "arrayData else :::" + arrayData.length);
                    HashMap<String, String> extraData = new HashMap<>();
                    for (int m = 0; m < arrayData.length; m++) {
                        String[] sub_str = arrayData[m].split("\\=");
                        if (sub_str.length == 2) {
                            extraData.put(sub_str[0], sub_str[1]);
                        } else {
                            extraData.put(sub_str[0], "");
                        }
                    }
                    if (extraData.size() > 0) {
                        // Unlike the approved branch, amounts here must also pass isValidAmount
                        // before they are used.
                        if (extraData.containsKey("BaseAmount") && Utils.checkStringValue(extraData.get("BaseAmount")) && Utils.isValidAmount(extraData.get("BaseAmount")))
                            setActualAmount(Constants.DOLLAR_SIGN + extraData.get("BaseAmount"));//base amount
                        else {
                            setActualAmount(Constants.DOLLAR_SIGN + amount);//base amount
                        }

                        // The base amount is set first here. So a missing or invalid TotalAmt
                        // falls back to the base amount just stored, e.g. amount "5.00" gives
                        // "$5.00" for both.
                        if (extraData.containsKey("TotalAmt") && Utils.checkStringValue(extraData.get("TotalAmt")) && Utils.isValidAmount(extraData.get("TotalAmt")))
                            setSummedAmount(Constants.DOLLAR_SIGN + extraData.get("TotalAmt"));//summed amount
                        else {
                            setSummedAmount(getActualAmount());
                        }

                        if (extraData.containsKey("approvedAmnt") && Utils.checkStringValue(extraData.get("approvedAmnt")) && Utils.isValidAmount(extraData.get("approvedAmnt"))) {
                            setApprovedAmnt(extraData.get("approvedAmnt"));
                        }
                        // Here a TxnCode takes precedence over txnLabel for the title. In the
                        // approved branch, only txnLabel sets it.
                        if (extraData.containsKey("TxnCode") && Utils.checkStringValue(extraData.get("TxnCode"))) {
                            setTransactionTitle(Utils.getTxnTypeNameFromTxnTypeCode(Integer.parseInt(Objects.requireNonNull(extraData.get("TxnCode")))));
                        } else if (extraData.containsKey("txnLabel") && Utils.checkStringValue(extraData.get("txnLabel"))) {
                            setTransactionTitle(extraData.get("txnLabel"));
                        }
                    }
                } else {//no ExtData in the response
                    // With no ExtData, only the base amount and an empty response code are set.
                    // The summed amount is not touched.
                    setActualAmount(Constants.DOLLAR_SIGN + amount);//base amount
                    setRSPCode("");
                }
                // The display message comes from "Message" and the response message from
                // "RespMsg". Each falls back to the declined text when missing or empty.
                setDisplayMsg((jobj.has("Message") ? (Utils.checkStringValue(jobj.getString("Message")) ? jobj.getString("Message") : getString(R.string.txndeclined)) : getString(R.string.txndeclined)));
                setRspMsg((jobj.has("RespMsg") ? (Utils.checkStringValue(jobj.getString("RespMsg")) ? jobj.getString("RespMsg") : getString(R.string.txndeclined)) : getString(R.string.txndeclined)));
            }

        } catch (Exception e) {
            // Swallowing here keeps the flow moving to the status screen even on a malformed
            // response.
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        Utils.logPrint('I', "moveToPinPadStatusScreen---" + isFromNow);
        // Navigation and the SOS report happen only when isFromNow is set, whether parsing
        // succeeded or not.
        if (isFromNow) {
            Utils.logPrint('I', "moveToPinPadStatusScreen if ---" + isFromNow);
            // This is a static flag shared by every instance. It is reset before the status screen
            // is opened.
            onDestroy_status = false;
            if (Utils.checkStringValue(sosMsg)) {
                // The values are appended directly, with no separator, e.g. "<sos>Response message
                // Declined,  Response code 05".
                sosMsg = sosMsg + "Response message " + getDisplayMsg() + ",  Response code " + getRSPCode();
                // Created lazily and reused on later calls.
                if (statusCheckManager == null) {
                    statusCheckManager = new StatusCheckManager();
                }
                statusCheckManager.sendSosForStatusCheck(context, dao, null, sosMsg);
            }
            // Runs after the SOS text has read the display message and response code.
            preference.clearTxnPreferenceData();
            Intent intent = new Intent(UIAmountEntryScreen.this, UIPinPadStatusScreen.class);
            // The result comes back with request code 2.
            startActivityForResult(intent, 2);
        }

    }

}
