package com.bellera.app.top.business.models.send_link;

/**
 * A payment link to send: phone, e-mail, days until expiry, reference and description.
 */
public class SendLink {

    private String phoneNumber;
    private String email;
    private int expiryDays;
    private String reference;
    private String description;

    public SendLink(String phoneNumber, String email, int expiryDays, String reference, String description) {
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.expiryDays = expiryDays;
        this.reference = reference;
        this.description = description;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public int getExpiryDays() {
        return expiryDays;
    }

    public String getReference() {
        return reference;
    }

    public String getDescription() {
        return description;
    }
}
