/*
 * Request preferences sent inside HPPPayload: integration type codes, e-receipt flags, customer
 * name, email and mobile, address verification, and whether a tag is required. Like
 * Personalization it is not Serializable and has only setters.
 */
package com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input;

public class Preferences {
    /**
     * Both integration types are raw int codes with no range check, and they are 0 until set.
     */
    private int integrationType;
    private boolean eReceipt;
    private boolean eReceiptInputPrompt;
    private String customerName;
    private String customerEmail;
    private String customerMobile;
    private boolean avsVerification;
    private int externalIntegrationType;
    /**
     * The field is named isTagRequired but its setter is setTagRequired. Field-based serialisers
     * use the field name, so renaming the field changes the output key.
     */
    private boolean isTagRequired;

    public void setIntegrationType(int integrationType) {
        this.integrationType = integrationType;
    }

    public void setExternalIntegrationType(int externalIntegrationType) {
        this.externalIntegrationType = externalIntegrationType;
    }

    public void setAvsVerification(boolean avsVerification) {
        this.avsVerification = avsVerification;
    }

    public void seteReceipt(boolean eReceipt) {
        this.eReceipt = eReceipt;
    }

    public void seteReceiptInputPrompt(boolean eReceiptInputPrompt) {
        this.eReceiptInputPrompt = eReceiptInputPrompt;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public void setCustomerMobile(String customerMobile) {
        this.customerMobile = customerMobile;
    }

    public void setTagRequired(boolean tagRequired) {
        isTagRequired = tagRequired;
    }
}
