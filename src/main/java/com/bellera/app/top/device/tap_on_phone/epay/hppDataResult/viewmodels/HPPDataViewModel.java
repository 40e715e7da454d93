/*
 * Builds the HPP request payload from the HppData passed to init, starts the repository's data and
 * payment-status calls, and formats a returned RespData for display. init must run first, because
 * it creates the repository and binds the LiveData fields that the getters return. setAccessToken
 * should run before getHppData, and setInvoiceNumberToPayload before the calls that read the
 * reference id. Results come back only through LiveData, and sendTransactionError turns a failed
 * HPPRespData into ErrorData on the error stream. The view helpers write into the text and image
 * views they are given and do nothing until setRespData supplies a non-null RespData.
 */
package com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.viewmodels;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.bellera.app.top.R;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.ErrorData;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.hpp_result.HppResultRespData;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.hpp_result.RespData;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.htpp_data.HPPRespData;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input.HPPPayload;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input.HppData;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input.MerchantAuthentication;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input.Personalization;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input.Preferences;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.repository.HPPDataRepository;
import com.bellera.app.top.device.tap_on_phone.epay.util.HPPUtils;
import com.bellera.app.top.device.tap_on_phone.epay.util.HostInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Random;

public class HPPDataViewModel extends ViewModel {

    private HPPDataRepository hppDataRepository;
    private LiveData<HPPRespData> hppDataLiveData;
    private LiveData<Boolean> progressbarObservable;
    private LiveData<HppResultRespData> hppResultRespDataLiveData;
    /**
     * Stays null until setAccessToken is called; getHppData forwards whatever value is held.
     */
    private String accessToken = null;
    private HppData hppData = null;
    private Context context;

    private MutableLiveData<ErrorData> errorDataLiveData;
    /**
     * Data source for the view helpers, each of which does nothing while this is null.
     */
    private RespData respData = null;

    /**
     * The Context is kept for the life of the view model and passed to the repository on every
     * request.
     */
    public HPPDataViewModel(Context context) {
        this.context = context;
    }

    /**
     * Each call replaces the repository and every LiveData field except the context, so observers
     * must subscribe through the getters after init; observers of the earlier streams receive no
     * further results.
     */
    public void init(HppData hppInputData) {
        hppData = hppInputData;
        hppDataRepository = new HPPDataRepository();
        hppDataLiveData = hppDataRepository.getHppLiveData();
        progressbarObservable = hppDataRepository.getProgressObservable();
        errorDataLiveData = new MutableLiveData<>();
        hppResultRespDataLiveData = hppDataRepository.getHppResultDataLiveData();
    }

    /**
     * Creates a new HostInfo from the environment on each call and sends a payload built from the
     * current hppData.
     */
    public void getHppData() {
        HostInfo hostInfo = new HostInfo(hppData.getEnvironment());
        hppDataRepository.getHppData(context, hostInfo, accessToken, formHppPayload(hostInfo));
    }

    public LiveData<HPPRespData> getHppLiveData() {
        return hppDataLiveData;
    }


    public LiveData<Boolean> getProgressObservable() {
        return progressbarObservable;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * The first digit is nextInt(9) plus '1', so 1 to 9, and each of the other eight is 0 to 9.
     * The result is always a nine-digit string from 100000000 to 999999999 with no leading zero;
     * for example, draws of 3 then 0,4,... give "104...".
     */
    public String get9DigitRandomNumber() {
        Random r = new Random();
        char[] a = new char[9];
        a[0] = (char) (r.nextInt(9) + '1');
        for (int i = 1; i < 9; i++)
            a[i] = (char) (r.nextInt(10) + '0');
        return new String(a);
    }

    public LiveData<ErrorData> getErrorDataObservable() {
        return errorDataLiveData;
    }


    /**
     * Server errors take priority, and the first entry of getErrors() is posted with code 8.
     * Otherwise the ConnectionError's code and message, 9 to 12 from the repository, are passed
     * through unchanged; if neither is present, nothing is posted.
     */
    public void sendTransactionError(HPPRespData transactionData) {
        if (transactionData.getErrors().size() > 0) {
            String transactionErrorMessage = transactionData.getErrors().get(0).getMessage();
            errorDataLiveData.postValue(new ErrorData(8, transactionErrorMessage));
        } else {
            if (transactionData.getConnectionError() != null) {
                int errorCode = transactionData.getConnectionError().getCode();
                String errorMessage = transactionData.getConnectionError().getMessage();
                errorDataLiveData.postValue(new ErrorData(errorCode, errorMessage));
            }
        }
    }

    /**
     * Sends the merchant id as the TPN together with the reference id currently held in hppData,
     * which setInvoiceNumberToPayload overwrites.
     */
    public void getHppResultData() {
        String TPN= hppData.getMerchantAuthentication().getMerchantId();
        String transactionReferenceId = hppData.getMerchantAuthentication().getTransactionReferenceId();
        hppDataRepository.getHppResultData(context, new HostInfo(hppData.getEnvironment()), TPN, transactionReferenceId);
    }

    public LiveData<HppResultRespData> getHppResultRespLiveData() {
        return hppResultRespDataLiveData;
    }


    public void setRespData(RespData respData) {
        this.respData = respData;
    }

    /**
     * The amount is read as cents and formatted by prepareDisplayAmount.
     */
    public void setAmountToTxtView(AppCompatTextView amountTxtView) {
        if (respData != null) {
            amountTxtView.setText(prepareDisplayAmount(respData.getTotalAmount()));
        }
    }

    public void setCardTypeToImageView(AppCompatImageView cardTypeImageView) {
        if (respData != null) {
            String cardType = respData.getCardType();
            // The image is left unchanged when HPPUtils.checkStringValue rejects the card type.
            if (HPPUtils.checkStringValue(cardType)) {
                cardTypeImageView.setImageResource(getCardTypeImage(cardType));
            }
        }
    }

    public void setCardNumberAndInvoiceNumber(AppCompatTextView cardNumTxt, AppCompatTextView invoiceNumberTxt) {
        if (respData != null) {
            cardNumTxt.setText(getMaskedPAN(respData));
            invoiceNumberTxt.setText(getInvoiceNumber(respData));
        }
    }

    public void setApprovalMessageAndSuccessMsgTxt(AppCompatTextView approvalMsgTxt, AppCompatTextView successMsgTxt) {
        if (respData != null) {
            approvalMsgTxt.setText(getErrorMessage(respData));
            successMsgTxt.setText(getTransactionFailureTxt());
        }
    }

    /**
     * Treats totalAmount as cents. "1234" parses to 1234.0, is divided down to 12.34, rounds to
     * "12.34" and returns "$12.34", while "50" becomes 0.5 and then "$0.50". A non-numeric string
     * is swallowed by the catch and, like a string rejected by checkStringValue, yields "$0.00".
     */
    public String prepareDisplayAmount(String totalAmount) {
        if (HPPUtils.checkStringValue(totalAmount)) {
            try {
                double amount = Double.parseDouble(totalAmount);
                amount = amount / 100;
                String displayAmount = roundOffAmount(String.valueOf(amount));
                return "$" + displayAmount;
            } catch (NumberFormatException ignored) {
            }
        }
        return "$0.00";
    }


    /**
     * Rounds HALF_UP to two places: "2.345" becomes "2.35" and "3" becomes "3.00". A non-numeric
     * string throws NumberFormatException.
     */
    public static String roundOffAmount(String amount) {
        BigDecimal bigDecimal = new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP);
        return bigDecimal.toString();
    }


    /**
     * Matching ignores case for every name except "AMEX", which matches only in upper case. "Carte
     * Blanche", unknown names and strings rejected by checkStringValue all fall back to the
     * generic card icon.
     */
    public Integer getCardTypeImage(String cardType) {
        if (HPPUtils.checkStringValue(cardType)) {
            if (cardType.equalsIgnoreCase("VISA")) {
                return R.drawable.ic_visa;
            } else if (cardType.equalsIgnoreCase("DISCOVER")) {
                return R.drawable.ic_discover;
            } else if (cardType.equalsIgnoreCase("AMERICAN EXPRESS") || cardType.equals("AMEX")) {
                return R.drawable.ic_american_express;
            } else if (cardType.equalsIgnoreCase("JCB")) {
                return R.drawable.jcblogo;
            } else if (cardType.equalsIgnoreCase("MASTERCARD")) {
                return R.drawable.ic_mastercard;
            } else if (cardType.equalsIgnoreCase("Diner's Club")) {
                return R.drawable.ic_dinners_club;
            } else if (cardType.equalsIgnoreCase("Union Pay")) {
                return R.drawable.ic_unionpay;
            } else if (cardType.equalsIgnoreCase("Carte Blanche")) {
                return R.drawable.ic_credit_card;
            } else
                return R.drawable.ic_credit_card;

        } else {
            return R.drawable.ic_credit_card;
        }
    }

    /**
     * "1234" gives "xxxx 1234"; a value rejected by checkStringValue gives "-".
     */
    public String getMaskedPAN(RespData respData) {

        String lastFourDigits = respData.getCardLast4Digit();
        if (HPPUtils.checkStringValue(lastFourDigits)) {
            return "xxxx " + lastFourDigits;
        } else {
            return "-";
        }
    }

    /**
     * A transaction number of "5521" shows as "#5521"; otherwise the result is "-".
     */
    public String getInvoiceNumber(RespData respData) {

        String transactionNumber= respData.getTransactionNumber();
        if (HPPUtils.checkStringValue(transactionNumber)) {
                return "#" + transactionNumber;
        } else {
            return "-";
        }
    }
    public String getTransactionSuccessTxt(String amount) {
        return "Your Sale Transaction of " + amount + " has been processed Successfully";
    }

    /**
     * Falls back to "Declined!" when checkStringValue rejects the server message.
     */
    public String getErrorMessage(RespData respData) {

        String errorMessage = respData.getErrResponseMessage();
        if (HPPUtils.checkStringValue(errorMessage)) {
            return respData.getErrResponseMessage();
        } else {
            return "Declined!";
        }
    }


    /**
     * Preferences and personalization are fixed values here, not taken from hppData, while
     * merchant authentication, transaction request and notification option are read from hppData
     * at the moment the payload is built.
     */
    private HPPPayload formHppPayload(HostInfo hostInfo) {

        HPPPayload hppPayload = new HPPPayload();

        Preferences preferences = new Preferences();
        preferences.setIntegrationType(5);
        preferences.setExternalIntegrationType(1);
        preferences.setAvsVerification(true);
        preferences.seteReceipt(false);
        preferences.seteReceiptInputPrompt(false);
        preferences.setCustomerName("");
        preferences.setCustomerMobile("");
        preferences.setCustomerEmail("");
        preferences.setTagRequired(false);

        Personalization personalization = new Personalization();
        personalization.setLogoUrl("");
        personalization.setThemeColor("");
        personalization.setDescription("");
        personalization.setPayNowButtonText("");
        personalization.setButtonColour("");
        personalization.setCancelButtonText("");

        hppPayload.setMerchantAuthentication(hppData.getMerchantAuthentication());
        hppPayload.setTransactionRequest(hppData.getTransactionRequest());
        hppPayload.setNotificationOption(hppData.getNotificationOption());
        hppPayload.setPreferences(preferences);
        hppPayload.setPersonalization(personalization);

        return hppPayload;
    }

    /**
     * Each call draws a new random nine-digit reference id, so calling it between getHppData and
     * getHppResultData would query a different id than the one sent.
     */
    public void setInvoiceNumberToPayload() {
        MerchantAuthentication merchantAuthentication = hppData.getMerchantAuthentication();
        merchantAuthentication.setTransactionReferenceId(get9DigitRandomNumber());
        hppData.setMerchantAuthentication(merchantAuthentication);
    }

    public String getApprovedTxt() {
        return "Approved!";
    }

    public String getTransactionFailureTxt() {
        return "Oops! Transaction failed. Please try again later.";
    }
}
