/*
 * Request body for the page-fetch POST, grouping merchant authentication, transaction request,
 * notification options, preferences and personalization. Unlike HppData it is not Serializable,
 * and in this code it is used only as the @Body of getHPPData. Every part starts as null, and any
 * part left unset is still null when the object is handed to the converter.
 */
package com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input;

public class HPPPayload {
    private MerchantAuthentication merchantAuthentication = null;
    private TransactionRequest transactionRequest = null;
    private NotificationOption notificationOption = null;
    private Preferences preferences = null;
    private Personalization personalization = null;

    public MerchantAuthentication getMerchantAuthentication() {
        return merchantAuthentication;
    }

    public void setMerchantAuthentication(MerchantAuthentication merchantAuthentication) {
        this.merchantAuthentication = merchantAuthentication;
    }

    public TransactionRequest getTransactionRequest() {
        return transactionRequest;
    }

    public void setTransactionRequest(TransactionRequest transactionRequest) {
        this.transactionRequest = transactionRequest;
    }

    public NotificationOption getNotificationOption() {
        return notificationOption;
    }

    public void setNotificationOption(NotificationOption notificationOption) {
        this.notificationOption = notificationOption;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public void setPreferences(Preferences preferences) {
        this.preferences = preferences;
    }

    public Personalization getPersonalization() {
        return personalization;
    }

    public void setPersonalization(Personalization personalization) {
        this.personalization = personalization;
    }
}
