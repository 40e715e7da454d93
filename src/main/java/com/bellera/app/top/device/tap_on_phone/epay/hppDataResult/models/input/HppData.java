/*
 * Serializable input for one hosted payment: merchant authentication, transaction request,
 * idle-timer and receipt settings, notification options, target environment and access token.
 * HppService reads the token from it and also puts the whole object into the Intent that opens
 * HppWebViewActivity. Every field type must therefore be Serializable itself, or putExtra fails at
 * runtime with a NotSerializableException wrapped in a RuntimeException.
 */
package com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input;

import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.interfaces.Environment;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input.timer.ScreenIdealTimer;

import java.io.Serializable;

public class HppData implements Serializable {
    /**
     * Only these two fields are set to null explicitly, but the other reference fields are null by
     * default anyway, so behaviour is the same.
     */
    private MerchantAuthentication merchantAuthentication = null;
    private TransactionRequest transactionRequest = null;
    private ScreenIdealTimer screenIdealTimer;
    private ReceiptOptions receiptOptions;
    private NotificationOption notificationOption;
    private Environment environment;
    /**
     * The token goes both to the view model through setAccessToken and, as part of this object,
     * into the page activity's Intent.
     */
    private String accessToken;

    public HppData() {
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public MerchantAuthentication getMerchantAuthentication() {
        return merchantAuthentication;
    }

    public void setMerchantAuthentication(MerchantAuthentication merchantAuthentication) {
        this.merchantAuthentication = merchantAuthentication;
    }

    public void setTransactionRequest(TransactionRequest transactionRequest) {
        this.transactionRequest = transactionRequest;
    }

    public TransactionRequest getTransactionRequest() {
        return transactionRequest;
    }

    public ScreenIdealTimer getScreenIdealTimer() {
        return screenIdealTimer;
    }

    public void setScreenIdealTimer(ScreenIdealTimer screenIdealTimer) {
        this.screenIdealTimer = screenIdealTimer;
    }

    public ReceiptOptions getReceiptOptions() {
        return receiptOptions;
    }

    public void setReceiptOptions(ReceiptOptions receiptOptions) {
        this.receiptOptions = receiptOptions;
    }

    public NotificationOption getNotificationOption() {
        return notificationOption;
    }

    public void setNotificationOption(NotificationOption notificationOption) {
        this.notificationOption = notificationOption;
    }
}
